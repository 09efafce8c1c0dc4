/*
 * Opens the first consent dialog and keeps the caller's callback in a static field that both
 * dialogs' buttons read when the user decides.
 */
package com.renrovan.sdk.ad.permissions;

import android.app.Activity;

import com.renrovan.sdk.android.R;

public class TgsADPermissionsManager {
    private static TgsADPermissionsView adPermissionsView;
    public static TgsADPermissionsInterface adPermissionsInterface;

    public static void show(Activity activity,TgsADPermissionsInterface permissionsInterface){
        adPermissionsView = new TgsADPermissionsView(activity, R.style.NoTitleDialogTheme);
        adPermissionsView.show();

        adPermissionsInterface = permissionsInterface;
    }
}
