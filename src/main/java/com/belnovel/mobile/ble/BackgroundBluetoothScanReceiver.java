/*
 * Receives the broadcasts that the system BLE scanner sends through its pending intent. For the
 * read action on Android O or newer, it hands the intent to the background peripheral scanner, and
 * scan errors are only logged.
 */
package com.belnovel.mobile.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.belnovel.common.BelnovelLog;

public class BackgroundBluetoothScanReceiver extends BroadcastReceiver {
    private IBelnovelBluetoothManager bluetoothManager;
    public static final String ACTION_READ = "read_from_peripheral";

    private void handleOreoPeripheralIntent(Intent intent) throws BleScanException {
        bluetoothManager.getBackgroundPeripheralScanner().onBackgroundScanResult(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched on every broadcast because the system creates the receiver instance, so the
        // field holds no state between broadcasts.
        bluetoothManager = BelnovelBluetoothManager.getInstance();
        String action = intent.getAction();
        if (ACTION_READ.equals(action)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    handleOreoPeripheralIntent(intent);
                } catch (BleScanException e) {
                    BelnovelLog.e(e);
                }
            }
        }
    }
}
