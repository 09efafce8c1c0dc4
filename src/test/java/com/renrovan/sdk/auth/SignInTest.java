/*
 * Exercises the sign-in wrappers for Google credentials, Play Games, VK and Twitter against
 * Robolectric's package manager and the library classes on the test classpath, recording each
 * callback as a string in calls. Callbacks can arrive after main-looper work, so waitForCalls
 * idles the looper until enough entries are present before the tests assert by position. The VK
 * and Twitter tests register a browser package first, so that sign-in pages have an activity to
 * open in.
 */
package com.renrovan.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.games.GamesSignInClient;
import com.renrovan.sdk.auth.googlelogin.TGSGLoginInterface;
import com.renrovan.sdk.auth.googlelogin.TGSGLoginListener;
import com.renrovan.sdk.auth.googleplaygames.GooglePlayGames;
import com.renrovan.sdk.auth.twitter.TGSTwitterLoginListener;
import com.renrovan.sdk.auth.twitter.TGSTwitterLoginManager;
import com.renrovan.sdk.auth.vk.TgsVKLoginActivity;
import com.renrovan.sdk.auth.vk.VKLogin;
import com.renrovan.sdk.auth.vk.VKLoginInterface;
import com.vk.id.AccessToken;
import com.vk.id.VKID;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * A copy-on-write list lets callbacks append from any thread while the test thread reads it.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity and an empty
     * call list.
     */
    final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Up to 3000 rounds of idling and a 10 ms sleep, returning early once n callbacks are
     * recorded; on timeout the later positional asserts fail.
     */
    void waitForCalls(int n) throws InterruptedException {
        for (int i = 0; i < 3000 && calls.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Registers a package with one activity that accepts VIEW of http and https in the default and
     * browsable categories, which is what a lookup for a web-page handler resolves to.
     */
    void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[] {new Signature("00")};
        shadowOf(game.getPackageManager()).installPackage(browser);
        ComponentName name = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    @Test
    public void googleWithoutAProviderReportsTheErrorAsAFailedLoginAndLogout() throws Exception {
        // no framework credential service and no provider library: androidx.credentials answers with an error
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        TGSGLoginListener listener = new TGSGLoginListener() {
            public void onInitResult(boolean result, String code, String message) {
                calls.add("init " + result + " " + code);
            }

            public void onLoginResult(int resultCode, String openId, String token, String userId, String message) {
                calls.add("login " + resultCode + " " + openId + token + userId + " " + message);
            }

            public void onLogoutResult(boolean result, String message) {
                calls.add("logout " + result);
            }
        };
        // An empty client id fails init with the AppKey message; the second init with an id
        // succeeds, and only after it is Login called.
        TGSGLoginInterface.Initialize(game, "", listener);
        TGSGLoginInterface.Initialize(game, "client.apps.googleusercontent.com", listener);
        TGSGLoginInterface.Login(true);
        // Waits for both init results and the login result before logging out, which adds the
        // fourth entry.
        waitForCalls(3);
        TGSGLoginInterface.Logout();
        waitForCalls(4);
        assertEquals("init false google login Initialize error: AppKey(ClientId) is empty", calls.get(0));
        assertEquals("init true success", calls.get(1));
        // Result code 2 is followed by two spaces because the openId, token and user id are all
        // empty and concatenate to nothing, then the credential library's error text.
        assertTrue(calls.get(2), calls.get(2).startsWith("login 2  getCredentialAsync no provider dependencies found"));
        assertEquals("logout false", calls.get(3));
    }

    @Test
    public void playGamesRefusesUntilAPlayerIsSignedInThenReportsThePlayerAndTheServerCode() throws Exception {
        GooglePlayGames games = new GooglePlayGames();
        // Before init, asking for server access fails with "Client id invalid.".
        games.requestServerSideAccess(game, false, (code, msg, data) -> calls.add(code + " " + msg));
        // An init JSON with an empty id is rejected, and one with a non-empty id succeeds.
        games.init(game, "{\"id\":\"\"}", (code, msg, data) -> calls.add(code + " " + msg));
        games.init(game, "{\"id\":\"client\"}", (code, msg, data) -> calls.add(code + " " + msg));
        // With no player signed in these three calls all answer 2001; their order is not asserted,
        // so the check counts matching entries instead of comparing positions.
        games.checkAuthenticated(game, (code, msg, data) -> calls.add(code + " auth"));
        games.loadCurrentPlayer(game, (code, msg, data) -> calls.add(code + " player " + data));
        games.requestServerSideAccess(game, true, (code, msg, data) -> calls.add(code + " code " + data));
        waitForCalls(6);
        assertEquals("2005 Client id invalid.", calls.get(0));
        assertEquals("2005 Init arg client id invalid.", calls.get(1));
        assertEquals("2000 Init succeed", calls.get(2));
        assertEquals(calls.subList(3, 6).toString(), 3, calls.subList(3, 6).stream().filter(c -> c.startsWith("2001 ")).count());

        // Once a player is set, the same three calls answer 2000 in call order: the auth check,
        // the player as id and name JSON, and the server code.
        GamesSignInClient.setSignedInPlayer("p-1", "Ann", "client", "auth-code-1");
        games.checkAuthenticated(game, (code, msg, data) -> calls.add(code + " auth"));
        games.loadCurrentPlayer(game, (code, msg, data) -> calls.add(code + " player " + data));
        games.requestServerSideAccess(game, false, (code, msg, data) -> calls.add(code + " code " + data));
        waitForCalls(9);
        assertEquals(Arrays.asList("2000 auth", "2000 player {\"id\":\"p-1\",\"name\":\"Ann\"}", "2000 code auth-code-1"),
                calls.subList(6, 9));
    }

    @Test
    public void vkLoginFailsWithoutABrowserIsCanceledWhenThePlayerComesBackAndGivesTheSignedInToken() throws Exception {
        VKLogin.initSDK(game, new VKLoginInterface() {
            public void initCallback(int errorCode, String message) {
                calls.add("init " + errorCode);
            }

            public void logoutCallback(int errorCode, String message) {
                calls.add("logout " + errorCode);
            }

            public void loginCallback(int errorCode, String message, String userID, String accessToken) {
                calls.add("login " + errorCode + " " + message + userID + accessToken);
            }
        });
        // Login starts TgsVKLoginActivity, which the test builds from the started intent; with no
        // browser installed it reports -1 and finishes.
        VKLogin.login();
        TgsVKLoginActivity failed = Robolectric.buildActivity(TgsVKLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Two entries are expected here: the init result and the failed login.
        waitForCalls(2);
        assertTrue(failed.isFinishing());

        installBrowser();
        VKLogin.login();
        ActivityController<TgsVKLoginActivity> vk = Robolectric.buildActivity(TgsVKLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        // With a browser registered, the login activity opens an https page.
        assertEquals("https", shadowOf(vk.get()).getNextStartedActivity().getScheme());
        // Going to the background and coming back without a sign-in counts as a cancel, reporting
        // code 1 and finishing the activity.
        vk.pause().stop().restart().start().resume();
        assertTrue(vk.get().isFinishing());

        // With a signed-in token, the returning activity reports success with user id 42 and the
        // token.
        VKID.setSignedIn(new AccessToken("vk-token", 42));
        VKLogin.login();
        ActivityController<TgsVKLoginActivity> signedIn = Robolectric.buildActivity(TgsVKLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        signedIn.pause().stop().restart().start().resume();
        assertTrue(signedIn.get().isFinishing());
        VKLogin.logout();
        assertEquals("init 0", calls.get(0));
        assertEquals("login -1 vk login failed,No browser can open the VK ID sign-in page", calls.get(1));
        assertEquals("login 1 vk login canceled", calls.get(2));
        // The entry is code, message, user id and token concatenated without separators, giving
        // success42vk-token.
        assertEquals("login 0 success42vk-token", calls.get(3));
        assertEquals("logout 0", calls.get(4));
    }

    @Test
    public void twitterRedirectWithAnErrorReachesOnLoginResult() {
        installBrowser();
        TGSTwitterLoginListener listener = new TGSTwitterLoginListener() {
            public void onInitResult(boolean isSuccess, String message, String data) {
                calls.add("init " + isSuccess + " " + message);
            }

            public void onLoginResult(boolean isSuccess, String message, String data) {
                calls.add("login " + isSuccess + " " + message + data);
            }
        };
        // An empty client secret fails init; the second call with a secret succeeds.
        TGSTwitterLoginManager.Initialize(game, "client", "tgs://callback", "", listener);
        TGSTwitterLoginManager.Initialize(game, "client", "tgs://callback", "secret", listener);
        // Login starts the authorization management activity, which on setup starts the browser
        // with the authorization URL checked below.
        TGSTwitterLoginManager.Login();
        ActivityController<AuthorizationManagementActivity> auth = Robolectric.buildActivity(
                AuthorizationManagementActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        Uri page = shadowOf(auth.get()).getNextStartedActivity().getData();
        assertEquals("twitter.com", page.getHost());
        assertEquals("tweet.read users.read", page.getQueryParameter("scope"));

        // the browser follows the redirect into the receiver, which hands it to AppAuth, whose answer comes back to it
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "tgs://callback?error=access_denied&error_description=denied&state=" + page.getQueryParameter("state")));
        // The redirect carries back the same state the request sent, so the authorization response
        // matches the pending request.
        Activity receiver = Robolectric.buildActivity(TGSTwitterLoginManager.TwitterRedirectUriReceiverActivity.class,
                redirect).setup().get();
        // Only the two init results exist at this point; nothing is reported until the redirect
        // has been processed.
        assertEquals(2, calls.size());
        // The receiver's forwarded intent reaches the paused management activity as a new intent,
        // and the result it then starts is delivered to a second receiver built from the
        // application's next started activity.
        auth.pause().newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        Robolectric.buildActivity(TGSTwitterLoginManager.TwitterRedirectUriReceiverActivity.class,
                shadowOf(game.getApplication()).getNextStartedActivity()).setup();
        assertEquals("init false twitter login Initialize error: AppKey (clientSecret) is empty", calls.get(0));
        assertEquals("init true success", calls.get(1));
        // error_description becomes the reported error text, and exactly one login callback
        // arrives.
        assertEquals("login false Twitter Login Failed.error is:denied", calls.get(2));
        assertEquals(3, calls.size());
    }
}
