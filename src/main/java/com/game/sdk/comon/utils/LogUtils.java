package com.game.sdk.comon.utils;

import com.renrovan.sdk.debug.Debug;

/** The game SDK's log, through the toolkit's Debug log. */
public class LogUtils {
    public static void d(String tag, String msg) {
        // Every level passes straight to Debug; any filtering happens there.
        Debug.D(tag, msg);
    }

    public static void e(String tag, String msg) {
        Debug.E(tag, msg);
    }

    public static void i(String tag, String msg) {
        Debug.I(tag, msg);
    }
}
