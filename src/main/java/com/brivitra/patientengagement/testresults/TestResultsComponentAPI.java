package com.brivitra.patientengagement.testresults;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.testresults.fragments.TestResultsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * API exposed public from the TestResults model.
 */
public class TestResultsComponentAPI implements ITestResultsComponentAPI {
    /**
     * Checks the patient context to see if the user can access the Test Results component.
     * The requirements:
     * <ul>
     * <li><code>patient</code> is not null</li>
     * <li><code>organization</code> is not null</li>
     * <li>Feature {@link SupportedFeature#MO_TEST_RESULTS} is available from the <code>organization</code></li>
     * <li>Security point <code>"LABS"</code> exists for the current <code>patient</code></li>
     * <li>Security point <code>"NEWTESTRESULTDETAILS"</code> exists for the current <code>patient</code></li>
     * </ul>
     *
     * @param patientContext the context to check
     * @return {@link ComponentAccessResult#ACCESS_ALLOWED} if the passed in <code>patientContext</code> can
     * access the Test Results component.
     * <p>
     * {@link ComponentAccessResult#MISSING_SERVER_UPDATE} if the <code>patientContext</code>'s organization
     * does not have feature {@link SupportedFeature#MO_TEST_RESULTS}.
     * <p>
     * {@link ComponentAccessResult#MISSING_SECURITY} if <code>patientContext</code> is missing the
     * {@code LABS} or {@code NEWTESTRESULTDETAILS} security points.
     * <p>
     * {@link ComponentAccessResult#NOT_AUTHENTICATED} if
     * any of the preconditions are not met.
     */
    @NonNull
    public ComponentAccessResult checkTestResultsAccess(@Nullable PatientContext patientContext) {
        // Same null checks as getTestResultsAccess; the feature is checked before security points,
        // so a missing server feature wins over missing security.
        if (patientContext == null
                || patientContext.getPatient() == null
                || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_TEST_RESULTS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else if (!patientContext.getPatient().hasSecurityPoint("LABS") || !patientContext.getPatient().hasSecurityPoint("NEWTESTRESULTDETAILS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public boolean isTestResultViewable(@NonNull PatientContext patientContext, @Nullable String urlString) {
        // Any URL fails when the patient cannot access the component.
        if (checkTestResultsAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED)
            return false;

        // URLs carrying either organization marker are viewable only when they carry a non-blank
        // pageMode query parameter; all other URLs, including null, are viewable.
        if (urlString != null && (urlString.contains("h2g_org_id") || urlString.contains("eorgid"))) {
            Uri testResultUri = Uri.parse(urlString);
            String pageMode = testResultUri.getQueryParameter("pageMode");
            return !StringUtils.isBlank(pageMode);
        }

        return true;
    }

    /**
     * Creates a fragment that contains a detailed view of a specific patient encounter's test results.
     *
     * @param encounterContext An {@link EncounterContext} referring to the current encounter the provided <code>testId</code> is in.
     * @param idString      The id of the test.
     * @return a Fragment containing the detailed view, or null if the <code>encounterContext</code> or its patient is null.
     * <p>
     */
    @Override
    public Fragment getEncounterTestResultsFragment(@NonNull EncounterContext encounterContext, @NonNull String idString) {
        // The null checks guard callers that pass null despite the annotations.
        if (encounterContext == null || encounterContext.getPatient() == null) {
            return null;
        }

        return TestResultsFragment.newEncounterInstance(encounterContext, idString);
    }

    @NonNull
    @Override
    public String getOrgIdParamName() {
        return "eorgid";
    }

    /**
     * Creates a fragment that contains a detailed view of a specific test.
     * <p>
     * This fragment will attempt to show the test details using an {@link MyChartWebViewFragment}.
     *
     * @param patientContext An {@link PatientContext} referring to the currently selected patient.
     * @param title         The title to display for this fragment.
     * @param pageMode      The page mode of the test result; when blank, the test results list is shown.
     * @return a Fragment containing the detailed view if the passed in <code>patientContext</code> can access the Test Results component.
     * <p>
     */
    @Override
    public Fragment getTestResultDetailFragment(@NonNull PatientContext patientContext, @NonNull String title, @Nullable String pageMode) {
        // Returns null rather than a fallback fragment when access is denied.
        if (patientContext == null || checkTestResultsAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return createDetailsFragment(patientContext, title, pageMode);
    }

    @NonNull
    @Override
    public ComponentAccessResult getTestResultsAccess(@Nullable PatientContext patientContext) {
        if (patientContext == null
                || patientContext.getPatient() == null
                || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // The deny point is checked before the feature, so a denied patient gets MISSING_SECURITY
        // even on a server lacking the feature.
        if (patientContext.getPatient().hasSecurityPoint("DENYBEDSIDERESULTS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.TEST_RESULTS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Checks the patient context to see if the user has access to the Test Results component.
     * The requirements:
     * <ul>
     * <li><code>patient</code> is not null</li>
     * <li><code>organization</code> is not null</li>
     * <li>Security point <code>"LABS"</code> exists for the current <code>patient</code></li>
     * </ul>
     *
     * @param patientContext the context to check
     * @return {@link ComponentAccessResult#ACCESS_ALLOWED} if the passed in <code>patientContext</code> can
     * access the Test Results component.
     * <p>{@link ComponentAccessResult#MISSING_SECURITY} if the {@code LABS} security point is missing.
     * <p>{@link ComponentAccessResult#NOT_AUTHENTICATED} if
     * any of the preconditions are not met.
     */
    @NonNull
    @Override
    public ComponentAccessResult getTestResultsStatus(@Nullable PatientContext patientContext) {
        if (patientContext == null
                || patientContext.getPatient() == null
                || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!patientContext.getPatient().hasSecurityPoint("LABS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Creates a fragment that contains a detailed view of a specific patient encounter's test results.
     * <p>
     * This fragment will attempt to show the test details using an {@link MyChartWebViewFragment}.
     *
     * @param encounterContext An {@link EncounterContext} referring to the current encounter the provided <code>testId</code> is in.
     * @param idString      The id of the test.
     * @return a Fragment containing the detailed view, or null if the <code>encounterContext</code> or its patient is null.
     * <p>
     */
    @Override
    public Fragment getEncounterTestResultDetailFragment(@NonNull EncounterContext encounterContext, @NonNull String idString) {
        if (encounterContext == null || encounterContext.getPatient() == null) {
            return null;
        }

        // With full encounter access the web view is used; otherwise it falls back to the native
        // fragment. The id is passed as the web view's title.
        if (checkEncounterTestResultsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return createEncounterEpicHttpFragment(encounterContext, idString);
        } else {
            return TestResultsFragment.newEncounterInstance(encounterContext, idString);
        }
    }

    /**
     * Creates a fragment that contains a list of all test results for the currently selected patient.
     * <p>
     * This fragment will attempt to show the list of test results using an {@link MyChartWebViewFragment}.
     *
     * @param patientContext An {@link PatientContext} referring to the currently selected patient.
     * @param titleString   The title to display for this fragment.
     * @return a Fragment containing the list, or null if the passed in <code>patientContext</code> is null.
     * <p>
     */
    @Override
    public Fragment getTestResultsListFragment(@NonNull PatientContext patientContext, @NonNull String titleString) {
        if (patientContext == null) {
            return null;
        }

        // Without full access the native list fragment is used instead of the web view.
        if (checkTestResultsAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return createEpicHttpFragment(patientContext, titleString);
        } else {
            return TestResultsFragment.newPatientInstance(patientContext, titleString);
        }
    }

    /**
     * Generates a Bundle for loading a MyChartWebViewFragment with the test result details.
     *
     * @param patientContext            An {@link PatientContext} referring to the current patient the provided <code>testId</code> is in.
     * @param context                Not used.
     * @param title                  The title to display.
     * @param fragmentArgsDictionary Arguments to pass to the fragment, as {@link Parameter} key/value pairs.
     * @return a Bundle
     */
    @NonNull
    @Override
    public Bundle getTestResultsArgs(@NonNull PatientContext patientContext, @NonNull Context context, @NonNull String title, List fragmentArgsDictionary) {

        //The orderid key is normalized to lower case; other keys and all values are kept
        List<Parameter> parameters = new ArrayList<>();
        // Every element must be a Parameter or the cast throws ClassCastException; a null list
        // throws NullPointerException.
        for (Object arg : fragmentArgsDictionary) {
            Parameter param = (Parameter) arg;
            String key;
            // For example "OrderID" becomes "orderid", while "OrderId2" is kept as is.
            if (param.getName().equalsIgnoreCase("orderid")) {
                key = "orderid";
            } else {
                key = param.getName();
            }
            parameters.add(new Parameter(key, param.getValue()));
        }

        // The context argument is never read.
        MyChartWebArgs webDetailsArgs = new MyChartWebArgs(patientContext, patientContext, "testresults/details", parameters);
        Bundle bundle = new Bundle();
        bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webDetailsArgs);
        bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        bundle.putString("MyChartWebViewFragment.KEY_TITLE", title);
        return bundle;
    }

    @Override
    public String getPageModeParamName() {
        return "pageMode";
    }

    /**
     * Creates an {@link MyChartWebViewFragment} to view test results.
     *
     * @param patientContext    Required for the {@link MyChartWebArgs}. Must be non-null.
     * @param title String used as the title in the action bar. Must be non-null.
     * @param pageMode When blank, the test results list is loaded instead of the details.
     * @return A {@link MyChartWebViewFragment}.
     */
    @NonNull
    public MyChartWebViewFragment createDetailsFragment(@NonNull PatientContext patientContext, @NonNull String title, @Nullable String pageMode) {
        // A blank page mode shows the list through the epichttp route rather than the details
        // page.
        if (StringUtils.isBlank(pageMode)) {
            return createEpicHttpFragment(patientContext, title);
        }

        // The page mode is passed to the details page as its only parameter.
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("pageMode", pageMode));
        MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, "testresults/details", parameters);

        return MyChartWebViewFragment.newInstance(args, new TestResultsWebViewFragmentManager(), title, MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    @NonNull
    @Override
    public String getOrderIdParamName() {
        return "eorderid";
    }

    @NonNull
    public MyChartWebViewFragment createEncounterEpicHttpFragment(@NonNull EncounterContext encounterContext, @NonNull String title) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("epichttp", "epichttp://app/test-results"));
        // The title parameter is passed to the fragment as its title;
        // getEncounterTestResultDetailFragment passes the test id here.
        MyChartWebArgs args = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "handleepichttp", parameters);

        return MyChartWebViewFragment.newInstance(args, new TestResultsWebViewFragmentManager(), title, MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    @NonNull
    public MyChartWebViewFragment createEpicHttpFragment(@NonNull PatientContext patientContext, @NonNull String title) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("epichttp", "epichttp://app/test-results"));
        MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, "handleepichttp", parameters);

        return MyChartWebViewFragment.newInstance(args, new TestResultsWebViewFragmentManager(), title, MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    public ComponentAccessResult checkEncounterTestResultsAccess(@Nullable EncounterContext encounterContext) {
        if (encounterContext == null
                || encounterContext.getPatient() == null
                || encounterContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Both features are required; missing either one reports MISSING_SERVER_UPDATE.
        if (!(encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.BDSD_MO_TEST_RESULTS)
                && encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_TEST_RESULTS))) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else if (encounterContext.getPatient().hasSecurityPoint("DENYBEDSIDERESULTS")
                || !encounterContext.getPatient().hasSecurityPoint("LABS")
                || !encounterContext.getPatient().hasSecurityPoint("NEWTESTRESULTDETAILS")
                || !encounterContext.getPatient().hasSecurityPoint("BEDSIDEMOTESTRESULTS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
