/*
 * Reads a health-thermometer measurement and emits a single record. Packets need at least 6 bytes
 * on top of the base checks and are decoded by BLEStandard.HealthThermometer.Measurement.
 * Indication setup is routed to the base's compat variant.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;

class RxThermometerReadingController extends RxBleReadingController {

    RxThermometerReadingController(RxBleDevice device, BluetoothPeripheral bluetoothPeripheral) {
        super(device, bluetoothPeripheral);
    }

        @Override
        protected Boolean isValidBytes(byte[] data) {
            return super.isValidBytes(data) && data.length >= 6;
        }

        @Override
        Record parseRecord(byte[] data) {
           BLEStandard.HealthThermometer.Measurement measurement = new BLEStandard.HealthThermometer.Measurement(data);
           return measurement.toRecord(bluetoothPeripheral);
        }

        @Override
        Observable<Record> prepareRxDevice(RxBleDevice device) {
            // take(1) completes after the first record the base pipeline emits, which ends the
            // reading.
            return super.prepareRxDevice(device).take(1);
        }

    @Override
    public Observable<Observable<byte[]>> setupRxIndication(RxBleDevice device, RxBleConnection connection, BluetoothGattCharacteristic characteristic) {
       return super.setupRxIndicationCompat(device, connection,characteristic);
    }
}
