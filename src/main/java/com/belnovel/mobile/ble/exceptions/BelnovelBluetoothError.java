/*
 * Unchecked exception carrying a BluetoothError, whose constant name becomes the message.
 */
package com.belnovel.mobile.ble.exceptions;

import com.belnovel.mobile.ble.BluetoothError;

/**
 * A {@link BluetoothError} carried as an exception through the Bluetooth operations.
 */
public class BelnovelBluetoothError extends RuntimeException {

    private final BluetoothError error;

    public BelnovelBluetoothError(BluetoothError error) {
        // A null error throws NullPointerException here, before the field is set.
        super(error.name());
        this.error = error;
    }

    public BluetoothError getError() {
        return error;
    }
}
