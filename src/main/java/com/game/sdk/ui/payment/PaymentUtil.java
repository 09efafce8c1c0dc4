/*
 * Runs one in-app purchase from start to finish through the Play Billing library and the game
 * backend, and resends purchases that earlier sessions left unfinished. initialPayment resets the
 * shared state and starts the billing connection. It then begins resending locally stored purchase
 * records for the product and asks the backend to open an order. A successful order answer leads
 * to a SKU details query, then the billing flow, then consumption, local saving and the caller's
 * PaymentResponse callback. Purchase history delivered by the billing connection is matched to the
 * product id and sent to a retry endpoint once per purchase token. The activity, account id,
 * product id, order data and presenter list are instance fields that initialPayment sets and the
 * later callbacks read, so initialPayment has to run first.
 */
package com.game.sdk.ui.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.game.sdk.comon.cmd.CmdPaymentV3;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.object.InitalizePurchaseObj;
import com.game.sdk.comon.object.ListPurchaseHistoryObj;
import com.game.sdk.comon.object.PurchaseHistoryObj;
import com.game.sdk.comon.object.err.GetListPurchaseErrObj;
import com.game.sdk.comon.object.err.InitialPurchaseErrObj;
import com.game.sdk.comon.object.err.RetryPaymentErrObj;
import com.game.sdk.comon.object.err.VerifyPurchaseErrObj;
import com.game.sdk.comon.object.request.InitalizePuchaseRequestObj;
import com.game.sdk.comon.object.request.VerifyPurchaseRequestObj;
import com.game.sdk.comon.object.response.InitialPurchaseResponseObj;
import com.game.sdk.comon.object.response.RetryPaymentResponseObj;
import com.game.sdk.comon.object.response.VerifyPurchaseResponseObj;
import com.game.sdk.comon.presenter.BaseView;
import com.game.sdk.comon.sharePref.PrefManager;
import com.game.sdk.comon.utils.DeviceUtils;
import com.game.sdk.comon.utils.DialogUtils;
import com.game.sdk.comon.utils.LogUtils;
import com.game.sdk.comon.utils.PurchaseUtils;
import com.game.sdk.comon.utils.ToastUtils;
import com.game.sdk.comon.utils.Utils;
import com.caldaza.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One shared object that is also the BaseView of the main presenter, so its showProgress,
 * hideProgress, success and error methods receive the results of the order request sent by
 * initialPurchase.
 */
public class PaymentUtil implements BaseView {
    private static final String TAG = "PaymentUtil";
    /**
     * Created on the first getInstance call and then kept; each initialPayment call overwrites the
     * fields of this same object rather than making a new one.
     */
    private static PaymentUtil paymentUtil;
    private PaymentPresenterImpl paymentPresenter;
    /**
     * Caller's success callback; it may be null and is checked before use.
     */
    PaymentResponse paymentResponse;
    /**
     * Replaced by the list from the SKU query, and cleared when the user cancels and after a
     * consume result.
     */
    List<SkuDetails> skuDetails;
    /**
     * Order data returned by the backend; its order number is attached to the purchase record
     * built after consumption.
     */
    InitalizePurchaseObj initalizePuchaseObj;
    String accountId;
    /**
     * Index into the stored history list for the product; initialPayment sets it to -1 so that the
     * first checkPurchaseHistory call reads index 0.
     */
    int current;
    private Activity activity;
    PurchaseHistoryObj currentPurchase;
    String productId;
    /**
     * Presenters created by sendHistory, kept so that handlePurchase can cancel them once a new
     * purchase is consumed.
     */
    ArrayList<IPaymentPresenter> listPresenter;

    /**
     * Lazily creates the shared instance; callers then use initialPayment to load it with
     * per-purchase state.
     */
    public static PaymentUtil getInstance() {
        if (paymentUtil == null) {
            paymentUtil = new PaymentUtil();
        }
        return paymentUtil;
    }

    /**
     * All fields are assigned before the three calls at the end, because the asynchronous
     * callbacks started by those calls read them. The SKU query and the billing flow run only
     * after the backend answers initialPurchase through success.
     */
    public void initialPayment(Activity activity, String productId, String itemId, String payload, PaymentResponse paymentResponse) {
        this.activity = activity;
        this.paymentResponse = paymentResponse;
        skuDetails = new ArrayList<>();
        // Requires a logged-in user in GameConfigs; if getUser or getAccount returned null, this
        // line would throw a NullPointerException.
        accountId = GameConfigs.getInstance().getUser().getAccount().getAccountId();
        this.productId = productId;
        listPresenter = new ArrayList<>();
        paymentPresenter = new PaymentPresenterImpl(this);
        // checkPurchaseHistory increments before reading, so -1 here makes its first lookup use
        // index 0.
        current = -1;
        initIAP(productId);
        checkPurchaseHistory(productId);
        initialPurchase(productId, itemId, payload);
    }

