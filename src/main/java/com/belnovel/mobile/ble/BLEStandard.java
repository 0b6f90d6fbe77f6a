/*
 * Turns the raw characteristic bytes of standard health devices into readings, turns readings into
 * SDK records, and builds the byte commands sent back to devices. Util decodes single numeric
 * fields and DateTime decodes the 7-byte time stamp. Each profile class walks its packet with a
 * running offset that grows only by the fields the flag byte announces, so an optional field
 * shifts every field after it. The Measurement classes convert to one fixed unit while parsing.
 * Their toRecord methods copy those values into Biometrics, Weight or Diabetes records, and return
 * null where a reading is unusable.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Diabetes;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Unit;
import com.belnovel.mobile.record.Weight;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * Parsers and commands of the Bluetooth SIG's standard GATT profiles (health thermometer, heart
 * rate, blood pressure, weight scale, glucose, current time). Multi-byte values are little-endian
 * unless a reader says otherwise; times carry no zone and are read as the phone's local time.
 */
final class BLEStandard {

    private BLEStandard() {
    }

    /**
     * Stateless decoding helpers shared by every profile parser below.
     */
    static final class Util {

        private Util() {
        }

        /**
         * Reads from the characteristic's current value, little-endian.
         */
        static BigDecimal readBigDecimalFromCharacteristic(BluetoothGattCharacteristic characteristic, int format, int offset) {
            return readBigDecimalFromCharacteristic(characteristic.getValue(), format, offset, false);
        }

        /**
         * Little-endian shortcut for the four-argument reader.
         */
        static BigDecimal readBigDecimalFromCharacteristic(byte[] data, int format, int offset) {
            return readBigDecimalFromCharacteristic(data, format, offset, false);
        }

        /**
         * Reads one value of a {@link BluetoothGattCharacteristic} FORMAT_ constant at the offset.
         * SFLOAT and FLOAT are the IEEE-11073 forms, mantissa times ten to the exponent. Null when
         * the data is too short, the format unknown, or the value one of the special NaN, NRes
         * or infinity values.
         *
         * @param bigEndian read the bytes most significant first, as some devices send them
         */
        static BigDecimal readBigDecimalFromCharacteristic(byte[] data, int format, int offset, boolean bigEndian) {
            // The low nibble of Android's FORMAT_ constants is the field width in bytes:
            // FORMAT_UINT16 gives 2 and FORMAT_FLOAT gives 4.
            int size = format & 0xF;
            // Checking the whole width up front means the loop below never reads past the array,
            // so a short packet gives null rather than an exception.
            if (data == null || offset < 0 || offset + size > data.length) {
                return null;
            }
            long raw = 0;
            // Builds the unsigned value most significant byte first. For little-endian data the
            // loop walks the bytes from the top down, so bytes 0x34 0x12 give raw 0x1234.
            for (int i = 0; i < size; i++) {
                int b = data[bigEndian ? offset + i : offset + size - 1 - i] & 0xFF;
                raw = (raw << 8) | b;
            }
            switch (format) {
                case BluetoothGattCharacteristic.FORMAT_UINT8:
                case BluetoothGattCharacteristic.FORMAT_UINT16:
                case BluetoothGattCharacteristic.FORMAT_UINT32:
                    return BigDecimal.valueOf(raw);
                case BluetoothGattCharacteristic.FORMAT_SINT8:
                case BluetoothGattCharacteristic.FORMAT_SINT16:
                case BluetoothGattCharacteristic.FORMAT_SINT32:
                    // The raw value is zero-extended, so the sign is restored from the top bit of
                    // the field width.
                    return BigDecimal.valueOf(signed(raw, size * 8));
                case BluetoothGattCharacteristic.FORMAT_SFLOAT:
                    // SFLOAT packs a 12-bit mantissa under a 4-bit exponent. Bytes 0x72 0xF0 give
                    // raw 0xF072, mantissa 114 and exponent 0xF read as -1, hence 11.4.
                    return medicalFloat(signed(raw & 0x0FFF, 12), signed(raw >> 12, 4), 0x07FE);
                case BluetoothGattCharacteristic.FORMAT_FLOAT:
                    // FLOAT uses the same scheme with a 24-bit mantissa and an 8-bit exponent.
                    return medicalFloat(signed(raw & 0xFFFFFF, 24), signed(raw >> 24, 8), 0x7FFFFE);
                default:
                    return null;
            }
        }

