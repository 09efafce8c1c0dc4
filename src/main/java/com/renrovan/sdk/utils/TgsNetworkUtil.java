/*
 * Reports whether any network visible to the ConnectivityManager uses VPN transport. A null
 * context, a null manager, no networks, or any exception all give false, and each of these cases
 * is logged. The active network is checked first, and the full list of networks is scanned only if
 * it shows no VPN.
 */
package com.renrovan.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.renrovan.sdk.debug.Debug;

public class TgsNetworkUtil {
    private static final String TAG = "sdktgs.NetworkUtil";
    
    /**
     * VPN 연결 상태를 확인합니다.
     * @param context Application Context
     * @return VPN이 연결되어 있으면 true, 아니면 false
     */
    public static boolean isVPNConnected(Context context) {
        if (context == null) {
            Debug.E(TAG, "Context is null");
            return false;
        }
        
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) 
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            if (connectivityManager == null) {
                Debug.E(TAG, "ConnectivityManager is null");
                return false;
            }
            
            // This is the quick path: a VPN that carries default traffic shows up on the active
            // network, so the method can return without listing every network.
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    Debug.D(TAG, "VPN is connected on active network");
                    return true;
                }
            }
            
            // A VPN can also be present on a network that is not the active one, so each known
            // network's capabilities are checked in turn. The first match returns true.
            Network[] allNetworks = connectivityManager.getAllNetworks();
            if (allNetworks == null || allNetworks.length == 0) {
                Debug.D(TAG, "No networks available");
                return false;
            }
            
            for (Network network : allNetworks) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    Debug.D(TAG, "VPN is connected on network: " + network);
                    return true;
                }
            }
            
            Debug.D(TAG, "No VPN connection found");
            return false;
        } catch (SecurityException e) {
            Debug.E(TAG, "Security exception while checking VPN status: " + e.getMessage());
            return false;
        } catch (Exception e) {
            Debug.E(TAG, "Unexpected error while checking VPN status: " + e.getMessage());
            return false;
        }
    }
}
