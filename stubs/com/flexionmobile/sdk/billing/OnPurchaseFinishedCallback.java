/*
 * Stand-in for the Flexion SDK's OnPurchaseFinishedCallback (the Flexion SDK is not served).
 */
package com.flexionmobile.sdk.billing;

public interface OnPurchaseFinishedCallback {
    void onSuccess(Purchase purchase);

    void onPending(Purchase purchase);

    void onUserCanceled();

    void onError(BillingError error);
}