        /**
         * Two's-complement sign extension of the low bits. With bits 4, the value 15 has sign bit
         * 8 set and becomes 15 - 16 = -1.
         */
        private static long signed(long value, int bits) {
            long sign = 1L << (bits - 1);
            return (value & sign) != 0 ? value - (sign << 1) : value;
        }

        /**
         * The special values sit at the top of the mantissa range (NaN, +INF) and at its bottom
         * (NRes, -INF, reserved), with exponent 0.
         */
        private static BigDecimal medicalFloat(long mantissa, long exponent, long positiveInfinity) {
            // For SFLOAT, positiveInfinity 0x07FE rejects mantissas 2046 and 2047 and those from
            // -2046 down to -2048. With any other exponent these are ordinary numbers.
            if (exponent == 0 && (mantissa >= positiveInfinity || mantissa <= -positiveInfinity)) {
                return null;
            }
            // A negative exponent becomes a positive BigDecimal scale, so mantissa 114 with
            // exponent -1 is 11.4 at scale 1, and trailing digits are kept.
            return new BigDecimal(BigInteger.valueOf(mantissa), (int) -exponent);
        }
    }

    /**
     * The 7-byte Date Time: year (2 bytes), month, day, hours, minutes, seconds.
     */
    static final class DateTime {

        private DateTime() {
        }

        /**
         * @throws IllegalArgumentException when the bytes are too few or hold no real date; a
         *                                  year or month of 0 means the device does not know it
         */
        static Date parse(int offset, byte[] data) {
            // All seven bytes must be present before any of them is read.
            if (data == null || offset < 0 || offset + 7 > data.length) {
                throw new IllegalArgumentException("No date time at offset " + offset);
            }
            // The year is a little-endian UINT16; the other fields are single unsigned bytes.
            int year = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
            int month = data[offset + 2] & 0xFF;
            int day = data[offset + 3] & 0xFF;
            int hours = data[offset + 4] & 0xFF;
            int minutes = data[offset + 5] & 0xFF;
            int seconds = data[offset + 6] & 0xFF;
            // Rejects zero or out-of-range fields before they reach Calendar. This range test
            // cannot catch a day past the end of its month, which the strict Calendar below
            // handles.
            if (year < 1582 || month < 1 || month > 12 || day < 1 || day > 31 || hours > 23 || minutes > 59 || seconds > 59) {
                throw new IllegalArgumentException("Not a date: " + year + "-" + month + "-" + day + " " + hours + ":" + minutes + ":" + seconds);
            }
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the milliseconds and every other field that set() does not touch, so
            // equal bytes always give equal Dates.
            calendar.clear();
            // With leniency off, getTime() throws IllegalArgumentException for a day such as 31 in
            // a 30-day month, instead of rolling it into the next month.
            calendar.setLenient(false);
            calendar.set(year, month - 1, day, hours, minutes, seconds);
            return calendar.getTime();
        }

