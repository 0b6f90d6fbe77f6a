/*
 * Builds the Bluetooth LE scan filters and settings for peripheral scanning, and turns one raw
 * scan result into at most one PeripheralScanResult. createFilters makes one ScanFilter per
 * peripheral that has a broadcasting service, and addManufacturerDataFilter adds a
 * manufacturer-data constraint for peripheral IDs 16 and 17. The two ScanSettings are shared
 * static instances that differ only in scan mode. mapToPeripheralResult orders the candidate
 * peripherals, keeps those whose name pattern and service UUID match the result, and emits only
 * the first.
 */
package com.belnovel.mobile.ble;

import android.os.ParcelUuid;

import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

class PeripheralScanHelper {

    /**
     * Balanced scan mode that reports every matching advertisement; built once when the class
     * loads and shared by all callers.
     */
    private static ScanSettings backgroundScanSettings = new
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .build();
    /**
     * Low-latency counterpart of the background settings, also reporting every match.
     */
    private static ScanSettings foregroundScanSettings = new
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .build();

    /**
     * Only peripheral IDs 16 and 17 get a manufacturer-data constraint; for any other ID the
     * builder is left untouched. RxScaleAdvertisedConfigFactory supplies the manufacturer ID and
     * settledBitValue for the ID.
     */
    static void addManufacturerDataFilter(BluetoothPeripheral peripheral, ScanFilter.Builder builder) {
        int peripheralId = peripheral.getPeripheralID();
        if (peripheralId == 16 ||
                peripheralId == 17) {
            RxAdvertisedReadingController.ScaleConfig scaleConfig = RxScaleAdvertisedConfigFactory.getScaleConfig(peripheralId);
            final byte[] manufacturerData = new byte[]{
                    0x00,
                    0,
                    0,
                    0,
                    0,
                    0,
                    (byte) scaleConfig.settledBitValue,
                    0,
                    0
            };
            // Under Android scan-filter mask rules only bit 0 of byte 6 is compared, so an
            // advertisement matches when that bit equals the low bit of settledBitValue; every
            // other byte is ignored.
            final byte[] manufacturerDataMask = new byte[]{
                    0x00,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0x01,
                    0,
                    0
            };
            builder.setManufacturerData(scaleConfig.manufacturerId, manufacturerData, manufacturerDataMask);
        }
    }

    /**
     * A peripheral with no broadcasting service produces no filter, and an exception while
     * building a filter is swallowed, so that peripheral is left out; the returned list can be
     * shorter than the input, or empty.
     */
    static List<ScanFilter> createFilters(Collection<BluetoothPeripheral> peripherals) {
        final List<ScanFilter> filters = new ArrayList<>();
        for (BluetoothPeripheral p : peripherals) {
            if (p.getBroadcastingService() == null) {
                continue;
            }
            try {
                UUID serviceId = p.getBroadcastingService();
                ScanFilter.Builder builder = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceId));
                addManufacturerDataFilter(p, builder);
                filters.add(builder.build());
            } catch (Exception ignored) {

            }
        }
        return filters;
    }

    public static ScanSettings getBackgroundScanSettings() {
        return backgroundScanSettings;
    }

    public static ScanSettings getForegroundScanSettings() {
        return foregroundScanSettings;
    }

    static Observable<PeripheralScanResult> mapToPeripheralResult(final ScanResult scanResult,
                                                                  Collection<BluetoothPeripheral> peripherals) {
        final ArrayList<BluetoothPeripheral> peripheralsList = new ArrayList<>(peripherals);
        // Sorts a copy by ascending peripheral ID, except that 1001 goes before 1000; IDs 1000,
        // 1001 and 5 come out as 5, 1001, 1000. The order matters because only the first matching
        // peripheral is emitted.
        Collections.sort(peripheralsList, new Comparator<BluetoothPeripheral>() {
            @Override
            public int compare(BluetoothPeripheral a, BluetoothPeripheral b) {
                // peripheral 1001 is checked before peripheral 1000
                if (a.getPeripheralID() == 1001 &&
                        b.getPeripheralID() == 1000)
                    return -1;
                if (a.getPeripheralID() == 1000 &&
                        b.getPeripheralID() == 1001)
                    return 1;
                return a.getPeripheralID() - b.getPeripheralID();
            }
        });
        // Emits at most one result; if no peripheral matches, the returned Observable completes
        // empty.
        return Observable.fromIterable(peripheralsList)
                .filter(new Predicate<BluetoothPeripheral>() {
                    @Override
                    public boolean test(BluetoothPeripheral p) {
                        // A peripheral matches by name if its pattern matches either the name in
                        // the scan record or the device's own name; the service check runs only
                        // after a name match.
                        boolean hasName = p.matchesRegexPattern(scanResult.getScanRecord().getDeviceName()) ||
                                p.matchesRegexPattern(scanResult.getBleDevice().getName());
                        boolean hasService = false;
                        if (hasName) {
                            // A missing UUID list counts as no match. The test is a
                            // case-insensitive substring check, so the peripheral's UUID string
                            // only has to appear somewhere inside an advertised UUID's text.
                            List<ParcelUuid> serviceUuids = scanResult.getScanRecord().getServiceUuids();
                            if (serviceUuids == null) serviceUuids = new ArrayList<>();
                            for (ParcelUuid uuid : serviceUuids) {
                                if (uuid.toString().toLowerCase().contains(p.getBroadcastingServiceUUID().toLowerCase())) {
                                    hasService = true;
                                    break;
                                }
                            }
                        }
                        return hasName && hasService;
                    }
                })
                .map(new Function<BluetoothPeripheral, PeripheralScanResult>() {
                    @Override
                    public PeripheralScanResult apply(BluetoothPeripheral p) {
                        // The scan timestamp is converted from nanoseconds to milliseconds by
                        // truncation, so 1,999,999 ns becomes 1 ms.
                        return new PeripheralScanResult(p,
                                scanResult.getBleDevice(),
                                scanResult.getScanRecord(),
                                scanResult.getCallbackType(),
                                TimeUnit.MILLISECONDS.convert(scanResult.getTimestampNanos(), TimeUnit.NANOSECONDS));
                    }
                })
                .firstElement()
                .toObservable();
    }
}
