/*
 * Adds a per-encounter count, which the encounter badge sums instead of getCount.
 */
package com.brivitra.patientengagement.core.alerts;

/**
 * An alert that also counts the items of the patient's current encounter.
 */
public interface IPEEncounterAlert extends IPEAlert {

    int getEncounterAlertCount();
}