        /**
         * The same parse, with every IllegalArgumentException, from the checks or from Calendar,
         * turned into null for optional time stamps.
         */
        static Date parseOrNull(int offset, byte[] data) {
            try {
                return parse(offset, data);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        /**
         * The inverse of parse, in the calendar's own zone. Calendar months start at 0, hence the
         * +1, and the year is split low byte first.
         */
        static byte[] toBytes(Calendar calendar) {
            int year = calendar.get(Calendar.YEAR);
            return new byte[]{
                    (byte) (year & 0xFF),
                    (byte) ((year >> 8) & 0xFF),
                    (byte) (calendar.get(Calendar.MONTH) + 1),
                    (byte) calendar.get(Calendar.DAY_OF_MONTH),
                    (byte) calendar.get(Calendar.HOUR_OF_DAY),
                    (byte) calendar.get(Calendar.MINUTE),
                    (byte) calendar.get(Calendar.SECOND)
            };
        }
    }

    static final class CurrentTimeService {

        private CurrentTimeService() {
        }

        /**
         * The local time now as a 7-byte Date Time; writers of the 10-byte Current Time add the
         * day of week, fractions and adjust reason themselves.
         */
        static byte[] getCurrentTime() {
            // Uses the default zone of Calendar.getInstance(), matching how parse reads device
            // times.
            return DateTime.toBytes(Calendar.getInstance());
        }
    }

    /**
     * Temperature Measurement (2A1C): flags, a FLOAT temperature, then an optional time stamp.
     */
    static final class HealthThermometer {

        private HealthThermometer() {
        }

        /**
         * One decoded temperature packet; the constructor reads it once and the fields never
         * change.
         */
        static final class Measurement {
            /**
             * Degrees Celsius, one decimal; null when the device sent no number.
             */
            final BigDecimal temperature;
            final Date timestamp;

            /**
             * Flag bit 0 set means Fahrenheit, converted here; bit 1 set means a time stamp
             * follows the temperature.
             */
            Measurement(byte[] data) {
                // Expects at least the flag byte; an empty array throws here.
                int flags = data[0] & 0xFF;
                BigDecimal value = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_FLOAT, 1);
                if (value != null && (flags & 0x01) != 0) {
                    // Converts Fahrenheit to Celsius at two decimals before the final rounding:
                    // 98.6 gives 66.6 * 5 / 9 = 37.00, stored as 37.0.
                    value = value.subtract(BigDecimal.valueOf(32)).multiply(BigDecimal.valueOf(5)).divide(BigDecimal.valueOf(9), 2, RoundingMode.HALF_UP);
                }
                temperature = value != null ? value.setScale(1, RoundingMode.HALF_UP) : null;
                // Byte 5 follows the flag byte and the 4-byte FLOAT. A bad or short time stamp
                // leaves the reading without one.
                timestamp = (flags & 0x02) != 0 ? DateTime.parseOrNull(5, data) : null;
            }

            /**
             * The record always gets the temperature, even a null one, but gets the time stamp
             * only when it was parsed.
             */
            Record toRecord(BluetoothPeripheral peripheral) {
                Biometrics biometrics = new Biometrics(peripheral);
                biometrics.setTemperature(temperature);
                if (timestamp != null) {
                    biometrics.setTimestamp(timestamp);
                }
                return biometrics;
            }
        }
    }

    /**
     * Heart Rate Measurement (2A37).
     */
    static final class HeartRateService {

        private HeartRateService() {
        }

        static final class Measurement {

            private Measurement() {
            }

            /**
             * Beats per minute: a UINT16 when flag bit 0 is set, otherwise a UINT8.
             */
            static BigDecimal parse(byte[] data) {
                // Flag bit 0 picks the width, so the same reader call handles both forms from
                // offset 1.
                int format = (data[0] & 0x01) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
                BigDecimal rate = Util.readBigDecimalFromCharacteristic(data, format, 1);
                // A packet too short for the chosen width yields zero rather than null.
                return rate != null ? rate : BigDecimal.ZERO;
            }
        }
    }

    /**
     * Blood Pressure Measurement (2A35): flags, SFLOAT systolic, diastolic and mean arterial
     * pressure, then an optional time stamp and an optional SFLOAT pulse rate.
     */
    static final class BloodPressureService {

        private BloodPressureService() {
        }

        static final class Measurement {
            /**
             * The number of mmHg in one kPa, used only when flag bit 0 marks kPa.
             */
            private static final BigDecimal MMHG_PER_KPA = new BigDecimal("7.50062");

            BigDecimal systolic;
            BigDecimal diastolic;
            BigDecimal meanArterialPressure;
            BigDecimal pulseRate;
            Date timestamp;

            /**
             * Flag bit 0 set means kPa, converted here to whole mmHg; bit 1 a time stamp at byte
             * 7; bit 2 a pulse rate after it.
             */
            static void parse(byte[] data, Measurement measurement) {
                int flags = data[0] & 0xFF;
                // Each SFLOAT takes 2 bytes after the flag byte: systolic at 1, diastolic at 3,
                // mean arterial pressure at 5.
                measurement.systolic = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, 1);
                measurement.diastolic = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, 3);
                measurement.meanArterialPressure = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, 5);
                if ((flags & 0x01) != 0) {
                    // Each value is converted on its own, and a null value stays null.
                    measurement.systolic = toMmHg(measurement.systolic);
                    measurement.diastolic = toMmHg(measurement.diastolic);
                    measurement.meanArterialPressure = toMmHg(measurement.meanArterialPressure);
                }
                // Optional fields start after the flag byte and the three SFLOATs, at 1 + 3 * 2 =
                // 7.
                int offset = 7;
                if ((flags & 0x02) != 0) {
                    measurement.timestamp = DateTime.parseOrNull(offset, data);
                    // The pulse rate moves from offset 7 to 14 only when a time stamp is present.
                    offset += 7;
                }
                if ((flags & 0x04) != 0) {
                    measurement.pulseRate = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
                }
            }

