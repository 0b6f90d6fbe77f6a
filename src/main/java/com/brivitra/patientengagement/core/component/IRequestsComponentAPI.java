package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * Interface to interact with Requests component
 */
public interface IRequestsComponentAPI extends IComponentAPI {

    /**
     * Get instance of Requests Fragment
     *
     * @param encounterContext The current Encounter Context
     * @param context The context
     * @param orderId The specific request to be displayed
     * @return Returns a new instance of the Requests Fragment
     */
    Fragment getRequestsFragment(EncounterContext encounterContext, Context context, String orderId);

    /**
     * Notify if Requests is enabled for encounter context
     *
     * @param encounterContext The current Encounter Context
     * @return Access restriction results. If allowed is set `true`, Requests is accessible
     */
    ComponentAccessResult getEncounterRequestsAccess(EncounterContext encounterContext);
}
