/*
 * Translates each connectivity state reported by the RxAndroidBle client into the scanner's own
 * ScanState, so scanning code reacts to a single enum. It is an RxJava Function, so it can be
 * applied in a map step.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleClient;

import io.reactivex.functions.Function;

class BleScanStateMapper implements Function<RxBleClient.State, RxBlePeripheralScanner.ScanState> {

    @Override
    public RxBlePeripheralScanner.ScanState apply(RxBleClient.State state) {
        switch (state) {
            case BLUETOOTH_NOT_AVAILABLE:
                return RxBlePeripheralScanner.ScanState.BLUETOOTH_NOT_AVAILABLE;
            case LOCATION_PERMISSION_NOT_GRANTED:
                return RxBlePeripheralScanner.ScanState.LOCATION_PERMISSIONS_NEEDED;
            case BLUETOOTH_NOT_ENABLED:
                return RxBlePeripheralScanner.ScanState.BLUETOOTH_OFF;
            case LOCATION_SERVICES_NOT_ENABLED:
                return RxBlePeripheralScanner.ScanState.LOCATION_OFF;
            case READY:
                return RxBlePeripheralScanner.ScanState.READY_TO_SCAN;
            // Any state without a case above is reported as Bluetooth not available, so scanning
            // is never treated as ready for it.
            default:
                return RxBlePeripheralScanner.ScanState.BLUETOOTH_NOT_AVAILABLE;
        }
    }
}
