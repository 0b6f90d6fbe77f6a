package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with Test Result Detail component
 */
public interface ITestResultDetailComponentAPI extends IComponentAPI {

    /**
     * Notify if Test Results is enabled for the given context.
     *
     * @param patientContext The current Patient Context
     * @param org            The organization
     * @return Access restriction results. If allowed is set `true`, Test Results is accessible
     */
    ComponentAccessResult getTestResultAccess(PatientContext patientContext, IOrganizationInfo org);

    /**
     * Create an {@link Intent} that can be used to launch a test result detail activity
     *
     * @param context The context to use for creating the intent
     * @param orderId The orderId for the test result
     * @param resultId The resultId for the test result
     * @param specimenId The specimenId for the test result
     * @param resultDate The resultDate for the test result
     * @param isLastResult If this is the last result to display
     * @return The intent for launching the test result detail activity
     */
    Intent createTestResultDetailIntent(PatientContext patientContext, EncounterContext encounterContext, Context context,
                                        String orderId, String resultId, IOrganizationInfo org, String specimenId, String resultDate, boolean isLastResult);
}
