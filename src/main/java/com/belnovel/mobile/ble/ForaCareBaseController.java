/*
 * Builds and decodes the fixed 8-byte ForaCare frames. The read commands are ready-made constant
 * frames with zero data bytes. The clock write needs its data filled in by setWriteClockData and
 * then a fresh checksum from setCheckSum, because the checksum covers those bytes. Answers come
 * back in the same frame shape, and the clock and date fields are decoded from them. The state
 * enum names each send and wait step of the flows.
 */
package com.belnovel.mobile.ble;

import java.util.Calendar;

/**
 * Frames of the ForaCare command protocol, sent and answered on the custom characteristic 1524 of
 * service 1523. A frame is 8 bytes: start byte 0x51, command, four data bytes, stop byte 0xA3 and
 * a checksum that is the low byte of the sum of the first seven.
 */
final class ForaCareBaseController {

    private static final byte START = 0x51;
    private static final byte STOP = (byte) 0xA3;

    /**
     * Each constant is built once at class load, with its checksum already set.
     */
    static final byte[] READ_CLOCK_TIME = frame(0x23);
    static final byte[] READ_MEASUREMENT_DATE_TIME = frame(0x25);
    static final byte[] READ_MEASUREMENT_GLUCOSE = frame(0x26);
    static final byte[] READ_SERIAL_NUMBER0 = frame(0x27);
    static final byte[] READ_SERIAL_NUMBER1 = frame(0x28);
    static final byte[] READ_NUMBER_OF_MEASUREMENTS = frame(0x2B);
    static final byte[] WRITE_CLOCK_TIME = frame(0x33);
    static final byte[] SHUTOFF_PERIPHERAL = frame(0x50);

    /**
     * Where a step of the ForaCare reading and pairing flows stands.
     */
    enum BelnovelBluetoothForaCareReadingControllerStates {
        /**
         * SEND_ states issue a command and LISTEN_ states wait for its answer.
         */
        LISTEN_FOR_READING_NOTIFICATION_RECEIVED("Waiting for the reading notification to be enabled"),
        LISTEN_FOR_READING("Waiting for the reading"),
        SEND_CUSTOM_INDICATION_COMMAND("Enabling indications on the custom characteristic"),
        SEND_READ_CLOCK_TIME_REQUEST("Requesting the device clock"),
        SEND_WRITE_CLOCK_TIME_REQUEST("Setting the device clock"),
        LISTEN_FOR_CLOCK_TIME("Waiting for the device clock"),
        SEND_SERIAL_NUMBER0_REQUEST("Requesting the first half of the serial number"),
        LISTEN_FOR_SERIAL_NUMBER0("Waiting for the first half of the serial number"),
        SEND_SERIAL_NUMBER1_REQUEST("Requesting the second half of the serial number"),
        LISTEN_FOR_SERIAL_NUMBER1("Waiting for the second half of the serial number"),
        SEND_NUMBER_OF_MEASUREMENTS_REQUEST("Requesting the number of stored measurements"),
        LISTEN_FOR_NUMBER_OF_MEASUREMENTS("Waiting for the number of stored measurements"),
        SEND_READ_MEASUREMENT_DATE_TIME("Requesting a measurement's date and time"),
        LISTEN_FOR_MEASUREMENT_DATE_TIME("Waiting for a measurement's date and time"),
        SEND_READ_MEASUREMENT_RESULT("Requesting a measurement's result"),
        LISTEN_FOR_MEASUREMENT_RESULT("Waiting for a measurement's result"),
        SEND_SHUTOFF_PERIPHERAL_REQUEST("Turning the device off"),
        DONE("Done");

        /**
         * The readable label returned by getText.
         */
        private final String text;

        BelnovelBluetoothForaCareReadingControllerStates(String text) {
            this.text = text;
        }

        String getText() {
            return text;
        }
    }

    private ForaCareBaseController() {
    }

    private static byte[] frame(int command) {
        // The data bytes start at zero, so a read frame's checksum is just START + command + STOP:
        // 0x51 + 0x23 + 0xA3 = 0x117, stored as 0x17.
        return setCheckSum(new byte[]{START, (byte) command, 0, 0, 0, 0, STOP, 0});
    }

    /**
     * Writes the checksum into byte 7 and returns the same array.
     */
    static byte[] setCheckSum(byte[] frame) {
        // The sum is an int over unsigned bytes, so it cannot overflow; the cast to byte keeps its
        // low 8 bits.
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[7] = (byte) sum;
        return frame;
    }

    /**
     * Puts the local time now into data bytes 2-5 as {@link #createClockCalendar} reads them.
     */
    static void setWriteClockData(byte[] frame) {
        Calendar now = Calendar.getInstance();
        // Packs day, month and years after 2000 into one 16-bit word: day 15, month 6 and year
        // field 10 give (10 << 9) | (6 << 5) | 15 = 0x14CF.
        int date = ((now.get(Calendar.YEAR) - 2000) << 9) | ((now.get(Calendar.MONTH) + 1) << 5) | now.get(Calendar.DAY_OF_MONTH);
        // The word goes low byte first, 0xCF then 0x14, and the minute comes before the hour.
        frame[2] = (byte) (date & 0xFF);
        frame[3] = (byte) ((date >> 8) & 0xFF);
        frame[4] = (byte) now.get(Calendar.MINUTE);
        frame[5] = (byte) now.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Data bytes 2-3 hold the date as a little-endian word (day in bits 0-4, month in bits 5-8,
     * years after 2000 in bits 9-15), byte 4 the minute and byte 5 the hour, in local time. Null
     * when that is no real date.
     */
    static Calendar createClockCalendar(byte[] frame) {
        // Reassembles the little-endian word that setWriteClockData wrote.
        int date = (frame[2] & 0xFF) | ((frame[3] & 0xFF) << 8);
        int day = date & 0x1F;
        int month = (date >> 5) & 0x0F;
        // Seven bits of year cover 2000 to 2127.
        int year = 2000 + ((date >> 9) & 0x7F);
        int minute = frame[4] & 0xFF;
        int hour = frame[5] & 0xFF;
        // The 5-bit day cannot exceed 31, and the 4-bit month can be 13 to 15, which is rejected.
        // Seconds are not sent and become 0.
        if (day < 1 || month < 1 || month > 12 || hour > 23 || minute > 59) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current seconds and milliseconds, so only the device's fields set the
        // time.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar;
    }

    /**
     * The device clock in milliseconds; 0 when the frame holds no real date.
     */
    static long calculateClockTimeMs(byte[] frame) {
        Calendar calendar = createClockCalendar(frame);
        // 0 stands for no date, so callers must check for it rather than read it as the epoch.
        return calendar != null ? calendar.getTimeInMillis() : 0;
    }

    /**
     * The time stamp of a standard measurement (blood pressure, temperature) at the given offset,
     * in milliseconds; 0 when it is no real date.
     */
    static long calculateReadingTimeMs(byte[] measurement, int offset) {
        // Reuses the standard 7-byte Date Time reader, so the same range checks apply.
        java.util.Date date = BLEStandard.DateTime.parseOrNull(offset, measurement);
        return date != null ? date.getTime() : 0;
    }
}
