/*
 * Wraps the Play Billing Library's BillingClient so callers can set it up, connect, query products
 * and past purchases, launch a purchase flow, and then consume or acknowledge a purchase. It has a
 * ProductDetails path and a parallel SkuDetails path, the LowerThanV5 methods. initial must run
 * first: every other method reads the client it stores in mBillingClient and, when that field is
 * null, fails through its callback with an ERROR result. Query, consume and acknowledge calls made
 * while the client is not ready start a connection and re-enter themselves once it is ready.
 * Product queries fill a shared cache that the find methods read, and both live purchase updates
 * and purchase queries pass through the overridable onPurchasesUpdated before reaching the
 * caller's listener.
 */
package com.renrovan.framework.channel.global.googlepay;

import android.app.Activity;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renrovan.sdk.core.Codes;
import com.renrovan.sdk.core.OnFinish;
import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * google pay sdk implement.
 * {@link GooglePay}
 */
public class GooglePay implements PurchasesUpdatedListener {

    /**
     * Log tag passed to Debug.D by most of the logging here; some calls pass only a message and so
     * do not use it.
     */
    public static final String TAG = "sdktgs.googlepay";

    /**
     * Set by initial and cleared by deInitial. Every method first copies it into a local, so the
     * client it checked for null is the same one it uses later, including inside its async
     * callbacks.
     */
    private BillingClient mBillingClient;

    /**
     * Cache of ProductDetails merged from each successful response of the private
     * queryProductDetailsAsync and read by findProductDetails. It is created on the first OK
     * response, so it stays null until a query has succeeded. Access is guarded by synchronizing
     * on the list itself.
     */
    private List<ProductDetails> mProductDetails;

    /**
     * SkuDetails counterpart of mProductDetails, filled by the private
     * queryProductDetailsAsyncLowerThanV5 and read by findProductDetailsLowerThanV5; it is
     * likewise null until the first OK response.
     */
    private List<SkuDetails> mSkuDetails;

    /**
     * When true, queryPurchasesAsync drops purchases made three days or more before the query.
     * When false, purchase lists pass through untouched.
     */
    public boolean isPurchaseTimeLimitOn = false;
    /**
     * sdk initial with runtime param.
     *
     * @return result : true(initial success) / false (initial failed)
     */
    public boolean initial(Activity context, final PurchasesUpdatedListener listen) {
        // A null activity fails at once, before any existing client is touched, so a failed call
        // leaves a previous client in place.
        if (context == null) {
            Debug.D(TAG, "Fail initial global google pay while context invalid.");
            return false;
        }
        try {
            // Calling initial again replaces the client: the old one is ended through deInitial
            // first. If deInitial returns false, the new client is still built and assigned below.
            if (null != mBillingClient) {
                Debug.D(TAG, "To deInitial google pay billing client before initial again.");
                deInitial();
            }

            //Create the pending purchases params to enable pending purchases for products.
            PendingPurchasesParams pendingParams =
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build();

            // The library receives this lambda rather than the object itself, so each purchase
            // update goes first to onPurchasesUpdated and then to the listener passed to initial.
            mBillingClient =
                BillingClient.newBuilder(context)
                    .setListener((result, purchases) -> {
                        // A subclass override of onPurchasesUpdated sees every update before the
                        // caller's listener does; a null listener makes notifyPurchasesUpdated
                        // skip the second step silently.
                        GooglePay.this.onPurchasesUpdated(result, purchases);
                        // notify.
                        notifyPurchasesUpdated(result, purchases, listen);
                    })
                    .enablePendingPurchases(pendingParams)
                    .build();

            // true means only that the client object was built. No connection has been started
            // yet, so isBillingClientReady stays false until startConnection runs or a query,
            // consume or acknowledge call connects it.
            Debug.D(TAG, "Succeed initial global google pay.");
            return true;
        } catch (Exception e) {
            Debug.D(TAG, "Exception initial global google pay. e=" + e);
        }
        return false;
    }

    /**
     * launch product(sku) item billing flow UI.(SDK V3.0-V4)
     * @param product - product info
     * @param activity - context to launch activity UI to continue user pay flow
     * @return billing UI launched or not sure,true success, false failed or no launch UI
     */
    public boolean launchBillingFlowLowerThanV5(SkuDetails product,
                                                String userAccountId, String userProfileId,
                                                Activity activity,
                                                OnFinish<SkuDetails> finish) {
        // Same steps as launchBillingFlow, but the flow params take the SkuDetails object
        // directly, so no offer token has to be chosen for subscriptions.
        final BillingClient theBillingClient = mBillingClient;
        if (null == theBillingClient) {
            Debug.D(TAG, "Fail launchBillingFlow google pay while billingClient invalid." +
                "Not initialed?");
            // Each early failure reports through finish and also returns false, so the caller gets
            // both signals. CODE_ARGS_INVALID covers both a missing client and a missing product.
            Utils.notifyFinish(
                Codes.CODE_ARGS_INVALID,
                "BillingClient invalid.Not initialed?", product, finish);
            return false;
        }

        if (null == product) {
            Debug.D(TAG, "Fail launchBillingFlow google pay while productDetails invalid." +
                product);
            Utils.notifyFinish(
                Codes.CODE_ARGS_INVALID,
                "ProductDetails invalid.", product, finish);
            return false;
        }

        try {
            // Create Account Id and Profile Id;
            final com.android.billingclient.api.BillingFlowParams.Builder billingFlowP =
                BillingFlowParams.newBuilder();
            // userAccountId and userProfileId are attached to the purchase.
            // findPurchaseByTgsOrderId later matches purchases on that profile id, so a purchase
            // can only be found there when its order id was passed in as userProfileId.
            billingFlowP.setSkuDetails(product).setObfuscatedAccountId(userAccountId)
                .setObfuscatedProfileId(userProfileId);

            // Launch the billing flow
            Debug.D(TAG, "Launch google pay billing flow." + "productType=" + product.getType() +
                " productId=" + ((null == product) ? null : product.getSku()));
            // The BillingResult returned by launchBillingFlow is not read, so true means only that
            // the call was made without throwing. The purchase outcome arrives later through the
            // listener given to initial.
            theBillingClient.launchBillingFlow(activity, billingFlowP.build());
            return true;
        } catch (Exception e) {
            Debug.D(TAG, "Exception launch google pay billing flow.e=" + e);
            // Code 2007 marks an exception during the launch, as opposed to the CODE_ARGS_INVALID
            // precondition failures.
            Utils.notifyFinish(
                2007,
                "Exception launch google pay billing flow.e=" + e, product, finish);
            return false;
        }
    }


