/*
 * Runs the Omron flow in SCAN mode, but first waits for the device to bond and then runs the
 * shared connection flow on the device that RxBondReceiver emits.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

@SuppressWarnings("WeakerAccess")
class RxBleOmronScanningController extends RxBleOmronController {

    protected RxBleOmronScanningController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    /**
     * Emits the device once RxBondReceiver reports it bonded; prepareRxDevice starts connecting
     * only after that emission.
     */
    Observable<RxBleDevice> createRxBond(RxBleDevice device) {
        return RxBondReceiver.asObservable(device);
    }

    @Override
    protected ControllerMode operation() {
        return ControllerMode.SCAN;
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice device) {
        return createRxBond(device)
                .flatMap(new Function<RxBleDevice, Observable<Record>>() {
                    @Override
                    public Observable<Record> apply(RxBleDevice rxBleDevice) {
                        // Each device emitted by the bond stream starts its own run of the shared
                        // connect, time-sync and record flow.
                        return RxBleOmronScanningController.super.prepareRxDevice(rxBleDevice);
                    }
                });
    }

    @Override
    Record parseRecord(byte[] data) {
        return null;
    }
}
