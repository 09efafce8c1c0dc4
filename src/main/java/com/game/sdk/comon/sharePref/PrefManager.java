/*
 * Reads and writes one private SharedPreferences file, game_sdk_pref. It holds string and boolean
 * helpers, the session token and app key, and per-account, per-product lists of purchases kept as
 * Gson JSON. Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background.
 */
package com.game.sdk.comon.sharePref;

import android.content.Context;
import android.content.SharedPreferences;

import com.game.sdk.comon.object.ListPurchaseHistoryObj;
import com.game.sdk.comon.object.PurchaseHistoryObj;
import com.google.gson.Gson;

import java.util.ArrayList;

/** The game SDK's one preference store: app key, session token, character, purchases kept for verification. */
public class PrefManager {
    private static final String PREF_NAME = "game_sdk_pref";
    private static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String KEY_APP_KEY = "APP_KEY";

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return pref(context).getString(key, defValue);
    }

    public static void saveSetting(Context context, String key, String value) {
        pref(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return pref(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        pref(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A missing token reads as "", which GameConfigs.isLogin treats as signed out through
     * TextUtils.isEmpty.
     */
    public static String getAccessToken(Context context) {
        return getString(context, KEY_ACCESS_TOKEN, "");
    }

    public static void saveAccessToken(Context context, String token) {
        saveSetting(context, KEY_ACCESS_TOKEN, token);
    }

    public static String getAppKey(Context context) {
        return getString(context, KEY_APP_KEY, "");
    }

    public static void saveAppKey(Context context, String appKey) {
        saveSetting(context, KEY_APP_KEY, appKey);
    }

    /**
     * The key joins account and product, e.g. account "42" and product "gem_100" give
     * "PURCHASE_HISTORY_42_gem_100". A missing key parses "{}" into an object whose data is null,
     * so data is replaced with an empty list and callers can always add to it.
     */
    public static ListPurchaseHistoryObj getHistoryPurchase(Context context, String accountId, String productId) {
        ListPurchaseHistoryObj list = new Gson().fromJson(
                getString(context, "PURCHASE_HISTORY_" + accountId + "_" + productId, "{}"), ListPurchaseHistoryObj.class);
        if (list.getData() == null) list.setData(new ArrayList<PurchaseHistoryObj>());
        return list;
    }

    public static void saveHistoryPurchase(Context context, String accountId, String productId, ListPurchaseHistoryObj list) {
        saveSetting(context, "PURCHASE_HISTORY_" + accountId + "_" + productId, new Gson().toJson(list));
    }

    /**
     * Appends without checking for a same order_no, then writes the whole list back; an entry
     * added twice is stored twice.
     */
    public static void saveUsePurchaseHistory(Context context, String accountId, String productId, PurchaseHistoryObj obj) {
        ListPurchaseHistoryObj list = getHistoryPurchase(context, accountId, productId);
        list.getData().add(obj);
        saveHistoryPurchase(context, accountId, productId, list);
    }
}
