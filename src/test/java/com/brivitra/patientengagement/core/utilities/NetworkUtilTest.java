/*
 * Checks how NetworkUtil.getNetworkType classifies the active network from its transport types,
 * faking the capabilities through Robolectric shadows. A VPN transport alone gives the VPN type,
 * wifi or cellular beside it wins, and no transports give NONE.
 */
package com.brivitra.patientengagement.core.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    /**
     * Each call builds fresh capabilities holding only the given transports and sets them on the
     * current active network, so transports from an earlier call do not carry over.
     */
    private int typeWith(int... transports) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(capabilities).addTransportType(transport);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        return NetworkUtil.getNetworkType(context);
    }

    @Test
    public void underlyingTransportWinsOverVpn() {
        assertEquals(NetworkUtil.NETWORK_TYPE_WIFI, typeWith(NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_WIFI));
        assertEquals(NetworkUtil.NETWORK_TYPE_CELLULAR, typeWith(NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_CELLULAR));
        assertEquals(NetworkUtil.NETWORK_TYPE_VPN, typeWith(NetworkCapabilities.TRANSPORT_VPN));
        assertEquals(NetworkUtil.NETWORK_TYPE_NONE, typeWith());
    }
}
