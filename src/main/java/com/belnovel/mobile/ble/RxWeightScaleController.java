/*
 * Reads a standard weight measurement packet, decodes it with
 * BLEStandard.WeightService.Measurement and completes after the first record.
 * RxPyleScaleReadingController reuses this stream but swaps in its own validation and decoding.
 */
package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;

class RxWeightScaleController extends RxBleReadingController {
    protected RxWeightScaleController(RxBleDevice device, BluetoothPeripheral bluetoothPeripheral) {
        super(device, bluetoothPeripheral);
    }

    @Override
    Record parseRecord(byte[] data) {
        BLEStandard.WeightService.Measurement measurement = BLEStandard.WeightService.Measurement.parse(data);
        return measurement.toRecord(bluetoothPeripheral);
    }

    @Override
    Observable<Record> prepareRxDevice(RxBleDevice device) {
        return super.prepareRxDevice(device).take(1);
    }
}
