/*
 * Turns notifications from the Choice MMED SPO2 peripheral into a Biometrics record holding SpO2
 * and resting heart rate, and decides whether that record may be accepted. parseRecord always
 * builds a record, even when a byte reads as zero, and leaves filtering to isValidRecord, which
 * accepts only records where both values are present and greater than zero.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.common.BelnovelLog;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Class controlling the reading of {@link com.belnovel.mobile.record.Biometrics} from the Choice MMED SPO2 peripheral.
 *
 *
 */
class ChoiceMmedSPO2ReadingController extends RxChoiceMMedReadingController {

    protected ChoiceMmedSPO2ReadingController(RxBleDevice device, BluetoothPeripheral peripheral) {
        super(device, peripheral);
    }

    @Override
    Boolean isValidRecord(final com.belnovel.mobile.record.Record record) {
        // The cast assumes the record came from parseRecord; a record of any other type throws
        // ClassCastException here.
        com.belnovel.mobile.record.Biometrics thisRecord = ((com.belnovel.mobile.record.Biometrics) record);
        BigDecimal restingHr = thisRecord.getRestingHeartrate();
        BigDecimal spo2 = thisRecord.getSpo2();
        // BigDecimal.compareTo returns -1, 0 or 1, so == 1 means strictly positive; for example
        // SpO2 97 with heart rate 0 is rejected.
        return ((restingHr != null) && (restingHr.compareTo(BigDecimal.ZERO) ==1) && (spo2 != null) && (spo2.compareTo(BigDecimal.ZERO) ==1));
    }

    @Override
    protected com.belnovel.mobile.record.Record parseRecord(final byte[] value) {
        BelnovelLog.d("Creating record: " + Arrays.toString(value));
        // Both values are single FORMAT_UINT8 bytes: SpO2 at offset 3, the heart rate at offset 4.
        BigDecimal spo2 = BLEStandard.Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_UINT8, 3);
        BigDecimal restingHeartrate = BLEStandard.Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_UINT8, 4);
        com.belnovel.mobile.record.Biometrics record = new com.belnovel.mobile.record.Biometrics(bluetoothPeripheral);
        record.setSpo2(spo2);
        record.setRestingHeartrate(restingHeartrate);
        return record;
    }
}
