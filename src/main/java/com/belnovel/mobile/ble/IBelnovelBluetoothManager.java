package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.InvalidUserException;
import com.belnovel.mobile.auth.PackageAccessException;
import com.belnovel.mobile.ble.exceptions.BelnovelBluetoothError;
import com.belnovel.mobile.record.Record;

import java.util.List;

/**
 * One of the responsibilities of IBelnovelBluetoothManager is to perform Bluetooth Peripheral Operations; reading
 * of {@link com.belnovel.mobile.record.Record Record} data from a {@link BluetoothPeripheral BluetoothPeripheral} as well as Pairing a
 * {@link BluetoothPeripheral BluetoothPeripheral}  and an account associated with a {@link com.belnovel.mobile.VitalsSynchronizer VitalsSynchronizer}.
 * <p>
 * These operations utilize a listener model to communicate back any items associated with the operation via a
 * {@link PeripheralReadListener PeripheralReadListener} or a {@link PeripheralPairListener PeripheralPairListener}.
 * This model also returns in those listeners any errors that occur while performing the operation.
 * <p>
 * On a successful operation that returns {@link com.belnovel.mobile.record.Record Record} data associated with a {@link BluetoothPeripheral BluetoothPeripheral}
 * the coresponding {@link PeripheralReadListener#onRecords onRecords} will be called.
 * <p>
 * On a successful pairing attempt, the listener by the name of {@link PeripheralPairListener#onBonded onBonded} will be called.
 * <p>
 * All error handling for the operations will be returned back in the coresponding error() listener callback for a
 * {@link PeripheralReadListener#onError read} or a {@link PeripheralPairListener#onError pair}
 */
interface IBelnovelBluetoothManager {

    /**
     * This interface describes the BelnovelBluetoothManagers components for reading data from a peripheral. It is tied to the
     * {@link IBelnovelBluetoothManager#read(BluetoothPeripheral, String, PeripheralReadListener) read} method and will provide the error and
     * records when the data has been read.
     */
    interface PeripheralReadListener {
        /**
         * The onRecords method is called upon a <b>successful</b> <code>read</code> operation of a {@link BluetoothPeripheral BluetoothPeripheral}
         * for a {@link com.belnovel.mobile.VitalsSynchronizer VitalsSynchronizer} that as a list of {@link Record Record} based on the {@link BluetoothPeripheral BluetoothPeripheral}
         * been setup for that {@link com.belnovel.mobile.VitalsSynchronizer VitalsSynchronizer}.
         *
         * @param macAddress the MAC address of the Bluetooth device that was read
         * @param device     the {@link BluetoothPeripheral BluetoothPeripheral} that is being read from for the specified
         *                   {@link com.belnovel.mobile.auth.BelnovelAuthentication BelnovelAuthentication}
         * @param records    A list of {@link Record Record} based on the {@link BluetoothPeripheral BluetoothPeripheral}.
         * @see IBelnovelBluetoothManager#read(BluetoothPeripheral, String, PeripheralReadListener) read
         */
        void onRecords(String macAddress, BluetoothPeripheral device, List<Record> records);

        /**
         * The onError method is called upon a <b>unsuccessful</b> <code>read</code> operation of a {@link BluetoothPeripheral BluetoothPeripheral}
         * for a {@link com.belnovel.mobile.VitalsSynchronizer VitalsSynchronizer} that has an error associated with it.
         *
         * @param macAddress    the MAC address of the Bluetooth device that was being read
         * @param device the {@link BluetoothPeripheral BluetoothPeripheral} that is being read from for the specified
         *                      {@link com.belnovel.mobile.auth.BelnovelAuthentication BelnovelAuthentication}
         * @param status        the error code with the <code>read</code>, which will be a {@link BelnovelBluetoothError BelnovelBluetoothError}
         * @see IBelnovelBluetoothManager#read(BluetoothPeripheral, String, PeripheralReadListener) read(BluetoothPeripheral, String, PeripheralReadListener)
         */
        void onError(String macAddress, BluetoothPeripheral device, BelnovelBluetoothError status);
    }

