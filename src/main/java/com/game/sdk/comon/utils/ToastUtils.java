package com.game.sdk.comon.utils;

import android.content.Context;
import android.widget.Toast;

/** The SDK's toasts. */
public class ToastUtils {
    /**
     * The err, warm and info toasts differ only in name; all use LENGTH_LONG.
     */
    public static void showErrToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showWarmToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showLengthInfoToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /** Toast.LENGTH_LONG is about 3.5 s and LENGTH_SHORT about 2 s: the nearer one to ms is used. */
    public static void showHello(Context context, int ms, String msg) {
        // 2750 ms is the midpoint of 2000 and 3500: 3000 gives LONG, 2500 gives SHORT.
        Toast.makeText(context, msg, ms > 2750 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
