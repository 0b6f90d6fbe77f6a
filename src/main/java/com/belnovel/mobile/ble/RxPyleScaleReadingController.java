/*
 * Decodes a scale's notification packets into a Weight record. It keeps the parent's validity
 * check and single-record stream, but adds a header-byte test and its own field layout.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Weight;

import java.math.BigDecimal;

class RxPyleScaleReadingController extends RxWeightScaleController {
    protected RxPyleScaleReadingController(RxBleDevice device, BluetoothPeripheral bluetoothPeripheral) {
        super(device, bluetoothPeripheral);
    }

    @Override
    Boolean isValidBytes(byte[] bytes) {
        return super.isValidBytes(bytes) && (bytes[0] & 0XFF) == 0xCF;
    }

    @Override
    Record parseRecord(byte[] bytes) {
        Weight record = new Weight(bluetoothPeripheral);

        // The raw 16-bit value at offset 4 is in tenths, so 725 becomes 72.5, rounded half-up to
        // one decimal.
        BigDecimal weight = BLEStandard.Util.readBigDecimalFromCharacteristic(bytes, BluetoothGattCharacteristic.FORMAT_UINT16, 4, true).movePointLeft(1).setScale(1, BigDecimal.ROUND_HALF_UP);
        record.setWeight(weight);

        return record;
    }
}
