/*
 * Turns pulse-oximeter notification packets into Biometrics records that carry SpO2 and pulse. Raw
 * bytes must pass isValidBytes, parseRecord decodes them, and isValidRecord checks the result.
 * prepareRxDevice reuses the base pipeline but keeps only its first record.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;

import java.math.BigDecimal;

class RxPulseOxReadingController extends RxBleReadingController {
    private final static int VALID_DATA_LENGTH = 10;

    private final static int SMART_POINT_MASK = (int) Math.pow(2,2);
    private final static int CORRECT_CHECK_MASK = (int) Math.pow(2,4);
    private final static int READING_DATA_STATUS_OFFSET = 1;

    private static final int INVALID_READING_HEART_RATE = 255;
    private static final int VALID_READING_PULSE_OX_MEASUREMENT = 100;

    protected RxPulseOxReadingController(RxBleDevice device, BluetoothPeripheral bluetoothPeripheral) {
        super(device, bluetoothPeripheral);
    }

    @Override
    Boolean isValidBytes(byte[] bytes) {
        // The status byte at offset 1 must have both bit 2 (mask 4) and bit 4 (mask 16) set, so
        // status 0x14 passes and 0x04 fails. Packets shorter than 10 bytes are rejected before the
        // status byte is read.
        return bytes.length >= VALID_DATA_LENGTH && (bytes[READING_DATA_STATUS_OFFSET] & SMART_POINT_MASK) == SMART_POINT_MASK && (bytes[READING_DATA_STATUS_OFFSET] & CORRECT_CHECK_MASK) == CORRECT_CHECK_MASK;
    }

    @Override
    Boolean isValidRecord(Record record) {

        if (record instanceof Biometrics) {
            Biometrics biometrics = (Biometrics) record;
            // A record is accepted only when SpO2 is present and at most 100 and the pulse is at
            // most 255.
            return (biometrics.getSpo2() != null && biometrics.getSpo2().intValue() <= VALID_READING_PULSE_OX_MEASUREMENT && biometrics.getRestingHeartrate().intValue() <= INVALID_READING_HEART_RATE);
        } else {
            return false;
        }
    }

    @Override
    Record parseRecord(byte[] data) {
        BigDecimal spo2 = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT8, 7);
        // Offset 9 is the last byte of a 10-byte packet, which is why isValidBytes requires at
        // least 10 bytes.
        BigDecimal pulse = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT8, 9);
        Biometrics biometrics = new Biometrics(bluetoothPeripheral);
        biometrics.setSpo2(spo2);
        biometrics.setRestingHeartrate(pulse);
        return biometrics;
    }

    @Override
    Observable<Record> prepareRxDevice(RxBleDevice device) {
        return super.prepareRxDevice(device).take(1);
    }

}
