/*
 * Generic callback that hands one result of type T to onResult.
 */
package com.renrovan.aics.listener;

public interface IHttpRspDataListener<T> {
    void onResult(T data);
}
