/*
 * Walks the game SDK's account flow against a local GameServer. It inits the SDK, registers
 * through the login dialog, saves a character and closes its popup, fetches and shows in-game
 * messages, and logs out. It then repeats the login through FunTapLogin, first with a wrong
 * password and then with the right one. submit and waitUntil are also used by the other scenarios:
 * submit fills the AccountFragment dialog, and every wait here goes through waitUntil, which
 * advances the main looper's clock.
 */
package com.caldaza.example;

import static com.caldaza.example.Play.findWebView;
import static com.caldaza.example.Play.say;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldaza.R;
import com.caldaza.utils.Constants;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.listener.ILoginListener;
import com.game.sdk.comon.object.MessInGameObj;
import com.game.sdk.server.GameServer;
import com.renrovan.sdk.auth.funtap.FunTapInterface;
import com.renrovan.sdk.auth.funtap.FunTapLogin;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The game SDK: init, login dialog (register, wrong password, login), save character, messages, logout; then FunTap. */
class GameScenario {
    static void play(ActivityController<GameActivity> game) throws Exception {
        GameActivity activity = game.get();
        GameServer server = new GameServer(0);
        Constants.BASE_URL_DOMAIN = server.url();
        say("game server stand-in at " + server.url());

        GameSdk sdk = GameSdk.getInstance();
        sdk.init(activity.getApplication(), "demo-app");
        sdk.initSdk(activity);

        AtomicBoolean loggedIn = new AtomicBoolean();
        ILoginListener listener = new ILoginListener() {
            @Override
            public void onLoginSuccess() {
                // GameConfigs holds the logged-in user once login succeeds, so the callback reads
                // the name and account id from there.
                say("onLoginSuccess: user " + GameConfigs.getInstance().getUser().getName() + ", account "
                        + GameConfigs.getInstance().getUser().getAccount().getAccountId());
                loggedIn.set(true);
            }

            @Override
            public void onRegisterSuccess(String userName) {
                say("onRegisterSuccess(" + userName + ")");
            }

            @Override
            public void onClose() {
                say("onClose");
            }
        };
        sdk.loginNative(activity, listener);
        submit(activity, "player1", "secret1", R.id.btn_register);
        waitUntil(loggedIn::get);
        say("toast: " + ShadowToast.getTextOfLatestToast());

        AtomicBoolean saved = new AtomicBoolean();
        sdk.saveCharactor(activity, "hero-7", "s1", () -> {
            say("saveCharactor onSuccess");
            saved.set(true);
        });
        waitUntil(saved::get);
        Dialog popup = ShadowDialog.getLatestDialog();
        // The save opens a dialog whose decor view holds a WebView; its shadow gives the last URL
        // that WebView was asked to load.
        say("popup page: " + shadowOf(findWebView(popup.getWindow().getDecorView())).getLastLoadedUrl());
        sdk.onBackPressed();
        say("popup showing after Back = " + popup.isShowing());

        AtomicBoolean fetched = new AtomicBoolean();
        sdk.getMessInGame(activity, list -> {
            for (MessInGameObj mess : list) say("message: " + mess.getTitle() + ": " + mess.getContent());
            // The list is handed to showTextScroll before the flag is set, so the wait ends only
            // after the scroll was requested.
            sdk.showTextScroll(list);
            fetched.set(true);
        });
        waitUntil(fetched::get);
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        // The scrolling text is expected as the last child of the activity's content frame.
        say("scrolling line: " + ((TextView) content.getChildAt(content.getChildCount() - 1)).getText());

        sdk.logOut(activity, () -> say("onLogoutSuccess, logged in = " + GameConfigs.getInstance().isLogin()));
        say("toast: " + ShadowToast.getTextOfLatestToast());

        say("--- through FunTapLogin ---");
        AtomicBoolean funTapDone = new AtomicBoolean();
        FunTapLogin.initSDK(activity, "demo-app", new FunTapInterface() {
            @Override
            public void initCallback(int error, String msg) {
                say("initCallback(" + error + ", " + msg + ")");
            }

            @Override
            public void loginCallback(int error, String msg, String accountId, String accessToken) {
                say("loginCallback(" + error + ", " + msg + ", account " + accountId + ", token "
                        + (accessToken.isEmpty() ? "none" : "of " + accessToken.length() + " chars") + ")");
                funTapDone.set(true);
            }

            @Override
            public void logoutCallback(int error, String msg) {
                say("logoutCallback(" + error + ", " + msg + ")");
            }
        });
        FunTapLogin.login();
        // FunTapLogin.login is expected to open the AccountFragment dialog that submit fills. The
        // wrong password is answered with text in the dialog's error field.
        submit(activity, "player1", "wrong-password", R.id.btn_login);
        waitUntil(() -> !errorText(activity).isEmpty());
        say("login dialog says: " + errorText(activity));
        submit(activity, "player1", "secret1", R.id.btn_login);
        waitUntil(funTapDone::get);
        FunTapLogin.logout();
        server.stop();
    }

    /** Types into the login dialog and taps the button, as the player would. */
    static void submit(Activity activity, String user, String password, int button) throws InterruptedException {
        waitUntil(() -> dialogView(activity) != null);
        View view = dialogView(activity);
        ((EditText) view.findViewById(R.id.edt_username)).setText(user);
        ((EditText) view.findViewById(R.id.edt_password)).setText(password);
        ((TextView) view.findViewById(R.id.txt_error)).setText("");
        say("player types " + user + " and taps " + ((TextView) view.findViewById(button)).getText());
        view.findViewById(button).performClick();
    }

    private static View dialogView(Activity activity) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("AccountFragment");
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : dialog.getView();
    }

    private static String errorText(Activity activity) {
        // The dialog must be showing, since dialogView returns null otherwise and the lookup would
        // fail.
        return ((TextView) dialogView(activity).findViewById(R.id.txt_error)).getText().toString();
    }

    /** Runs the main looper, with its clock, until the condition holds, as the game's frames would. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the main looper's clock by 50 ms, running what was posted to it, and
        // sleeps 10 ms of real time for background threads. 3000 rounds allow 150 s of looper time
        // and at least 30 s of real sleep before the timeout.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that becomes true during the
        // last round still passes.
        if (!done.getAsBoolean()) throw new IllegalStateException("timed out");
    }
}
