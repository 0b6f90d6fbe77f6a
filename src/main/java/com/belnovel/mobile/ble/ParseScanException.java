package com.belnovel.mobile.ble;

/**
 * Exception used while trying to parse a scan record.
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
class ParseScanException extends RuntimeException {
    // Takes no message or cause.
    ParseScanException() {
        super();
    }

}
