package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.auth.PackageAccessException;
import com.belnovel.mobile.record.Record;

import java.util.List;

/**
 * A High Level Interface that shows how to perform Belnovel operations via Bluetooth
 * from beginning to end
 */
interface BluetoothOperationDriver {
    /**
     * Starts the operation. It can throw PackageAccessException before any Bluetooth work begins.
     */
    void performOperation() throws PackageAccessException;

    /**
     * Called with the peripheral and all records collected by the operation.
     */
    void handleSuccess(BluetoothPeripheral peripheral, List<Record> record);

    /**
     * Receives any failure raised during the operation.
     */
    void handleThrowable(Throwable fail);

    /**
     * Cancels the current Bluetooth Operation
     */
    void cancelOperation();

    /**
     * Checks if the Bluetooth operation is currently in progress
     *
     * @return True if an operation is currently running
     */
    boolean operationInProgress();

    RxBleDevice getBluetoothDevice();

    BluetoothPeripheral getBluetoothPeripheral();

}
