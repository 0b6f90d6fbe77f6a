package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with Upcoming Orders component
 */
public interface IUpcomingOrdersComponentAPI extends IComponentAPI {

    /**
     * Creates an instance of the Upcoming Orders Fragment
     *
     * @param patientContext Information about the current patient
     * @param context The context
     * @param encounterId The encounter id
     * @return The instance of the Fragment.
     */
    MyChartWebViewFragment getUpcomingOrdersWebFragment(PatientContext patientContext, Context context,
                                                        String encounterId);

    /**
     * Notify if Upcoming Orders is enabled for patient context
     *
     * @param patientContext The current Patient Context
     * @return Access restriction results. If allowed is set `true`, Upcoming Orders is accessible
     */
    ComponentAccessResult getUpcomingOrdersAccess(PatientContext patientContext);
}
