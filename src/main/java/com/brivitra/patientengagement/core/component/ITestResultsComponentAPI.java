package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

/**
 * Interface to interact with Test Results component
 */
public interface ITestResultsComponentAPI extends IComponentAPI {

    /**
     * Get Access for Test Results
     *
     * @param patientContext The current Patient Context
     * @return Access restriction results. If allowed is set `true`, Test Results is accessible
     */
    ComponentAccessResult getTestResultsAccess(PatientContext patientContext);

    /**
     * Get Status for Test Results
     *
     * @param patientContext The current Patient Context
     * @return Any status result from Test Results
     */
    ComponentAccessResult getTestResultsStatus(PatientContext patientContext);

    /**
     * Get instance of the Test Results List Fragment
     *
     * @param patientContext The current patient context
     * @return A fragment instance
     */
    Fragment getTestResultsListFragment(PatientContext patientContext, String specificResultId);

    /**
     * Get the arguments for the Test Results List
     *
     * @param patientContext The current patient context
     * @param context The context
     * @return The arguments for the Test Results List
     */
    Bundle getTestResultsArgs(PatientContext patientContext, Context context, String specificResultId, List prioritizedAccessibleOrgs);

    /**
     * Get the name of the page mode parameter for Test Results.
     *
     * @return The name of the page mode parameter for Test Results
     */
    String getPageModeParamName();

    /**
     * Get the name of the order id parameter for Test Results
     *
     * @return The name of the order id parameter
     */
    String getOrderIdParamName();

    /**
     * Get the name of the organization id parameter for Test Results
     *
     * @return The name of the organization id parameter
     */
    String getOrgIdParamName();

    /**
     * For determining if a test result is viewable.
     * @param patientContext
     * @param testResultId The identifier of the test result
     * @return true if the test result is viewable, false otherwise
     */
    boolean isTestResultViewable(PatientContext patientContext, String testResultId);

    /**
     * @param encounterContext The relevant encounter context
     * @return Fragment that can be used to show encounter results.
     */
    Fragment getEncounterTestResultsFragment(EncounterContext encounterContext, String startingTestResultId);

    /**
     * @returns a Fragment that can be used to show the test result detail
     */
    Fragment getTestResultDetailFragment(PatientContext patientContext, String orderId, String resultId);

    /**
     * @returns a Fragment that can be used to show the encounter test result detail
     */
    Fragment getEncounterTestResultDetailFragment(EncounterContext encounterContext, String result);

    /**
     * @param encounterContext The relevant encounter context
     * @return Access restriction results for the test results of the encounter
     */
    ComponentAccessResult checkEncounterTestResultsAccess(EncounterContext encounterContext);
}
