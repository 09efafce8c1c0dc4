/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here): the
 * sign-in client. This machine has no Play Games account, so it signs nobody in: signIn answers "not authenticated"
 * and a server auth code is refused, as the service does for a player who is not signed in. Only a test's own call
 * (setSignedInPlayer) signs a player in.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    static Player player;
    private static String serverClientId;
    private static String serverAuthCode;

    GamesSignInClient(Activity activity) {
    }

    /** Signs a player in, with the server auth code issued for serverClientId. Only a test's own call does this. */
    public static void setSignedInPlayer(String playerId, String displayName, String serverClientId,
                                         String serverAuthCode) {
        player = new Player() {
            public String getPlayerId() {
                return playerId;
            }

            public String getDisplayName() {
                return displayName;
            }
        };
        GamesSignInClient.serverClientId = serverClientId;
        GamesSignInClient.serverAuthCode = serverAuthCode;
    }

    /**
     * Shows no sign-in UI, unlike Play Games, which can prompt the player.
     */
    public Task<AuthenticationResult> signIn() {
        if (PlayGamesSdk.context == null) {
            return Tasks.forException(new IllegalStateException("PlayGamesSdk.initialize was not called"));
        }
        return Tasks.forResult(new AuthenticationResult(player != null));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (PlayGamesSdk.context == null) {
            return Tasks.forException(new IllegalStateException("PlayGamesSdk.initialize was not called"));
        }
        if (player == null) {
            return Tasks.forException(new IllegalStateException("Sign-in required: no Play Games player is signed in"));
        }
        if (!serverClientId.equals(GamesSignInClient.serverClientId)) {
            return Tasks.forException(new IllegalArgumentException("No server auth code for " + serverClientId));
        }
        return Tasks.forResult(serverAuthCode);
    }
}
