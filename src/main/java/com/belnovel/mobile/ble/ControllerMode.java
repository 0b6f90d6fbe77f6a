package com.belnovel.mobile.ble;

/**
 * Enumeration of controller modes used by the Bluetooth Controllers.
 *
 * 
 */
enum ControllerMode {
    /**
     * Represents a device continually scanning in the background
     */
    SCAN,
    /**
     * Represents a device that is actively connected
     */
    READ
}
