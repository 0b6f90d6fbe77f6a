/*
 * Unchecked exception whose message ends with the received bytes in Arrays.toString form, such as
 * "[1, -2, 3]".
 */
package com.belnovel.mobile.ble;

import java.util.Arrays;

/**
 * The device answered the pairing check with a value other than the expected one.
 */
class ChoiceMMedCryptoFailedException extends RuntimeException {

    ChoiceMMedCryptoFailedException(String message, byte[] crypto) {
        super(message + " " + Arrays.toString(crypto));
    }
}
