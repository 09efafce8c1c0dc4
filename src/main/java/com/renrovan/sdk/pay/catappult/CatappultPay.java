/*
 * Starts a purchase by opening a URI in a VIEW intent, pinned to the wallet package when it is
 * installed. The result comes back through onActivityResult with request code 10003.
 */
package com.renrovan.sdk.pay.catappult;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class CatappultPay {
    /**
     * bid is used as the intent's data URI. Without the wallet, the intent is not pinned, so any
     * app that handles the URI may open it, and startActivityForResult throws
     * ActivityNotFoundException if none does.
     */
    static void buyItem(Activity activity, String bid) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(bid));
        //可以添加包名
        if (CatappultPay.isAppCoinsWalletInstalled(activity))
            intent.setPackage("com.appcoins.wallet");
        activity.startActivityForResult(intent, 10003);
    }

    /**
     * True only when a bare VIEW intent resolves and the wallet package lookup succeeds;
     * NameNotFoundException leaves it false.
     */
    private static boolean isAppCoinsWalletInstalled(Activity activity) {
        boolean installed = false;
        PackageManager pm = activity.getApplicationContext().getPackageManager();
        Intent appcoinsIntent = new Intent(Intent.ACTION_VIEW);
        if (appcoinsIntent.resolveActivity(pm) != null) {
            try {
                pm.getPackageInfo("com.appcoins.wallet", PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return installed;
    }
}
