package com.renrovan.sdk.core;

/**
 * The Callback of process finished.
 */
public interface OnSDKFinish {
    /**
     * Reports the result code, the method that finished and its string data.
     */
    void onSdkFinish(int code, String method, String data);
}
