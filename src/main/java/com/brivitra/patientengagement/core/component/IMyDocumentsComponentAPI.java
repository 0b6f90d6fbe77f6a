package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with My Documents component
 */
public interface IMyDocumentsComponentAPI extends IComponentAPI {

    /**
     * Get instance of Documents Fragment
     *
     * @param encounterContext The current Encounter Context
     * @param context The context
     * @param documentId The specific document to be displayed
     * @param bottomNavEnabled Whether bottom navigation is enabled
     * @return Returns a new instance of the Documents Fragment
     */
    Fragment getDocumentsFragment(EncounterContext encounterContext, Context context, String documentId, boolean bottomNavEnabled);

    /**
     * Get Access for My Documents for the given patient
     *
     * @param patientContext The current Patient Context
     * @return Access restriction results. If allowed is set `true`, My Documents is accessible
     */
    ComponentAccessResult getDocumentsAccess(PatientContext patientContext);

    /**
     * Get instance of My Documents list fragment
     *
     * @param patientContext The current Patient Context
     * @param context The context
     * @return Returns a new instance of the My Documents list Fragment
     */
    Fragment getDocumentsListFragment(PatientContext patientContext, Context context);
}