    /**
     * Builds the order request for the backend. The answer comes back asynchronously in success or
     * error below.
     */
    private void initialPurchase(String productId, String itemId, String payload) {
        Log.d(TAG, "onPaymentStartIAP: " + productId + " " + itemId);


        // Role and area ids come from preferences saved elsewhere and default to empty strings, so
        // the request is still sent when they are missing.
        String role_id = PrefManager.getString(GameSdk.getInstance().getApplication(), "MOB_ROLE_ID", "");
        String area_id = PrefManager.getString(GameSdk.getInstance().getApplication(), "MOB_AREA_ID", "");

        // The invoice number is the OS text with spaces removed, followed by the current epoch
        // milliseconds; for example, an OS text of "Android 11" gives an invoice starting with
        // "Android11".
        String invoiceNo = DeviceUtils.getOSInfo().replace(" ", "") + System.currentTimeMillis();
        if (payload == null || "".equals(payload)) {
            payload = "";
        }
        // An empty product or item id shows a toast and sends no order. The billing connection and
        // history resend already started by initialPayment keep running.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(productId)) {
            ToastUtils.showWarmToast(activity, activity.getResources().getString(R.string.err_and_try_again_late));
            return;
        }
        if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(itemId)) {
            ToastUtils.showWarmToast(activity, activity.getResources().getString(R.string.err_and_try_again_late));
            return;
        }
        InitalizePuchaseRequestObj body = new InitalizePuchaseRequestObj();
        body.setRequest(PrefManager.getAppKey(activity));
        body.setDevice_id(DeviceUtils.getUniqueDeviceID(activity));
        // The same method value is sent again in verifyPurchase.
        body.setMethod("2");
        body.setCharacter_name("");
        body.setCharacter_id(role_id);
        body.setArea_id(area_id);
        body.setArea_name("");
        body.setItem_no(itemId);
        body.setProduct_id(productId);
        body.setPayload(payload);
        body.setInvoice_no(invoiceNo);
        body.setApp_version(Utils.getGameVersion(activity));
        body.setSdk_version(Utils.getSDKVersion(activity));
        body.setDevice_name(DeviceUtils.getDevice());
        body.setDevice_os(DeviceUtils.getOSInfo());
        body.setNetwork(Utils.getNetwork(activity));
        body.setAdvertising_id(DeviceUtils.getAdvertisingID(activity));
        // The locale here comes from the APP_LANG preference with "en" as default, while
        // verifyPurchase takes it from GameConfigs.
        body.setLocale(PrefManager.getString(GameSdk.getInstance().getApplication(), "APP_LANG", "en"));
        body.setResolution(DeviceUtils.getResolution(activity));

        // paymentPresenter is null only if initialPayment has never run.
        if (paymentPresenter != null) {
            paymentPresenter.initialPurchase(body);
        }
    }


    /**
     * Shows the loading indicator on the activity passed to initialPayment.
     */
    @Override
    public void showProgress(String message) {
        Utils.showLoading(activity, true);
    }

    @Override
    public void hideProgress() {
        Utils.showLoading(activity, false);
    }

    /**
     * Only an InitialPurchaseResponseObj with status 0 moves the flow on; other statuses and other
     * result types are ignored here. An empty order number ends with an error dialog. Otherwise
     * the SKU query uses the product id returned by the backend, and its result arrives in
     * skuDetailsResponseListener.
     */
    @Override
    public void success(Object data) {
        if (data instanceof InitialPurchaseResponseObj) {
            InitialPurchaseResponseObj reponse = (InitialPurchaseResponseObj) data;
            if (reponse.getStatus() == 0) {
                initalizePuchaseObj = reponse.getData();
                Log.d(TAG, "onPaymentStartIAP response: " + initalizePuchaseObj.getProduct_id());
                if (TextUtils.isEmpty(initalizePuchaseObj.getOrder_no())) {
                    DialogUtils.showErrorDialog(activity, activity.getString(R.string.err_and_try_again_late));
                } else {
                    CmdPaymentV3.getInstance().querySkuDetails(initalizePuchaseObj.getProduct_id(), skuDetailsResponseListener);
                }
            }
        }
    }

    /**
     * Three error types lead to the same dialog; any other error is only logged. Calling toString
     * on a null data value would throw.
     */
    @Override
    public void error(Object data) {
        Log.d(TAG, "error response: " + data.toString());
        if (data instanceof GetListPurchaseErrObj) {
            DialogUtils.showErrorDialog(activity, activity.getString(R.string.err_and_try_again_late));
        } else if (data instanceof InitialPurchaseErrObj) {
            DialogUtils.showErrorDialog(activity, activity.getString(R.string.err_and_try_again_late));

        } else if (data instanceof VerifyPurchaseErrObj) {
            DialogUtils.showErrorDialog(activity, activity.getString(R.string.err_and_try_again_late));
        }
    }


    /**
     * Connects billing and registers three listeners: one for setup state, one for purchase
     * updates after the billing flow, and one for purchase history, which is matched against
     * productId.
     */
    private void initIAP(final String productId) {
        CmdPaymentV3.getInstance().initIABv3(activity, new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);

            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected: ");
            }
        }, new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, "onPurchasesUpdated: " + " " + responseCode + " " + debugMessage);
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        processPurchases(purchases);
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                        skuDetails.clear();
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        Log.e(TAG, "onPurchasesUpdated: " +
                                "Developer error means that Google Play " +
                                "does not recognize the configuration. If " +
                                "you are just getting started, make sure you have " +
                                "configured the application correctly in the " +
                                "Google Play Console. The SKU product ID " +
                                "must match and the APK you are using must be signed with release keys."
                        );
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        Log.i(TAG, "onPurchasesUpdated: This item is unavailable");
                        break;

                    default:
                        Log.i(TAG, "onPurchasesUpdated: " + debugMessage);
                }
            }
        }, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (list == null || list.size() == 0) {
                    Log.d(TAG, "Item empty");
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    if (PurchaseUtils.convertJsonToObject(list.get(i).getOriginalJson()).getProductId().equals(productId)) {
                        retryGooglePayment(list.get(i));
                    }

                }
            }
        });

    }

    /**
     * Sends a past purchase to the backend retry endpoint unless PurchaseUtils already holds a
     * processed flag for its token. The flag is set on success and on error statuses 1, 2028 and
     * 2027. Any other error leaves the token unmarked, so the same record is retried the next time
     * history arrives.
     */
    public void retryGooglePayment(PurchaseHistoryRecord pr) {
        if (!PurchaseUtils.isPurchaseTokenRequested(activity, pr.getPurchaseToken())) {
            LogUtils.d(TAG, "getPurchaseToken" + pr.getPurchaseToken());
            // Uses its own presenter whose view shows no progress, so retries run in the
            // background without the loading indicator.
            PaymentPresenterImpl paymentRetryPresenter = new PaymentPresenterImpl(new BaseView() {
                @Override
                public void showProgress(String message) {

                }

                @Override
                public void hideProgress() {

                }

                @Override
                public void success(Object data) {
                    if (data instanceof RetryPaymentResponseObj) {
                        RetryPaymentResponseObj obj = (RetryPaymentResponseObj) data;
                        LogUtils.d(TAG, "Retry Success" + obj.getMessage());
                        ToastUtils.showLengthInfoToast(activity, obj.getMessage());
                        PurchaseUtils.markPurchaseToken(activity, pr.getPurchaseToken(), true);
                    }
                }

                @Override
                public void error(Object data) {
                    if (data instanceof RetryPaymentErrObj) {
                        RetryPaymentErrObj obj = (RetryPaymentErrObj) data;
                        LogUtils.e(TAG, "Retry failed " + obj.getMessage());

                        if (obj.getStatus() == 1
                                || obj.getStatus() == 2028
                                || obj.getStatus() == 2027) {
                            PurchaseUtils.markPurchaseToken(activity, pr.getPurchaseToken(), true);

                        }
                    }
                }
            });
            String app_id = GameConfigs.getInstance().getAppKey();
            int user_id = GameConfigs.getInstance().getUser().getId();
            String character_id = PrefManager.getString(activity, "MOB_ROLE_ID", "");
            String area_id = PrefManager.getString(activity, "MOB_AREA_ID", "");
            String game_package = activity.getPackageName();
            String purchase_token = pr.getPurchaseToken();
            // Only the first SKU of the record is sent; a record holding several SKUs reports just
            // that one.
            String item_no = pr.getSkus().get(0);

            paymentRetryPresenter.retryPurchase(app_id,
                    String.valueOf(user_id),
                    character_id,
                    area_id,
                    game_package,
                    purchase_token,
                    item_no
            );
        } else {
            LogUtils.d(TAG, "check History : tất cả giao dịch đã được xử lý");
        }
    }


    /**
     * Passes each purchase to handlePurchase; a null list is only logged.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        if (purchasesList != null) {
            Log.d(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
            for (Purchase purchase : purchasesList) {
                handlePurchase(purchase);
            }
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
            Log.d(TAG, "onPurchasesUpdated: null purchase list");
        }
    }

    /**
     * Purchased items are consumed, so the same product can be bought again. Pending purchases are
     * only logged, and nothing here consumes them later.
     */
    private void handlePurchase(final Purchase purchase) {
        Log.i(TAG, "handlePurchase: " + purchase.getOriginalJson());

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.i(TAG, "PURCHASE IS PURCHASED ");

            CmdPaymentV3.getInstance().consumeAsyncPurchase(purchase, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // Cleared whatever the consume result is.
                    skuDetails.clear();


                    // Only a successful consume builds the record and calls the caller back; on
                    // failure nothing is saved and no callback fires.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        currentPurchase = new PurchaseHistoryObj();
                        String role_id = PrefManager.getString(activity, "MOB_ROLE_ID", "");
                        String area_id = PrefManager.getString(activity, "MOB_AREA_ID", "");
                        currentPurchase.setArea_id(area_id);
                        currentPurchase.setCharactor_id(role_id);
                        // The order number comes from the backend order opened in this session,
                        // which links the Play purchase to that order.
                        currentPurchase.setOrder_no(initalizePuchaseObj.getOrder_no());
                        Log.i(TAG, "currentPurchase: " + currentPurchase.getOrder_no());
                        // The receipt holds the purchase JSON after a parse and re-serialize, plus
                        // its signature. If parsing throws, the receipt stays unset, but the
                        // record is still saved and reported.
                        try {
                            JSONObject rootObj = new JSONObject(purchase.getOriginalJson());
                            VerifyPurchaseRequestObj.Receipt receipt = new VerifyPurchaseRequestObj.Receipt();
                            receipt.setData(rootObj.toString());
                            receipt.setItemType("inapp");
                            receipt.setSignature(purchase.getSignature());

                            currentPurchase.setReceipt(receipt);
                        } catch (Exception e) {
                            LogUtils.e("Err Purchase", e.getMessage());
                        }

                        currentPurchase.setIs_send(false);
                        currentPurchase.setAccount_id(accountId);

                        LogUtils.d("RECEIPT 1", purchase.getOriginalJson());

                        // Pending history verifications started by sendHistory are asked to cancel
                        // before the new record is stored.
                        for (IPaymentPresenter presenter : listPresenter) {
                            if (presenter != null) {
                                presenter.cancelRequest();
                            }
                        }

                        PurchaseUtils.saveLastPurchaseGGSuccess(activity, accountId, purchase.getPurchaseToken());
                        // Stored under the account and product id, the same pair that
                        // checkPurchaseHistory passes to getHistoryPurchase.
                        PrefManager.saveUsePurchaseHistory(activity, accountId, productId, currentPurchase);
                        Log.i(TAG, "currentPurchase: " + currentPurchase.getOrder_no());
                        if (paymentResponse != null) {
                            paymentResponse.onPaymentSuccess(productId, currentPurchase);
                        }
                        // Ends the billing connection after a success; a later initialPayment
                        // reconnects through initIAP.
                        CmdPaymentV3.getInstance().billingEndConnection();
                    }
                }
            });
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.i(TAG, "PURCHASE IS PENDING ");
        }

    }


    /**
     * Handles the SKU query made in success. When the result is OK and not empty, it starts the
     * billing flow; its result then arrives in onPurchasesUpdated.
     */
    private final SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

            //getting the response code
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            // checking the response code
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    Log.d(TAG, "onSkuDetailsResponse: " + responseCode);

                    //if sku details list is not nulll launch the billing flow
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        skuDetails = skuDetailsList;
                        // The last element of the list is bought, so when several SKUs are
                        // returned, the earlier ones are never used.
                        CmdPaymentV3.getInstance().launchBillingFlow(activity, skuDetails.get(skuDetails.size() - 1));
                    } else {
                        DialogUtils.showErrorDialog(activity, activity.getString(R.string.error_transaction));
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    break;
                // These failures are only logged; the user sees no dialog, unlike the empty-list
                // case above.
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ERROR:
                    // Log the error code, etc.
                    Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

                    break;
                default:
                    Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            }

        }
    };

    /**
     * Moves current forward by one and sends the stored record at that index, if there is one. For
     * example, with two stored records, the first call sends index 0. On verify success that
     * record is removed and current is lowered before calling again, so index 0 is read again and
     * now holds the former second record. On failure, the next call moves to index 1 and leaves
     * the failed record in place. Once current reaches the list size, the chain stops.
     */
    public void checkPurchaseHistory(String productId) {
        current++;
        ListPurchaseHistoryObj listPurchaseHistoryObj = PrefManager.getHistoryPurchase(activity, accountId, productId);
        // Only getData is null-checked; the object returned by getHistoryPurchase is assumed to be
        // non-null.
        if (listPurchaseHistoryObj.getData() != null && listPurchaseHistoryObj.getData().size() != 0
                && listPurchaseHistoryObj.getData().size() > current) {
            sendHistory(listPurchaseHistoryObj.getData().get(current), productId);
        }
    }

    /**
     * Each stored record gets its own presenter and view, added to listPresenter so that
     * handlePurchase can cancel it.
     */
    public void sendHistory(PurchaseHistoryObj obj, String productId) {
        /**
         * requestVerify(requestObj);
         * lưu requestObj
         * => trong response requestVerify
         * xóa requestObj
         * checkPurchase lại
         **/
        IPaymentPresenter presenter = new PaymentPresenterImpl(new BaseView() {
            @Override
            public void showProgress(String message) {

            }

            @Override
            public void hideProgress() {

            }

            @Override
            public void success(Object data) {
                if (data instanceof VerifyPurchaseResponseObj) {
                    VerifyPurchaseResponseObj responseObj = (VerifyPurchaseResponseObj) data;
                    responseObj.getData().getStatus();

                    // The account id is set before removal so that the record is removed from the
                    // current account's entry.
                    obj.setAccount_id(accountId);
                    PurchaseUtils.removeSuccessPurchase(obj, productId, activity);
                    current--;
                    checkPurchaseHistory(productId);
                    LogUtils.e(TAG, "Verify Success - " + obj.getOrder_no());

                }
            }

            @Override
            public void error(Object data) {
                if (data instanceof VerifyPurchaseErrObj) {
                    VerifyPurchaseErrObj verifyPurchaseErrObj = (VerifyPurchaseErrObj) data;
                    LogUtils.e(TAG, "Verify failed - " + obj.getOrder_no() + " :" + verifyPurchaseErrObj.getMessage());
                    // On failure the record stays stored and checkPurchaseHistory moves on to the
                    // next index.
                    checkPurchaseHistory(productId);
                }
                if (data instanceof BaseObj) {
                    BaseObj baseObj = (BaseObj) data;
                }
            }
        });
        listPresenter.add(presenter);
        verifyPurchase(presenter, obj.getReceipt(), obj.getOrder_no());
    }

    /**
     * Builds the verification body around the stored receipt and order number, and sends it
     * through the given presenter. Its result goes to that presenter's own view, not to this
     * class.
     */
    public void verifyPurchase(IPaymentPresenter verifyPaymentPresenter, VerifyPurchaseRequestObj.Receipt receipt, String order_no) {
        VerifyPurchaseRequestObj body = new VerifyPurchaseRequestObj();
        body.setOrder_no(order_no);
        body.setMethod("2");
        body.setReceipt(receipt);
        body.setApp_version(Utils.getGameVersion(activity));
        body.setSdk_version(Utils.getSDKVersion(activity));
        body.setDevice_name(DeviceUtils.getDevice());
        body.setDevice_os(DeviceUtils.getOSInfo());
        body.setResolution(DeviceUtils.getResolution(activity));
        body.setNetwork(Utils.getNetwork(activity));
        body.setAdvertising_id(DeviceUtils.getAdvertisingID(activity));
        body.setLocale(GameConfigs.getInstance().getLang());
        if (verifyPaymentPresenter != null) {
            verifyPaymentPresenter.verifyPurchase(body);
        }
    }

    /**
     * Called once per successfully consumed purchase, with the record that was also saved to
     * preferences.
     */
    public interface PaymentResponse {
        void onPaymentSuccess(String productId, PurchaseHistoryObj obj);
    }

}
