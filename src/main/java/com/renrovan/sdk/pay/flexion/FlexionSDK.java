/*
 * Wraps the Flexion billing service in static methods. It keeps one service, listener and Activity
 * in static fields and reports each result through FlexionListener on that Activity's UI thread.
 * initialize must run first: it creates the service, checks in-app billing support and then calls
 * queryPurchase, which reports every already-purchased item through the buy callback.
 * getProductList fills the shared item list, and buyItem searches that list before it re-queries
 * purchases and launches the purchase flow. Until initialize has created the service,
 * getProductList with a non-empty list, buyItem with a filled list and consumePurchase return
 * without any callback.
 */
package com.renrovan.sdk.pay.flexion;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.flexionmobile.sdk.Flexion;
import com.flexionmobile.sdk.billing.BillingError;
import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;
import com.flexionmobile.sdk.billing.Item;
import com.flexionmobile.sdk.billing.ItemType;
import com.flexionmobile.sdk.billing.OnConsumeFinishedCallback;
import com.flexionmobile.sdk.billing.OnPurchaseFinishedCallback;
import com.flexionmobile.sdk.billing.OnQueryBillingSupportedCallback;
import com.flexionmobile.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.flexionmobile.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.flexionmobile.sdk.billing.Purchase;
import com.flexionmobile.sdk.billing.PurchaseState;
import com.renrovan.sdk.debug.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FlexionSDK
{
    /**
     * Set as soon as the first initialize starts. Later calls skip creating a service and instead
     * report success and query purchases again.
     */
    private static boolean isInit;//防止多次初始化
    /**
     * Replaced only by a non-null listener in initialize; each callback helper drops its result
     * with an error log while this is null.
     */
    private static FlexionListener flexionListener;
    /**
     * Posts every callback to this Activity's UI thread and is also the Activity that launches the
     * purchase flow; it is replaced only by a non-null value.
     */
    private static Activity mActivity;

    /**
     * Items from successful getProductList calls; buyItem accepts only product IDs found here.
     * Each success appends to it and nothing clears it.
     */
    private static final List<Item> mSkuDetailsList = new ArrayList <Item>();
    /**
     * Null until the first initialize; the methods that need it return early while it is null.
     */
    private static FlexionBillingServiceAsync billingService;
    /**
     * Timer that repeats the purchase query; it is null when stopped.
     */
    private static Timer queryPurchaseTimer;
    private static final String TAG = "TGS.FlexionSDK";

    /**
     * Result codes passed as the first argument of every FlexionListener callback.
     */
    public static final int IAS_ERROR_NO_ERROR = 0;                    // succeed
    public static final int IAS_ERROR_PAYMENT_IS_PAYING = 1;            // it's paying for another product
    public static final int IAS_ERROR_PAYMENT_IS_CANCEL = 2;           // user cancelled
    public static final int IAS_ERROR_UNKNOWN_ERROR = -1;        // other error
    public static final int IAS_ERROR_JSON_ERROR = 6;                   // json error
    public static final int IAS_ERROR_CANCEL_ORDER_FAILURE = 7;        // cancel order failure
    public static final int IAS_ERROR_CREATE_ORDER_FAILURE = 8;        // create order failure

    /**
     * Sent by buyItem when the product list is empty or lacks the requested ID.
     */
    public static final int PAY_CP_PRODUCT_NOT_EXIST = 10;              //商品不存在
    public static final int PAY_CP_CHANNEL_NOT_EXIST = 11;              //渠道不存在

    /**
     * On the first call, activity must not be null, because its application context creates the
     * billing service.
     */
    public static void initialize(Activity activity, FlexionListener listener)
    {
        Debug.D(TAG,"initialize");
        if (listener != null)
            FlexionSDK.flexionListener = listener;
        if (activity != null)
            FlexionSDK.mActivity = activity;

        if (isInit)
        {
            // Repeat calls answer at once with NO_ERROR and an empty result, then look again for
            // purchases not yet handled.
            initCallback(IAS_ERROR_NO_ERROR, "Native Already Initialized! Start QueryPurchase!","");
            queryPurchase();
            return;
        }

        isInit = true;
        billingService = Flexion.createBillingService(activity.getApplicationContext());
        // The support check is asynchronous. On success it reports NO_ERROR and then queries
        // purchases, so items already bought reach the caller through onBuyItemCallBack.
        billingService.isBillingSupported(ItemType.IN_APP, new OnQueryBillingSupportedCallback() {
            @Override
            public void onSuccess(ItemType itemType) {
               initCallback(IAS_ERROR_NO_ERROR, "billing is supported","");
               queryPurchase();
            }

            @Override
            public void onError(BillingError billingError) {
                BillingError.ResponseType responseType = billingError.getResponseType();
                // Both branches report UNKNOWN_ERROR. BILLING_UNAVAILABLE gets a fixed message;
                // other errors include the response type and description.
                if(responseType == BillingError.ResponseType.BILLING_UNAVAILABLE){
                    initCallback(IAS_ERROR_UNKNOWN_ERROR,"purchasing is not supported","");
                }
                else
                {
                    String msg = "responseType: " + responseType + "," + "desc: " + billingError.getDescription();
                    initCallback(IAS_ERROR_UNKNOWN_ERROR,msg,"");
                }
            }
        });
    }

    public static void getProductList(ArrayList<String> productIds)
    {
        Debug.D(TAG,"getProductList");
        // A null or empty ID list is answered with UNKNOWN_ERROR and a null list, even before the
        // service is checked.
        if(productIds == null || productIds.size() == 0)
        {
            getProductListCallback(IAS_ERROR_UNKNOWN_ERROR,"",null);
            return;
        }

        if(billingService == null)
            return;

        billingService.getItemDetails(ItemType.IN_APP, productIds, new OnQueryItemDetailsFinishedCallback() {
            @Override
            public void onSuccess(ItemType itemType, Map<String, Item> map) {
                Debug.D(TAG,"getItemDetails map.size: " + map.size());
                // Map entries with a null item are logged and skipped. Each found item is appended
                // to the shared list, so the callback receives that same list, which also holds
                // items from earlier queries.
                for(String itemId : map.keySet())
                {
                    Debug.D(TAG,"itemId: " + itemId);
                    Item item = map.get(itemId);
                    if(item != null)
                    {
                        Debug.D(TAG,"item != null");
                        if(mSkuDetailsList != null)
                            mSkuDetailsList.add(item);
                        String title = item.getTitle();
                        String description = item.getDescription();
                        String price = item.getPrice();
                        Long priceAmountMicros = item.getPriceAmountMicros();
                        String priceCurrencyCode = item.getPriceCurrencyCode();
                        String desc = title  + "," + description + "," + price + "," + priceAmountMicros + "," + priceCurrencyCode;
                        Debug.D(TAG,"" +  desc);
                    }
                    else
                    {
                        Debug.D(TAG,"item == null");
                    }
                }
                getProductListCallback(IAS_ERROR_NO_ERROR,"Get Product List Success",mSkuDetailsList);
            }
            @Override
            public void onError(BillingError billingError) {
                String msg = "responseType: " + billingError.getResponseType() + "," + "desc: " + billingError.getDescription();
                // On error the callback gets a null list, but the shared list keeps whatever
                // earlier queries added.
                getProductListCallback(IAS_ERROR_UNKNOWN_ERROR,msg,null);
            }
        });
    }

    public static void buyItem(String productID, final String developerPayload)
    {
        Debug.D(TAG,"buyItem");
        // getProductList must have succeeded first; otherwise the caller gets PRODUCT_NOT_EXIST
        // with a null purchase.
        if(mSkuDetailsList == null || mSkuDetailsList.size() == 0)
        {
            buyItemCallback(PAY_CP_PRODUCT_NOT_EXIST,"mSkuDetailsList is empty!",null);
            return;
        }

        if(billingService == null)
            return;

        Debug.D(TAG,"buyItem ProductId: " + productID);

        Item item = null;
        // Matches the item ID exactly. The loop does not stop early, so if the list holds the same
        // ID more than once, the last match is kept.
        for(Item currentItem : mSkuDetailsList)
        {
            String currentProductId = currentItem.getId();
            Debug.D(TAG,"currentProductId: " + currentProductId);
            if(currentProductId.equals(productID))
                item = currentItem;
        }

        if(item == null)
        {
            buyItemCallback(PAY_CP_PRODUCT_NOT_EXIST,"productId: " + productID + " not exist!",null);
            return;
        }

        // Starts an asynchronous query for items already bought, whose results can reach
        // onBuyItemCallBack around the same time as this purchase's result.
        queryPurchase();
        billingService.launchPurchaseFlow(mActivity, productID, ItemType.IN_APP, developerPayload, new OnPurchaseFinishedCallback() {
            @Override
            public void onSuccess(Purchase purchase) {
                // Only the PURCHASED state counts as success; any other state is reported as
                // UNKNOWN_ERROR along with the purchase.
                if (purchase.getState() == PurchaseState.PURCHASED) {
                    buyItemCallback(IAS_ERROR_NO_ERROR,"Flexion buyItem success",purchase);
                } else {
                    Debug.D(TAG,"onUserCanceled: " + "支付回调, 支付失败" );
                    buyItemCallback(IAS_ERROR_UNKNOWN_ERROR,"Flexion purchase's state is not purchased",purchase);
                }
            }

            @Override
            public void onPending(Purchase purchase) {
                Debug.D(TAG,"onPending: " + "支付回调, 支付进行中..." );
                // Pending is reported as UNKNOWN_ERROR with a null purchase. If it completes
                // later, queryPurchase reports it when a query returns it as PURCHASED.
                buyItemCallback(IAS_ERROR_UNKNOWN_ERROR,"Flexion launchPurchaseFlow pending",null);
            }

            @Override
            public void onUserCanceled() {
                Debug.D(TAG,"onUserCanceled: " + "支付回调, 用户取消" );
                // Cancel and error return an EmptyPurchase whose order ID is the developer
                // payload, so the caller can still match the result to its order.
                EmptyPurchase emptyPurchase = new EmptyPurchase(developerPayload);
                buyItemCallback(IAS_ERROR_PAYMENT_IS_CANCEL,"Flexion launchPurchaseFlow cancel",emptyPurchase);
            }

            @Override
            public void onError(BillingError billingError) {
                Debug.E(TAG,"onError: " + "支付回调, 支付失败: " + billingError.getDescription());
                EmptyPurchase emptyPurchase = new EmptyPurchase(developerPayload);
                buyItemCallback(IAS_ERROR_UNKNOWN_ERROR,billingError.getDescription(),emptyPurchase);
            }
        });
    }

    /**
     * Success and failure are only logged; the listener is not called.
     */
    public static void consumePurchase(String purchaseToken)
    {
        Debug.D(TAG,"consumePurchase");
        if(billingService == null)
            return;
        billingService.consumePurchase(purchaseToken, new OnConsumeFinishedCallback() {
            @Override
            public void onSuccess() {
                Debug.D(TAG,"consumePurchase onSuccess" );
            }
            @Override
            public void onError(BillingError billingError) {
                Debug.D(TAG,"consumePurchase onError, responseType: " + billingError.getResponseType()
                        + "," + "desc: " + billingError.getDescription());
            }
        });
    }

    // Timer
    private static void startQueryPurchaseTimer() {
        // Any existing timer is cancelled first, so one task runs at most. The task runs at once
        // and then every PERIOD ms on the Timer's own thread.
        try {
            Debug.D(TAG,"startQueryPurchaseTimer");
            if (billingService == null)
                return;

            stopQueryPurchaseTimer();

            queryPurchaseTimer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    Debug.D(TAG,"queryPurchase in timer task." );
                    queryPurchase();
                }
            };
            queryPurchaseTimer.schedule(tt, 0, PERIOD);
        } catch (Exception e) {
            Debug.D(TAG,"startQueryPurchaseTimer...e: " + e.getMessage());
        }
    }
    /**
     * 30 * 1000 = 30000 ms, so the query repeats every 30 seconds.
     */
    private static final int PERIOD		= 30 * 1000;
    /**
     * Returns false on both paths; purchases found are reported only through the buy callback.
     */
    public static boolean queryPurchase(){
        if (billingService == null) {
            Debug.D(TAG, "Fail query flexion purchase while billing service null. ");
            return false;
        }

        billingService.getPurchases(ItemType.IN_APP, Collections.<String>emptyList(), new OnQueryGetPurchasesFinishedCallback() {
            @Override
            public void onSuccess(ItemType itemType, Map<String, Purchase> map) {

                Debug.D(TAG, "OnQueryGetPurchasesFinishedCallback...onSuccess, map.size: " + map.size());
                for (Map.Entry<String, Purchase> entry : map.entrySet()) {
                    Purchase purchase = entry.getValue();
                    // Each PURCHASED entry is reported as a buy success. A purchase is reported
                    // again by every query that returns it, whether from initialize, buyItem or
                    // the timer.
                    if (purchase.getState() == PurchaseState.PURCHASED) {
                        buyItemCallback(IAS_ERROR_NO_ERROR,"Flexion queryUnConsumeItem success",purchase);
                    }
                }
            }

            @Override
            public void onError(BillingError result) {
                // Query errors are only logged; no callback is made.
                Debug.E(TAG, "OnQueryGetPurchasesFinishedCallback...onError, code:" + result.getResponseType() + ",desc: " + result.getDescription());
            }
        });
        return false;
    }
    private static void stopQueryPurchaseTimer() {
        // Does nothing when no timer is running; cancel stops any later runs of the task.
        Debug.D(TAG,"stopQueryPurchaseTimer");
        if (queryPurchaseTimer != null) {
            queryPurchaseTimer.cancel();
            queryPurchaseTimer = null;
        }
    }

    //回调
    private static void initCallback(final int code, final String msg, final String result)
    {
        // The three callback helpers follow the same steps: log, drop the result when the listener
        // or Activity is null, and otherwise post to the UI thread. Listeners therefore run on the
        // main thread, whichever thread the billing result arrived on.
        Debug.D(TAG,"code: " + code + "," + "message: " + msg);
        if (flexionListener == null) {
            Debug.E(TAG,"Null FlexionListener");
            return;
        }
        if (mActivity == null) {
            Debug.E(TAG,"Null Activity");
            return;
        }
        mActivity.runOnUiThread(() -> flexionListener.onInitCallBack(code,msg,result));
    }

    private static void getProductListCallback(final int code, final String msg, final List<Item>itemList )
    {
        Debug.D(TAG,"code: " + code + "," + "message: " + msg);
        if (flexionListener == null) {
            Debug.E(TAG,"Null FlexionListener");
            return;
        }
        if (mActivity == null) {
            Debug.E(TAG,"Null Activity");
            return;
        }
        mActivity.runOnUiThread(() -> flexionListener.onGetProductListCallBack(code,msg,itemList));
    }

    private static void buyItemCallback(final int code, final String msg, final Purchase purchase)
    {
        Debug.D(TAG,"code: " + code + "," + "message: " + msg);
        if (flexionListener == null) {
            Debug.E(TAG,"Null FlexionListener");
            return;
        }
        if (mActivity == null) {
            Debug.E(TAG,"Null Activity");
            return;
        }
        mActivity.runOnUiThread(() -> flexionListener.onBuyItemCallBack(code,msg,purchase));
    }


    /**
     * Reads the "CHANNEL" string from the application's manifest meta-data. It returns null for a
     * null activity, a missing key, or any exception, including the NullPointerException when the
     * app has no meta-data bundle.
     */
    public static String getPaymentChannel(final Activity context) {

        try {

            if (context == null) {
                Debug.D(TAG, "Fail get flexion pay payment channel while activity null.");
                return null;
            }

            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("CHANNEL");

        } catch (Exception e) {

            Debug.D(TAG, "Exception get flexion pay payment channel." + " e=" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    private static class EmptyPurchase implements Purchase {

        private final String mOrderId;

        public EmptyPurchase(final String orderId) {
            mOrderId = orderId;
        }

        @Override
        public String getOrderId() {
            return mOrderId;
        }

        @Override
        public String getDeveloperPayload() {
            return null;
        }

        @Override
        public String getItemId() {
            return null;
        }

        @Override
        public ItemType getItemType() {
            return null;
        }

        @Override
        public Date getPurchaseTime() {
            return null;
        }

        @Override
        public String getSignature() {
            return null;
        }

        @Override
        public PurchaseState getState() {
            return null;
        }

        @Override
        public String getToken() {
            return null;
        }

        @Override
        public String toJson() {
            return null;
        }
    }

}
