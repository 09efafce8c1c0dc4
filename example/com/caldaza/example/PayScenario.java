/*
 * Runs three payment paths against the game activity and prints each callback: a PayPal checkout
 * started through Paypal and cancelled from its activity, the FlexionSDK calls in order with the
 * main looper idled after each, and a Catappult purchase sent to a wallet activity registered in
 * the package manager and then cancelled. Robolectric starts no activity on its own, so each step
 * takes the started intent from a shadow and builds or answers the target activity itself.
 */
package com.caldaza.example;

import static com.caldaza.example.Play.say;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.flexionmobile.sdk.billing.Item;
import com.flexionmobile.sdk.billing.Purchase;
import com.renrovan.sdk.pay.catappult.CatappultPay;
import com.renrovan.sdk.pay.flexion.FlexionListener;
import com.renrovan.sdk.pay.flexion.FlexionSDK;
import com.renrovan.sdk.pay.paypal.PayPalActivity;
import com.renrovan.sdk.pay.paypal.Paypal;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Payments: a PayPal purchase through its asset page, the Flexion calls against the store stand-in, Catappult. */
class PayScenario {
    static void play(ActivityController<GameActivity> game) throws Exception {
        GameActivity activity = game.get();

        // The same product JSON is passed to both init and buyItem.
        String product = "{\"clientId\":\"example-client\",\"customRandomId\":\"r-42\",\"productId\":\"gem_100\","
                + "\"price\":\"0.99\",\"currency\":\"USD\"}";
        Paypal paypal = new Paypal();
        say("Paypal.init = " + paypal.init(activity.getApplication(), product));
        say("Paypal.buyItem = " + paypal.buyItem(product, (isOK, status, orderId, productJson) ->
                say("OnFinish(" + isOK + ", \"" + status + "\", \"" + orderId + "\", " + productJson + ")")));
        // Paypal was given the application, so the checkout intent is read from the application's
        // shadow, not from the activity's.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        PayPalActivity checkout = Robolectric.buildActivity(PayPalActivity.class, started).setup().get();
        // The WebView is taken as the first child of the content view, so this relies on the
        // checkout's layout putting it there.
        WebView page = (WebView) ((ViewGroup) checkout.findViewById(android.R.id.content)).getChildAt(0);
        say("PayPalActivity loaded " + shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView runs no page: the game reports the page as finished, as the renderer would.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/paypal.html");
        say("PayPalActivity then ran " + shadowOf(page).getLastLoadedUrl());
        say("the checkout needs PayPal and a device's WebView; the player presses the page's Cancel button");
        // Calls the activity's result method directly with isOK false, status CANCELLED and an
        // empty order id, in place of the page's Cancel button.
        checkout.onApproved(false, "CANCELLED", "", product);
        say("PayPalActivity finishing = " + checkout.isFinishing());

        FlexionSDK.initialize(activity, new FlexionListener() {
            @Override
            public void onInitCallBack(int code, String msg, String result) {
                say("onInitCallBack(" + code + ", \"" + msg + "\", \"" + result + "\")");
            }

            @Override
            public void onGetProductListCallBack(int code, String msg, List<Item> itemList) {
                List<String> ids = new ArrayList<>();
                // A null list prints as an empty list of ids instead of throwing.
                if (itemList != null) for (Item item : itemList) ids.add(item.getId());
                say("onGetProductListCallBack(" + code + ", \"" + msg + "\", " + ids + ")");
            }

            @Override
            public void onBuyItemCallBack(int code, String msg, Purchase purchase) {
                say("onBuyItemCallBack(" + code + ", \"" + msg + "\", " + (purchase == null ? null : purchase.toJson()) + ")");
            }
        });
        // Each FlexionSDK call is followed by idle so that whatever it posts on the main looper
        // runs, and its callback prints, before the next call starts.
        idle();
        FlexionSDK.getProductList(new ArrayList<>(Arrays.asList("gem_100", "gem_500")));
        idle();
        FlexionSDK.buyItem("gem_100", "payload-42");
        idle();
        say("queryPurchase = " + FlexionSDK.queryPurchase());
        idle();
        say("getPaymentChannel = " + FlexionSDK.getPaymentChannel(activity));

        // the AppCoins wallet on the device, as Android's package manager lists it
        ComponentName wallet = new ComponentName("com.appcoins.wallet", "com.appcoins.wallet.Pay");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wallet);
        // The filter matches VIEW intents in the default category, which implicit activity starts
        // require, so an intent for the wallet package with a data URI resolves to this component.
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wallet, view);
        // Unity calls CatappultPay.buyItem through JNI, which ignores Java's access; the example does so by reflection.
        Method buyItem = CatappultPay.class.getDeclaredMethod("buyItem", Activity.class, String.class);
        // invoke gets null as its target because buyItem is static.
        buyItem.setAccessible(true);
        buyItem.invoke(null, activity, "https://apichain.catappult.io/transaction/inapp?product=gem_100&domain="
                + activity.getPackageName());
        // Reads the request the activity sent for a result, which gives both its intent and its
        // request code.
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        say("CatappultPay.buyItem started " + pay.intent.getPackage() + " with " + pay.intent.getData()
                + " for result " + pay.requestCode + "; the player backs out of the wallet");
        // Hands the cancellation back to the activity's onActivityResult, with the same intent and
        // a RESPONSE_CODE extra of 1.
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
    }

    /**
     * Runs the tasks due on the main looper now, then returns.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
