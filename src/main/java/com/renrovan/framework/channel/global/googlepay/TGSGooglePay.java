package com.renrovan.framework.channel.global.googlepay;

import android.app.Activity;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.renrovan.framework.channel.global.GlobalSDK;
import com.renrovan.framework.channel.global.PayCSharpInvoker;
import com.renrovan.sdk.core.Codes;
import com.renrovan.sdk.core.OnSDKFinish;
import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.json.Json;
import com.renrovan.sdk.utils.Utils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play billing as GlobalSDK offers it to the game: results go to the game's OnSDKFinish,
 * failures with the library's code and message.
 * The game's order id travels as the purchase's obfuscated profile id.
 */
public class TGSGooglePay extends GooglePay {

    public static final String TAG = "sdktgs.tgsgooglepay";

    /**
     * The purchase launched last; the update that carries its order id (or the library's failure)
     * finishes it.
     */
    private PurchasingProduct mPurchasingProduct;

    /**
     * With the switch on, setup reports only purchases made within the last 72 h.
     */
    public void setPurchaseTimeLimitSwitch(boolean isOn) {
        this.isPurchaseTimeLimitOn = isOn;
    }

    /**
     * Ids whose type (same index) is subs are queried as subscriptions, the rest as in-app
     * products. The data is a JSON array of ProductDetail.
     */
    public boolean tgsQueryProductDetailsAsync(String[] productIdArray, String[] productTypeArray,
                                               final OnSDKFinish finish) {
        final List<String> inApp = new ArrayList<>();
        final List<String> subs = new ArrayList<>();
        // A null id array queries nothing. Where the type array is missing or too short, the
        // remaining ids count as in-app.
        final int count = (null == productIdArray) ? 0 : productIdArray.length;
        for (int i = 0; i < count; i++) {
            final String type = (null != productTypeArray && i < productTypeArray.length) ? productTypeArray[i] : null;
            (BillingClient.ProductType.SUBS.equals(type) ? subs : inApp).add(productIdArray[i]);
        }
        Debug.D(TAG, "Query tgs google pay product details.inApp=" + inApp + " subs=" + subs);
        return queryProductDetailsAsync(inApp.toArray(new String[0]), subs.toArray(new String[0]),
            (billingResult, productDetailsList) -> {
                final JSONArray products = new JSONArray();
                // A null list still yields "[]", so the game always gets a JSON array, on failure
                // too.
                if (null != productDetailsList) {
                    for (ProductDetails productDetails : productDetailsList) {
                        products.put(new ProductDetail(productDetails));
                    }
                }
                Utils.notifySdkFinish(codeOf(billingResult), describe(billingResult), products.toString(), finish);
            });
    }

    /**
     * Needs the product from an earlier query. The data of every report is the PurchasingProduct;
     * a finished purchase comes with its ConsumingProduct JSON as the message.
     */
    public boolean tgsLaunchBillingFlow(String productId, String productType, String orderId,
                                        OnSDKFinish finish, Activity activity) {
        final ProductDetails productDetails = findProductDetails(productId, productType);
        final PurchasingProduct purchasing = new PurchasingProduct(productDetails).setCallback(finish)
            .setObfuscatedProfileId(orderId);
        final boolean launched = launchBillingFlow(productDetails, null, orderId, activity,
            (code, msg, product) -> purchasing.notifyPurchaseFinish(code, msg));
        // Only a launched flow becomes the awaited purchase. A failed launch leaves any earlier
        // one waiting.
        if (launched) {
            mPurchasingProduct = purchasing;
        }
        return launched;
    }

    public boolean consumePurchaseProduct(String purchaseToken, final OnSDKFinish finish) {
        return consumeAsync(purchaseToken, (billingResult, token) ->
            Utils.notifySdkFinish(codeOf(billingResult), describe(billingResult), token, finish));
    }

