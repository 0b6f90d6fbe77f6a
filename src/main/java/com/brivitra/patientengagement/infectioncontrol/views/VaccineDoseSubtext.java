/*
 * Builds one dose row from a CovidAdministeredVaccine and lets the patient confirm or remove a
 * dose awaiting review. bind fills the date line, the detail pairs, the shareability warning and
 * the review banner, and remembers the vaccine for the click handlers, so it must run before
 * either button is used. A click opens a confirmation dialog whose positive button calls
 * reconcile. reconcile sends the decision through the infection control web service; the reply
 * either hands the new status to the host's callback or shows an error dialog. The patient
 * context, status and callback are fixed at construction.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusCallbacks;
import com.brivitra.patientengagement.infectioncontrol.models.CovidAdministeredVaccine;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.PatientReconAction;
import com.brivitra.patientengagement.infectioncontrol.models.ReconcileCovidVaccinationResponse;
import com.brivitra.patientengagement.infectioncontrol.models.ReconciledVaccine;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceLocator;

/**
 * The subtext for one administered vaccine dose: its details, a warning when the dose cannot go
 * into a health card, and, for a dose the patient still has to review, buttons to confirm or
 * remove it.
 */
public class VaccineDoseSubtext extends LinearLayout {
    private final PatientContext patientContext;
    /**
     * Supplies the questionnaire link, the organization for the reconcile call and the full list
     * of administered doses sent with it.
     */
    private final CovidStatus covidStatus;
    /**
     * Receives the status after a successful reconcile; it may be null, in which case nothing is
     * told.
     */
    private final CovidStatusCallbacks callback;
    /**
     * Set by bind and read by reconcile for the dose's URI; it stays null until the first bind.
     */
    private CovidAdministeredVaccine vaccine;

    private TextView doseDate;
    private TextView notShareableWarning;
    private LinearLayout statusBanner;
    private TextView statusBannerTitle;
    private Button confirmButton;
    private Button deleteButton;

