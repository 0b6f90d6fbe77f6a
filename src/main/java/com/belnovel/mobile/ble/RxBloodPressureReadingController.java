/*
 * Reads blood pressure measurements from one characteristic and turns them into Records. After
 * connecting and discovering services, it finds the characteristic whose 16-bit code comes from
 * the peripheral settings and runs the action chosen for it. Each packet of at least 5 bytes is
 * parsed into a new Measurement; only valid ones are turned into Records. The stream ends when
 * disconnectSubject emits or on a disconnect with a specific GATT status, fails on timeout, and
 * passes every other error on.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

class RxBloodPressureReadingController extends RxBleReadingController {

    protected RxBloodPressureReadingController(RxBleDevice device, BluetoothPeripheral peripheral) {
        super(device, peripheral);
    }

    @Override
    protected Boolean isValidBytes(byte[] bytes) {
        // A null packet or one under 5 bytes is dropped: a 4-byte packet never reaches
        // parseMeasurement.
        return bytes != null
                && bytes.length >= 5;
    }

    BLEStandard.BloodPressureService.Measurement parseMeasurement(byte[] bytes) {
        // A fresh Measurement per packet, so fields parsed from one packet never carry over to the
        // next.
        BLEStandard.BloodPressureService.Measurement measurement = new BLEStandard.BloodPressureService.Measurement();
        BLEStandard.BloodPressureService.Measurement.parse(bytes, measurement);
        return measurement;
    }

    @Override
    Record parseRecord(byte[] bytes) {
        // Records here come only from Measurement.toRecord in prepareRxDevice; this byte-level
        // hook isn't used by that path.
        return null;
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice device) {
        return connectRxGatt(device, false)
                .flatMap(new Function<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> apply(final RxBleConnection gatt) {
                        return discoverRxServices(device, gatt)
                                .flatMap(new Function<RxBleDeviceServices, Observable<BluetoothGattCharacteristic>>() {
                                    @Override
                                    public Observable<BluetoothGattCharacteristic> apply(RxBleDeviceServices services) {
                                        // The peripheral gives a 16-bit code, which is widened to
                                        // a full UUID before the lookup.
                                        return findRxCharacteristic(gatt, CompatBluetoothUuid.getParcelUUIDfrom16BitCode(bluetoothPeripheral.getCharacteristicUUID()).getUuid());
                                    }
                                })
                                .flatMap(new Function<BluetoothGattCharacteristic, Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> apply(BluetoothGattCharacteristic characteristic) {
                                        return doRxCharacteristicAction(device, gatt, characteristic);
                                    }
                                })
                                .filter(new Predicate<byte[]>() {
                                    @Override
                                    public boolean test(byte[] bytes) {
                                        return isValidBytes(bytes);
                                    }
                                })
                                .map(new Function<byte[], BLEStandard.BloodPressureService.Measurement>() {
                                    @Override
                                    public BLEStandard.BloodPressureService.Measurement apply(byte[] bytes) {
                                        return parseMeasurement(bytes);
                                    }
                                })
                                .filter(new Predicate<BLEStandard.BloodPressureService.Measurement>() {
                                    @Override
                                    public boolean test(BLEStandard.BloodPressureService.Measurement measurement) {
                                        return measurement.isValid();
                                    }
                                })
                                .map(new Function<BLEStandard.BloodPressureService.Measurement, Record>() {
                                    @Override
                                    public Record apply(BLEStandard.BloodPressureService.Measurement measurement) {
                                        return measurement.toRecord(bluetoothPeripheral);
                                    }
                                })
                                .timeout(bluetoothPeripheral.getReadingTimeoutInterval(), TimeUnit.SECONDS)
                                .takeUntil(disconnectSubject);
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Record>>() {
                    @Override
                    public ObservableSource<? extends Record> apply(Throwable throwable) {
                        // A BleDisconnectedException with GATT status NOTIFICATION_DISCONNECT_ERROR ends the stream normally
                        // instead of as an error; every other failure is passed through.
                        if (throwable instanceof BleDisconnectedException && ((BleDisconnectedException) throwable).state == NOTIFICATION_DISCONNECT_ERROR) {
                            return Observable.empty();
                        }
                        return Observable.error(throwable);
                    }
                });
    }
}
