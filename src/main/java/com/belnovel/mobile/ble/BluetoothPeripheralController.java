/*
 * Runs at most one pair or read at a time per controller. performOperation starts a scan through
 * the Bluetooth manager, and each device the scan reports is handed to a pairing or reading
 * controller for that address. Results from the scan, pair and read listeners all end in
 * handleSuccess or handleFail. These notify a weakly held listener, submit read records to Session
 * when allowed, and then call cleanup. cleanup ends the scan and unregisters from
 * PassiveBluetoothManager, which clears the busy state so another operation can start.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.InvalidUserException;
import com.belnovel.mobile.Session;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.auth.PackageAccessException;
import com.belnovel.mobile.ble.exceptions.BelnovelBluetoothError;
import com.belnovel.mobile.record.Record;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * A class used for pairing or reading from bluetooth peripherals.
 */
public class BluetoothPeripheralController {

    /**
     * Set once by the package-private constructor. The public constructor passes the
     * BelnovelBluetoothManager singleton.
     */
    private final IBelnovelBluetoothManager bluetoothManager;
    /**
     * Starts as a reference to null, so get() returns null before any listener is set. Because the
     * reference is weak, callers must keep their own strong reference to the listener, or
     * callbacks are silently skipped once it is collected.
     */
    private WeakReference<BluetoothPeripheralControllerListener> wrListener = new WeakReference<>(null);

    /**
     * Non-null from the scan in performOperation until cleanup. operationInProgress treats its
     * presence as the busy flag.
     */
    private ScanningController scanningController;
    /**
     * Assigned when the scan finds a device. cleanup does not clear it, so it still points at the
     * last controller after an operation ends.
     */
    private BluetoothController bluetoothController;
    private BluetoothPeripheral bluetoothPeripheral;

    // Listeners
    private final IBelnovelBluetoothManager.PeripheralPairListener PAIR_LISTENER = new IBelnovelBluetoothManager.PeripheralPairListener() {
        @Override
        public void onBonded(String address, BluetoothPeripheral peripheral) {
            // A successful bond has no data, so success is reported with an empty record list.
            handleSuccess(Collections.<Record>emptyList());
        }

        @Override
        public void onError(String address, BluetoothPeripheral peripheral, BelnovelBluetoothError e) {
            // The wrapped BluetoothError is unwrapped so listeners receive the plain error value.
            handleFail(peripheral, e.getError());
        }

    };

    private final IBelnovelBluetoothManager.PeripheralReadListener READ_LISTENER = new IBelnovelBluetoothManager.PeripheralReadListener() {
        @Override
        public void onError(String address, BluetoothPeripheral peripheral, BelnovelBluetoothError e) {
            handleFail(peripheral, e.getError());
        }

        @Override
        public void onRecords(String address, BluetoothPeripheral peripheral, List<Record> records) {
            handleSuccess(records);
        }
    };

    public BluetoothPeripheralController() {
        this(BelnovelBluetoothManager.getInstance());
    }

    /**
     * Clearing scanningController is what makes operationInProgress false again. The foreground
     * registration is removed even when no scan was running.
     */
    private void cleanup() {
        if(getScanningController() != null) {
            getScanningController().cleanup();
            scanningController = null;
        }
        PassiveBluetoothManager.getInstance().unregisterForegroundBluetoothController();
    }

