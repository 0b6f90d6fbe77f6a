package com.brivitra.patientengagement.core.mychartweb;

/**
 * Listeners for the result of checking GooglePay support for the device.
 */
public interface IGooglePayListener {
    /**
     * Called once with the outcome of the device check.
     */
    void onSupportChecked(boolean isSupported);
}
