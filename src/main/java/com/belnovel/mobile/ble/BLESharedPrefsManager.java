/*
 * Stores BLE settings in two private preference files. One maps each device's MAC address to an
 * integer anchor. The other holds the set of passive peripherals as ids in string form. Every
 * method gets the application context and opens the file on each call, so none of them keeps
 * state.
 */
package com.belnovel.mobile.ble;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnovel.mobile.BelnovelMobile;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class for managing BLE specific preferences.
 */
class BLESharedPrefsManager {

    // Constants
    static final String PASSIVE_PREFS_NAME = "belnovel.ble.pref",
            ANCHOR_PREFS_NAME = "belnovel.anchors.pref",
            KEY_PASSIVE_PERIPHERALS = "passivePeripherals";

    /** Clear known anchor values */
    public static void clearAnchors() {
        Context context = BelnovelMobile.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(ANCHOR_PREFS_NAME, Context.MODE_PRIVATE);
        // apply() writes asynchronously and removes every key in the anchors file, for all devices
        // at once.
        sharedPreferences.edit().clear().apply();
    }

    public static int getAnchorForDevice(String macAddress) {
        Context context = BelnovelMobile.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(ANCHOR_PREFS_NAME, Context.MODE_PRIVATE);
        // Devices never saved return 0, the same value a negative anchor is stored as.
        return sharedPreferences.getInt(macAddress, 0);
    }

    public static Set<BluetoothPeripheral> getPassivePeripherals() {
        Context context = BelnovelMobile.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PASSIVE_PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to an empty set when the key is absent; the returned set is only read here,
        // never modified.
        Set<String> stringSet = sharedPreferences.getStringSet(KEY_PASSIVE_PERIPHERALS, new HashSet<String>());
        Set<BluetoothPeripheral> peripherals = new HashSet<>();
        for (String peripheralId : stringSet) {
            try {
                // Ids are parsed back to ints, and ids that map to no known peripheral are
                // dropped, so the result can be smaller than what was stored.
                BluetoothPeripheral peripheral = BluetoothPeripheral.getPeripheralForID(Integer.parseInt(peripheralId));
                if (peripheral != null) {
                    peripherals.add(peripheral);
                }
            } catch (NumberFormatException e) {
                // Skip ids that are not numeric
            }
        }
        return peripherals;
    }

    /**
     * Persist the current anchor value for the given device
     */
    public static void saveAnchorForDevice(String macAddress, int anchor) {
        Context context = BelnovelMobile.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(ANCHOR_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor anchorEditor = sharedPreferences.edit();
        // Negative anchors are clamped, so saving -3 stores 0.
        anchorEditor.putInt(macAddress, Math.max(0, anchor));
        anchorEditor.apply();
    }

    public static void setPassivePeripherals(Set<BluetoothPeripheral> peripheralIDs) {
        Set<String> stringSet = new HashSet<>();
        if (peripheralIDs != null) {
            for (BluetoothPeripheral bluetoothPeripheral : peripheralIDs) {
                // SharedPreferences holds only string sets, so each id is stored in decimal text
                // form.
                String peripheralID = "" + bluetoothPeripheral.getPeripheralID();
                stringSet.add(peripheralID);
            }
        }
        Context context = BelnovelMobile.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PASSIVE_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(KEY_PASSIVE_PERIPHERALS, stringSet);
        // commit() writes synchronously, unlike the apply() used for anchors; a null argument
        // stores an empty set.
        editor.commit();
    }
}
