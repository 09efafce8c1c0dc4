/*
 * Marker type for the objects that ActivityLifecycle stores.
 */
package com.renrovan.sdk.activity;

public interface Listener {

}
