/*
 * Tests the SDK's two payment paths, prepaid card and Google Play, end to end against a local
 * GameServer that the class sets as Constants.BASE_URL_DOMAIN. Each test starts a fresh game
 * session. It logs in a new account and saves character r1 on server a1 before paying, because
 * checksStopAPayment shows that a payment is refused otherwise. For the Play path, a TestStore is
 * written into CmdPaymentV3's static instance, which hands the test the SDK's purchase and history
 * listeners so it can feed purchases in by hand. Outcomes are read from the payment listener,
 * toasts, alert dialogs and the purchase history kept in PrefManager.
 */
package com.game.sdk;

import static com.game.sdk.GameSdkTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.caldaza.R;
import com.caldaza.utils.Constants;
import com.game.sdk.comon.cmd.CmdPaymentV3;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.listener.IPaymentListener;
import com.game.sdk.comon.sharePref.PrefManager;
import com.game.sdk.comon.utils.PurchaseUtils;
import com.game.sdk.server.GameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePayTest {
    /**
     * Started once for the whole class, so accounts and tokens registered on it last across tests;
     * this is why each test logs in under its own new name (pay1, pay2, pay3).
     */
    private static GameServer server;
    private Activity activity;
    /**
     * One entry per payment callback, in the form "<order_no> <message>", so tests can count
     * deliveries and match on the ending of the message.
     */
    private final List<String> paid = new ArrayList<>();
    private final IPaymentListener listener = obj -> paid.add(obj.getOrder_no() + " " + obj.getMessage());
    /**
     * A single OK result shared by TestStore and by every purchase the tests report through the
     * captured listeners.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    /** Plays Google Play's part: keeps the SDK's listeners, records product queries, consumes what it is handed. */
    static class TestStore extends CmdPaymentV3 {
        /**
         * Set in initIABv3 and null before that, so tests call it only after store.asked shows
         * that the SDK has queried a product.
         */
        PurchasesUpdatedListener updated;
        PurchaseHistoryResponseListener history;
        /**
         * Product ids in the order the SDK queried them; tests wait on this list to know that the
         * SDK reached the store.
         */
        final List<String> asked = new ArrayList<>();

        @Override
        public void initIABv3(Activity a, BillingClientStateListener s, PurchasesUpdatedListener u, PurchaseHistoryResponseListener h) {
            updated = u;
            history = h;
        }

        @Override
        public void querySkuDetails(String productId, SkuDetailsResponseListener l) { asked.add(productId); }

        @Override
        public void consumeAsyncPurchase(Purchase purchase, ConsumeResponseListener l) { l.onConsumeResponse(OK, purchase.getPurchaseToken()); }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer(0);
        // Points every SDK request in this class at the local server.
        Constants.BASE_URL_DOMAIN = server.url();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        activity = GameSdkTest.startGame();
    }

    @After
    public void realStore() throws Exception {
        // Clears the static store after each test so a TestStore never carries over into the next
        // one.
        setStore(null);
    }

    private static TestStore setStore(TestStore store) throws Exception {
        // CmdPaymentV3 keeps its instance in a private static field, so it is written by
        // reflection with a null target. Returning the store lets a test install it and keep a
        // reference in one line.
        Field f = CmdPaymentV3.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, store);
        return store;
    }

    private static Purchase purchase(String productId, String token) throws Exception {
        // Built by concatenation with no escaping, so ids and tokens must not contain quotes;
        // ("gem_100", "tok-1") gives
        // {"productId":"gem_100","purchaseToken":"tok-1","purchaseState":0}.
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}", "sig");
    }

    private View shown(String tag) {
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Returns null while the fragment is missing, has no dialog yet, or its dialog is hidden,
        // so waitUntil can poll this both before a dialog shows and after it closes.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getView();
    }

    private void login(String user) throws Exception {
        // Passes a null login listener; success is read from GameConfigs instead.
        GameSdk.getInstance().loginNative(activity, null);
        waitUntil(() -> shown("AccountFragment") != null);
        ((EditText) shown("AccountFragment").findViewById(R.id.edt_username)).setText(user);
        ((EditText) shown("AccountFragment").findViewById(R.id.edt_password)).setText("secret1");
        // Registers rather than logs in, which also leaves the account logged in; the name must be
        // new to the server.
        shown("AccountFragment").findViewById(R.id.btn_register).performClick();
        waitUntil(() -> GameConfigs.getInstance().isLogin());
    }

    private void character() throws Exception {
        List<String> saved = new ArrayList<>();
        GameSdk.getInstance().saveCharactor(activity, "r1", "a1", () -> saved.add("saved"));
        // The save callback arrives asynchronously, so the test waits for it before any payment.
        waitUntil(() -> !saved.isEmpty());
        // Closes the popup that saving a character shows, which GameSdkTest also checks.
        GameSdk.getInstance().onBackPressed();
    }

    private ViewGroup openDialog() throws Exception {
        GameSdk.getInstance().paymentAllNative(activity, "uid-1", listener);
        // The dialog can show before its rows are filled, so the wait is for both products: row 0
        // is gem_100, labelled "100 gems: 20000", and row 1 is gem_500.
        waitUntil(() -> shown("PaymentNativeFragment") != null
                && ((ViewGroup) shown("PaymentNativeFragment").findViewById(R.id.layout_items)).getChildCount() == 2);
        return shown("PaymentNativeFragment").findViewById(R.id.layout_items);
    }

    /** Play reports a gem_100 purchase that the server refuses: the SDK's error dialog shows. */
    private void refused(TestStore store, String token) throws Exception {
        // Reports the purchase through the listener the SDK passed to initIABv3, as Play would on
        // a finished purchase.
        store.updated.onPurchasesUpdated(OK, Collections.singletonList(purchase("gem_100", token)));
        // Waits for the latest alert dialog to be showing with a message, then dismisses it so
        // that a later call waits on a new dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    private int kept(String productId) {
        // Counts the purchases saved in PrefManager's history for the logged-in account and this
        // product; a non-zero count means a purchase is still kept.
        return PrefManager.getHistoryPurchase(activity, GameConfigs.getInstance().getUser().getAccount().getAccountId(), productId).getData().size();
    }

    @Test
    public void paymentDialogPaysByCardOrGooglePlayAndKeptPurchaseIsResent() throws Exception {
        login("pay1");
        character();
        ViewGroup items = openDialog();
        assertEquals("100 gems: 20000", ((TextView) items.getChildAt(0).findViewById(R.id.txt_item_name)).getText().toString());
        TextView error = shown("PaymentNativeFragment").findViewById(R.id.txt_error);
        ((EditText) shown("PaymentNativeFragment").findViewById(R.id.edt_card)).setText("C-1");
        // The server does not know card C-1 yet, so this first attempt must fail with the error
        // text.
        items.getChildAt(0).findViewById(R.id.btn_pay_card).performClick();
        waitUntil(() -> error.getText().length() > 0);
        assertEquals("Unknown or used card", error.getText().toString());
        // The card is issued for 20000, the price shown for gem_100, so the second click with the
        // same code delivers.
        server.issueCard("C-1", 20000);
        items.getChildAt(0).findViewById(R.id.btn_pay_card).performClick();
        waitUntil(() -> paid.size() == 1);
        assertTrue(paid.get(0).endsWith(" Delivered 100 gems to character r1 on server a1"));
        // A delivered card payment closes the payment dialog.
        assertEquals(null, shown("PaymentNativeFragment"));

        TestStore store = setStore(new TestStore());
        // Registers tok-d on the server as a valid Play purchase of gem_500.
        server.playPurchase("tok-d", "gem_500");
        openDialog().getChildAt(1).findViewById(R.id.btn_pay_google).performClick();
        // The Play button first queries the store for the product; the purchase is reported only
        // after that.
        waitUntil(() -> store.asked.contains("gem_500"));
        store.updated.onPurchasesUpdated(OK, Collections.singletonList(purchase("gem_500", "tok-d")));
        waitUntil(() -> paid.size() == 2);
        assertTrue(paid.get(1).endsWith(" Delivered 500 gems to character r1 on server a1"));
        // After this delivery, one gem_500 purchase stays in history.
        assertEquals(1, kept("gem_500"));
        GameSdk.getInstance().paymentNative(activity, "gem_500", "500 gems", "uid-1", listener);
        // A new paymentNative call for gem_500 queries the product a second time and empties the
        // kept history; both happen asynchronously, so the test waits on them together.
        waitUntil(() -> kept("gem_500") == 0 && Collections.frequency(store.asked, "gem_500") == 2);
        assertEquals(0, kept("gem_500"));
    }

    @Test
    public void paymentNativeConsumesVerifiesAndRetriesHistory() throws Exception {
        login("pay2");
        character();
        TestStore store = setStore(new TestStore());
        // Both tokens are valid gem_100 purchases: tok-1 is paid directly and tok-h comes back
        // through history.
        server.playPurchase("tok-1", "gem_100");
        server.playPurchase("tok-h", "gem_100");
        GameSdk.getInstance().paymentNative(activity, "gem_100", "100 gems", "uid-2", listener);
        waitUntil(() -> store.asked.size() == 1);
        // A token the server does not know is refused with an error dialog, and nothing is paid.
        refused(store, "tok-made-up");
        store.updated.onPurchasesUpdated(OK, Collections.singletonList(purchase("gem_100", "tok-1")));
        waitUntil(() -> paid.size() == 1);
        assertTrue(paid.get(0).endsWith(" Delivered 100 gems to character r1 on server a1"));
        // Unlike the dialog path above, nothing is left in history after this direct payment.
        assertEquals(0, kept("gem_100"));

        GameSdk.getInstance().paymentNative(activity, "gem_100", "100 gems", "uid-2", listener);
        waitUntil(() -> store.asked.size() == 2);
        // tok-1 was already delivered, so reporting it a second time is refused.
        refused(store, "tok-1");
        // Answers the history query with two records; the test expects tok-h to be marked
        // requested and its delivery shown as a toast, and tok-x, a gem_500 record, never to be
        // requested.
        store.history.onPurchaseHistoryResponse(OK, Arrays.asList(
                new PurchaseHistoryRecord("{\"productId\":\"gem_100\",\"purchaseToken\":\"tok-h\"}", "sig"),
                new PurchaseHistoryRecord("{\"productId\":\"gem_500\",\"purchaseToken\":\"tok-x\"}", "sig")));
        waitUntil(() -> PurchaseUtils.isPurchaseTokenRequested(activity, "tok-h"));
        assertEquals("Delivered 100 gems to character r1 on server a1", ShadowToast.getTextOfLatestToast());
        assertFalse(PurchaseUtils.isPurchaseTokenRequested(activity, "tok-x"));
    }

    @Test
    public void checksStopAPayment() throws Exception {
        TestStore store = setStore(new TestStore());
        // The first round runs logged out and then logs in, so the second round runs with no saved
        // character; each round expects its own refusal text.
        for (String stop : new String[]{"You are not logged in", "Save your character before paying"}) {
            GameSdk.getInstance().paymentNative(activity, "gem_100", "100 gems", "u", listener);
            // paymentNative refuses synchronously, so its toast is read at once, while
            // paymentAllNative's refusal has to be waited for.
            assertEquals(stop, ShadowToast.getTextOfLatestToast());
            // Reset so the count of 1 below sees only paymentAllNative's toast.
            ShadowToast.reset();
            GameSdk.getInstance().paymentAllNative(activity, "u", listener);
            waitUntil(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(stop, ShadowToast.getTextOfLatestToast());
            if (!GameConfigs.getInstance().isLogin()) login("pay3");
        }
        character();
        // An empty product id and a null name are both refused with the same text.
        GameSdk.getInstance().paymentNative(activity, "", "100 gems", "u", listener);
        assertEquals("Check the product id and name", ShadowToast.getTextOfLatestToast());
        GameSdk.getInstance().paymentNative(activity, "gem_100", null, "u", listener);
        assertEquals("Check the product id and name", ShadowToast.getTextOfLatestToast());
        // A card payment with the code field left empty is refused at once, before any request is
        // sent.
        openDialog().getChildAt(0).findViewById(R.id.btn_pay_card).performClick();
        assertEquals("Enter the code of a prepaid card", ((TextView) shown("PaymentNativeFragment").findViewById(R.id.txt_error)).getText().toString());
        // None of the refusals above reached the store or the payment listener.
        assertTrue(store.asked.isEmpty());
        assertTrue(paid.isEmpty());
    }
}
