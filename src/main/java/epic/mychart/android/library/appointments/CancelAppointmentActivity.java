/*
 * Shows one appointment and lets the patient either cancel it directly or send a cancellation
 * request, then reports the outcome to the caller through the activity result. onCreate reads the
 * appointment and direct-cancel flag from the intent and decides whether the screen may stay open;
 * onInitialize binds, themes and fills the views. For direct cancellation the base activity's
 * content hooks download linked appointments and cancel reasons, then build the reason picker and
 * the linked-appointment list; for a request the keys come from the appointment alone.
 * mCanceledAppointmentKeys is the shared state: it is rebuilt before display, written into the
 * cancel request and returned to the caller. The chosen reason index and the downloaded linked
 * appointments survive recreation through saved and retained state, which hasRequiredData checks.
 */
package epic.mychart.android.library.appointments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.CancelReason;
import epic.mychart.android.library.appointments.Models.LinkedAppointments;
import epic.mychart.android.library.appointments.Services.CancelAppointmentResponse;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.customviews.SingleChoiceSelector;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientDisplayNames;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.messages.MaxLengthToastFilter;
import epic.mychart.android.library.sharedmodel.SelectionState;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The interface that allows patients to cancel appointments. It does this by bringing up a view
 * with a drop down box for canceling reasons, a text box for comments, and
 * a cancel button.
 */
public class CancelAppointmentActivity extends TitledMyChartActivity implements TextWatcher {
    /**
     * The appointment passed in the intent extras; nearly every method reads it.
     */
    private Appointment mAppointment;
    /**
     * Starts as the caller's flag and is narrowed in onCreate. It decides whether linked
     * appointments are downloaded, the button's starting state, which service is called and what
     * the result extras report.
     */
    private boolean mIsDirectCancel;
    /**
     * Reasons in the same order as the selector's items, so a selector index can be used directly
     * as an index into this list when the request is sent.
     */
    private List<CancelReason> mCancelReasons;
    /**
     * Keys of every appointment the cancellation covers. Each fill clears it first so repeated
     * hooks do not duplicate keys; the list is serialized into the SOAP body and returned in the
     * "extras_canceled_appts" extra.
     */
    private final ArrayList<String> mCanceledAppointmentKeys = new ArrayList<>();
    /**
     * Selector index restored from saved state; -1 means nothing chosen, and onContentReady
     * applies it to the selector.
     */
    private int mSelectedReason = -1;

    private View mLoadingView;
    private View mCancelViews;
    private ImageView mReasonChevron;
    private LinearLayout mLinkedAppointmentsRoot;
    private LinearLayout mLinkedAppointmentsContainer;
    private TextView mLinkedAppointmentsHeader;

    private SingleChoiceSelector mCancelReasonsSelector;

    private TextView mPreCancellationText;

    private EditText mCommentText;
    private CoreButton mCancelButton;

    /**
     * Server result for a direct cancel: linked appointments, cancel reasons and whether comments
     * and a reason are allowed or required. It is handed back through getRetainedState so a
     * configuration change need not download it again.
     */
    private LinkedAppointments mLinkedAppointments;
    /**
     * Set by either download callback just before onContentReady runs.
     */
    private boolean mLinkedAppointmentsLoaded;
    /**
     * Set once onRestoreContent has read the saved bundle.
     */
    private boolean mSavedStateRestored;
    /**
     * True only when onRetainedState received a non-null LinkedAppointments.
     */
    private boolean mRetainedLinkedAppointmentsLoaded;

