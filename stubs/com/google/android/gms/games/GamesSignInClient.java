/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here): the
 * sign-in client. This machine has no Play Games account, so it signs nobody in: signIn answers "not authenticated"
 * and a server auth code is refused, as the service does for a player who is not signed in.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    GamesSignInClient(Activity activity) {
    }

    public Task<AuthenticationResult> signIn() {
        if (PlayGamesSdk.context == null) {
            return Tasks.forException(new IllegalStateException("PlayGamesSdk.initialize was not called"));
        }
        return Tasks.forResult(new AuthenticationResult(false));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (PlayGamesSdk.context == null) {
            return Tasks.forException(new IllegalStateException("PlayGamesSdk.initialize was not called"));
        }
        return Tasks.forException(new IllegalStateException("Sign-in required: no Play Games player is signed in"));
    }
}
