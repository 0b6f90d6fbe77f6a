package com.belnovel.mobile.ble;

import com.belnovel.mobile.record.Record;

import java.util.List;

/**
 * Listener used by a {@link BluetoothController} to communicate status and results of
 * Bluetooth operations that use a {@link BluetoothController}, such as data transfer
 * or pairing
 */
interface BluetoothControllerListener {
    /**
     * Run upon an onSuccess operation for the controller
     * @param bluetoothController the controller that is currently being used
     * @param records the finalized records the controller returns
     */
    void onSuccess( BluetoothController bluetoothController,  List<Record> records);
    /**
     * Run upon an onFail operation for the controller
     * @param bluetoothController the controller that is currently being used
     * @param bluetoothError the error code that occurred with the controller
     */
    void onFail( BluetoothController bluetoothController,  BluetoothError bluetoothError);
}
