/*
 * Turns RxAndroidBle scanning into streams of PeripheralScanResult for known peripherals.
 * observeScanState is the common entry point: it emits the current adapter state and then every
 * change. scanInBackground, scanInForeground and scanForDevice each switchMap over that state
 * stream, so a state change disposes the running scan and picks a new branch. Scans are built by
 * createScanObservable, which turns the peripherals into filters through createFilters and maps
 * raw results back through PeripheralScanHelper. Foreground results also record a last-seen time
 * per MAC address in the map given to the constructor.
 */
package com.belnovel.mobile.ble;

import android.os.ParcelUuid;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.ble.exceptions.BelnovelBluetoothError;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

class RxBlePeripheralScanner {

    private final RxBleClient client;
    /**
     * Background scans use balanced mode and foreground scans use low latency; both use
     * CALLBACK_TYPE_ALL_MATCHES, so every matching advertisement is reported, not only the first
     * one.
     */
    private ScanSettings backgroundScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build();
    private ScanSettings foregroundScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build();
    /**
     * Keyed by MAC address, with values taken from getScanTime; it is the caller's map instance,
     * and only scanInForeground writes to it.
     */
    private Map<String, Long> lastSeenTimes;

    RxBlePeripheralScanner(RxBleClient client, Map<String, Long> lastSeenTimes) {
        this.client = client;
        this.lastSeenTimes = lastSeenTimes;
    }