    /**
     * This interface describes the BelnovelBluetoothManagers components for pairing a peripheral. It is tied to the
     * {@link IBelnovelBluetoothManager#pair(BluetoothPeripheral, String, PeripheralPairListener) pair} method and will provide the error or
     * the bonded peripheral when pairing has finished.
     */
    interface PeripheralPairListener {
        /**
         * The onBonded method is called upon a <b>successful</b> <code>pair</code> operation of a
         * {@link BluetoothPeripheral BluetoothPeripheral} and the {@link com.belnovel.mobile.auth.BelnovelAuthentication BelnovelAuthentication}
         * for a {@link com.belnovel.mobile.VitalsSynchronizer VitalsSynchronizer}
         *
         * @param macAddress The MAC address of the Bluetooth device that was paired
         * @param device the {@link BluetoothPeripheral BluetoothPeripheral} that is being associated with the the specified
         *                      {@link com.belnovel.mobile.auth.BelnovelAuthentication BelnovelAuthentication} as paired.
         * @see IBelnovelBluetoothManager#pair(BluetoothPeripheral, String, PeripheralPairListener) pair
         */
        void onBonded(String macAddress, BluetoothPeripheral device);

        /**
         * The onError method is called upon a <b>unsuccessful</b> <code>pair</code> operation between a {@link BluetoothPeripheral BluetoothPeripheral}
         * and the {@link com.belnovel.mobile.auth.BelnovelAuthentication BelnovelAuthentication} for a
         * {@link com.belnovel.mobile.VitalsSynchronizer VitalsSynchronizer}.
         *
         * @param macAddress    The MAC address of the Bluetooth device that was being paired
         * @param device the {@link BluetoothPeripheral BluetoothPeripheral} that is being associated with the the specified
         *                      {@link com.belnovel.mobile.auth.BelnovelAuthentication BelnovelAuthentication}
         * @param status        the error code with the {@link IBelnovelBluetoothManager#pair(BluetoothPeripheral, String, PeripheralPairListener) pair}, which will be a
         *                      {@link BelnovelBluetoothError BelnovelBluetoothError}.
         * @see IBelnovelBluetoothManager#pair(BluetoothPeripheral, String, PeripheralPairListener) pair
         */
        void onError(String macAddress, BluetoothPeripheral device, BelnovelBluetoothError status);
    }

    /**
     * This interface describes the BelnovelBluetoothManagers components for scanning for a peripheral. It is tied to the
     * {@link IBelnovelBluetoothManager#scan(BluetoothPeripheral, PeripheralScanListener) scan} method and will provide the error or
     * the scanned peripheral.
     */
    interface PeripheralScanListener {
        /**
         * The onError method is called upon a <b>unsuccessful</b> <code>scan</code> operation of a {@link BluetoothPeripheral BluetoothPeripheral}
         * that has an error associated with it.
         *
         * @param device the {@link BluetoothPeripheral BluetoothPeripheral} that is being scanned for
         * @param status        the error code with the <code>scan</code>, which will be a {@link BelnovelBluetoothError BelnovelBluetoothError}
         * @see IBelnovelBluetoothManager#scan(BluetoothPeripheral, PeripheralScanListener) scan(BluetoothPeripheral, PeripheralScanListener)
         */
        void onError(BluetoothPeripheral device, BelnovelBluetoothError status);

        /**
         * Called with the peripheral that was found and the MAC address of its device.
         */
        void onPeripheralScan(BluetoothPeripheral device, String macAddress);
    }

    /**
     * Returns the scanner used for background peripheral scans.
     */
    RxBackgroundPeripheralScanner getBackgroundPeripheralScanner();

    RxBlePeripheralScanner getPeripheralScanner();

    /**
     * Looks up the RxBleDevice for the given MAC address.
     */
    RxBleDevice getRxDevice(String mac);

