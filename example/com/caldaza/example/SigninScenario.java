/*
 * Plays four sign-in flows on one game activity, with a browser registered and no credential
 * service: Google through TGSGLoginInterface, Play Games through GooglePlayGames, VK through
 * VKLogin and X through TGSTwitterLoginManager. The Google and Play Games steps wait on flags set
 * from their callbacks. The VK and X steps instead build each activity the SDK started from the
 * shadow's next started intent and walk it through its lifecycle. deliverRedirect carries the X
 * redirect back through AppAuth's activities, and installBrowser runs first so that http and https
 * view intents resolve.
 */
package com.caldaza.example;

import static com.caldaza.example.Play.say;
import static com.caldaza.example.Play.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.renrovan.sdk.auth.googlelogin.TGSGLoginInterface;
import com.renrovan.sdk.auth.googlelogin.TGSGLoginListener;
import com.renrovan.sdk.auth.googleplaygames.GooglePlayGames;
import com.renrovan.sdk.auth.twitter.TGSTwitterLoginListener;
import com.renrovan.sdk.auth.twitter.TGSTwitterLoginManager;
import com.renrovan.sdk.auth.vk.TgsVKLoginActivity;
import com.renrovan.sdk.auth.vk.VKLogin;
import com.renrovan.sdk.auth.vk.VKLoginInterface;
import com.renrovan.sdk.core.OnAndroidNativeCallback;

