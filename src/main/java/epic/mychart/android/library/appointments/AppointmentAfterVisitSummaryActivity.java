/*
 * Shows the after visit summary for one past appointment. onCreate reads a DAT or CSN, a remote
 * organization id and name, and a submode from the "queryparameters" extra or from saved state,
 * and it finishes the activity when neither identifier is present. onNoContent fetches the
 * appointment through AppointmentService. On success it stores the appointment and organization,
 * sets dataLoaded and calls onContentReady. onContentReady records the AVS alert as viewed and
 * then routes to one of four views: the web visit summary, a full-screen PDF viewer, an embedded
 * PdfFragment, or a PastAppointmentFragment. Finally it sets contentLoaded, which isContentReady
 * reports.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.Models.AvsPdf;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

import java.util.HashSet;
import java.util.Set;

/**
 * An activity that shows the after visit summary of a past appointment.
 */
public class AppointmentAfterVisitSummaryActivity extends TitledMyChartActivity implements PastAppointmentFragment.PastAppointmentListener, IOnPdfScrollChangeListener {


    /// Data
    PastAppointment appointment;
    /**
     * Identifier of the requested appointment. It is passed to the fetch, then forced onto the
     * loaded appointment as its key, and it forms the entry recorded as a viewed AVS alert.
     */
    String appointmentDat;
    /**
     * Set only from the csn query parameter. If both this and appointmentDat are null after
     * onCreate, the activity finishes.
     */
    String appointmentCsn;
    /**
     * Comes from the h2g_org_id parameter. When it is present, onCreate builds organizationInfo
     * from it, and it is also passed to the fetch.
     */
    String remoteOrgId;

    /// Views
    View loadingView;

    /// Fragments
    PastAppointmentFragment pastAppointmentFragment;
    /**
     * Embedded viewer for a single PDF. The null check in onContentReady keeps a repeat call from
     * adding it to the container a second time.
     */
    PdfFragment pdfFragment;

    /// The organization that the appointment comes from
    OrganizationInfo organizationInfo;

    /// Submode
    String submode;

    /// Views that we need to use to change the UI in case of a PDF
    View rootView;
    /**
     * Made visible, with the warning header text, only when a single PDF is embedded in this
     * activity.
     */
    TextView warningMessageView;

    /// Booleans to hold state
    boolean contentLoaded;
    /**
     * Set only in the fetch success callback and returned by hasRequiredData. It is not saved, so
     * a recreated activity reports false until a new fetch succeeds.
     */
    boolean dataLoaded;

    /**
     * Shows an alert that the appointment details are not available.
     *
     * @param activity            The activity showing the alert.
     * @param organizationInfo    The organization from which the appointment will be fetched. May be null or blank.
     * @param shouldFinishOnClose Whether the the Activity should finish when the alert closes.
     */
    static void showApptDetailsNotAvailable(final AppointmentAfterVisitSummaryActivity activity, final OrganizationInfo organizationInfo, boolean shouldFinishOnClose) {
        // Delegates to the instance method on the given activity, which must not be null.
        activity.showDetailsNotAvailableAlert(organizationInfo, shouldFinishOnClose);
    }

    /**
     * Shows an alert that the appointment details are not available.
     *
     * @param organizationInfo    The organization from which the appointment will be fetched. May be null or blank.
     * @param shouldFinishOnClose Whether the the Activity should finish when the alert closes.
     */
    private void showDetailsNotAvailableAlert(final OrganizationInfo organizationInfo, boolean shouldFinishOnClose) {
        // Chooses one of four messages. Patient wording is used only when the user is a patient
        // viewing patient index 0; every other case gets proxy wording, which includes the current
        // patient's nickname when an organization is named. A non-blank organization name selects
        // the variant that names it. Example: a proxy viewing patient 1 with an organization name
        // set gets the proxy organization message.
        if (Session.getCurrentUser().isPatient() && Session.getCurrentPatientIndex() == 0) {
            if (organizationInfo != null && !StringUtils.isBlank(organizationInfo.getOrganizationName())) {
                showErrorMessage(
                        getBaseContext().getString(R.string.wp_alert_title_details_not_available),
                        getBaseContext().getString(R.string.wp_alert_message_appt_details_not_available_org, organizationInfo.getOrganizationName()),
                        shouldFinishOnClose);
            } else {
                // This is the only branch that passes resource ids to showFormattedMessage. The
                // other branches resolve their strings before showing the error.
                showFormattedMessage(R.string.wp_alert_message_appt_details_not_available, R.string.wp_alert_title_details_not_available, shouldFinishOnClose);
            }
        } else {
            if (organizationInfo != null && !StringUtils.isBlank(organizationInfo.getOrganizationName())) {
                showErrorMessage(
                        getBaseContext().getString(R.string.wp_alert_title_details_not_available),
                        getBaseContext().getString(R.string.wp_alert_message_appt_details_not_available_org_proxy, organizationInfo.getOrganizationName(), Session.getCurrentPatient().getNickname()),
                        shouldFinishOnClose);
            } else {
                showErrorMessage(
                        getBaseContext().getString(R.string.wp_alert_title_details_not_available),
                        getBaseContext().getString(R.string.wp_alert_message_appt_details_not_available_proxy),
                        shouldFinishOnClose);
            }
        }
    }

