/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here): the
 * players client. With nobody signed in, the current player cannot be loaded; a player signed in by a test's own call
 * (GamesSignInClient.setSignedInPlayer) is the current player.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient(Activity activity) {
    }

    public Task<Player> getCurrentPlayer() {
        if (PlayGamesSdk.context == null) {
            return Tasks.forException(new IllegalStateException("PlayGamesSdk.initialize was not called"));
        }
        if (GamesSignInClient.player == null) {
            return Tasks.forException(new IllegalStateException("Sign-in required: no Play Games player is signed in"));
        }
        return Tasks.forResult(GamesSignInClient.player);
    }
}
