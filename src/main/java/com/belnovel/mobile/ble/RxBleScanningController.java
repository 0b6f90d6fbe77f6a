/*
 * Controller in SCAN mode that bonds with a device, opens a GATT connection and discovers its
 * services, then asks for a disconnect. It emits no Record: service discovery results are mapped
 * to empty streams, so subscribers only see completion or an error.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

class RxBleScanningController extends RxBleController {


    protected RxBleScanningController(RxBleDevice rxBleDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(rxBleDevice, bluetoothPeripheral);
    }

    /**
     * Returns whatever RxBondReceiver.asObservable emits for the device; as an instance method it
     * can be overridden.
     */
    Observable<RxBleDevice> createRxBond(final RxBleDevice rxBleDevice) {
        return RxBondReceiver.asObservable(rxBleDevice);
    }

    @Override
    protected BluetoothController.ControllerMode operation() {
        return BluetoothController.ControllerMode.SCAN;
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice rxBleDevice) {

        // The steps run in a fixed order: bond, then connectRxGatt for each bonded device emitted,
        // then service discovery on that connection.
        return createRxBond(rxBleDevice)
                .flatMap(new Function<RxBleDevice, Observable<RxBleConnection>>() {
                    @Override
                    public Observable<RxBleConnection> apply(RxBleDevice rxBleDevice) {
                        return connectRxGatt(rxBleDevice, false);
                    }
                })
                .flatMap(new Function<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> apply(RxBleConnection rxBleConnection) {
                        return discoverRxServices(rxBleDevice, rxBleConnection)
                                .flatMap(new Function<RxBleDeviceServices, Observable<Record>>() {
                                    @Override
                                    public Observable<Record> apply(RxBleDeviceServices rxBleDeviceServices) {
                                        // Discovered services are dropped, so this flow produces
                                        // no records.
                                        return Observable.empty();
                                    }
                                })
                                .doOnComplete(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        triggerDisconnect();
                                    }
                                });
                    }
                });
    }

    @Override
    Record parseRecord(byte[] value) {
        return null;
    }
}
