/*
 * Reports the transport of the device's active network as one of four int constants. NONE is the
 * default and is only replaced when the transport is recognized.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Utility for network related functionality.
 */
public class NetworkUtil {
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_CELLULAR = 1;
    public static final int NETWORK_TYPE_WIFI = 2;
    public static final int NETWORK_TYPE_VPN = 3;

    /**
     * @param context The application context.
     * @return int representing the active network type. 0 = None, 1 = Cellular, 2 = Wifi, 3 = VPN
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int networkType = NETWORK_TYPE_NONE;

        // A missing connectivity service, no active network, or null capabilities all leave the
        // result as NONE.
        if (connectivityManager != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

            if (networkCapabilities != null) {
                // Wi-Fi is tested first, so a network with several transports, such as Wi-Fi plus
                // VPN, reports Wi-Fi. VPN is returned only when neither Wi-Fi nor cellular is
                // present.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    networkType = NETWORK_TYPE_WIFI;
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    networkType = NETWORK_TYPE_CELLULAR;
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    networkType = NETWORK_TYPE_VPN;
                }
            }
        }

        return networkType;
    }
}
