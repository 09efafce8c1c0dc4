/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here): hands
 * out the clients bound to the game's activity.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }
}
