/*
 * Reads a standard health-thermometer measurement and, after the first record, writes a fixed
 * command to a custom characteristic. handleConnection limits the inherited stream to one record
 * and issues that write when it completes. parseRecord stamps each record with the phone's current
 * time.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.UUID;

class RxForacareThermometerReadingController extends RxBleReadingController {

    private static final UUID customCharacteristic = UUID.fromString("");
    private static final byte[] disconnectCommand = {};


    RxForacareThermometerReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    @Override
    protected Observable<Record> handleConnection(final RxBleConnection rxBleConnection) {
        return super.handleConnection(rxBleConnection).take(1).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // The write's subscription is kept in clientSubscriptions rather than left
                // unreferenced. doOnComplete does not run on error, so a failed reading sends no
                // command.
                clientSubscriptions.add(writeRxCharacteristic(bluetoothDevice, rxBleConnection, customCharacteristic, disconnectCommand)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                BelnovelLog.i("Writing disconnect");
                            }
                        }).subscribe());
            }
        });
    }

    @Override
    Record parseRecord(byte[] bytes) {
        Record record = new BLEStandard.HealthThermometer.Measurement(bytes).toRecord(bluetoothPeripheral);
        // The timestamp is replaced with the current time, whatever the measurement contained.
        record.setTimestamp(new Date());
        return record;
    }


}
