/*
 * Unchecked exception that carries raw response bytes alongside the usual message and cause; each
 * constructor stores the given array reference as it is, and getBytes returns that same array.
 */
package com.belnovel.mobile.ble;

class RACPException extends RuntimeException {

    private final byte[] bytes;

    public RACPException(byte[] rsp) {
        bytes = rsp;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public RACPException(String message, byte[] rsp) {
        super(message);
        bytes = rsp;
    }

    public RACPException(String message, Throwable cause, byte[] rsp) {
        super(message, cause);
        bytes = rsp;
    }

    public RACPException(Throwable cause, byte[] rsp) {
        super(cause);
        bytes = rsp;
    }
}
