/*
 * Fixes the Omron flow to READ mode; the device-specific subclasses still provide parseRecord.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;

@SuppressWarnings({"unused", "WeakerAccess"})
abstract class RxBleOmronReadingController extends RxBleOmronController {

    protected RxBleOmronReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    @Override
    protected ControllerMode operation() {
        return ControllerMode.READ;
    }

}