    /**
     * Asks the adapter to enable only when it is off or turning off. In other states nothing
     * happens. BluetoothAdapter.enable only requests the change, so Bluetooth may still be off
     * when this method returns.
     */
    public static void enableBluetooth() {
        BluetoothManager btManager = (BluetoothManager) BelnovelMobile.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = btManager.getAdapter();

        int state = btAdapter.getState();
        if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
            btAdapter.enable();
        }
    }

    /**
     * The listener is called before cleanup. During onFail the controller still counts as busy, so
     * starting a new operation from inside the callback returns false.
     */
    private void handleFail(BluetoothPeripheral peripheral, BluetoothError bluetoothError) {
        BelnovelLog.d("Operation failed with error: " + bluetoothError.getMessage());
        BluetoothPeripheralControllerListener listener = wrListener.get();
        if(listener != null) {
            listener.onFail(this, peripheral, bluetoothError);
        }
        cleanup();
    }

    private void handlePeripheralFound(BluetoothPeripheral peripheral) {
        BluetoothPeripheralControllerListener listener = wrListener.get();
        if(listener != null) {
            listener.onPeripheralDiscovered(this, peripheral);
        }
    }

    /**
     * For a read, shouldSubmitRecords calls the listener's onSuccess, and its boolean decides
     * whether Session submits the records. With no listener, the records are always submitted. For
     * a pair, onSuccess is called and its return value is ignored. cleanup runs in every case.
     */
    private void handleSuccess(List<Record> records) {
        BluetoothPeripheralControllerListener listener = wrListener.get();
        if (isReading(bluetoothController)) {
            if(shouldSubmitRecords(bluetoothController, records)) {
                // submit the records if the listener is null or if the listener allowed the records to be submitted
                Session.getInstance().submitRecords(records);
            }
        } else {
            if (listener != null) {
                listener.onSuccess(this, bluetoothController.getBluetoothPeripheral(), records);
            }
        }
        cleanup();
    }

    private static boolean isReading(BluetoothController controller) {
        // A null controller counts as not reading, so handleSuccess takes the pairing branch.
        return (controller != null && controller.operation() == BluetoothController.ControllerMode.READ);
    }

    /**
     * Stops the scan and any running device operation, then clears the busy state. No listener
     * callback is made here.
     */
    public void cancel() {
        if (getScanningController() != null) {
            getScanningController().cancel();
        }
        if(getBluetoothController() != null) {
            getBluetoothController().cancelOperation();
        }
        cleanup();
    }

    BluetoothController getBluetoothController() {
        return bluetoothController;
    }

    public BluetoothPeripheral getBluetoothPeripheral() {
        return bluetoothPeripheral;
    }

    ScanningController getScanningController() {
        return scanningController;
    }

    public boolean operationInProgress() {
        // This is true from the start of a pair or read until its cleanup. It guards
        // performOperation.
        return scanningController != null;
    }

    public boolean pairPeripheral(BluetoothPeripheral peripheral,
                                       BluetoothPeripheralControllerListener listener) {

        // The listener is replaced before performOperation checks for a running operation. A call
        // that returns false therefore still redirects the running operation's callbacks to this
        // listener.
        setPeripheralControllerListener(listener);
        try {
            return performOperation(BluetoothController.ControllerMode.SCAN, peripheral);
        } catch (InvalidUserException e) {
            // Both exceptions become BluetoothError values through handleFail, which notifies the
            // listener and cleans up before false is returned.
            handleFail(peripheral, BluetoothError.NoUser);
        } catch (PackageAccessException e) {
            handleFail(peripheral, BluetoothError.INVALID_LICENSE);
        }
        return false;
    }

    boolean performOperation(final BluetoothController.ControllerMode controllerMode,
                                       BluetoothPeripheral peripheral) throws PackageAccessException, InvalidUserException {

        // Rejects a second operation while a scan from this controller is still active.
        if (operationInProgress()) {
            return false;
        }

        // The manager is asked to cancel its existing operations for this peripheral ID before the
        // new scan starts.
        bluetoothManager.cancelOperationsForPeripheral(peripheral.getPeripheralID());

        bluetoothPeripheral = peripheral;

        IBelnovelBluetoothManager.PeripheralScanListener scanListener = new IBelnovelBluetoothManager.PeripheralScanListener() {
            @Override
            public void onError(BluetoothPeripheral peripheral, BelnovelBluetoothError error) {
                handleFail(peripheral, error.getError());
            }

            @Override
            public void onPeripheralScan(BluetoothPeripheral peripheral, String address) {
                // Each device the scan reports is announced to the listener first and then gets
                // its own device operation. A later hit overwrites bluetoothController, so only
                // the newest controller stays referenced here.
                handlePeripheralFound(peripheral);
                try {
                    bluetoothController = performOperationForDevice(controllerMode, peripheral, address);
                } catch (InvalidUserException e) {
                    handleFail(peripheral, BluetoothError.NoUser);
                }
            }
        };
        // Registered before scanning starts. cleanup unregisters it whether the operation
        // succeeds, fails or is cancelled.
        PassiveBluetoothManager.getInstance().registerForegroundBluetoothController();
        scanningController = bluetoothManager.scan(peripheral, scanListener);
        // True only means the scan was started. The outcome arrives later through the listener.
        return true;

    }

    BluetoothController performOperationForDevice(BluetoothController.ControllerMode controllerMode,
                                                   BluetoothPeripheral peripheral,
                                                   String address)
            throws PackageAccessException, InvalidUserException {

        // SCAN mode leads to pairing and READ mode leads to reading. Any other mode yields null,
        // and no device operation starts.
        switch(controllerMode) {
            case SCAN: return bluetoothManager.pair(peripheral, address, PAIR_LISTENER);
            case READ: return bluetoothManager.read(peripheral, address, READ_LISTENER);
            default: return null;
        }

    }

    /**
     * Performs a read of records from a given peripheral
     * @param peripheral The peripheral to read records from
     * @param listener Listener for the read attempt
     * @return true if the operation was able to be performed
     * Use the listener to inspect whether or not the records were submitted
     */
    public boolean readFromPeripheral(BluetoothPeripheral peripheral,
                                       BluetoothPeripheralControllerListener listener) {
        // Same flow as pairPeripheral, except that a found device is read instead of paired.
        setPeripheralControllerListener(listener);
        try {
            return performOperation(BluetoothController.ControllerMode.READ, peripheral);
        } catch (InvalidUserException e) {
            handleFail(peripheral, BluetoothError.NoUser);
        } catch (PackageAccessException e) {
            handleFail(peripheral, BluetoothError.INVALID_LICENSE);
        }
        return false;

    }

    void setPeripheralControllerListener(BluetoothPeripheralControllerListener listener) {
        // A new weak reference is created on each call. Passing null removes callbacks, and read
        // records are then always submitted.
        this.wrListener = new WeakReference<>(listener);
    }

    boolean shouldSubmitRecords(BluetoothController controller, List<Record> records) {
        BluetoothPeripheralControllerListener listener = this.wrListener.get();
        // Short-circuits, so onSuccess is not called when there is no listener.
        return (listener == null || listener.onSuccess(this, controller.getBluetoothPeripheral(), records));
    }

    BluetoothPeripheralController(IBelnovelBluetoothManager manager) {
        this.bluetoothManager = manager;
    }

    @Deprecated
    public boolean pairPeripheral(BluetoothPeripheral peripheral) {
        try {
            return performOperation(BluetoothController.ControllerMode.SCAN, peripheral);
        } catch (InvalidUserException e) {
            handleFail(peripheral, BluetoothError.NoUser);
        } catch (PackageAccessException e) {
            handleFail(peripheral, BluetoothError.INVALID_LICENSE);
        }
        return false;

    }

    @Deprecated
    public boolean readFromPeripheral(BluetoothPeripheral peripheral) {
        try {
            return performOperation(BluetoothController.ControllerMode.READ, peripheral);
        } catch (InvalidUserException e) {
            handleFail(peripheral, BluetoothError.NoUser);
        } catch (PackageAccessException e) {
            handleFail(peripheral, BluetoothError.INVALID_LICENSE);
        }
        return false;
    }

}
