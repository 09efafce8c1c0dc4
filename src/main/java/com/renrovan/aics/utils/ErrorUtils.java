package com.renrovan.aics.utils;

import android.util.Log;

public class ErrorUtils {
    private static final String TAG = "aics";

    public static void printExceptionInfo(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
