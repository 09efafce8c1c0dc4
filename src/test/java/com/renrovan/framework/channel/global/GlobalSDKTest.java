/*
 * Drives the GlobalSDK singleton under Robolectric: init, the login platform picker, the email
 * code screen, toasts and the Play Billing calls. Every OnSDKFinish result is recorded in results
 * as "code msg data". setUp inits the singleton before each test with an invoker whose getValue
 * reads the values map and whose upload and verify hooks append to uploads, so a test steers the
 * SDK's config by putting keys in values. last() idles the main looper before reading the newest
 * result, since results and dialogs may be posted there, and find() looks views up in the
 * activity's decor view.
 */
package com.renrovan.framework.channel.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.renrovan.framework.channel.global.googlepay.GooglePay;
import com.renrovan.framework.channel.global.googlepay.TGSGooglePay;
import com.renrovan.sdk.core.OnSDKFinish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GlobalSDKTest {
    /**
     * Every test uses the same instance, and setUp calls init on it each time with this test's
     * finish callback and invoker.
     */
    private final GlobalSDK sdk = GlobalSDK.getInstance();
    private final List<String> results = new ArrayList<>();
    private final Map<String, String> values = new HashMap<>();
    private final List<String> uploads = new ArrayList<>();
    private final OnSDKFinish finish = (code, msg, data) -> results.add(code + " " + msg + " " + data);
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(activity, "{}", false, finish, new GlobalCSharpInvoker() {
            public String getValue(String key) { return values.get(key); }
            // Both hooks return List.add's result, which is true for an ArrayList.
            public boolean uploadCallback(String a, String b, String c, String d, String e) { return uploads.add(a + "|" + b + "|" + c + "|" + d + "|" + e); }
            public boolean verifyPurchaseOrder(String orderId, OnSDKFinish f) { return uploads.add("verify " + orderId); }
        });
    }

    private String last() {
        shadowOf(Looper.getMainLooper()).idle();
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    private View find(int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void initConfigAndLogBridge() {
        // The one result so far is setUp's init, which started no activity; init with true starts
        // EmptyActivity.
        assertEquals("2000 Succeed ", last());
        assertNull(shadowOf(activity).getNextStartedActivity());
        sdk.init(activity, "{}", true, finish, null);
        assertEquals(EmptyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        values.put("backgroundColor", "#ff0000ff");
        assertEquals("#ff0000ff", sdk.getCustomParams(activity, "backgroundColor"));
        // values has no interruptOutsideClick key, so the "true" comes from the SDK itself.
        assertEquals("true", sdk.getCustomParams(activity, "interruptOutsideClick"));
        assertTrue(sdk.getXmlConfigString(activity).contains("\"support_platform\":\"GooglePlusV3,"));
        assertEquals("googleChannelPay", sdk.getPayProvider(activity));
        // The null argument arrives in the invoker as an empty string, giving "/p||post|{}|go".
        assertTrue(GlobalSDK.uploadLog("/p", null, "post", "{}", "go"));
        assertEquals("/p||post|{}|go", uploads.get(0));
    }

    @Test
    public void pickerBindRowsCloseAndBadPlatforms() {
        // Bind mode with Facebook already bound: the picker lists nine rows and takes the "Link
        // account" title.
        sdk.selectLoginPlatform(activity, "{\"gameId\":\"k1d2\",\"bind\":true,\"bindPlatform\":[\"Facebook\"]}", finish);
        ViewGroup rows = (ViewGroup) find(R.id.loginDialogContainer);
        assertEquals(9, rows.getChildCount()); // every platform but Anonymous
        assertEquals("Link account", ((TextView) find(R.id.login_dialog_titleTV)).getText().toString());
        View facebook = rows.getChildAt(2);
        assertFalse(facebook.performClick()); // already bound: no handler
        // A bound row shows the bind icon.
        assertTrue(((android.widget.ImageView) facebook.findViewById(R.id.itemLogin_bindIconIV)).getDrawable() != null);
        // Row 0 is GooglePlusV3; in bind mode picking it reports 2000 with the platform and closes
        // the picker.
        rows.getChildAt(0).performClick();
        assertEquals("2000 Selected. {\"platform\":\"GooglePlusV3\"}", last());
        assertNull(find(R.id.login_dialog_rootFL)); // bind mode closes itself

        // switchAccount shows the close button, and pressing it reports 2003 and removes the
        // picker.
        sdk.selectLoginPlatform(activity, "{\"switchAccount\":true}", finish);
        assertEquals(View.VISIBLE, find(R.id.login_dialog_closeIV).getVisibility());
        find(R.id.login_dialog_closeIV).performClick();
        assertEquals("2003 Close pressed. {}", last());
        assertNull(find(R.id.login_dialog_rootFL));

        // A support_platform of "," yields no names and 2005 with length 0, "Bogus" matches no
        // platform, and a single known platform, Email, is returned straight away with 2000.
        values.put("support_platform", ",");
        sdk.selectLoginPlatform(activity, "", finish);
        assertEquals("2005 support platforms empty.NOT initialed?.length=0 ", last());
        values.put("support_platform", "Bogus");
        sdk.selectLoginPlatform(activity, "", finish);
        assertEquals("2005 Platform supported is NONE. {}", last());
        values.put("support_platform", "Email");
        sdk.selectLoginPlatform(activity, "", finish);
        assertEquals("2000 Only one platform. {\"platform\":\"Email\"}", last());
    }

    @Test
    public void emailCodeScreenAndToast() {
        // language "de" selects the German texts checked below; row 8, the last of the nine, is
        // Email.
        sdk.selectLoginPlatform(activity, "{\"gameId\":\"k1d23\",\"language\":\"de\"}", finish);
        ViewGroup rows = (ViewGroup) find(R.id.loginDialogContainer);
        rows.getChildAt(8).performClick();
        // The email screen hides the picker as INVISIBLE instead of removing it, so going back
        // shows it again.
        assertEquals(View.INVISIBLE, find(R.id.login_dialog_rootFL).getVisibility());
        TextView codeButton = (TextView) find(R.id.tgs_get_email_code_btn);
        codeButton.performClick(); // no address: nothing happens
        assertTrue(codeButton.isEnabled());
        ((TextView) find(R.id.tgs_email_et)).setText("a@b.c");
        // With an address the click reports GetEmailCode and disables the button until
        // callGetCodeListener answers.
        codeButton.performClick();
        assertEquals("2000 Selected. {\"platform\":\"Email\",\"action\":\"GetEmailCode\",\"emailAddress\":\"a@b.c\"}", last());
        assertFalse(codeButton.isEnabled());
        // A failure toasts the error code, 1002 here, and re-enables the button; a success starts
        // the countdown text.
        sdk.callGetCodeListener(false, 1002, "quota");
        last();
        assertEquals("Code konnte nicht gesendet werden (Fehler 1002).", ShadowToast.getTextOfLatestToast());
        assertTrue(codeButton.isEnabled());
        codeButton.performClick();
        sdk.callGetCodeListener(true, 0, "");
        // Idles up to 200 rounds until the countdown text appears.
        for (int i = 0; i < 200 && !codeButton.getText().toString().startsWith("Erneut"); i++) last();
        assertEquals("Erneut in 60 s", codeButton.getText().toString());
        ((TextView) find(R.id.tgs_email_code_et)).setText("1234");
        // The login button reports VerifyEmailCode with both the address and the code.
        find(R.id.tgs_email_login_btn).performClick();
        assertEquals("2000 Selected. {\"platform\":\"Email\",\"action\":\"VerifyEmailCode\",\"emailAddress\":\"a@b.c\",\"emailCode\":\"1234\"}", last());
        find(R.id.tgs_back_to_login_page).performClick();
        assertNull(find(R.id.email_login_dialog_rootFL));
        assertEquals(View.VISIBLE, find(R.id.login_dialog_rootFL).getVisibility());
        // Returns true while a picker is shown and removes it.
        assertTrue(sdk.dismissLoginPlatforms(activity));
        assertNull(find(R.id.login_dialog_rootFL));

        // A known key shows its localized toast; an unknown key gets false.
        assertTrue(sdk.toast(activity, "LoginFailed", "x"));
        assertEquals("Anmeldung fehlgeschlagen. Bitte erneut versuchen.", ShadowToast.getTextOfLatestToast());
        assertFalse(sdk.toast(activity, "Other", "x"));
    }

    @Test
    public void billingWithoutPlayStore() throws Exception {
        // As on a device: unbinding a service does not report it disconnected.
        shadowOf(activity.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // With the billing service unavailable (code 3), the product query answers with an empty
        // list.
        sdk.tgsQueryProductDetailsAsync(new String[]{"gem"}, new String[]{"inapp"}, finish);
        assertEquals("2001 code=3 message=Billing service unavailable on device. []", last());
        // With no product details the launch fails with 2005, and the data carries the order id
        // under the profile-id field.
        sdk.tgsLaunchBillingFlow("gem", "inapp", "order-1", finish, activity);
        assertEquals("2005 ProductDetails invalid. {\"obfuscatedProfileId\":\"order-1\"}", last());
        sdk.consumePurchaseProduct("token", finish);
        assertEquals("2001 code=3 message=Billing service unavailable on device. ", last());

        // A product and a purchase that the test itself supplies, as Play would after a payment.
        TGSGooglePay pay = new TGSGooglePay();
        pay.initial(activity, null);
        // ProductDetails is built through its declared String constructor and placed in
        // GooglePay's mProductDetails field, so the launch finds "gem".
        Constructor<ProductDetails> make = ProductDetails.class.getDeclaredConstructor(String.class);
        make.setAccessible(true);
        Field cache = GooglePay.class.getDeclaredField("mProductDetails");
        cache.setAccessible(true);
        cache.set(pay, new ArrayList<>(Collections.singletonList(make.newInstance(
            "{\"productId\":\"gem\",\"type\":\"inapp\",\"title\":\"Gem\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":990000}}"))));
        // This fresh TGSGooglePay reports -1, service connection disconnected, and echoes the
        // product JSON.
        pay.tgsLaunchBillingFlow("gem", "inapp", "order-0", finish, activity);
        assertTrue(last().startsWith("2001 code=-1 message=Service connection is disconnected. {\"productId\":\"gem\""));
        // The next launch waits for order-1, and a successful update with a purchase carrying that
        // id reports 2000 with product id, order id and purchase token.
        pay.tgsLaunchBillingFlow("gem", "inapp", "order-1", finish, activity);
        pay.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(new Purchase(
            "{\"productIds\":[\"gem\"],\"purchaseToken\":\"tok\",\"purchaseState\":0,\"obfuscatedProfileId\":\"order-1\"}", "sig")));
        String paid = last();
        assertTrue(paid, paid.startsWith("2000 {\"product_id\":\"gem\",\"order_id\":\"order-1\",\"purchase_token\":\"tok\""));
        assertTrue(paid, paid.endsWith("\"obfuscatedProfileId\":\"order-1\"}"));
        // Six results: setUp's init, the three unavailable-service calls, the order-0 launch and
        // the paid order-1.
        assertEquals(6, results.size()); // the library's late answer to that launch finds no purchase waiting
        // A paid purchase that no launch waits for goes to the game to verify.
        pay.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(new Purchase(
            "{\"productIds\":[\"gem\"],\"purchaseToken\":\"t2\",\"purchaseState\":0,\"obfuscatedProfileId\":\"order-2\"}", "sig")));
        // uploads holds only this verify call, since nothing else in this test reaches the
        // invoker's hooks.
        assertEquals(Collections.singletonList("verify order-2"), uploads);
    }
}
