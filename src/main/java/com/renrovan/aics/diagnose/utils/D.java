/*
 * Sends debug and error messages to the Android log under one shared tag.
 */
package com.renrovan.aics.diagnose.utils;

import android.util.Log;

/** The diagnose's log. */
public class D {
    private static final String TAG = "aics.diagnose";

    public static void D(String msg) {
        Log.d(TAG, msg);
    }

    public static void E(String msg) {
        Log.e(TAG, msg);
    }
}
