/*
 * Static byte-array helpers: copying a prefix of one array into another, turning hex text into
 * bytes two digits at a time, and turning a NUL-padded UTF-8 buffer into a String.
 */
package com.belnovel.common;

import java.nio.charset.StandardCharsets;

/**
 * Byte array helpers shared by the Bluetooth controllers.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * Copies source into the start of destination; bytes past the shorter of the two are left as
     * they are.
     */
    public static void setByteArray(byte[] destination, byte[] source) {
        System.arraycopy(source, 0, destination, 0, Math.min(destination.length, source.length));
    }

    /**
     * "0aFF" gives {0x0a, 0xff}. An odd trailing digit is ignored; a non-hex digit throws
     * NumberFormatException.
     */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0..255 for two hex digits, and the cast keeps the low eight bits, so
            // "ff" (255) is stored as the signed byte -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * A GATT string characteristic is UTF-8; trailing NUL padding is dropped.
     */
    public static String bytesToString(byte[] bytes) {
        int end = bytes.length;
        // Only trailing zeros are trimmed, so a zero byte in the middle stays in the text, and an
        // all-zero array gives an empty string.
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }
}
