/*
 * Receives the results of FlexionSDK's initialisation, product query and purchase, each with a
 * code and a message.
 */
package com.renrovan.sdk.pay.flexion;

import com.flexionmobile.sdk.billing.Item;
import com.flexionmobile.sdk.billing.Purchase;

import java.util.List;

public interface FlexionListener {
    void onInitCallBack(int code,String msg, String result);
    void onGetProductListCallBack(int code,String msg, List<Item> itemList);
    void onBuyItemCallBack(int code, String msg, Purchase purchase);
}
