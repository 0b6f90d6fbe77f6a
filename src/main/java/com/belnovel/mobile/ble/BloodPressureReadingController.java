package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Biometrics;

import java.math.BigDecimal;

class BloodPressureReadingController extends BluetoothReadingController {
    protected BloodPressureReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }
    /**
     *  Minimum number of bytes a characteristic value needs before it is read.
     *  Systolic is read at offset 1, diastolic at offset 3; pulse follows the optional timestamp.
     */
    private final int VALID_DATA_LENGTH = 5;

    BigDecimal systolic;
    /**
     * Starts at zero because onCharacteristicChanged only accepts data while diastolic is zero. A
     * nonzero value means a reading was already taken, and later notifications are ignored.
     */
    BigDecimal diastolic = new BigDecimal(0);
    BigDecimal pulse;

    void bloodPressureReadingFromData(BluetoothGattCharacteristic data) {
        // All three values use FORMAT_UINT16. Systolic and diastolic sit at offsets 1 and 3; the
        // pulse is read only when the flags mark it present, at 14 with a timestamp or 7 without.
        systolic = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
        diastolic = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, 3);
        byte[] value = data.getValue();
        int pulseOffset = (value[0] & 0x02) != 0 ? 14 : 7;
        pulse = (value[0] & 0x04) != 0 && value.length >= pulseOffset + 2
                ? BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, pulseOffset) : null;
    }

    /**
     * Accepts one reading per controller. Values shorter than VALID_DATA_LENGTH are dropped, and
     * so is everything after diastolic becomes nonzero.
     */
    @Override
    public void onCharacteristicChanged(
            RxBleDevice device,
            RxBleConnection bluetoothGatt,
            BluetoothGattCharacteristic data) {
        // Check for valid data.
        if (data.getValue().length < VALID_DATA_LENGTH
                || diastolic.intValue() != 0) {
                //  get out, something's wrong.
                return;
        }
        // Marks the controller READING before the values are parsed and submitted.
        setState(ControllerState.READING);
        bloodPressureReadingFromData(data);
        writeBloodPressureRecordAndSubmit();
    }

    /**
     * Adds the record to the inherited records list and passes the whole list to handleSuccess.
     */
    void writeBloodPressureRecordAndSubmit() {
        Biometrics record = new Biometrics(bluetoothPeripheral);
        record.setDiastolic(diastolic);
        record.setSystolic(systolic);
        record.setRestingHeartrate(pulse);
        records.add(record);
        handleSuccess(getBluetoothPeripheral(), records);
    }
}
