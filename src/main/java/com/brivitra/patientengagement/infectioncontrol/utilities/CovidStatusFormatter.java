package com.brivitra.patientengagement.infectioncontrol.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;

public class CovidStatusFormatter {

    /**
     * get testing status text (detected, not detected, etc)
     * @param context: context
     * @param testingStatus: result of test [detected, not detected, pending, etc]
     * @return string equivalent to test results, eg - Not detected
     */
    public static String getTestingStatusText(Context context, CovidTestingStatus testingStatus){
        // Always passes false, so this text never shows the expired wording.
        return getTestingStatusLabel(context, testingStatus, false);
    }

    /**
     * get testing status label (detected, not detected, etc)
     * @param context: context
     * @param testingStatus: result of test [detected, not detected, pending, etc]
     * @param isLatestResultExpired: true if test result is expired
     * @return String equivalent to test results, eg - Not detected
     */
    public static String getTestingStatusLabel(Context context, CovidTestingStatus testingStatus, boolean isLatestResultExpired){
        // Expiry only changes Detected and NotDetected, and both expired cases share one string.
        // Pending ignores it, and every other status maps to unknown.
        switch (testingStatus){
            case Detected:
                return isLatestResultExpired == true ?
                        context.getString(R.string.wp_infection_control_covid_test_status_tested_but_old_widget_text) :
                        context.getString(R.string.wp_infection_control_covid_test_status_detected);
            case NotDetected:
                return isLatestResultExpired == true ?
                        context.getString(R.string.wp_infection_control_covid_test_status_tested_but_old_widget_text) :
                        context.getString(R.string.wp_infection_control_covid_test_status_not_detected);
            case Pending:
                return context.getString(R.string.wp_infection_control_covid_test_status_pending);
            default:
                return context.getString(R.string.wp_infection_control_covid_test_status_unknown);
        }
    }

    /**
     * get the status and the time since tested as a string
     * @param context: context
     * @param testingStatus: result of test [detected, not detected, pending, etc]
     * @param latestResult: latest test result
     * @return the status and the hours or days since tested, on separate lines
     */
    public static String getTestingStatusSummary(Context context, CovidTestingStatus testingStatus, CovidTestResult latestResult){
        String status = getTestingStatusText(context, testingStatus);

        int shortPeriodOfTime = 0;
        String periodLabel;

        // A null result counts as having no hours and falls through to the days branch.
        String hours = latestResult != null ? latestResult.getStatusHoursAgo() : "";
        boolean areHoursValid = !StringUtils.isBlank(hours);

        // A blank or non-integer hours value, e.g. "abc", switches to days instead of throwing.
        if(areHoursValid){
            try {
                // try to parse hours so an exception isnt thrown later
                shortPeriodOfTime = Integer.parseInt(hours);
            }
            catch(NumberFormatException ex){
                areHoursValid = false;
            }
        }
        if(areHoursValid){
            // The count both selects the plural form and fills the placeholder, e.g. 5 gives the
            // plural form for 5 hours.
            periodLabel = context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_hoursago, shortPeriodOfTime, shortPeriodOfTime);
        }
        else{
            // A null result reports 0 days. A future result date gives negative days, which are
            // raised to 0.
            int days = latestResult != null ? DateUtil.getDaysSince(latestResult.getResultDate()) : 0;
            shortPeriodOfTime = days < 0 ? 0 : days;
            periodLabel = context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_daysago, shortPeriodOfTime, shortPeriodOfTime);
        }
        // Status and period go on separate lines, e.g. "Not detected\n3 days ago".
        return TextUtils.join("\n", new String[] {status, periodLabel});
    }

    /**
     * Get the status of the vaccination
     * @param context - used to get strings from resources
     * @param vaccineStatus - vaccine status of the user
     * @param numberOfDoses - number of doses a user has taken
     * @param isPrelogin - whether or not this is for a view that is accessed pre-login. Determines what string should be shown.
     * @return a string that displays the vaccine status and number of doses
     */
    public static String getVaccineStatusText(Context context, CovidVaccineStatus vaccineStatus, int numberOfDoses, boolean isPrelogin) {
        switch (vaccineStatus) {
            // Completed and InProgress share the doses text. The count picks the plural form, and
            // its string form fills the placeholder.
            case Completed:
            case InProgress:
                if (isPrelogin) {
                    return context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_vaccine_status_completed_doses_prelogin, numberOfDoses, String.valueOf(numberOfDoses));
                }
                return context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_vaccine_status_completed_doses, numberOfDoses, String.valueOf(numberOfDoses));
            case NotStarted:
                return context.getString(R.string.wp_infection_control_covid_vaccine_status_not_started);
            case Unknown:
                return context.getString(R.string.wp_infection_control_covid_vaccine_status_unknown);
        }
        // Reached only for a status not listed above, and the caller then receives null.
        return null;
    }
}
