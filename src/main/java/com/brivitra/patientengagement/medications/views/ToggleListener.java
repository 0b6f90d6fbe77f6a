/*
 * Callback run each time the additional-medications button is toggled.
 */
package com.brivitra.patientengagement.medications.views;

public interface ToggleListener {
    public void onToggle();
}
