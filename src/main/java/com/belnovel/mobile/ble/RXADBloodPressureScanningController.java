/*
 * Adds nothing of its own: every pairing step comes from RxADScanningController, with the device
 * and peripheral passed straight to it.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;

/**
 * Pairs an A&D blood pressure monitor with the same A&D pairing flow as the scale: bond, set the
 * clock and clear the device's reading buffer.
 */
class RXADBloodPressureScanningController extends RxADScanningController {

    RXADBloodPressureScanningController(RxBleDevice device, BluetoothPeripheral bluetoothPeripheral) {
        super(device, bluetoothPeripheral);
    }
}
