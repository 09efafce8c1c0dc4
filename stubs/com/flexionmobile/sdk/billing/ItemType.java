/*
 * Stand-in for the Flexion SDK's ItemType (the Flexion SDK is not served).
 */
package com.flexionmobile.sdk.billing;

public enum ItemType {
    IN_APP
}
