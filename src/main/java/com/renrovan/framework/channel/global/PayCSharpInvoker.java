/*
 * Declares one callback taking an order id and an OnSDKFinish to report to.
 */
package com.renrovan.framework.channel.global;

import com.renrovan.sdk.core.OnSDKFinish;

public interface PayCSharpInvoker {
    boolean verifyPurchaseOrder(String orderId, OnSDKFinish finish);

}
