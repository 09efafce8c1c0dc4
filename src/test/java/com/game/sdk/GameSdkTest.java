/*
 * Tests the SDK's login dialog, character saving, in-game messages and session handling, plus the
 * FunTapLogin wrapper, against a local GameServer. The ILoginListener and FunTapInterface
 * callbacks both append to one list, so each test can check the exact order of what the SDK
 * reported. GamePayTest reuses startGame and waitUntil. startGame resets the SDK singletons and
 * opens a new activity. waitUntil alternates running the main looper with short real sleeps, so
 * network replies on other threads can reach the main thread.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldaza.CaldaZaSDK;
import com.caldaza.R;
import com.caldaza.utils.Constants;
import com.game.sdk.comon.api.RetrofitClient;
import com.game.sdk.comon.config.AuthenConfigs;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.listener.ILoginListener;
import com.game.sdk.comon.object.MessInGameObj;
import com.game.sdk.comon.sharePref.PrefManager;
import com.game.sdk.server.GameServer;
import com.renrovan.sdk.auth.funtap.FunTapInterface;
import com.renrovan.sdk.auth.funtap.FunTapLogin;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    private static GameServer server;
    private Activity activity;
    /**
     * Shared by both listeners, so a single list records the order of login, register, logout and
     * init events.
     */
    private final List<String> calls = new ArrayList<>();
    private final ILoginListener listener = new ILoginListener() {
        public void onLoginSuccess() { calls.add("login"); }
        public void onRegisterSuccess(String userName) { calls.add("register"); }
        public void onClose() { calls.add("close"); }
    };
    private final FunTapInterface funTap = new FunTapInterface() {
        public void initCallback(int error, String msg) { calls.add("init " + error); }
        public void loginCallback(int error, String msg, String accountId, String token) {
            // Records the error code, the account id and whether the token matches AuthenConfigs'
            // access token; on a cancel the account id is empty, which gives "login 1  true" with
            // two spaces.
            calls.add("login " + error + " " + accountId + " " + token.equals(AuthenConfigs.getInstance().getAccessToken()));
        }
        public void logoutCallback(int error, String msg) { calls.add("logout " + error); }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer(0);
        Constants.BASE_URL_DOMAIN = server.url();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        activity = startGame();
    }

    /** The game starts on a fresh session: GameSdk.init and initSdk on its activity. */
    public static Activity startGame() {
        // Drops the cached Retrofit client and game config so that no session or client from an
        // earlier test is reused.
        RetrofitClient.clearInstant();
        GameConfigs.clearInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stores the app key "app-1", which loginDialogRefusesThenLogsIn reads back from
        // PrefManager.
        GameSdk.getInstance().init(activity.getApplication(), "app-1");
        GameSdk.getInstance().initSdk(activity);
        return activity;
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 3000 rounds, each advancing the main looper by 50 ms of clock time and
        // sleeping 10 ms of real time for background threads, which is at most about 30 s of real
        // sleep.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checks the condition once more, so a wait that ran out of rounds fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    private View dialog() {
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag("AccountFragment");
        // Returns null unless the fragment's dialog exists and is showing, so callers can poll it.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getView();
    }

    private String submit(String user, String password, int button) throws InterruptedException {
        waitUntil(() -> dialog() != null);
        View view = dialog();
        ((EditText) view.findViewById(R.id.edt_username)).setText(user);
        ((EditText) view.findViewById(R.id.edt_password)).setText(password);
        TextView error = view.findViewById(R.id.txt_error);
        // Cleared first so that an error left by a previous submit is not taken as this submit's
        // result.
        error.setText("");
        int before = calls.size();
        view.findViewById(button).performClick();
        // Finishes when either a listener callback arrives or an error is shown; the returned text
        // is empty on success.
        waitUntil(() -> calls.size() > before || error.getText().length() > 0);
        return error.getText().toString();
    }

    private void register(String user) throws InterruptedException {
        GameSdk.getInstance().loginNative(activity, listener);
        // Registering also logs the account in and reports through onLoginSuccess.
        submit(user, "secret1", R.id.btn_register);
    }

    @Test
    public void loginDialogRefusesThenLogsIn() throws Exception {
        assertEquals("app-1", PrefManager.getAppKey(activity));
        assertEquals(activity, CaldaZaSDK.activity);
        GameSdk.getInstance().loginNative(activity, listener);
        // Logging in with an unknown name fails; registering that same name then succeeds.
        assertEquals("No such account", submit("ann", "secret1", R.id.btn_login));
        assertEquals("", submit("ann", "secret1", R.id.btn_register));
        // A logOut without a callback adds nothing to calls.
        GameSdk.getInstance().logOut(activity);
        GameSdk.getInstance().loginNative(activity, listener);
        assertEquals("Wrong password", submit("ann", "wrong12", R.id.btn_login));
        assertEquals("", submit("ann", "secret1", R.id.btn_login));
        // Only the register and the successful login were reported; failed attempts show their
        // text in the dialog only.
        assertEquals("[login, login]", calls.toString());
        assertTrue(GameConfigs.getInstance().isLogin());
        assertEquals("Hello, ann", ShadowToast.getTextOfLatestToast());
        // While logged in, loginNative reports success at once without a dialog, so calls grows
        // synchronously.
        GameSdk.getInstance().loginNative(activity, listener);
        assertEquals("[login, login, login]", calls.toString());
    }

    @Test
    public void saveCharactorQueuesPopupAndMessagesScroll() throws Exception {
        GameSdk.getInstance().saveCharactor(activity, "r1", "a1", () -> calls.add("saved"));
        // Before login, saving is refused with a toast and no callback.
        assertEquals("You are not logged in", ShadowToast.getTextOfLatestToast());
        register("bob");
        GameSdk.getInstance().saveCharactor(activity, "r1", "a1", () -> calls.add("saved"));
        waitUntil(() -> calls.contains("saved"));
        // The saved role id is stored in preferences under MOB_ROLE_ID.
        assertEquals("r1", PrefManager.getString(activity, "MOB_ROLE_ID", ""));
        // Saving shows a popup, and onBackPressed closes it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        GameSdk.getInstance().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<MessInGameObj> got = new ArrayList<>();
        GameSdk.getInstance().getMessInGame(activity, list -> got.addAll(list));
        waitUntil(() -> !got.isEmpty());
        // getMessInGame replies asynchronously; index 1 holds the character that was just saved.
        assertEquals("Character r1 plays on server a1", got.get(1).getContent());
        // Adds a TextView as the last child of the content view, with the messages joined by five
        // spaces: here the welcome line, then the character line.
        GameSdk.getInstance().showTextScroll(new ArrayList<>(got));
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView line = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Welcome, bob!     Character r1 plays on server a1", line.getText().toString());
    }

    @Test
    public void logoutThenSecondSessionForcesLogoutAndLoginAgainStays() throws Exception {
        register("cid");
        String account = GameConfigs.getInstance().getUser().getAccount().getAccountId();
        // The callback records "logout"; logging out also empties the access token.
        GameSdk.getInstance().logOut(activity, () -> calls.add("logout"));
        assertEquals("", AuthenConfigs.getInstance().getAccessToken());
        assertFalse(GameConfigs.getInstance().isLogin());
        GameSdk.getInstance().loginNative(activity, listener);
        submit("cid", "secret1", R.id.btn_login);
        Map<String, String> secondDevice = new HashMap<>();
        secondDevice.put("username", "cid");
        secondDevice.put("password", "secret1");
        // Logs the same account in directly through the API, as a second device would; the server
        // answers with status 0.
        assertEquals(0, RetrofitClient.getService().login(secondDevice).execute().body().getStatus());
        // Running the main looper alone is enough for the first session to end up logged out, and
        // no listener callback is added for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GameConfigs.getInstance().isLogin());
        // FunTapLogin opens the same account dialog, and logging in there keeps the session.
        FunTapLogin.initSDK(activity, "app-1", funTap);
        FunTapLogin.login();
        submit("cid", "secret1", R.id.btn_login);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameConfigs.getInstance().isLogin());
        // The expected order is register, the logout callback, loginNative, then FunTap's init and
        // login with this account id and the current token.
        assertEquals("[login, logout, login, init 0, login 0 " + account + " true]", calls.toString());
    }

    @Test
    public void funTapReportsCancelLoginAndLogout() throws Exception {
        FunTapLogin.initSDK(activity, "app-1", funTap);
        FunTapLogin.login();
        waitUntil(() -> dialog() != null);
        // Closing the dialog reports login error 1 with an empty account id.
        dialog().findViewById(R.id.btn_close).performClick();
        FunTapLogin.login();
        submit("eve", "secret1", R.id.btn_register);
        String account = GameConfigs.getInstance().getUser().getAccount().getAccountId();
        // Logout reports error 0 through logoutCallback.
        FunTapLogin.logout();
        assertEquals("[init 0, login 1  true, login 0 " + account + " true, logout 0]", calls.toString());
    }
}
