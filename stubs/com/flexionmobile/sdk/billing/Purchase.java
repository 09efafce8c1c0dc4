/*
 * Stand-in for the Flexion SDK's purchase (the Flexion SDK is not served).
 */
package com.flexionmobile.sdk.billing;

import java.util.Date;

public interface Purchase {
    String getOrderId();

    String getDeveloperPayload();

    String getItemId();

    ItemType getItemType();

    Date getPurchaseTime();

    String getSignature();

    PurchaseState getState();

    String getToken();

    String toJson();
}
