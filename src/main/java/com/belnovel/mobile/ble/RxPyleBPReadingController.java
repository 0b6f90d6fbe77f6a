/*
 * Reads a blood-pressure cuff over GATT notifications and emits one Biometrics record with
 * systolic, diastolic and pulse. prepareRxDevice connects and subscribes to the peripheral's
 * configured characteristic. It drops packets shorter than 10 bytes, decodes the rest with
 * parseRecord and keeps the first record that passes the inherited isValidRecord.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

class RxPyleBPReadingController extends RxBleReadingController {
    private final static int VALID_DATA_LENGTH = 10;

    protected RxPyleBPReadingController(RxBleDevice device, BluetoothPeripheral bluetoothPeripheral) {
        super(device, bluetoothPeripheral);
    }


    @Override
    protected Boolean isValidBytes(byte[] data) {
        // Ten bytes cover the furthest field parseRecord reads, the 16-bit pulse at bytes 7–8.
        return data != null && data.length >= VALID_DATA_LENGTH;
    }

    @Override
    Record parseRecord(byte[] data) {

        Biometrics biometrics = new Biometrics(bluetoothPeripheral);
        // There are three 16-bit fields: systolic from bytes 1–2, diastolic from bytes 3–4 and
        // pulse from bytes 7–8. Bytes 5–6 are not read.
        biometrics.setSystolic(BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, 1, true));
        biometrics.setDiastolic(BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, 3, true));
        biometrics.setRestingHeartrate(BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, 7, true));

        return biometrics;
    }

    @Override
    Observable<Record> prepareRxDevice(RxBleDevice device) {
        // take(1) completes the stream on the first valid record. timeout signals an error if no
        // item arrives within the peripheral's reading-timeout seconds, so a cuff that never sends
        // a usable packet still ends the stream.
        return connectRxGatt(device, false)

                .flatMap(new Function<RxBleConnection, Observable<Observable<byte[]>>>() {
                    @Override
                    public Observable<Observable<byte[]>> apply(RxBleConnection rxBleConnection) throws Exception {
                        // This yields an observable of notification streams, so the next flatMap
                        // flattens it into one stream of packets.
                        return setupRxNotificationCompat(device, rxBleConnection, bluetoothPeripheral.getCharacteristic());
                    }
                })
                .flatMap(new Function<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(Observable<byte[]> observable) throws Exception {
                        return observable;
                    }
                })
                .filter(new Predicate<byte[]>() {
                    @Override
                    public boolean test(byte[] bytes) throws Exception {
                        return isValidBytes(bytes);
                    }
                })
                .map(new Function<byte[], Record>() {
                    @Override
                    public Record apply(byte[] bytes) throws Exception {
                        return parseRecord(bytes);
                    }
                }).filter(new Predicate<Record>() {
                    @Override
                    public boolean test(Record record) throws Exception {
                        return isValidRecord(record);
                    }
                })
                .take(1)
                .timeout(bluetoothPeripheral.getReadingTimeoutInterval(), TimeUnit.SECONDS)
        ;
    }
}
