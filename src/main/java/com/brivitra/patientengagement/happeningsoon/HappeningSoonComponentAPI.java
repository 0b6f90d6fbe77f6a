/*
 * Decides whether the Happening Soon timeline widget may be shown, and builds it only when
 * allowed. getHappeningSoonAccess runs its checks in a fixed order and returns the first failing
 * result. getHappeningSoonFragment creates a TimelineWidgetFragment with an
 * InpatientTimelineDelegate for the same context only when that result is ACCESS_ALLOWED.
 */
package com.brivitra.patientengagement.happeningsoon;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.happeningsoon.fragments.TimelineWidgetFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.InpatientTimelineDelegate;

public class HappeningSoonComponentAPI implements IHappeningSoonComponentAPI {
    @Override
    public Fragment getHappeningSoonFragment(EncounterContext encounterContext) {
        // Any denial, including UNKNOWN_ERROR for a null context, makes this method return null
        // instead of a fragment, so callers must handle null.
        if (getHappeningSoonAccess(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return TimelineWidgetFragment.newInstance(encounterContext, new InpatientTimelineDelegate(encounterContext));
    }

    @Override
    public ComponentAccessResult getHappeningSoonAccess(EncounterContext encounterContext) {
        if (encounterContext == null) {
            return ComponentAccessResult.UNKNOWN_ERROR;
        }

        IPEPatient patient = encounterContext.getPatient();
        IPEOrganization organization = encounterContext.getOrganization();

        if (patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Because the checks run in order, a missing patient or organization is reported before
        // security or feature checks. A patient holding this security point is refused even when
        // the organization supports the feature.
        if (patient.hasSecurityPoint("DENYBEDSIDESCHEDULE")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        if (!organization.isFeatureAvailable(SupportedFeature.HAPPENING_SOON)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
