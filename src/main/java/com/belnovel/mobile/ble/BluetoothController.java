/*
 * Base class for controllers that drive one BLE peripheral through RxAndroidBle: connecting,
 * bonding, discovering services, reading and writing characteristics, enabling notifications or
 * indications, and reading device info, then reporting success or a mapped BluetoothError to one
 * listener. performOperation starts the chain: it checks feature access, may remove a bond,
 * registers the pairing and ACL broadcast receiver and opens a GATT connection. Subclasses carry
 * it on by overriding the no-op hooks such as onGattConnected, onServicesDiscovered and
 * onCharacteristicChanged. The imperative methods subscribe into the shared clientSubscriptions,
 * while the Rx-prefixed methods return unsubscribed streams for subclasses to compose.
 * handleThrowable and handleSuccess both end an operation by halting, notifying the listener if
 * one is set, and calling cleanup, which drops the listener, the records and the receiver.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.polidea.rxandroidble2.NotificationSetupMode;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleGattCallbackTimeoutException;
import com.polidea.rxandroidble2.exceptions.BleGattException;
import com.belnovel.common.ByteUtil;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.Peripheral;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.auth.PackageAccess;
import com.belnovel.mobile.auth.PackageAccessException;
import com.belnovel.mobile.ble.exceptions.BelnovelBluetoothError;
import com.belnovel.mobile.record.Record;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function4;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Implements the operation driver, the Rx connection helpers and the connection-listener hooks in
 * one object, so every callback below runs against the same state, subscriptions and listener.
 */
abstract class BluetoothController implements RxBluetoothConnection, BluetoothOperationDriver, BluetoothConnection, BluetoothConnectionListener {

    /**
     * Status values that connectRxGatt treats as a normal end of the connection: the stream
     * completes instead of failing, so no error reaches the listener.
     */
    static final int NOTIFICATION_TIMEOUT_ERROR = 8;
    static final int NOTIFICATION_DISCONNECT_ERROR = 19;
    /**
     * Coarse progress marker that is read and written only through the synchronized getState and
     * setState; handlePairReceiver reads it to decide whether an ACL disconnect counts as a
     * pairing failure.
     */
    enum ControllerState {
        INACTIVE,
        WAITING,
        SCANNING,
        CONNECTING,
        CONNECTING_BONDED,
        DISCOVERING_SERVICES,
        DISCOVERING_CHARACTERISTICS,
        LISTENING,
        READING,
        RETRYING,
    }

    /**
     * Returned by operation(); handleSuccess treats an empty result as a failure only in READ
     * mode.
     */
    enum ControllerMode {
        SCAN,
        READ
    }

    /**
     * Passed to retry() in discoverRxServices, so service discovery runs at most three times: the
     * first attempt plus two retries.
     */
    private final int DISCOVERED_SERVICES_READING_RETRIES_ALLOWED = 2;

    protected RxBleClient client;
    private BluetoothControllerListener bluetoothControllerListener;
    final RxBleDevice bluetoothDevice;
    final BluetoothPeripheral bluetoothPeripheral;
    /**
     * Collected readings kept by subclasses; cleanup empties this list after the listener has been
     * notified.
     */
    protected final List<Record> records = new ArrayList<>();
    private RxBondReceiver belnovelPairReceiver;
    /**
     * Bound to the main looper in the constructor, so the runnables it removes belong to the main
     * thread.
     */
    Handler mHandler = null;

    /**
     * Milliseconds that connectRxGatt waits before subscribing to establishConnection;
     * package-visible so subclasses can tune it.
     */
    int delayBeforeCallingConnectGatt = 100;
    /**
     * Milliseconds that discoverRxServices waits before each discovery attempt; with the default
     * of 0 discovery starts at once.
     */
    int delayBeforeCallingDiscoverSevicesInMs = 0;

    private Runnable operationTimeout = null;
    protected int numberOfGattConnectRetriesAllowed = 1;
    private ControllerState state = ControllerState.INACTIVE;

    /**
     * Holds every subscription this class starts. Clearing it disposes them, and disposing the
     * establishConnection subscription releases the GATT connection in RxAndroidBle.
     */
    CompositeDisposable clientSubscriptions = new CompositeDisposable();
    /**
     * Emits a connection when registerForDisconnect sees DISCONNECTED; connectRxGatt uses it in
     * takeUntil. Once completed it stays terminal and ignores later onNext calls.
     */
    PublishSubject<RxBleConnection> disconnectSubject = PublishSubject.create();


