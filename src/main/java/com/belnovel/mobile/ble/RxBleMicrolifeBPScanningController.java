/*
 * Runs the same record fetch as the reading controller, but reports its mode as SCAN.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;

@SuppressWarnings({"WeakerAccess", "unused"})
class RxBleMicrolifeBPScanningController extends RxBleMicrolifeBPReadingController {

    protected RxBleMicrolifeBPScanningController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    @Override
    protected ControllerMode operation() {
        return ControllerMode.SCAN;
    }

}