    /**
     * Attempts to read any data available on a given BluetoothPeripheral and will be gathered for the supplied
     * {@link PeripheralReadListener PeripheralReadListener} along with any errors if they occur.
     * <p>
     * <p>
     * Once this operation is started, the listener will be continuously activated on device data, and in order
     * to stop listening for data, the device should be shutoff via the {@link android.bluetooth.BluetoothAdapter#disable disable} method.
     *
     * @param bluetoothPeripheral the {@link BluetoothPeripheral BluetoothPeripheral} that is being read from
     * @param macAddress The MAC address of the Bluetooth device to be read
     * @param readListener        the {@link PeripheralReadListener PeripheralReadListener} listener used to retrieve
     *                            data and errors that occurred during the operation.
     * @return {@link BluetoothController BluetoothController}.
     * This will allow the operation to be cancelled on invocation of the {@link android.bluetooth.BluetoothAdapter#disable disable} method if
     * the state of the controller is valid.
     * @throws InvalidUserException    if read was called with an invalid BelnovelAuthentication and a reason for the exception can be returned.
     * @throws PackageAccessException  the package access is invalid and attempting to call the method will exceed the package boundaries.
     */
    BluetoothController read(BluetoothPeripheral bluetoothPeripheral, String macAddress, PeripheralReadListener readListener) throws PackageAccessException, InvalidUserException;

    /**
     * Attempts to pair any Bluetooth Peripheral on a given BluetoothPeripheral and the will be sent to {@link PeripheralPairListener PeripheralPairListener} along
     * with any errors if they occur.
     * <p>
     * <p>
     * Once this operation is started, the listener can be used to determine whether or not the pairing has completed or if it has errored out, and in order
     * to stop listening for data, the device should be shutoff via the {@link android.bluetooth.BluetoothAdapter#disable disable} method.
     *
     * @param peripheral the {@link BluetoothPeripheral BluetoothPeripheral} that is being paired
     * @param macAddress The MAC address of the Bluetooth device to be paired
     * @param pairListener        the {@link PeripheralPairListener PeripheralPairListener} used to report the pairing result
     * @return {@link BluetoothController BluetoothController}. This will allow the operation to be cancelled on invocation of the
     * {@link android.bluetooth.BluetoothAdapter#disable disable} method if the state of the controller is valid.
     * @throws InvalidUserException    if pair was called with an invalid {@link com.belnovel.mobile.auth.BelnovelAuthentication BelnovelAuthentication}
     *                                 and a reason for the exception can be returned.
     * @throws PackageAccessException  the package access is invalid and attempting to call the method will exceed the package boundaries.
     */
    BluetoothController pair(BluetoothPeripheral peripheral, String macAddress, PeripheralPairListener pairListener) throws PackageAccessException, InvalidUserException;

    /**
     * Attempts to scan for any Bluetooth Peripheral on a given BluetoothPeripheral and the will be sent to {@link PeripheralScanListener PeripheralScanListener} along
     * with any errors if they occur.
     * <p>
     * <p>
     * Once this operation is started, the listener can be used to determine whether or not the scan has completed or if it has errored out, and in order
     * to stop listening for data, the device should be shutoff via the {@link android.bluetooth.BluetoothAdapter#disable disable} method.
     *
     * @param peripheral the {@link BluetoothPeripheral BluetoothPeripheral} that is being scanned
     * @param scanListener        the {@link PeripheralScanListener PeripheralScanListener} used to report the scan result
     * @return {@link ScanningController ScanningController}. This will allow the operation to be cancelled on invocation of the
     * {@link android.bluetooth.BluetoothAdapter#disable disable} method if the state of the controller is valid.
     * @throws InvalidUserException    if scan was called with an invalid {@link com.belnovel.mobile.auth.BelnovelAuthentication BelnovelAuthentication}
     *                                 and a reason for the exception can be returned.
     * @throws PackageAccessException  the package access is invalid and attempting to call the method will exceed the package boundaries.
     */
    ScanningController scan(BluetoothPeripheral peripheral, PeripheralScanListener scanListener) throws InvalidUserException, PackageAccessException;

    /**
     * Used to cancel a currently running operation for a given {@link BluetoothPeripheral BluetoothPeripheral} associated
     * with a {@link com.belnovel.mobile.auth.BelnovelAuthentication BelnovelAuthentication}.
     *
     * @param peripheralID the ID of the peripheral whose operations are to be cancelled
     */
    void cancelOperationsForPeripheral(int peripheralID);

    /**
     * Returns whether or not there is a Valid User to use
     *
     * @return true if there is a valid user
     */
    boolean haveValidUser();

}
