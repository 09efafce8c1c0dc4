/*
 * Stand-in for the Flexion SDK's OnConsumeFinishedCallback (the Flexion SDK is not served).
 */
package com.flexionmobile.sdk.billing;

public interface OnConsumeFinishedCallback {
    void onSuccess();

    void onError(BillingError error);
}