import net.openid.appauth.AuthorizationManagementActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** Sign-in: Google (Credential Manager), Play Games, VK ID and X/Twitter (AppAuth), on a device with a browser and no accounts. */
class SigninScenario {
    static void play(ActivityController<GameActivity> game) throws Exception {
        GameActivity activity = game.get();
        // Runs before any login opens a web page; without a matching activity those view intents
        // would resolve to nothing.
        installBrowser(activity);
        // Robolectric's framework credential service is an empty stub that never answers: this device has none, so
        // androidx.credentials looks for a provider library (Play services' auth) and finds none.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);

        // Set by the login and logout callbacks, and cleared between them so the logout wait does
        // not end on the login's answer.
        AtomicBoolean done = new AtomicBoolean();
        TGSGLoginInterface.Initialize(activity, "example.apps.googleusercontent.com", new TGSGLoginListener() {
            public void onInitResult(boolean result, String code, String message) {
                say("Google onInitResult(" + result + ", \"" + code + "\")");
            }

            public void onLoginResult(int resultCode, String openId, String token, String userId, String message) {
                say("Google onLoginResult(" + resultCode + ", \"" + openId + "\", \"" + token + "\", \"" + userId + "\", \"" + message + "\")");
                done.set(true);
            }

            public void onLogoutResult(boolean result, String message) {
                say("Google onLogoutResult(" + result + ")");
                done.set(true);
            }
        });
        TGSGLoginInterface.Login(false);
        waitFor(done);
        done.set(false);
        TGSGLoginInterface.Logout();
        waitFor(done);

        GooglePlayGames games = new GooglePlayGames();
        // Counts the Play Games answers; answered turns true on exactly the fourth, matching the
        // four calls below, and a fifth answer would turn it false again.
        AtomicInteger answers = new AtomicInteger();
        AtomicBoolean answered = new AtomicBoolean();
        OnAndroidNativeCallback callback = (code, msg, data) -> {
            say("Play Games OnAndroidNativeCallback(" + code + ", \"" + msg + "\", \"" + data + "\")");
            answered.set(answers.incrementAndGet() == 4);
        };
        games.init(null, "{\"id\":\"example.apps.googleusercontent.com\"}", callback);
        games.checkAuthenticated(activity, callback);
        games.loadCurrentPlayer(activity, callback);
        games.requestServerSideAccess(activity, false, callback);
        // If fewer than four answers arrive, waitFor returns after about 30 seconds and the
        // scenario goes on.
        waitFor(answered);

        VKLogin.initSDK(activity, new VKLoginInterface() {
            public void initCallback(int errorCode, String message) {
                say("VK initCallback(" + errorCode + ", \"" + message + "\")");
            }

            public void logoutCallback(int errorCode, String message) {
                say("VK logoutCallback(" + errorCode + ", \"" + message + "\")");
            }

            public void loginCallback(int errorCode, String message, String userID, String accessToken) {
                say("VK loginCallback(" + errorCode + ", \"" + message + "\", \"" + userID + "\", \"" + accessToken + "\")");
            }
        });
        VKLogin.login();
        // VKLogin.login started this activity from the game activity; building it from that intent
        // lets it run as Android would have launched it.
        ActivityController<TgsVKLoginActivity> vk =
                Robolectric.buildActivity(TgsVKLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        say("VK ID opened " + shadowOf(vk.get()).getNextStartedActivity().getData() + "; the player comes back without signing in");
        // Takes the activity to the background and back, as a trip to the browser would, with no
        // result arriving.
        vk.pause().stop().restart().start().resume();
        say("TgsVKLoginActivity finishing = " + vk.get().isFinishing());
        VKLogin.logout();

        TGSTwitterLoginManager.Initialize(activity, "example-client", "tgs://callback", "example-secret", new TGSTwitterLoginListener() {
            public void onInitResult(boolean isSuccess, String message, String data) {
                say("Twitter onInitResult(" + isSuccess + ", \"" + message + "\")");
            }

            public void onLoginResult(boolean isSuccess, String message, String data) {
                say("Twitter onLoginResult(" + isSuccess + ", \"" + message + "\", \"" + data + "\")");
            }
        });
        TGSTwitterLoginManager.Login();
        // Login started AuthorizationManagementActivity from the game activity, and that activity
        // in turn starts the browser intent read on the next line.
        ActivityController<AuthorizationManagementActivity> auth = Robolectric.buildActivity(
                AuthorizationManagementActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Uri page = shadowOf(auth.get()).getNextStartedActivity().getData();
        say("X opened " + page.getScheme() + "://" + page.getHost() + page.getPath() + "; the player denies access");
        // the browser follows the redirect back into the app
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("tgs://callback?error=access_denied"
                + "&error_description=The+user+denied+access&state=" + page.getQueryParameter("state")));
        deliverRedirect(activity, auth, redirect);
    }

    /** The Android task stack's part: the redirect goes to the receiver, which hands it to AppAuth, whose answer comes back. */
    static void deliverRedirect(Activity activity, ActivityController<AuthorizationManagementActivity> auth, Intent redirect) {
        // The receiver is built with the redirect as its launch intent; the intent it starts next
        // is the one forwarded to AppAuth.
        TGSTwitterLoginManager.TwitterRedirectUriReceiverActivity receiver = Robolectric.buildActivity(
                TGSTwitterLoginManager.TwitterRedirectUriReceiverActivity.class, redirect).setup().get();
        // AuthorizationManagementActivity is paused before newIntent, the order Android uses for a
        // resumed activity, and resumed after so that it handles the response.
        auth.pause().newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        // The answer AppAuth starts is read from the application's shadow and delivered to a new
        // receiver instance.
        Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(TGSTwitterLoginManager.TwitterRedirectUriReceiverActivity.class, answer).setup();
    }

    /** The device's browser, as Android's package manager lists it. */
    static void installBrowser(Activity activity) throws Exception {
        // A package with one signature is installed so that package lookups for the browser
        // succeed.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[] {new Signature("00")};
        shadowOf(activity.getPackageManager()).installPackage(browser);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("org.example.browser", "org.example.browser.Browser"));
        // VIEW with DEFAULT and BROWSABLE over http and https is what a web link intent needs in
        // order to resolve to an activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("org.example.browser", "org.example.browser.Browser"), filter);
    }
}
