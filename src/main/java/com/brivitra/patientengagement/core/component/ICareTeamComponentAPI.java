/*
 * Exposes Care Team access checks and factories for the matching Fragment. Each check returns a
 * ComponentAccessResult for a patient or an encounter context. The encounter fragment comes in two
 * forms: one takes a link ID and a DVI string, the other a single link name.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with the Care Team component
 */
public interface ICareTeamComponentAPI extends IComponentAPI {

    ComponentAccessResult checkCareTeamAccess(PatientContext patientContext);

    ComponentAccessResult checkEncounterCareTeamAccess(EncounterContext encounterContext);

    Fragment getCareTeamFragment(EncounterContext encounterContext, String epicSmartLinkID, String epicSmartLinkDVI);

    Fragment getPatientCareTeamFragment(PatientContext patientContext, String epicSmartLinkName);

    Fragment getEncounterCareTeamFragment(EncounterContext encounterContext, String epicSmartLinkName);
}
