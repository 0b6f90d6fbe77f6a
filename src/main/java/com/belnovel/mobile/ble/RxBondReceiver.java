/*
 * Tracks Android bonding with a BLE device through system broadcasts. asObservable returns the
 * device at once if it is already bonded. Otherwise it registers a receiver for bond-state and
 * ACL-disconnect broadcasts and then asks the system to create a bond. The resulting Observable
 * emits the device and completes when bonding succeeds, and fails with a pairing error when
 * bonding fails or the link drops. The outer receiver class forwards every broadcast it gets,
 * unfiltered, to a controller together with the device and connection it was built with.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.BelnovelMobile;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

@SuppressWarnings("WeakerAccess")
class RxBondReceiver extends BroadcastReceiver {

    private BluetoothController controller;
    private RxBleConnection gatt;
    private RxBleDevice device;

    public RxBondReceiver(BluetoothController controller, RxBleDevice device, RxBleConnection gatt) {
        this.controller = controller;
        this.device = device;
        this.gatt = gatt;
    }

    static Observable<RxBleDevice> asObservable(RxBleDevice device) {
        // The already-bonded check avoids registering a receiver and calling createBond again.
        if (device.getBluetoothDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
            return Observable.just(device);
        } else {
            return Observable.create(new ObservableReceiverSubscribe(device));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No filtering here: the controller receives every action this receiver was registered
        // for, with the stored device and connection.
        controller.handlePairReceiver(device, gatt, intent.getAction(), intent);
    }

    static class ObservableReceiver extends BroadcastReceiver {

        private final RxBleDevice device;
        private final ObservableEmitter<RxBleDevice> emitter;

        ObservableReceiver(RxBleDevice device, ObservableEmitter<RxBleDevice> emitter) {
            this.device = device;
            this.emitter = emitter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String action = intent.getAction();
            // Broadcasts for other devices, or with other actions, are ignored, so the emitter is
            // only driven for this device's address.
            if (bluetoothDevice != null
                    && bluetoothDevice.getAddress().equals(device.getMacAddress())
                    && (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)
                    || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))) {

                switch (action) {
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                        // Both extras fall back to BluetoothDevice.ERROR when missing, which sends
                        // a missing bond state to the default error branch.
                        int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                        switch (bondState) {
                            case BluetoothDevice.BOND_BONDING: {
                                BelnovelLog.d(bluetoothDevice.getName() + " is bonding.");
                                break;
                            }
                            case BluetoothDevice.BOND_BONDED: {
                                BelnovelLog.d(bluetoothDevice.getName() + " is bonded.");
                                emitter.onNext(device);
                                emitter.onComplete();
                                break;
                            }
                            case BluetoothDevice.BOND_NONE: {
                                BelnovelLog.d(bluetoothDevice.getName() + " is not bonded.");
                                // Only a drop from BONDING to NONE counts as failure; NONE
                                // following any other state is logged and ignored.
                                if (previousBondState == BluetoothDevice.BOND_BONDING) {
                                    emitter.onError(new RxBleException(BluetoothError.PairingFailure));
                                }
                                break;
                            }
                            default: {
                                BelnovelLog.d(bluetoothDevice.getName() + " bonding error.");
                                emitter.onError(new RxBleException(BluetoothError.PairingFailure));
                            }
                        }
                        break;
                    // The filter above only lets ACL disconnects reach here, so a link drop during
                    // bonding fails the stream.
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    default:
                        BelnovelLog.d(bluetoothDevice.getName() + " bonding error. Invalid action " + action);
                        emitter.onError(new RxBleException(BluetoothError.PairingFailure));
                }
            }
        }
    }

    static class ObservableReceiverSubscribe implements ObservableOnSubscribe<RxBleDevice> {

        private final RxBleDevice device;

        ObservableReceiverSubscribe(RxBleDevice device) {
            this.device = device;
        }

        @Override
        public void subscribe(ObservableEmitter<RxBleDevice> emitter) {
            // Skips registering a receiver if the subscriber has already gone.
            if (emitter.isDisposed()) {
                return;
            }

            final BroadcastReceiver receiver = new ObservableReceiver(device, emitter);

            // Set before registering, so disposal or any terminal event (success or error)
            // unregisters the receiver.
            emitter.setCancellable(new Cancellable() {
                @Override
                public void cancel() throws Exception {
                    BelnovelMobile.getApplicationContext().unregisterReceiver(receiver);
                }
            });

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // The receiver is registered before createBond, so a bond-state broadcast sent right
            // after the request isn't missed.
            BelnovelMobile.getApplicationContext().registerReceiver(receiver, filter);
            device.getBluetoothDevice().createBond();
        }

    }
}
