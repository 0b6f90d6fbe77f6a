package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

/**
 * Interface to Medications webview integration component
 */
public interface IMedicationsBridgingComponentAPI extends IComponentAPI {

    /**
     * Confirms if Medications is enabled from parent app
     *
     * @return is the component enabled.
     */
    boolean isMedicationsBridgeEnabled();

    /**
     * Creates a new instance of a Medications Bridging fragment
     *
     * @return A new instance of the medications fragment
     */
    Fragment getMedicationsBridgeFragment();
}
