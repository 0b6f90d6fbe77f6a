package com.belnovel.mobile.ble;

/**
 * Exception representing an issue with the Bluetooth radio state.
 *
 *
 */
class BluetoothStateException extends RuntimeException {

    private final RxBlePeripheralScanner.ScanState state;

    /**
     * Carries the scanner state at the moment of failure so callers can tell why the radio was
     * unusable.
     */
    BluetoothStateException(RxBlePeripheralScanner.ScanState state) {
        super();
        this.state = state;
    }

    public RxBlePeripheralScanner.ScanState getState() {
        return state;
    }


}