    /**
     * Removes any fragment currently shown in the AVS content container.
     */
    private void removeAvsPdfFragment() {
        // Whatever occupies the AVS container is looked up by id rather than through the fragment
        // fields, because a fragment restored by the fragment manager is not referenced by those
        // fields.
        Fragment pastApptFragment = getSupportFragmentManager().findFragmentById(R.id.avs_pdf_content);
        if (pastApptFragment != null) {
            // Once the activity is destroyed, its fragment manager is not given new transactions.
            if (!isDestroyed()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(pastApptFragment);
                // A plain commit is used here because the method is only called from onCreate,
                // before any state is saved.
                transaction.commit();
                // Need to call to commit fragment transaction.
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * Creates a new intent to display the provided appointment as a past appointment.
     *
     * @param context The context creating this intent.
     * @param appointmentDat The dat that represents this past appointment.
     * @param patientId The index of the patient the appointment belongs to. May be null.
     * @return A pre-populated intent
     */
    public static Intent createAvsIntent(Context context, String appointmentDat, Integer patientId) {
        // Returns null for a null context or when the past-appointment security point is off for
        // the target patient, so callers must handle a null intent.
        if (context == null) {
            return null;
        }

        // If patientId is null we are assuming showing the AVS for the current user
        if (patientId == null) {
            // Example: createAvsIntent(context, dat, null) checks security against the current
            // patient index.
            patientId = Session.getCurrentPatientIndex();
        }

        if (!BaseFeatureType.PAST_APPOINTMENT.isSecurityEnabled(Session.getPatient(patientId))) {
            return null;
        }

        // The organization passed along is explicitly marked as not external.
        OrganizationInfo orgInfo = new OrganizationInfo();
        orgInfo.setExternal("false");

        Intent intent = new Intent(context, AppointmentAfterVisitSummaryActivity.class);
        // These extras use the same keys that onSaveContent writes and that onRestoreContent and
        // onCreate read from saved state.
        intent.putExtra("epic.mychart.android.library.appointments$Appointment", appointmentDat);
        intent.putExtra("epic.mychart.android.library.appointments$AppointmentOrg", orgInfo);
        return intent;
    }

    /**
     * Records that the user viewed the AVS alert and refreshes the patient's alerts.
     */
    private void recordAvsAlertViewed() {
        // Record that the AVS alert has been viewed.
        if (!Session.hasFeatures2018(AuthenticateResponse.Available2018Features.RECENT_ENCOUNTER_ALERT)) {
            // The preference key combines the org id, user index, patient account id and a fixed
            // suffix, encrypted with the library key, so each organization, user and patient
            // combination keeps its own set. This local record is written only when the session
            // lacks the 2018 recent-encounter-alert feature.
            String alertId = EncryptionUtil.encryptWithKey(Session.getCurrentOrganization().getOrgId() + "-" + Session.getCurrentUserIndex() + "-" +
                    Session.getCurrentPatient().getAccountId() + "-AVS_Alert_Viewed", EncryptionUtil.keyMaterial);
            Set<String> dismissedAvs = AppPreferences.getStringSet(alertId);
            // The new entry is added to a copy, and the whole copy is written back, leaving the
            // returned set untouched.
            Set<String> updatedDismissedAvs = new HashSet<String>(dismissedAvs);
            String appointmentStringToAdd = appointmentDat;
            if (organizationInfo != null && organizationInfo.isExternal()) {
                // For an external organization the org id is appended, so the same DAT from two
                // organizations is tracked separately. Example: DAT "123" from external org "ABC"
                // is stored as "123-ABC".
                appointmentStringToAdd = appointmentDat + "-" + organizationInfo.getOrganizationID();
            }
            updatedDismissedAvs.add(appointmentStringToAdd);
            // Because this is a set, viewing the same summary again adds no duplicate entry.
            AppPreferences.putStringSet2(alertId, updatedDismissedAvs);
        }

        // The patient's alerts are refreshed on every call, whether or not the local record was
        // written.
        AlertManager.getInstance().refreshPatient(this, Session.getCurrentPatient());
    }

    @Override
    protected void onContentReady() {
        // Nothing is shown until the fetch has stored an appointment. An early call returns
        // without setting contentLoaded.
        if (appointment == null) {
            return;
        }

        // This runs on every call that gets past the null check, including repeated calls.
        recordAvsAlertViewed();

        // Hide loading UI
        loadingView.setVisibility(View.GONE);

        boolean hasMoAvs = Session.hasFeatures2018(AuthenticateResponse.Available2018Features.MO_HAPPYTOGETHER);
        // PDFs count only when the list is non-empty and clinical information is available.
        boolean hasPdfs = appointment.getAvsPdfs() != null && appointment.getAvsPdfs().size() > 0 && appointment.isClinicalInformationAvailable();
        // The web summary is a fallback used only when no PDFs are usable and both the appointment
        // and the session support it.
        boolean shouldShowWebviewSummary = !hasPdfs && appointment.hasMoAvs() && hasMoAvs;
        // A "notes" submode with the feature hands off to the web manager, passing the inverse of
        // shouldShowWebviewSummary. If the returned intent is null, the method returns before
        // contentLoaded is set, even though the loading view is already hidden.
        if (submode != null && submode.equals("notes") && hasMoAvs) {
            Intent intent = VisitSummaryWebManager.makeAfterVisitSummaryIntent(this, organizationInfo, appointment.getCsn(), !shouldShowWebviewSummary, appointment.isPastAdmission());
            if (intent == null) {
                return;
            }
            startActivity(intent);
            finish();
        } else if (hasPdfs) {
            // Exactly one PDF is opened directly. Two or more PDFs are listed by
            // PastAppointmentFragment, and onAvsPdfClick opens the chosen one by position.
            int size = appointment.getAvsPdfs().size();
            if (size == 1) {
                AvsPdf avspdf = appointment.getAvsPdfs().get(0);
                // External organizations get an empty document id; internal ones get the PDF's own
                // id.
                String dcsId = organizationInfo.isExternal() ? "" : avspdf.getDocumentId();
                // With the 2022 download feature, the PDF opens in a separate viewer with the
                // warning banner and this activity finishes. Otherwise the PDF is embedded here.
                if (Session.hasFeatures2022(AuthenticateResponse.Available2022Features.ENCOUNTER_SUMMARY_PDF_DOWNLOAD)) {
                    startActivity(
                            PdfViewerActivity.createIntentWithBanner(
                                    this,
                                    avspdf.getFileBlob(),
                                    avspdf.getFileName(),
                                    true,
                                    true,
                                    dcsId,
                                    CustomStrings.resolveString(this, CustomStrings.StringType.AVS_PDF_WARNING_HEADER))
                    );
                    finish();
                } else {
                    // Use the PdfFragment.
                    if (pdfFragment == null && !isDestroyed()) {
                        pdfFragment = PdfFragment.newInstanceFromBytes(this, appointment.getAvsPdfs().get(0).getFileBlob(), null, true);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.avs_pdf_content, pdfFragment);
                        // commitAllowingStateLoss lets the add go through even when the fetch
                        // callback arrives after state was saved. The cost is that the transaction
                        // may be lost on restore.
                        transaction.commitAllowingStateLoss();
                        // Need to call to commit fragment transaction.
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    // In embedded mode the warning header is shown above the PDF, the file name
                    // becomes the title, and the themed background is cleared.
                    warningMessageView.setText(CustomStrings.resolveString(this, CustomStrings.StringType.AVS_PDF_WARNING_HEADER)); // Set UI
                    warningMessageView.setVisibility(View.VISIBLE);
                    setTitle(appointment.getAvsPdfs().get(0).getFileName());
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                if (pastAppointmentFragment == null && !isDestroyed()) {
                    pastAppointmentFragment = PastAppointmentFragment.newInstance(appointment);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.avs_pdf_content, pastAppointmentFragment);
                    transaction.commitAllowingStateLoss();
                    // Need to call to commit fragment transaction.
                    getSupportFragmentManager().executePendingTransactions();
                }
            }
        } else {

            // No AVS PDFs available.
            if (shouldShowWebviewSummary) {
                // The web summary replaces this activity, which finishes.
                startActivity(VisitSummaryWebManager.makeAppointmentSummaryIntent(this, appointment, appointment.isPastAdmission(), organizationInfo, submode));
                finish();
            } else if (pastAppointmentFragment == null && !isDestroyed()) {
                pastAppointmentFragment = PastAppointmentFragment.newInstance(appointment);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.avs_pdf_content, pastAppointmentFragment);
                transaction.commitAllowingStateLoss();
                // Need to call to commit fragment transaction.
                getSupportFragmentManager().executePendingTransactions();
            }
        }
        // Reached on every path except the two early returns, including the paths where the
        // activity has just finished.
        contentLoaded = true;
    }

    // Active page support ---------------

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {
        // Restores only the identifier and organization. dataLoaded is not restored, so the
        // appointment must be fetched again.
        appointmentDat = savedInstanceState.getString("epic.mychart.android.library.appointments$Appointment");
        organizationInfo = savedInstanceState.getParcelable("epic.mychart.android.library.appointments$AppointmentOrg");
    }

    @Override
    protected boolean onRetainedState(Object retainedState) {
        // No object is kept across configuration changes, which matches getRetainedState returning
        // null.
        return false;
    }

    public boolean isSlideEnabled() {
        return true;
    }

    @Override
    protected void onNoContent() {
        // The fetch runs only when at least one identifier is known. With neither, this method
        // does nothing.
        if (appointmentDat != null || appointmentCsn != null) {
            // Fetch the data
            final String id = appointmentDat;
            String csn = appointmentCsn;
            OrganizationInfo org = organizationInfo;
            String h2gOrgId = remoteOrgId;

            AppointmentService.fetchPastAppointmentDetails(id, csn, org, h2gOrgId, new AppointmentService.PastAppointmentDetailsListener() {
                @Override
                public void onFailure(ServerResponse mcServerResponse) {
                    // On failure, the not-available alert is shown and the activity finishes when
                    // the alert closes.
                    showApptDetailsNotAvailable(AppointmentAfterVisitSummaryActivity.this, organizationInfo, true);
                }

                @Override
                public void onPastAppointmentLoaded(PastAppointment pastAppointment) {
                    // For an external organization, a result with neither a CSN nor a key is
                    // treated as not found and handled like a failure.
                    if (organizationInfo != null && organizationInfo.isExternal() && StringUtils.isBlank(pastAppointment.getCsn()) && StringUtils.isBlank(pastAppointment.getAppointmentKey())) {
                        // Call for a cross org appointment that we couldn't find.
                        showApptDetailsNotAvailable(AppointmentAfterVisitSummaryActivity.this, organizationInfo, true);
                        return;
                    }

                    // The requested DAT replaces the response's key, so onSaveContent later saves
                    // the same identifier the activity was opened with.
                    if (!StringUtils.isBlank(id)) {
                        // Keep the requested DAT.
                        pastAppointment.setAppointmentKey(id);
                    }
                    pastAppointment.setReadyForCheckIn(true);
                    appointment = pastAppointment;
                    // A known organization is copied onto the appointment. Otherwise it is taken
                    // from the appointment, and an empty OrganizationInfo is the last resort so
                    // that later isExternal calls have an object to use.
                    if (organizationInfo != null) {
                        pastAppointment.setOrganizationInfo(organizationInfo);
                    } else {
                        organizationInfo = pastAppointment.getPrimaryOrganizationInfo();
                    }
                    if (organizationInfo == null) {
                        organizationInfo = new OrganizationInfo();
                    }

                    // Always refresh the content.
                    dataLoaded = true;
                    // onContentReady is called directly from the fetch callback as soon as
                    // dataLoaded is set.
                    onContentReady();
                }
            });
        }
    }

    @Override
    protected boolean isContentReady() {
        return contentLoaded;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_apt_avs_activity;
    }

    @Override
    protected boolean hasRequiredData() {
        // True only after a successful fetch in this instance.
        return dataLoaded;
    }

    @Override
    public void onAvsPdfClick(int position) {
        // The position indexes into the appointment's PDF list. Unlike onContentReady, which
        // checks the session's 2022 feature flag, the download check here asks the current
        // organization's supported features.
        AvsPdf avspdf = appointment.getAvsPdfs().get(position);
        String dcsId = organizationInfo.isExternal() ? "" : avspdf.getDocumentId();
        // The PDF opens either in the bannered viewer or as a PdfFragment wrapped in a generic
        // component activity. This activity stays open in both cases.
        startActivity(
                Session.getCurrentOrganization().isFeatureAvailable(SupportedFeature.ENCOUNTER_SUMMARY_PDF_DOWNLOAD)
                        ? PdfViewerActivity.createIntentWithBanner(
                                this,
                                avspdf.getFileBlob(),
                                avspdf.getFileName(),
                                true,
                                true,
                                dcsId,
                                CustomStrings.resolveString(this, CustomStrings.StringType.AVS_PDF_WARNING_HEADER))
                        : ComponentActivity.createIntent(this, PdfFragment.newInstanceFromBytes(this, avspdf.getFileBlob(), null, true))
        );
    }

    @Override
    protected void onSaveContent(Bundle outState) {
        // The loaded appointment's key and primary organization are preferred. Before loading, the
        // intent extras under the same keys are used. Nothing is written when there is neither an
        // appointment nor an intent.
        if (appointment != null) {
            outState.putString("epic.mychart.android.library.appointments$Appointment", appointment.getAppointmentKey());
            outState.putParcelable("epic.mychart.android.library.appointments$AppointmentOrg", appointment.getPrimaryOrganizationInfo());
        } else if (getIntent() != null) {
            outState.putString("epic.mychart.android.library.appointments$Appointment", getIntent().getStringExtra("epic.mychart.android.library.appointments$Appointment"));
            outState.putParcelable("epic.mychart.android.library.appointments$AppointmentOrg", getIntent().getParcelableExtra("epic.mychart.android.library.appointments$AppointmentOrg"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read the appointment identifiers from the query parameters, if any.
        Intent intent = getIntent();
        String remoteOrgName = null;
        // Each parameter name is matched case-insensitively, unknown names are ignored, and a
        // repeated name keeps its last value. Example: a "DAT" parameter with value "5" sets
        // appointmentDat to "5".
        if (intent != null && getIntent().hasExtra("queryparameters")) {
            for (Parameter param : getIntent().<Parameter>getParcelableArrayListExtra("queryparameters")) {
                String name = param.getName();
                if ("csn".equalsIgnoreCase(name)) {
                    appointmentCsn = param.getValue();
                } else if ("dat".equalsIgnoreCase(name)) {
                    appointmentDat = param.getValue();
                } else if ("h2g_org_id".equalsIgnoreCase(name)) {
                    remoteOrgId = param.getValue();
                } else if ("remoteOrgName".equalsIgnoreCase(name)) {
                    remoteOrgName = param.getValue();
                } else if ("submode".equalsIgnoreCase(name)) {
                    submode = param.getValue();
                }
            }
        }
        if (remoteOrgId != null) {
            // A remote org id builds the organization from that id and from remoteOrgName, which
            // may still be null.
            organizationInfo = new OrganizationInfo(remoteOrgId, remoteOrgName, true);
        }


        // Fill in missing data from the saved state if it exists
        if (savedInstanceState != null) {
            // Saved state only fills gaps, so query parameters take precedence. Example: when both
            // a dat parameter and a saved key exist, the parameter's value is kept.
            if (appointmentDat == null) {
                appointmentDat = savedInstanceState.getString("epic.mychart.android.library.appointments$Appointment");
            }
            if (organizationInfo == null) {
                organizationInfo = savedInstanceState.getParcelable("epic.mychart.android.library.appointments$AppointmentOrg");
            }
        }

        // This guarantees a non-null organization for the isExternal calls in onContentReady and
        // onAvsPdfClick.
        if (organizationInfo == null) {
            organizationInfo = new OrganizationInfo();
        }


        // With no identifier the activity finishes, but execution still continues to the fragment
        // removal below.
        if (appointmentDat == null && appointmentCsn == null) {
            finish();
        }


        // The pdfFragment and pastAppointmentFragment fields start as null in a new instance.
        // Without this removal, a fragment restored into the container would sit under the one
        // onContentReady adds.
        removeAvsPdfFragment();

    }

    @Override
    protected void onInitialize() {

        // Looks up the views that onContentReady later uses. All three ids must exist in the
        // wp_apt_avs_activity layout.
        setTitle(getResources().getString(R.string.wp_after_visit_summary));
        rootView = findViewById(R.id.wp_root);
        loadingView = findViewById(R.id.wp_appointment_loading);
        warningMessageView = (TextView) findViewById(R.id.wp_avs_warning_message);

        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        // Without a current theme, the layout's own colors stay in place.
        if (currentTheme != null) {
            rootView.setBackgroundColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            warningMessageView.setBackgroundColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    @Override
    public void onScrollChanged(int topRow){
        // This collapses the app bar, with animation, the first time the PDF scrolls past its top
        // row. Example: topRow 0 does nothing, while a first call with topRow 3 collapses it. The
        // guard reuses the inherited suppressErrors flag, which then stays true for the rest of
        // the activity.
        if (appBarLayout != null && toolbar != null) {
            if (topRow > 0 && !suppressErrors) {
                suppressErrors = true; // Prevents the call below from running more than once
                appBarLayout.setExpanded(false, true);
            }
        }
    }
}
