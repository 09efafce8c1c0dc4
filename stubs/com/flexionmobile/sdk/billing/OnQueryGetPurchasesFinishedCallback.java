/*
 * Stand-in for the Flexion SDK's OnQueryGetPurchasesFinishedCallback (the Flexion SDK is not served).
 */
package com.flexionmobile.sdk.billing;

import java.util.Map;

public interface OnQueryGetPurchasesFinishedCallback {
    void onSuccess(ItemType itemType, Map<String, Purchase> purchases);

    void onError(BillingError error);
}
