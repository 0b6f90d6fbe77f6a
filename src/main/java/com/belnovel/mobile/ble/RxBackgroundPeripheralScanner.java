package com.belnovel.mobile.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jakewharton.rxrelay2.PublishRelay;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wraps background BLE scanning in Rx: results arrive through a relay fed by
 * onBackgroundScanResult, so the returned observables stay silent until the scanning service or
 * background scanner delivers something.
 */
class RxBackgroundPeripheralScanner {
    // Internal state
    private final PublishRelay<PeripheralScanResult> scanResultPublishRelay = PublishRelay.create();
    /**
     * Defaults to the foreground-service path below API 26; from API 26 on it defaults to the
     * background scanner unless setPreferForegroundService(true) is called.
     */
    private boolean preferForegroundService = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;

    // Services
    private final Context context;
    private final RxBleClient rxBleClient;
    private final RxBlePeripheralScanner peripheralScanner;
    private final BackgroundPeripheralScanner backgroundPeripheralScanner;

    // BluetoothController state
    private final Map<String, Long> lastScanTimes;

    /**
     * Rx wrapper around the RxBlePeripheralScanner tailor made to work with Background Scanning
     *
     * @param context                    application context
     * @param rxBleClient                RxBleClient used to read the background scan results
     * @param peripheralScanner          RxBlePeripheralScanner used to query the state of
     *                                   scanning
     * @param backgroundPeripheralScanner BackgroundPeripheralScanner used to start and stop
     *                                   the background scan
     * @param lastScanTimes              a map of when devices were last seen
     */
    RxBackgroundPeripheralScanner(Context context, RxBleClient rxBleClient, RxBlePeripheralScanner peripheralScanner,
                                  BackgroundPeripheralScanner backgroundPeripheralScanner,
                                  Map<String, Long> lastScanTimes) {
        this.context = context;
        this.rxBleClient = rxBleClient;
        this.peripheralScanner = peripheralScanner;
        this.backgroundPeripheralScanner = backgroundPeripheralScanner;
        this.lastScanTimes = lastScanTimes;
    }

    // Results pushed into the relay, limited for peripheral 39 to the paired user index,
    // recording the time each device was last seen.
    private Observable<PeripheralScanResult> backgroundScanResults() {
        return scanResultPublishRelay
                .filter(peripheralScanResult -> {
                    // Peripheral 39 results pass only when the 0x181D service data carries a byte
                    // equal to the paired user index; without session data, an index or service
                    // data they are dropped.
                    if (peripheralScanResult.getPeripheral().getPeripheralID() == 39) {
                        Map<?, ?> sessionData = peripheralScanResult.getPeripheral().getSessionData(peripheralScanResult.getDevice().getMacAddress());
                        if (sessionData != null) {
                            Integer pairedUserIndex = (Integer) sessionData.get("pairedUserIndex");
                            if (pairedUserIndex != null) {
                                byte[] serviceData = peripheralScanResult.getScanRecord().getServiceData(CompatBluetoothUuid.getParcelUUIDfrom16BitCode("181D"));
                                if (serviceData != null && serviceData.length > 0) {
                                    for (byte d : serviceData) {
                                        // Any byte position can match, so a record containing the
                                        // index anywhere passes, e.g. service data {0x02, 0x01}
                                        // passes for pairedUserIndex 1.
                                        if (d == pairedUserIndex.byteValue()) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                        return false;
                    }
                    // Results from every other peripheral pass unfiltered.
                    return true;
                })
                .doOnNext(peripheralScanResult -> lastScanTimes.put(peripheralScanResult.getDevice().getMacAddress(), peripheralScanResult.getScanTime()));
    }

    // Maps the scan results delivered in the intent to distinct peripheral scan results
    private List<PeripheralScanResult> parseScanResults(Intent intent) throws BleScanException {
        final List<PeripheralScanResult> peripheralScanResults = new ArrayList<>();

        // May throw BleScanException while reading the intent; it propagates out of
        // onBackgroundScanResult(Intent) and nothing is pushed.
        for (ScanResult scanResult : rxBleClient.getBackgroundScanner().onScanResultReceived(intent)) {
            // Duplicates are removed only within one ScanResult's mapping, by MAC address; the
            // same device across separate ScanResults in one intent can still appear more than
            // once.
            PeripheralScanHelper.mapToPeripheralResult(scanResult, BLESharedPrefsManager.getPassivePeripherals())
                    .distinct(peripheralScanResult -> peripheralScanResult.getDevice().getMacAddress())
                    .blockingForEach(peripheralScanResults::add);
        }
        return peripheralScanResults;
    }

    // Manual cancellation of the Background Scan + stopService(this.context)
    void cancelBackgroundScan() {
        // The background scanner is only started on API 26 and above, so it is only stopped there;
        // the service is stopped on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            backgroundPeripheralScanner.stopScan();
        }
        Intent intent = new Intent(context, BluetoothScanningService.class);
        context.stopService(intent);
    }

    // Parses the intent and writes its results into the Rx stream
    void onBackgroundScanResult(Intent intent) {
        onBackgroundScanResult(parseScanResults(intent));
    }

    // Insert scanResults into the scanResultsRx stream.
    void onBackgroundScanResult(List<PeripheralScanResult> peripheralScanResults) {
        for (PeripheralScanResult peripheralScanResult : peripheralScanResults) {
            scanResultPublishRelay.accept(peripheralScanResult);
        }
    }

    /**
     * Starts a background scan
     * <p>
     * Below API 26 the scanning service is started. From API 26 on, a foreground service is
     * started if preferred; otherwise the background scanner is started once scanning is ready.
     *
     * @param peripherals Peripherals to scan for.
     * @return Observable of the background scan results.
     */
    Observable<PeripheralScanResult> scanInBackground(Set<BluetoothPeripheral> peripherals) {
        Intent intent = new Intent(context, BluetoothScanningService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (preferForegroundService) {
                context.startForegroundService(intent);
            } else {
                // Waits for the scanner to report READY_TO_SCAN before starting; switchMap drops
                // the previous result stream whenever the scan state changes, and any other state
                // emits nothing.
                return peripheralScanner
                        .observeScanState()
                        .switchMap(scanState -> {
                            if (scanState == RxBlePeripheralScanner.ScanState.READY_TO_SCAN) {
                                // Started again on each READY_TO_SCAN emission, not just the
                                // first.
                                backgroundPeripheralScanner.startScan(peripherals);
                                return backgroundScanResults();
                            } else {
                                return Observable.never();
                            }
                        });
            }
        } else {
            context.startService(intent);
        }

        // Reached for the service paths; results depend on BluetoothScanningService forwarding
        // them into onBackgroundScanResult.
        return backgroundScanResults();
    }

    /**
     * Overrides which background scanning technology to use on API 26 and above.
     * <p>
     * If `preferForegroundService` is set to true, a foreground service will be started.
     * If `preferForegroundService` is set to false, the background scanner will be used.
     *
     * @param preferForegroundService whether to use a foreground service
     */
    void setPreferForegroundService(boolean preferForegroundService) {
        // Read only when scanInBackground is called, so it changes later scans, not one already
        // running.
        this.preferForegroundService = preferForegroundService;
    }
}
