/*
 * Holds one shared manager for Bluetooth peripherals: it owns the RxBleClient, a foreground and a
 * background scanner, and a map of in-flight controllers keyed by MAC address. pair and read check
 * BLE package access and a valid user, then either return the controller already registered for
 * that MAC or create, register and start a new one. Each new controller gets an internal listener
 * that forwards the result to the caller's listener and then removes the map entry, so the device
 * becomes free for the next operation. scan builds a one-off ScanningController that is never
 * added to the map, and construction installs a global RxJava error handler.
 */
package com.belnovel.mobile.ble;

import android.content.Context;
import android.os.Build;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.InvalidUserException;
import com.belnovel.mobile.Session;
import com.belnovel.mobile.User;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.auth.PackageAccess;
import com.belnovel.mobile.auth.PackageAccessException;
import com.belnovel.mobile.ble.exceptions.BelnovelBluetoothError;
import com.belnovel.mobile.record.Record;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BelnovelBluetoothManager is used to handle interactions with other Bluetooth devices.
 *
 */
class BelnovelBluetoothManager implements IBelnovelBluetoothManager {

    /**
     * At most one controller per MAC address; entries are added by pair/read and removed only by
     * their listener callbacks, and code that checks and then inserts holds this map's monitor.
     */
    private final Map<String, BluetoothController> activeControllers = new ConcurrentHashMap<>();

    /**
     * Created on first use by getInstance().
     */
    static BelnovelBluetoothManager instance;