    public VaccineDoseSubtext(Context context, PatientContext patientContext, CovidStatus covidStatus, CovidStatusCallbacks callback) {
        super(context);
        this.patientContext = patientContext;
        this.covidStatus = covidStatus;
        this.callback = callback;
        View view = View.inflate(context, R.layout.covid_status_vaccine_dose_subtext, this);
        doseDate = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_dose_date);
        notShareableWarning = view.findViewById(R.id.wp_covid_status_vaccine_dose_not_shareable_warning);
        statusBanner = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_status_banner);
        statusBannerTitle = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_status_banner_title);
        confirmButton = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_confirm_vaccination);
        deleteButton = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_delete_vaccination);
        // The handlers are attached once and read the vaccine field at click time, so rebinding
        // the row to another dose changes which dose is reconciled.
        confirmButton.setOnClickListener(this::onConfirmClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);
    }

    /**
     * Fills the row for the dose. The review buttons show only for a dose that can be reconciled
     * and is not yet, and never while transitions are suppressed.
     */
    public void bind(CovidAdministeredVaccine vaccine, boolean hasHealthCardData, IPETheme theme, boolean isH2G) {
        this.vaccine = vaccine;
        String date = DateUtil.formatDate(vaccine.getAdministrationDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        // A dose number of 0 or less uses the string without a number. Dose 2 gives the numbered
        // form with 2 and the formatted date.
        if (vaccine.getDoseNumber() > 0) {
            doseDate.setText(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_dose_subtext_dose_date, vaccine.getDoseNumber(), date));
        } else {
            doseDate.setText(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_dose_subtext_dose_date_without_dose_number, date));
        }
        // Each detail's label and value are hidden together when the value is blank.
        bindDetail(R.id.wp_covid_status_vaccine_dose_subtext_name_label, R.id.wp_covid_status_vaccine_dose_subtext_name, vaccine.getName());
        bindDetail(R.id.wp_covid_status_vaccine_dose_subtext_manufacturer_label, R.id.wp_covid_status_vaccine_dose_subtext_manufacturer, vaccine.getManufacturer());
        bindDetail(R.id.wp_covid_status_vaccine_dose_subtext_lot_label, R.id.wp_covid_status_vaccine_dose_subtext_lot, vaccine.getLotNumber());
        bindDetail(R.id.wp_covid_status_vaccine_dose_subtext_location_label, R.id.wp_covid_status_vaccine_dose_subtext_location, vaccine.getLocation());
        bindDetail(R.id.wp_covid_status_vaccine_dose_subtext_givenby_label, R.id.wp_covid_status_vaccine_dose_subtext_givenby, vaccine.getGivenBy());

        // The warning shows only when health card data exists and this dose is not supported by
        // the health wallet; without health card data it never shows.
        notShareableWarning.setVisibility(hasHealthCardData && !vaccine.isHealthWalletSupported() ? VISIBLE : GONE);

        // Review is offered only when isH2G is false and the dose can be reconciled but is not
        // yet. An already reconciled dose hides the whole banner, including both buttons.
        boolean needsReview = !isH2G && vaccine.canBeReconciled() && !vaccine.isReconciled();
        statusBanner.setVisibility(needsReview ? VISIBLE : GONE);
        // The banner texts are set only when it shows, since a hidden banner needs none.
        if (needsReview) {
            statusBannerTitle.setText(R.string.wp_infection_control_recon_requires_review_warning);
            confirmButton.setText(R.string.wp_infection_control_recon_confirm_vaccination);
            deleteButton.setText(hasQuestionnaire() ? R.string.wp_infection_control_recon_deny_vaccination : R.string.wp_infection_control_recon_deny_vaccination_no_questionnaire);
            // Without a theme, the buttons keep their current text colour.
            if (theme != null) {
                int linkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR);
                confirmButton.setTextColor(linkColor);
                deleteButton.setTextColor(linkColor);
            }
        }
    }

    /**
     * Looks the views up by ID on every call instead of caching them, and sets the value even when
     * it is hidden.
     */
    private void bindDetail(int labelId, int valueId, String value) {
        TextView label = findViewById(labelId);
        TextView text = findViewById(valueId);
        int visibility = StringUtils.isBlank(value) ? GONE : VISIBLE;
        label.setVisibility(visibility);
        text.setVisibility(visibility);
        text.setText(value);
    }

    /**
     * A null or blank questionnaire link counts as none. The same test picks the deny button text
     * in bind and the remove dialog's wording, so the two agree.
     */
    private boolean hasQuestionnaire() {
        return !StringUtils.isBlank(covidStatus.getVaccineQuestionnaireEpicHttp());
    }

    /**
     * The back button has a null listener, so it only dismisses the dialog and sends no request.
     */
    private void onConfirmClicked(View v) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.wp_infection_control_recon_confirm_add_popup_title)
                .setMessage(R.string.wp_infection_control_recon_confirm_add_popup_message)
                .setPositiveButton(R.string.wp_infection_control_recon_confirm_add_popup_button, (dialog, which) -> reconcile(PatientReconAction.Add))
                .setNegativeButton(R.string.wp_infection_control_recon_confirm_back_popup_button, null)
                .show();
    }

    private void onDeleteClicked(View v) {
        // The questionnaire test is run once and reused for the title, message and button, so all
        // three always match.
        boolean hasQuestionnaire = hasQuestionnaire();
        new AlertDialog.Builder(getContext())
                .setTitle(hasQuestionnaire ? R.string.wp_infection_control_recon_confirm_remove_popup_title : R.string.wp_infection_control_recon_confirm_remove_popup_title_no_questionnaire)
                .setMessage(hasQuestionnaire ? R.string.wp_infection_control_recon_confirm_remove_popup_message : R.string.wp_infection_control_recon_confirm_remove_popup_message_no_questionnaire)
                .setPositiveButton(hasQuestionnaire ? R.string.wp_infection_control_recon_confirm_remove_popup_button : R.string.wp_infection_control_recon_confirm_remove_popup_button_no_questionnaire, (dialog, which) -> reconcile(PatientReconAction.Remove))
                .setNegativeButton(R.string.wp_infection_control_recon_confirm_back_popup_button, null)
                .show();
    }

    /**
     * Sends the patient's decision for this dose and asks for the updated status in the reply.
     */
    private void reconcile(PatientReconAction action) {
        // With a null organization, the call is sent as not external and with a null organization
        // ID.
        PEOrganizationInfo organization = covidStatus.getVaccineStatusOrganizationInfo();
        IWebService<ReconcileCovidVaccinationResponse> service = InfectionControlWebServiceLocator.getInstance().reconcileCovidVaccination(
                patientContext,
                organization != null && organization.isExternal(),
                organization != null ? organization.getOrganizationID() : null,
                new ReconciledVaccine(vaccine.getUri(), action),
                true,
                covidStatus.getAdministeredVaccines());
        // The reply is cast to ReconcileCovidVaccinationResponse, and the action is passed along
        // so the announcement matches it.
        service.setCompleteListener(response -> onReconciled((ReconcileCovidVaccinationResponse) response, action));
        // A service error shows the same dialog as an unsuccessful reply.
        service.setErrorListener(error -> showReconError());
        service.run();
    }

    private void onReconciled(ReconcileCovidVaccinationResponse response, PatientReconAction action) {
        // A null response, missing recon info or a false success flag all count as failure. Each
        // shows the error dialog and skips the callback.
        if (response == null || response.getCovidReconInfo() == null || !response.getCovidReconInfo().isSuccess()) {
            showReconError();
            return;
        }
        // Success is announced to accessibility services, worded for an added or a removed dose.
        announceForAccessibility(getResources().getString(action == PatientReconAction.Add
                ? R.string.wp_infection_control_recon_vaccination_verified_title
                : R.string.wp_infection_control_recon_vaccination_deleted_title));
        // The host shows the new status; a null one makes it load the status again.
        if (callback != null) {
            callback.onStatusLoaded(response.getNewCovidStatus());
        }
    }

    /**
     * Offers only an OK button, which dismisses the dialog without retrying.
     */
    private void showReconError() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.wp_infection_control_recon_vaccination_error_title)
                .setMessage(R.string.wp_infection_control_recon_vaccination_error_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
