package com.belnovel.mobile.ble;

import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanRecord;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Unit;
import com.belnovel.mobile.record.Weight;

import java.math.BigDecimal;

/* Class that will parse Extended Scale information from Advertisement data to create Weight record
    There are different kinds of readings this can handle depending upon config which is passed in at instantiation.
    The config have all we need to know things like manufacturer id and what units to return the reading in
*/
class RxScaleAdvertisedController extends RxAdvertisedReadingController {
    final ScaleConfig config;

    RxScaleAdvertisedController(RxBleDevice device, BluetoothPeripheral bluetoothPeripheral, ScaleConfig config) {
        super(device, bluetoothPeripheral);
        this.config = config;
    }


    /**
     * The manufacturer payload must hold at least 9 bytes, because the parser reads up to index 8.
     */
    private boolean checkScanRecord(ScanRecord scanRecord) {
        return scanRecord != null && scanRecord.getManufacturerSpecificData() != null && scanRecord.getManufacturerSpecificData().get(config.manufacturerId) != null && scanRecord.getManufacturerSpecificData().get(config.manufacturerId).length >= 9;
    }

    @Override
    protected boolean isCorrectPeripheral(PeripheralScanResult result) {
        return super.isCorrectPeripheral(result) && checkScanRecord(result.getScanRecord());
    }

    @Override
    Record parseRecord(byte[] data) {
        Weight record = new Weight(bluetoothPeripheral);

        BigDecimal weightReading = weightKgReadingFromData(data);

        // A zero result, including an unsettled reading or an unknown unit, fails the parse with
        // an exception.
        if(weightReading.intValue() == 0) {
            throw new RuntimeException("Could not evaluate weight");
        }

        record.setWeight(weightReading);

        return record;    }

    @Override
    protected Record parseScan(PeripheralScanResult result) {
        // Passes the scan record's array directly, and the parser then changes bytes 7 and 8 in
        // place.
        return parseRecord(result.getScanRecord().getManufacturerSpecificData().get(config.manufacturerId));
    }

    /**
     * Returns zero unless bit 0 of byte 6 equals the configured settled value; bits 1 and 2 of
     * byte 6 select the unit.
     */
    protected BigDecimal weightKgReadingFromData(byte[] data) {
        BigDecimal weightReading = BigDecimal.ZERO;

        /*Example scan record get manufacturer data = [B@4343ba08
        <Byte: 28><Byte: c9><Byte: 05><Byte: c9><Byte: 1a><Byte: 00><Byte: 34><Byte: d1><Byte: d8>
        * */


        if ((data[6] & 0x01) == config.settledBitValue) {
            // Bytes 7 and 8 are XOR-decoded in place, so parsing the same array twice would decode
            // it back.
            data[7] = (byte) (data[7] ^ config.xorValue);
            data[8] = (byte) (data[8] ^ config.xorValue);

            // Byte 7 holds the thousands and hundreds digits and byte 8 the tens and units, so
            // 0x12 and 0x34 give 1234.
            double integerPart = (data[7] & 0x0F) * 100;
            integerPart += ((data[7] & 0xF0) >> 4) * 1000;

            double decimalPart = data[8] & 0x0F;
            decimalPart += ((data[8] & 0xF0) >> 4) * 10;

            int unitValue = data[6] & 0x06;
            if (unitValue == config.kilogramsCase) {
                // Values are in tenths, so 1234 becomes 123.4 kg.
                weightReading = new BigDecimal(integerPart + decimalPart).movePointLeft(1);
            } else if (unitValue == config.poundsCase) {
                BigDecimal unitWeight = new BigDecimal(integerPart + decimalPart).movePointLeft(1);
                weightReading = Unit.Weight.Pounds.convert(unitWeight, Unit.Weight.Kilograms);
            } else if (unitValue == config.stonesCase) {
                // For stones, the same digits are read as whole stones plus pounds over 14, so
                // 0x12 and 0x07 give 12 + 7/14 = 12.5 st.
                BigDecimal unitWeight = new BigDecimal(integerPart / 100 + decimalPart / 14);
                weightReading = Unit.Weight.Stones.convert(unitWeight, Unit.Weight.Kilograms);
            }

            // A unit value matching none of the cases leaves the result at zero, not null, so this
            // scale step always runs.
            if (weightReading != null) {
                weightReading = weightReading.setScale(1, BigDecimal.ROUND_HALF_UP);
            } else {
                weightReading = new BigDecimal(0);
            }
        }
        return weightReading;
    }
}
