/*
 * Connection sequence for a scanning-mode device: it bonds, connects over GATT and discovers
 * services, then emits no records. Success is signalled only by completion: three seconds after
 * service discovery the empty stream completes and the controller requests a disconnect.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

class RocheRxAccuCheckScanningController extends RxBleScanningController {

    protected RocheRxAccuCheckScanningController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice device) {
        // Bonding must finish before the GATT connection starts, because the connection is made
        // from the device that the bond step emits.
        return createRxBond(device).flatMap(new Function<RxBleDevice, Observable<RxBleConnection>>() {
            @Override
            public Observable<RxBleConnection> apply(RxBleDevice rxBleDevice) {
                return connectRxGatt(rxBleDevice, false);
            }
        }).flatMap(new Function<RxBleConnection, Observable<Record>>() {
            @Override
            public Observable<Record> apply(final RxBleConnection connection) {
                return discoverRxServices(device, connection)
                        .flatMap(new Function<RxBleDeviceServices, Observable<Record>>() {
                            @Override
                            public Observable<Record> apply(RxBleDeviceServices rxBleDeviceServices) {
                                // Delaying an empty Observable postpones its completion by three
                                // seconds, so the connection stays up that long before
                                // doOnComplete runs.
                                return Observable.<Record>empty().delay(3L, TimeUnit.SECONDS);
                            }
                        })
                        .doOnComplete(new Action() {
                            @Override
                            public void run() {
                                //this is a success
                                triggerDisconnect();
                            }
                        });
            }
        });
    }
}
