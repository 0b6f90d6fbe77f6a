package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;
import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Record;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

class RxZewaPulseOxReadingController extends RxBleReadingController {


    protected RxZewaPulseOxReadingController(RxBleDevice device, BluetoothPeripheral bluetoothPeripheral) {
        super(device, bluetoothPeripheral);
    }

    @Override
    Boolean isValidBytes(byte[] bytes) {
        // Accepts only frames whose first byte is 0x81; null and empty input are rejected before
        // indexing.
        return bytes != null && bytes.length > 0 && bytes[0] == (byte) 0x81;
    }

    @Override
    Boolean isValidRecord(Record record) {
        if (super.isValidRecord(record) && record instanceof Biometrics) {
            Biometrics biometrics = (Biometrics) record;
            // A heart rate of 255 is treated as "no reading"; SpO2 must be 100 or less.
            return (biometrics.getSpo2().intValue() <= 100 && !biometrics.getRestingHeartrate().equals(BigDecimal.valueOf(255)));
        }
        return false;
    }

    @Override
    Record parseRecord(byte[] data) {
        /*
        Byte#1 - 0x81
        Byte#2 - Heartrate
        Byte#3 - SpO2
        *Byte#4 - Plethysmogram(alternate between 0x00 and 0x80, used as "heart beat" indicator in Oximeters)
        Byte#5 - I don't know what this is, but it's also alternating between 0x00 and 0x80.
        Byte#6 - I don't know and it's a constant 0x00. Probably "reserved"
        * */

        Biometrics biometrics = new Biometrics(bluetoothPeripheral);

        byte spo2 = data[2];
        byte pulse = data[1];
        // The plethysmogram stays a signed byte, so 0x80 is stored as -128.
        byte plethysmogram = data[3];
        // values are unsigned bytes
        biometrics.setSpo2(BigDecimal.valueOf(spo2 & 0xFF));
        biometrics.setRestingHeartrate(BigDecimal.valueOf(pulse & 0xFF));

        //Gives the access to plethysmogram (it's not exported to Biometrics)
        biometrics.getExtras().put("Plethysmogram", (int)plethysmogram);

        return biometrics;
    }

    @Override
    Observable<Record> prepareRxDevice(RxBleDevice device) {
        // Collects readings for 15 seconds and keeps only the last one, which the sensor has had
        // time to settle; no reading in that window means completion with no record.
        return super.prepareRxDevice(device).take(15, TimeUnit.SECONDS).takeLast(1);
    }


}
