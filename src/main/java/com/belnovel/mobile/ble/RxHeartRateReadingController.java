/*
 * Collects heart-rate notifications for a bounded time and reduces them to one Biometrics record.
 * prepareRxDevice connects, discovers services, finds the configured characteristic and reads it
 * through doRxCharacteristicAction. Valid payloads are parsed, non-positive rates are dropped, and
 * the rest are sorted once the stream ends. The minimum, maximum and median become the record, and
 * the device is then disconnected.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

class RxHeartRateReadingController extends RxBleReadingController {
    public RxHeartRateReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }


    // RAW byte[] input
    @Override
    Record parseRecord(byte[] bytes) {
        return null; // Not used
    }

    @Override
    Observable<Record> prepareRxDevice(final RxBleDevice device) {

        // Max seconds to run heart rate before returning a result
        final int maxRunTime = Math.min(bluetoothPeripheral.getReadingTimeoutInterval(), 60);

        return connectRxGatt(device, false)
                .flatMap(new Function<RxBleConnection, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(final RxBleConnection rxBleConnection) {
                        return discoverRxServices(device, rxBleConnection)
                                .flatMap(new Function<RxBleDeviceServices, Observable<BluetoothGattCharacteristic>>() {
                                    @Override
                                    public Observable<BluetoothGattCharacteristic> apply(RxBleDeviceServices services) {
                                        // The configured 16-bit characteristic code is expanded
                                        // into a full UUID before the lookup on the discovered
                                        // services.
                                        return findRxCharacteristic(rxBleConnection, CompatBluetoothUuid.getParcelUUIDfrom16BitCode(bluetoothPeripheral.getCharacteristicUUID()).getUuid());
                                    }
                                }).flatMap(new Function<BluetoothGattCharacteristic, Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> apply(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
                                        return doRxCharacteristicAction(device, rxBleConnection, bluetoothGattCharacteristic);
                                    }
                                });
                    }
                }).filter(new Predicate<byte[]>() {
                    @Override
                    public boolean test(byte[] bytes) {
                        return isValidBytes(bytes);
                    }
                }).take(maxRunTime, TimeUnit.SECONDS)
                .takeUntil(disconnectSubject)
                .map(new Function<byte[], BigDecimal>() {
                    @Override
                    public BigDecimal apply(byte[] bytes) {
                        return BLEStandard.HeartRateService.Measurement.parse(bytes);
                    }
                })
                .filter(new Predicate<BigDecimal>() {
                    @Override
                    public boolean test(BigDecimal heartRate) {
                        // Zero or negative parsed rates are dropped, so they never become the
                        // minimum or resting value.
                        return heartRate.compareTo(BigDecimal.ZERO) > 0;
                    }
                })
                .toSortedList()
                .filter(new Predicate<List<BigDecimal>>() {
                    @Override
                    public boolean test(List<BigDecimal> sortedHeartRates) {
                        return !sortedHeartRates.isEmpty();
                    }
                })
                .map(new Function<List<BigDecimal>, Record>() {
                    @Override
                    public Record apply(List<BigDecimal> sortedHeartRates) {
                        // For an even count the median is the upper middle value: [60, 62, 70, 75]
                        // picks index 2, giving 70, and [60, 62, 70] picks index 1, giving 62.
                        BigDecimal median = sortedHeartRates.get(sortedHeartRates.size() / 2);
                        BigDecimal maxHr = sortedHeartRates.get(sortedHeartRates.size() - 1);
                        BigDecimal minHr = sortedHeartRates.get(0);

                        Biometrics biometrics = new Biometrics(bluetoothPeripheral);
                        // The resting heart rate is taken as the lowest reading, the same value as
                        // the minimum.
                        biometrics.setRestingHeartrate(minHr);
                        biometrics.setMaxHeartRate(maxHr);
                        biometrics.setMinHeartRate(minHr);
                        biometrics.setMedianHeartRate(median);

                        return biometrics;
                    }
                })
                .toObservable()
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        triggerDisconnect();
                    }
                });
    }
}