    /**
     * Set at the end of onContentReady and reported through isContentReady.
     */
    private boolean mIsContentReady;

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_apt_cancel_appointment;
    }

    @Override
    protected boolean hasRequiredData() {
        // A direct cancel needs linked appointments, either freshly downloaded or retained
        // together with a restored bundle; a request only needs the restored bundle. For example,
        // after a rotation with both retained data and saved state, a direct cancel reports true
        // without a new download.
        return (mIsDirectCancel &&
                ((mRetainedLinkedAppointmentsLoaded && mSavedStateRestored) ||
                        mLinkedAppointmentsLoaded))
                || (!mIsDirectCancel && mSavedStateRestored);
    }

    @Override
    protected void onInitialize() {
        View parent = findViewById(R.id.wp_cancel_root);
        mLoadingView = findViewById(R.id.wp_cancelAppt_loadingDialog);
        mCancelViews = findViewById(R.id.wp_cancel_views);

        // Instantiate the various views.
        TextView cancelReasonText = (TextView) findViewById(R.id.CancelAppt_Reasons);
        // The selector drives the reason TextView and shows the select-a-reason string until an
        // item is picked.
        mCancelReasonsSelector = new SingleChoiceSelector(cancelReasonText, R.string.wp_cancelappt_selectcancelreason);
        mPreCancellationText = (TextView) findViewById(R.id.CancelAppt_CancelPretext);
        mReasonChevron = (ImageView) findViewById(R.id.wp_cancel_appt_reasons_chevron);
        mCommentText = (EditText) findViewById(R.id.CancelAppt_MessageBody);
        mCommentText.setBackgroundResource(R.drawable.wp_text_area_border);
        // The activity itself is the watcher; its callbacks are empty.
        mCommentText.addTextChangedListener(this);

        mCancelButton = (CoreButton) findViewById(R.id.CancelAppt_CancelButton);
        mLinkedAppointmentsRoot = (LinearLayout) findViewById(R.id.wp_linked_appointments_root);
        mLinkedAppointmentsHeader = (TextView) findViewById(R.id.wp_linked_appointments_header_label);
        mLinkedAppointmentsContainer = (LinearLayout) findViewById(R.id.wp_linked_appointments_row_container);

        // Without a current theme the colors from the layout remain.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            parent.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            mCancelViews.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            mCancelReasonsSelector.getTextView().setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            mLinkedAppointmentsHeader.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        // populateViews writes into the view fields bound above, so it must run after them;
        // listeners are attached last.
        populateViews();
        setupListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parse the appointment data received.
        Bundle extras = getIntent().getExtras();
        // With no extras the appointment stays null and the flag false.
        if (extras != null) {
            mAppointment = extras.getParcelable("extras_appointment");
            mIsDirectCancel = extras.getBoolean("extras_isDirCancel");
        }
        else {
            mAppointment = null;
            mIsDirectCancel = false;
        }

        // We can direct cancel if session is APPTDIRCANCEL, or the appointment is external and can be cancelled
        mIsDirectCancel = (SessionState.isCurrentAccount("APPTDIRCANCEL") ||
                (mAppointment.isExternalOrganization() && mAppointment.canCancelDirect()))
                && mIsDirectCancel;
        // Just before this, the direct flag was narrowed: it stays true only when the caller asked
        // for it and the account has the direct-cancel permission or the appointment is external
        // and directly cancellable. The screen then stays open if the account has either cancel
        // permission, the appointment is external, or it allows any kind of cancellation;
        // otherwise it finishes at once.
        if (SessionState.isCurrentAccount("APPTCANCEL") ||
                SessionState.isCurrentAccount("APPTDIRCANCEL") ||
                mAppointment.isExternalOrganization() ||
                (mAppointment.canCancelDirect() || mAppointment.canCancel())) {
            // Defaulting to RESULT_CANCELED means leaving without a successful call reports no
            // change to the caller.
            setResult(RESULT_CANCELED, new Intent());
        }
        else {
            finish();
        }
    }

    /**
     * Overrides default behavior for the phone's back button to send an audit log entry indicating
     * that the appointment was not canceled.
     *
     * @param quantity  The type of key that was pressed.
     * @param theEvent  The event that indicates the key press details.
     * @return Whether the key press was handled.
     * @see android.app.Activity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int quantity, KeyEvent theEvent) {
        // Only the back key is audited as "did not cancel"; every key is still passed to the
        // superclass, so normal back handling goes on.
        if (quantity == KeyEvent.KEYCODE_BACK) {
            AuditLogEntry auditEntry = new AuditLogEntry(AuditUtil.LogType.AppointmentDirCancel, AuditUtil.CommandActionType.Put, "did not cancel");
            TextViewUtil.logAudit(auditEntry);
        }

        return super.onKeyDown(quantity, theEvent);
    }

    /**
     * Populates the views on this page.
     */
    private void populateViews() {
        // Page Title
        setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(this));

        // Pre-cancellation instructions
        String preCancellationTextValue = CustomStrings.getCustomString(this, CustomStrings.StringType.DIRECT_CANCEL_WORKFLOW_PRE_TEXT);

        // The custom pre-text is shown only when it is not blank and the appointment belongs to
        // this organization; external appointments never show it.
        if (!StringUtils.isBlank(preCancellationTextValue)
                && !mAppointment.isExternalOrganization()) {
            mPreCancellationText.setText(preCancellationTextValue);
            mPreCancellationText.setVisibility(View.VISIBLE);
        }
        else {
            mPreCancellationText.setVisibility(View.GONE);
        }

        // Set bidi alignment of pre-cancellation text TextViews.
        if (LocaleUtil.isRightToLeft(this)) {
            mPreCancellationText.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        // Populate data that came with the appointment.
        TextView appTitle = (TextView) findViewById(R.id.CancelAppt_ApptTitle);
        appTitle.setText(mAppointment.getTypeDisplay().getDisplayText(this));

        TextView provNameText = (TextView) findViewById(R.id.CancelAppt_ProviderName);

        TextViewUtil.setTextOrHide(provNameText, (mAppointment.getPrimaryProvider() != null ? mAppointment.getPrimaryProvider().getName() : null));

        TextView expDateText = (TextView) findViewById(R.id.CancelAppt_DateLabel);
        Date apptDate = mAppointment.getAdjustedDateTime();
        String dateText = null;

        // An upcoming ED visit not yet in progress shows an expected-date line with weekday and
        // full month; a standard appointment shows the full date and time in its own time zone.
        // Any other kind, or a missing date, leaves dateText null and hides the label.
        if (apptDate != null) {
            if (mAppointment.isUpcomingED() && !mAppointment.isInProgress()) {
                dateText = getString(R.string.wp_ed_visit_expected_date, DateUtil.formatDateInZone(this, apptDate,
                        DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, mAppointment.getTimeZoneForAppointment()));
            }
            else if (AppointmentDisplayManager.isStandardAppointment(mAppointment)) {
                dateText = DateUtil.formatDateInZone(this, apptDate, DateUtil.DateFormatType.FULL, mAppointment.getTimeZoneForAppointment());
            }
        }

        TextViewUtil.setTextOrHide(expDateText, dateText);

        TextView timeText = (TextView) findViewById(R.id.CancelAppt_TimeLabel);

        String timeContentText = null;
        // ED visits hide the time line; otherwise arrival time is shown when it should be, else
        // the expected time.
        if (!mAppointment.isUpcomingED()) {
            // Arrival time is used when the appointment asks for it, otherwise the expected time.
            timeContentText = mAppointment.shouldShowArrivalTime() ? AppointmentDisplayManager.getArrivalTimeText(this, mAppointment) :
                    AppointmentDisplayManager.getExpectedTimeText(this, mAppointment);
        }

        TextViewUtil.setTextOrHide(timeText, timeContentText);

        TextView departmentText = (TextView) findViewById(R.id.CancelAppt_DepartmentLabel);

        String departmentValue = null;
        // The department line appears only for actionable appointments that have a primary
        // department; otherwise setTextOrHide hides it.
        if (AppointmentDisplayManager.isActionable(mAppointment)) {
            departmentValue = mAppointment.getPrimaryDepartment() != null ? mAppointment.getPrimaryDepartment().getName() : null;
        }

        TextViewUtil.setTextOrHide(departmentText, departmentValue);

        // Restrict the length of the comments.
        mCommentText.setFilters(new InputFilter[]{
                new MaxLengthToastFilter(this, 254,
                        String.format(getString((R.string.wp_cancelappt_commentmaxlengthwarning)),
                                String.valueOf(254))),
                new CharacterSetInputFilter(this)
        });

        // Set cancel button title based on appointment type
        if (mAppointment.isUpcomingED()) {
            // ED visits use a visit caption instead of the appointment plural.
            mCancelButton.setText(R.string.wp_visit_cancel_button_caption);
        }
        else {
            // The plural count is the number of component appointments, or 1 for a single one; a
            // group of three picks the form for 3.
            int appCount = mAppointment.hasComponentAppointments() ? mAppointment.getComponentAppointments().size() : 1;
            mCancelButton.setText(getResources().getQuantityString(R.plurals.wp_appointment_cancel_appointment_button_title, appCount));
        }

        // A request is enabled at once and always shows the comment box. A direct cancel stays
        // disabled until setupCancelReasons applies the server's rules, and its comment box is
        // shown only if those rules allow comments.
        if (!mIsDirectCancel) {
            setCancelButtonEnabled(true);
            mCommentText.setVisibility(View.VISIBLE);
        }
        else { // For direct cancellation, have the cancel button disabled by default.
            setCancelButtonEnabled(false);
        }

        // Header and provider share the header text color; the pre-text gets the warning
        // background.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            int textColor = theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            appTitle.setTextColor(textColor);
            provNameText.setTextColor(textColor);
            mPreCancellationText.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    // TextWatcher: the comment is read when the cancellation is sent; its length is limited by the
    // input filters, so typing needs no handling of its own.
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * CoreButton takes a disabled flag, so the value is inverted here.
     */
    private void setCancelButtonEnabled(boolean isEnabled) {
        mCancelButton.setDisabled(!isEnabled);
    }

    /**
     * Sets up the cancel button to enable or disable based on if a reason has been selected.
     */
    private void setupListeners() {
        // Taps go through submitCancellation, which checks load state and the required reason
        // before anything is posted.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View currentView) {
                submitCancellation();
            }
        });

        // If there is a selected reason then set the cancel button to enabled
        mCancelReasonsSelector.setOnClickListener(new View.OnClickListener() {
            // Any click on the selector enables the button; the required-reason check is repeated
            // in submitCancellation, so an empty selection is still refused.
            public void onClick(View currentView) {
                setCancelButtonEnabled(true);
            }
        });
    }

    /**
     * Sets up the list of reasons behind cancelling an appointment.
     */
    private void setupCancelReasons() {
        // Check to see if comments have been enabled.
        if (mLinkedAppointments.isAllowComments()) {
            // The comment box is only ever made visible here, never hidden.
            mCommentText.setVisibility(View.VISIBLE);
        }

        // When a reason is required, the prompt text changes to the required wording and the
        // button stays disabled until the selector is used.
        if (!mLinkedAppointments.isCancelReasonRequired()) {
            setCancelButtonEnabled(true);
        }
        else {
            mCancelReasonsSelector.getTextView().setText(R.string.wp_cancelappt_selectcancelreasonrequired);
            setCancelButtonEnabled(false);
        }

        // Linked appointments are set up before the reasons so the key list exists even when no
        // reasons come back.
        setupLinkedAppointments();

        // With a null or empty reason list the reason row stays hidden and the selector has no
        // items.
        if (mLinkedAppointments.getCancelReasons() != null) {
            mCancelReasons = mLinkedAppointments.getCancelReasons().getItems();
            if (mCancelReasons.size() > 0) {
                // Weed out any reasons that don't have names or we can't use.
                if (mCancelReasons.get(0).getName().length() == 0) {
                    // Only the first entry is checked for an empty name. For example, names ["",
                    // "Illness", "Travel"] become ["Illness", "Travel"], so selector index 0 maps
                    // to Illness in both the selector and mCancelReasons.
                    mCancelReasons.remove(0);
                }

                // The size passed is only an initial capacity.
                List<String> reasonNames = new ArrayList<>(mLinkedAppointments.getCancelReasons().getItems().size());
                for (CancelReason reason : mCancelReasons) {
                    reasonNames.add(reason.getName());
                }

                // Names are added in list order, keeping selector indexes aligned with
                // mCancelReasons.
                mCancelReasonsSelector.setItems(reasonNames);

                // Both the reason text and the chevron open the same choice dialog, anchored at
                // the tapped view.
                mCancelReasonsSelector.getTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCancelReasonsSelector.showDialog(CancelAppointmentActivity.this, view);
                    }
                });

                mReasonChevron.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCancelReasonsSelector.showDialog(CancelAppointmentActivity.this, view);
                    }
                });

                // The reason row is revealed only when at least one reason remains.
                findViewById(R.id.wp_reason_root).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Download the linked appointments and cancel reasons for this appointment.
     */
    private void loadLinkedAppointments() {
        String appointmentKey = mAppointment.getAppointmentKey();

        // Sessions with the cross-organization telehealth feature use the 2018 service with a
        // request body built from organization info; others use the older keyed lookup. Both paths
        // store the result, set mLinkedAppointmentsLoaded and call onContentReady.
        if (SessionState.hasFeatures2018(AuthenticateResponse.Available2018Features.XORG_TELEHEALTH)) {
            loadLinkedAppointmentsTelehealth(appointmentKey);
        }
        else {
            CustomAsyncTask task = new CustomAsyncTask(CancelAppointmentActivity.this, new XmlObjectHandler() {
                @Override
                public void writeObject(Object request) {
                    handleResult((LinkedAppointments) request);
                }

                @Override
                public void onError(ServerResponse response) {
                    // Download errors go to the base activity's failure handler.
                    onDeviceLoadFailed(response, true);
                }

                public void handleResult(LinkedAppointments linkedAppointments) {
                    mLinkedAppointments = linkedAppointments;
                    mLinkedAppointmentsLoaded = true;

                    onContentReady();
                }
            });

            // The appointment key is the single argument; the reply is parsed from the
            // "LinkedAppointments" element.
            task.getObjectOf("linkedAppointments", new String[]{appointmentKey}, LinkedAppointments.class, "LinkedAppointments");
        }
    }

    private void loadLinkedAppointmentsTelehealth(String appointmentKey) {
        CustomAsyncTask task = new CustomAsyncTask(CancelAppointmentActivity.this, new XmlObjectHandler() {
            @Override
            public void writeObject(Object request) {
                handleResult((SelectionState) request);
            }

            @Override
            public void onError(ServerResponse response) {
                onDeviceLoadFailed(response, true);
            }

            public void handleResult(SelectionState selection) {
                // The 2018 reply arrives wrapped in a SelectionState; its raw XML is parsed for
                // the "LinkedAppointments" element.
                mLinkedAppointments = XmlUtil.parseSingle(selection.getResponseXml(), "LinkedAppointments", LinkedAppointments.class);
                mLinkedAppointmentsLoaded = true;

                onContentReady();
            }
        });
        // The namespace must be set before posting so the request targets the 2018 service.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);

        try {
            // Building the body can throw IOException; in that case nothing is posted and the
            // failure handler gets a ServerResponse carrying the exception.
            String requestBody = LinkedAppointments.buildLinkedAppointmentsRequest(appointmentKey, mAppointment.getPrimaryOrganizationInfo());
            task.setResponseType(SelectionState.class);
            task.post("linkedAppointments", requestBody, SessionState.getCurrentUserIndex());
        }
        catch (IOException e) {
            ServerResponse response = new ServerResponse();
            response.setException(e);
            onDeviceLoadFailed(response, false);
        }
    }

    /**
     * Checks that a required cancel reason was chosen, then sends the cancellation to the server.
     */
    private void submitCancellation() {
        // A direct cancel depends on mLinkedAppointments for its rules and reasons, so a tap
        // before the download finishes is ignored without feedback.
        if (mIsDirectCancel && !mLinkedAppointmentsLoaded) {
            return;
        }
        if (mIsDirectCancel) {
            int selectedIndex = mCancelReasonsSelector.getSelectedIndex();
            // Selector index -1 means no reason was picked; when the server requires one, a
            // warning is shown and nothing is sent.
            if (mLinkedAppointments.isCancelReasonRequired() && selectedIndex == -1) {
                showWarning(R.string.wp_cancelappt_reasonrequiredmsg);
                return;
            }
        }
        this.sendCancelRequest();
    }

    private void sendCancelRequest() {
        // The comment is read only now, at send time.
        String comment = mCommentText.getText().toString();
        String cancelReason = "";

        // The reason sent is the selected reason's object id, or an empty string when none is
        // picked.
        if (mIsDirectCancel) {
            int cancelReasonIndex = mCancelReasonsSelector.getSelectedIndex();
            if (cancelReasonIndex != -1) {
                cancelReason = mCancelReasons.get(cancelReasonIndex).getObjectId();
            }

            // If comments are not allowed, don't send the comment
            if (!mLinkedAppointments.isAllowComments()) {
                // Comments typed while the server forbids them are dropped rather than sent.
                comment = "";
            }
        }
        else if (SessionState.isCurrentProxy() && !SessionState.isFinlandEnv()) {
            // Requests by a proxy, outside the Finland environment, get a sent-by-proxy notice
            // naming both people, then a blank line, before the comment; an empty comment leaves
            // just the notice and the blank line.
            String proxyName = SessionState.getAuthenticateResponse().getLegalNameOrName();
            String patientName = PatientDisplayNames.getDisplayName(SessionState.getCurrentPatientAccess());
            String proxyMessage = getString(R.string.wp_compose_messagesentbyproxynotice, proxyName, patientName);
            comment = proxyMessage + "\n\n" + comment;
        }

        // This task shows the canceling progress text while the post runs.
        CustomAsyncTask task = new CustomAsyncTask(CancelAppointmentActivity.this, getString(R.string.wp_appointment_canceling), false, new XmlObjectHandler() {
            @Override
            public void writeObject(Object request) {
                handleResult((String) request);
            }

            @Override
            public void onError(ServerResponse response) {
                // Transport failures go to the base failure handler; a reply that arrives but is
                // null is handled in handleCancelResponse.
                onDeviceLoadFailed(response, false);
            }

            public void handleResult(String response) {
                handleCancelResponse(response);
            }
        });

        // The same body goes to either service; only the name differs between direct cancellation
        // and a request.
        String apiName = mIsDirectCancel ? "cancelAppointment" : "cancelAppointmentRequest";
        task.post(apiName, buildCancelRequest(cancelReason, comment), SessionState.getCurrentUserIndex());
    }

    private void handleCancelResponse(String response) {
        // Default failure text, swapped for the visit wording on ED visits; used only when the
        // reply is null.
        int messageId = R.string.wp_cancelappt_failure;
        if (mAppointment.isUpcomingED()) {
            messageId = R.string.wp_visit_cancel_fail_generic;
        }

        // A non-null reply is parsed from its "boolean" element into a success flag.
        if (response != null) {
            CancelAppointmentResponse serverResponse = XmlUtil.parseSingle(response, "boolean", CancelAppointmentResponse.class);

            // Both success and failure return the key list and the mode, so the caller knows which
            // appointments were involved.
            Intent resultData = new Intent();
            resultData.putExtra("extras_canceled_appts", mCanceledAppointmentKeys);
            resultData.putExtra("extras_isDirCancel", mIsDirectCancel);

            if (serverResponse.isSuccess()) {
                // Clears the location manager's update-in-progress flag before the screen closes.
                AppointmentLocationManager.setUpdateInProgress(false);

                // 101 is the result code for success; the failure branch uses 102.
                setResult(101, resultData);

                // Direct cancels confirm the cancellation itself, with the plural chosen by
                // component count; requests confirm only that the request was sent.
                if (mIsDirectCancel) {
                    if (mAppointment.isUpcomingED()) {
                        Toast.makeText(CancelAppointmentActivity.this, R.string.wp_visit_cancelled_direct_popup_message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        int appCount = mAppointment.hasComponentAppointments() ? mAppointment.getComponentAppointments().size() : 1;
                        Toast.makeText(CancelAppointmentActivity.this, getResources().getQuantityString(R.plurals.wp_appointment_direct_cancellation_succeeded_alert_message, appCount), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(CancelAppointmentActivity.this, R.string.wp_cancelappt_requestcancelconfirm, Toast.LENGTH_LONG).show();
                }
                // After success, patient alerts are refreshed, web views reloaded and the
                // just-scheduled details broadcast is sent, then the screen closes.
                AlertManager.getInstance().refreshPatient(this, SessionState.getCurrentPatientAccess());
                WebViewUtil.reloadWebViews(this);
                BroadcastManager.sendLocalBroadcast(this, "epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS");
                finish();
            }
            else {
                setResult(102, resultData);

                // Without a display name there is nothing to call, so a failure dialog is shown;
                // otherwise the patient is offered a call.
                if (mAppointment == null || !mAppointment.hasDisplayName()) {
                    messageId = mAppointment.isUpcomingED() ? R.string.wp_cancelvisit_attempt_failure_message : R.string.wp_cancelappt_attempt_failure_message;
                    int titleId = R.string.wp_cancelappt_attempt_failure_title;
                    // Inform them that the cancel attempt failed.
                    showFormattedMessage(messageId, titleId, true);
                }
                else {
                    // The display name is what gets inserted into the message and dialed.
                    String displayableNumber = mAppointment.getDisplayName();
                    int callToCancelMessageId = mAppointment.isUpcomingED() ? R.string.wp_visit_cancel_phone_alert_message : R.string.wp_futureappointment_calltocancel;
                    String messageString = StringUtils.getStringEscaped(this, callToCancelMessageId, displayableNumber);
                    String positiveString = getString(R.string.wp_futureappointment_makecall);
                    String negativeString = getString(R.string.wp_futureappointment_donotmakecall);
                    // Choosing yes dials the number; dismissing the dialog either way closes the
                    // screen.
                    AlertDialogs.showYesNoDialog(CancelAppointmentActivity.this, null, messageString, positiveString, negativeString, new AlertDialogs.TwoButtonCallback() {
                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {
                            // No action
                        }

                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                            TextViewUtil.dialPhoneNumber(CancelAppointmentActivity.this, displayableNumber);
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Close this screen once the dialog is dismissed.
                            finish();
                        }
                    });
                }
            }
        }
        else {
            // A null reply is audited as a failed cancellation and a failure message is shown; the
            // screen stays open.
            TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.AppointmentCancel, AuditUtil.CommandActionType.Put, "failed to cancel appointment"));
            showFailureMessage(messageId);
        }
    }

    /**
     * Measures the container at the root's exact width with unbounded height, giving its full
     * expanded height even while it is collapsed or gone.
     */
    private int measureLinkedAppointmentsHeight() {
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(mLinkedAppointmentsRoot.getWidth(), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // getChildMeasureSpec needs the container's width param, so default params are created if
        // none exist.
        if (mLinkedAppointmentsContainer.getLayoutParams() == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLinkedAppointmentsContainer.setLayoutParams(params);
        }
        // The root's horizontal padding is subtracted from the width given to the container.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(desiredWidth,
                mLinkedAppointmentsRoot.getPaddingLeft() + mLinkedAppointmentsRoot.getPaddingRight(),
                mLinkedAppointmentsContainer.getLayoutParams().width);
        mLinkedAppointmentsContainer.measure(childWidthSpec, heightMeasureSpec);
        return mLinkedAppointmentsContainer.getMeasuredHeight();
    }

    public void expandLinkedAppointments() {
        // The container must be visible before it is measured and grown.
        mLinkedAppointmentsContainer.setVisibility(View.VISIBLE);

        final int target = measureLinkedAppointmentsHeight();
        // Height animates from 0 to the measured target over 250 ms, with requestLayout on each
        // frame.
        ValueAnimator animator = ValueAnimator.ofInt(0, target);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = mLinkedAppointmentsContainer.getLayoutParams();

                layoutParams.height = val;
                mLinkedAppointmentsContainer.setVisibility(View.VISIBLE);
                mLinkedAppointmentsContainer.requestLayout();
                // At the last frame the height goes back to WRAP_CONTENT so later size changes are
                // not clipped to the animated value.
                if (val == target) {
                    mLinkedAppointmentsContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        });
        animator.setDuration(250);
        animator.start();
    }

    public void collapseLinkedAppointments() {
        // Starts from the current on-screen height and shrinks to 0 over 250 ms.
        ValueAnimator animator = ValueAnimator.ofInt(mLinkedAppointmentsContainer.getHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = mLinkedAppointmentsContainer.getLayoutParams();

                layoutParams.height = val;
                mLinkedAppointmentsContainer.requestLayout();
                // GONE at the end is also what the header click tests to choose expand or collapse
                // next.
                if (val == 0) {
                    mLinkedAppointmentsContainer.setVisibility(View.GONE);
                }
            }
        });
        animator.setDuration(250);
        animator.start();
    }

    private void setupLinkedAppointments() {
        // A null server list is treated as no linked appointments.
        ServerList serverList = mLinkedAppointments.getAppointments();
        List<Appointment> allLinkedAppointments;
        allLinkedAppointments = new ArrayList<>();
        if (serverList != null) {
            allLinkedAppointments.addAll(serverList.getItems());
        }

        // Cleared so this method can rebuild the key list from scratch.
        mCanceledAppointmentKeys.clear();

        ArrayList<Appointment> relatedAppointments = new ArrayList<>();

        // For a grouped appointment, components come first, then any linked appointment not
        // already among them, and keys come from this combined list; the group's own key is not
        // added. With components A, B and linked B, C the list and keys are A, B, C.
        if (mAppointment.hasComponentAppointments()) {
            relatedAppointments.addAll(mAppointment.getComponentAppointments());

            List<Appointment> additionalLinkedAppointments = ListUtil.filterList(allLinkedAppointments, new ListUtil.IConditionalPredicate<Appointment>() {
                @Override
                public boolean apply(Appointment appointment) {
                    return !relatedAppointments.contains(appointment);
                }
            });

            relatedAppointments.addAll(additionalLinkedAppointments);

            mCanceledAppointmentKeys.addAll(ListUtil.mapList(relatedAppointments, new ListUtil.IMapping<Appointment, String>() {
                @Override
                public String map(Appointment item) {
                    return item.getAppointmentKey();
                }
            }));
        }
        else {
            // For a single appointment, its own key comes first, then each linked key; only the
            // linked ones are listed. Appointment X with linked Y gives keys X, Y and a header
            // count of 1.
            relatedAppointments.addAll(allLinkedAppointments);

            mCanceledAppointmentKeys.add(mAppointment.getAppointmentKey());
            mCanceledAppointmentKeys.addAll(ListUtil.mapList(allLinkedAppointments, new ListUtil.IMapping<Appointment, String>() {
                @Override
                public String map(Appointment appointment) {
                    return appointment.getAppointmentKey();
                }
            }));
        }

        // Hide the linked appointments section when the list is empty.
        if (relatedAppointments.size() > 0) {
            // The header shows how many related appointments will be canceled with this one.
            mLinkedAppointmentsRoot.setVisibility(View.VISIBLE);

            mLinkedAppointmentsHeader.setText(getString(R.string.wp_linked_appointment_cancellation_related_text, Integer.toString(relatedAppointments.size())));

            // This is the same view as mLinkedAppointmentsContainer; one row is appended per
            // related appointment.
            final LinearLayout container = (LinearLayout) findViewById(R.id.wp_linked_appointments_row_container);
            for (Appointment appointment : relatedAppointments) {
                container.addView(createLinkedAppointmentRow(container, appointment), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // The list starts collapsed; tapping the header toggles it.
            container.setVisibility(View.GONE);

            mLinkedAppointmentsHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (container.getVisibility() == View.GONE) {
                        expandLinkedAppointments();
                    }
                    else {
                        collapseLinkedAppointments();
                    }
                }
            });

            // Returns early so the section is hidden only when there are no related appointments.
            return;
        }

        mLinkedAppointmentsRoot.setVisibility(View.GONE);
    }

    private View createLinkedAppointmentRow(LinearLayout container, Appointment appointment) {
        // Inflated without attaching because the caller adds the row with its own layout params.
        View row = getLayoutInflater().inflate(R.layout.wp_list_item, container, false);

        TextView title = (TextView) row.findViewById(R.id.ListItem_Title);
        TextView providerName = (TextView) row.findViewById(R.id.ListItem_SubTitle);
        TextView date = (TextView) row.findViewById(R.id.ListItem_Date);

        // All three fields are forced visible whatever the item layout's defaults.
        title.setVisibility(View.VISIBLE);
        providerName.setVisibility(View.VISIBLE);
        date.setVisibility(View.VISIBLE);

        title.setText(appointment.getTypeDisplay().getDisplayText(getApplicationContext()));

        // Without a primary provider the subtitle keeps the text from the layout.
        if (appointment.getPrimaryProvider() != null) {
            providerName.setText(appointment.getPrimaryProvider().getName());
        }
        // The date uses the relative format.
        date.setText(DateUtil.formatDateType(row.getContext(), appointment.getAdjustedDateTime(), DateUtil.DateFormatType.RELATIVE));
        return row;
    }

    @Override
    public void onNoContent() {
        // Keys are cleared before either path refills them.
        mCanceledAppointmentKeys.clear();

        // A direct cancel keeps the loading view until the download callback calls onContentReady.
        if (mIsDirectCancel) {
            loadLinkedAppointments();
        }
        else {
            // A request needs no download, so the form is shown at once and the keys come from the
            // appointment: its components, or its own key.
            mLoadingView.setVisibility(View.GONE);
            mCancelViews.setVisibility(View.VISIBLE);

            if (mAppointment.hasComponentAppointments()) {
                List<String> appointmentKeys = ListUtil.mapList(mAppointment.getComponentAppointments(), new ListUtil.IMapping<Appointment, String>() {
                    @Override
                    public String map(Appointment appointment) {
                        return appointment.getAppointmentKey();
                    }
                });
                mCanceledAppointmentKeys.addAll(appointmentKeys);
            }
            else {
                mCanceledAppointmentKeys.add(mAppointment.getAppointmentKey());
            }
        }
    }

    @Override
    protected boolean isContentReady() {
        return mIsContentReady;
    }

    @Override
    protected void onContentReady() {
        // A direct cancel builds reasons and linked appointments from mLinkedAppointments; a
        // request rebuilds the keys the same way onNoContent does.
        if (mIsDirectCancel) {
            setupCancelReasons();
        }
        else {
            mCanceledAppointmentKeys.clear();
            if (mAppointment.hasComponentAppointments()) {
                mCanceledAppointmentKeys.addAll(ListUtil.mapList(mAppointment.getComponentAppointments(), new ListUtil.IMapping<Appointment, String>() {
                    @Override
                    public String map(Appointment appointment) {
                        return appointment.getAppointmentKey();
                    }
                }));
            }
            else {
                mCanceledAppointmentKeys.add(mAppointment.getAppointmentKey());
            }
        }

        // Switches from the loading view to the form in both modes.
        mLoadingView.setVisibility(View.GONE);
        mCancelViews.setVisibility(View.VISIBLE);

        // Reapplies the restored selection; -1 when nothing was saved or restored.
        mCancelReasonsSelector.selectItem(mSelectedReason);

        mIsContentReady = true;
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {
        // Only the selected reason index is kept in the bundle.
        mSelectedReason = savedInstanceState.getInt("PARCEL_SELECTEDREASON");
        mSavedStateRestored = true;
    }

    @Override
    protected void onSaveContent(Bundle outState) {
        // Before onInitialize creates the selector there is no selection, so -1 is saved.
        outState.putInt("PARCEL_SELECTEDREASON", mCancelReasonsSelector != null ? mCancelReasonsSelector.getSelectedIndex() : -1);
    }

    @Override
    protected Object getRetainedState() {
        // Retains the downloaded data so a recreated activity can skip the download.
        return mLinkedAppointments;
    }

    @Override
    protected boolean onRetainedState(Object retainedState) {
        // A null retained object leaves the flag unchanged; the return value says whether retained
        // data is available.
        if (retainedState != null) {
            mLinkedAppointments = (LinkedAppointments) retainedState;
            mRetainedLinkedAppointmentsLoaded = true;
        }

        return mRetainedLinkedAppointmentsLoaded;
    }

    /**
     * Builds a 2010-namespace SOAP envelope with one AppointmentToRequestCancel element per key,
     * then reason, comment, the external flag, organization id and SeparateMessages, which is true
     * for grouped appointments.
     */
    private String buildCancelRequest(String cancelReasonId, String comment) {
        String result = "";
        try {
            SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2010_Service);
            builder.startEnvelope();
            builder.startElement("CancelAppointment");
            builder.startElement("Appointments");
            for (String appointmentKey : mCanceledAppointmentKeys) {
                builder.startElement("AppointmentToRequestCancel");
                builder.writeElement("Dat", appointmentKey);
                builder.endElement("AppointmentToRequestCancel");
            }
            builder.endElement("Appointments");
            builder.writeElement("Reason", cancelReasonId);
            builder.writeElement("Comment", comment);
            builder.writeElement("IsExternal", Boolean.toString(mAppointment.isExternalOrganization()));
            builder.writeElement("OrganizationId", mAppointment.getPrimaryOrganizationInfo().getOrganizationID());
            builder.writeElement("SeparateMessages", Boolean.toString(mAppointment.hasComponentAppointments()));

            // Only requests carry a subject line.
            if (!mIsDirectCancel) {
                String appointmentRequestSubject = this.getString(R.string.wp_appointment_cancel_request_subject);
                builder.writeElement("CancellationSubject", appointmentRequestSubject);
            }

            builder.endElement("CancelAppointment");
            builder.endEnvelope();
            result = builder.toString();
        }
        catch (Exception ex) {
            // A build failure is reported through the failure handler and an empty string is
            // returned.
            ServerResponse errorResponse = new ServerResponse();
            errorResponse.setException(ex);
            onDeviceLoadFailed(errorResponse, false);
        }
        return result;
    }

    /**
     * Create an intent that may be used to start this activity.
     *
     * @param context   The Context and owner of this Activity.
     * @param forAppointment   The Appointment to cancel with this Activity.
     * @return          The Intent to start this Activity.
     */
    public static Intent createIntent(Context context, Appointment forAppointment, boolean isDirCancel) {
        // The extra keys match those read in onCreate.
        Intent result = new Intent(context, CancelAppointmentActivity.class);
        result.putExtra("extras_appointment", forAppointment);
        result.putExtra("extras_isDirCancel", isDirCancel);
        return result;
    }
}
