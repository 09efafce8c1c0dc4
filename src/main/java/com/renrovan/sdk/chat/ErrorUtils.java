package com.renrovan.sdk.chat;

import com.renrovan.sdk.debug.Debug;

/**
 * Writes a caught exception of the chat classes to the SDK log.
 */
public class ErrorUtils {
    private static final String TAG = "chat.ErrorUtils";

    public static void printExceptionInfo(Exception e) {
        // The exception is passed as the throwable too, so its stack trace is logged.
        Debug.E(TAG, "exception: " + e, e);
    }
}
