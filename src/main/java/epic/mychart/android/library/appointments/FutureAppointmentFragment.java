/*
 * Shows the details of one future appointment. It reads which appointment to load from the
 * launching intent, either deep-link query parameters or typed extras, and passes that to an
 * AppointmentDetailsViewModel. It then turns the view model's observable properties and events
 * into views, dialogs and launched activities. Section views are built by reflection from the view
 * model's section list and kept in step with its inserts, deletes and replacements, while
 * ScrollRestorer pins the scroll offset during those changes. Results from launched activities
 * come back through onPostLoginActivityResult and onActivityResult, and most of them end in a view
 * model reload. The webSchedulingInFlight flag holds back some of those reloads while a scheduling
 * deep link is open.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.mvvmObserver.IPEEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.accountsettings.DeviceRegistrationUtil;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDialogs;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.appointments.ViewModels.AppointmentDetailsViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.Views.AppointmentSelectionDialog;
import epic.mychart.android.library.appointments.Views.CopayDetailDialog;
import epic.mychart.android.library.appointments.Views.EcheckinDetailDialog;
import epic.mychart.android.library.appointments.Views.QuestionnaireDetailDialog;
import epic.mychart.android.library.appointments.Views.StartVideoButton;
import epic.mychart.android.library.appointments.Views.VideoConnectingView;
import epic.mychart.android.library.appointments.Views.WhileYouWaitBindable;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.custominterfaces.ImagesLoadedListener;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ExtensibilityService;
import epic.mychart.android.library.telemedicine.GetProviderStatusResponse;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.CalendarUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StatementListAdapter;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.webapp.Parameter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The implemented listener interfaces let the copay, questionnaire and e-check-in dialogs and the
 * visit guide loading dialog call straight back into this fragment. The Observer<VideoResponse>
 * side feeds onChanged, which drives the video card.
 */
public class FutureAppointmentFragment extends HostedFragment implements VisitGuideLoadingDialog.VisitGuideCallback, CopayDetailDialog.CopayDetailListener, QuestionnaireDetailDialog.QuestionnaireDetailListener, EcheckinDetailDialog.EcheckinDetailListener, Observer<VideoResponse>, IRemoteOrganizationSupport {

    /**
     * Records which composite selection dialog is open. The value is saved in instance state so
     * that onCreateView can reattach this fragment as the listener of a dialog the FragmentManager
     * recreated, or dismiss that dialog if no type was saved.
     */
    public enum CompositeAppointmentSelectionPopupType {
        ECHECKIN, COPAY, QUESTIONNAIRE
    }

    /**
     * Feature gate holding the single feature key "APPTDETAILS", checked against the session's
     * patient by isFeatureEnabledWithOption.
     */
    private final static Set detailsFeatureSet = CollectionSets.fromCollection(Collections.singletonList("APPTDETAILS"));

    /**
     * Passes a null index, which means the check runs against the current patient.
     */
    public static boolean isFeatureEnabled() {
        return isFeatureEnabledWithOption(null);
    }

    /**
     * A null index checks the current patient; any other value checks the patient at that
     * position, so callers can ask about a patient other than the active one.
     */
    public static boolean isFeatureEnabledWithOption(Integer index) {
        if (index == null) {
            return SessionState.matchesCurrentPatient(detailsFeatureSet);
        } else {
            return SessionState.matchesPatientAt(detailsFeatureSet, index);
        }
    }

    public static FutureAppointmentFragment newInstance() {
        return new FutureAppointmentFragment();
    }

    /**
     * Returns null when the feature is off for the current patient, so callers must handle a null
     * intent instead of launching.
     */
    public static Intent createLaunchIntent(Context context) {
        if (!isFeatureEnabled()) {
            return null;
        }
        return ComponentActivity.createIntent(context, newInstance());
    }

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it listens for the whole
     * fragment lifetime, not only while the view exists.
     */
    private final BroadcastReceiver appointmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts that arrive when no view model has been created.
            if (viewModel == null) {
                return;
            }

