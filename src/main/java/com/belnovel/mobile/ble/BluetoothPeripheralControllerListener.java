/*
 * Reports discovered peripherals, then the success of a pair or read with its records, or its
 * failure with a BluetoothError.
 */
package com.belnovel.mobile.ble;

import com.belnovel.mobile.record.Record;

import java.util.List;

/**
 * Told how a {@link BluetoothPeripheralController} pair or read went.
 */
public interface BluetoothPeripheralControllerListener {

    /**
     * Passes both the controller and the peripheral, so one listener can serve several
     * controllers.
     */
    void onPeripheralDiscovered(BluetoothPeripheralController controller, BluetoothPeripheral peripheral);

    /**
     * For a read, returning false keeps the records from being submitted to the session.
     */
    boolean onSuccess(BluetoothPeripheralController controller, BluetoothPeripheral peripheral, List<Record> records);

    void onFail(BluetoothPeripheralController controller, BluetoothPeripheral peripheral, BluetoothError error);
}
