/*
 * Answers access checks for the medications component and supplies its entry fragment. Both access
 * methods first return NOT_AUTHENTICATED when the context, patient or organization is missing.
 * They then test security and, for encounter medications, server feature support, in that order,
 * so the first failing check decides the result.
 */
package com.brivitra.patientengagement.medications;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.medications.fragments.EncounterSpecificMedicationsParentFragment;

public class MedicationsComponentAPI implements IMedicationsComponentAPI {

    /**
     * Access requires the MEDSREVIEW security point, and its absence yields MISSING_SECURITY.
     */
    @Override
    public ComponentAccessResult getMedicationsAccess(PatientContext context) {
        if(context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if(!context.getPatient().hasSecurityPoint("MEDSREVIEW")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult getEncounterMedicationsAccess(EncounterContext context) {
        if(context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Here the security point is a deny flag: having it blocks access, the reverse of the
        // check in getMedicationsAccess.
        if(context.getPatient().hasSecurityPoint("DENYMyChartNowMedications")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        // This runs after the security check, so a denied patient gets MISSING_SECURITY even when
        // the server also lacks the feature.
        if(!context.getOrganization().isFeatureAvailable(SupportedFeature.ENCOUNTERSPECIFIC_MEDICATIONS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns null without a context or patient; unlike the access checks, the organization is not
     * required here.
     */
    @Override
    public Fragment getMedicationsFragment(EncounterContext context, String activityTitle) {
        if(context == null || context.getPatient() == null) {
            return null;
        }

        return EncounterSpecificMedicationsParentFragment.newInstance(context, activityTitle);
    }
}
