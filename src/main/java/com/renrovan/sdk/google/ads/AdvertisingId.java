/*
 * Loads the Google Play advertising ID off the main thread and hands it to a listener on the UI
 * thread. The first non-empty result is cached in a static field. loadAdvertisingId returns the
 * cached value at once when there is one. It reports an empty ID when the Play services identifier
 * class is missing, and otherwise fetches the ID on a new thread. notifyOnAdvertisingIdLoad turns
 * null into an empty string, so listeners never receive null. When no Activity is passed, the
 * current Unity activity is used for both the lookup and the UI-thread post.
 */
package com.renrovan.sdk.google.ads;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.unity.UnityPlayer;

public class AdvertisingId {

    /**
     * Stays null until a fetch returns a non-empty ID; after that, calls are answered from here
     * without another lookup.
     */
    private static String mAdvertisingId;

    /**
     * 加载 google advertisingId。
     *
     * @param listener 加载回调。
     */
    public static void loadAdvertisingId(Activity context, final OnAdvertisingIdLoadListener listener) {

        if (mAdvertisingId != null && mAdvertisingId.length() > 0) {

            notifyOnAdvertisingIdLoad(context, mAdvertisingId, listener);
            return;
        }

        try {

            // Checks for the class by reflection, so a missing identifier library ends in an empty
            // result here instead of a class-loading error on the worker thread.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

        } catch (ClassNotFoundException e) {

            Debug.D("Exception load google advertising id." + "e=" + e);
            notifyOnAdvertisingIdLoad(context, null, listener);
            return;
        }

        final Activity finalContext = context == null ? UnityPlayer.getCurrentActivity() : context;
        // getAdvertisingIdInfo blocks on a service call and must not run on the main thread, so
        // the lookup gets its own thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Starts as an empty string, so a thrown exception reports "". A null Info yields
                // null, which the notify step also turns into "".
                String advertisingId = "";
                try {

                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(finalContext);
                    advertisingId = advertisingIdInfo != null ?
                            advertisingIdInfo.getId() : null;
                    Debug.D("Finish load android google advertising id." + "advertisingId=" + (advertisingId != null));

                } catch (Exception e) {

                    Debug.D("Exception get google advertising id." + "e=" + e);

                } finally {

                    // Only non-empty IDs are cached, so a failed or empty lookup leaves the cache
                    // unset and the next call tries again.
                    if (advertisingId != null && advertisingId.length() > 0)
                        mAdvertisingId = advertisingId;
                }

                notifyOnAdvertisingIdLoad(finalContext, advertisingId, listener);
            }
        }).start();
    }

    /**
     * 通知 google advertising id 加载回调。
     *
     * @param advertisingId google advertisingId。
     */
    private static void notifyOnAdvertisingIdLoad(Activity context, final String advertisingId, final OnAdvertisingIdLoadListener listener) {

        // With a null listener the load still runs and fills the cache, but nobody is told.
        if (listener != null) {

            (context == null ? UnityPlayer.getCurrentActivity() : context).runOnUiThread(() -> listener.onAdvertisingIdLoad(advertisingId == null ? "" : advertisingId));
        }
    }
}
