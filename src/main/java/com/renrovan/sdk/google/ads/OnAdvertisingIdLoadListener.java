/*
 * Receives the loaded advertising ID, or an empty string when none was found.
 */
package com.renrovan.sdk.google.ads;

public interface OnAdvertisingIdLoadListener {

    void onAdvertisingIdLoad(String advertisingId);
}
