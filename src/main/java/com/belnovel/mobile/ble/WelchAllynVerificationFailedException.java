/*
 * Always carries PairingFailure, so getError reports it the same way as any other failed pairing.
 */
package com.belnovel.mobile.ble;

import com.belnovel.mobile.ble.exceptions.BelnovelBluetoothError;

/**
 * The device dropped the connection on the verification code, so the stored pairing password is
 * not the one it expects: the device has to be paired again.
 */
class WelchAllynVerificationFailedException extends BelnovelBluetoothError {

    WelchAllynVerificationFailedException() {
        super(BluetoothError.PairingFailure);
    }
}
