/*
 * Shows the message with a lone OK button that only dismisses; the activity must still have its
 * window.
 */
package com.game.sdk.comon.utils;

import android.app.Activity;
import android.app.AlertDialog;

/** The SDK's error dialog. */
public class DialogUtils {
    public static void showErrorDialog(Activity activity, String msg) {
        new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
    }
}