            private static BigDecimal toMmHg(BigDecimal kpa) {
                // Rounds to whole mmHg: 16.0 kPa times 7.50062 is 120.0099, stored as 120.
                return kpa != null ? kpa.multiply(MMHG_PER_KPA).setScale(0, RoundingMode.HALF_UP) : null;
            }

            /**
             * A reading needs a positive systolic and diastolic pressure.
             */
            boolean isValid() {
                // A null or non-positive pressure, including a special value read as null, makes
                // the reading invalid. Pulse and mean pressure are not checked.
                return systolic != null && diastolic != null
                        && systolic.signum() > 0 && diastolic.signum() > 0;
            }

            /**
             * Null for a measurement that is not valid.
             */
            Record toRecord(BluetoothPeripheral peripheral) {
                if (!isValid()) {
                    return null;
                }
                Biometrics biometrics = new Biometrics(peripheral);
                biometrics.setSystolic(systolic);
                biometrics.setDiastolic(diastolic);
                // The pulse rate may be null when flag bit 2 was clear or the value was a special
                // one.
                biometrics.setRestingHeartrate(pulseRate);
                if (timestamp != null) {
                    biometrics.setTimestamp(timestamp);
                }
                return biometrics;
            }
        }
    }

    /**
     * Weight Measurement (2A9D): flags, a UINT16 weight, then an optional time stamp, user id, and
     * UINT16 BMI and height.
     */
    static final class WeightService {

        private WeightService() {
        }

        static final class Measurement {
            /**
             * Raw units chosen by flag bit 0: weight steps of 0.005 kg or 0.01 lb, and height
             * steps of 0.001 m or 0.1 inch (0.00254 m).
             */
            private static final BigDecimal KG_RESOLUTION = new BigDecimal("0.005");
            private static final BigDecimal LB_RESOLUTION = new BigDecimal("0.01");
            private static final BigDecimal METRE_RESOLUTION = new BigDecimal("0.001");
            private static final BigDecimal METRES_PER_INCH_TENTH = new BigDecimal("0.00254");
            private static final int WEIGHT_UNSUCCESSFUL = 0xFFFF;

            /**
             * Kilograms to one decimal; null when the scale reports an unsuccessful measurement.
             */
            BigDecimal weight;
            Date timestamp;
            BigDecimal bmi;
            /**
             * Metres.
             */
            BigDecimal height;

            /**
             * Flag bit 0 set means imperial units (0.01 lb, 0.1 in), converted here; bit 1 a time
             * stamp follows; bit 2 a user id; bit 3 BMI (0.1) and height.
             */
            static Measurement parse(byte[] data) {
                Measurement measurement = new Measurement();
                int flags = data[0] & 0xFF;
                boolean imperial = (flags & 0x01) != 0;
                // The weight is a UINT16 right after the flag byte.
                BigDecimal raw = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                // 0xFFFF marks a failed weighing. The weight then stays null and toRecord gives
                // null.
                if (raw != null && raw.intValue() != WEIGHT_UNSUCCESSFUL) {
                    // Metric example: raw 14000 times 0.005 is 70.000 kg. In imperial mode the raw
                    // value counts hundredths of a pound before the Unit conversion.
                    BigDecimal weight = imperial
                            ? Unit.Weight.Pounds.convert(raw.multiply(LB_RESOLUTION), Unit.Weight.Kilograms)
                            : raw.multiply(KG_RESOLUTION);
                    // Rounding happens after the conversion, so both units end in kilograms at one
                    // decimal.
                    measurement.weight = weight.setScale(1, RoundingMode.HALF_UP);
                }
                // Optional fields begin after the flag byte and the 2-byte weight.
                int offset = 3;
                if ((flags & 0x02) != 0) {
                    measurement.timestamp = DateTime.parseOrNull(offset, data);
                    offset += 7;
                }
                if ((flags & 0x04) != 0) {
                    // The one-byte user id is skipped, not stored.
                    offset += 1;
                }
                if ((flags & 0x08) != 0) {
                    BigDecimal bmi = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    BigDecimal height = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, offset + 2);
                    // BMI comes in tenths, so raw 225 becomes 22.5.
                    measurement.bmi = bmi != null ? bmi.movePointLeft(1) : null;
                    if (height != null) {
                        // Metric raw 1750 gives 1.750 m. Imperial raw 690 tenths of an inch gives
                        // 690 * 0.00254 = 1.7526, rounded to 1.753 m.
                        measurement.height = height.multiply(imperial ? METRES_PER_INCH_TENTH : METRE_RESOLUTION).setScale(3, RoundingMode.HALF_UP);
                    }
                }
                return measurement;
            }

            /**
             * Null when the scale reports an unsuccessful measurement.
             */
            Record toRecord(BluetoothPeripheral peripheral) {
                // BMI and height may still be null and are passed on as null.
                if (weight == null) {
                    return null;
                }
                Weight record = new Weight(peripheral);
                record.setWeight(weight);
                record.setBmi(bmi);
                record.setHeight(height);
                if (timestamp != null) {
                    record.setTimestamp(timestamp);
                }
                return record;
            }
        }
    }

    /**
     * Glucose profile: Glucose Measurement (2A18), Glucose Measurement Context (2A34) and the
     * Record Access Control Point (2A52) that asks the meter for stored records.
     */
    static final class Glucose {

        /**
         * One kg/L is a million mg in ten dL, so 0.00095 kg/L becomes 95 mg/dL.
         */
        private static final BigDecimal MG_DL_PER_KG_L = BigDecimal.valueOf(100000);
        /**
         * mg/dL in 1 mmol/L of glucose (molar mass 180.16 g/mol).
         */
        private static final BigDecimal MG_DL_PER_MMOL_L = new BigDecimal("18.016");

        private Glucose() {
        }

        static final class Measurement {
            int sequenceNumber;
            Date time;
            /**
             * mg/dL, whole numbers; null when the meter sent no concentration.
             */
            BigDecimal concentration;

            /**
             * Flags: bit 0 a time offset (minutes) follows the base time; bit 1 a concentration
             * and type/location follow; bit 2 the unit is mol/L rather than kg/L.
             */
            static void parse(byte[] data, Measurement measurement) {
                int flags = data[0] & 0xFF;
                // Byte layout: flags, a UINT16 sequence number at 1, the 7-byte base time at 3,
                // then the optional fields from 10.
                BigDecimal sequence = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                // A missing sequence number falls back to 0, which then sorts last among the
                // readings.
                measurement.sequenceNumber = sequence != null ? sequence.intValue() : 0;
                measurement.time = DateTime.parseOrNull(3, data);
                int offset = 10;
                if ((flags & 0x01) != 0) {
                    BigDecimal minutes = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SINT16, offset);
                    if (measurement.time != null && minutes != null) {
                        // The offset is in signed minutes added to the base time, so -30 moves the
                        // time back by 1,800,000 ms. A null base time stays null.
                        measurement.time = new Date(measurement.time.getTime() + minutes.longValue() * 60000L);
                    }
                    // The offset field is skipped even when it could not be applied, so the
                    // concentration is still found at the right place.
                    offset += 2;
                }
                if ((flags & 0x02) != 0) {
                    BigDecimal value = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
                    if (value != null) {
                        // mol/L becomes mmol/L (times 1000) and then mg/dL. For example, 0.0053
                        // mol/L is 5.3 mmol/L, times 18.016 gives 95.48, rounded to 95.
                        value = (flags & 0x04) != 0
                                ? value.multiply(BigDecimal.valueOf(1000)).multiply(MG_DL_PER_MMOL_L)
                                : value.multiply(MG_DL_PER_KG_L);
                        // Whole mg/dL for both units. The type/location byte after the SFLOAT is
                        // not read.
                        measurement.concentration = value.setScale(0, RoundingMode.HALF_UP);
                    }
                }
            }
        }

        static final class MeasurementContext {
            int sequenceNumber;
            /**
             * The meal code (1 before a meal, 2 after, 3 fasting, 4 casual, 5 bedtime), or null.
             */
            Integer meal;

            /**
             * Flags: bit 7 an extended flags byte follows the sequence number; bit 0 a carbohydrate
             * id and SFLOAT amount; bit 1 the meal.
             */
            static void parse(byte[] data, MeasurementContext context) {
                // The sequence number sits at the same position as in the measurement, which is
                // what pairs the two packets.
                int flags = data[0] & 0xFF;
                BigDecimal sequence = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                context.sequenceNumber = sequence != null ? sequence.intValue() : 0;
                // The optional fields before the meal only move the offset; nothing else is
                // stored.
                int offset = 3;
                if ((flags & 0x80) != 0) {
                    offset += 1;
                }
                if ((flags & 0x01) != 0) {
                    // Skips the carbohydrate id byte and its 2-byte SFLOAT amount.
                    offset += 3;
                }
                // The length check leaves meal null on a packet that ends early, instead of
                // throwing.
                if ((flags & 0x02) != 0 && offset < data.length) {
                    context.meal = data[offset] & 0xFF;
                }
            }
        }

        /**
         * A measurement with the context the meter sent for the same sequence number, if any.
         */
        static final class GlucoseReading {
            /**
             * Indexed by meal code. Slot 0 is unused because code 0 is rejected before the lookup.
             */
            private static final String[] MEALS = {null, "preprandial", "postprandial", "fasting", "casual", "bedtime"};

            final int sequenceNumber;
            final Measurement measurement;
            final MeasurementContext context;

            GlucoseReading(Measurement measurement, MeasurementContext context) {
                // The reading's sequence number is always the measurement's; the context may be
                // null.
                this.sequenceNumber = measurement.sequenceNumber;
                this.measurement = measurement;
                this.context = context;
            }

            /**
             * A reading needs a concentration and a time.
             */
            boolean isValid() {
                // Readings that fail this check still build a record through toRecord, so callers
                // must filter them first.
                return measurement.concentration != null && measurement.time != null;
            }

            /**
             * The meal, when the context gives one, is kept in the record's "meal" extra.
             */
            Diabetes toRecord(BluetoothPeripheral peripheral) {
                Diabetes record = new Diabetes(peripheral);
                record.setBloodGlucose(measurement.concentration);
                if (measurement.time != null) {
                    record.setTimestamp(measurement.time);
                }
                // Codes 0 and 6 upward, and a missing context, add no extra.
                if (context != null && context.meal != null && context.meal > 0 && context.meal < MEALS.length) {
                    record.getExtras().put("meal", MEALS[context.meal]);
                }
                return record;
            }
        }

        /**
         * Newest first: higher sequence numbers come first.
         */
        static final class GlucoseReadingComparator implements Comparator<GlucoseReading> {
            @Override
            public int compare(GlucoseReading a, GlucoseReading b) {
                // The arguments are swapped, so sorting sequence numbers 10, 12, 11 gives 12, 11,
                // 10.
                return Integer.compare(b.sequenceNumber, a.sequenceNumber);
            }
        }

        /**
         * Commands are an op code, an operator and an optional filtered operand; answers come
         * back as indications on the same characteristic.
         */
        static final class RecordAccessControlPoint {
            /**
             * Op codes, operators and filter types are each one byte of the command; the operator
             * decides whether an operand follows.
             */
            private static final byte OP_REPORT_STORED_RECORDS = 0x01;
            private static final byte OP_REPORT_NUMBER_OF_STORED_RECORDS = 0x04;
            private static final byte OPERATOR_ALL_RECORDS = 0x01;
            private static final byte OPERATOR_GREATER_THAN_OR_EQUAL = 0x03;
            private static final byte OPERATOR_LAST_RECORD = 0x06;
            private static final byte FILTER_SEQUENCE_NUMBER = 0x01;

            private RecordAccessControlPoint() {
            }

            static byte[] getNumberOfStoredRecords() {
                // Answered with a count, not with records.
                return new byte[]{OP_REPORT_NUMBER_OF_STORED_RECORDS, OPERATOR_ALL_RECORDS};
            }

            static byte[] getLatestRecordCommand() {
                // Asks only for the record with the highest sequence number.
                return new byte[]{OP_REPORT_STORED_RECORDS, OPERATOR_LAST_RECORD};
            }

            static byte[] getRecordsGreaterThanOrEqualCommand(int sequenceNumber) {
                // The operand is the filter type, then the sequence number low byte first: 300
                // (0x012C) gives 01 03 01 2C 01. Only the low 16 bits of the argument are sent.
                return new byte[]{OP_REPORT_STORED_RECORDS, OPERATOR_GREATER_THAN_OR_EQUAL, FILTER_SEQUENCE_NUMBER,
                        (byte) (sequenceNumber & 0xFF), (byte) ((sequenceNumber >> 8) & 0xFF)};
            }
        }
    }
}