    /**
     * The same map instance goes to both scanners, so last-seen times recorded by one are visible
     * to the other.
     */
    private final Map<String, Long> lastSeenScanTimes = new ConcurrentHashMap<>();
    /**
     * Checks run in order, so an UndeliverableException whose cause is a BleDisconnectedException
     * is logged only as a debug disconnection message, and each part of a CompositeException is
     * logged separately.
     */
    private static Consumer<? super Throwable> errorHandler = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            if (throwable.getCause() instanceof BleDisconnectedException) {
                BelnovelLog.d("An unexpected device disconnection occurred: " + throwable.getCause().getMessage());
            } else if (throwable instanceof UndeliverableException) {
                BelnovelLog.d("An error was not deliverable: " + throwable.getMessage());
                BelnovelLog.e(throwable);
            } else if (throwable instanceof CompositeException) {
                for (Throwable component : ((CompositeException)throwable).getExceptions()) {
                    BelnovelLog.e(component, "Uncaught error.");
                }
            } else {
                BelnovelLog.w(throwable, "Uncaught error.");
            }
        }
    };


    private RxBlePeripheralScanner peripheralScanner;
    private RxBackgroundPeripheralScanner backgroundPeripheralScanner;

    private RxBleClient client;
    /**
     * Both scanners share this client; the background scanner wrapper is always built, but its
     * inner scanner is null below API 26 (Android O).
     */
    private BelnovelBluetoothManager(Context applicationContext) {
        this.client = RxBleClient.create(applicationContext);
        this.peripheralScanner = new RxBlePeripheralScanner(client, this.lastSeenScanTimes);

        BackgroundPeripheralScanner bgScanner = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bgScanner = new BackgroundPeripheralScanner(applicationContext);
        }

        this.backgroundPeripheralScanner = new RxBackgroundPeripheralScanner(applicationContext, this.client, this.peripheralScanner, bgScanner, this.lastSeenScanTimes);

        // RxJava keeps the handler passed here, so replacing errorHandler later through
        // setErrorHandler only takes effect if it happens before the first getInstance() call.
        RxJavaPlugins.setErrorHandler(errorHandler);
    }

    /**
     * Retrieves the singleton instance of this object
     * @return the {@see #instance} singleton
     */
    public static synchronized BelnovelBluetoothManager getInstance() {
        // The synchronized method makes sure concurrent first calls build only one instance.
        if (instance == null) {
            instance = new BelnovelBluetoothManager(BelnovelMobile.getApplicationContext());
        }
        return instance;
    }
    /**
     * Sets the unhandled error callback handler.
     */
    public static void setErrorHandler(Consumer<? super Throwable> newErrorHandler) {
        // A null argument is ignored and the current handler stays in place.
        if (newErrorHandler != null) {
            errorHandler = newErrorHandler;
        }
    }
    /**
     * Cancels all active operations for the peripheral specified.
     * @param peripheralID the ID of the peripheral to be canceled
     */
    @Override
    public void cancelOperationsForPeripheral(int peripheralID) {
        // Matches on peripheral ID rather than MAC, so every device of that peripheral type is
        // cancelled; holding the map's monitor keeps pair/read from registering controllers during
        // the loop.
        synchronized (activeControllers) {
            for (BluetoothController controller : activeControllers.values()) {
                if (controller.getBluetoothPeripheral().getPeripheralID() == peripheralID) {
                    controller.cancelOperation();
                }
            }
        }
    }

    /**
     * Returns the live map itself, so changes made by callers affect this manager's bookkeeping.
     */
    Map<String, BluetoothController> getActiveControllers() {
        return this.activeControllers;
    }

    @Override
    public RxBackgroundPeripheralScanner getBackgroundPeripheralScanner() {
        return this.backgroundPeripheralScanner;
    }

    RxBleClient getClient() {
        return this.client;
    }

    @Override
    public RxBlePeripheralScanner getPeripheralScanner() {
        return peripheralScanner;
    }

    @Override
    public RxBleDevice getRxDevice(String macAddress) {
        return this.client.getBleDevice(macAddress);
    }

    @Override
    public boolean haveValidUser() {
        User user = Session.getInstance().getUser();
        // An empty Belnovel user ID counts the same as a missing one.
        return  (user != null && user.getBelnovelUserID() != null && !user.getBelnovelUserID().isEmpty());
    }

    @Override
    public BluetoothController pair(BluetoothPeripheral bluetoothPeripheral, String macAddress, final PeripheralPairListener listener) throws PackageAccessException, InvalidUserException {
        // Access is checked before the user here, while scan checks the user first, so when both
        // fail the exception thrown differs between the methods.
        if (!PackageAccess.hasAccess(PackageAccess.Feature.BLE)) {
            PackageAccess.throwAccessException(PackageAccess.Feature.BLE);
        }
        if (!haveValidUser()) {
            throw new InvalidUserException(BluetoothError.NoUser.getMessage());
        }

        // Forwards the outcome first and then drops the map entry, so a later pair for the same
        // MAC creates a fresh controller.
        BluetoothControllerListener internalListener = new BluetoothControllerListener() {
            @Override
            public void onFail(BluetoothController controller, BluetoothError error) {
                if (listener != null) {
                    listener.onError(controller.bluetoothDevice.getMacAddress(), controller.getBluetoothPeripheral(), new BelnovelBluetoothError(error));
                }
                activeControllers.remove(controller.bluetoothDevice.getMacAddress());
            }

            @Override
            public void onSuccess(BluetoothController controller, List<Record> records) {
                if (listener != null) {
                    listener.onBonded(controller.bluetoothDevice.getMacAddress(), controller.getBluetoothPeripheral());
                }
                synchronized (activeControllers) {
                    activeControllers.remove(controller.bluetoothDevice.getMacAddress());
                }
            }
        };
        BluetoothController controller;

        synchronized (activeControllers) {
            // If a controller is already registered for this MAC, even one started by read, it is
            // returned unchanged; this call's listener is not attached, so this caller gets no
            // callbacks from it.
            controller = activeControllers.get(macAddress);
            if (controller == null) {
                controller = BluetoothControllerFactory.makeScanningController(bluetoothPeripheral, client.getBleDevice(macAddress));
                controller.setBluetoothControllerListener(internalListener);
                // The entry is stored before performOperation, so a callback that fires
                // immediately removes it rather than running before the put and leaving a finished
                // controller behind.
                activeControllers.put(macAddress, controller);
                // The user is checked again after registration; if it no longer holds, the NoUser
                // error goes through the controller's own error handling instead of being thrown.
                if (haveValidUser()) {
                    controller.performOperation();
                } else {
                    controller.handleError(BluetoothError.NoUser);
                }
            } else {
                BelnovelLog.d("Operation for device already in progress; ?");
            }
        }
        return controller;
    }

    /**
     * Performs a new operation to read records from a Bluetooth device.
     * @param bluetoothPeripheral the peripheral information needed to retrieve reading records
     * @param macAddress MAC address of the Bluetooth device to be read
     * @param listener the callback for this operation. If null, no callback will be called.
     * @return BluetoothController for managing this request while it is in process
     * @see {@link com.belnovel.mobile.ble.IBelnovelBluetoothManager.PeripheralReadListener}
     */
    @Override
    public BluetoothController read(BluetoothPeripheral bluetoothPeripheral, String macAddress, final PeripheralReadListener listener) throws PackageAccessException, InvalidUserException {
        if (!PackageAccess.hasAccess(PackageAccess.Feature.BLE)) {
            PackageAccess.throwAccessException(PackageAccess.Feature.BLE);
        }
        if (!haveValidUser()) {
            throw new InvalidUserException(BluetoothError.NoUser.getMessage());
        }

        // Same pattern as pair, but success hands the read records to onRecords.
        BluetoothControllerListener internalListener = new BluetoothControllerListener() {
            @Override
            public void onFail(BluetoothController controller, BluetoothError error) {
                if (listener != null) {
                    listener.onError(controller.bluetoothDevice.getMacAddress(), controller.getBluetoothPeripheral(), new BelnovelBluetoothError(error));
                }
                synchronized (activeControllers) {
                    activeControllers.remove(controller.bluetoothDevice.getMacAddress());
                }
            }

            @Override
            public void onSuccess(BluetoothController controller, List<Record> records) {
                if (listener != null) {
                    listener.onRecords(controller.bluetoothDevice.getMacAddress(), controller.getBluetoothPeripheral(), records);
                }
                synchronized (activeControllers) {
                    activeControllers.remove(controller.bluetoothDevice.getMacAddress());
                }
            }
        };

        BluetoothController controller;
        synchronized (activeControllers) {
            // Same reuse rule as pair: an operation already in progress for this MAC is returned,
            // and this listener is discarded.
            controller = activeControllers.get(macAddress);
            if (controller == null) {
                controller = BluetoothControllerFactory.makeReadingController(bluetoothPeripheral, client.getBleDevice(macAddress));
                controller.setBluetoothControllerListener(internalListener);
                activeControllers.put(macAddress, controller);
                if (haveValidUser()) {
                    controller.performOperation();
                } else {
                    controller.handleError(BluetoothError.NoUser);
                }
            } else {
                BelnovelLog.d("Operation for device already in progress; ?");
            }
        }
        return controller;
    }

    @Override
    public ScanningController scan(final BluetoothPeripheral bluetoothPeripheral, final PeripheralScanListener scanListener) throws InvalidUserException, PackageAccessException {
        if (!haveValidUser()) {
            throw new InvalidUserException(BluetoothError.NoUser.getMessage());
        }
        if (!PackageAccess.hasAccess(PackageAccess.Feature.BLE)) {
            PackageAccess.throwAccessException(PackageAccess.Feature.BLE);
        }
        // A new controller is made on every call and is not stored in activeControllers, so
        // cancelOperationsForPeripheral cannot reach it.
        ScanningController controller = new ScanningController(getPeripheralScanner(), bluetoothPeripheral);
        controller.scanOnce(new ScanningController.PeripheralScanListener() {
            @Override
            public void onError(ScanningController controller, BelnovelBluetoothError error) {
                if (scanListener != null) {
                    scanListener.onError(controller.getBluetoothPeripheral(), error);
                }
            }

            @Override
            public void onPeripheralFound(ScanningController controller, PeripheralScanResult result) {
                if (scanListener != null) {
                    // Reports the peripheral together with the MAC address of the device that
                    // matched.
                    scanListener.onPeripheralScan(result.getPeripheral(), result.getDevice().getMacAddress());
                }
            }
        });
        return controller;
    }

    void setPeripheralScanner(RxBlePeripheralScanner peripheralScanner) {
        this.peripheralScanner = peripheralScanner;
    }

    /**
     * Replaces the client and rebuilds only the foreground scanner; the background scanner keeps
     * the client it was built with.
     */
    void setTestingInstance(RxBleClient client) {
        this.client = client;
        peripheralScanner = new RxBlePeripheralScanner(client, this.lastSeenScanTimes);
    }
}
