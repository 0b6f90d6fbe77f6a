/*
 * Reads one weight from a scale over GATT. It connects, discovers services, writes the current
 * time, subscribes to readings and turns the first valid packet into a Weight record in kilograms.
 * The stream emits at most one record and then requests a disconnect; it also ends early when
 * disconnectSubject fires. Operation mode is READ.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Unit;
import com.belnovel.mobile.record.Weight;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.math.BigDecimal;
import java.util.Date;

class RxADScaleReadingController extends RxBaseADController {

    protected RxADScaleReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral peripheral) {
        super(bluetoothDevice, peripheral);
    }

    @Override
    protected BluetoothController.ControllerMode operation() {
        return BluetoothController.ControllerMode.READ;
    }

    /**
     * Byte 0 holds flags, bytes 1-2 a signed 16-bit weight in tenths, and the timestamp starts at
     * offset 3. With a raw value of 1234 and flag bit 0 set, 123.4 lb converts to 55.97 kg and
     * rounds to 56.0; without the flag, 123.4 is kept as kilograms.
     */
    @Override
    Record parseRecord(byte[] value) {
        final Weight weight = new Weight(bluetoothPeripheral);
        final Date timestamp = BLEStandard.DateTime.parse(3, value);
        final BigDecimal weightValue = BLEStandard.Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_SINT16, 1);
        if (weightValue != null) {
            BigDecimal scaledValue = weightValue.movePointLeft(1);
            if ((value[0] & 0x001) == 0x001) {
                //pounds
                BigDecimal kgs = Unit.Weight.Pounds.convert(scaledValue, Unit.Weight.Kilograms).setScale(1, BigDecimal.ROUND_HALF_UP);
                weight.setWeight(kgs);
            } else {
                weight.setWeight(scaledValue);
            }
            weight.setTimestamp(timestamp);
            return weight;
        }
        BelnovelLog.d("Unable to parse weight");
        // A null result is dropped from the readings before isValidRecord.
        return null;

    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice device) {
        // The reading subscription starts only from writeTime's emission, so the time is always
        // written before readings are subscribed to.
        return connectRxGatt(device, false).flatMap(new Function<RxBleConnection, Observable<byte[]>>() {
            @Override
            public Observable<byte[]> apply(final RxBleConnection connection) {
                return discoverRxServices(device, connection).flatMap(new Function<RxBleDeviceServices, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(RxBleDeviceServices rxBleDeviceServices) {
                        return writeTime(device, connection);
                    }
                }).flatMap(new Function<byte[], Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(byte[] b) {
                        return subscribeForReadings(device, connection);
                    }
                });
            }
        }).filter(new Predicate<byte[]>() {
            @Override
            public boolean test(byte[] b) {
                return isValidBytes(b);
            }
        }).flatMapMaybe(new Function<byte[], Maybe<Record>>() {
            @Override
            public Maybe<Record> apply(byte[] bytes) {
                Record record = parseRecord(bytes);
                return record != null ? Maybe.just(record) : Maybe.<Record>empty();
            }
        }).filter(new Predicate<Record>() {
            @Override
            public boolean test(Record r) {
                return isValidRecord(r);
            }
        }).take(1L)
                .doOnComplete(new Action() {
                    // Runs when take(1) completes, that is once the first valid record has passed,
                    // so the connection is dropped as soon as one weight is read.
                    @Override
                    public void run() {
                        triggerDisconnect();
                    }
                })
                .takeUntil(disconnectSubject);
    }
}
