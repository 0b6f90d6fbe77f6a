/*
 * Base for controllers that read from a peripheral: it fixes the controller mode to READ and gives
 * subclasses shared names for the states and events of their state machine.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;

abstract class BLEReadingController extends BluetoothController {

    /**
     * These values are only labels; subclasses must use the same strings when defining and firing
     * transitions.
     */
    protected static final String
            FSM_STATE_SERVICE_DISCOVERY = "stateServiceDiscovery",
            FSM_STATE_READING = "stateReading", FSM_STATE_READING_FAIL = "stateReadingFail",
            FSM_STATE_READING_SUCCESS = "stateReadingSuccess", FSM_STATE_DONE = "stateDone";

    protected static final String
            FSM_EVENT_READ_FAIL = "eventReadFail", FSM_EVENT_READ_SUCCESS = "eventReadSuccess",
            FSM_EVENT_RECORD_RECEIVED = "eventRecordReceived",
            FSM_EVENT_ALL_RECORDS_RECEIVED = "eventAllRecordsReceived";

    protected BLEReadingController(RxBleDevice bluetoothDevice,
                                   BluetoothPeripheral bluetoothPeripheral){
        super(bluetoothDevice, bluetoothPeripheral);
    }

    @Override
    protected ControllerMode operation() {
        return ControllerMode.READ;
    }
}
