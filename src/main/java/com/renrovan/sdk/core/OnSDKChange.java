/*
 * Callback that receives one changed string value through onSdkChanged.
 */
package com.renrovan.sdk.core;

/**
 * String change.
 */
public interface OnSDKChange {
    void onSdkChanged(String changedValue);
}
