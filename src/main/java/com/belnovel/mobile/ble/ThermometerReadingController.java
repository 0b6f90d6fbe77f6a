/*
 * Reads a temperature from characteristic notifications: the first notification with at least six
 * bytes, arriving while the stored temperature is still zero, is decoded into a Biometrics record
 * and reported as a success.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Biometrics;

import java.math.BigDecimal;
import java.math.RoundingMode;

class ThermometerReadingController extends BluetoothReadingController {
    /**
     * Copied into the superclass field by the constructor so service discovery starts without
     * delay.
     */
    protected static final int DELAY_BEFORE_CALLING_DISCOVER_SERVICES_MS = 0;
    private final int VALID_DATA_LENGTH = 6;

    BigDecimal temperature = new BigDecimal(0);

    ThermometerReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
        delayBeforeCallingDiscoverSevicesInMs = DELAY_BEFORE_CALLING_DISCOVER_SERVICES_MS;
    }

    @Override
    public void onCharacteristicChanged(RxBleDevice bleDevice, RxBleConnection connection, BluetoothGattCharacteristic characteristic) {
        byte[] characteristicData = characteristic.getValue();

        // A non-zero temperature marks the reading as done, so later notifications add no further
        // records.
        if (characteristicData.length >= VALID_DATA_LENGTH && temperature.intValue() == 0) {
            temperatureReadingFromData(characteristic);

            Biometrics bioReading = new Biometrics(bluetoothPeripheral);
            bioReading.setTemperature(temperature);
            records.add(bioReading);

            handleSuccess(getBluetoothPeripheral(), records);
        }
    }

    void temperatureReadingFromData(BluetoothGattCharacteristic temperatureCharacteristic) {
        // Decodes a float value starting at byte offset 1, so the first byte of the characteristic
        // is skipped.
        temperature = BLEStandard.Util.readBigDecimalFromCharacteristic(temperatureCharacteristic, BluetoothGattCharacteristic.FORMAT_FLOAT, 1);
        // Rounding happens in two steps: for example 36.849 becomes 36.85 and then 36.9, whereas
        // rounding straight to one place would give 36.8.
        temperature = temperature.setScale(2, RoundingMode.HALF_UP);
        temperature = temperature.setScale(1, RoundingMode.HALF_UP);
    }
}