    /**
     * launch product(sku) item billing flow UI.
     * @param product - product info
     * @param activity - context to launch activity UI to continue user pay flow
     * @return billing UI launched or not sure,true success, false failed or no launch UI
     */
    public boolean launchBillingFlow(ProductDetails product,
                                     String userAccountId, String userProfileId,
                                     Activity activity,
                                     OnFinish<ProductDetails> finish) {
        // The missing client is checked before the missing product, so with both null the caller
        // receives the "BillingClient invalid" message, not the product one.
        final BillingClient theBillingClient = mBillingClient;
        if (null == theBillingClient) {
            Debug.D(TAG, "Fail launchBillingFlow google pay while billingClient invalid." +
                "Not initialed?");
            Utils.notifyFinish(
                Codes.CODE_ARGS_INVALID,
                "BillingClient invalid.Not initialed?", product, finish);
            return false;
        }

        if (null == product) {
            Debug.D(TAG, "Fail launchBillingFlow google pay while productDetails invalid." +
                product);
            Utils.notifyFinish(
                Codes.CODE_ARGS_INVALID,
                "ProductDetails invalid.", product, finish);
            return false;
        }

        try {
            // Create a list that contains the offer.
            final List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product);
            final String productType = product.getProductType();
            // For subscriptions the first offer that ProductDetails lists is always used, whatever
            // other offers exist. With a null or empty offer list, the token passed to
            // setOfferToken is null. In-app products skip this block and get no offer token.
            if (productType != null && productType.equals( BillingClient.ProductType.SUBS)) {
                final List<ProductDetails.SubscriptionOfferDetails> offers =
                    product.getSubscriptionOfferDetails();
                final ProductDetails.SubscriptionOfferDetails offerDetail =
                    (offers!=null&&offers.size()>0) ? offers.get(0) : null;
                final String offerToken = (null == offerDetail) ? null : offerDetail.getOfferToken();
                builder.setOfferToken(offerToken);
            }

            // The list always holds exactly one entry, so each launch covers a single product.
            productDetailsParamsList.add(builder.build());

            // Create Account Id and Profile Id;
            final com.android.billingclient.api.BillingFlowParams.Builder billingFlowP =
                BillingFlowParams.newBuilder();
            // The account and profile ids are used here the same way as in
            // launchBillingFlowLowerThanV5, with the same link to findPurchaseByTgsOrderId.
            billingFlowP.setProductDetailsParamsList(productDetailsParamsList).
                setObfuscatedAccountId(userAccountId).setObfuscatedProfileId(userProfileId);

            // Launch the billing flow
            Debug.D(TAG, "Launch google pay billing flow." + "productType=" + productType +
                " productId=" + ((null == product) ? null : product.getProductId()));
            // As in the SkuDetails variant, the returned BillingResult is not read; true reports
            // only that the launch call did not throw.
            theBillingClient.launchBillingFlow(activity, billingFlowP.build());
            return true;
        } catch (Exception e) {
            Debug.D(TAG, "Exception launch google pay billing flow.e=" + e);
            Utils.notifyFinish(
                2007,
                "Exception launch google pay billing flow.e=" + e, product, finish);
            return false;
        }
    }

    /**
     * notify callback {@link BillingResult} billing service setup finish(success or failed).
     */
    protected void onGoogleBillingSetupFinished(final BillingResult billingResult) {}

    /**
     * Empty hook. It is called from the client listener built in initial and from each
     * queryPurchasesAsync result, so a subclass override sees both live purchase updates and
     * queried purchase lists, the latter after any three-day filtering.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {}

    /**
     * Builds a BillingResult locally for failures that happen before the library is reached, such
     * as a null client or an empty id list. Listeners therefore receive the same result type
     * whether the failure is local or comes from the library.
     */
    protected final BillingResult createBillingResult(int responseCode, String message) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(message)
            .build();
    }

    /**
     * Each notify helper forwards to its listener when one is given and returns whether it did. A
     * null listener drops the result without error, which is what lets the public methods accept
     * null callbacks.
     */
    private final boolean notifyPurchasesUpdated(final BillingResult billingResult,
                                                 final List<Purchase> purchaseList,
                                                 final PurchasesUpdatedListener listen) {
        if (null != listen) {
            listen.onPurchasesUpdated(billingResult, purchaseList);
            return true;
        }
        return false;
    }

    private final boolean notifyPurchasesResponse(final BillingResult billingResult,
                                                  final List<Purchase> purchaseList,
                                                  final PurchasesResponseListener listen) {
        if (null != listen) {
            listen.onQueryPurchasesResponse(billingResult, purchaseList);
            return true;
        }
        return false;
    }

    private final boolean notifyProductDetailsResponse(final BillingResult billingResult,
                                                 final List<ProductDetails> productDetailsList,
                                                 final ProductDetailsResponseListener listen) {
        if (null != listen) {
            listen.onProductDetailsResponse(billingResult, productDetailsList);
            return true;
        }
        return false;
    }

    private final boolean notifyProductDetailsResponseLowerThanV5(final BillingResult billingResult,
                                                 final List<SkuDetails> skuDetailsList,
                                                 final SkuDetailsResponseListener listen) {
        if (null != listen) {
            listen.onSkuDetailsResponse(billingResult, skuDetailsList);
            return true;
        }
        return false;
    }

    private final boolean notifyAcknowledgePurchaseResponseListener(final BillingResult billingResult,
                                                    final AcknowledgePurchaseResponseListener listen) {
        if (null != listen) {
            listen.onAcknowledgePurchaseResponse(billingResult);
            return true;
        }
        return false;
    }

    /**
     * Every caller passes null as purchaseToken, so a failed consume never tells the listener
     * which token it was for.
     */
    private final boolean notifyConsumeResponseListener(final BillingResult billingResult,
                                                        final String purchaseToken,
                                                        final ConsumeResponseListener listen) {
        if (null != listen) {
            listen.onConsumeResponse(billingResult, purchaseToken);
            return true;
        }
        return false;
    }

    /**
     * query google pay billing product list details async.{@link ProductDetails}
     * @param inAppProductIds - in app product id list String arrange,not null nor empty
     * @param subsProductIds -  subscription product id list String arrange,not null nor empty
     * @param listen - callback interface.
     * @return result of query.true query launched.false query launch failed.
     */
    public boolean queryProductDetailsAsync(final String[] inAppProductIds,
                                           final String[] subsProductIds,
                                           final ProductDetailsResponseListener listen) {
        // Runs two queries in sequence and merges them into flowData, which the listener receives
        // once at the end. The subscription query runs first; its callback innerLis then starts
        // the in-app query, and that query's callback appends its items and notifies. For example,
        // with 2 subscription ids and 3 in-app ids, the listener is called once with up to 5
        // ProductDetails and the in-app query's BillingResult.
        final List<ProductDetails> flowData = new ArrayList<>();
        // Handles the subscription stage. It is also invoked directly, with a local OK result and
        // a null list, when there are no subscription ids, so the in-app stage always goes through
        // this one path.
        final ProductDetailsResponseListener innerLis = (billingResult, productDetailsList) -> {

            // add subs sku details list
            final BillingResult tBillingResult = (null == billingResult) ?
                createBillingResult(
                    BillingClient.BillingResponseCode.ERROR,
                    "Unknown query subs error.")
                : billingResult;


            // A failed subscription stage ends the chain: the in-app query is never started, and
            // the listener gets the error together with the still-empty flowData.
            if (tBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Debug.D("Fail query google play subscription sku details async.code=" +
                    tBillingResult.getResponseCode() + " message=" + tBillingResult.getDebugMessage());
                notifyProductDetailsResponse(tBillingResult, flowData, listen);
                return;
            }
            // -1 marks a null list, so the count1 > 0 test below skips null and empty lists alike.
            final int count1 = (null != productDetailsList) ? productDetailsList.size() : -1;
            Debug.D("Succeed query google play subscription sku details async.count=" + count1);
            // append subs product to flow.
            if (count1 > 0 && null != productDetailsList && null != flowData) {
                flowData.addAll(productDetailsList);
            }

            // query inapp sku item list at next step
            final int count2 = (null != inAppProductIds) ? inAppProductIds.length : -1;
            Debug.D("Continue to query google play in app sku details async.count=" + count2);
            // With null or empty in-app ids, the subscription result becomes the final result.
            // When there were no subscription ids either, that is the local OK result with an
            // empty flowData.
            if (count2 <= 0) {
                // already finish
                notifyProductDetailsResponse(tBillingResult, flowData, listen);
            } else {
                // async query in app sku details list
                queryProductDetailsAsync(inAppProductIds, BillingClient.ProductType.INAPP,
                    (childBillingResult, childProductDetailsList) -> {
                    // The in-app stage's own result, not the subscription one, is what the
                    // listener receives. An in-app failure is therefore reported together with
                    // whatever subscription products flowData already holds.
                    final int count3 = (null != childProductDetailsList) ? childProductDetailsList.size() : -1;
                    Debug.D("Finish query google play in app sku details async.count=" + count2 + "/" +
                        count3 + " " + childBillingResult);

                    // append subs product to flow.
                    if (count3 > 0 && null != childProductDetailsList && null != flowData) {
                        flowData.addAll(childProductDetailsList);
                    }
                    // notify callback.
                    notifyProductDetailsResponse(childBillingResult, flowData, listen);
                });
            }
        };

        // A null subscription array counts as -1, so it takes the same branch as an empty one.
        final int count = (null == subsProductIds) ? -1 : subsProductIds.length;
        Debug.D("To query google play subscription sku details async at first.count=" +count);
        // query subscription sku item list at first step
        if (count > 0) {
            // The return value reflects only whether the subscription query was started; whether
            // the in-app query starts is never returned. When the subscription query cannot start,
            // the private method still calls innerLis with an ERROR result, so the listener is
            // notified and the in-app query is skipped.
            return queryProductDetailsAsync(subsProductIds, BillingClient.ProductType.SUBS, innerLis);
        } else {
            // innerLis runs synchronously here, so with no subscription ids the in-app query, or
            // the final callback when there are no in-app ids either, starts before this method
            // returns true.
            innerLis.onProductDetailsResponse(createBillingResult(BillingClient.BillingResponseCode.OK,
                "Not need query subs product list."), null);
            return true;
        }
    }


    /**
     * query google pay billing product list details async(V3.0-V4 compatible).{@link SkuDetails}
     * @param inAppProductIds - in app product id list String arrange,not null nor empty
     * @param subsProductIds -  subscription product id list String arrange,not null nor empty
     * @param listen - callback interface.
     * @return result of query.true query launched.false query launch failed.
     */
    public boolean queryProductDetailsAsyncLowerThanV5(final String[] inAppProductIds,
                                                final String[] subsProductIds,
                                                final SkuDetailsResponseListener listen) {
        Debug.D(TAG, "queryProductDetailsAsyncLowerThanV5");
        final List<SkuDetails> flowData = new ArrayList<>();
        // Same two-stage chain as queryProductDetailsAsync, using SkuDetails. This callback
        // additionally logs every returned item and its JSON before the response code is checked,
        // so failed responses are logged as well.
        final SkuDetailsResponseListener innerLis = (billingResult, productDetailsList) -> {
            String msg = "";
            if (null == productDetailsList || productDetailsList.size() <= 0) {
                msg = "subscriptionResult size = 0";
                Debug.D(TAG, msg);
            } else {
                for (SkuDetails skuDetail : productDetailsList) {
                    msg = "skuDetail: " + skuDetail.toString();
                    Debug.D(TAG, msg);
                    Debug.D(TAG, "skuDetail json: " + skuDetail.getOriginalJson());
                }
            }

            // add subs sku details list
            final BillingResult tBillingResult = (null == billingResult) ?
                createBillingResult(
                    BillingClient.BillingResponseCode.ERROR,
                    "Unknown query subs error.")
                : billingResult;


            // As in the ProductDetails chain, a subscription failure skips the in-app query and
            // delivers the error with an empty flowData.
            if (tBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Debug.D("Fail query google play subscription sku details async.code=" +
                    tBillingResult.getResponseCode() + " message=" + tBillingResult.getDebugMessage());
                notifyProductDetailsResponseLowerThanV5(tBillingResult, flowData, listen);
                return;
            }
            final int count1 = (null != productDetailsList) ? productDetailsList.size() : -1;
            Debug.D("Succeed query google play subscription sku details async.count=" + count1);
            // append subs product to flow.
            if (count1 > 0 && null != productDetailsList && null != flowData) {
                flowData.addAll(productDetailsList);
            }

            // query inapp sku item list at next step
            final int count2 = (null != inAppProductIds) ? inAppProductIds.length : -1;
            Debug.D("Continue to query google play in app sku details async.count=" + count2);
            // No in-app ids makes the subscription result final. Combined with no subscription
            // ids, the listener gets the local OK result and an empty list.
            if (count2 <= 0) {
                // already finish
                notifyProductDetailsResponseLowerThanV5(tBillingResult, flowData, listen);
            } else {
                // async query in app sku details list
                queryProductDetailsAsyncLowerThanV5(inAppProductIds, BillingClient.ProductType.INAPP,
                    (childBillingResult, childProductDetailsList) -> {
                        // The listener receives the in-app stage's result together with the merged
                        // list of both stages.
                        final int count3 = (null != childProductDetailsList) ? childProductDetailsList.size() : -1;
                        Debug.D("Finish query google play in app sku details async.count=" + count2 + "/" +
                            count3 + " " + childBillingResult);

                        // append subs product to flow.
                        if (count3 > 0 && null != childProductDetailsList && null != flowData) {
                            flowData.addAll(childProductDetailsList);
                        }
                        // notify callback.
                        notifyProductDetailsResponseLowerThanV5(childBillingResult, flowData, listen);
                    });
            }
        };

        final int count = (null == subsProductIds) ? -1 : subsProductIds.length;
        Debug.D("To query google play subscription sku details async at first.count=" +count);
        // query subscription sku item list at first step
        if (count > 0) {
            // true only says the subscription query was launched; on early failure the listener
            // has already been called through innerLis.
            return queryProductDetailsAsyncLowerThanV5(subsProductIds, BillingClient.ProductType.SUBS, innerLis);
        } else {
            // Runs synchronously, so the in-app stage may start before this method returns.
            innerLis.onSkuDetailsResponse(createBillingResult(BillingClient.BillingResponseCode.OK,
                "Not need query subs product list."), null);
            return true;
        }
    }

    /**
     * query google pay billing product list details async(v3.0-v4 compatible).{@link SkuDetails}
     * @param productIds - product id list String arrange,not null nor empty
     * @param productType - {@link BillingClient.SkuType} ,INAPP /  SUBS
     * @param listen - callback interface.
     * @return result of query.true query launched.false query launch failed.
     */
    private boolean queryProductDetailsAsyncLowerThanV5(
        final String[] productIds, final String productType,
        final SkuDetailsResponseListener listen) {
        Debug.D(TAG, "queryProductDetailsAsyncLowerThanV5");
        // -1 for a null array lets the count check below reject null and empty arrays alike with
        // an ERROR "Product list empty". The checks run in a fixed order: ids first, then the
        // client, then the product type.
        final int count = (null == productIds) ? -1 : productIds.length;
        try {
            if (count <= 0) {
                Debug.D(TAG,
                    "Fail queryProductDetailsAsync google pay while product list empty.");
                notifyProductDetailsResponseLowerThanV5(createBillingResult(
                    BillingClient.BillingResponseCode.ERROR,
                    "Product list empty"), null, listen);
                return false;
            }

            final BillingClient theBillingClient = mBillingClient;
            if (null == theBillingClient) {
                Debug.D(TAG,
                    "Fail queryProductDetailsAsync google pay while billingClient invalid." +
                        "Not initialed? length=" + count +
                        " productType=" + productType);
                notifyProductDetailsResponseLowerThanV5(createBillingResult(
                    BillingClient.BillingResponseCode.ERROR,
                    "BillingClient invalid.Not initialed?"), null, listen);
                return false;
            }

            if (null == productType || productType.length() <= 0) {
                Debug.D(TAG,
                    "Fail queryProductDetailsAsync google pay while productType invalid." +
                        "length=" + count +
                        " productType=" + productType);
                notifyProductDetailsResponseLowerThanV5(createBillingResult(
                    BillingClient.BillingResponseCode.ERROR,
                    "ProductType invalid."), null, listen);
                return false;
            }

            // When the client is not connected, this method returns startConnection's value, which
            // means only that a connection was requested. Once the connection succeeds and the
            // client reports ready, the method runs again with the same arguments. Otherwise the
            // listener gets the connection's result and a null list.
            if (!theBillingClient.isReady()) {
                // start connection at first
                Debug.D(TAG,
                    "To start billing client connection before queryProductDetailsAsync google " +
                        "pay while not ready.length=" + count + " productType=" + productType);
                return startConnection(new OnBillingClientStateUpdate(
                    (connected, result) -> {
                        Debug.D(TAG,
                            "Finish start billing client connection before queryProductDetailsAsync " +
                                "google pay.connected=" + connected + " result=" + result +
                                " length=" + count + " productType=" + productType);
                        if (connected && theBillingClient.isReady()) {
                            Debug.D(TAG,
                                "To queryProductDetailsAsync google pay again after start billing client " +
                                    "connection. result=" + result + " length=" + count +
                                    " productType=" + productType);
                            // Re-entering repeats every check. Because the client is now ready,
                            // the call goes straight to the query instead of connecting again.
                            queryProductDetailsAsyncLowerThanV5(productIds, productType, listen);
                        } else {
                            Debug.D(TAG,
                                "Fail queryProductDetailsAsync google pay while billing client " +
                                    "connect failed.connected=" + connected + " result=" + result +
                                    " length=" + count + " productType=" + productType);
                            notifyProductDetailsResponseLowerThanV5(result, null, listen);
                        }
                    }
                ));
            }

            // connection is ready to continue.
            Debug.D(TAG, "start v5 below query sku details");
            // The whole array is sent as it is. Unlike the ProductDetails path, null or empty ids
            // are not filtered out here.
            final List<String> skuItems = new ArrayList<>(Arrays.asList(productIds));
            SkuDetailsParams skDetailParams = SkuDetailsParams.newBuilder()
                    .setSkusList(skuItems)
                    .setType(productType)
                    .build();
            theBillingClient.querySkuDetailsAsync(skDetailParams,
                (billingResult, skuDetailsList) -> {
                // Only a non-null OK response with a non-null list updates the cache. The listener
                // still receives every response below, including failures and null lists.
                if (null != billingResult
                    && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && null != skuDetailsList) {
                    // The list is sized to the first successful response when it is created.
                    // contains relies on SkuDetails equality, so an item that is already cached is
                    // not added twice, and repeated queries for the same ids leave the cache size
                    // unchanged.
                    List<SkuDetails> skus = mSkuDetails;
                    if (null == skus) {
                        mSkuDetails = skus = new ArrayList<>(skuDetailsList.size());
                    }
                    synchronized (skus) {
                        for (SkuDetails product : skuDetailsList) {
                            if (null != product && !skus.contains(product)) {
                                skus.add(product);
                            }
                        }
                    }
                }
                Debug.D(TAG,
                    "Finish query google pay product list details async." + productType +
                        " length=" + count + "/" + skuItems.size() + "/" +
                        ((null == mSkuDetails) ? -1 : mSkuDetails.size()));

                // The listener receives only this response's items, not the whole cache.
                notifyProductDetailsResponseLowerThanV5(billingResult, skuDetailsList, listen);
            });
            return true;
        } catch (Exception exception) {
            Debug.D(TAG, "Exception query google pay product list details async." +
                "e=" + exception + " productType=" + productType);
            notifyProductDetailsResponseLowerThanV5(
                createBillingResult(
                    BillingClient.BillingResponseCode.ERROR,
                    "Exception query.e=" + exception), null, listen);
            return false;
        }
    }
    /**
     * query google pay billing product list details async.{@link ProductDetails}
     * @param productIds - product id list String arrange,not null nor empty
     * @param productType - {@link BillingClient.ProductType} ,INAPP /  SUBS
     * @param listen - callback interface.
     * @return result of query.true query launched.false query launch failed.
     */
    private boolean queryProductDetailsAsync(final String[] productIds,
                                             final String productType,
                                             final ProductDetailsResponseListener listen) {
        // Same checks, order and connect-then-retry flow as the SkuDetails variant above, but
        // built on QueryProductDetailsParams.
        final int count = (null == productIds) ? -1 : productIds.length;
        try {
            if (count <= 0) {
                Debug.D(TAG,
                    "Fail queryProductDetailsAsync google pay while product list empty.");
                notifyProductDetailsResponse(createBillingResult(
                        BillingClient.BillingResponseCode.ERROR,
                        "Product list empty"), null, listen);
                return false;
            }

            final BillingClient theBillingClient = mBillingClient;
            if (null == theBillingClient) {
                Debug.D(TAG,
                    "Fail queryProductDetailsAsync google pay while billingClient invalid." +
                        "Not initialed? length=" + count +
                        " productType=" + productType);
                notifyProductDetailsResponse(createBillingResult(
                        BillingClient.BillingResponseCode.ERROR,
                        "BillingClient invalid.Not initialed?"), null, listen);
                return false;
            }

            if (null == productType || productType.length() <= 0) {
                Debug.D(TAG,
                    "Fail queryProductDetailsAsync google pay while productType invalid." +
                        "length=" + count +
                        " productType=" + productType);
                notifyProductDetailsResponse(createBillingResult(
                    BillingClient.BillingResponseCode.ERROR,
                    "ProductType invalid."), null, listen);
                return false;
            }

            if (!theBillingClient.isReady()) {
                // start connection at first
                Debug.D(TAG,
                    "To start billing client connection before queryProductDetailsAsync google " +
                        "pay while not ready.length=" + count + " productType=" + productType);
                return startConnection(new OnBillingClientStateUpdate(
                    (connected, result) -> {
                        Debug.D(TAG,
                            "Finish start billing client connection before queryProductDetailsAsync " +
                                "google pay.connected=" + connected + " result=" + result +
                                " length=" + count + " productType=" + productType);
                        if (connected && theBillingClient.isReady()) {
                            Debug.D(TAG,
                                "To queryProductDetailsAsync google pay again after start billing client " +
                                    "connection. result=" + result + " length=" + count +
                                    " productType=" + productType);
                            queryProductDetailsAsync(productIds, productType, listen);
                        } else {
                            Debug.D(TAG,
                                "Fail queryProductDetailsAsync google pay while billing client " +
                                    "connect failed.connected=" + connected + " result=" + result +
                                    " length=" + count + " productType=" + productType);
                            notifyProductDetailsResponse(result, null, listen);
                        }
                    }
                ));
            }

            // connection is ready to continue.
            final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // Null or empty ids are skipped with a log line, so the request can hold fewer
            // products than count. For example, ["a", "", null] queries only "a" and logs the
            // length as 3/1.
            for (String productId : productIds) {
                final boolean validId = (null != productId && productId.length() > 0);
                if (validId) {
                    productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(productType)
                            .build());
                } else {
                    Debug.D(TAG, "Skip query one item google pay product which product id invalid."
                        + ((null != productId) ? productId.length() : -1));
                }
            }

            final QueryProductDetailsParams queryParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            Debug.D(TAG, "Query google pay product list details async." + productType +
                " length=" + count + "/" + productList.size());
            theBillingClient.queryProductDetailsAsync(queryParams,
                (billingResult, productDetailsList) -> {
                // Same cache merge as the SkuDetails path, with duplicates decided by
                // ProductDetails equality and creation on the first OK response.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> products = mProductDetails;
                    if (null == products) {
                        mProductDetails = products = new ArrayList<>(productDetailsList.size());
                    }
                    synchronized (products) {
                        for (ProductDetails product : productDetailsList) {
                            if (null != product && !products.contains(product)) {
                                products.add(product);
                            }
                        }
                    }
                }
                Debug.D(TAG,
                    "Finish query google pay product list details async." + productType +
                        " length=" + count + "/" + productList.size() + "/" +
                        ((null == mProductDetails) ? -1 : mProductDetails.size()));

                // Only this response's list goes to the listener; the merged cache is reached
                // through findProductDetails.
                notifyProductDetailsResponse(billingResult, productDetailsList, listen);
            });
            return true;
        } catch (Exception exception) {
            Debug.D(TAG, "Exception query google pay product list details async." +
                "e=" + exception + " productType=" + productType);
            notifyProductDetailsResponse(
                createBillingResult(
                    BillingClient.BillingResponseCode.ERROR,
                    "Exception query.e=" + exception), null, listen);
            return false;
        }
    }

    /**
     * Searches the SkuDetails cache and returns the first match in cache order. It returns null
     * when the id is null or empty, when no query has succeeded yet, or when nothing matches. A
     * null or empty productType matches any type.
     */
    public final SkuDetails findProductDetailsLowerThanV5(String productId,
                                                    String productType) {
        Debug.D(TAG, "findProductDetailsLowerThanV5");
        if (null == productId || productId.length() <= 0) {
            Debug.D(TAG, "Fail find google pay product id details while product id invalid." +
                productId);
            return null;
        }

        final List<SkuDetails> products = mSkuDetails;
        if (null == products) {
            Debug.D(TAG, "Fail find google pay product id details while product details list empty?" +
                "NOT query product list?." + productId);
            return null;
        }
        Debug.D(TAG, "Find google pay product id details." + "productId=" + productId +
            " productType=" + productType + " size=" + ((null == products) ? -1 : products.size()));
        synchronized (products) {
            for (SkuDetails product : products) {
                final String childProductId = (null == product) ? null : product.getSku();
                final String childProductType = (null == product) ? null : product.getType();
                Debug.D(TAG,  " childProductId =" + childProductId + " productId=" + productId + " childProductType=" +
                        childProductType + " productType=" + productType);
                // For example, with cached items ("gold", inapp) followed by ("gold", subs),
                // productType "subs" returns the second item, while null or "" returns the first.
                if (null != childProductId && childProductId.equals(productId)) {
                    final boolean equalsType =
                            (null == productType || productType.length() <= 0
                                    || (null != childProductType && childProductType.equals(productType)));
                    if (equalsType) {
                        return product;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same lookup over the ProductDetails cache: first match wins, and a null or empty productType
     * accepts any type, so pass the type when one id exists both as an in-app product and as a
     * subscription.
     */
    public final ProductDetails findProductDetails(String productId,
                                                   String productType) {
        if (null == productId || productId.length() <= 0) {
            Debug.D(TAG, "Fail find google pay product id details while product id invalid." +
                productId);
            return null;
        }

        final List<ProductDetails> products = mProductDetails;
        if (null == products) {
            Debug.D(TAG, "Fail find google pay product id details while product details list empty?" +
                "NOT query product list?." + productId);
            return null;
        }
        Debug.D(TAG, "Find google pay product id details." + "productId=" + productId +
            " productType=" + productType + " size=" + ((null == products) ? -1 : products.size()));
        synchronized (products) {
            for (ProductDetails product : products) {
                final String childProductId = (null == product) ? null : product.getProductId();
                final String childProductType = (null == product) ? null : product.getProductType();
                Debug.D(TAG,  " childProductId =" + childProductId + " productId=" + productId + " childProductType=" +
                    childProductType + " productType=" + productType);
                if (null != childProductId && childProductId.equals(productId)) {
                    final boolean equalsType =
                        (null == productType || productType.length() <= 0
                        || (null != childProductType && childProductType.equals(productType)));
                    if (equalsType) {
                        return product;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true only when a client exists and reports the PRODUCT_DETAILS feature as OK. Any
     * error, including the local one for a missing client, gives false. The ProductDetails methods
     * here depend on that feature; the LowerThanV5 methods use SkuDetails instead.
     */
    public boolean isProductListFeatureSupported() {
        BillingResult result = isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        return (null != result) && result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
    /**
     * check google play billing feature support.
     */
    public BillingResult isFeatureSupported(String featureType) {
        // Never throws to the caller: a missing client and any exception both come back as an
        // ERROR BillingResult with the reason in its debug message.
        try {
            final BillingClient theBillingClient = mBillingClient;
            if (null == theBillingClient) {
                Debug.D(TAG, "Fail check google pay isFeatureSupported while billingClient invalid." +
                    "Not initialed?");
                return createBillingResult(
                    BillingClient.BillingResponseCode.ERROR,
                    "BillingClient invalid.Not initialed?");
            }

            return theBillingClient.isFeatureSupported(featureType);
        } catch (Exception e) {
            Debug.D(TAG, "Exception check google pay isFeatureSupported. e=" + e);
            return createBillingResult(
                BillingClient.BillingResponseCode.ERROR,
                "Exception check google pay isFeatureSupported.e=" + e);
        }
    }

    /**
     * start sdk connection {@link BillingClientStateListener}
     * @return push request to connect result.true success,false failed
     */
    public boolean startConnection(final BillingClientStateListener listen) {
        // With no client, the listener is called synchronously with ERROR and false is returned.
        // Otherwise true means only that the request was handed to the client; the setup outcome
        // arrives later through the wrapper below.
        try {
            final BillingClient theBillingClient = mBillingClient;
            if (null == theBillingClient) {
                Debug.D(TAG, "Fail start connection google pay while billingClient invalid." +
                    "Not initialed?");
                if (null != listen) {
                    listen.onBillingSetupFinished(createBillingResult(
                        BillingClient.BillingResponseCode.ERROR,
                        "BillingClient invalid.Not initialed?"));
                }
                return false;
            }
            Debug.D(TAG, "Start connection google pay." + listen);
            // The wrapper runs onGoogleBillingSetupFinished before the caller's listener on every
            // setup result. A subclass therefore sees each setup outcome, including those from
            // reconnects started by queries, consume and acknowledge.
            theBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Debug.D(TAG, "Billing service disconnected." + listen);
                    if (null != listen) {
                        listen.onBillingServiceDisconnected();
                    }
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Debug.D(TAG, "Billing service setup finished." +
                        ((null == billingResult) ? -1 : billingResult.getResponseCode())
                        + " message=" + ((null == billingResult) ? "" : billingResult.getDebugMessage()));
                    GooglePay.this.onGoogleBillingSetupFinished(billingResult);
                    if (null != listen) {
                        listen.onBillingSetupFinished(billingResult);
                    }
                }
            });
            return true;
        } catch (Exception e) {
            Debug.D(TAG, "Exception start connection google pay.e=" + e);
            // An exception is reported as a setup failure, so a caller waiting on
            // onBillingSetupFinished still gets a callback.
            if (null != listen) {
                listen.onBillingSetupFinished(createBillingResult(
                    BillingClient.BillingResponseCode.ERROR,
                    "Exception.e=" + e));
            }
            return false;
        }
    }

    /**
     * consume inApp product item to allow re-purchase.
     * @param purchaseToken - item purchase token.
     * @return true consume operation is launched.false consume operation is not launched.
     */
    public boolean consumeAsync(String purchaseToken, ConsumeResponseListener listen) {
        // A missing client is reported through the listener as ERROR with a null token. A client
        // that is not ready is connected first, and then the whole method runs again with the same
        // token.
        try {
            final BillingClient theBillingClient = mBillingClient;
            if (null == theBillingClient) {
                Debug.D(TAG, "Fail consume async google pay while billingClient invalid." +
                    "Not initialed?");
                notifyConsumeResponseListener(
                    createBillingResult(
                        BillingClient.BillingResponseCode.ERROR,
                        "BillingClient invalid.Not initialed?"), null, listen);
                return false;
            }

            // The value returned here is startConnection's. If the connection fails or the client
            // is still not ready, the connection's result goes to the listener with a null token
            // and no consume is attempted.
            if (!theBillingClient.isReady()) {
                // start connection at first
                Debug.D(TAG, "To connect billing client before consume async google pay.");
                return startConnection(new OnBillingClientStateUpdate(
                    (connected, result) -> {
                        Debug.D(TAG, "Finish connect billing client before consume async google pay.");
                        if (connected && theBillingClient.isReady()) {
                            Debug.D(TAG,
                                "To consume async google pay AGAIN after start billing client connection.");
                            consumeAsync(purchaseToken, listen);
                        } else {
                            Debug.D(TAG,
                                "Fail consume async google pay while billing client connect failed.");
                            notifyConsumeResponseListener(result, null, listen);
                        }
                    }
                ));
            }

            final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
            Debug.D(TAG, "Consume async google pay.");
            // On this path the listener goes straight to the library, so it is not routed through
            // notifyConsumeResponseListener and receives the library's own result and token.
            theBillingClient.consumeAsync(consumeParams, listen);
            return true;
        } catch (final Exception exception) {
            Debug.D(TAG, "Exception consumeAsync google pay.e=" + exception);
            notifyConsumeResponseListener(createBillingResult(
                BillingClient.BillingResponseCode.ERROR,
                "Exception consumeAsync.e=" + exception), null, listen);
            return false;
        }

    }

    /**
     * acknowledge google pay purchase.
     * @param purchaseToken - purchase token.
     * @return operation launch result.true succeed.false failed to launch.
     */
    public boolean acknowledgePurchase(String purchaseToken,
                                       AcknowledgePurchaseResponseListener listen) {
        // Same connect-then-retry shape as consumeAsync: a missing client or an exception reaches
        // the listener as ERROR, and a client that is not ready triggers startConnection followed
        // by a second full call.
        try {
            final BillingClient theBillingClient = mBillingClient;
            if (null == theBillingClient) {
                Debug.D(TAG, "Fail acknowledge purchase google pay while billingClient invalid." +
                    "Not initialed?");
                notifyAcknowledgePurchaseResponseListener(
                    createBillingResult(
                        BillingClient.BillingResponseCode.ERROR,
                        "BillingClient invalid.Not initialed?"), listen);
                return false;
            }

            // Returning startConnection's value means true only says a connection was requested;
            // the acknowledge itself happens later, and only if the client reports ready after
            // connecting.
            if (!theBillingClient.isReady()) {
                // start connection at first
                Debug.D(TAG, "To connect billing client before acknowledge acknowledge google pay.");
                return startConnection(new OnBillingClientStateUpdate(
                    (connected, result) -> {
                        Debug.D(TAG, "Finish connect billing client before acknowledge acknowledge google pay.");
                        if (connected && theBillingClient.isReady()) {
                            Debug.D(TAG, "To acknowledge acknowledge google pay AGAIN after start billing client connection.");
                            acknowledgePurchase(purchaseToken, listen);
                        } else {
                            Debug.D(TAG, "Fail acknowledge acknowledge google pay while billing client " +
                                "connect failed.");
                            notifyAcknowledgePurchaseResponseListener(result, listen);
                        }
                    }
                ));
            }

            final AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            Debug.D(TAG, "Acknowledge purchase google pay.");
            // The listener is handed to the library directly here, unlike the failure paths, which
            // go through notifyAcknowledgePurchaseResponseListener.
            theBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listen);
            return true;
        } catch (final Exception exception) {
            Debug.D(TAG, "Exception acknowledgePurchase google pay.e=" + exception);
            notifyAcknowledgePurchaseResponseListener(createBillingResult(
                BillingClient.BillingResponseCode.ERROR,
                "Exception acknowledgePurchase.e=" + exception), listen);
            return false;
        }
    }

    /**
     * false both before the first connection and after deInitial has cleared the client.
     */
    public final boolean isBillingClientReady() {
        final BillingClient theBillingClient = mBillingClient;
        return (null != theBillingClient && theBillingClient.isReady());
    }

    /**
     * sdk de-initial.release resource.(same as {@link #endConnection()})
     * @return result : true(de-initial success) / false (de-initial failed)
     */
    public boolean deInitial() {
        // The client is cleared only when endConnection returned true. With no client, or when
        // ending throws, deInitial returns false and mBillingClient keeps its old value.
        if (endConnection()) {
            Debug.D("Succeed deInitial google pay billingClient.");
            mBillingClient = null;
            return true;
        } else {
            //Failed due to sdk not initial or other case
            Debug.D("Failed deInitial google pay billingClient.");
            return false;
        }
    }

    /**
     * end sdk connection.
     * @return push request to end connection.true success,false failed
     */
    public boolean endConnection() {
        // Unlike deInitial, this leaves mBillingClient set, so the client is still present but no
        // longer reports ready afterwards.
        try {
            final BillingClient theBillingClient = mBillingClient;
            if (null == theBillingClient) {
                Debug.D(TAG, "Fail end connection google pay while billingClient invalid." +
                    "Not initialed?");
                return false;
            }

            Debug.D(TAG, "End connection google pay.");
            // When you've finished with the billing client, call endConnection()
            // to remove the connection to the billing client.
            theBillingClient.endConnection();
            return true;
        } catch (Exception e) {
            Debug.D(TAG, "Exception End connection google pay.e=" + e);
            return false;
        }
    }



    /**
     * Queries in-app purchases, then subscriptions, and merges them. The listener gets the SUBS
     * result code with both lists; the INAPP result code is not passed on, though its purchases
     * are. The return value reflects only whether the INAPP query launched. Each stage goes
     * through queryPurchasesAsync, so the three-day filter and onPurchasesUpdated apply to each
     * stage separately. If the INAPP query fails, its ERROR still reaches this lambda, so the SUBS
     * query runs anyway.
     */
    public boolean queryAllTypesPurchasesAsync(final PurchasesResponseListener listen) {
        return queryPurchasesAsync(BillingClient.ProductType.INAPP, (childBillingResult, childPurchaseList) -> {
                // Created inside the INAPP callback, so each call of this method merges into its
                // own list.
                final List<Purchase> flowData = new ArrayList<>();
                if (null != childPurchaseList) {
                    flowData.addAll(childPurchaseList);
                }
                queryPurchasesAsync(BillingClient.ProductType.SUBS, (childBillingResult1, childPurchaseList1) -> {
                    if (null != childPurchaseList1) {
                        flowData.addAll(childPurchaseList1);
                    }
                    Debug.D(TAG, "Finish query all types purchase async:" + ((null == flowData) ? -1 : flowData.size()));
                    notifyPurchasesResponse(childBillingResult1, flowData, listen);
                });
            });
    }

    /**
     * Checks the product type before the client, so a null type is reported as "ProductType
     * invalid" even when no client exists. Unlike the product queries, this method does not
     * connect a client that is not ready; it queries right away.
     */
    public boolean queryPurchasesAsync(final String productType,
                                       final PurchasesResponseListener listen) {
        try {
            if (null == productType || productType.length() <= 0) {
                Debug.D(TAG, "Fail query google pay purchases async while productType invalid."
                + productType);
                notifyPurchasesResponse(createBillingResult(BillingClient.BillingResponseCode.ERROR, "ProductType invalid."
                        + productType), null, listen);
                return false;
            }

            final BillingClient theBillingClient = mBillingClient;
            if (null == theBillingClient) {
                Debug.D(TAG, "Fail query google pay purchases async while billingClient invalid." +
                    "Not initialed? " + productType);
                notifyPurchasesResponse(createBillingResult(BillingClient.BillingResponseCode.ERROR, "BillingClient invalid.Not initialed? "
                        + productType), null, listen);
                return false;
            }

            // build purchases query params.
            final QueryPurchasesParams.Builder builder =  QueryPurchasesParams.newBuilder();
            final QueryPurchasesParams queryParams = (null == builder) ? null :
                    (builder.setProductType(productType).build());
            if (null == queryParams) {
                Debug.D(TAG, "Fail query google pay purchases async while query params invalid. "
                        + productType + " " + builder);
                notifyPurchasesResponse(createBillingResult(BillingClient.BillingResponseCode.ERROR, "Query params invalid. "
                        + productType), null, listen);
                return false;
            }
            Debug.D(TAG, "Query google pay purchases async.productType=" + productType);
            theBillingClient.queryPurchasesAsync(queryParams, (billingResult, purchaseList) -> {
                // The filter runs only when the flag is on and the list has items. An empty or
                // null list passes through unchanged.
                if (isPurchaseTimeLimitOn && null != purchaseList && !purchaseList.isEmpty()) {
                    final List<Purchase> purchases = new ArrayList<>();
                    // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in int before it is
                    // widened to long. A purchase made 4 days earlier has an elapsed time of
                    // 345,600,000 ms, which is not below the limit, so it is dropped; one made 2
                    // days earlier (172,800,000 ms) is kept.
                    long limitTime = 3 * 24 * 60 * 60 * 1000; // 3 day
                    for (Purchase curPurchase : purchaseList) {
                        if (null != curPurchase) {
                            long purchaseTime = curPurchase.getPurchaseTime();
                            if ((System.currentTimeMillis() - purchaseTime) < limitTime) {
                                purchases.add(curPurchase);
                            }
                        }
                    }

                    purchaseList = purchases;
                }
                Debug.D(TAG, "Finish query google pay purchases async.productType=" + productType +
                    " " + ((null == purchaseList) ? -1 : purchaseList.size()));

                // The hook sees the filtered list, then the caller's listener receives the same
                // list and result.
                onPurchasesUpdated(billingResult, purchaseList);
                notifyPurchasesResponse(billingResult, purchaseList, listen);
            });
            return true;
        } catch (Exception e) {
            Debug.D(TAG, "Exception query google pay purchases async.e=" + e + " " + productType);
            notifyPurchasesResponse(createBillingResult(BillingClient.BillingResponseCode.ERROR, "Exception query google pay purchases async.e=" + e
                    + " " + productType), null, listen);
        }
        // Reached only after an exception, and by then the listener has already been told with an
        // ERROR result.
        return false;
    }

    /**
     * Linear scan that returns the first purchase whose account identifiers carry a profile id
     * equal to tgsOrderId. A null list gives count -1, so the loop never runs and null is
     * returned. A null tgsOrderId also yields null, and so do purchases without account
     * identifiers, which are skipped. This pairs with the launch methods, which set the profile id
     * from userProfileId.
     */
    protected final Purchase findPurchaseByTgsOrderId(String tgsOrderId, List<Purchase> purchases) {
        final int count = (null == purchases) ? -1 : purchases.size();
        for (int index =0 ; index<count; ++index) {
            Purchase purchase = purchases.get(index);
            if (null != purchase) {

                final AccountIdentifiers accountIds = purchase.getAccountIdentifiers();
                final String obfuscatedProfileId = (null == accountIds) ? null :
                    accountIds.getObfuscatedProfileId();

                // the order id is carried as the obfuscated profile id.
                if (null != obfuscatedProfileId && null != tgsOrderId &&
                    obfuscatedProfileId.equals(tgsOrderId)) {
                    return purchase;
                }
            }
        }
        return null;
    }
}
