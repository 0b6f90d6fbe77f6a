package com.belnovel.mobile.ble;

import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.R;

/**
 * Enum describing the possible errors that can happen when communicating with Bluetooth
 * peripherals.
 */
public enum BluetoothError {
    /**
     * Each constant holds a string resource id. The message text is looked up only when getMessage
     * is called.
     */
    CommunicationFailure(R.string.CommunicationFailure),
    ConnectionFailure(R.string.ConnectionFailure),
    PairingFailure(R.string.PairingFailure),
    BluetoothTurnedOff(R.string.BluetoothTurnedOff),
    InvalidPermissions(R.string.InvalidPermissions),
    NoReading(R.string.NoReading),
    NoUser(R.string.NoUser),
    ConnectionTimeout(R.string.ConnectionTimeout),
    ReadingTimeout(R.string.ReadingTimeout),
    Cancelled(R.string.error_code_cancelled),
    /**
     * Named in upper case, unlike the other constants. Code that matches constants by name must
     * use it exactly as written.
     */
    INVALID_LICENSE(R.string.invalid_license);


    /**
     * The string resource id of this error's message
     */
    int resId;

    /**
     * Constructor Based on the resId given
     * @param resId the string resource id of this error's message
     */
    BluetoothError(int resId) {
        this.resId = resId;
    }

    /**
     * to display the error message in UI
     *
     * @return the locally localized error message
     */
    public String getMessage() {
        // Resolves the text through the application context on each call, so the message follows
        // the current locale. It needs BelnovelMobile to have a context set.
        return BelnovelMobile.getApplicationContext().getString(resId);
    }
}
