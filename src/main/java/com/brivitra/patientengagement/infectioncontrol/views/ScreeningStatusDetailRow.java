/*
 * Shows the current user's screening state as a status detail row, choosing header text, body
 * text, icon and an optional red tint from a CovidStatus. setScreeningStatus is the entry point:
 * scored and not-screened states are built inline, and ScreenedNoScore is handed to
 * setNoScoreDetail, which first applies any organization emergency-number override. Both paths end
 * the same way: setScreeningSubtext builds a ScreeningSubtext for the body and history, then
 * setContentWithIcon fills the row. The theme, callback and isH2G fields come from
 * StatusDetailRow, and the subtext is skipped while theme is null.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusCallbacks;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidQuestionnaireScreenStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidQuestionnaireScreenStatusNoScore;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

import java.util.List;

/**
 * The ScreeningStatusDetailRow is a StatusDetailRow that represents the possible screening states
 * of the current user.
 */
public class ScreeningStatusDetailRow extends StatusDetailRow {

    /**
     * Drawable resource ids: screenedIcon for any screened state, notScreenedIcon for NotScreened
     * and unknown states. Every constructor assigns the same two values.
     */
    private int screenedIcon;
    private int notScreenedIcon;

    /**
     * Used for XML inflation. Only the icon fields are set here; patient context and callbacks go
     * only through the programmatic constructor.
     */
    public ScreeningStatusDetailRow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        notScreenedIcon = R.drawable.clipboard;
        screenedIcon = R.drawable.clipboard_with_check;
    }

    public ScreeningStatusDetailRow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        notScreenedIcon = R.drawable.clipboard;
        screenedIcon = R.drawable.clipboard_with_check;
    }


    /**
     * Builds the row in code, passing the patient context, status callbacks and isH2G flag to
     * StatusDetailRow.
     */
    public ScreeningStatusDetailRow(@NonNull Context context, @NonNull PatientContext patientContext, @NonNull CovidStatusCallbacks callback, boolean isH2G) {
        super(context, patientContext, callback, isH2G);
        notScreenedIcon = R.drawable.clipboard;
        screenedIcon = R.drawable.clipboard_with_check;
    }

    /**
     * Creates the "screened # hours ago" string, or the "screened zero hours ago" string
     * depending on numHoursAgo.
     */
    private String getHoursAgoText(int numHoursAgo) {
        // Zero hours has its own string rather than a plural form. Any other count, for example 3,
        // picks the plural variant for 3 and formats 3 into it.
        if (numHoursAgo == 0) {
            return getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_zero_hours_ago);
        }
        return getResources().getQuantityString(R.plurals.wp_infection_control_covid_screening_status_screened_hours_ago, numHoursAgo, numHoursAgo);
    }

    /**
     * Called when the screening has no score. Determines the correct detail contents depending
     * on the CovidQuestionnaireScreenStatusNoScore that is passed.
     */
    private void setNoScoreDetail(CovidQuestionnaireScreenStatusNoScore status, int screeningAnswerHoursAgo, String emergencyNumber, List<CovidPreviousScreening> previousScreeningSubmissions, boolean isH2G) {
        String headerText;
        String bodyText;
        Integer tintIcon = null;
        int icon = screenedIcon;

        // A non-blank organization emergency number replaces the one carried by the status. A
        // blank or whitespace override keeps the passed number.
        String emergencyNumberOverride = ContextProvider.getInstance().getOrganizationContext().getOrganization()
                .getCustomString(getContext(), IPEOrganization.OrganizationCustomString.EMERGENCY_PHONE_NUMBER);
        if (!StringUtils.isBlank(emergencyNumberOverride)) {
            emergencyNumber = emergencyNumberOverride;
        }

        // The exposure and symptom cases format the chosen emergency number into their body text.
        // The other cases use plain strings.
        switch (status) {
            case ScreenedNoSymptomsOrExposure:
                headerText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_nothing_reported);
                bodyText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_nothing_reported_subtext);
                break;
            case ScreenedExposure:
                headerText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_exposure_reported);
                bodyText = StringUtils.getStringEscaped(getContext(), R.string.wp_infection_control_covid_screening_non_scored_exposure_reported_subtext, emergencyNumber);
                break;
            case ScreenedSymptoms:
                headerText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_reported);
                bodyText = StringUtils.getStringEscaped(getContext(), R.string.wp_infection_control_covid_screening_non_scored_symptoms_reported_subtext, emergencyNumber);
                break;
            case ScreenedSymptomsAndExposure:
                headerText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported);
                bodyText = StringUtils.getStringEscaped(getContext(), R.string.wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported_subtext, emergencyNumber);
                break;
            // Unrecognized statuses fall through to the no-risk-questions text. ScreenedError is
            // listed after default but still matches its own label.
            case ScreenedNoRiskQuestions:
            default:
                headerText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_no_risk_questions);
                // The body string takes the links header title as its format argument.
                bodyText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_no_risk_questions_subtext,
                        getResources().getString(R.string.wp_infection_control_covid_links_header));
                break;
            case ScreenedError:
                headerText = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_no_score);
                bodyText = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_no_score_subtext);
                // Only the error state tints the icon red; every no-score state keeps the screened
                // icon.
                tintIcon = InfectionControlUtilities.WARNING_RED_COLOR;
                break;
        }

        // The hours-ago text is appended after a space, so a header and 3 hours give "<header>
        // <3-hours text>".
        String detailString = TextUtils.join(" ", new String[]{headerText, getHoursAgoText(screeningAnswerHoursAgo)});
        // showView is always true here, so the subtext is built even when there are no previous
        // screenings.
        setScreeningSubtext(previousScreeningSubmissions, bodyText, true, isH2G);
        // The detail string replaces the plain header, so the no-score row shows the hours-ago
        // text like the scored states do.
        super.setContentWithIcon(detailString, bodyText, icon, tintIcon);
    }

    /**
     * Creates the "view screenings" button and the "screening history" section if they need to be
     * displayed.
     * @param previousScreeningSubmissions A list of previous screenings
     * @param subtext The Subtext segment that describes the current screening status.
     * @param showView True if the view screen should be displayed.
     * @param isH2G If true, the view screen link is hidden.
     */
    private void setScreeningSubtext(List<CovidPreviousScreening> previousScreeningSubmissions, String subtext, boolean showView, boolean isH2G) {

        // ScreeningSubtext.populate reads branded colors from the theme, so without a theme no
        // custom subtext is added.
        if (theme == null) {
            return;
        }

        // With the view link hidden and no history rows, the subtext would show nothing extra, so
        // none is created.
        if (!showView && previousScreeningSubmissions.isEmpty()) {
            return;
        }

        // A new ScreeningSubtext is built on each call with the inherited callback. Without a
        // callback it hides its view link and shows every previous screening as history.
        ScreeningSubtext screeningSubtext = new ScreeningSubtext(getContext(), callback);
        screeningSubtext.populate(previousScreeningSubmissions, subtext, showView, theme, isH2G);
        super.setCustomSubtext(screeningSubtext);

    }

    /**
     * Sets the screened state. This method determines the proper detail by examining the
     * CovidStatus passed in.
     */
    public void setScreeningStatus(@NonNull final CovidStatus covidStatus, @NonNull IPETheme theme) {

        // The theme goes to the superclass before anything else. setScreeningSubtext later checks
        // the theme field and skips the subtext while it is null.
        super.setTheme(theme);

        String headerText;
        String bodyText;
        Integer tintIcon = null;
        int icon = screenedIcon;

        boolean showPreviousScreenings = true;

        // Scored states join an organization-defined risk label with the hours-ago text. Medium
        // risk, high risk and positive test also tint the icon red.
        switch (covidStatus.getScreeningStatus()) {
            case ScreenedLowRisk:
                // The low-risk label comes from the organization's custom strings, so each
                // organization can word it differently.
                String screeningStatusLowRisk = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_LOW_RISK);
                headerText = TextUtils.join(" ", new String[]{screeningStatusLowRisk, getHoursAgoText(covidStatus.getScreeningAnswerHoursAgo())});
                bodyText = covidStatus.getScreeningStatusDescription();
                break;
            case ScreenedMediumRisk:
                String screeningStatusMediumRisk = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_MEDIUM_RISK);
                headerText = TextUtils.join(" ", new String[]{screeningStatusMediumRisk, getHoursAgoText(covidStatus.getScreeningAnswerHoursAgo())});
                bodyText = covidStatus.getScreeningStatusDescription();
                tintIcon = InfectionControlUtilities.WARNING_RED_COLOR;
                break;
            case ScreenedHighRisk:
                String screeningStatusHighRisk = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_HIGH_RISK);
                headerText = TextUtils.join(" ", new String[]{screeningStatusHighRisk, getHoursAgoText(covidStatus.getScreeningAnswerHoursAgo())});
                bodyText = covidStatus.getScreeningStatusDescription();
                tintIcon = InfectionControlUtilities.WARNING_RED_COLOR;
                break;
            // A positive test uses fixed resource strings instead of the status description.
            case ScreenedPositiveTest:
                headerText = TextUtils.join(" ", new String[]{getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_positive_test), getHoursAgoText(covidStatus.getScreeningAnswerHoursAgo())});
                bodyText = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_positive_test_subtext);
                tintIcon = InfectionControlUtilities.WARNING_RED_COLOR;
                break;
            // Returns directly because setNoScoreDetail sets both the subtext and the content
            // itself.
            case ScreenedNoScore:
                setNoScoreDetail(covidStatus.getNonScoredScreeningStatus(), covidStatus.getScreeningAnswerHoursAgo(), covidStatus.getEmergencyPhoneNumber(), covidStatus.getPreviousScreeningSubmissions(), isH2G);
                return;
            // The organization name is formatted into the subtext, and the icon switches to the
            // unchecked clipboard.
            case NotScreened:
            default:
                headerText = getContext().getString(R.string.wp_infection_control_covid_screening_status_not_screened);
                bodyText = getContext().getString(R.string.wp_infection_control_covid_screening_status_not_screened_subtext_with_org, covidStatus.getOrganizationName());
                icon = notScreenedIcon;
                break;
        }

        // Previous screenings are hidden only when the user has not been screened.
        if (covidStatus.getScreeningStatus() == CovidQuestionnaireScreenStatus.NotScreened) {
            // Only an explicit NotScreened clears the flag. Statuses reaching the default branch
            // keep showPreviousScreenings true.
            showPreviousScreenings = false;
        }

        // For NotScreened, showView is false, so an empty history list yields no custom subtext at
        // all.
        setScreeningSubtext(covidStatus.getPreviousScreeningSubmissions(), bodyText, showPreviousScreenings, isH2G);
        super.setContentWithIcon(headerText, bodyText, icon, tintIcon);
    }
}
