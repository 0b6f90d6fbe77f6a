package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with Share Everywhere component
 */
public interface IShareEverywhereComponentAPI extends IComponentAPI {

    /**
     * Get Access for Share Everywhere
     *
     * @param patientContext The current Patient Context
     * @return Access restriction results. If allowed is set `true`, Share Everywhere is accessible
     */
    ComponentAccessResult getShareAccess(PatientContext patientContext);

    /**
     * Get an instance of the ShareEverywhereFragment for the given patient.
     *
     * @param patientContext The current patient context
     * @return A fragment instance
     */
    Fragment getShareFragment(PatientContext patientContext);
}
