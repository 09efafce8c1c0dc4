package com.renrovan.sdk.core;

/**
 * Object Convector.
 *
 * @param <F>
 * @param <T>
 */
public interface Convector<F, T> {
    /**
     * Returns the value of type T built from the given value.
     */
    T onConvert(F value);
}
