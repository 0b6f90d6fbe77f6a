/*
 * Answers access checks for the problem list component and builds its fragments. Both access
 * methods check in a fixed order and return the first failure: missing context, patient or
 * organization, then security, then the server feature (for encounters only). The encounter check
 * denies access when the patient has its security point, while the patient check denies access
 * when its point is absent.
 */
package com.brivitra.patientengagement.problemlist;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.problemlist.fragments.EDProblemListFragment;
import com.brivitra.patientengagement.problemlist.fragments.ProblemListParentFragment;

public class ProblemListComponentAPI implements IProblemListComponentAPI {

    @Override
    public ComponentAccessResult getEncounterProblemListAccess(EncounterContext encounterContext) {
        if(encounterContext == null || encounterContext.getPatient() == null || encounterContext.getOrganization() == null)
        {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Here having the point blocks access, the reverse of the HEALTHISSUES check in
        // getProblemListAccess.
        if(encounterContext.getPatient().hasSecurityPoint("DENYMyChartNowProblemList"))
        {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        if(!encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.PROBLEM_LIST))
        {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getProblemListFragment(EncounterContext encounterContext, String activityTitle) {
        // The organization is not checked here; a null context or patient yields a null fragment
        // that the caller must handle.
        if(encounterContext == null || encounterContext.getPatient() == null)
        {
            return null;
        }

        return ProblemListParentFragment.newInstance(encounterContext, activityTitle);
    }

    @Override
    public Fragment getProblemDetailFragment(EncounterContext encounterContext, String activityTitle) {
        if(encounterContext == null || encounterContext.getPatient() == null)
        {
            return null;
        }

        return EDProblemListFragment.newInstance(encounterContext, activityTitle);
    }

    @Override
    public ComponentAccessResult getProblemListAccess(PatientContext patientContext) {
        if(patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null)
        {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // No server feature check is made for the patient-level list, so an authenticated patient
        // with this point always gets ACCESS_ALLOWED.
        if(!patientContext.getPatient().hasSecurityPoint("HEALTHISSUES") )
        {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
