/*
 * Drives the global channel's SDK through one session on the game activity: init and config reads,
 * the login picker and its email-code screen, a toast, the log upload call, then three billing
 * calls in a row. A single OnSDKFinish callback serves every call and sets a shared done flag,
 * which the billing steps clear before each call so that waitFor waits for that call's own answer.
 * The picker is driven by finding its views by id in the activity's decor view and clicking them,
 * with the main looper idled where the SDK posts work.
 */
package com.caldaza.example;

import static com.caldaza.example.Play.say;
import static com.caldaza.example.Play.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrovan.framework.channel.global.GlobalCSharpInvoker;
import com.renrovan.framework.channel.global.GlobalSDK;
import com.renrovan.framework.channel.global.R;
import com.renrovan.sdk.core.OnSDKFinish;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/** The global channel: init, config, login picker with the email-code screen, toast, log bridge, Play billing. */
class GlobalScenario {
    static void play(ActivityController<GameActivity> game) throws Exception {
        GameActivity activity = game.get();
        GlobalSDK sdk = GlobalSDK.getInstance();
        // Every SDK call given finish sets this flag, but only the billing steps read it, each
        // after clearing it.
        AtomicBoolean done = new AtomicBoolean();
        OnSDKFinish finish = (code, msg, data) -> {
            say("onSdkFinish(" + code + ", \"" + msg + "\", " + data + ")");
            done.set(true);
        };
        GlobalCSharpInvoker invoker = new GlobalCSharpInvoker() {
            @Override
            public String getValue(String key) {
                return null; // the game sets no value of its own: tgscfg.xml decides
            }

            @Override
            public boolean uploadCallback(String path, String callbackId, String postType, String data, String go) {
                say("invoker.uploadCallback(" + path + ", " + callbackId + ", " + postType + ", " + data + ", " + go + ")");
                return true;
            }

            @Override
            public boolean verifyPurchaseOrder(String orderId, OnSDKFinish onFinish) {
                say("invoker.verifyPurchaseOrder(" + orderId + ")"); // an unfinished purchase; none without Play
                return false;
            }
        };

        // The empty JSON object passes no init arguments, and the invoker built above is handed
        // over here, before any other SDK call in this scenario.
        say("init = " + sdk.init(activity, "{}", false, finish, invoker));
        say("support_platform = " + sdk.getCustomParams(activity, "support_platform"));
        say("getXmlConfigString = " + sdk.getXmlConfigString(activity));
        say("getPayProvider = " + sdk.getPayProvider(activity));

        // gameId is sent empty and the language is fixed to English; the picker this opens is read
        // back from the activity's window right after.
        say("selectLoginPlatform = " + sdk.selectLoginPlatform(activity, "{\"language\":\"en\",\"gameId\":\"\"}", finish));
        View decor = activity.getWindow().getDecorView();
        ViewGroup rows = decor.findViewById(R.id.loginDialogContainer);
        StringBuilder names = new StringBuilder();
        View email = null;
        // Joins each row's label into a comma-separated list and keeps the row labelled exactly
        // Email; if no row matches, email stays null and the click on it below throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            String name = ((TextView) rows.getChildAt(i).findViewById(R.id.itemLogin_nameTV)).getText().toString();
            names.append(i > 0 ? ", " : "").append(name);
            if (name.equals("Email")) email = rows.getChildAt(i);
        }
        say("picker \"" + ((TextView) decor.findViewById(R.id.login_dialog_titleTV)).getText() + "\" rows: " + names);
        say("the player taps Facebook");
        // The third row is picked by position, not by its label, so this step depends on the
        // picker's row order.
        rows.getChildAt(2).performClick();

        say("the player taps Email and asks for a code");
        email.performClick();
        ((TextView) decor.findViewById(R.id.tgs_email_et)).setText("player@example.com");
        TextView codeButton = decor.findViewById(R.id.tgs_get_email_code_btn);
        codeButton.performClick();
        say("the game's server sends the code; the game reports it");
        // Reports success, with code 0 and message sent, after the button press, as the game's
        // server would once it has mailed the code.
        sdk.callGetCodeListener(true, 0, "sent");
        // Idles the main looper in 10 ms steps for at most 100 rounds, about one second of sleep,
        // until the button's label starts with Resend; if it never does, the loop just ends and
        // the state is printed as it stands.
        for (int i = 0; i < 100 && !codeButton.getText().toString().startsWith("Resend"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        say("toast \"" + ShadowToast.getTextOfLatestToast() + "\", button \"" + codeButton.getText() + "\" enabled=" + codeButton.isEnabled());
        ((TextView) decor.findViewById(R.id.tgs_email_code_et)).setText("123456");
        decor.findViewById(R.id.tgs_email_login_btn).performClick();
        say("the game's server rejects the code");
        // The game shows the rejection itself through sdk.toast; the latest toast text is then
        // read back to show what the player saw.
        say("toast = " + sdk.toast(activity, "LoginFailed", "bad code") + " \"" + ShadowToast.getTextOfLatestToast() + "\"");
        decor.findViewById(R.id.tgs_back_to_login_page).performClick();
        say("back on the picker: visible=" + (decor.findViewById(R.id.login_dialog_rootFL).getVisibility() == View.VISIBLE));
        // Reports whether the picker's root view can still be found in the window after
        // dismissLoginPlatforms returns.
        say("dismissLoginPlatforms = " + sdk.dismissLoginPlatforms(activity) + ", picker left: " + (decor.findViewById(R.id.login_dialog_rootFL) != null));

        say("uploadLog = " + GlobalSDK.uploadLog("/log/upload", "cb-1", "post", "{\"level\":\"info\"}", "GameObject"));

        // As on a device: unbinding the billing service does not report it disconnected.
        shadowOf(activity.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        sdk.setPurchaseTimeLimitSwitch(true);
        // Clears the flag before each billing call so that waitFor does not return at once on an
        // earlier call's answer; each wait gives up after about 30 seconds and the run goes on.
        done.set(false);
        say("tgsQueryProductDetailsAsync = " + sdk.tgsQueryProductDetailsAsync(new String[]{"gem_100"}, new String[]{"inapp"}, finish));
        waitFor(done);
        done.set(false);
        say("tgsLaunchBillingFlow = " + sdk.tgsLaunchBillingFlow("gem_100", "inapp", "order-1", finish, activity));
        waitFor(done);
        done.set(false);
        say("consumePurchaseProduct = " + sdk.consumePurchaseProduct("token-1", finish));
        waitFor(done);
    }
}