    /**
     * Builds one filter per peripheral that has a broadcasting service UUID, and adds manufacturer
     * data to it through PeripheralScanHelper. Peripherals without a service are skipped, and so
     * is any peripheral whose builder throws, so the list can be shorter than the set or empty.
     */
    List<ScanFilter> createFilters(Set<BluetoothPeripheral> peripherals) {
        List<ScanFilter> scanFilters = new ArrayList<>();
        for (BluetoothPeripheral peripheral : peripherals) {
            if (peripheral.getBroadcastingService() != null) {
                try {
                    UUID uuid = peripheral.getBroadcastingService();
                    ScanFilter.Builder builder = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid));
                    PeripheralScanHelper.addManufacturerDataFilter(peripheral, builder);
                    scanFilters.add(builder.build());
                } catch (Exception e) {
                }
            }
        }
        return scanFilters;
    }

    /**
     * Collecting the peripherals into a HashSet drops duplicates before the filters are built, so
     * each peripheral adds at most one filter. Each ScanResult is passed to
     * PeripheralScanHelper.mapToPeripheralResult together with the full peripherals collection,
     * and that call may emit zero or more results.
     */
    Observable<PeripheralScanResult> createScanObservable(ScanSettings scanSettings, Collection<BluetoothPeripheral> peripherals) {
        final Set<BluetoothPeripheral> toSearch = new HashSet<>(peripherals);

        final List<ScanFilter> scanFilters = createFilters(toSearch);

        ScanFilter[] scanFilterArray = scanFilters.toArray(new ScanFilter[scanFilters.size()]);

        return client.scanBleDevices(scanSettings, scanFilterArray)
                .flatMap(new Function<ScanResult, Observable<PeripheralScanResult>>() {
                    @Override
                    public Observable<PeripheralScanResult> apply(ScanResult scanResult) {
                        return PeripheralScanHelper.mapToPeripheralResult(scanResult, peripherals);
                    }
                })
                .doOnNext(new Consumer<PeripheralScanResult>() {
                    @Override
                    public void accept(PeripheralScanResult peripheralScanResult) {
                        BelnovelLog.i("Processed Scan result for peripheral");
                        BelnovelLog.d(peripheralScanResult.toString());
                    }
                });
    }

    Observable<ScanState> observeScanState() {
        // Merging with never() keeps the stream open if the library's state stream completes.
        // startWith gives new subscribers the current state right away. distinctUntilChanged stops
        // a repeated state from making the downstream switchMap restart an active scan.
        return client.observeStateChanges()
                .mergeWith(Observable.<RxBleClient.State>never())
                .startWith(client.getState())
                .distinctUntilChanged()
                .map(new BleScanStateMapper());
    }

    /**
     * Scans for one already known device by MAC address. An unusable adapter or missing location
     * state is turned into a BelnovelBluetoothError instead of waiting.
     */
    Observable<PeripheralScanResult> scanForDevice(final RxBleDevice rxBleDevice, final BluetoothPeripheral bluetoothPeripheral) {
        // Matches on the device's MAC address only, so the given peripheral has no effect on which
        // advertisements match.
        ScanFilter scanFilter = new ScanFilter.Builder()
                .setDeviceAddress(rxBleDevice.getMacAddress())
                .build();

        return observeScanState()
                .switchMap(new Function<ScanState, ObservableSource<? extends ScanResult>>() {
                    @Override
                    public ObservableSource<? extends ScanResult> apply(ScanState scanState) {
                        switch (scanState) {
                            case BLUETOOTH_OFF:
                            case BLUETOOTH_NOT_AVAILABLE:
                                return Observable.error(new BelnovelBluetoothError(BluetoothError.BluetoothTurnedOff));
                            case LOCATION_OFF:
                            case LOCATION_PERMISSIONS_NEEDED:
                                return Observable.error(new BelnovelBluetoothError(BluetoothError.InvalidPermissions));
                            default:
                                // READY_TO_SCAN and any state not listed above both start a
                                // low-latency scan. This stream has no timeout, so it runs until
                                // it is disposed or the state changes.
                                return client.scanBleDevices(foregroundScanSettings, scanFilter);
                        }
                    }
                })
                .map(new Function<ScanResult, PeripheralScanResult>() {
                    @Override
                    public PeripheralScanResult apply(ScanResult scanResult) {
                        // Every result is attributed to the given peripheral rather than being
                        // looked up again, because the address filter already pins the device.
                        return new PeripheralScanResult(bluetoothPeripheral, scanResult.getBleDevice(), scanResult.getScanRecord(), scanResult.getCallbackType(), scanResult.getTimestampNanos());
                    }
                })
                .doOnNext(new Consumer<PeripheralScanResult>() {
                    @Override
                    public void accept(PeripheralScanResult peripheralScanResult) {
                        BelnovelLog.i("Processed Scan result for peripheral");
                        BelnovelLog.d(peripheralScanResult.toString());
                    }
                });
    }

    /**
     * Only BLUETOOTH_NOT_AVAILABLE ends the stream with an error. For example, BLUETOOTH_OFF maps
     * to never(), so the stream waits quietly, and a later READY_TO_SCAN starts a balanced
     * background scan through createScanObservable.
     */
    Observable<PeripheralScanResult> scanInBackground(final Collection<BluetoothPeripheral> peripherals) {
        return observeScanState()
                .switchMap(new Function<ScanState, ObservableSource<? extends PeripheralScanResult>>() {
                    @Override
                    public ObservableSource<? extends PeripheralScanResult> apply(ScanState state) throws Exception {
                        switch (state) {
                            case BLUETOOTH_NOT_AVAILABLE:
                                return Observable.error(new BluetoothStateException(state));
                            case READY_TO_SCAN:
                                return createScanObservable(backgroundScanSettings, peripherals);
                            default:
                                return Observable.never();
                        }
                    }
                });
    }

    /**
     * Unlike the background scan, any state other than READY_TO_SCAN fails at once, including the
     * first state emitted on subscribe. The timeout of getConnectionTimeoutInterval seconds covers
     * the wait for the first result and each gap after it, and it fails the stream with a
     * TimeoutException.
     */
    Observable<PeripheralScanResult> scanInForeground(final BluetoothPeripheral peripheral) {
        return observeScanState()
                .switchMap(new Function<ScanState, ObservableSource<? extends PeripheralScanResult>>() {

                    @Override
                    public ObservableSource<? extends PeripheralScanResult> apply(ScanState scanState) throws Exception {
                        switch (scanState) {
                            case READY_TO_SCAN:
                                return createScanObservable(foregroundScanSettings, Collections.singleton(peripheral));
                            default:
                                return Observable.error(new BluetoothStateException(scanState));
                        }
                    }
                })
                .doOnNext(new Consumer<PeripheralScanResult>() {
                    @Override
                    public void accept(PeripheralScanResult peripheralScanResult) {
                        // Records the time of the latest sighting under the device's MAC address,
                        // overwriting any earlier value in the shared map.
                        lastSeenTimes.put(peripheralScanResult.getDevice().getMacAddress(), peripheralScanResult.getScanTime());
                    }
                }).timeout(peripheral.getConnectionTimeoutInterval(), TimeUnit.SECONDS);
    }

    Observable<PeripheralScanResult> createScanObservable(Collection<BluetoothPeripheral> peripherals) {
        // No callback type is set here, so the library default applies, unlike the two preset
        // settings fields.
        return createScanObservable(new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(), peripherals);
    }

    enum ScanState {
        BLUETOOTH_NOT_AVAILABLE, // basically - no Bluetooth on device
        LOCATION_PERMISSIONS_NEEDED, // Location permission not granted
        BLUETOOTH_OFF,
        LOCATION_OFF, // Bluetooth is on, location permission is granted, but location services are disabled
        /**
         * READY_TO_SCAN is the only state that starts a scan in scanInBackground and
         * scanInForeground.
         */
        READY_TO_SCAN,
    }

}
