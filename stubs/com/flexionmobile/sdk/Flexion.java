/*
 * Stand-in for the Flexion SDK's entry class (the Flexion SDK is not served): hands out the billing service.
 */
package com.flexionmobile.sdk;

import android.content.Context;

import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;

public class Flexion {
    public static FlexionBillingServiceAsync createBillingService(Context context) {
        return new FlexionBillingServiceAsync(context);
    }
}
