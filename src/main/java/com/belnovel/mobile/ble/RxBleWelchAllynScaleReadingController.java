/*
 * Reads weight measurements over two connections in a row: the first runs the inherited handshake,
 * and the second reconnects after a delay and runs it again. Failures in the second pass end it
 * quietly. The battery indication is enabled next to the measurement indication, but its values
 * are dropped.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Weight;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

class RxBleWelchAllynScaleReadingController extends RxBleWelchAllynReadingController {


    RxBleWelchAllynScaleReadingController(RxBleDevice rxBleDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(rxBleDevice, bluetoothPeripheral);
    }

    Observable<Record> handleSecondConnection(final RxBleDevice rxBleDevice) {
        // The 5-second limit starts when the stream is subscribed, and that includes the 2-second
        // delay, so the connection gets about 3 seconds to open. Once connected, never() removes
        // any further timeout.
        return connectRxGatt(rxBleDevice, false).delaySubscription(2, TimeUnit.SECONDS)
                .timeout(Observable.timer(5, TimeUnit.SECONDS), new Function<RxBleConnection, Observable<Long>>() {
                    @Override
                    public Observable<Long> apply(RxBleConnection rxBleConnection) {
                        return Observable.never();
                    }
                })
                .flatMap(new Function<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> apply(RxBleConnection rxBleConnection) {
                        return handleConnection(rxBleDevice, rxBleConnection);
                    }
                });
    }

    @Override
    Record parseRecord(byte[] value) {

        // Weight is a float at offset 1 and the timestamp is a uint32 at offset 5, so the packet
        // needs at least 9 bytes. The timestamp is turned into a date by getDateFrom2010Offset.
        final BigDecimal weight = BLEStandard.Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_FLOAT, 1, false);
        final BigDecimal timestamp = BLEStandard.Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_UINT32, 5, false);

        final Weight record = new Weight(bluetoothPeripheral);
        record.setWeight(weight);
        record.setTimestamp(BaseWelchAllynController.getDateFrom2010Offset(timestamp));

        return record;
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice rxBleDevice) {
        // concatWith subscribes the second pass only after the first one completes. Its errors,
        // including the connect timeout, become empty, while errors from the first pass still
        // reach the subscriber and skip the second pass.
        return connectRxGatt(rxBleDevice, false)
                .flatMap(new Function<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> apply(RxBleConnection rxBleConnection) {
                        return handleConnection(rxBleDevice, rxBleConnection);
                    }
                })
                .concatWith(
                        handleSecondConnection(rxBleDevice)
                                .onErrorResumeNext(Observable.<Record>empty()));
    }

    protected Observable<Observable<byte[]>> registerForBattery(RxBleDevice rxBleDevice, RxBleConnection connection) {
        return setupRxIndication(rxBleDevice, connection, BaseWelchAllynController.WELCH_ALLYN_BATTERY_CHARACTERISTIC);
    }

    @Override
    Observable<Observable<byte[]>> setupIndications(RxBleDevice device, RxBleConnection connection) {
        // zip hands out the measurement stream only after the battery indication has also been set
        // up. The battery stream itself is discarded.
        return Observable.zip(registerForMeasurement(device, connection),
                registerForBattery(device, connection),
                new BiFunction<Observable<byte[]>, Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(Observable<byte[]> measurement, Observable<byte[]> battery) {
                        return measurement;
                    }
                })
                .takeUntil(disconnectSubject)
                .onErrorResumeNext(new Function<Throwable, Observable<? extends Observable<byte[]>>>() {
                    @Override
                    public Observable<? extends Observable<byte[]>> apply(Throwable throwable) {
                        if (throwable instanceof BleDisconnectedException) {
                            return Observable.empty();
                        }
                        return Observable.error(throwable);
                    }
                });

    }
}
