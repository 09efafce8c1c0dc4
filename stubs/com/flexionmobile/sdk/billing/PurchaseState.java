/*
 * Stand-in for the Flexion SDK's PurchaseState (the Flexion SDK is not served).
 */
package com.flexionmobile.sdk.billing;

public enum PurchaseState {
    PURCHASED, UNPAID
}
