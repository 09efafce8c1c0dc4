/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here): the
 * SDK's start. It keeps the application context; the clients refuse to work before it ran.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    static Context context;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        PlayGamesSdk.context = context.getApplicationContext();
    }
}
