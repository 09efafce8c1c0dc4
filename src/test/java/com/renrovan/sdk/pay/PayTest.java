/*
 * Robolectric tests drive two payment paths and check the exact sequence of callbacks each one
 * produces. For PayPal, a Paypal object rejects purchases until init gets an application. A valid
 * purchase starts PayPalActivity, which hosts a local page in a WebView and hands the product JSON
 * to that page's script. The page's approval comes back through the activity to the caller's
 * listener. For Flexion, each call's result is posted to the main looper, so the looper must be
 * idled before results are read.
 */
package com.renrovan.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;
import com.flexionmobile.sdk.billing.Item;
import com.flexionmobile.sdk.billing.Purchase;
import com.renrovan.sdk.pay.flexion.FlexionListener;
import com.renrovan.sdk.pay.flexion.FlexionSDK;
import com.renrovan.sdk.pay.paypal.PayPalActivity;
import com.renrovan.sdk.pay.paypal.Paypal;
import com.renrovan.sdk.pay.paypal.PaypalPurchaseListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shadow lets the test see whether PayPalActivity turns WebView content debugging on or off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayTest.DebuggingWebView.class)
public class PayTest {

    /** Robolectric's WebView keeps no web contents debugging switch: this keeps the last. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * A Boolean rather than a boolean, so null means the setter was never called and false
         * means it was explicitly turned off.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    public void paypalPageGetsTheProductAndItsApprovalReachesTheListenerWithOrderIdAndProduct() {
        Application app = RuntimeEnvironment.getApplication();
        String product = "{\"clientId\":\"client-1\",\"customRandomId\":\"r1\"}";
        List<String> results = new ArrayList<>();
        PaypalPurchaseListener listener = (ok, status, orderId, json) -> results.add(ok + "|" + status + "|" + orderId + "|" + json);
        Paypal paypal = new Paypal();
        // Before init the purchase fails, and the listener still gets a result with status
        // "Application null." (the first entry checked below).
        assertFalse(paypal.buyItem(product, listener));
        assertTrue(paypal.init(app, product));
        // An unusable product string fails after init with "Product json null.", so the listener's
        // second result carries "x".
        assertFalse(paypal.buyItem("x", listener));
        assertTrue(paypal.buyItem(product, listener));

        // A successful buyItem starts PayPalActivity, and its intent is reused here to build that
        // activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        PayPalActivity activity = Robolectric.buildActivity(PayPalActivity.class, started).setup().get();
        // The page WebView is the content root's first child.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(page);
        assertEquals("file:///android_asset/paypal.html", shadow.getLastLoadedUrl());
        assertSame(activity, shadow.getJavascriptInterface("android"));
        // The value is false, not null, so the activity explicitly disabled debugging.
        assertEquals(false, DebuggingWebView.debugging);
        // The page's finished-loading event makes the activity inject the product JSON into the
        // page's buyItem function through a javascript: URL.
        shadow.getWebViewClient().onPageFinished(page, "file:///android_asset/paypal.html");
        assertEquals("javascript:buyItem(" + product + ")", shadow.getLastLoadedUrl());
        // An outside URL is not loaded in the WebView, so the last URL stays the injected script;
        // it is opened by starting another activity instead.
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, "https://outside.example/approve");
        assertEquals("javascript:buyItem(" + product + ")", shadow.getLastLoadedUrl());
        assertEquals("https://outside.example/approve", shadowOf(activity).getNextStartedActivity().getDataString());

        // Stands in for the page script calling the exposed "android" interface; the result is
        // forwarded unchanged and the activity finishes.
        activity.onApproved(true, "COMPLETED", "ORDER-1", product);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("false|Application null.|null|" + product, "false|Product json null.|null|x",
                "true|COMPLETED|ORDER-1|" + product), results);

        // With no clientId in the product JSON, the activity finishes during setup instead of
        // showing the page.
        Intent noClient = new Intent().putExtra(PayPalActivity.PRODUCT_JSON, "{}");
        assertTrue(Robolectric.buildActivity(PayPalActivity.class, noClient).setup().get().isFinishing());
    }

    @Test
    public void flexionSellsNothingAndOnlyATestPaidOrderIsReportedUntilConsumed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        List<Purchase> purchases = new ArrayList<>();
        FlexionSDK.initialize(activity, new FlexionListener() {
            public void onInitCallBack(int code, String msg, String result) {
                calls.add("init " + code + " " + msg);
            }

            public void onGetProductListCallBack(int code, String msg, List<Item> itemList) {
                calls.add("list " + code + " " + (itemList == null ? null : itemList.get(0).getId()));
            }

            public void onBuyItemCallBack(int code, String msg, Purchase purchase) {
                calls.add("buy " + code + " " + msg);
                purchases.add(purchase);
            }
        });
        // Runs the posted init callback before any purchase is attempted.
        shadowOf(Looper.getMainLooper()).idle();
        // Buying before any product list is loaded fails with code 10.
        FlexionSDK.buyItem("gem", "payload-1");
        // An empty id list yields code -1 and a null item list.
        FlexionSDK.getProductList(new ArrayList<>());
        FlexionSDK.getProductList(new ArrayList<>(Arrays.asList("gem")));
        shadowOf(Looper.getMainLooper()).idle();
        // Only ids from the loaded list can be bought, so "coin" fails with code 10.
        FlexionSDK.buyItem("coin", "payload-1");
        // The purchase object is still passed to the listener even though its state is not
        // purchased (code -1), which is how the test gets its token.
        FlexionSDK.buyItem("gem", "payload-1");
        shadowOf(Looper.getMainLooper()).idle();
        Purchase order = purchases.get(purchases.size() - 1);
        assertEquals("gem payload-1", order.getItemId() + " " + order.getDeveloperPayload());

        // Marks the token as paid in the billing service used by this test.
        FlexionBillingServiceAsync.setPurchased(order.getToken());
        // A paid, unconsumed order is reported through onBuyItemCallBack with code 0.
        FlexionSDK.queryPurchase();
        shadowOf(Looper.getMainLooper()).idle();
        FlexionSDK.consumePurchase(order.getToken());
        shadowOf(Looper.getMainLooper()).idle();
        // After consuming, this query adds no callback, so the list ends with seven entries.
        FlexionSDK.queryPurchase();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("init 0 billing is supported", "buy 10 mSkuDetailsList is empty!", "list -1 null",
                "list 0 gem", "buy 10 productId: coin not exist!", "buy -1 Flexion purchase's state is not purchased",
                "buy 0 Flexion queryUnConsumeItem success"), calls);
        assertEquals("flexion", FlexionSDK.getPaymentChannel(activity));
    }
}
