/*
 * Deprecated callback that delivers a message id, a final path and a result string.
 */
package com.renrovan.sdk.core;

@Deprecated
@SuppressWarnings("JniMissingFunction")
public interface OnAndroidNativeCallback {
    void OnAndroidNativeCallback(int msgId, String finalPath, String resultString);
}
