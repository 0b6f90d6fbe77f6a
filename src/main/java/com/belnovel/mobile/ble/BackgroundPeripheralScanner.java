/*
 * Runs a low-power system BLE scan that reports matches by broadcast instead of by callback.
 * startScan builds one filter per peripheral that has a broadcasting service UUID, adds a
 * manufacturer data filter for peripheral 17, and registers a pending intent aimed at
 * BackgroundBluetoothScanReceiver. stopScan rebuilds the same pending intent to unregister it and
 * then cancels it.
 */
package com.belnovel.mobile.ble;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;

import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.BelnovelMobile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

class BackgroundPeripheralScanner {

    private final BluetoothAdapter bluetoothAdapter;
    private final ScanSettings scanSettings;

    private Context context;

    /**
     * Create a new instance of a Background scanner for the given context
     */
    BackgroundPeripheralScanner(Context context) {
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();

        // Every matching advertisement is delivered, at balanced power, with sticky matching and
        // one advertisement needed before a match is reported.
        scanSettings = new ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .setMatchMode(ScanSettings.MATCH_MODE_STICKY)
                .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                .build();
    }

    private static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, BackgroundBluetoothScanReceiver.class);
        intent.setAction(BackgroundBluetoothScanReceiver.ACTION_READ);
        // The fixed request code and action make each call build an equal PendingIntent, so the
        // one passed to stopScan matches the one registered in startScan.
        return PendingIntent.getBroadcast(BelnovelMobile.getApplicationContext(), 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    void addManufacturerDataFilter(int peripheralId, ScanFilter.Builder scanFilterBuilder) {
        switch (peripheralId) {
            // only peripheral 17 requires manufacturer data
            case 17: {
                RxAdvertisedReadingController.ScaleConfig config = RxScaleAdvertisedConfigFactory.getScaleConfig(peripheralId);
                // requireNonNull throws if no scale config exists for the id. Of the nine bytes
                // only index 6 is compared, and the mask 1 means only its lowest bit must equal
                // the lowest bit of settledBitValue.
                byte[] manufacturerData = {
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        (byte) Objects.requireNonNull(config).settledBitValue,
                        0,
                        0};
                byte[] manufacturerMask = new byte[]{0, 0, 0, 0,
                        0, 0, 1, 0, 0
                };
                scanFilterBuilder.setManufacturerData(config.manufacturerId, manufacturerData, manufacturerMask);
                break;
            }
            default:
                break;
        }
    }

    List<ScanFilter> getScanFilters(Set<BluetoothPeripheral> peripherals) {
        List<ScanFilter> filters = new ArrayList<>();
        for (BluetoothPeripheral peripheral : peripherals) {
            BelnovelLog.d("Adding peripheral to background scan: " + peripheral.getPeripheralID());
            // Peripherals without a broadcasting service get no filter, so the list can be shorter
            // than the set.
            if (peripheral.getBroadcastingService() != null) {
                UUID broadcastingUuid = peripheral.getBroadcastingService();
                BelnovelLog.d("With broadcasting uuid: : " + broadcastingUuid.toString());
                ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();
                scanFilterBuilder.setServiceUuid(new ParcelUuid(broadcastingUuid));
                addManufacturerDataFilter(peripheral.getPeripheralID(), scanFilterBuilder);

                filters.add(scanFilterBuilder.build());
            }
        }
        return filters;
    }

    void startScan(Set<BluetoothPeripheral> peripherals) {
        BelnovelLog.d("Starting Android passive background scanning.");
        // With no adapter or LE scanner available, no scan is started and no error is raised.
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (bluetoothLeScanner != null) {
            List<ScanFilter> filters = getScanFilters(peripherals);
            bluetoothLeScanner.startScan(filters, scanSettings, createPendingIntent(context));
        }
    }

    void stopScan() {
        BelnovelLog.d("Stopping Android passive background scanning.");
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(createPendingIntent(context));
        }
        // The cancel runs even without a scanner, so the registered intent can no longer deliver.
        createPendingIntent(context).cancel();
    }

    /**
     * Takes the adapter and settings as given instead of reading them from the system service.
     */
    BackgroundPeripheralScanner(Context context, BluetoothAdapter bluetoothAdapter, ScanSettings scanSettings) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.scanSettings = scanSettings;
    }
}
