/*
 * Runs the game SDK's payment paths against a local GameServer, starting with the refusals. These
 * are a payment before login, the payment dialog before a character is saved, and a payment with
 * an empty product name, each read from the latest toast. It then opens the payment dialog, tries
 * billing and then a prepaid card on the first product, and finally starts a direct purchase. The
 * listener counts successful payments in paid. Billing progress is followed through PaymentUtil's
 * log lines, which waitForBillingAnswer prints and clears.
 */
package com.caldaza.example;

import static com.caldaza.example.GameScenario.waitUntil;
import static com.caldaza.example.Play.say;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldaza.R;
import com.caldaza.utils.Constants;
import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.listener.IPaymentListener;
import com.game.sdk.comon.object.VerifyPurchaseObj;
import com.game.sdk.server.GameServer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Game SDK payments: the checks that stop a payment, the SDK payment dialog (Google Play, which reports billing
 * unavailable here, then a prepaid card the server never issued, which it refuses) and the direct Google Play purchase.
 */
class GamePayScenario {
    static void play(ActivityController<GameActivity> game) throws Exception {
        GameActivity activity = game.get();
        GameServer server = new GameServer(0);
        Constants.BASE_URL_DOMAIN = server.url();
        say("game server stand-in at " + server.url());
        GameSdk sdk = GameSdk.getInstance();
        sdk.init(activity.getApplication(), "demo-app");
        sdk.initSdk(activity);
        AtomicInteger paid = new AtomicInteger();
        IPaymentListener listener = new IPaymentListener() {
            @Override
            public void onPaymentSuccess(VerifyPurchaseObj obj) {
                say("onPaymentSuccess: status " + obj.getStatus() + ", order " + obj.getOrder_no() + ", " + obj.getMessage());
                paid.incrementAndGet();
            }
        };

        sdk.paymentNative(activity, "gem_100", "100 gems", "uid-7", listener);
        // The toast is read without waiting, so this check relies on the refusal being shown
        // during the call itself.
        say("paymentNative before login, toast: " + ShadowToast.getTextOfLatestToast());
        AtomicBoolean loggedIn = new AtomicBoolean();
        sdk.loginNative(activity, new com.game.sdk.comon.listener.ILoginListener() {
            public void onLoginSuccess() { loggedIn.set(true); }
            public void onRegisterSuccess(String userName) { say("registered " + userName); }
            public void onClose() { }
        });
        // The login dialog is filled here directly rather than through GameScenario.submit, once
        // the AccountFragment is showing.
        waitUntil(() -> shown(activity, "AccountFragment") != null);
        View login = shown(activity, "AccountFragment");
        ((EditText) login.findViewById(R.id.edt_username)).setText("buyer1");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.btn_register).performClick();
        waitUntil(loggedIn::get);
        sdk.paymentAllNative(activity, "uid-7", listener);
        // Without a saved character, the SDK answers with a toast. The wait runs the looper until
        // a toast starting with "Save" appears.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Save"));
        say("payment dialog before a character, toast: " + ShadowToast.getTextOfLatestToast());
        AtomicBoolean saved = new AtomicBoolean();
        sdk.saveCharactor(activity, "hero-7", "s1", () -> saved.set(true));
        waitUntil(saved::get);
        // Back closes the popup page opened by the character save before the empty-name payment is
        // tried.
        sdk.onBackPressed();
        sdk.paymentNative(activity, "gem_100", "", "uid-7", listener);
        say("paymentNative without a product name, toast: " + ShadowToast.getTextOfLatestToast());

        say("--- the SDK payment dialog ---");
        sdk.paymentAllNative(activity, "uid-7", listener);
        // The dialog counts as ready only once it is showing and its item list holds at least one
        // row.
        waitUntil(() -> shown(activity, "PaymentNativeFragment") != null
                && ((ViewGroup) shown(activity, "PaymentNativeFragment").findViewById(R.id.layout_items)).getChildCount() > 0);
        ViewGroup items = shown(activity, "PaymentNativeFragment").findViewById(R.id.layout_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            say("dialog offers " + ((TextView) items.getChildAt(i).findViewById(R.id.txt_item_name)).getText());
        }
        say("player taps Google Play on the first product");
        items.getChildAt(0).findViewById(R.id.btn_pay_google).performClick();
        waitForBillingAnswer();
        String card = "CARD-0001";
        say("player enters prepaid card " + card + ", which the server never issued, and taps Card on the first product");
        View dialog = shown(activity, "PaymentNativeFragment");
        ((EditText) dialog.findViewById(R.id.edt_card)).setText(card);
        items.getChildAt(0).findViewById(R.id.btn_pay_card).performClick();
        TextView error = dialog.findViewById(R.id.txt_error);
        waitUntil(() -> error.getText().length() > 0);
        say("dialog says: " + error.getText());
        say("payments delivered = " + paid.get() + ", payment dialog showing = " + (shown(activity, "PaymentNativeFragment") != null));

        say("--- paymentNative: direct Google Play purchase ---");
        // Clearing the log here means the next wait reacts only to this purchase's billing answer,
        // not to lines left from earlier steps.
        ShadowLog.clear();
        sdk.paymentNative(activity, "gem_500", "500 gems", "uid-7", listener);
        waitForBillingAnswer();
        sdk.logOut(activity);
        server.stop();
    }

    /** Prints PaymentUtil's log of the billing library's answers until the product query has been answered. */
    private static void waitForBillingAnswer() throws InterruptedException {
        // The product query's answer is the log line starting with onSkuDetailsResponse.
        // Everything logged under PaymentUtil up to then is printed, and the log is cleared so the
        // next wait starts empty.
        waitUntil(() -> ShadowLog.getLogsForTag("PaymentUtil").stream().anyMatch(l -> l.msg.startsWith("onSkuDetailsResponse")));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PaymentUtil")) say("PaymentUtil log: " + item.msg);
        ShadowLog.clear();
    }

    private static View shown(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Returns null when the fragment is absent, its dialog is not yet created, or the dialog
        // is not showing. Otherwise it returns the fragment's root view for lookups.
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : dialog.getView();
    }
}
