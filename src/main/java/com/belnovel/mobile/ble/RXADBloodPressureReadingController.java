/*
 * Blood-pressure reading controller that differs from its parent only by allowing three GATT
 * connection retries.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;

class RXADBloodPressureReadingController extends RxBloodPressureReadingController {

    RXADBloodPressureReadingController(RxBleDevice device, BluetoothPeripheral bluetoothPeripheral) {
        super(device, bluetoothPeripheral);
        numberOfGattConnectRetriesAllowed = 3;
    }
}
