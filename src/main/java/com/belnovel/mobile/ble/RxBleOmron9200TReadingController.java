/*
 * Reads from a device in read mode and decodes each packet as a standard blood pressure
 * measurement, filling a new Measurement in place before converting it to a Record.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Record;

@SuppressWarnings({"unused", "WeakerAccess"})
class RxBleOmron9200TReadingController extends RxBleOmronReadingController {

    protected RxBleOmron9200TReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    @Override
    Record parseRecord(byte[] data) {
        BLEStandard.BloodPressureService.Measurement measure = new BLEStandard.BloodPressureService.Measurement();
        BLEStandard.BloodPressureService.Measurement.parse(data, measure);
        return measure.toRecord(bluetoothPeripheral);
    }
}
