/*
 * Fills a status row with the COVID test state of a CovidStatus. bind stores the theme and status,
 * takes the first supporting test result as the most recent one and picks which organization to
 * show. It then calls populateTestStatus, which builds a title, a subtext and an optional icon
 * color from the testing status. applyCustomSubtext may swap the plain subtext for a
 * TestResultSubtext view. It reads the theme and covidStatus fields, so bind must set them before
 * populating.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusCallbacks;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusFormatter;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

/**
 * A class to represent a detailed test status for Covid. It holds information about the test result in the subtext
 */
public class TestStatusDetailRow extends StatusDetailRow
{
    private IPETheme theme;
    /**
     * Every state, pending, detected, not detected or other, uses this one icon; only its color
     * changes.
     */
    private final int statusIconRes = R.drawable.status_test_result;
    private CovidStatus covidStatus;


    public TestStatusDetailRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TestStatusDetailRow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TestStatusDetailRow(Context context, PatientContext patientContext, CovidStatusCallbacks callbacks, boolean isH2G)
    {
        super(context, patientContext, callbacks, isH2G);
    }

    /**
     * With no result, the provider name and date become empty strings, so the format strings still
     * get all their arguments.
     */
    private void populateTestStatus(CovidTestingStatus status, CovidTestResult mostRecentValidTestResult, boolean shouldDeEmphasizeResult, int daysToEmphasize, String organizationName, boolean isH2G)
    {
        boolean hasResultInfo = (mostRecentValidTestResult != null);
        String providerName = hasResultInfo ? mostRecentValidTestResult.getOrderingProviderName() : "";
        String date = hasResultInfo ? DateUtil.formatDate(mostRecentValidTestResult.getResultDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR) : "";
        Integer iconColor = null;
        String title;
        String result;

        switch (status)
        {
            case Pending:
                title = CovidStatusFormatter.getTestingStatusText(getContext(), status);
                result = getContext().getString(R.string.wp_infection_control_covid_test_status_pending_subtext, providerName, organizationName, date);
                break;
            case Detected:
                // Old results are de-emphasized only when the day count is positive. For example,
                // with the flag set and daysToEmphasize 3, the title is the plural form for
                // quantity 3 and the subtext is empty. With the flag set but a count of 0, the
                // full summary is shown instead.
                if (shouldDeEmphasizeResult && daysToEmphasize > 0)
                {
                    // The count is passed twice: once to choose the plural form and once as the
                    // format argument.
                    title = getContext().getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_tested_but_old, daysToEmphasize, daysToEmphasize);
                    result = "";
                }
                else
                {
                    title = CovidStatusFormatter.getTestingStatusSummary(getContext(), status, mostRecentValidTestResult);
                    result = getContext().getString(R.string.wp_infection_control_covid_test_status_detected_subtext, organizationName, date);
                    // Only a detected result gets the warning color; not-detected and pending
                    // rows keep the default color.
                    iconColor = InfectionControlUtilities.WARNING_RED_COLOR;
                }
                break;
            case NotDetected:
                if (shouldDeEmphasizeResult && daysToEmphasize > 0)
                {
                    title = getContext().getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_tested_but_old, daysToEmphasize, daysToEmphasize);
                    result = "";
                }
                else
                {
                    title = CovidStatusFormatter.getTestingStatusSummary(getContext(), status, mostRecentValidTestResult);
                    result = getContext().getString(R.string.wp_infection_control_covid_test_status_not_detected_subtext, organizationName, date);
                }
                break;
            // Any status other than these three gets the generic text, which names only the
            // organization.
            default:
                title = CovidStatusFormatter.getTestingStatusText(getContext(), status);
                result = getContext().getString(R.string.wp_infection_control_covid_test_status_unknown_subtext_with_org, organizationName);
                break;
        }
        // This runs before setContentWithIcon, so the custom subtext or the hidden toggle is in
        // place before the title and plain subtext are applied.
        applyCustomSubtext(mostRecentValidTestResult, status, result, organizationName, isH2G);
        super.setContentWithIcon(title, result, statusIconRes, iconColor);
    }

    /**
     * Converts the test result to subtext to display on screen as a custom subtext
     *
     * @param mostRecentValidTestResult The most recent valid test result
     * @param status The testing status
     * @param result The plain subtext for the status
     */
    private void applyCustomSubtext(CovidTestResult mostRecentValidTestResult, CovidTestingStatus status, String result, String organizationName, boolean isH2G)
    {
        // Without a result or a theme, nothing changes and the plain subtext from
        // populateTestStatus stays.
        if (mostRecentValidTestResult == null || theme == null)
        {
            return;
        }
        // When the result should be shown as is, the toggle is hidden and no custom subtext view
        // is attached.
        if (TestResultSubtext.shouldShowResult(mostRecentValidTestResult, status, covidStatus, isH2G))
        {
            toggle.setVisibility(GONE);
            return;
        }
        // A new subtext view is built on each call, using the row's patient context and callback.
        TestResultSubtext resultSubtext = new TestResultSubtext(this.getContext(), patientContext, callback);
        resultSubtext.setResult(mostRecentValidTestResult, status, result, covidStatus, organizationName, theme, isH2G);
        super.setCustomSubtext(resultSubtext);
    }

    /**
     * Call this to show a status. It assigns the theme and covidStatus fields first because
     * applyCustomSubtext checks them.
     */
    public void bind(CovidStatus status, IPETheme theme)
    {
        this.theme = theme;
        this.covidStatus = status;
        super.setTheme(theme);
        // Index 0 is taken as the most recent valid result; an empty list means there is no
        // result.
        CovidTestResult mostRecentValidTestResult = status.getSupportingTestResults().isEmpty() ? null : status.getSupportingTestResults().get(0);
        PEOrganizationInfo organization;
        // The result's own organization is used only if it has one and the result is not
        // de-emphasized. In every other case the status-level organization is used.
        if (mostRecentValidTestResult != null && mostRecentValidTestResult.getOrganizationInfo() != null && !status.shouldDeEmphasizeMostRecentResult())
        {
            organization = mostRecentValidTestResult.getOrganizationInfo();
        }
        else
        {
            organization = status.getOrganizationInfo();
        }
        // The row's isH2G value is passed through to the subtext logic.
        populateTestStatus(status.getTestingStatus(), mostRecentValidTestResult, status.shouldDeEmphasizeMostRecentResult(), status.getDaysToEmphasizeMostRecentResult(), organization.getOrganizationName(), isH2G);
        // The organization is set after the content, and it is the same one whose name appears in
        // the subtext.
        super.setOrg(organization);
    }
}
