package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with Preventive Care component
 */
public interface IPreventiveCareComponentAPI extends IComponentAPI {

    /**
     * Returns a new instance of the Preventive Care fragment
     *
     * @param patientContext Information about the current patient
     * @param context The Context
     * @return The instance of the Preventive Care Webview Fragment
     */
    MyChartWebViewFragment getPreventiveCareWebFragment(PatientContext patientContext, Context context);

    /**
     * Notify if Preventive Care is enabled or not
     *
     * @param patientContext Information about the current patient
     * @return Access restriction results. If allowed is set `true`, Preventive Care is accessible
     */
    ComponentAccessResult getPreventiveCareAccess(PatientContext patientContext);
}
