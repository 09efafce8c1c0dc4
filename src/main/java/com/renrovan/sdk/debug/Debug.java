package com.renrovan.sdk.debug;

import android.util.Log;

/**
 * Debug
 */
public class Debug {
    /**
     * Private constructor, so the class is used only through its static members.
     */
    private Debug() {
    }

    /**
     * Returns true unconditionally, whatever the build type.
     */
    public static boolean isDebug() {
        return true;
    }

    /**
     * One listener shared by all callers; each set replaces the previous one, and null stops
     * forwarding.
     */
    private static IDebugListener debugListener;

    /**
     * Set the debug debugListener used for printing STDOUT to the screen. The
     * listener is notified of all logs.
     *
     * @param l Listener to set
     */
    public static void setDebugListener(IDebugListener l) {
        debugListener = l;
    }

    @SuppressWarnings("unused")
    public static void D(String msg) {
        // Passes a null tag so the default "[sdktgs]" tag is applied by the two-argument overload.
        D(null, msg);
    }

    public static void D(String tag, String msg) {
        if (msg != null) {
            if (tag == null) {
                tag = "[sdktgs]";
            }
            Log.d(tag, msg);
            if (debugListener != null) {
                debugListener.onLog(msg);
            }
        }
    }

    public static void D(String tag, String msg, Throwable tr) {
        if (msg != null) {
            if (tag == null) {
                tag = "[sdktgs]";
            }
            Log.d(tag, msg, tr);
            if (debugListener != null) {
                debugListener.onLog(msg);
            }
        }
    }

    public static void E(String tag, String msg) {
        if (msg != null) {
            if (tag == null) {
                tag = "[sdktgs]";
            }
            Log.e(tag, msg);
            if (debugListener != null) {
                debugListener.onLog(msg);
            }
        }
    }

    public static void E(String tag, String msg, Throwable tr) {
        if (msg != null) {
            if (tag == null) {
                tag = "[sdktgs]";
            }
            Log.e(tag, msg, tr);
            if (debugListener != null) {
                debugListener.onLog(msg);
            }
        }
    }

    public static void I(String tag, String msg) {
        if (msg != null) {
            if (tag == null) {
                tag = "[sdktgs]";
            }
            Log.i(tag, msg);
            if (debugListener != null) {
                debugListener.onLog(msg);
            }
        }
    }
}
