/*
 * Stand-in for VK ID (com.vk.id:vkid 1.x, not served here): the sign-in service. authorize opens VK's sign-in page in
 * a browser; nobody can sign in there from this machine, so the result is a failure when no browser can open the
 * page, and a cancel when the user comes back to the app without having signed in. Only a test's own call
 * (setSignedIn) signs a user in: coming back then brings that user's token.
 */
package com.vk.id;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.vk.id.auth.VKIDAuthParams;

public class VKID {
    static final Uri SIGN_IN_PAGE = Uri.parse("https://id.vk.com/authorize");

    private static AccessToken signedIn;

    private final Context context;

    public VKID(Context context) {
        this.context = context;
    }

    /** Signs a user in on VK's page: coming back from it, authorize returns this token. Only a test's own call. */
    public static void setSignedIn(AccessToken token) {
        signedIn = token;
    }

    /**
     * Params are ignored here, unlike VK ID, which reads their options.
     */
    public void authorize(LifecycleOwner owner, AuthCallback callback, VKIDAuthParams params) {
        Intent page = new Intent(Intent.ACTION_VIEW, SIGN_IN_PAGE).addCategory(Intent.CATEGORY_BROWSABLE);
        if (page.resolveActivity(context.getPackageManager()) == null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onFail(new VKIDAuthFail("No browser can open the VK ID sign-in page")));
            return;
        }
        if (!(context instanceof Activity)) {
            page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            private boolean left;

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_STOP) {
                    left = true;
                } else if (event == Lifecycle.Event.ON_RESUME && left) {
                    source.getLifecycle().removeObserver(this);
                    if (signedIn != null) {
                        callback.onSuccess(signedIn);
                    } else {
                        // back from the browser with no token: the user did not sign in
                        callback.onFail(new VKIDAuthFail.Canceled("The user came back without signing in"));
                    }
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        context.startActivity(page);
    }

    public interface AuthCallback {
        void onSuccess(AccessToken accessToken);

        void onFail(VKIDAuthFail fail);
    }
}
