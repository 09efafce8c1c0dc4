package com.renrovan.sdk.core;

/**
 * Object change.
 *
 * @param <T>
 */
public interface OnChange<T> {
    /**
     * Called with the new value after a change.
     */
    void onChanged(T value);
}
