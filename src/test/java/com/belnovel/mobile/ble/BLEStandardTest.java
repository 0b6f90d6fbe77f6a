/*
 * Checks the GATT parsing helpers against hand-built byte arrays. The numeric formats and
 * date-times come first, then the measurement parsers for blood pressure, weight, glucose, heart
 * rate and temperature. Each measurement is turned into a Record and serialized with GsonUtil, so
 * the JSON field names and units are checked as well. Last come the glucose command bytes and
 * device-specific frame helpers. bytes() lets arrays be written as unsigned hex, and localTime()
 * builds expected times in the default time zone, so the comparisons hold on any machine.
 */
package com.belnovel.mobile.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.gson.JsonObject;
import com.belnovel.common.GsonUtil;
import com.belnovel.mobile.record.Record;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The standard GATT parsers the readings rest on, fed bytes laid out as the profiles define them.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEStandardTest {

    /**
     * One shared peripheral is passed to every toRecord call; this file never sets any of its
     * fields.
     */
    private static final BluetoothPeripheral PERIPHERAL = new BluetoothPeripheral();

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        // The cast keeps the low 8 bits, so 0xFF is stored as -1 and values from 0 to 255 can be
        // written as the profiles list them.
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    private static JsonObject json(Record record) {
        return GsonUtil.getInstance().toJsonTree(record).getAsJsonObject();
    }

    /**
     * Calendar months count from 0, hence mo - 1. clear() zeroes the milliseconds and any other
     * unset fields first; otherwise the current time's milliseconds would leak into the expected
     * value.
     */
    private static long localTime(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mo - 1, d, h, mi, s);
        return c.getTimeInMillis();
    }

    @Test
    public void readsIntegersAndMedicalFloats() {
        byte[] data = bytes(0x00, 0x2C, 0x01, 0x6D, 0xF1, 0x6D, 0x01, 0x00, 0xFF, 0xFF, 0x07);
        // Offset 1 holds 0x2C then 0x01. Read low byte first this gives 0x012C = 300; the extra
        // true argument reverses the order and gives 0x2C01.
        assertEquals(new BigDecimal(300), BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, 1));
        assertEquals(new BigDecimal(0x2C01), BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, 1, true));
        // The same two bytes 0xFF 0xFF read as a signed 16-bit value give -1.
        assertEquals(new BigDecimal(-1), BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SINT16, 8));
        // SFLOAT 0xF16D: exponent -1, mantissa 365
        assertEquals(new BigDecimal("36.5"), BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, 3));
        // FLOAT 0xFF00016D: exponent -1, mantissa 365
        assertEquals(new BigDecimal("36.5"), BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_FLOAT, 5));
        // SFLOAT 0x07FF is NaN; a value past the end is missing
        assertNull(BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, 9));
        // UINT32 needs four bytes, but offset 8 of this 11-byte array leaves only three, so the
        // reader returns null instead of throwing.
        assertNull(BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT32, 8));
    }

    @Test
    public void readsDateTimesAndRejectsUnknownOnes() {
        // Seven bytes: a two-byte year, then month, day, hour, minute and second. toBytes produces
        // the same seven bytes from a Calendar, so parse and toBytes round-trip.
        byte[] data = bytes(0xE8, 0x07, 3, 15, 8, 30, 5);
        assertEquals(localTime(2024, 3, 15, 8, 30, 5), BLEStandard.DateTime.parse(0, data).getTime());
        assertArrayEquals(data, BLEStandard.DateTime.toBytes(calendar(2024, 3, 15, 8, 30, 5)));
        // A date-time with every field zero is refused: parseOrNull returns null for it rather
        // than a Date.
        assertNull(BLEStandard.DateTime.parseOrNull(0, bytes(0, 0, 0, 0, 0, 0, 0)));
        assertEquals(7, BLEStandard.CurrentTimeService.getCurrentTime().length);
    }

    /**
     * Wraps localTime's milliseconds in a Calendar, which is the type toBytes takes.
     */
    private static Calendar calendar(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(localTime(y, mo, d, h, mi, s));
        return c;
    }

    @Test
    public void bloodPressureInKpaWithTimeStampAndPulse() {
        // flags: kPa, time stamp, pulse; 16.0 / 10.7 / 12.5 kPa; pulse 72 after the time stamp
        byte[] data = bytes(0x07, 0xA0, 0xF0, 0x6B, 0xF0, 0x7D, 0xF0, 0xE8, 0x07, 1, 2, 3, 4, 5, 72, 0x00);
        // Static parse fills the measurement object in place, and toRecord converts it. The record
        // holds mmHg: 16.0 kPa is about 120 and 10.7 kPa about 80, and getAsInt checks only the
        // whole part.
        BLEStandard.BloodPressureService.Measurement m = new BLEStandard.BloodPressureService.Measurement();
        BLEStandard.BloodPressureService.Measurement.parse(data, m);
        JsonObject record = json(m.toRecord(PERIPHERAL));
        assertEquals(120, record.get("systolic").getAsInt());
        assertEquals(80, record.get("diastolic").getAsInt());
        assertEquals(72, record.get("resting_heartrate").getAsInt());
        assertEquals(localTime(2024, 1, 2, 3, 4, 5), m.timestamp.getTime());

        BLEStandard.BloodPressureService.Measurement nan = new BLEStandard.BloodPressureService.Measurement();
        // A NaN systolic leaves nothing usable, so toRecord returns null instead of a record.
        BLEStandard.BloodPressureService.Measurement.parse(bytes(0x00, 0xFF, 0x07, 80, 0, 90, 0), nan);
        assertNull(nan.toRecord(PERIPHERAL));
    }

    @Test
    public void weightInPoundsWithBmiAndHeight() {
        // flags: imperial, BMI and height; 160.00 lb, BMI 23.4, height 70.0 in
        byte[] data = bytes(0x09, 0x80, 0x3E, 0xEA, 0x00, 0xBC, 0x02);
        // Imperial units are converted. 160 lb × 0.45359237 ≈ 72.57, shown as 72.6 kg; 70.0 in ×
        // 0.0254 = 1.778 m; BMI passes through unchanged.
        JsonObject record = json(BLEStandard.WeightService.Measurement.parse(data).toRecord(PERIPHERAL));
        assertEquals(new BigDecimal("72.6"), record.get("weight").getAsBigDecimal());
        assertEquals(new BigDecimal("23.4"), record.get("bmi").getAsBigDecimal());
        assertEquals(new BigDecimal("1.778"), record.get("height").getAsBigDecimal());
        // 0xFFFF: the scale could not measure
        assertNull(BLEStandard.WeightService.Measurement.parse(bytes(0x00, 0xFF, 0xFF)).toRecord(PERIPHERAL));
    }

    @Test
    public void glucoseReadingsWithContextNewestFirst() {
        // flags: time offset, concentration, mol/L; sequence 7; 2024-05-06 07:00:00 + 30 min; 5.5 mmol/L
        BLEStandard.Glucose.Measurement m7 = new BLEStandard.Glucose.Measurement();
        BLEStandard.Glucose.Measurement.parse(bytes(0x07, 7, 0, 0xE8, 0x07, 5, 6, 7, 0, 0, 30, 0, 0x37, 0xC0, 0x11), m7);
        // context for 7: carbohydrate (3 bytes) then meal 2, after a meal
        BLEStandard.Glucose.MeasurementContext c7 = new BLEStandard.Glucose.MeasurementContext();
        BLEStandard.Glucose.MeasurementContext.parse(bytes(0x03, 7, 0, 1, 0x32, 0x00, 2), c7);
        BLEStandard.Glucose.Measurement m9 = new BLEStandard.Glucose.Measurement();
        BLEStandard.Glucose.Measurement.parse(bytes(0x02, 9, 0, 0xE8, 0x07, 5, 6, 8, 0, 0, 0x5A, 0xB0, 0x11), m9);

        // Each reading pairs a measurement with its context; reading 9 has no context and gets
        // null.
        List<BLEStandard.Glucose.GlucoseReading> readings = new ArrayList<>(Arrays.asList(
                new BLEStandard.Glucose.GlucoseReading(m7, c7), new BLEStandard.Glucose.GlucoseReading(m9, null)));
        // The comparator puts the higher sequence number first, so 9 comes before 7.
        Collections.sort(readings, new BLEStandard.Glucose.GlucoseReadingComparator());
        assertEquals(9, readings.get(0).sequenceNumber);

        // Index 1 is now reading 7 with its context. 5.5 mmol/L × about 18 gives 99 mg/dL (whole
        // part), and meal value 2 appears in extras as postprandial.
        JsonObject record = json(readings.get(1).toRecord(PERIPHERAL));
        assertEquals(99, record.get("blood_glucose").getAsInt());
        assertEquals("postprandial", record.getAsJsonObject("extras").get("meal").getAsString());
        // The stored time is the base time plus the 30 minutes of time offset carried in the
        // measurement.
        assertEquals(localTime(2024, 5, 6, 7, 30, 0), m7.time.getTime());
        // 90e-5 kg/L is 90 mg/dL
        assertEquals(new BigDecimal(90), m9.concentration);

        // The operand 300 is written low byte first, 0x2C then 0x01, after the opcode and operator
        // bytes.
        assertArrayEquals(bytes(0x01, 0x03, 0x01, 0x2C, 0x01), BLEStandard.Glucose.RecordAccessControlPoint.getRecordsGreaterThanOrEqualCommand(300));
        assertArrayEquals(bytes(0x01, 0x06), BLEStandard.Glucose.RecordAccessControlPoint.getLatestRecordCommand());
        assertArrayEquals(bytes(0x04, 0x01), BLEStandard.Glucose.RecordAccessControlPoint.getNumberOfStoredRecords());
    }

    @Test
    public void heartRateAndTemperature() {
        // Flags 0x00 select an 8-bit value (72); flags 0x01 select a 16-bit one, 0x012C = 300.
        assertEquals(new BigDecimal(72), BLEStandard.HeartRateService.Measurement.parse(bytes(0x00, 72)));
        assertEquals(new BigDecimal(300), BLEStandard.HeartRateService.Measurement.parse(bytes(0x01, 0x2C, 0x01)));

        // Fahrenheit with a time stamp: 98.6 F is 37.0 C
        byte[] fahrenheit = bytes(0x03, 0xDA, 0x03, 0x00, 0xFF, 0xE8, 0x07, 1, 2, 3, 4, 5);
        // The constructor parses the bytes itself and converts to Celsius: (98.6 − 32) × 5/9 =
        // 37.0. BigDecimal equals also compares scale, so the result must have exactly one
        // decimal.
        BLEStandard.HealthThermometer.Measurement t = new BLEStandard.HealthThermometer.Measurement(fahrenheit);
        assertEquals(new BigDecimal("37.0"), t.temperature);
        assertEquals(localTime(2024, 1, 2, 3, 4, 5), t.timestamp.getTime());
    }

    @Test
    public void microlifeReadsEveryRecordAfterItsMemoryWasCleared() {
        // Two records stored, fewer than the five the last sync counted: both are read.
        byte[] data = new byte[33 + 2 * 7 + 1];
        data[7] = 2;
        data[33] = (byte) 120;
        data[40] = (byte) 118;
        RxBleMicrolifeBPReadingController.MicrolifeResponse response = RxBleMicrolifeBPReadingController.parseMeasurements(data, 5);
        assertEquals(2, response.measurementData.size());
        assertEquals(118, response.measurementData.get(1).systolic);
    }

    @Test
    public void foraCareFramesCarryChecksumAndClock() {
        // The order matters: the command bytes go in first, then the clock fields, and setCheckSum
        // runs last because byte 7 must equal the low byte of the sum of bytes 0 to 6, including
        // the clock.
        byte[] frame = new byte[8];
        com.belnovel.common.ByteUtil.setByteArray(frame, ForaCareBaseController.WRITE_CLOCK_TIME);
        ForaCareBaseController.setWriteClockData(frame);
        ForaCareBaseController.setCheckSum(frame);
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += frame[i] & 0xFF;
        assertEquals((byte) sum, frame[7]);
        // The clock read back from the frame is compared with now only by day of year and hour,
        // not by exact time.
        Calendar now = Calendar.getInstance();
        Calendar clock = ForaCareBaseController.createClockCalendar(frame);
        assertEquals(now.get(Calendar.DAY_OF_YEAR), clock.get(Calendar.DAY_OF_YEAR));
        assertEquals(now.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.HOUR_OF_DAY));
        // A frame whose date bytes are zero yields null rather than a Calendar.
        assertNull(ForaCareBaseController.createClockCalendar(bytes(0x51, 0x23, 0, 0, 0, 0, 0xA3, 0)));
    }
}
