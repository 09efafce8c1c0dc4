/*
 * Callback that receives a purchase's success flag, status text, result data and user data.
 */
package com.renrovan.sdk.pay.paypal;

public interface PaypalPurchaseListener {

    void OnFinish(boolean isOK, String status, String resultData, String userDataJ);

}