    /**
     * Once connected, the purchases Play still holds (within 72 h when the time limit is on) come
     * through onPurchasesUpdated.
     */
    @Override
    protected void onGoogleBillingSetupFinished(BillingResult billingResult) {
        if (codeOf(billingResult) == Codes.CODE_SUCCEED) {
            queryAllTypesPurchasesAsync(null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        // Read once, so every check below uses the same awaited purchase.
        final PurchasingProduct purchasing = mPurchasingProduct;
        Debug.D(TAG, "Tgs google pay purchases updated." + describe(billingResult) + " purchasing=" + (null != purchasing));
        // With no launch waiting, every update, including the setup query's, goes to the game's
        // verification.
        if (null == purchasing) {
            verifyUnfinishedPurchases(billingResult, purchaseList);
            return;
        }
        if (codeOf(billingResult) != Codes.CODE_SUCCEED) {
            // Any failure, cancel included, ends the awaited purchase and reports the library's
            // code.
            mPurchasingProduct = null;
            purchasing.notifyPurchaseFinish(codeOf(billingResult), describe(billingResult));
            return;
        }
        // Purchases that don't carry this launch's order id are passed to verification, and this
        // launch keeps waiting.
        final Purchase purchase = findPurchaseByTgsOrderId(purchasing.getObfuscatedProfileId(null), purchaseList);
        if (null == purchase) {
            verifyUnfinishedPurchases(billingResult, purchaseList);
            return;
        }
        // A pending purchase is finished by a later update.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        // Cleared only once paid, so a pending state keeps the launch waiting.
        mPurchasingProduct = null;
        // If the purchase lists no products, the product id is null.
        final List<String> products = purchase.getProducts();
        // The order id reported is read back from the purchase's own JSON.
        final IapData iapData = new IapData(Json.json(purchase.getOriginalJson()));
        final ConsumingProduct consumingProduct = new ConsumingProduct()
            .setProductId(products.isEmpty() ? null : products.get(0))
            .setOrderId(iapData.getObfuscatedProfileId(null))
            .setPurchaseToken(purchase.getPurchaseToken())
            .setIapData(purchase.getOriginalJson())
            .setSignature(purchase.getSignature())
            .setPurchaseState(purchase.getPurchaseState())
            .setAcknowledged(purchase.isAcknowledged())
            .setGoodsType(purchasing.getProductType(null));
        purchasing.notifyPurchaseFinish(Codes.CODE_SUCCEED, consumingProduct.toString());
    }

    /**
     * A paid purchase that no launch waits for (an earlier run's, or one paid later)
     * goes to the game's verifyPurchaseOrder with its order id; the game's CODE_SUCCEED
     * consumes it.
     */
    private void verifyUnfinishedPurchases(BillingResult billingResult, List<Purchase> purchaseList) {
        final PayCSharpInvoker invoker = GlobalSDK.getInstance().getGlobalCSharpInvoker();
        // A failed query, no list or no invoker verifies nothing. The purchases stay unconsumed
        // and come back at the next setup.
        if (codeOf(billingResult) != Codes.CODE_SUCCEED || null == purchaseList || null == invoker) {
            return;
        }
        for (Purchase purchase : purchaseList) {
            final AccountIdentifiers accountIds = purchase.getAccountIdentifiers();
            // Pending purchases and those without account identifiers are skipped.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && null != accountIds) {
                invoker.verifyPurchaseOrder(accountIds.getObfuscatedProfileId(), (code, msg, data) -> {
                    Debug.D(TAG, "Verified unfinished purchase.code=" + code + " msg=" + msg);
                    // Only the game's CODE_SUCCEED consumes. Any other code leaves the purchase
                    // with Play for a later round.
                    if (code == Codes.CODE_SUCCEED) {
                        consumeAsync(purchase.getPurchaseToken(), (result, token) ->
                            Debug.D(TAG, "Consumed unfinished purchase." + describe(result)));
                    }
                });
            }
        }
    }

    private static int codeOf(BillingResult billingResult) {
        // A null result counts as the library's ERROR.
        final int code = (null == billingResult) ? BillingClient.BillingResponseCode.ERROR : billingResult.getResponseCode();
        // OK maps to succeed and USER_CANCELED to canceled. Every other response code maps to
        // fail.
        return code == BillingClient.BillingResponseCode.OK ? Codes.CODE_SUCCEED
            : code == BillingClient.BillingResponseCode.USER_CANCELED ? Codes.CODE_CANCELED : Codes.CODE_FAIL;
    }

    private static String describe(BillingResult billingResult) {
        return (null == billingResult) ? "code=" + BillingClient.BillingResponseCode.ERROR + " message=No billing result."
            : "code=" + billingResult.getResponseCode() + " message=" + billingResult.getDebugMessage();
    }
}
