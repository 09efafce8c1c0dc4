/*
 * Receives the comma-separated consent list chosen in either permissions dialog.
 */
package com.renrovan.sdk.ad.permissions;

public interface TgsADPermissionsInterface {
    void adPermissionsCallback(String androidADState);
}
