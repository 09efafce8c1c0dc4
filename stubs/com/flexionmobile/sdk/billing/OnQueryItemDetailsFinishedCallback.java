/*
 * Stand-in for the Flexion SDK's OnQueryItemDetailsFinishedCallback (the Flexion SDK is not served).
 */
package com.flexionmobile.sdk.billing;

import java.util.Map;

public interface OnQueryItemDetailsFinishedCallback {
    void onSuccess(ItemType itemType, Map<String, Item> items);

    void onError(BillingError error);
}
