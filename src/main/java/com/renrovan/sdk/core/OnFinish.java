package com.renrovan.sdk.core;

/**
 * The Callback of process finished.
 *
 * @param <T>
 */
public interface OnFinish<T> {
    /**
     * Code is one of the Codes values; data may be absent on failure.
     */
    void onFinish(int code, String message, T data);
}
