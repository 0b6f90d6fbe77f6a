package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleDevice;

import java.math.BigDecimal;

/**
 * Class for controlling the reading of {@link com.belnovel.mobile.record.Weight} from the Choice MMED Scale.
 *
 *
 */
class ChoiceMMedScaleReadingController extends RxChoiceMMedReadingController {

    protected ChoiceMMedScaleReadingController(RxBleDevice device, BluetoothPeripheral peripheral) {
        super(device, peripheral);
    }

    @Override
    protected com.belnovel.mobile.record.Record parseRecord(final byte[] value) {
        // the scale reports the weight with one implied decimal place
        BigDecimal weightReading = BLEStandard.Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_UINT16, 5).movePointLeft(1);
        com.belnovel.mobile.record.Weight weight;
        // A zero or negative weight is treated as no reading, so this method returns null rather
        // than a record.
        if (weightReading != null && weightReading.compareTo(BigDecimal.ZERO) > 0) {
            weight = new com.belnovel.mobile.record.Weight(bluetoothPeripheral);
            weight.setWeight(weightReading);
        } else {
            weight = null;
        }

        return weight;
    }

}