            String action = BroadcastGlobalsKt.getBroadcastAction(intent);
            switch (action) {
                case ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED:
                    // A change in arrival status reloads the appointment, except while a
                    // scheduling flow is open, because handleSchedulingResult loads or reloads the
                    // appointment itself when that flow returns.
                    if (!webSchedulingInFlight) {
                        viewModel.reload(context);
                    }
                    break;

                // Lets other screens close this details screen by broadcast.
                case ACTION_CLOSE_APPOINTMENT_DETAILS:
                    finishFragment();
                    break;
            }
        }
    };

    /**
     * The CSN from an Appointment is always passed as not encrypted, and the appointment's wait
     * list entry and just-scheduled details travel with it.
     */
    public static Intent createIntentForAppointment(Context context, Appointment appointment) {
        return createIntentWithDetails(context, appointment.getCsn(), false,
                appointment.getPrimaryOrganizationInfo(), appointment.getWaitListEntry(),
                appointment.getJustScheduledDetails());
    }

    /**
     * The extras written here are read back in the non-deep-link branch of onCreate under the same
     * keys. The organization and wait list entry may be null, and the whole method returns null
     * when the feature is disabled.
     */
    public static Intent createIntentWithDetails(Context context, String csn, boolean isCsnEncrypted, @Nullable OrganizationInfo remoteOrganizationInfo, @Nullable WaitListEntry waitListEntry, JustScheduledDetails justScheduledDetails) {
        if (!isFeatureEnabled()) {
            return null;
        }

        Intent intent = ComponentActivity.createIntent(context, newInstance());
        intent.putExtra(EXTRA_CSN, csn);
        intent.putExtra(EXTRA_IS_ENCRYPTED, isCsnEncrypted);
        intent.putExtra(EXTRA_ORG_INFO, remoteOrganizationInfo);
        intent.putExtra(EXTRA_WAIT_LIST_ENTRY, waitListEntry);
        intent.putExtra(EXTRA_JUST_SCHEDULED_DETAILS, justScheduledDetails);
        return intent;
    }

    /**
     * Both actions are added to the filter in createBroadcastFilter and matched in
     * appointmentReceiver.
     */
    private static final String ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED = "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED";
    private static final String ACTION_CLOSE_APPOINTMENT_DETAILS = "epic.mychart.android.library.broadcast.FutureAppointmentFragment#ACTION_CLOSE_APPOINTMENT_DETAILS";

    /**
     * Intent extra keys shared by createIntentWithDetails and onCreate. Renaming one side alone
     * would leave the extra unread.
     */
    private final static String EXTRA_CSN = "extras_csn";
    private final static String EXTRA_IS_ENCRYPTED = "extras_is_encrypted";
    private final static String EXTRA_ORG_INFO = "extras_organization_info";
    private final static String EXTRA_WAIT_LIST_ENTRY = "extras_wait_list_entry";
    private final static String EXTRA_JUST_SCHEDULED_DETAILS = "JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS";
    /**
     * Instance state keys written in onSaveInstanceState and read in onCreate and onCreateView.
     */
    private final static String ACTIVITY_IS_IN_FLIGHT_EXTRA_KEY = "web_scheduling_activity_in_flight";
    private final static String START_VIDEO_VISIT_EXTRA_KEY = "extras_startVideoVisit";
    private final static String ACTIVE_COMPOSITE_POPUP_TYPE_KEY = "active component popup type bundle key";
    private final static String POPUP_DIALOG_FRAGMENT_TAG = "composite appointment popup dialog tag";
    private final static String PVG_LOADING_DIALOG_KEY = "appointments.pvgloading";
    private final static String WAS_ARRIVED_APPOINTMENT_EXTRA_KEY = "arrived_appointment";

    /**
     * Request codes for activities started from here. Each is compared in
     * onPostLoginActivityResult or onActivityResult to decide whether to reload, close a popup or
     * finish.
     */
    private final static int APPOINTMENT_CANCELLATION_REQUEST_CODE = 2;
    private final static int WEB_APPOINTMENT_BILL_PAYMENT_REQUEST_CODE = 11;
    private final static int WEB_APPOINTMENT_QUESTIONNAIRES_REQUEST_CODE = 15;
    private final static int TELEHEALTH_WAITING_ROOM_REQUEST_CODE = 17;
    private final static int REQUEST_CODE_VIDEO_VISIT_UPDATE_LINKS = 19;
    private final static int REQUEST_CODE_APPOINTMENT_ARRIVAL_SETUP = 18420;
    /**
     * Result codes returned by the cancellation activity and compared in handleResultCode. 101
     * finishes this screen and 102 reloads it.
     */
    private final static int CANCEL_APPOINTMENT_SUCCESS_CODE = 101;
    private final static int CANCEL_APPOINTMENT_FETCH_APPOINTMENT_CODE = 102;

    private NestedScrollView scrollView;
    private LinearLayout sectionsLayout;
    private VideoCardView videoCard;
    private TextView externalActionsLabel;
    private StartVideoButton videoButton;
    private VideoConnectingView videoConnectingView;
    /**
     * Created in onCreate with this fragment as owner, so it survives configuration changes
     * together with its loaded appointment.
     */
    private AppointmentDetailsViewModel viewModel;
    /**
     * popupType and popupDialogRef are set together in showCompositePopup and cleared together in
     * onDismissed and dismissCompositePopup.
     */
    private CompositeAppointmentSelectionPopupType popupType;
    private WeakReference<AppointmentSelectionDialog> popupDialogRef;
    /**
     * True only when the launch asked to start the video visit. updateVideoButton consumes it once
     * the video button first becomes visible.
     */
    private boolean startVideoOnLoad;
    /**
     * Set when a scheduling or ticket deep link is opened. While it is true, onCreateView and the
     * arrival broadcast skip their reloads.
     */
    private boolean webSchedulingInFlight;
    private final AppointmentLinksLoader linksLoader = new AppointmentLinksLoader();
    private final ScrollRestorer scrollRestorer = new ScrollRestorer();
    private final TelemedicineJoinHandler telemedicineJoinHandler = new TelemedicineJoinHandler(this);
    /**
     * Built during field initialization, so its registerForActivityResult call happens before the
     * fragment is created, as the Activity Result API requires.
     */
    private final NotificationPermissionHandler permissionHandler = new NotificationPermissionHandler();
    /**
     * Becomes true once a video response binds successfully. After that, updateVideoCard only
     * shows the card again instead of reloading the response.
     */
    private boolean videoCardVisible = false;
    /**
     * Stays null when the hosting context does not implement IComponentHost. It is handed to the
     * video card in onCreateView.
     */
    private IComponentHost componentHost;

    private IntentFilter createBroadcastFilter() {
        List<String> actions = new ArrayList<>();
        actions.add(ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED);
        actions.add(ACTION_CLOSE_APPOINTMENT_DETAILS);
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            this.componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(AppointmentDetailsViewModel.class);
        boolean isWaitingToProcessArrival = false;

        // onSaveInstanceState always writes the arrival key, so its presence marks a restore. The
        // in-flight flag is written only when true, and getBoolean returns false when that key is
        // absent.
        if (savedInstanceState != null && savedInstanceState.containsKey(WAS_ARRIVED_APPOINTMENT_EXTRA_KEY)) {
            isWaitingToProcessArrival = savedInstanceState.getBoolean(WAS_ARRIVED_APPOINTMENT_EXTRA_KEY);
            webSchedulingInFlight = savedInstanceState.getBoolean(ACTIVITY_IS_IN_FLIGHT_EXTRA_KEY);
        }

        Activity activity = getActivity();
        Intent intent = activity == null ? null : activity.getIntent();
        startVideoOnLoad = false;

        // Deep-link launches carry a list of Parameter objects instead of typed extras.
        if (intent != null && intent.hasExtra("queryparameters")) {
            List<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            // The same parameter list also supplies the just-scheduled details.
            JustScheduledDetails justScheduledDetails = JustScheduledDetails.Companion.fromParameters(parameters);
            String csn = null;
            boolean isEncrypted = false;
            String organizationId = null;
            boolean arrivedAppointment = false;

            // Parameters are read in order and a later one overrides an earlier one. For example,
            // csn=A then ecsn=B leaves csn B and encrypted true, but ecsn=B followed by
            // isCsnEncrypted=false leaves csn B and encrypted false.
            for (Parameter parameter: parameters) {
                String name = parameter.getName();

                if ("csn".equalsIgnoreCase(name)) {
                    csn = parameter.getValue();

                } else if ("isCsnEncrypted".equalsIgnoreCase(name)) {
                    isEncrypted = Boolean.parseBoolean(parameter.getValue());

                } else if ("ecsn".equalsIgnoreCase(name)) {
                    csn = parameter.getValue();
                    isEncrypted = true;

                } else if ("h2g_org_id".equalsIgnoreCase(name)) {
                    organizationId = parameter.getValue();

                } else if ("ArriveAppointment".equalsIgnoreCase(name)) {
                    // The value must be an integer string: "1" gives true, "0" gives false, and a
                    // non-numeric value makes Integer.parseInt throw NumberFormatException.
                    arrivedAppointment = Integer.parseInt(parameter.getValue()) == 1;

                } else if ("startVideoVisit".equalsIgnoreCase(name)) {
                    boolean launchTelemedicine = Boolean.parseBoolean(parameter.getValue());
                    // Honors the request only on a first launch or when the saved flag is still
                    // true. Once the video visit has started, startVideoOnLoad is false and saved
                    // as false, so recreating the screen does not start the video again.
                    boolean missingOrTrue = savedInstanceState == null || !savedInstanceState.containsKey(START_VIDEO_VISIT_EXTRA_KEY) || savedInstanceState.getBoolean(START_VIDEO_VISIT_EXTRA_KEY);
                    if (launchTelemedicine && missingOrTrue) {
                        startVideoOnLoad = true;
                    }
                }
            }

            // Without a CSN there is no appointment to show, so the host activity is finished.
            if (!StringUtils.isBlank(csn)) {
                // A blank organization id means no remote organization. Otherwise only the id is
                // passed, with no name.
                OrganizationInfo organizationInfo = StringUtils.isBlank(organizationId)
                        ? null
                        : new OrganizationInfo(organizationId, null, true);
                // Deep links carry no wait list entry, so null is passed. The arrival flag and the
                // restored waiting-to-process-arrival flag go through to the view model.
                viewModel.initialize(csn, isEncrypted, organizationInfo, null, justScheduledDetails, arrivedAppointment, isWaitingToProcessArrival);
            } else {
                getActivity().finish();
            }
        } else {
            // Typed-extra launches come from createIntentWithDetails.
            Bundle extras = intent == null ? null : intent.getExtras();

            if (extras != null) {
                try {
                    String csn = extras.getString(EXTRA_CSN);
                    // The casts throw ClassCastException when an extra has another type. That
                    // exception is logged and the view model is left uninitialized.
                    OrganizationInfo organizationInfo = (OrganizationInfo) extras.get(EXTRA_ORG_INFO);
                    WaitListEntry waitListEntry = (WaitListEntry) extras.get(EXTRA_WAIT_LIST_ENTRY);
                    boolean isEncrypted = extras.getBoolean(EXTRA_IS_ENCRYPTED);
                    JustScheduledDetails justScheduledDetails = extras.getParcelable(EXTRA_JUST_SCHEDULED_DETAILS);
                    // Typed-extra launches never request arrival processing, so both arrival flags
                    // are false.
                    viewModel.initialize(csn, isEncrypted, organizationInfo, waitListEntry, justScheduledDetails, false, false);
                } catch (ClassCastException e) {
                    Log.e("MyChartError", "FutureAppointmentFragment - Intent extra passed as the wrong type.");
                }
            }
        }

        // Registered only when a context is available. onDestroy unregisters with the same
        // receiver instance.
        Optional.ofNullable(getContext()).ifPresent(ctx -> BroadcastManager.registerReceiver(ctx, appointmentReceiver, createBroadcastFilter()));
    }

    @Nullable
    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_apt_future_appointment, container, false);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        scrollView = view.findViewById(R.id.wp_future_appointment_scroll_view);
        sectionsLayout = view.findViewById(R.id.wp_future_appointment_sections_linear_layout);
        videoCard = view.findViewById(R.id.wp_video_card_container);
        externalActionsLabel = view.findViewById(R.id.wp_future_appointment_external_actions_unavailable_label);
        videoButton = view.findViewById(R.id.wp_start_video_button);
        videoConnectingView = view.findViewById(R.id.wp_video_connecting_view);
        View bottomSpacer = view.findViewById(R.id.wp_scrollview_bottom_spacer);
        // The host may be null when the activity does not implement IComponentHost.
        videoCard.setComponentHost(componentHost);

        // Runs on every layout pass, so the spacer tracks changes in the floating button's height
        // and visibility, including the first pass after the button has been measured.
        videoButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateBottomSpacer(bottomSpacer));

        // Everything starts hidden, so only what the bindings turn on becomes visible.
        resetViews();

        if (viewModel != null && getContext() != null) {
            if (savedInstanceState != null) {
                // Restores which composite dialog was open before recreation. It is null when none
                // was open.
                popupType = (CompositeAppointmentSelectionPopupType) savedInstanceState.getSerializable(ACTIVE_COMPOSITE_POPUP_TYPE_KEY);
            }
            FragmentManager fragMan = getFragmentManager();
            if (fragMan != null) {
                // A dialog the FragmentManager recreated after a configuration change has lost its
                // listener. It is reattached here, or dismissed when no popup type was saved.
                Fragment dialogFragment = fragMan.findFragmentByTag(POPUP_DIALOG_FRAGMENT_TAG);
                if (dialogFragment instanceof AppointmentSelectionDialog) {
                    AppointmentSelectionDialog dialog = (AppointmentSelectionDialog) dialogFragment;
                    if (popupType == null) {
                        dialog.dismiss();
                    } else {
                        switch (popupType) {
                            case COPAY:
                                if (dialog instanceof CopayDetailDialog) {
                                    ((CopayDetailDialog) dialog).setListener(this);
                                }
                                break;
                            case ECHECKIN:
                                if (dialog instanceof EcheckinDetailDialog) {
                                    ((EcheckinDetailDialog) dialog).setListener(this);
                                }
                                break;
                            case QUESTIONNAIRE:
                                if (dialog instanceof QuestionnaireDetailDialog) {
                                    ((QuestionnaireDetailDialog) dialog).setListener(this);
                                }
                                break;
                        }
                        // The weak reference does not keep the dialog alive after the system
                        // discards it, so every use checks get() for null.
                        popupDialogRef = new WeakReference<>(dialog);
                    }
                }
            }
            // Binding comes before reload so that the events the reload produces reach the new
            // listeners.
            bindViewModel(viewModel);
            // Skipped while a scheduling flow is open, because handleSchedulingResult reloads or
            // loads the appointment when that flow returns.
            if (viewModel != null && !webSchedulingInFlight) {
                viewModel.reload(getContext());
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        Optional.ofNullable(getContext()).ifPresent(ctx -> BroadcastManager.unregisterReceiver(ctx, appointmentReceiver));
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (getContext() == null) {
            return;
        }

        switch (requestCode) {
            case APPOINTMENT_CANCELLATION_REQUEST_CODE:
                handleResultCode(resultCode);
                break;

            case 16:
            case 18:
                handleSchedulingResult(resultCode, data);
                break;

            case 13:
                notifyFutureAppointmentsChanged();
                cancelPopupDialog();
                break;

            case 14:
            case WEB_APPOINTMENT_QUESTIONNAIRES_REQUEST_CODE:
                cancelPopupDialog();
                break;

            case WEB_APPOINTMENT_BILL_PAYMENT_REQUEST_CODE:
                handleCopayResult(data);
                break;
        }
    }

    /**
     * Only the two cancellation result codes do anything. A user who backs out of cancellation
     * returns a different code and leaves the screen unchanged.
     */
    private void handleResultCode(int resultCode) {
        // A successful cancellation tells the appointment list to refresh and closes this screen,
        // since the appointment no longer exists.
        if (resultCode == CANCEL_APPOINTMENT_SUCCESS_CODE && getContext() != null) {
            notifyFutureAppointmentsChanged();
            finishFragment();
        } else if (resultCode == CANCEL_APPOINTMENT_FETCH_APPOINTMENT_CODE && getContext() != null) {
            notifyFutureAppointmentsChanged();
            viewModel.reload(getContext());
        }
    }

    private void cancelPopupDialog() {
        // Does nothing when no dialog was opened or the referenced dialog has been collected.
        if ((popupDialogRef != null) && (popupDialogRef.get() != null)) {
            popupDialogRef.get().cancel();
        }
    }

    @Override
    public void onResume() {
        // Re-syncs the loading dialog with the view model's isLoading value, since a load may have
        // started or finished while the fragment was paused.
        super.onResume();
        if (viewModel != null) {
            Boolean isLoading = viewModel.isLoading.getValue();
            if (isLoading != null && isLoading) {
                if (getContext() != null) {
                    showLoadingDialog(getContext().getString(R.string.wp_generic_loading_info_message));
                }
            } else {
                hideLoadingDialog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the popup type, which may be null, the pending video start, whether arrival was
        // launched, and the scheduling flag. The view model must already exist, because
        // isArrivalLaunched is called on it without a null check.
        super.onSaveInstanceState(outState);
        outState.putSerializable(ACTIVE_COMPOSITE_POPUP_TYPE_KEY, popupType);
        outState.putBoolean(START_VIDEO_VISIT_EXTRA_KEY, startVideoOnLoad);
        outState.putBoolean(WAS_ARRIVED_APPOINTMENT_EXTRA_KEY, viewModel.isArrivalLaunched());

        // Written only when true. onCreate reads it back with getBoolean, which gives false when
        // the key is missing.
        if (webSchedulingInFlight) {
            outState.putBoolean(ACTIVITY_IS_IN_FLIGHT_EXTRA_KEY, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Titles the host activity with the appointments feature name.
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(activity));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed arrival setup restarts location monitoring before the reload, so the
        // reloaded appointment reflects the new monitoring state.
        if (requestCode == REQUEST_CODE_APPOINTMENT_ARRIVAL_SETUP && resultCode == Activity.RESULT_OK) {
            AppointmentLocationManager.resumeMonitoring(getActivity());
            if (viewModel != null && getContext() != null) {
                viewModel.reload(getContext());
            }
        }
        if (requestCode == WEB_APPOINTMENT_QUESTIONNAIRES_REQUEST_CODE && resultCode == Activity.RESULT_OK && viewModel != null && getContext() != null) {
            viewModel.reload(getContext());
        }

        if (requestCode == 13 && resultCode == Activity.RESULT_OK && viewModel != null && getContext() != null) {
            viewModel.reload(getContext());
        }

        // The participants screen reloads on both OK and canceled, so edits made before backing
        // out still show.
        if (requestCode == REQUEST_CODE_VIDEO_VISIT_UPDATE_LINKS && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && viewModel != null && getContext() != null) {
            viewModel.reload(getContext());
        }
    }

    @Override
    public void onCheckinSelected(Appointment appointment) {
        Context ctx = getContext();
        if (ctx == null)
            return;

        // A toast is shown instead of a deep link because the deep link needs the CSN.
        if (StringUtils.isBlank(appointment.getCsn())) {
            // Don't launch if we don't have this info.
            ToastUtil.makeToast(ctx, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> extras = EVisitDeepLinkWebManager.getDeepLinkParams(
                appointment.getCsn(),
                false,
                appointment.getPrimaryOrganizationInfo(),
                appointment.hasEVisit(),
                appointment.isHospitalVisit()
        );
        DeepLinkManager.openDeepLink(ctx, DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, extras));
    }

    @Override
    public void onDetailSelected(Appointment appointment) {
        Context ctx = getContext();
        if (ctx == null || StringUtils.isBlank(appointment.getCsn()))
            return;

        HashMap<String, String> extras = new HashMap<>();
        extras.put("csn", appointment.getCsn());
        if (appointment.getPrimaryOrganizationInfo() != null && appointment.getPrimaryOrganizationInfo().isExternal() && !StringUtils.isBlank(appointment.getPrimaryOrganizationInfo().getOrganizationID())) {
            extras.put("h2g_org_id", appointment.getPrimaryOrganizationInfo().getOrganizationID());
        }
        DeepLinkManager.openDeepLink(ctx, DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS, extras));
    }

    @Override
    public void onCopaySelected(Appointment appointment) {
        Context ctx = getContext();
        if (ctx == null || StringUtils.isBlank(appointment.getCsn()))
            return;

        Intent intent = WebBillPaymentActivity.createVisitPaymentIntent(ctx, appointment.getCsn());
        startActivityForResult(intent, WEB_APPOINTMENT_BILL_PAYMENT_REQUEST_CODE);
    }

    @Override
    public void onOrganizationSelected(String questionnaireUrl, OrganizationInfo organizationInfo) {
        Context ctx = getContext();
        if (ctx == null || StringUtils.isBlank(questionnaireUrl))
            return;

        Intent intent = WebAppointmentQuestionnairesActivity.newIntent(ctx, questionnaireUrl, organizationInfo);

        if (intent != null) {
            startActivityForResult(intent, WEB_APPOINTMENT_QUESTIONNAIRES_REQUEST_CODE);
        } else {
            ToastUtil.makeToast(ctx, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onVisitGuideReady(GetVisitGuideResponse response) {
        if (response == null || getContext() == null) {
            return;
        }

        PdfFragment fragment = PdfFragment.newInstanceFromBytes(getContext(), response.getData(), null, true);
        Intent i = ComponentActivity.createIntent(getContext(), fragment);
        startActivity(i);
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        return true;
    }

    @Override
    public void onDismissed(AppointmentSelectionDialog dialog) {
        this.popupDialogRef = null;
        this.popupType = null;
    }

    /**
     * Closes the open composite dialog, if any, and clears both tracking fields. With no live
     * dialog it changes nothing.
     */
    private void dismissCompositePopup() {
        if (popupDialogRef == null || popupDialogRef.get() == null) {
            return;
        }
        popupDialogRef.get().dismiss();
        popupDialogRef = null;
        popupType = null;
    }

    /**
     * Ensures at most one composite dialog is open by dismissing the previous one first. The type
     * and reference are recorded only when a FragmentManager was available to show the dialog.
     */
    private void showCompositePopup(Appointment appointment, CompositeAppointmentSelectionPopupType popupType) {
        dismissCompositePopup();
        DialogFragment dialog = null;
        switch (popupType) {
            case COPAY:
                dialog = CopayDetailDialog.newInstance(appointment, this);
                break;
            case ECHECKIN:
                dialog = EcheckinDetailDialog.newInstance(appointment, this);
                break;
            case QUESTIONNAIRE:
                dialog = QuestionnaireDetailDialog.newInstance(appointment, this);
                break;
        }

        // Guards the show call; each of the three enum values assigns a dialog, so this is reached
        // only through a null popupType argument.
        if (dialog == null) {
            return;
        }

        FragmentManager fragMan = getFragmentManager();
        if (fragMan != null) {
            dialog.show(fragMan, POPUP_DIALOG_FRAGMENT_TAG);
            // All three dialog types are cast to AppointmentSelectionDialog, so each must extend
            // it.
            popupDialogRef = new WeakReference<>((AppointmentSelectionDialog) dialog);
            this.popupType = popupType;
        }
    }

    /**
     * Bound to the reschedule, prep and reschedule-done events. Nothing opens without a context,
     * an appointment and a CSN.
     */
    private void startScheduling(FutureAppointmentFragment fragment, Appointment appt) {
        if (fragment.getContext() == null || appt == null || StringUtils.isBlank(appt.getCsn())) {
            return;
        }

        // Put a flag up so we know that we came here from the scheduler.
        webSchedulingInFlight = true;
        HashMap<String, String> extras = new HashMap<>();
        extras.put("csn", appt.getCsn());
        // The organization id is sent only for an external organization with a non-blank id,
        // matching onDetailSelected.
        if (appt.getPrimaryOrganizationInfo() != null && appt.getPrimaryOrganizationInfo().isExternal() && !StringUtils.isBlank(appt.getPrimaryOrganizationInfo().getOrganizationID())) {
            extras.put("h2g_org_id", appt.getPrimaryOrganizationInfo().getOrganizationID());
        }
        DeepLinkManager.openDeepLink(fragment.getContext(), DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, extras));
    }

    /**
     * Opens the scheduling deep link in ticket mode with the appointment's ticket id. Unlike
     * startScheduling, it does not require a CSN.
     */
    private void startTicketWorkflow(FutureAppointmentFragment fragment, Appointment appt) {
        Context ctx = fragment.getContext();
        if (ctx == null || appt == null) {
            return;
        }

        // Setting the flag makes the scheduling result path handle this flow as well.
        webSchedulingInFlight = true;
        HashMap<String, String> extras = new HashMap<>();
        extras.put("workflow", "ticket");
        extras.put("tktId", appt.getTicketId());
        if (appt.getPrimaryOrganizationInfo() != null && appt.getPrimaryOrganizationInfo().isExternal() && !StringUtils.isBlank(appt.getPrimaryOrganizationInfo().getOrganizationID())) {
            extras.put("h2g_org_id", appt.getPrimaryOrganizationInfo().getOrganizationID());
        }
        DeepLinkManager.openDeepLink(ctx, DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, extras));
    }

    /**
     * Sizes the spacer to the floating button's height plus one margin above and below. For
     * example, a 16 px margin and a 56 px button give 16 * 2 + 56 = 88 px. A hidden button, or one
     * not yet measured (height 0), hides the spacer.
     */
    private void updateBottomSpacer(View bottomSpacer) {
        // Make sure the floating video button doesn't cover content.
        if (videoButton.getVisibility() == View.VISIBLE && videoButton.getHeight() != 0) {
            // Force the spacer to occupy the floating button's height plus some margin space.
            int spacerExtraHeight = 0;
            if (getContext() != null) {
                // Without a context the extra margin stays 0, and the spacer matches the button
                // height exactly.
                spacerExtraHeight = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin));
            }
            bottomSpacer.getLayoutParams().height = spacerExtraHeight * 2 + videoButton.getHeight();
            bottomSpacer.setVisibility(View.VISIBLE);
        } else {
            // Otherwise we don't need to do any padding.
            bottomSpacer.setVisibility(View.GONE);
        }
    }

    private void bindViewModel(AppointmentDetailsViewModel viewModel) {
        // Clears every listener this fragment registered before, so binding again after the view
        // is recreated does not duplicate callbacks.
        PEBindingManager.unregister(this);
        bindSectionList(viewModel);
        bindStatusObservers(viewModel);
        bindWaitListObservers(viewModel);
        bindPopupObservers(viewModel);
        bindDetailObservers(viewModel);
        bindActionObservers(viewModel);
        bindSelectionObservers(viewModel);
        bindLoadingObservers(viewModel);
        // Also wires the notification prompt to the arrival banner event.
        permissionHandler.checkNotificationPermissionFor(viewModel);
    }

    /**
     * Each event passes the fragment as the first argument, so static methods and bound instance
     * methods share one listener shape.
     */
    private void bindDetailObservers(AppointmentDetailsViewModel vm) {
        vm.noChangeEvent.bind(this, FutureAppointmentFragment::showChangeDialog);
        vm.rescheduleEvent.bind(this, this::startScheduling);
        vm.directCancelEvent.bind(this, FutureAppointmentFragment::startCancelAppointment);
        vm.requestCancelEvent.bind(this, FutureAppointmentFragment::requestCancelAppointment);
        vm.callCancelEvent.bind(this, FutureAppointmentFragment::showCallToCancel);
        vm.noCancellationEvent.bind(this, FutureAppointmentFragment::showCancelError);
        vm.shareEvent.bind(this, FutureAppointmentFragment::startLocationArrival);
        vm.checkInCompleteEvent.bind(this, this::startTicketWorkflow);
    }

    private void bindStatusObservers(AppointmentDetailsViewModel vm) {
        // The loading state drives the loading dialog, and the refresh event closes the screen.
        vm.isLoading.bindAndNotify(this, FutureAppointmentFragment::showLoadingState);
        vm.refreshEvent.bind(this, FutureAppointmentFragment::closeFragment);
        vm.organizationInfoEvent.bind(this, this::onOrganizationInfo);
        vm.justScheduledEvent.bind(this, this::onJustScheduled);
    }

    /**
     * Location opens a map, details add a calendar entry, the phone event opens a web page and the
     * link event shows a titled alert.
     */
    private void bindPopupObservers(AppointmentDetailsViewModel vm) {
        vm.locationEvent.bind(this, FutureAppointmentFragment::showAppointmentLink);
        vm.detailsEvent.bind(this, this::showAppointmentConfirmation);
        vm.phoneEvent.bind(this, FutureAppointmentFragment::openWebPage);
        vm.linkEvent.bind(this, FutureAppointmentFragment::showAlert);
    }

    /**
     * Mirrors the view model's section list into sectionsLayout. Each child view's index equals
     * its entry's index in the list, and hidden sections still occupy a child slot, which the
     * insert, delete and replace handlers rely on.
     */
    private void bindSectionList(AppointmentDetailsViewModel vm) {
        vm.sections.sectionItems.bindAndNotify(this, new IPEListEventListener<FutureAppointmentFragment, AppointmentDetailsViewModel.SectionManager.SectionEntry>() {

            @Override
            public void onChange(FutureAppointmentFragment host, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> oldItems, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> newItems) {
                rebuildSections(host, oldItems, newItems);
            }

            @Override
            public void onReplace(FutureAppointmentFragment host, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> oldItems, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> newItems, PEIndexRange oldRange, PEIndexRange newRange) {
                replaceSectionViews(host, oldItems, newItems, oldRange, newRange);
            }

            @Override
            public void onDelete(FutureAppointmentFragment host, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> oldItems, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> newItems, PEIndexRange range) {
                removeSectionViews(host, oldItems, newItems, range);
            }

            @Override
            public void onInsert(FutureAppointmentFragment host, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> oldItems, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> newItems, PEIndexRange range) {
                insertSectionViews(host, oldItems, newItems, range);
            }

            // Replaces every child with a fresh view per entry. Each section class must be a View
            // with a constructor taking only a Context and must implement WhileYouWaitBindable;
            // otherwise an Error is thrown and the app crashes.
            public void rebuildSections(FutureAppointmentFragment host, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> oldList, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> newList) {
                host.sectionsLayout.removeAllViews();
                // Holds the current scroll position for 100 ms so that removing and re-adding the
                // children does not jump the scroll view.
                host.scrollRestorer.restoreScroll(100);
                // Create a view for every new section type that we have.
                for (AppointmentDetailsViewModel.SectionManager.SectionEntry sectionEntry : newList) {
                    try {
                        Class sectionViewClass = sectionEntry.sectionType.getSectionViewClass();
                        Constructor<View> ctor = sectionViewClass.getDeclaredConstructor(Context.class);
                        View sectionView = ctor.newInstance(getContext());
                        sectionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        AppointmentLoadCallbacks sectionVm = sectionEntry.viewModel;
                        // An entry with no view model still gets a hidden child, so later indices
                        // stay aligned with the list.
                        if (sectionVm == null) {
                            // If there is no view model for this view, don't show the section.
                            sectionView.setVisibility(View.GONE);
                        } else {
                            ((WhileYouWaitBindable) sectionView).setViewModel(sectionVm);
                        }
                        sectionsLayout.addView(sectionView);
                    } catch (Exception e) {
                        throw new Error("FutureAppointmentFragment - The class that is implementing IFutureDetailsSectionView must extend from View. Also, it must contain the constructor that has Context as its only parameter. That is not enforced, but we need that constructor to enable abstract instantiation via reflection. Original exception: " + e.toString() + " at " + e.getStackTrace()[0].toString());
                    }
                }
            }

            // Removes children from the end of the range back to its start, so each removal leaves
            // the lower indices still to be removed unchanged. For example, start 2 and end 4
            // removes index 3 and then index 2. Indices that are negative or past the last child
            // are skipped.
            public void removeSectionViews(FutureAppointmentFragment host, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> oldItems, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> newItems, PEIndexRange range) {
                for(int i = range.getEnd() - 1; i >= range.getStart(); i--) {
                    if (i >= 0 && sectionsLayout.getChildAt(i) != null) {
                        sectionsLayout.removeViewAt(i);
                    }
                }
            }

            // Adds a view for each new entry at the same index it has in newItems, in ascending
            // order. For example, start 1 and length 2 adds at 1 and then at 2, pushing the old
            // child at 1 to 3.
            public void insertSectionViews(FutureAppointmentFragment host, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> oldItems, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> newItems, PEIndexRange range) {
                host.scrollRestorer.restoreScroll(100);
                // Create a view for every new section inserted.
                for (int i = range.getStart(); i < range.getStart() + range.getLength(); i++) {
                    try {
                        AppointmentDetailsViewModel.SectionManager.SectionEntry newSection = newItems.get(i);
                        Class viewType = newSection.sectionType.getSectionViewClass();
                        Constructor<View> ctor = viewType.getDeclaredConstructor(Context.class);
                        View sectionView = ctor.newInstance(getContext());
                        sectionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        AppointmentLoadCallbacks sectionVm = newSection.viewModel;
                        if (sectionVm == null) {
                            // If there is no view model for this view, don't show the section.
                            sectionView.setVisibility(View.GONE);
                        } else {
                            ((WhileYouWaitBindable)sectionView).setViewModel(sectionVm);
                        }
                        sectionsLayout.addView(sectionView,i);
                    } catch (Exception e) {
                        throw new Error("FutureAppointmentFragment - The class that is implementing IFutureDetailsSectionView must extend from View. Also, it must contain the constructor that has Context as its only parameter. That is not enforced, but we need that constructor to enable abstract instantiation via reflection. Original exception: " + e.toString() + " at " + e.getStackTrace()[0].toString());
                    }
                }
            }

            // Removes the old range from the end back to its start, then inserts views for the new
            // range at their newItems indices, keeping child positions aligned with the list.
            public void replaceSectionViews(FutureAppointmentFragment host, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> oldItems, List<AppointmentDetailsViewModel.SectionManager.SectionEntry> newItems, PEIndexRange oldRange, PEIndexRange newRange) {
                // Remove the old range of views
                for (int i = oldRange.getEnd() - 1; i >= oldRange.getStart(); i--) {
                    sectionsLayout.removeViewAt(i);
                }

                host.scrollRestorer.restoreScroll(100);

                // Create a view for every new section inserted.
                for (int i = newRange.getStart(); i < newRange.getStart() + newRange.getLength(); i++) {
                    try {
                        AppointmentDetailsViewModel.SectionManager.SectionEntry newSection = newItems.get(i);
                        Class viewType = newSection.sectionType.getSectionViewClass();
                        Constructor<View> ctor = viewType.getDeclaredConstructor(Context.class);
                        View sectionView = ctor.newInstance(FutureAppointmentFragment.this.getContext());
                        sectionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        AppointmentLoadCallbacks sectionVm = newSection.viewModel;
                        if (sectionVm == null) {
                            // If there is no view model for this view, don't show the section.
                            sectionView.setVisibility(View.GONE);
                        } else {
                            ((WhileYouWaitBindable) sectionView).setViewModel(sectionVm);
                        }
                        sectionsLayout.addView(sectionView, i);
                    } catch (Exception e) {
                        throw new Error("FutureAppointmentFragment - The class that is implementing IFutureDetailsSectionView must extend from View. Also, it must contain the constructor that has Context as its only parameter. That is not enforced, but we need that constructor to enable abstract instantiation via reflection. Original exception: " + e.toString() + " at " + e.getStackTrace()[0].toString());
                    }
                }
            }
            });
        // Shows or hides the label for external actions that are unavailable.
        vm.externalBanner.bindAndNotify(this, FutureAppointmentFragment::updateErrorLabel);
    }

    /**
     * Opens the video visit participants screen through a deep-link intent. An external
     * organization also sends its id, name and logo URL. The result returns with request code 19,
     * which reloads on OK or canceled.
     */
    private void openVideoVisitParticipants(FutureAppointmentFragment fragment, Appointment appointment) {
        Context ctx = fragment.getContext();
        if (ctx == null || appointment == null || StringUtils.isBlank(appointment.getCsn())) {
            return;
        }

        HashMap<String, String> extras = new HashMap<>();
        extras.put("csn", appointment.getCsn());

        OrganizationInfo organizationInfo = appointment.getPrimaryOrganizationInfo();
        if (organizationInfo != null && organizationInfo.isExternal()) {
            extras.put("h2g_org_id", organizationInfo.getOrganizationID());
            extras.put("remoteOrgName", organizationInfo.getOrganizationName());
            extras.put("remoteOrgLogoUrl", organizationInfo.getOrganizationLogoUrl());
        }

        startActivityForResult(
                DeepLinkManager.createDeepLinkIntent(
                        DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.VIDEO_VISIT_PARTICIPANTS, extras),
                        ctx
                ),
                REQUEST_CODE_VIDEO_VISIT_UPDATE_LINKS
        );
    }

    /**
     * Wait list events show the outcome of an offer response, scheduling failures, the removal
     * confirmation, add and remove failures, and the accept and decline actions.
     */
    private void bindWaitListObservers(AppointmentDetailsViewModel viewModel) {
        viewModel.offerResponseEvent.bind(this, FutureAppointmentFragment::handleActionResult);
        viewModel.errorEvent.bind(this, FutureAppointmentFragment::showSchedulingFailed);
        viewModel.refreshAllEvent.bind(this, FutureAppointmentFragment::confirmWaitListRemoval);
        viewModel.alertEvent.bind(this, FutureAppointmentFragment::showWaitListAddFailureAlert);
        viewModel.warningEvent.bind(this, FutureAppointmentFragment::showWaitListRemoveFailureAlert);
        viewModel.waitListAddedEvent.bind(this, FutureAppointmentFragment::acceptOffer);
        viewModel.waitListRemovedEvent.bind(this, FutureAppointmentFragment::declineOffer);
    }

    /**
     * Most events carry an Appointment that the static adapters ignore when null.
     */
    private void bindActionObservers(AppointmentDetailsViewModel viewModel) {
        viewModel.joinEvent.bind(this, FutureAppointmentFragment::showConfirmationErrorAlert);
        viewModel.visitStartEvent.bind(this, FutureAppointmentFragment::onPayBill);
        viewModel.telemedicineEvent.bind(this, FutureAppointmentFragment::onCheckInRequested);
        viewModel.arrivedEvent.bind(this, FutureAppointmentFragment::onCheckInRequested);
        viewModel.dismissEvent.bind(this, FutureAppointmentFragment::onEcheckinRequested);
        viewModel.videoEvent.bind(this, FutureAppointmentFragment::onDetailRequested);
        viewModel.arrivalNoticeEvent.bind(this, FutureAppointmentFragment::onMessagesRequested);
        viewModel.clearEvent.bind(this, new IPEEventListener<FutureAppointmentFragment>() {
           @Override
           public void onEvent(FutureAppointmentFragment host) {
               // Opens the arrival setup screen. Its result returns with
               // REQUEST_CODE_APPOINTMENT_ARRIVAL_SETUP to onActivityResult.
               launchArrivalSetup(host);
           }

           public void launchArrivalSetup(FutureAppointmentFragment fragment) {
                if (fragment.getContext() == null) {
                   return;
                }

                // Arrival setup needs the session's user context. Without one, nothing opens.
                UserContext context = ContextProvider.get().getUserContext(SessionState.getServer(), SessionState.getAuthenticateResponse());
                if (context != null) {
                    fragment.startActivityForResult(AppointmentArrivalSetupActivity.createIntent(fragment.getContext(), context), REQUEST_CODE_APPOINTMENT_ARRIVAL_SETUP);
                }
            }
        });
        viewModel.externalBannerEvent.bind(this, FutureAppointmentFragment::showToast);
        viewModel.externalLinkEvent.bind(this, FutureAppointmentFragment::onOrganizationSelected);
        viewModel.refreshRequestEvent.bind(this, FutureAppointmentFragment::showLoadingPopup);
        viewModel.linksLoadedEvent.bind(this, FutureAppointmentFragment::setAppointmentLinksListener);
        viewModel.customFeatureEvent.bind(this, this::launchCustomFeatureFromState);
        viewModel.arrivalModeEvent.bind(this, this::updatePopupAppointment);
        viewModel.unavailableEvent.bind(this, FutureAppointmentFragment::onTelemedicineAppointment);
        viewModel.confirmEvent.bind(this, this::openVideoVisitParticipants);
        viewModel.prepEvent.bind(this, this::startScheduling);
        viewModel.rescheduleDoneEvent.bind(this, this::startScheduling);
    }

    private void bindSelectionObservers(AppointmentDetailsViewModel vm) {
        vm.featureActionEvent.bind(this, this::launchCustomFeature);
    }

    /**
     * The video button follows the start button's visibility, and the video card follows
     * canCheckIn.
     */
    private void bindLoadingObservers(AppointmentDetailsViewModel viewModel) {
        viewModel.startVideoButton.getVisible().bindAndNotify(this, this::updateVideoButton);
        viewModel.canCheckIn.bindAndNotify(this, this::updateVideoCard);
    }

    /**
     * Each static adapter below drops a null appointment and forwards the rest to an instance
     * method on the fragment it receives.
     */
    private static void onPayBill(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.onCopaySelected(appointment);
        }
    }

    private static void onCopayRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.showCompositePopup(appointment, CompositeAppointmentSelectionPopupType.COPAY);
        }
    }

    private static void onCheckInRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.onCheckinSelected(appointment);
        }
    }

    private static void onEcheckinRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.showCompositePopup(appointment, CompositeAppointmentSelectionPopupType.ECHECKIN);
        }
    }

    private static void onMessagesRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.openMessages(appointment);
        }
    }

    private static void onDetailRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.onDetailSelected(appointment);
        }
    }

    private static void onQuestionnaireAppointment(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment != null) {
            fragment.showCompositePopup(appointment, CompositeAppointmentSelectionPopupType.QUESTIONNAIRE);
        }
    }

    /**
     * Opens the messages feature deep link. The appointment argument is not used in building it.
     */
    public void openMessages(Appointment appointment) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        DeepLinkManager.openDeepLink(context, new WPAPIActivityIdentifier.Messages().deepLinkUrl());
    }

    /**
     * Picks one of four messages. The proxy wording, which includes the viewed patient's nickname,
     * applies when the signed-in user is not a patient or is viewing someone other than index 0.
     * The organization wording applies when a remote organization with a non-blank name is known.
     */
    private void showAppointmentUnavailableAlert(@Nullable OrganizationInfo remoteOrganizationInfo) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (SessionState.getCurrentPatientAccess() != null && SessionState.getAuthenticateResponse() != null && (!SessionState.getAuthenticateResponse().isPatient() || SessionState.getCurrentUserIndex() != 0)) {
            if (remoteOrganizationInfo != null && !StringUtils.isBlank(remoteOrganizationInfo.getOrganizationName())) {
                String detailsMessage = context.getString(R.string.wp_alert_message_appt_details_not_available_org_proxy, remoteOrganizationInfo.getOrganizationName(), SessionState.getCurrentPatientAccess().getNickname());
                displayOkAlertForFragment(detailsMessage, context.getString(R.string.wp_alert_title_details_not_available), true);
            } else {
                String detailsMessage = context.getString(R.string.wp_alert_message_appt_details_not_available_proxy, SessionState.getCurrentPatientAccess().getNickname());
                displayOkAlertForFragment(detailsMessage, context.getString(R.string.wp_alert_title_details_not_available), true);
            }
        } else {
            if (remoteOrganizationInfo != null && !StringUtils.isBlank(remoteOrganizationInfo.getOrganizationName())) {
                String detailsMessage = context.getString(R.string.wp_alert_message_appt_details_not_available_org, remoteOrganizationInfo.getOrganizationName());
                displayOkAlertForFragment(detailsMessage, context.getString(R.string.wp_alert_title_details_not_available), true);
            } else {
                displayOkAlertForFragment(R.string.wp_alert_message_appt_details_not_available, R.string.wp_alert_title_details_not_available, true);
            }
        }
    }

    /**
     * Shows an alert only when the display manager produces a message with non-empty text for
     * these details.
     */
    private void showJustScheduledAlert(@Nullable JustScheduledDetails justScheduledDetails) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        AppointmentDisplayManager.JustScheduledAlerts alerts = AppointmentDisplayManager.getJustScheduledAlerts(justScheduledDetails, false);
        if (alerts.message != null && !StringUtils.isNullOrEmpty(alerts.message.getText(context))) {
            displayOkAlertForFragment(alerts.message.getText(context), alerts.title.getText(context), true);
        }
    }

    /**
     * Direct cancellation. It differs from requestCancelAppointment only in the boolean passed to
     * the cancel intent, and both return through request code 2.
     */
    private static void startCancelAppointment(FutureAppointmentFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }

        fragment.startActivityForResult(CancelAppointmentActivity.createIntent(context, appointment, true), APPOINTMENT_CANCELLATION_REQUEST_CODE);
    }

    private static void requestCancelAppointment(FutureAppointmentFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }

        fragment.startActivityForResult(CancelAppointmentActivity.createIntent(context, appointment, false), APPOINTMENT_CANCELLATION_REQUEST_CODE);
    }

    /**
     * The change type the user picks in the dialog goes to the view model through
     * changeAppointment.
     */
    private static void showChangeDialog(FutureAppointmentFragment fragment) {
        if (fragment.getContext() != null) {
            AppointmentDialogs.showChangeAppointmentDialog(fragment.getContext(), type -> changeAppointment(fragment, type));
        }
    }

    /**
     * Starts self-arrival for the appointment from its arrival window start date. It uses
     * context.startActivity, so no result returns to this fragment.
     */
    private static void startLocationArrival(FutureAppointmentFragment fragment, Appointment appt) {
        Context context = fragment.getContext();
        if (context == null || appt == null) {
            return;
        }

        context.startActivity(
                AppointmentLocationManager.createSelfArrivalIntent(context,
                        appt.getCsn(),
                        MonitoredForArrivalAppointment.getArrivalWindowStartDate(appt),
                        SessionState.getCurrentPatientAccess(),
                        false,
                        true)
        );
    }

    /**
     * Shows the join handler's e-check-in dialog for the view model's current appointment; the
     * appt argument is not read.
     */
    private static void startTelemedicineCheck(FutureAppointmentFragment fragment, Appointment appt) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }

        fragment.telemedicineJoinHandler.showEcheckinDialog(context);
    }

    /**
     * Shows the video button and wires its click to the join check. If the launch asked to start
     * the video, the request is consumed here once, so a later visibility change does not start it
     * again.
     */
    private void updateVideoButton(FutureAppointmentFragment fragment, Boolean isLoading, Boolean isVisible) {
        if (isVisible != null && isVisible) {
            fragment.videoButton.setVisibility(View.VISIBLE);
            // Both the click and the automatic start go through evaluateVideoVisit, so they make
            // the same checks.
            videoButton.setOnClickListener(view -> onVideoButtonClicked(fragment, view));
            if (fragment.viewModel != null) {
                fragment.videoButton.setViewModel(fragment.viewModel.startVideoButton);
            }
            if (startVideoOnLoad) {
                startVideoOnLoad = false;
                fragment.telemedicineJoinHandler.evaluateVideoVisit();
            }
        } else {
            fragment.videoButton.setVisibility(View.GONE);
        }
    }


    private static void onVideoButtonClicked(FutureAppointmentFragment fragment, View btn) {
        fragment.telemedicineJoinHandler.evaluateVideoVisit();
    }

    /**
     * The first time the card should appear, it waits for the video response to load and onChanged
     * shows it. After a successful bind the card is only made visible again.
     */
    private void updateVideoCard(FutureAppointmentFragment fragment, Boolean isLoading, Boolean isVisible) {
        if (isVisible != null && isVisible) {
            if (videoCardVisible) {
                videoCard.setVisibility(View.VISIBLE);
            } else {
                loadVideoResponse();
            }
        } else {
            videoCard.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts the wait list offer through the view model. A null entry or a detached fragment does
     * nothing.
     */
    private static void acceptOffer(FutureAppointmentFragment fragment, WaitListEntry waitListEntry) {
        Context ctx = fragment.getContext();
        if (ctx == null || waitListEntry == null ) {
            return;
        }

        if (fragment.viewModel != null) {
            fragment.viewModel.acceptOffer(ctx, waitListEntry);
        }
    }

    /**
     * The link text is used as the questionnaire URL, so a blank text opens nothing.
     */
    private static void onOrganizationSelected(FutureAppointmentFragment fragment, AppointmentDetailsViewModel.OrganizationLink link) {
        if (link != null && !StringUtils.isBlank(link.text)) {
            fragment.onOrganizationSelected(link.text, link.organization);
        }
    }

    /**
     * Opens a map only when the host is the activity type TextViewUtil.openMapLocation expects and
     * location data is present. The location's name and coordinates are passed, with no address.
     */
    private static void showAppointmentLink(FutureAppointmentFragment fragment, AppointmentDetailsViewModel.LocationData locationData) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof MyChartActivity) {
            if (locationData != null) {
                TextViewUtil.openMapLocation((MyChartActivity) activity, locationData.name, null, locationData.latLng.latitude, locationData.latLng.longitude);
            }
        }
    }

    private static void removeFromWaitList(FutureAppointmentFragment fragment) {
        if (fragment.viewModel != null) {
            fragment.viewModel.removeFromWaitList();
        }
    }

    /**
     * The three failure alerts below ignore the server response and show a fixed alert.
     */
    private static void showWaitListRemoveFailureAlert(FutureAppointmentFragment fragment, ServerResponse response) {
        if (fragment.getContext() != null) {
            AppointmentDisplayManager.waitListRemoveFailureAlert(fragment.getContext()).show(fragment.getContext());
        }
    }

    private static void showConfirmationErrorAlert(FutureAppointmentFragment fragment, ServerResponse response) {
        if (fragment.getContext() != null) {
            AppointmentDisplayManager.confirmationErrorAlert(fragment.getContext()).show(fragment.getContext());
        }
    }

    private static void showWaitListAddFailureAlert(FutureAppointmentFragment fragment, ServerResponse response) {
        if (fragment.getContext() != null) {
            AppointmentDisplayManager.waitListAddFailureAlert(fragment.getContext()).show(fragment.getContext());
        }
    }

    /**
     * Asks for confirmation before the view model removes the entry from the wait list.
     */
    private static void confirmWaitListRemoval(FutureAppointmentFragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }

        AppointmentDialogs.showWaitListRemovalDialog(context, () -> removeFromWaitList(fragment));
    }

    /**
     * Requests calendar access first. CalendarAddCallback receives this fragment, the activity and
     * the appointment to continue once access is decided.
     */
    private void showAppointmentConfirmation(FutureAppointmentFragment fragment, Appointment appointment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || appointment == null) {
            return;
        }
        CalendarUtil.requestCalendarAccess(activity, new CalendarAddCallback(this, activity, appointment, fragment));
    }

    private static void showCancelError(FutureAppointmentFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }
        AppointmentDialogs.showCancelErrorDialog(context, appointment);
    }

    private static void showCallToCancel(FutureAppointmentFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }
        AppointmentDialogs.showCallToCancelDialog(context, appointment);
    }

    /**
     * Skips a null toast or one whose text is blank.
     */
    private static void showToast(FutureAppointmentFragment fragment, DisplayText toast) {
        Context context = fragment.getContext();
        if (context == null || toast == null || StringUtils.isBlank(toast.getText(context))) {
            return;
        }

        ToastUtil.makeToastFromCharSequence(context,toast.getText(context), Toast.LENGTH_SHORT).show();
    }

    /**
     * The header is not used. The label shows the message text, and a null or blank message hides
     * it.
     */
    private static void updateErrorLabel(FutureAppointmentFragment fragment, DisplayText header, DisplayText message) {
        if (message == null || fragment.getContext() == null || StringUtils.isBlank(message.getText(fragment.getContext()))) {
            fragment.externalActionsLabel.setVisibility(View.GONE);
        } else {
            fragment.externalActionsLabel.setText(message.getText(fragment.getContext()));
            fragment.externalActionsLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also refreshes the patient's alerts, so alert counts elsewhere reflect the failed
     * scheduling.
     */
    private static void showSchedulingFailed(FutureAppointmentFragment fragment, ServerResponse response) {
        if (fragment.getContext() != null) {
            AppointmentDialogs.showSchedulingFailedDialog(fragment.getContext());
            AlertManager.getInstance().refreshPatient(fragment.getContext(), SessionState.getCurrentPatientAccess());
        }
    }

    /**
     * Shows the pair as a titled alert, with first as the title and second as the message.
     */
    private static void showAlert(FutureAppointmentFragment fragment, AppointmentDetailsViewModel.TextPair ids) {
        if (fragment.getContext() != null && ids != null) {
            AlertDialogs.showTitledMessageText(fragment.getContext(), ids.first, ids.second);
        }
    }

    /**
     * Skipped when the fragment is detached.
     */
    private void notifyFutureAppointmentsChanged() {
        Optional.ofNullable(getContext()).ifPresent(this::broadcastFutureRefresh);
    }

    /**
     * Tells the appointment list to refresh and marks the host activity's result as OK, so the
     * screen that opened this one can also see that appointments changed.
     */
    private void broadcastFutureRefresh(Context ctx) {
        BroadcastManager.sendBroadcast(ctx, "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS");
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Reloads only when the payment screen reports that a copay was paid. A missing extra reads as
     * false and leaves the screen unchanged.
     */
    private void handleCopayResult(final Intent data) {
        if (data == null || viewModel == null || getContext() == null) {
            return;
        }

        final BaseBundle extras = data.getExtras();
        if (extras == null)
            return;

        if (extras.getBoolean("CopayPaymentMade")) {
            cancelPopupDialog();
            viewModel.reload(getContext());
        }
    }

    /**
     * Shows the offer response dialog, then refreshes the appointment list and the patient's
     * alerts, since accepting or declining changes both.
     */
    private static void handleActionResult(FutureAppointmentFragment fragment, AppointmentListViewModel.OfferResponse response) {
        if (fragment.getContext() != null && response != null) {
            AppointmentDialogs.showOfferResponseDialog(fragment.getContext(), response.response, response.accepted);
            // Alert the future appt list that the appointment list changed.
            fragment.notifyFutureAppointmentsChanged();
            AlertManager.getInstance().refreshPatient(fragment.getContext(), SessionState.getCurrentPatientAccess());
        }
    }

    private static void changeAppointment(FutureAppointmentFragment fragment, AppointmentService.ChangeAppointmentType type) {
        if (fragment.viewModel != null) {
            fragment.viewModel.changeAppointment(type);
        }
    }

    private static void declineOffer(FutureAppointmentFragment fragment, WaitListEntry waitListEntry) {
        Context ctx = fragment.getContext();
        if (ctx == null || waitListEntry == null) {
            return;
        }
        if (fragment.viewModel != null) {
            fragment.viewModel.declineOffer(ctx, waitListEntry);
        }
    }

    private static void closeFragment(FutureAppointmentFragment fragment) {
        fragment.finishFragment();
    }

    /**
     * Shows the loading dialog only for a true value with a context attached. A null or false
     * value, or a missing context, hides it.
     */
    private static void showLoadingState(FutureAppointmentFragment fragment, Boolean oldValue, Boolean newValue) {
        if (fragment.getContext() != null && newValue != null && newValue) {
            fragment.showLoadingDialog(fragment.getContext().getString(R.string.wp_generic_loading_info_message));
        } else {
            fragment.hideLoadingDialog();
        }
    }

    /**
     * Opens the URL only when the host activity has the type TextViewUtil.openLink requires.
     */
    private static void openWebPage(FutureAppointmentFragment fragment, String url) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof MyChartActivity) {
            TextViewUtil.openLink((MyChartActivity) activity, url);
        }
    }

    /**
     * The dialog reports back through onVisitGuideReady. It is kept across configuration changes
     * by setRetainInstance and tagged so it can be found again.
     */
    private static void showLoadingPopup(FutureAppointmentFragment fragment) {
        VisitGuideLoadingDialog dialog = VisitGuideLoadingDialog.newInstance();
        dialog.setListener(fragment);

        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        dialog.setRetainInstance(true);
        dialog.show(activity.getSupportFragmentManager(), PVG_LOADING_DIALOG_KEY);
    }

    /**
     * The fragment argument equals this, so the alert is shown from this instance.
     */
    private void onJustScheduled(FutureAppointmentFragment fragment, JustScheduledDetails details) {
        showJustScheduledAlert(details);
    }

    private static void setAppointmentLinksListener(FutureAppointmentFragment fragment, ImagesLoadedListener listener) {
        fragment.linksLoader.loadAppointmentLinks(listener);
    }

    /**
     * Prefers launching the feature's own intent. When the feature gives no intent, it launches
     * with the accompanying feature list instead. A non-Activity context does nothing.
     */
    private void launchCustomFeature(FutureAppointmentFragment fragment, AppointmentDetailsViewModel.FeatureWithList featureDetails) {
        Context context = getContext();
        if (featureDetails == null || !(context instanceof Activity)) {
            return;
        }
        CustomFeature feature = featureDetails.feature;
        Intent intent = feature.createIntent(context);
        if (intent != null) {
            feature.launchInActivity((Activity) context, intent);
        } else {
            feature.launch((Activity) context, featureDetails.featureList, null);
        }
    }

    /**
     * Same launch rule as launchCustomFeature, used for the custom feature event instead of the
     * feature action event.
     */
    private void launchCustomFeatureFromState(FutureAppointmentFragment fragment, AppointmentDetailsViewModel.FeatureWithList featureDetails) {
        Context context = getContext();
        if (featureDetails == null || !(context instanceof Activity)) {
            return;
        }
        CustomFeature feature = featureDetails.feature;
        Intent intent = feature.createIntent(context);
        if (intent != null) {
            feature.launchInActivity((Activity) context, intent);
        } else {
            feature.launch((Activity) context, featureDetails.featureList, null);
        }
    }

    /**
     * Handles results of request codes 16 and 18. OK always notifies the appointment list. When a
     * scheduling flow was open and data came back, it loads the appointment by the returned
     * encrypted CSN and shows the just-scheduled alert.
     */
    private void handleSchedulingResult(int resultCode, @Nullable Intent data) {
        if (getContext() == null) { return; }

        if (resultCode == Activity.RESULT_OK) {
            notifyFutureAppointmentsChanged();
            if (viewModel != null && data != null && webSchedulingInFlight) {
                // The true argument marks the returned CSN as encrypted, matching the "eCSN" extra
                // name.
                viewModel.loadAppointmentById(getContext(), data.getStringExtra("eCSN"), true);
                JustScheduledDetails justScheduledDetails = data.getParcelableExtra(EXTRA_JUST_SCHEDULED_DETAILS);
                viewModel.setJustScheduledDetails(justScheduledDetails);
                viewModel.showJustScheduled();
            }
        } else {
            // On any non-OK result, the suppressed reload runs now and the flag is cleared, so
            // later broadcasts and view creation reload again.
            if (webSchedulingInFlight) {
                if (viewModel != null) {
                    viewModel.reload(getContext());
                    webSchedulingInFlight = false;
                }
            }
        }
    }

    /**
     * A null appointment closes the composite popup. Otherwise an open popup switches its
     * selection to the given appointment.
     */
    private void updatePopupAppointment(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment == null) {
            dismissCompositePopup();
        } else if (!(fragment.popupDialogRef == null || fragment.popupDialogRef.get() == null)) {
            fragment.popupDialogRef.get().selectAppointment(appointment);
        }
    }

    private static void onTelemedicineAppointment(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment == null) {
            return;
        }
        fragment.openTelemedicine(appointment);
    }

    private void openTelemedicine(Appointment appointment) {
        // Launches the video visit with the appointment's hardware test id, which differs from the
        // id used by TelemedicineJoinHandler.startTelemedicine.
        TelemedicineUtil.launchVideoVisit(appointment, appointment.getHardwareTestFdiId(), getActivity());
    }

    private void onOrganizationInfo(FutureAppointmentFragment fragment, OrganizationInfo info) {
        showAppointmentUnavailableAlert(info);
    }

    @Override
    public void onChanged(VideoResponse videoResponse) {
        if (videoCard.bind(videoResponse)) {
            videoCard.setVisibility(View.VISIBLE);
            videoCardVisible = true;
        } else {
            videoCard.setVisibility(View.GONE);
        }
    }

    /**
     * The view model is scoped to the activity, so other fragments of the same activity share its
     * data. Observing with the view lifecycle owner removes the observer when this view is
     * destroyed. getActivity must be non-null here.
     */
    private void loadVideoResponse() {
        VideoResponseViewModel vm = new ViewModelProvider(getActivity()).get(VideoResponseViewModel.class);
        vm.getVideoLiveData(SessionState.getPatientContext(), "VideoVisitHowToMobile").observe(getViewLifecycleOwner(), this);
    }

    /**
     * Hides the video button, connecting view, video card and external label and removes all
     * section views, leaving the bindings to show what applies.
     */
    private void resetViews() {
        sectionsLayout.removeAllViews();
        videoButton.setVisibility(View.GONE);
        externalActionsLabel.setVisibility(View.GONE);
        videoConnectingView.setVisibility(View.GONE);
        videoCard.setVisibility(View.GONE);
    }

    /**
     * Loads the custom upcoming-appointment links and their images, then tells the most recent
     * listener once loading has finished or failed.
     */
    private class AppointmentLinksLoader {
        private ImagesLoadedListener listener;
        private StatementListAdapter loader;

        private AppointmentLinksLoader() {
            loader = new StatementListAdapter(new StatementListAdapter.Listener() {
                @Override
                public void onLoadFinished() {
                    if (listener != null) {
                        listener.onImagesLoaded();
                    }
                }

                // Reports finishing when the fragment has no activity, so the adapter also stops
                // work for a detached fragment.
                @Override
                public boolean isHostFinishing() {
                    if (FutureAppointmentFragment.this.getActivity() != null) {
                        return FutureAppointmentFragment.this.getActivity().isFinishing();
                    }
                    return true;
                }
            });
        }

        /**
         * Only the latest listener is kept, so a second call replaces the first caller's callback.
         */
        private void loadAppointmentLinks(final ImagesLoadedListener listener) {
            this.listener = listener;
            // Records in the session that appointment links were requested.
            SessionState.put("keep_appointmentLinksLoaded", Boolean.TRUE);
            ExtensibilityService.loadCustomLinks(new ExtensibilityService.LinkListener() {
                @Override
                public void onLoadLinksFailed(ServerResponse errorList) {
                    // On failure the listener is still called, so whatever waits for the links
                    // stops waiting.
                    if (listener != null) {
                        listener.onImagesLoaded();
                    }
                }

                @Override
                public void onLinksLoaded(ServerList<CustomFeature> serverList) {
                    if (serverList != null) {
                        ArrayList links = serverList.getItems();
                        // The links are stored in the session before their images load. The
                        // listener is then called from the adapter's onLoadFinished.
                        SessionState.setUpcomingApptLinks(links);
                        loader.loadImages(getContext(), links);
                    } else if (listener != null){
                        listener.onImagesLoaded();
                    }
                }
            });
        }
    }

    /**
     * Asks for notification permission, or offers to turn push notifications on, when the view
     * model raises the arrival banner event.
     */
    private class NotificationPermissionHandler {
        private final ActivityResultLauncher<String[]> permissionLauncher;

        /**
         * Registered during fragment construction as part of field initialization, before the
         * fragment is created.
         */
        private NotificationPermissionHandler() {
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                (result) -> onPermissionResult(result));
        }

        private void checkNotificationPermissionFor(AppointmentDetailsViewModel vm) {
            // Clears this handler's earlier binding before binding again, so each view model
            // binding produces one prompt per event.
            PEBindingManager.unregister(this);
            vm.arrivalBannerEvent.bind(this, NotificationPermissionHandler::requestNotificationPermission);
        }

        /**
         * Does nothing if a notification has already been sent for the current appointment. If
         * notifications are blocked, it asks for the runtime permissions or offers the settings
         * screen. If they are allowed, it checks whether the device's push status is on.
         */
        private void requestNotificationPermission() {
            Context context = getContext();
            if (context == null) {
                return;
            }

            Appointment currentAppointment = viewModel.getCurrentAppointment();
            // Throws NullPointerException when the view model has no current appointment.
            Objects.requireNonNull(currentAppointment);
            if (currentAppointment.hasNotificationBeenSent()) {
                return;
            }

            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                PermissionGroup group = PermissionGroup.NOTIFICATION;
                // An empty permission list means there is no runtime permission to request, so
                // only the settings screen can enable notifications.
                if (group.getPermissions().length > 0) {
                    permissionLauncher.launch(group.getPermissions());
                } else {
                   showNotificationSettingsDialog(context);
                }
            } else {
                // Notifications allowed and push already on only shows an informational alert.
                if (ThisDevice.getDevice().getPnStatus() == Device.PnStatus.ON) {
                    AlertDialogs.showTitledMessage(context, R.string.wp_videovisit_notificationontitle, R.string.wp_videovisit_notificationontext);
                } else {
                    AlertDialogs.showYesNoDialogRes(context, R.string.wp_videovisit_notificationtitle, R.string.wp_videovisit_notificationtext, R.string.wp_generic_yes, R.string.wp_generic_no, new AlertDialogs.TwoButtonCallback() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog, int id) {
                            // Turns push on locally before saving the device. Success and failure
                            // each show a toast, and a server error shows nothing.
                            ThisDevice.getDevice().setPnStatus(Device.PnStatus.ON);
                            DeviceRegistrationUtil.saveDevice(ThisDevice.getDevice(), false, new DeviceRegistrationUtil.SaveDeviceListener() {
                                @Override
                                public void onSave() {
                                    ToastUtil.makeToastFromResource(context, R.string.wp_videovisit_savesuccessfultoast, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onFailSave() {
                                    ToastUtil.makeToast(context, R.string.wp_videovisit_saveunsuccessfultoast, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void OnServerError(ServerResponse errorList) {
                                }
                            });
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog, int id) {
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                }
            }
        }

        private void onPermissionResult(Map<String, Boolean> result) {
            // If any permission was granted, the check runs again and now takes the
            // notifications-enabled path. If none was granted, it points the user to the settings
            // screen.
            if (result.containsValue(true)) {
                requestNotificationPermission();
            } else {
                showNotificationSettingsDialog(getContext());
            }
        }

        private void showNotificationSettingsDialog(Context context) {
            // Offers to open the app's notification settings. A yes starts the settings activity,
            // and a no or a dismiss does nothing.
            AlertDialogs.showYesNoDialogRes(context, R.string.wp_videovisit_notificationtitle, R.string.wp_videovisit_notificationonsblockedtext, R.string.wp_generic_yes, R.string.wp_generic_no, new AlertDialogs.TwoButtonCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int id) {
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    // The package name and uid are sent under plain keys as well as under the
                    // platform's EXTRA_APP_PACKAGE key.
                    settingsIntent.putExtra("app_package", context.getPackageName());
                    settingsIntent.putExtra("app_uid", context.getApplicationInfo().uid);
                    settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    startActivity(settingsIntent);
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int id) {
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Pins the scroll view to one offset for a short time while section views are added and
     * removed, so layout changes do not move the visible content.
     */
    private class ScrollRestorer {
        private Timer timer;
        private TimerTask hideTask;
        private ViewTreeObserver.OnScrollChangedListener scrollListener;

        /**
         * Holds the scroll position captured at call time for duration milliseconds. For example,
         * restoreScroll(100) at y = 480 snaps every scroll change back to 480 for 100 ms. A new
         * call replaces the listener and cancels the pending removal, so the newest position wins.
         */
        private void restoreScroll(int duration) {
            // Pins the current scroll position for the given duration while section views change.
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            final int y = scrollView.getScrollY();
            scrollListener = () -> scrollToY(y);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

            if (hideTask != null) {
                hideTask.cancel();
            }
            hideTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer thread, so the removal is posted to the main thread.
                    scrollView.post(() -> scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener));
                }
            };

            // The removal task runs once after duration milliseconds.
            timer = new Timer();
            timer.schedule(hideTask, duration);
        }

        /**
         * Keeps the horizontal offset and resets only the vertical one.
         */
        private void scrollToY(int y) {
            scrollView.scrollTo(scrollView.getScrollX(), y);
        }
    }

    /**
     * Decides how to join the current video visit: join directly, go to the waiting room, or show
     * why joining is not possible.
     */
    private class TelemedicineJoinHandler {
        FutureAppointmentFragment fragment;
        /**
         * Makes conference-full handling run at most once per fragment instance.
         */
        private boolean handled = false;

        private TelemedicineJoinHandler(FutureAppointmentFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Needs the view model's current appointment and its FDI id. Without either, the button
         * press does nothing.
         */
        private void evaluateVideoVisit() {
            Appointment appointment = viewModel == null ? null : viewModel.getCurrentAppointment();
            if (appointment == null) {
                return;
            }

            if (!appointment.hasFdiId()) {
                return;
            }

            joinOrShowReason(appointment);
        }

        private void joinOrShowReason(Appointment appointment) {
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            // When joining is not allowed, the appointment's own reason and early start duration
            // choose the dialog shown.
            if (!appointment.canJoinVideoVisit()) {
                showCannotJoinReason(appointment.getCannotJoinReason(), context, false, appointment.getEarlyStartDuration());
            } else {
                checkProviderAndJoin(appointment);
            }
        }

        /**
         * Maps each cannot-join reason to its dialog, and any unlisted reason shows the
         * initialization failure dialog. joinOrShowReason passes false for the arrived flow, so
         * OUTSIDE_WINDOW there shows the early-start message built from earlyStartDuration.
         */
        private void showCannotJoinReason(Appointment.TelemedicineCannotJoinReason cannotJoinReason, Context context, boolean isArrivedFlow, int earlyStartDuration) {
            if (cannotJoinReason == Appointment.TelemedicineCannotJoinReason.CONFERENCE_FULL) {
                notifyConferenceFull();
            } else if (cannotJoinReason == Appointment.TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE) {
                showEcheckinDialog(context);
            } else if (cannotJoinReason == Appointment.TelemedicineCannotJoinReason.OUTSIDE_WINDOW) {
                if (isArrivedFlow) {
                    AppointmentDialogs.showCannotJoinVideoDialog(context);
                } else {
                    AppointmentDialogs.showDisplayByCode(context, earlyStartDuration);
                }
            } else if (cannotJoinReason == Appointment.TelemedicineCannotJoinReason.HAS_DENY_JOINING_VISIT_SECURITY_POINT) {
                AppointmentDialogs.showNotAllowedToJoinVideoDialog(context);
            } else if (cannotJoinReason == Appointment.TelemedicineCannotJoinReason.RULE_PREVENTING_JOINING_VIDEO_VISIT) {
                AppointmentDialogs.showCannotJoinVideoDialog(context);
            } else {
                AppointmentDialogs.showVideoInitializationFailedDialog(context);
            }
        }

        /**
         * Ends the visit in the view model and shows the conference-full dialog once. Later calls
         * are ignored because handled stays true.
         */
        private void notifyConferenceFull() {
            if (handled) {
                return;
            }
            handled = true;
            if (viewModel != null) {
                viewModel.endVideoVisit();
                if (fragment.getContext() != null) {
                    AppointmentDialogs.showDisplayForContext(fragment.getContext());
                }
            }
        }

        /**
         * Offers e-check-in, which must be completed before joining, with onCheckinSelected as the
         * action. It also hides and unwires the connecting view, since no connection will follow.
         */
        private void showEcheckinDialog(Context context) {
            Appointment appt = viewModel == null ? null : viewModel.getCurrentAppointment();
            if (appt == null || StringUtils.isBlank(appt.getCsn())) {
                return;
            }
            AppointmentDialogs.showEcheckinDialog(context, appt, FutureAppointmentFragment.this::onCheckinSelected);
            videoConnectingView.setVisibility(View.GONE);
            videoConnectingView.setOnClickListener(null);
        }

        /**
         * Without a waiting-room id, the visit opens directly. Otherwise the provider status is
         * fetched first. If the provider is connected, the visit opens; if not, the waiting room
         * opens; if the status request fails, the visit opens anyway.
         */
        private void checkProviderAndJoin(Appointment appointment) {
            if (!appointment.hasWaitingRoomFdiId()) {
                openVideoVisit(appointment);
            } else {
                TelemedicineUtil.getProviderStatus(appointment, new TelemedicineUtil.ProviderStatusCallback() {
                    @Override
                    public void onSuccess(GetProviderStatusResponse status) {
                        if (status.getProviderConnected()) {
                            openVideoVisit(appointment);
                        } else {
                            openWaitingRoom(appointment);
                        }
                    }

                    @Override
                    public void onFailure(ServerResponse response) {
                        openVideoVisit(appointment);
                    }
                });
                // Shown while the provider status request is pending. openVideoVisit and
                // openWaitingRoom hide it when the request finishes.
                videoConnectingView.setVisibility(View.VISIBLE);
            }
        }

        private void openVideoVisit(Appointment appointment) {
            startTelemedicine(appointment);
        }

        /**
         * The waiting room's result returns with request code 17, which neither result handler
         * acts on.
         */
        private void openWaitingRoom(Appointment appointment) {
            videoConnectingView.setVisibility(View.GONE);
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            Intent i = TelehealthWaitingRoomActivity.createIntent(context, appointment);
            fragment.startActivityForResult(i, TELEHEALTH_WAITING_ROOM_REQUEST_CODE);
        }

        /**
         * Uses the appointment's FDI id, the same id evaluateVideoVisit required, and launches
         * only while an activity is attached.
         */
        private void startTelemedicine(Appointment appointment) {
            videoConnectingView.setVisibility(View.GONE);
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                TelemedicineUtil.launchVideoVisitFeature(appointment, appointment.getFdiId(), activity, true);
            }
        }
    }
}
