package com.belnovel.mobile.ble;

import com.belnovel.mobile.NotificationParams;
import com.belnovel.mobile.Session;
import com.belnovel.mobile.record.Record;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

/**
 * Manages passive (background) Bluetooth LE reads of a set of {@link BluetoothPeripheral}s and forwards
 * the results to a registered {@link BluetoothListener}.
 */
public final class PassiveBluetoothManager {

        /**
         * Lazily created in getInstance; every caller shares this one instance and its delegate.
         */
        private static PassiveBluetoothManager INSTANCE;

        private BackgroundBluetoothDelegate bluetoothDelegate;

        /**
         * Held weakly so a registered listener is not kept alive by this manager; starts empty, so
         * callbacks before registration are dropped.
         */
        private WeakReference<BluetoothListener> listenerRef = new WeakReference<>(null);

        /**
         * @return a instance of {@link PassiveBluetoothManager}
         */
        public static synchronized PassiveBluetoothManager getInstance() {
            // The synchronized method keeps two threads from each building a separate manager.
            if (INSTANCE == null) {
                INSTANCE = new PassiveBluetoothManager();
            }
            return INSTANCE;
        }

        private PassiveBluetoothManager() {
            this(Session.getInstance(), BelnovelBluetoothManager.getInstance());
        }

    /**
     * Lets the session and Bluetooth manager be supplied directly; the private constructor uses
     * the process-wide singletons.
     */
    PassiveBluetoothManager(final Session session, IBelnovelBluetoothManager manager) {
        bluetoothDelegate = new BackgroundBluetoothDelegate(this, manager, session);
    }


    /**
         * @return the {@link NotificationParams} be posted by the SDK to show that passive bluetooth is in progress
         */
        public NotificationParams getNotificationParams()
        {
            return bluetoothDelegate.getNotificationParams();
        }


        /**
         * @return the set of all peripherals being monitored passively
         */
    public Set<BluetoothPeripheral> getPassivePeripherals() {
            return bluetoothDelegate.getPeripherals();
        }


        void onPeripheralScanned(BluetoothPeripheral peripheral){
            // The listener may have been collected since registration, so every callback reads the
            // reference afresh and does nothing when it is gone.
            BluetoothListener listener = listenerRef.get();
            if (listener != null)
                listener.onPeripheralDiscovered(peripheral);
        }

        void onReadFailed(BluetoothPeripheral peripheral, BluetoothError e){
            BluetoothListener listener = listenerRef.get();
            if(listener != null){
                listener.onFail(peripheral,e);
            }
        }

        void onRecordsCaptured(BluetoothPeripheral peripheral, List<Record> records){
            BluetoothListener listener = listenerRef.get();
            if(listener != null){
                listener.onSuccess(peripheral, records);
            }
        }

        void onScanStarted(Set<BluetoothPeripheral> passivePeripherals) {
            BluetoothListener listener = listenerRef.get();
            if(listener != null){
                listener.onBackgroundScanStart(passivePeripherals);
            }
        }

        void onScanStopped() {
            BluetoothListener listener = listenerRef.get();
            if(listener != null){
                listener.onBackgroundScanStop();
            }
        }

        void registerForegroundBluetoothController(){
            bluetoothDelegate.onForegroundScanStart();
        }

        /**
         * Register a listener for passive bluetooth related callbacks
         * @param listener used to receive callbacks caused by actions of the passive bluetooth scanner
         */
        public void setBluetoothListener(BluetoothListener listener){
            // Replaces any earlier listener; passing null stops all callbacks.
            listenerRef = new WeakReference<>(listener);
        }

        /**
         * @param params the notification parameters to be posted by the SDK to show that passive bluetooth is in progress
         */
    public void setNotificationParams(NotificationParams params) {
            // Unlike the two-argument form, this one allows the delegate to start if it is in the
            // background.
            setNotificationParams(params,true);
        }

        /**
         * Specify the set of {@link BluetoothPeripheral}s that are to be passively monitored
         * @param peripherals The set of BluetoothPeripherals to passively monitor
         */
        public void setPassivePeripherals(Set<BluetoothPeripheral> peripherals){
            // Reuses the current notification parameters, so only the peripheral set changes.
            setPassivePeripherals(peripherals,getNotificationParams());
        }

        /**
         * @param preferForeground passed on to the background delegate
         */
        @Deprecated
        public void setPreferForegroundService(boolean preferForeground)
        {
            bluetoothDelegate.onPreferForegroundChange(preferForeground);
        }

        public void setNotificationParams(NotificationParams params,boolean startIfBackground){
            bluetoothDelegate.onNotificationParamsChange(params, startIfBackground);
        }

        /**
         * Notifies the background delegate that foreground scanning has stopped
         */
        void unregisterForegroundBluetoothController(){
            bluetoothDelegate.onForegroundScanStop();
        }

        public void setPassivePeripherals(Set<BluetoothPeripheral> peripherals, NotificationParams params)
        {
            // Parameters are applied with startIfBackground false before the peripherals change,
            // so the peripheral update, not the parameter change, drives any restart.
            setNotificationParams(params,false);
            bluetoothDelegate.onPeripheralsChanged(peripherals);
        }

        /**
         * A Listener for all communication from {@link PassiveBluetoothManager}
         */
    public interface BluetoothListener {
            void onSuccess(BluetoothPeripheral peripheral, List<Record> records);
            void onFail(BluetoothPeripheral peripheral, BluetoothError e);
            void onBackgroundScanStart(Set<BluetoothPeripheral> family);
            void onBackgroundScanStop();
            void onPeripheralDiscovered(BluetoothPeripheral peripheral);
        }
    }
