/*
 * Keeps purchase bookkeeping in PrefManager's store: one boolean per purchase token under
 * "PURCHASE_TOKEN_<token>", the last Google purchase token per account, and removal of verified
 * purchases from the per-account, per-product lists.
 */
package com.game.sdk.comon.utils;

import android.content.Context;

import com.game.sdk.comon.object.ListPurchaseHistoryObj;
import com.game.sdk.comon.object.PurchaseHistoryObj;
import com.game.sdk.comon.sharePref.PrefManager;
import com.google.gson.Gson;

import java.util.Iterator;

/** Bookkeeping of Google Play purchases: tokens already sent to the game server, and verified purchases dropped. */
public class PurchaseUtils {

    /** The fields of a Google Play purchase's JSON that the SDK reads. */
    public static class GooglePurchase {
        private String productId;

        public String getProductId() {
            return productId;
        }
    }

    /**
     * Only productId is read; other keys in the purchase JSON are ignored.
     */
    public static GooglePurchase convertJsonToObject(String json) {
        return new Gson().fromJson(json, GooglePurchase.class);
    }

    public static boolean isPurchaseTokenRequested(Context context, String token) {
        return PrefManager.getBoolean(context, "PURCHASE_TOKEN_" + token, false);
    }

    public static void markPurchaseToken(Context context, String token, boolean requested) {
        PrefManager.saveBoolean(context, "PURCHASE_TOKEN_" + token, requested);
    }

    public static void saveLastPurchaseGGSuccess(Context context, String accountId, String token) {
        // There is one value per account, so each save replaces the previous token.
        PrefManager.saveSetting(context, "LAST_PURCHASE_GG_" + accountId, token);
    }

    public static void removeSuccessPurchase(PurchaseHistoryObj obj, String productId, Context context) {
        ListPurchaseHistoryObj list = PrefManager.getHistoryPurchase(context, obj.getAccount_id(), productId);
        for (Iterator<PurchaseHistoryObj> it = list.getData().iterator(); it.hasNext(); ) {
            // Removes every entry with the same order_no, e.g. orders [A, B, A] minus A leave [B].
            // obj's order_no must be non-null, and the list is written back even if nothing
            // matched.
            if (obj.getOrder_no().equals(it.next().getOrder_no())) it.remove();
        }
        PrefManager.saveHistoryPurchase(context, obj.getAccount_id(), productId, list);
    }
}
