/*
 * Pairing-time variant of the glucose reading controller. In SCAN mode it bonds with the device,
 * connects, runs the same license authorization and clock write, then disconnects without reading
 * any records. The returned Observable therefore never emits a Record; it only completes or
 * errors.
 */
package com.belnovel.mobile.ble;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Record;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

final class RxBleAgamatrixScanningController extends RxBleAgamatrixReadingController {
    /**
     * @param context            The context
     * @param bluetoothDevice    The BlueTooth device
     * @param bluetoothPeripheral The peripheral
     */

    RxBleAgamatrixScanningController(Context context, RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(context, bluetoothDevice, bluetoothPeripheral);
    }

    Completable createRxBond(RxBleDevice device) {
        // Completes when the bond observable completes; any items it emits are discarded.
        return RxBondReceiver.asObservable(device).ignoreElements();
    }

    @Override
    protected ControllerMode operation() {
        return ControllerMode.SCAN;
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice device) {
        // Bonding must finish before the GATT connection starts; a failure at any step errors the
        // stream and skips the steps after it.
        return createRxBond(device)
                .andThen(connectRxGatt(device, false))
                .flatMapCompletable(new Function<RxBleConnection, CompletableSource>() {
                    @Override
                    public CompletableSource apply(final RxBleConnection connection) throws Exception {
                        return handleAuthorization(device, connection)
                                .andThen(writeCustomTime(device, connection))
                                .doFinally(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        // Disconnects once authorization and the time write end,
                                        // whether they succeed or fail.
                                        triggerDisconnect();
                                    }
                                });
                    }
                }).andThen(Observable.empty());
    }

    /**
     * Lets a caller supply a different license asset. Unlike the three-argument path, this one
     * keeps the inherited connect-retry count.
     */
    RxBleAgamatrixScanningController(Context context, RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral, String licenseFilename) {
        super(context, bluetoothDevice, bluetoothPeripheral, licenseFilename);
    }
}
