/*
 * Shared connection flow for Omron devices, with subclasses supplying parseRecord and the mode.
 * prepareRxDevice connects, then sets up the current-time notification (2A2B), battery
 * notification (2A19) and the peripheral's measurement indication. Once all three are ready, it
 * streams parsed records while correcting the device clock from the first time notification.
 * updateTime rewrites the clock through writeTime when the reported time is missing or more than
 * ten minutes from now. The stream ends when the device enters the DISCONNECTING state.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleGattException;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.functions.Predicate;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

@SuppressWarnings({"WeakerAccess", "unused"})
abstract class RxBleOmronController extends RxBleController {

    protected RxBleOmronController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    // Emits only DISCONNECTING transitions, so prepareRxDevice can stop at the first one.
    Observable<RxBleConnection.RxBleConnectionState> observeDisconnectStatus(final RxBleDevice device) {
        return device
                .observeConnectionStateChanges()
                .filter(new Predicate<RxBleConnection.RxBleConnectionState>() {
                    @Override
                    public boolean test(RxBleConnection.RxBleConnectionState connectionState) throws Exception {
                        return connectionState == RxBleConnection.RxBleConnectionState.DISCONNECTING;
                    }
                });
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice device) {
        return connectRxGatt(device, false)
                .flatMap(new Function<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> apply(final RxBleConnection connection) {

                        // zip waits until all three setups have emitted their notification
                        // Observables. The battery stream is enabled, but its data is not used,
                        // and records come only from measurement indications.
                        return Observable.zip(
                                registerTime(device, connection),
                                registerBattery(device, connection),
                                registerMeasurement(device, connection),
                                new Function3<Observable<byte[]>, Observable<byte[]>, Observable<byte[]>, Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> apply(Observable<byte[]> timeObs, Observable<byte[]> batteryObs, Observable<byte[]> measurementObs) {
                                        // The time update is merged in so that it runs while
                                        // measurements flow; since it is a Completable, it adds no
                                        // items.
                                        return measurementObs.mergeWith(updateTime(device, connection, timeObs));
                                    }
                                })

                                .flatMap(new Function<Observable<byte[]>, Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> apply(final Observable<byte[]> notificationObs) {
                                        return notificationObs;
                                    }
                                })

                                .filter(new Predicate<byte[]>() {
                                    @Override
                                    public boolean test(byte[] bytes) {
                                        return isValidBytes(bytes);
                                    }
                                })

                                //RECORDS
                                .map(new Function<byte[], Record>() {
                                    @Override
                                    public Record apply(byte[] bytes) {
                                        return parseRecord(bytes);
                                    }
                                })

                                .filter(new Predicate<Record>() {
                                    @Override
                                    public boolean test(Record record) {
                                        return isValidRecord(record);
                                    }
                                });
                    }
                })
                .takeUntil(observeDisconnectStatus(device));
    }

    // Finds the battery level characteristic and enables notifications on it.
    Observable<Observable<byte[]>> registerBattery(RxBleDevice device, RxBleConnection connection) {
        return findRxCharacteristic(connection, CompatBluetoothUuid.getParcelUUIDfrom16BitCode("2A19").getUuid())
                .flatMap(new Function<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>() {
                    @Override
                    public Observable<Observable<byte[]>> apply(BluetoothGattCharacteristic characteristic) {
                        return setupRxNotification(device, connection, characteristic);
                    }
                });
    }

    // Uses indications, not notifications, on the measurement characteristic named by the
    // peripheral.
    Observable<Observable<byte[]>> registerMeasurement(RxBleDevice device, RxBleConnection connection) {
        return findRxCharacteristic(connection, CompatBluetoothUuid.getParcelUUIDfrom16BitCode(bluetoothPeripheral.getCharacteristicUUID()).getUuid())
                .flatMap(new Function<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>() {
                    @Override
                    public Observable<Observable<byte[]>> apply(BluetoothGattCharacteristic characteristic) {
                        return setupRxIndication(device, connection, characteristic);
                    }
                });
    }

    Observable<Observable<byte[]>> registerTime(RxBleDevice device, RxBleConnection connection) {
        return setupRxNotification(device, connection, CompatBluetoothUuid.getUUIDfrom16BitCode("2A2B").toString());
    }

    // Uses only the first current-time notification. A value that cannot be parsed counts as
    // missing and triggers a write.
    Completable updateTime(final RxBleDevice device, final RxBleConnection connection, Observable<byte[]> timeObs) {
        return timeObs
                .take(1)
                .flatMapCompletable(new Function<byte[], CompletableSource>() {
                    @Override
                    public CompletableSource apply(byte[] data) throws Exception {
                        Date timeFromBytes = BLEStandard.DateTime.parseOrNull(0, data);

                        //rewrite the time if it is missing or more than 10 minutes off
                        if (timeFromBytes == null
                                || DateTimeUtils.toInstant(timeFromBytes).isBefore(Instant.now().minus(10, ChronoUnit.MINUTES))
                                || DateTimeUtils.toInstant(timeFromBytes).isAfter(Instant.now().plus(10, ChronoUnit.MINUTES))) {
                            return writeTime(device, connection);
                        }

                        return Completable.complete();
                    }
                });
    }

    Completable writeTime(final RxBleDevice device, final RxBleConnection connection) {
        // Arrays.copyOf pads the current-time bytes with zeros up to 10 bytes, or truncates them,
        // so bytes 7-9 can be set below.
        final byte[] bytes = Arrays.copyOf(BLEStandard.CurrentTimeService.getCurrentTime(), 10);
        Calendar cal = Calendar.getInstance();
        //convert the day of week from calendar to BLE: 1-7 of BLE equals 2-8 of Calendar
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
        //If Calendar is SUN(1) its 1 - 1 = 0 so change it to 7 if its 0
        bytes[7] = (byte) (day == 0 ? 7 : day);
        //Now add the milliseconds to the device
        bytes[8] = (byte) (cal.get(Calendar.MILLISECOND) / 256);
        bytes[9] = (byte) 1;//Send the reason code for Manual Update


        return writeRxCharacteristic(
                device,
                connection,
                CompatBluetoothUuid.getParcelUUIDfrom16BitCode("2A2B").getUuid(),
                bytes
        ).onErrorResumeNext(new Function<Throwable, SingleSource<? extends byte[]>>() {
            @Override
            public SingleSource<? extends byte[]> apply(Throwable throwable) throws Exception {
                //if we can't write the time so whatever, continue on
                if (throwable instanceof BleGattException && ((BleGattException) throwable).getStatus() == 128) {
                    BelnovelLog.w("Could not update time on the peripheral");
                    return Single.just(bytes);
                }
                return Single.error(throwable);
            }
        }).ignoreElement();
    }

}
