/*
 * Lets an Rx chain fail with a BluetoothError, which BelnovelBluetoothError keeps for callers.
 */
package com.belnovel.mobile.ble;

import com.belnovel.mobile.ble.exceptions.BelnovelBluetoothError;

/**
 * A {@link BluetoothError} raised inside an Rx chain, such as a failed bond.
 */
class RxBleException extends BelnovelBluetoothError {

    RxBleException(BluetoothError error) {
        super(error);
    }
}
