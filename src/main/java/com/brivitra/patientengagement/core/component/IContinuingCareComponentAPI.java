package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * Interface to interact with the Continuing Care component
 */
public interface IContinuingCareComponentAPI extends IComponentAPI {

    /**
     * @param encounterContext The current encounter context
     * @return Whether Continuing Care may be shown for the encounter
     */
    ComponentAccessResult checkEncounterAccess(EncounterContext encounterContext);

    /**
     * @param encounterContext The current encounter context
     * @param context The context of the caller
     * @param instanceID The instance of the feature that launches it
     * @return The Continuing Care fragment for the encounter
     */
    Fragment getContinuingCareFragment(EncounterContext encounterContext, Context context, String instanceID);
}
