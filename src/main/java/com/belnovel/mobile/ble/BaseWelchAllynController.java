/*
 * Static helpers and protocol constants for a family of BLE health devices. They cover pairing
 * characteristic UUIDs, command codes, byte offsets into reading payloads, and the pairing frame
 * layout of one command byte then four data bytes. Device timestamps count seconds since
 * 2010-01-01 local midnight. getDateFrom2010Offset turns that count into a Date, and getTimeOffset
 * builds the set-time command from the current clock. The password is read from per-device session
 * data stored on the peripheral.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothDevice;

import com.polidea.rxandroidble2.RxBleDevice;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ConcurrentHashMap;

class BaseWelchAllynController {
    static final String WELCH_ALLYN_PAIRING_CHARACTERISTIC_WRITE = "00008A81-0000-1000-8000-00805F9B34FB";
    static final String WELCH_ALLYN_PAIRING_CHARACTERISTIC_READ = "00008A82-0000-1000-8000-00805F9B34FB";
    static final String WELCH_ALLYN_BATTERY_CHARACTERISTIC = "00008A22-0000-1000-8000-00805F9B34FB";

    static final int WELCH_ALLYN_COMMAND_SET_DATE_TIME = 0x02;
    static final int WELCH_ALLYN_COMMAND_VERIFY = 0x20;
    static final int WELCH_ALLYN_COMMAND_DISCONNECT = 0x22;

    /**
     * Byte positions of fields inside a reading payload; weight and blood pressure payloads use
     * different layouts.
     */
    static final int WELCH_ALLYN_READING_WEIGHT_OFFSET = 1;
    static final int WELCH_ALLYN_READING_TIMESTAMP_FOR_WEIGHT_OFFSET = 5;

    static final int WELCH_ALLYN_READING_SYSTOLIC_OFFSET = 1;
    static final int WELCH_ALLYN_READING_DIASTOLIC_OFFSET = 3;
    static final int WELCH_ALLYN_READING_TIMESTAMP_FOR_BP_OFFSET = 7;

    static final int WELCH_ALLYN_READING_HEART_RATE_OFFSET = 11;

    static final int WELCH_ALLYN_TIME_OFFSET_BASELINE_YEAR = 2010;
    static final int WELCH_ALLYN_TIME_OFFSET_BASELINE_MONTH = 0;
    static final int WELCH_ALLYN_TIME_OFFSET_BASELINE_DAY = 1;

    static final int WELCH_ALLYN_PAIRING_COMMAND_BYTE_OFFSET = 0;
    static final int WELCH_ALLYN_PAIRING_COMMAND_BYTE_LEN = 1;
    /**
     * Data begins at index 1, right after the one-byte command, and 1 + 4 gives the five-byte
     * response length below.
     */
    static final int WELCH_ALLYN_PAIRING_DATA_BYTE_OFFSET = WELCH_ALLYN_PAIRING_COMMAND_BYTE_OFFSET + WELCH_ALLYN_PAIRING_COMMAND_BYTE_LEN;
    static final int WELCH_ALLYN_PAIRING_DATA_BYTE_LEN = 4;
    static final int WELCH_ALLYN_PAIRING_RESPONSE_BYTE_LEN = 5;

    static final int WELCH_ALLYN_COMMAND_RANDOM_NUMBER = 0xA1;
    static final int WELCH_ALLYN_COMMAND_PASSWORD = 0xA0;

    static final long TIME_UNIT_MS_PER_SEC = 1000;

    /**
     * Zero is rejected as an unset timestamp, and fractional seconds are truncated by longValue.
     * The baseline uses the default time zone, so 86400 gives 2010-01-02 00:00 local time.
     */
    static Date getDateFrom2010Offset(BigDecimal secFrom2010) {
        if(BigDecimal.ZERO.equals(secFrom2010)){
            throw new IllegalStateException("tried to convert uninitialized measurement date");
        }

        @SuppressWarnings("UnnecessaryLocalVariable")
        final long JAN_2010_MS = new GregorianCalendar(WELCH_ALLYN_TIME_OFFSET_BASELINE_YEAR, Calendar.JANUARY,WELCH_ALLYN_TIME_OFFSET_BASELINE_DAY).getTime().getTime();
        final long dateFrom1970 = JAN_2010_MS + (secFrom2010.longValue() * TIME_UNIT_MS_PER_SEC);
        return new Date(dateFrom1970);
    }

    static byte[] getPasswordFromSessionData(BluetoothPeripheral peripheral, RxBleDevice bluetoothDevice) {
        return getPasswordFromSessionData( peripheral,  bluetoothDevice.getBluetoothDevice());
    }

    /**
     * Returns null when the device has no session data or no "password" entry; the cast throws if
     * the stored value is not a byte array.
     */
    static byte[] getPasswordFromSessionData(BluetoothPeripheral peripheral, BluetoothDevice bluetoothDevice) {
        ConcurrentHashMap<String, Object> sessionData = peripheral.getSessionData(bluetoothDevice.getAddress());
        byte[] key = null;

        if (sessionData != null) {
            Object passwordBytes = sessionData.get("password");
            if (passwordBytes != null) {
                key = (byte[]) passwordBytes;
            }
        }
        return key;
    }

    /**
     * Builds the five-byte set-time command: 0x02, then the seconds since the 2010 baseline in
     * four bytes.
     */
    static byte[] getTimeOffset() {
        byte[] dataToWrite = new byte[5];
        dataToWrite[0] = (byte) WELCH_ALLYN_COMMAND_SET_DATE_TIME;

        Date startDate = new GregorianCalendar(WELCH_ALLYN_TIME_OFFSET_BASELINE_YEAR, WELCH_ALLYN_TIME_OFFSET_BASELINE_MONTH, WELCH_ALLYN_TIME_OFFSET_BASELINE_DAY).getTime();

        Date currentDate = new Date();
        long diff = currentDate.getTime() - startDate.getTime();
        long diffSec = diff / TIME_UNIT_MS_PER_SEC;

        // ByteBuffer is big-endian, so the bytes are copied in reverse to send the least
        // significant first: 0x12345678 seconds becomes 02 78 56 34 12. The int cast keeps only
        // the low 32 bits of the count.
        byte[] diffBytesLong = ByteBuffer.allocate(4).putInt((int) diffSec).array();

        // Welch bytes expected to be little endian (least significant byte first)
        dataToWrite[1] = diffBytesLong[3];
        dataToWrite[2] = diffBytesLong[2];
        dataToWrite[3] = diffBytesLong[1];
        dataToWrite[4] = diffBytesLong[0];

        return dataToWrite;
    }
}
