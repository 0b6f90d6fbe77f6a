/*
 * Runs the Omron scan-mode flow, which includes bonding, and decodes each indicated packet as a
 * standard blood pressure measurement into a Record.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Record;

@SuppressWarnings({"WeakerAccess", "unused"})
class RxBleOmronBpScanningController extends RxBleOmronScanningController {

    protected RxBleOmronBpScanningController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    @Override
    Record parseRecord(byte[] data) {
        BLEStandard.BloodPressureService.Measurement measure = new BLEStandard.BloodPressureService.Measurement();
        BLEStandard.BloodPressureService.Measurement.parse(data, measure);
        return measure.toRecord(bluetoothPeripheral);
    }
}
