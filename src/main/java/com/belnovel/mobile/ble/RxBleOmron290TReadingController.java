/*
 * Reads from a device in read mode and decodes each received packet as a standard weight
 * measurement turned into a Record.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Record;

@SuppressWarnings({"unused", "WeakerAccess"})
class RxBleOmron290TReadingController extends RxBleOmronReadingController {

    protected RxBleOmron290TReadingController(RxBleDevice bluetoothDevice, BluetoothPeripheral bluetoothPeripheral) {
        super(bluetoothDevice, bluetoothPeripheral);
    }

    @Override
    Record parseRecord(byte[] data) {
        return BLEStandard.WeightService.Measurement.parse(data).toRecord(bluetoothPeripheral);
    }
}
