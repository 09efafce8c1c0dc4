/*
 * Gathers device facts as plain values: model, OS, screen size and density, orientation, language,
 * a unique id and an advertising id. Only the advertising id is loaded asynchronously and cached
 * in a static field, so it reads "" until initAdvertising's callback has run.
 */
package com.game.sdk.comon.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.Locale;
import android.util.DisplayMetrics;

import com.renrovan.sdk.device.UniqueId;
import com.renrovan.sdk.google.ads.AdvertisingId;
import com.renrovan.sdk.google.ads.OnAdvertisingIdLoadListener;

/** Device facts sent to the game server; the advertising id comes from the toolkit's AdvertisingId. */
public class DeviceUtils {
    private static String advertisingId = "";

    public interface Listener {
        void onGetAds();
    }

    public static void initAdvertising(Activity activity, final Listener listener) {
        AdvertisingId.loadAdvertisingId(activity, new OnAdvertisingIdLoadListener() {
            @Override
            public void onAdvertisingIdLoad(String id) {
                // A null id is stored as "", and the field is set before the listener runs, so
                // onGetAds can read it through getAdvertisingID; listener must not be null.
                advertisingId = id == null ? "" : id;
                listener.onGetAds();
            }
        });
    }

    public static String getAdvertisingID(Context context) {
        return advertisingId;
    }

    public static String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOSInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getUniqueDeviceID(Context context) {
        return new UniqueId().getUniqueID(context);
    }

    public static int getScreenOrientation(Context context) {
        // Returns a Configuration.ORIENTATION_* value, such as ORIENTATION_PORTRAIT or
        // ORIENTATION_LANDSCAPE.
        return context.getResources().getConfiguration().orientation;
    }

    public static String getLanguage() {
        // The ISO language code of the default locale, e.g. "en".
        return Locale.getDefault().getLanguage();
    }

    /** The screen density as a percentage (the initial scale of the web pages). */
    public static float getDensity(Context context) {
        // For example, density 2.625 gives 262.5.
        return context.getResources().getDisplayMetrics().density * 100;
    }
}
