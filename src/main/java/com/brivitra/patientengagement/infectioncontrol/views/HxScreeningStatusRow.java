/*
 * Turns a past COVID screening into the shared status row: the screening's status, and for
 * unscored screenings its non-scored status, picks the headline text and an optional warning
 * color, and the answer date becomes the subtext. The low, medium and high risk labels come from
 * the current organization's custom strings; the other labels are fixed app resources. A
 * not-screened result hides the row instead of filling it.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

public class HxScreeningStatusRow extends HxStatusRow {
    public HxScreeningStatusRow(Context context) {
        super(context);
    }

    public HxScreeningStatusRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public HxScreeningStatusRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every path that reaches setStatus uses the clipboard icon; color stays null, which means
     * default text color and no icon tint, unless a branch sets the warning red. Example:
     * ScreenedMediumRisk gets the organization's medium-risk string in red, with the answer date
     * as subtext.
     */
    public void bindScreening(CovidPreviousScreening screening) {
        String primaryText = null;
        Integer icon = R.drawable.clipboard_with_check;
        Integer color = null;
        switch (screening.getStatus()) {
            // Returns before setStatus, so the row's text, icon and color are left as they were.
            case NotScreened:
                setVisibility(View.GONE);
                return;
            case ScreenedLowRisk:
                // Risk-level labels are customizable per organization and are read through the
                // session's organization context, unlike the resource strings used by the
                // remaining cases.
                primaryText = ContextProvider.getInstance().getOrganizationContext().getOrganization()
                        .getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_PAST_SCREENING_STATUS_LOW_RISK);
                break;
            // High and medium risk share the warning red; low risk keeps the default color.
            case ScreenedHighRisk:
                primaryText = ContextProvider.getInstance().getOrganizationContext().getOrganization()
                        .getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_PAST_SCREENING_STATUS_HIGH_RISK);
                color = InfectionControlUtilities.WARNING_RED_COLOR;
                break;
            case ScreenedMediumRisk:
                primaryText = ContextProvider.getInstance().getOrganizationContext().getOrganization()
                        .getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_PAST_SCREENING_STATUS_MEDIUM_RISK);
                color = InfectionControlUtilities.WARNING_RED_COLOR;
                break;
            // A positive test uses a fixed resource string rather than an organization string, and
            // is also shown in red.
            case ScreenedPositiveTest:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_positive_test);
                color = InfectionControlUtilities.WARNING_RED_COLOR;
                break;
            // Unscored screenings branch again on the non-scored status; only ScreenedError is
            // red, and the other labels describe what was reported in the default color.
            case ScreenedNoScore:
                switch (screening.getNonScoredStatus()) {
                    case ScreenedError:
                        primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_no_score);
                        color = InfectionControlUtilities.WARNING_RED_COLOR;
                        break;
                    case ScreenedNoSymptomsOrExposure:
                        primaryText = getResources()
                                .getString(R.string.wp_infection_control_covid_hx_screening_non_scored_nothing_reported);
                        break;
                    case ScreenedSymptoms:
                        primaryText = getResources()
                                .getString(R.string.wp_infection_control_covid_hx_screening_non_scored_symptoms_reported);
                        break;
                    case ScreenedExposure:
                        primaryText = getResources()
                                .getString(R.string.wp_infection_control_covid_hx_screening_non_scored_exposure_reported);
                        break;
                    case ScreenedSymptomsAndExposure:
                        primaryText = getResources()
                                .getString(R.string.wp_infection_control_covid_hx_screening_non_scored_symptoms_and_exposure_reported);
                        break;
                    case ScreenedNoRiskQuestions:
                        primaryText = getResources()
                                .getString(R.string.wp_infection_control_covid_hx_screening_non_scored_no_risk_questions);
                        break;
                }
                break;
        }
        // If a status or non-scored status matches no case, primaryText is still null here and the
        // row shows only the date. A blank formatted date makes setStatus collapse the subtext
        // view.
        super.setStatus(primaryText,
                DateUtil.formatDate(screening.getAnswerDate(),
                        DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR), icon, color);
    }
}
