/*
 * Stand-in for the Flexion SDK's billing service (the Flexion SDK is not served). A store that sells nothing: billing
 * is supported, item details are the ids asked for, and a purchase flow ends in an order that is not paid. Orders are
 * kept for the process; only a test's own call (setPurchased) may mark one paid. Results come on the main thread after
 * the call returns, as a service's would.
 */
package com.flexionmobile.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FlexionBillingServiceAsync {
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FlexionBillingServiceAsync(Context context) {
    }

    public void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback callback) {
        handler.post(() -> callback.onSuccess(itemType));
    }

    public void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback callback) {
        Map<String, Item> items = new LinkedHashMap<>();
        for (String id : itemIds) {
            items.put(id, new Item(id));
        }
        handler.post(() -> callback.onSuccess(itemType, items));
    }

    public void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload,
                                   OnPurchaseFinishedCallback callback) {
        Order order = new Order(itemId, itemType, developerPayload);
        synchronized (orders) {
            orders.put(order.token, order);
        }
        handler.post(() -> callback.onSuccess(order));
    }

    public void consumePurchase(String token, OnConsumeFinishedCallback callback) {
        boolean consumed;
        synchronized (orders) {
            Order order = orders.get(token);
            consumed = order != null && order.state == PurchaseState.PURCHASED;
            if (consumed) {
                orders.remove(token);
            }
        }
        if (consumed) {
            handler.post(callback::onSuccess);
        } else {
            handler.post(() -> callback.onError(new BillingError(BillingError.ResponseType.ITEM_NOT_OWNED,
                    "No paid purchase with token " + token)));
        }
    }

    /** Every order of the type, in any state, by token; an empty id list asks for all items. */
    public void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback) {
        Map<String, Purchase> found = new LinkedHashMap<>();
        synchronized (orders) {
            for (Order order : orders.values()) {
                if (order.itemType == itemType && (itemIds.isEmpty() || itemIds.contains(order.itemId))) {
                    found.put(order.token, order);
                }
            }
        }
        handler.post(() -> callback.onSuccess(itemType, found));
    }

    /** Marks an order paid. The stand-in takes no payment, so only a test's own call does this. */
    public static void setPurchased(String token) {
        synchronized (orders) {
            orders.get(token).state = PurchaseState.PURCHASED;
        }
    }

    private static class Order implements Purchase {
        private final String orderId = "order-" + UUID.randomUUID();
        private final String token = UUID.randomUUID().toString();
        private final Date purchaseTime = new Date();
        private final String itemId;
        private final ItemType itemType;
        private final String developerPayload;
        private volatile PurchaseState state = PurchaseState.UNPAID;

        Order(String itemId, ItemType itemType, String developerPayload) {
            this.itemId = itemId;
            this.itemType = itemType;
            this.developerPayload = developerPayload;
        }

        @Override
        public String getOrderId() {
            return orderId;
        }

        @Override
        public String getDeveloperPayload() {
            return developerPayload;
        }

        @Override
        public String getItemId() {
            return itemId;
        }

        @Override
        public ItemType getItemType() {
            return itemType;
        }

        @Override
        public Date getPurchaseTime() {
            return purchaseTime;
        }

        /** The stand-in has no signing key: orders are unsigned. */
        @Override
        public String getSignature() {
            return null;
        }

        @Override
        public PurchaseState getState() {
            return state;
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public String toJson() {
            try {
                return new JSONObject().put("orderId", orderId).put("itemId", itemId).put("itemType", itemType)
                        .put("developerPayload", developerPayload).put("purchaseTime", purchaseTime.getTime())
                        .put("state", state).put("token", token).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