    /**
     * Uses the RxBleClient held by the BelnovelBluetoothManager singleton.
     */
    protected BluetoothController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        this(BelnovelBluetoothManager.getInstance().getClient(), bluetoothDevice, bluetoothPeripheral);
    }

    /**
     * Lets a caller supply its own RxBleClient, which existsInBondedList and getFromBondedList
     * query for bonded devices.
     */
    protected BluetoothController(RxBleClient client, RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        this.client = client;
        this.bluetoothDevice = bluetoothDevice;
        this.bluetoothPeripheral = bluetoothPeripheral;
        mHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Scans every characteristic of every discovered service and returns true at the first one
     * whose UUID is the 16-bit code 2A2B and whose permission bit 0x10 is clear. For example,
     * permissions 0x01 give 0x01 & 0x10 = 0, so that characteristic matches; permissions 0x11 give
     * 0x10, so the scan goes on. It returns false when no characteristic matches.
     */
    Boolean canWriteTime(RxBleDeviceServices services){

        for(BluetoothGattService service : services.getBluetoothGattServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getPermissions() & 0x10;
                if(CompatBluetoothUuid.getUUIDfrom16BitCode("2A2B").equals(characteristic.getUuid()) && properties == 0x00) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public RxBleDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    @Override
    public BluetoothPeripheral getBluetoothPeripheral() {
        return bluetoothPeripheral;
    }

    /**
     * Ends the current operation: it completes disconnectSubject, marks the controller INACTIVE
     * and disposes every subscription in clientSubscriptions, which also drops the connection.
     * clear() empties the composite without disposing the composite itself, so new subscriptions
     * can still be added afterwards.
     */
    void haltOperation() {
        disconnectSubject.onComplete();
        setState(ControllerState.INACTIVE);
        BelnovelLog.i("haltOperation  INACTIVE");
        if (!clientSubscriptions.isDisposed()) {
            clientSubscriptions.clear();
        }
    }

    /**
     * Bluetooth Error
     * {@link BluetoothError}
     *
     * @param bluetoothError the error associated with the following message.
     */
    void handleError(BluetoothError bluetoothError) {
        // Wraps the error so that handleThrowable's BelnovelBluetoothError branch unwraps the same
        // value and passes it to the listener.
        handleThrowable(new BelnovelBluetoothError(bluetoothError));
    }

    @Override
    public void handleThrowable(Throwable throwable) {
        haltOperation();

        BluetoothError bluetoothError = null;

        // Both the RxAndroidBle GATT callback timeout and a plain TimeoutException map to
        // ConnectionTimeout.
        if (throwable instanceof BleGattCallbackTimeoutException || throwable instanceof TimeoutException) { // timeout exception
            bluetoothError = BluetoothError.ConnectionTimeout;


        } else if (throwable instanceof BluetoothStateException) {
            BluetoothStateException bluetoothStateException = (BluetoothStateException)throwable;
            // Bluetooth state values not listed below leave bluetoothError null, so the listener
            // is not called, but cleanup still runs.
            switch (bluetoothStateException.getState()) {
                //Permissions
                case LOCATION_PERMISSIONS_NEEDED:
                case LOCATION_OFF:
                    bluetoothError = BluetoothError.InvalidPermissions;
                    break;
                case BLUETOOTH_NOT_AVAILABLE:
                case BLUETOOTH_OFF:
                    bluetoothError = BluetoothError.BluetoothTurnedOff;
                    break;
                default:
                    break;
            }

        } else if (throwable instanceof BelnovelBluetoothError) {
            BelnovelBluetoothError bluetoothPeripheralError = (BelnovelBluetoothError)throwable;
            bluetoothError = bluetoothPeripheralError.getError();
            BelnovelLog.w(bluetoothPeripheralError.getError().getMessage());
        } else {
            BelnovelLog.e(throwable, throwable.getMessage());
            bluetoothError = BluetoothError.CommunicationFailure;
        }

        // The listener is called at most once per operation, because cleanup sets it to null right
        // after this call.
        if (bluetoothError != null && bluetoothControllerListener != null) {
            bluetoothControllerListener.onFail(this, bluetoothError);
        }
        cleanup();
    }

    @Override
    public void handleSuccess(BluetoothPeripheral bluetoothPeripheral, List<Record> bluetoothRecords) {
        // An empty or null result counts as a failure only when the subclass reports READ mode.
        // For example, an empty list in SCAN mode succeeds, while in READ mode it becomes
        // NoReading.
        boolean fail = (bluetoothRecords == null || bluetoothRecords.isEmpty()) && operation() == ControllerMode.READ;

        // Glucose meters may return no records without that counting as a failure.
        if (bluetoothPeripheral.getType() == Peripheral.PeripheralType.GlucoseMeter) {
            fail = false;
        }

        if (fail) {
            // This goes through handleThrowable, so halting, notifying the listener and cleanup
            // all happen there.
            handleError(BluetoothError.NoReading);
        } else {
            // Halting before notifying means the listener sees a stopped controller whose
            // subscriptions are already disposed.
            haltOperation();

            if (bluetoothControllerListener != null) {
                // The listener receives a read-only view of the list it was given, or of an empty
                // list when none was given.
                List<Record> unmodifiableRecords = Collections.unmodifiableList(bluetoothRecords != null ? bluetoothRecords : new ArrayList<Record>());
                bluetoothControllerListener.onSuccess(this, unmodifiableRecords);
            }
            // Runs after onSuccess because cleanup clears records and sets the listener to null.
            cleanup();
        }
    }

    /**
     * Remove any unnecessary references from this class
     * these functions, which reference the result of the above operations, could persist
     * throughout the application
     */
    protected void cleanup() {
        // Called at the end of both the success path and the error path.
        removeOperationTimeout();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not currently
        // registered, for example when no operation was started; that case is logged and ignored.
        try{
            BelnovelMobile.getApplicationContext().unregisterReceiver(belnovelPairReceiver);
        }catch(IllegalArgumentException e) {
            BelnovelLog.i("belnovelPairReceiver not registered. OK.");
        }
        // After this, later errors or successes on this controller no longer reach any listener
        // until setBluetoothControllerListener is called again.
        bluetoothControllerListener = null;
        this.records.clear();
    }

    /**
     * Called by RxBondReceiver for each broadcast it gets; device and connection are the values
     * that receiver was built with, so the connection is null for the receiver made in
     * registerCommonFilters.
     */
    void handlePairReceiver(final RxBleDevice device, final RxBleConnection connection, String action, Intent intent) {
        BelnovelLog.d("PairReceiver received: " + action);
        int bondState;
        int previousBondState;
        switch (action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                // An ACL disconnect counts as a pairing failure only while the state is still
                // CONNECTING; in any later state it is ignored here.
                if (getState() == ControllerState.CONNECTING) {
                    handleError(BluetoothError.PairingFailure);
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                // Both extras fall back to BluetoothDevice.ERROR when missing, which matches none
                // of the bond-state cases below, so such a broadcast does nothing.
                bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                BelnovelLog.d("PairReceiver, ACTION_BOND_STATE_CHANGED: bondState: "+bondState+" previousBondState: "+previousBondState);
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        BelnovelLog.d("Bonded: now connecting");
                        // The state change comes before the hook, so code reached from
                        // onPeripheralBonded already sees CONNECTING_BONDED.
                        setState(ControllerState.CONNECTING_BONDED);
                        onPeripheralBonded(device, connection);
                        break;
                    case BluetoothDevice.BOND_NONE:
                        // Only a drop from BONDING to NONE is a failed pairing; a drop to NONE
                        // from any other state is ignored.
                        if (previousBondState == BluetoothDevice.BOND_BONDING) {
                            handleError(BluetoothError.PairingFailure);
                            BelnovelLog.d("BOND_STATE reverted.");
                        }
                        break;
                }
                break;
            // The pairing variant is only logged; every pairing request is answered with the
            // peripheral's PIN and a confirmation.
            case BluetoothDevice.ACTION_PAIRING_REQUEST: // = "android.bluetooth.device.action.PAIRING_REQUEST";
                pairingRequestHandler(intent);
                break;
        }
    }

    private void pairingRequestHandler(Intent intent) {
        // Reads the pairing variant with BluetoothDevice.ERROR as the default; the value is only
        // used for the log line.
        int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT,
                BluetoothDevice.ERROR);
        BelnovelLog.d("PairReceiver, ACTION_PAIRING_REQUEST: pairing variant is "+type);
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


        // The PIN string of the peripheral is encoded as UTF-8 bytes, which is what
        // BluetoothDevice.setPin takes.
        byte[] pinBytes = getBluetoothPeripheral().getPinString().getBytes(StandardCharsets.UTF_8);
        BelnovelLog.d("Try to set the PIN");
        bluetoothDevice.setPin(pinBytes);
        bluetoothDevice.setPairingConfirmation(true);
        try {
            // cancelPairingUserInput is looked up by reflection; if it is missing or the call
            // fails, the error is logged and the PIN and confirmation already set stay in place.
            Method m = bluetoothDevice.getClass().getMethod("cancelPairingUserInput");
            m.invoke(bluetoothDevice);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            BelnovelLog.e(e);
        }
    }


    /**
     * Removes any pending timeout runnable from the main-thread handler and forgets it.
     */
    private void removeOperationTimeout() {
        mHandler.removeCallbacks(operationTimeout);
        operationTimeout = null;
    }

    /**
     * Watches the device's connection state for this connection. On DISCONNECTED it first calls
     * the onGattDisconnected hook with status 0, then pushes the connection into disconnectSubject
     * so connectRxGatt's takeUntil ends that connection stream. An error in the state stream ends
     * the operation through handleThrowable.
     */
    void registerForDisconnect(final RxBleDevice device, final RxBleConnection rxGatt) {
        clientSubscriptions.add(device.observeConnectionStateChanges()
                .subscribe(new Consumer<RxBleConnection.RxBleConnectionState>() {
                    @Override
                    public void accept(RxBleConnection.RxBleConnectionState state) throws Exception {
                        if (state == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
                            onGattDisconnected(device, rxGatt, 0);
                            disconnectSubject.onNext(rxGatt);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                }));
    }

    /**
     * Must be set before performOperation; a listener set during an operation is cleared again by
     * cleanup when that operation ends.
     */
    void setBluetoothControllerListener(BluetoothControllerListener bluetoothControllerListener) {
        this.bluetoothControllerListener = bluetoothControllerListener;
    }

    // ---------------------------------------------------
    // BluetoothOperationDriver
    // ---------------------------------------------------
    @Override
    public void triggerDisconnect(){
        BelnovelLog.i("Disconnecting");
        disconnectSubject.onComplete();
    }

    @Override
    public boolean operationInProgress() {
        return !clientSubscriptions.isDisposed();
    }

    /**
     * Decides in handleSuccess whether an empty result set counts as a failure.
     */
    protected abstract ControllerMode operation();

    @Override
    public void cancelOperation() {
        if (!clientSubscriptions.isDisposed()) {
            clientSubscriptions.clear();
            handleError(BluetoothError.Cancelled);
        }
    }

    @Override
    public void onServicesDiscovered(final RxBleDevice device, final RxBleConnection rxGatt, int status){}

    @Override public void onGattDisconnected(final RxBleDevice device, RxBleConnection rxGatt, int status) {}

    /**
     * Default reaction to BOND_BONDED in handlePairReceiver: service discovery starts on the
     * connection that registerBondReceiver stored.
     */
    @Override public void onPeripheralBonded(final RxBleDevice device, final RxBleConnection rxGatt) {
        discoverServices(device, rxGatt);
    }

    // ---------------------------------------------------
    // BLE RX Operations
    // ---------------------------------------------------

    @Override
    public Observable<RxBleDeviceServices> discoverRxServices(final RxBleDevice device, final RxBleConnection rxGatt) {
        return rxGatt.discoverServices().delaySubscription(delayBeforeCallingDiscoverSevicesInMs, TimeUnit.MILLISECONDS).retry(DISCOVERED_SERVICES_READING_RETRIES_ALLOWED).
                toObservable().
                doOnNext(new Consumer<RxBleDeviceServices>() {
                    @Override
                    public void accept(RxBleDeviceServices services) throws Exception {
                        BelnovelLog.i("On services discovered");

                        for(BluetoothGattService service : services.getBluetoothGattServices()) {
                            BelnovelLog.d(service.getUuid().toString());
                        }
                    }
                });

    }

    @Override
    public void discoverServices(final RxBleDevice device, final RxBleConnection rxGatt) {
        setState(ControllerState.DISCOVERING_SERVICES);

        clientSubscriptions.add(discoverRxServices(device, rxGatt)
                .subscribe(new Consumer<RxBleDeviceServices>() {
                    @Override
                    public void accept(RxBleDeviceServices services) throws Exception {
                        onServicesDiscovered(device, rxGatt, 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                }));
    }

    @Override
    public void onDescriptorRead(final RxBleDevice device, final RxBleConnection rxGatt, BluetoothGattDescriptor descriptor, int status){

    }

    @Override
    public void onDescriptorWrite(final RxBleDevice device, final RxBleConnection rxGatt, BluetoothGattDescriptor descriptor, int status){}

    @Override
    public void onCharacteristicRead(final RxBleDevice device, final RxBleConnection rxGatt, BluetoothGattCharacteristic characteristic, int status) {}

    @Override
    public void onCharacteristicWrite(final RxBleDevice device, final RxBleConnection rxGatt, BluetoothGattCharacteristic characteristic, int status) {}

    @Override
    public void onCharacteristicChanged(final RxBleDevice device, final RxBleConnection rxGatt,
                                        BluetoothGattCharacteristic characteristic) {}


    @Override
    public Observable<BluetoothGattCharacteristic> findRxCharacteristic(RxBleConnection rxGatt, UUID uuid) {
        return rxGatt.getCharacteristic(uuid).toObservable();
    }

    @Override
    public void setupNotification(final RxBleDevice device, final RxBleConnection rxGatt, final BluetoothGattCharacteristic characteristic) {

        clientSubscriptions.add(setupRxNotification(device, rxGatt, characteristic).
                doOnNext(new Consumer<Observable<byte[]>>() {
                    @Override
                public void accept(Observable<byte[]> observable) {
                        onDescriptorWrite(device, rxGatt, characteristic.getDescriptor(CompatBluetoothUuid.getParcelUUIDfrom16BitCode("2902").getUuid()), 0);

                    }
                }).
                flatMap(new Function<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(Observable<byte[]> observable) {
                        return observable;
                    }
                }).subscribe(new Consumer<byte[]>() {
                              @Override
                              public void accept(byte[] bytes) {
                            onCharacteristicChanged(device, rxGatt, characteristic);

                              }
                          }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                }));

    }

    @Override
    public Observable<Observable<byte[]>> setupRxNotification(RxBleDevice device, RxBleConnection rxGatt, BluetoothGattCharacteristic characteristic) {
        return rxGatt.setupNotification(characteristic).
                map(new Function<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(Observable<byte[]> observable) throws Exception {
                        return getNotificationFromObservable(device, rxGatt, characteristic, observable);
                    }
                }).
                doOnNext(new Consumer<Observable<byte[]>>() {
                    @Override
                    public void accept(Observable<byte[]> observable) throws Exception {
                        BelnovelLog.i("Set up notifications for " + characteristic.getUuid().toString());
                    }
                });
    }

    @Override
    public Observable<Observable<byte[]>> setupRxNotification(RxBleDevice device, RxBleConnection rxGatt, String characteristicUUID) {
        return findRxCharacteristic(rxGatt, CompatBluetoothUuid.getUUIDfromString(characteristicUUID)).
                flatMap(new Function<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>() {
                    @Override
                    public Observable<Observable<byte[]>> apply(BluetoothGattCharacteristic characteristic) {
                        return setupRxNotification(device, rxGatt, characteristic);
                    }
                });
    }

    @Override
    public Observable<Observable<byte[]>> setupRxNotificationCompat(final RxBleDevice device, final RxBleConnection rxGatt, final UUID charUUID) {
        return findRxCharacteristic(rxGatt, charUUID).
                flatMap(new Function<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>() {
                    @Override
                    public Observable<Observable<byte[]>> apply(final BluetoothGattCharacteristic characteristic) {
                        return rxGatt.setupNotification(characteristic, NotificationSetupMode.COMPAT).delay(500, TimeUnit.MILLISECONDS). // Observable<Observable<byte[]>>
                                map(new Function<Observable<byte[]>, Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> apply(Observable<byte[]> observable) {
                                        return getNotificationFromObservable(device, rxGatt, charUUID.toString(), observable).mergeWith(
                                                writeRxDescriptor(device, rxGatt, characteristic.getDescriptor(CompatBluetoothUuid.getUUIDfromString("2902")), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                                        );
                                    }
                                });
                    }
                });
    }

    @Override
    public void setupIndication(final RxBleDevice device, final RxBleConnection rxGatt, final BluetoothGattCharacteristic characteristic) {

        clientSubscriptions.add(setupRxIndication(device, rxGatt, characteristic).
                doOnNext(new Consumer<Observable<byte[]>>() {
                    @Override
                    public void accept(Observable<byte[]> observable) {
                        onDescriptorWrite(device, rxGatt, characteristic.getDescriptor(CompatBluetoothUuid.getParcelUUIDfrom16BitCode("2902").getUuid()), 0);

                    }
                }).
                flatMap(new Function<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(Observable<byte[]> observable) {
                        return observable;
                    }
                }).subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) {
                        onCharacteristicChanged(device, rxGatt, characteristic);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                }));

    }

    @Override
    public Observable<Observable<byte[]>> setupRxIndication(RxBleDevice device, RxBleConnection rxGatt, BluetoothGattCharacteristic characteristic) {
        return rxGatt.setupIndication(characteristic).
                map(new Function<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(Observable<byte[]> observable) {
                        return getNotificationFromObservable(device, rxGatt, characteristic, observable);
                    }
                }).
                doOnNext(new Consumer<Observable<byte[]>>() {
                    @Override
                    public void accept(Observable<byte[]> observable) {
                        BelnovelLog.i("Set up indications for " + characteristic.getUuid().toString());
                    }
                });
    }

    @Override
    public Observable<Observable<byte[]>> setupRxIndication(RxBleDevice device, RxBleConnection rxGatt, String characteristicUUID) {
        return findRxCharacteristic(rxGatt, CompatBluetoothUuid.getUUIDfromString(characteristicUUID)).
                flatMap(new Function<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>() {
                    @Override
                    public Observable<Observable<byte[]>> apply(BluetoothGattCharacteristic characteristic) {
                        return setupRxIndication(device, rxGatt, characteristic);
                    }
                });
    }

    @Override
    public Observable<Observable<byte[]>> setupRxIndicationCompat(final RxBleDevice device, final RxBleConnection rxGatt, final UUID charUUID) {
        return findRxCharacteristic(rxGatt, charUUID).
                flatMap(new Function<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>() {
                    @Override
                    public Observable<Observable<byte[]>> apply(final BluetoothGattCharacteristic characteristic) {
                        return setupRxIndicationCompat(device, rxGatt, characteristic);
                    }
                });
    }

    @Override
    public Observable<Observable<byte[]>> setupRxIndicationCompat(final RxBleDevice device, final RxBleConnection rxGatt, final BluetoothGattCharacteristic characteristic) {
        return rxGatt.setupNotification(characteristic, NotificationSetupMode.COMPAT).delay(500, TimeUnit.MILLISECONDS). // Observable<Observable<byte[]>>
                map(new Function<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(Observable<byte[]> observable) {
                        return getNotificationFromObservable(device, rxGatt, characteristic, observable).mergeWith(
                                writeRxDescriptor(device, rxGatt, characteristic.getDescriptor(CompatBluetoothUuid.getUUIDfromString("2902")), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                        );
                    }
                });
    }

    @Override
    public Observable<byte[]> writeRxCharacteristic(RxBleDevice device, RxBleConnection rxGatt, BluetoothGattCharacteristic characteristic, byte[] data) {
        return rxGatt.writeCharacteristic(characteristic, data).toObservable()
                .doOnNext(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] response) {
                        BelnovelLog.i("On characterisitic write " + characteristic.getUuid().toString());
                        BelnovelLog.d(response);
                    }
                });
    }

    @Override
    public Observable<byte[]> writeRxCharacteristic(RxBleDevice device, RxBleConnection rxGatt, String characteristicUUID, byte[] data) {
        return rxGatt.writeCharacteristic(CompatBluetoothUuid.getUUIDfromString(characteristicUUID), data).toObservable()
                .doOnNext(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] response) {
                        BelnovelLog.i("On characterisitic write " + characteristicUUID);
                        BelnovelLog.d(response);
                    }
                });
    }

    @Override
    public Single<byte[]> writeRxCharacteristic(RxBleDevice device, RxBleConnection rxGatt, UUID characteristicUUID, byte[] data) {
        return rxGatt.writeCharacteristic(characteristicUUID, data)
                .doOnSuccess(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] response) {
                        BelnovelLog.i("On characterisitic write " + characteristicUUID);
                        BelnovelLog.d(response);
                    }
                });
    }

    @Override
    public Completable writeRxDescriptor(RxBleDevice device, RxBleConnection rxGatt, BluetoothGattDescriptor descriptor, byte[] data) {
        return rxGatt.writeDescriptor(descriptor, data)
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        BelnovelLog.i("On Descriptor Write " + descriptor.getUuid().toString());
                        BelnovelLog.d(data);
                    }
                });
    }

    @Override
    public Completable writeRxDescriptor(RxBleDevice device, RxBleConnection rxGatt, UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID, byte[] data) {
        return rxGatt.writeDescriptor(serviceUUID, characteristicUUID, descriptorUUID, data)
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        BelnovelLog.i("Characteristic :" + characteristicUUID.toString() + "Descriptor Write " + descriptorUUID.toString());
                        BelnovelLog.d(data);
                    }
                });
    }

    @Override
    public Single<byte[]> readRxCharacteristic(RxBleDevice device, RxBleConnection rxGatt, UUID characteristic) {
        return rxGatt.readCharacteristic(characteristic)
                .doOnSuccess(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) {
                        BelnovelLog.i("On characterisitic read " + characteristic.toString());
                        BelnovelLog.d(bytes);
                    }
                });
    }

    @Override
    public Observable<byte[]> readRxCharacteristic(RxBleDevice device, RxBleConnection rxGatt, final BluetoothGattCharacteristic characteristic) {
        return rxGatt.readCharacteristic(characteristic).toObservable()
                .doOnNext(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) {
                        BelnovelLog.i("On characterisitic read " + characteristic.getUuid().toString());
                        BelnovelLog.d(bytes);
                    }
                });
    }

    /**
     * The uuid argument must be a 16-bit code such as "2A25", because it goes through
     * getUUIDfrom16BitCode; the bytes read are turned into text by ByteUtil.bytesToString.
     */
    Observable<String> readStringFromRxCharacteristic(final RxBleDevice device, final RxBleConnection rxGatt, String uuid) {
        return findRxCharacteristic(rxGatt, CompatBluetoothUuid.getUUIDfrom16BitCode(uuid)).
                flatMap(new Function<BluetoothGattCharacteristic, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(BluetoothGattCharacteristic characteristic) {
                        return readRxCharacteristic(device, rxGatt, characteristic);
                    }
                }).
                map(new Function<byte[], String>() {
                    @Override
                    public String apply(byte[] bytes) {
                        return ByteUtil.bytesToString(bytes);
                    }
                });
    }

    @Override
    public Single<Map<String, String>> readDeviceInfo(final RxBleDevice device, final RxBleConnection rxGatt) {
        // Serial number is required; manufacturer, model and firmware fall back to defaults
        return Single.zip(readStringFromRxCharacteristic(device, rxGatt, "2A25").firstOrError(),
                readStringFromRxCharacteristic(device, rxGatt, "2A29").firstOrError()
                        .onErrorReturnItem(bluetoothPeripheral.getManufacturer()),
                readStringFromRxCharacteristic(device, rxGatt, "2A24").firstOrError()
                        .onErrorReturnItem(bluetoothPeripheral.getModel()),
                readStringFromRxCharacteristic(device, rxGatt, "2A26").firstOrError().onErrorReturnItem("Unknown"),
                new Function4<String, String, String, String, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(String serialNumber, String manufacturer, String model, String firmware) throws Exception {
                        Map<String, String> deviceInfo = new HashMap<>();
                        deviceInfo.put("2A25", serialNumber);
                        deviceInfo.put("2A29", manufacturer);
                        deviceInfo.put("2A24", model);
                        deviceInfo.put("2A26", firmware);
                        return deviceInfo;
                    }
                });
    }


    // ---------------------------------------------------
    // BLE Operations
    // ---------------------------------------------------
    @Override
    public BluetoothGattCharacteristic findCharacteristic(RxBleConnection gatt, String serviceUUID, String characteristicUUID) {
        UUID characteristicUUIDObject;

        if (characteristicUUID.length() == 4) {
            characteristicUUIDObject = CompatBluetoothUuid.getParcelUUIDfrom16BitCode(characteristicUUID).getUuid();
        } else {
            characteristicUUIDObject = UUID.fromString(characteristicUUID);
        }

        return findRxCharacteristic(gatt, characteristicUUIDObject).blockingFirst();
    }

    /**
     * Compares a full UUID with either a 16-bit code or another full UUID.
     */
    boolean compareUuid(String uuid, String otherUuid) {
        // The comparison ignores case. For a 4-character code it takes characters 4 to 7 of the
        // full UUID: for "00002a25-0000-1000-8000-00805f9b34fb", substring(4, 8) gives "2a25",
        // which equals "2A25". Lengths other than 4 and 36 always give false, and with a
        // 4-character code the first argument must be at least 8 characters long.
        switch (otherUuid.length()) {
            case 4:
                return uuid.substring(4, 8).equalsIgnoreCase(otherUuid);
            case 36:
                return uuid.equalsIgnoreCase(otherUuid);
            default:
                return false;
        }
    }

    @Override
    public void readCharacteristic(final RxBleDevice device, final RxBleConnection rxGatt, final BluetoothGattCharacteristic characteristic) {
        clientSubscriptions.add(readRxCharacteristic(device, rxGatt, characteristic).
                subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) {
                        onCharacteristicRead(device, rxGatt, characteristic, 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                }));
    }


    @Override
    public void writeCharacteristic(final RxBleDevice device, final RxBleConnection gatt, final BluetoothGattCharacteristic characteristic, final byte[] data) {
        clientSubscriptions.add(writeRxCharacteristic(device, gatt, characteristic, data).
                subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) {
                        onCharacteristicWrite(device, gatt, characteristic, 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                }));
    }

    @Override
    public void writeClientCharacteristicConfigurationDescriptorProperty(RxBleDevice device, RxBleConnection gatt, BluetoothGattCharacteristic characteristic) {
        // The result values are ignored. An error here goes to handleThrowable.
        clientSubscriptions.add(doRxCharacteristicAction(device, gatt, characteristic).subscribe(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                handleThrowable(throwable);
            }
        }));
    }

    @Override
    public Observable<byte[]> doRxCharacteristicAction(final RxBleDevice device, final RxBleConnection rxGatt, final BluetoothGattCharacteristic characteristic) {
        int characteristicProperties = characteristic.getProperties();
        setState(ControllerState.LISTENING);

        if ((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            return readRxCharacteristic(device, rxGatt, characteristic);

        } else if ((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            // The single inner notification stream is flattened, so subscribers receive each
            // notification value directly.
            return setupRxNotification(device, rxGatt, characteristic).
                    flatMap(new Function<Observable<byte[]>, Observable<byte[]>>() {
                        @Override
                        public Observable<byte[]> apply(Observable<byte[]> observable) {
                            return observable;
                        }
                    });

        } else if ((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            return setupRxIndication(device, rxGatt, characteristic).
                    flatMap(new Function<Observable<byte[]>, Observable<byte[]>>() {
                        @Override
                        public Observable<byte[]> apply(Observable<byte[]> observable) {
                            return observable;
                        }
                    });

        } else {
            // A characteristic with none of the three properties yields a stream that fails as
            // soon as it is subscribed; nothing is sent to the device.
            return Observable.error(new Throwable("Characteristic does not have valid properties"));
        }
    }

    @Override
    public Observable<byte[]> getNotificationFromObservable(final RxBleDevice device, final RxBleConnection rxGatt, final BluetoothGattCharacteristic characteristic, Observable<byte[]> observable) {
        return getNotificationFromObservable(device, rxGatt, characteristic.getUuid().toString(), observable);
    }

    @Override
    public Observable<byte[]> getNotificationFromObservable(RxBleDevice device, RxBleConnection rxGatt, final String characteristicUUID, Observable<byte[]> observable) {
        // Returns the given stream unchanged apart from logging each value; a null UUID turns off
        // the logging.
        return observable.doOnNext(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) {
                if (characteristicUUID != null) {
                    BelnovelLog.i("On characterisitic changed " + characteristicUUID);
                    BelnovelLog.d(bytes);
                }
            }
        });
    }

    //============================================================
    //  Common Initialization and Connection Functions
    //============================================================

    protected boolean requiresPin() {
        // True only when the manufacturer, in upper case, is SONY with release exactly "5.1", or
        // LGE with release exactly "5.1.1". A release such as "5.1.0" does not match.
        boolean pinRequired = false;
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.toUpperCase().equals("SONY") && Build.VERSION.RELEASE.equals("5.1")) {
            pinRequired = true;
        } else if (manufacturer.toUpperCase().equals("LGE") && Build.VERSION.RELEASE.equals("5.1.1")) {
            pinRequired = true;
        }
        return pinRequired;
    }

    protected boolean existsInBondedList(RxBleDevice bluetoothDevice) {

        // The membership test relies on the equality that RxBleDevice defines, through the set's
        // contains method.
        Set<RxBleDevice> rxBleDevices = client.getBondedDevices();
        return rxBleDevices.contains(bluetoothDevice);
    }

    protected RxBleDevice getFromBondedList() {

        // Returns the first bonded device, in the set's own iteration order, whose name matches
        // the peripheral's pattern, or null when none matches.
        Set<RxBleDevice> rxBleDevices = client.getBondedDevices();

        RxBleDevice bluetoothDevice = null;
        for (RxBleDevice bondedDevice : rxBleDevices) {
            if (isCorrectName(bondedDevice.getName())) {
                bluetoothDevice = bondedDevice;
                break;
            }
        }
        return bluetoothDevice;
    }

    /**
     * The following interface is common across more than one concrete operation.
     */
    @Override
    public void performOperation() throws PackageAccessException {
        // throwAccessException is expected to throw PackageAccessException; on that path the state
        // is not changed and nothing is registered.
        if(!PackageAccess.hasAccess(PackageAccess.Feature.BLE)) {
            PackageAccess.throwAccessException(PackageAccess.Feature.BLE);
        }

        // The state is CONNECTING before the receivers exist, so an early ACL disconnect broadcast
        // is already treated as a pairing failure.
        setState(ControllerState.CONNECTING);

        // This may get called even if we don't find the peripheral.
        if (bluetoothDevice != null) {
            // The bond is removed, when the subclass asks for that, before the receivers are
            // registered and before connecting, so the removal happens ahead of the new connection
            // attempt.
            removeUnsupportedPersistentBondInformation(bluetoothDevice);
            registerCommonFilters();

            // Connects directly rather than with autoConnect; the result arrives through
            // onGattConnected or handleThrowable.
            belnovelConnectGatt(bluetoothDevice, false);
        }
    }

    boolean removeBond(RxBleDevice bluetoothDevice) {
        // Returns true whenever the device is in the bonded list, even if the reflective
        // removeBond call fails, because that failure is only logged.
        if (existsInBondedList(bluetoothDevice)) {
            try {
                // Looks up the BluetoothDevice class by name and calls its removeBond method by
                // reflection on the platform device behind the RxBleDevice.
                Class cls = Class.forName(BluetoothDevice.class.getCanonicalName());
                Method removeBondMethod = cls.getMethod("removeBond");
                removeBondMethod.invoke(bluetoothDevice.getBluetoothDevice());
                BelnovelLog.i("Cleared Pairing for " + bluetoothDevice.getMacAddress());
            } catch (Throwable e) {
                BelnovelLog.e("Error un-pairing", e);
            }
            return true;
        }
        BelnovelLog.i("Unpair: no peripheral found for " + bluetoothDevice.getMacAddress());
        return false;
    }

    protected boolean isCorrectName(String name) {

        // A null name never matches; otherwise the peripheral's regex decides.
        return name != null && getBluetoothPeripheral().matchesRegexPattern(name);
    }

    protected boolean isCorrectPeripheral(PeripheralScanResult result) {
        // Matches on the device name in the advertisement's scan record only.
        return isCorrectName(result.getScanRecord().getDeviceName());
    }

    protected void removeUnsupportedPersistentBondInformation(RxBleDevice bluetoothDevice) {
        // With the default supportsPersistentBondInformation this branch never runs; a subclass
        // must override that method to have the bond removed.
        if (!supportsPersistentBondInformation()) {
            BelnovelLog.i("Removing bond....");
            if (bluetoothDevice != null) {
                removeBond(bluetoothDevice);
            }
        }
    }

    protected boolean supportsPersistentBondInformation() {
        return true;
    }

    protected void registerCommonFilters() {
        // One receiver is registered four times with one action per filter, so a single
        // unregisterReceiver call in cleanup or registerBondReceiver removes all four
        // registrations. It is built without a connection, so it cannot carry one to the bonded
        // hook.
        belnovelPairReceiver = new RxBondReceiver(this, bluetoothDevice, null);
        BelnovelMobile.getApplicationContext().registerReceiver(belnovelPairReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
        BelnovelMobile.getApplicationContext().registerReceiver(belnovelPairReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        BelnovelMobile.getApplicationContext().registerReceiver(belnovelPairReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        BelnovelMobile.getApplicationContext().registerReceiver(belnovelPairReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
    }

    /**
     * Replaces the common receiver with one that knows the connection, so BOND_BONDED can pass it
     * to onPeripheralBonded. After this only bond-state broadcasts reach the controller; the
     * pairing-request and ACL registrations from registerCommonFilters are gone.
     */
    private void registerBondReceiver(final RxBleDevice device, final RxBleConnection rxGatt) {
        try{
            BelnovelMobile.getApplicationContext().unregisterReceiver(belnovelPairReceiver);
        }catch(IllegalArgumentException e) {
            BelnovelLog.i("belnovelPairReceiver not registered. OK.");
        }
        belnovelPairReceiver = new RxBondReceiver(this, device, rxGatt);
        BelnovelMobile.getApplicationContext().registerReceiver(belnovelPairReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

    }

    /**
     * Synchronized because broadcast receivers and Rx callbacks may read and write the state from
     * different threads.
     */
    synchronized ControllerState getState() {
        return state;
    }

    synchronized void setState(ControllerState state) {
        this.state = state;
    }

    @Override
    public void belnovelConnectGatt(final RxBleDevice device, boolean autoConnect) {
        clientSubscriptions.add(connectRxGatt(device, autoConnect)
                .subscribe(new Consumer<RxBleConnection>() {
                    @Override
                    public void accept(RxBleConnection rxGatt) {
                        BelnovelLog.i("On gatt connected " + device.getMacAddress());
                        onGattConnected(device, rxGatt, 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        handleThrowable(throwable);
                        BelnovelLog.e(new Exception(throwable));
                    }
                }));
    }

    @Override
    public Observable<RxBleConnection> connectRxGatt(final RxBleDevice device, boolean autoConnect) {
        return device.establishConnection(autoConnect, new Timeout( bluetoothPeripheral.getConnectionTimeoutInterval().intValue(), TimeUnit.SECONDS)).
                takeUntil(disconnectSubject).
                delaySubscription(delayBeforeCallingConnectGatt, TimeUnit.MILLISECONDS).
                onErrorResumeNext(new Function<Throwable, ObservableSource<? extends RxBleConnection>>() {
                    @Override
                    public ObservableSource<? extends RxBleConnection> apply(Throwable throwable) {
                        // Stays -1 for throwables of any other type, so those always propagate as
                        // errors.
                        int errorNumber = -1;
                        if (throwable instanceof BleGattException) {
                            errorNumber = ((BleGattException) throwable).getStatus();
                        } else if (throwable instanceof BleDisconnectedException) {
                            errorNumber = ((BleDisconnectedException) throwable).state;
                        }

                        // Timeout and disconnect statuses end the connection without an error
                        if (errorNumber == NOTIFICATION_TIMEOUT_ERROR || errorNumber == NOTIFICATION_DISCONNECT_ERROR) {
                            // An empty stream completes without calling the error consumer, so
                            // belnovelConnectGatt reports no failure to the listener. Any other
                            // status, for example 5, goes to handleThrowable.
                            return Observable.empty();
                        }

                        return Observable.error(throwable);
                    }
                }).
                doOnNext(new Consumer<RxBleConnection>() {
                    @Override
                    public void accept(RxBleConnection rxBleConnection) {
                        // Starts the state watcher for every connection emitted, so a later link
                        // loss reaches onGattDisconnected and disconnectSubject.
                        registerForDisconnect(device, rxBleConnection);
                    }
                });
    }

    @Override public void onGattConnected(final RxBleDevice device, RxBleConnection rxGatt, int status) {
    }

    @Override
    public void createBond(final RxBleDevice device, RxBleConnection rxGatt) {
        registerBondReceiver(device, rxGatt);
        device.getBluetoothDevice().createBond();
    }

    /**
     * Finds the characteristic with 16-bit code 2A2B and writes the bytes from
     * BLEStandard.CurrentTimeService.getCurrentTime() to it; the stream fails if the
     * characteristic is missing or the write fails.
     */
    Observable<byte[]> writeBluetoothSIGTime(final RxBleDevice device, final RxBleConnection rxGatt) {
        return findRxCharacteristic(rxGatt, CompatBluetoothUuid.getUUIDfrom16BitCode("2A2B")).flatMap(new Function<BluetoothGattCharacteristic, Observable<byte[]>>() {
            @Override
            public Observable<byte[]> apply(BluetoothGattCharacteristic characteristic)  {
                return writeRxCharacteristic(device, rxGatt, characteristic, BLEStandard.CurrentTimeService.getCurrentTime());

            }
        });

    }

}
