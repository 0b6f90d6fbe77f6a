/*
 * Base for controllers that scan and pair: it reports SCAN as the controller mode and names the
 * pair-fail and pair-success states for subclasses.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;

abstract class BLEScanningController extends BluetoothController {

    protected static final String
            FSM_STATE_PAIR_FAIL = "statePairFail", FSM_STATE_PAIR_SUCCESS = "statePairSuccess";

    protected BLEScanningController(RxBleDevice bluetoothDevice,
                                    BluetoothPeripheral bluetoothPeripheral){
        super(bluetoothDevice, bluetoothPeripheral);
    }

    @Override
    protected ControllerMode operation() {
        return ControllerMode.SCAN;
    }
}
