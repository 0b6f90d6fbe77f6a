package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * Interface to interact with Happening Soon component
 */
public interface IHappeningSoonComponentAPI extends IComponentAPI {

    /**
     * Get Access for Happening Soon
     *
     * @param encounterContext The current Encounter Context
     * @return Access restriction results. If allowed is set `true`, Happening Soon is accessible
     */
    ComponentAccessResult getHappeningSoonAccess(EncounterContext encounterContext);

    /**
     * Get an instance of the HappeningSoonFragment for the given encounter.
     *
     * @param encounterContext The current encounter context
     * @return A fragment instance
     */
    Fragment getHappeningSoonFragment(EncounterContext encounterContext);
}
