/*
 * A process-wide singleton around one BillingClient. initIABv3 must run first: querySkuDetails,
 * launchBillingFlow and consumeAsyncPurchase use the current client directly, and
 * billingEndConnection ends and clears it. Setup results go to the caller's state listener,
 * purchase updates to its PurchasesUpdatedListener, and the in-app purchase history follows once
 * the connection succeeds. verify sends a purchase's order number and receipt, with app and device
 * details, to the server through PaymentPresenterImpl. It shows a loading indicator, then calls
 * the IPaymentListener on success or shows a try-again-later dialog on error.
 */
package com.game.sdk.comon.cmd;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.listener.IPaymentListener;
import com.game.sdk.comon.object.PurchaseHistoryObj;
import com.game.sdk.comon.object.request.VerifyPurchaseRequestObj;
import com.game.sdk.comon.object.response.VerifyPurchaseResponseObj;
import com.game.sdk.comon.presenter.BaseView;
import com.game.sdk.comon.utils.DeviceUtils;
import com.game.sdk.comon.utils.DialogUtils;
import com.game.sdk.comon.utils.PurchaseUtils;
import com.game.sdk.comon.utils.Utils;
import com.game.sdk.ui.payment.PaymentPresenterImpl;
import com.caldaza.R;

import java.util.Collections;

/**
 * Google Play Billing for the game SDK (one BillingClient at a time) and the game server's verification of a paid
 * purchase. Without a Play Store the client reports the service unavailable.
 */
public class CmdPaymentV3 {
    private static CmdPaymentV3 instance;
    private BillingClient billingClient;

    public static CmdPaymentV3 getInstance() {
        if (instance == null) instance = new CmdPaymentV3();
        return instance;
    }

    /** Connects; once connected, the in-app purchase history goes to historyListener. */
    public void initIABv3(Activity activity, final BillingClientStateListener stateListener,
                          PurchasesUpdatedListener updatedListener, final PurchaseHistoryResponseListener historyListener) {
        // Each call builds a new client and replaces the field.
        billingClient = BillingClient.newBuilder(activity).setListener(updatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The caller hears the setup result first; purchase history is queried only when
                // the response code is OK.
                stateListener.onBillingSetupFinished(billingResult);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, historyListener);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                stateListener.onBillingServiceDisconnected();
            }
        });
    }

    public void querySkuDetails(String productId, SkuDetailsResponseListener listener) {
        // Asks for the details of one in-app product; the listener receives the SkuDetails that
        // launchBillingFlow needs.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId)).setType(BillingClient.SkuType.INAPP).build(), listener);
    }

    public void launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        // The purchase's outcome arrives at the PurchasesUpdatedListener passed to initIABv3, not
        // through this call.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    public void consumeAsyncPurchase(Purchase purchase, ConsumeResponseListener listener) {
        // Consuming by purchase token lets the same in-app product be bought again.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
    }

    public void billingEndConnection() {
        if (billingClient != null) billingClient.endConnection();
        // Clearing the field means a repeated call does nothing, and later billing calls need a
        // new initIABv3.
        billingClient = null;
    }

    /** Asks the game server to verify a purchase paid in the SDK's payment dialog. */
    public void verifyPayment(Activity activity, PurchaseHistoryObj obj, IPaymentListener listener) {
        verify(activity, obj, null, listener);
    }

    /**
     * Asks the game server to verify a purchase paid through paymentNative; once verified it leaves the purchases that
     * PaymentUtil keeps for the account and productId until then.
     */
    public void verifyPaymentNative(Activity activity, String productId, PurchaseHistoryObj obj, IPaymentListener listener) {
        verify(activity, obj, productId, listener);
    }

    private void verify(final Activity activity, final PurchaseHistoryObj obj, final String productId, final IPaymentListener listener) {
        VerifyPurchaseRequestObj body = new VerifyPurchaseRequestObj();
        body.setOrder_no(obj.getOrder_no());
        body.setMethod("2");
        body.setReceipt(obj.getReceipt());
        body.setApp_version(Utils.getGameVersion(activity));
        body.setSdk_version(Utils.getSDKVersion(activity));
        body.setDevice_name(DeviceUtils.getDevice());
        body.setDevice_os(DeviceUtils.getOSInfo());
        body.setResolution(DeviceUtils.getResolution(activity));
        body.setNetwork(Utils.getNetwork(activity));
        body.setAdvertising_id(DeviceUtils.getAdvertisingID(activity));
        body.setLocale(GameConfigs.getInstance().getLang());
        // The anonymous BaseView receives the presenter's progress, success and error callbacks
        // and turns them into loading, listener and dialog actions for this activity.
        new PaymentPresenterImpl(new BaseView() {
            @Override
            public void showProgress(String message) {
                Utils.showLoading(activity, true);
            }

            @Override
            public void hideProgress() {
                Utils.showLoading(activity, false);
            }

            @Override
            public void success(Object data) {
                // Only the native path passes a productId, and stored purchases are removed only
                // after success; after an error they stay stored.
                if (productId != null) PurchaseUtils.removeSuccessPurchase(obj, productId, activity);
                // The listener may be null, and it is called only when the answer is a
                // VerifyPurchaseResponseObj, whose data it receives.
                if (data instanceof VerifyPurchaseResponseObj && listener != null) {
                    listener.onPaymentSuccess(((VerifyPurchaseResponseObj) data).getData());
                }
            }

            @Override
            public void error(Object data) {
                // Every error shows the same dialog, and the listener is not told of the failure.
                DialogUtils.showErrorDialog(activity, activity.getString(R.string.err_and_try_again_late));
            }
        }).verifyPurchase(body);
    }
}
