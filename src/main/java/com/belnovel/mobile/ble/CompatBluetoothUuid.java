/*
 * Builds UUIDs for the 4-character SIG codes used across the package and passes full UUID strings
 * through unchanged, so callers can name services either way.
 */
package com.belnovel.mobile.ble;

import android.os.ParcelUuid;

import java.util.UUID;

/**
 * Widens 16-bit Bluetooth SIG codes such as "2A2B" into full UUIDs on the SIG base UUID.
 */
final class CompatBluetoothUuid {

    private static final String BASE_UUID_FORMAT = "0000%s-0000-1000-8000-00805f9b34fb";

    private CompatBluetoothUuid() {
    }

    /**
     * "2A2B" gives 00002a2b-0000-1000-8000-00805f9b34fb.
     */
    static UUID getUUIDfrom16BitCode(String code) {
        return UUID.fromString(String.format(BASE_UUID_FORMAT, code.toLowerCase()));
    }

    static ParcelUuid getParcelUUIDfrom16BitCode(String code) {
        return new ParcelUuid(getUUIDfrom16BitCode(code));
    }

    /**
     * Takes either a 16-bit code of 4 characters or a full UUID string.
     */
    static UUID getUUIDfromString(String uuid) {
        // Length alone decides: any 4-character string is treated as a code, and anything else
        // must be a full UUID or UUID.fromString throws.
        return uuid.length() == 4 ? getUUIDfrom16BitCode(uuid) : UUID.fromString(uuid);
    }
}
