package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with Medications component
 */
public interface IMedicationsComponentAPI extends IComponentAPI {

    /**
     * Get instance of Medications Fragment
     *
     * @param encounterContext The current Encounter Context
     * @param medicineId The medication id to create fragment for
     * @return Returns a new instance of the Medications Fragment
     */
    Fragment getMedicationsFragment(EncounterContext encounterContext, String medicineId);

    /**
     * Notify if Medications is enabled from parent app
     *
     * @param patientContext The current Patient Context
     * @return Access restriction results. If allowed is set `true`, Medications is accessible
     */
    ComponentAccessResult getMedicationsAccess(PatientContext patientContext);

    /**
     * Notify if Medications is enabled for encounter context
     *
     * @param encounterContext The current Encounter Context
     * @return Access restriction results. If allowed is set `true`, Medications is accessible
     */
    ComponentAccessResult getEncounterMedicationsAccess(EncounterContext encounterContext);
}
