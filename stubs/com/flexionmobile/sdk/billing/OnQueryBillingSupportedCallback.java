/*
 * Stand-in for the Flexion SDK's OnQueryBillingSupportedCallback (the Flexion SDK is not served).
 */
package com.flexionmobile.sdk.billing;

public interface OnQueryBillingSupportedCallback {
    void onSuccess(ItemType itemType);

    void onError(BillingError error);
}
