/*
 * Exposes the Education component's access checks, each giving a ComponentAccessResult for a
 * patient or an encounter context. It also builds the component's screens: native fragments keyed
 * by an education title ID, the argument Bundle for one, and a web view fragment for web content.
 */
package com.brivitra.patientengagement.core.component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with the Education component
 */
public interface IEducationComponentAPI extends IComponentAPI {

    ComponentAccessResult checkEducationAccess(PatientContext patientContext);

    ComponentAccessResult checkPatientEducationAccess(PatientContext patientContext);

    ComponentAccessResult checkEncounterEducationAccess(EncounterContext encounterContext);

    Fragment getPatientEducationFragment(PatientContext patientContext, String educationTitleId);

    /**
     * hideCloseButton is a boxed Boolean, so callers may pass null as well as true or false.
     */
    Fragment getEncounterEducationFragment(EncounterContext encounterContext, String educationTitleId, Boolean hideCloseButton);

    Bundle buildEducationArgs(PatientContext context, String titleId);

    MyChartWebViewFragment getEducationWebFragment(PatientContext patientContext, String iedId, String ltkId, String ltkInstant, String title,
                                                   boolean shouldLaunchMedAdvice, MyChartWebViewFragment.ButtonStyle closeButtonStyle, String iedKey);
}
