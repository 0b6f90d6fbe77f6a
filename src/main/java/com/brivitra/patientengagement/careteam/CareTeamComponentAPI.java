/*
 * Decides whether care team screens may be shown for a session context and builds the fragments
 * that show them. Two access checks turn a patient or encounter context into a
 * ComponentAccessResult by testing, in order, for missing context pieces, a security point and a
 * server feature; the first failing test decides the result. Each fragment factory runs the
 * matching check first and returns null unless access is allowed, so callers must handle a null
 * fragment. The two encounter factories share checkEncounterCareTeamAccess, while the patient
 * provider list uses checkCareTeamAccess.
 */
package com.brivitra.patientengagement.careteam;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment;
import com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment;
import com.brivitra.patientengagement.careteam.fragments.ProviderListFragment;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

public class CareTeamComponentAPI implements ICareTeamComponentAPI {
    /**
     * Returns the first failing test in this order: missing context pieces, then a missing
     * PROVIDERWIDGETLIST security point, then an organization without the CLINICAL_INFO feature;
     * only a context passing all three gets ACCESS_ALLOWED.
     */
    @Override
    public ComponentAccessResult checkCareTeamAccess(PatientContext patientContext) {
        // A null context, patient or organization is reported as NOT_AUTHENTICATED, and testing it
        // first keeps the later calls from dereferencing null.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!patientContext.getPatient().hasSecurityPoint("PROVIDERWIDGETLIST")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.CLINICAL_INFO)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Builds the provider bio fragment for an encounter; it is gated by the encounter check, not
     * by checkCareTeamAccess, and the SmartLink ID and DVI pass straight through to the fragment.
     */
    @Override
    public Fragment getCareTeamFragment(EncounterContext encounterContext, String epicSmartLinkID, String epicSmartLinkDVI) {
        ComponentAccessResult accessResult = checkEncounterCareTeamAccess(encounterContext);
        // ACCESS_ALLOWED already implies a non-null context, because the check returns
        // NOT_AUTHENTICATED for a null one.
        if (accessResult == ComponentAccessResult.ACCESS_ALLOWED && encounterContext != null) {
            return ProviderBioFragment.newInstanceById(encounterContext, epicSmartLinkID, epicSmartLinkDVI, false);
        }
        return null;
    }

    @Override
    public Fragment getPatientCareTeamFragment(PatientContext patientContext, String epicSmartLinkName) {
        // Returns null both for a null context and for any result other than ACCESS_ALLOWED, so
        // the caller gets no fragment rather than an error.
        if(patientContext == null || checkCareTeamAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED){
            return null;
        }
        return ProviderListFragment.newInstance(patientContext,false,epicSmartLinkName);
    }

    @Override
    public ComponentAccessResult checkEncounterCareTeamAccess(EncounterContext encounterContext) {
        // The encounter variant also requires the encounter itself, so a context with patient and
        // organization but no encounter is still NOT_AUTHENTICATED.
        if (encounterContext == null || encounterContext.getPatient() == null || encounterContext.getOrganization() == null ||
                encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (encounterContext.getPatient().hasSecurityPoint("DENYBedsideCareTeam")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (!encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM)) {
            /*
                BEDSIDE CARE TEAM
                 - Available depending on web feature availability response
             */
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Same gate as the bio fragment factory, but returns the encounter provider widget fragment,
     * which gets only the context and the SmartLink name.
     */
    @Override
    public Fragment getEncounterCareTeamFragment(EncounterContext encounterContext, String epicSmartLinkName) {
        ComponentAccessResult accessResult = checkEncounterCareTeamAccess(encounterContext);
        if (accessResult == ComponentAccessResult.ACCESS_ALLOWED && encounterContext != null) {
            return EncounterSpecificProviderWidgetFragment.newInstance(encounterContext, epicSmartLinkName);

        }
        return null;
    }
}
