/*
 * Shows the current patient's appointment list in a RecyclerView and turns view model events into
 * screens, deep links, dialogs and reloads. onCreate gets a fragment-scoped
 * AppointmentListViewModel and reads launch extras. onCreateView inflates the layout, builds one
 * adapter section per sub view model plus a shared footer, binds every event, starts the first
 * load and registers a broadcast receiver. Broadcasts from other screens and activity results
 * (request code 4 for cancellation, 2 otherwise) call the view model's reload methods. onDestroy
 * unregisters the receiver and refreshes patient alerts when a reload was flagged.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.IntentCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDialogs;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListViewModelBase;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentsViewModel;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.community.CommunityStatusManager;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceDialogFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * HostedFragment for the Appointments List Page
 */

public class AppointmentListFragment extends HostedFragment implements VisitGuideLoadingDialog.VisitGuideCallback, IRemoteOrganizationSupport
{

    /**
     * Feature codes that isPatientFeatureEnabled passes to Session.matchesPatientAt to decide
     * whether the patient at a given index has the appointments feature.
     */
    private static final Set PATIENT_FEATURE_SET = SetUtils.setOf(
            "AUTOWAITLIST",
            "APPTREVIEW",
            "RECENTAPPTS",
            "RECENTVISITS",
            "ADMISSIONS");

    /**
     * Created in onCreate through a ViewModelProvider scoped to this fragment, so loaded data
     * outlives view recreation; the receiver and result handlers check it for null before
     * reloading.
     */
    private AppointmentListViewModel viewModel;
    /**
     * Set only by the past-toggle event through markReloadNeeded; onDestroy reads it to decide
     * whether to ask AlertManager to refresh the patient.
     */
    private boolean reloadRequested;
    /**
     * Mirrors the view model's moreAvailableEvent value and gates both refreshCommunityBanner and
     * the banner-info broadcast; while false the banner stays hidden.
     */
    private boolean showCommunityBanner = false;

    /**
     * The view references below are found in onCreateView and are used by the schedule button,
     * adapter and banner code that runs after it.
     */
    private RecyclerView recyclerView;
    private AppointmentListAdapter adapter;
    private CoreButton scheduleButton;

    /**
     * Shows refresh progress or refresh info for community data, depending on showCommunityBanner
     * and incoming broadcasts.
     */
    private CommunityDataSourceRefreshView refreshBanner;
    // Set when a refresh broadcast has already reloaded the list, so the next check-in result skips its reload.
    private boolean ignoreNextResult = false;

    /**
     * Registered in onCreateView with the filter from createReceiverFilter and unregistered in
     * onDestroy; each case below matches one action added to that filter.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            switch (BroadcastGlobalsKt.getBroadcastAction(intent)) {
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST":
                    // A close broadcast ends this page from elsewhere in the app.
                    finishFragment();
                    break;
                // A refresh request and an arrival-monitoring update take the same path: reload
                // appointments and requests, then refresh patient alerts.
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS":
                case "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED":
                    if (viewModel == null) {
                        break;
                    }
                    viewModel.reloadAppointments();
                    viewModel.reloadAppointmentRequests();
                    // Set after the reloads so the request-code-2 branch of
                    // onPostLoginActivityResult consumes the flag instead of reloading a second
                    // time.
                    ignoreNextResult = true;

                    if (context != null) {
                        // Alert counts are refreshed for the session's current patient, not for a
                        // patient carried in the intent.
                        AlertManager.getInstance().refreshPatient(context, Session.getCurrentPatientAccess());
                    }
                    break;
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS":
                    if (viewModel == null)
                        break;
                    // A broadcast without the extra leaves details null, which then clears the
                    // just-scheduled section just like the clear action below.
                    JustScheduledDetails details = intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
                    viewModel.setJustScheduledDetails(details);
                    // Only the just-scheduled part is reloaded; the appointment list and requests
                    // are left as they are.
                    viewModel.reloadJustScheduled();
                    break;
                case "epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS":
                    if (viewModel == null)
                        break;
                    viewModel.setJustScheduledDetails(null);
                    viewModel.reloadJustScheduled();
                    break;
                case "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE":
                    // A completed questionnaire can change what each appointment shows, so the
                    // whole list is reloaded.
                    viewModel.reloadAppointmentList();
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER":
                    // IntentCompat reads the typed parcelable in a way that works on both older
                    // and newer platform versions.
                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo info = IntentCompat.getParcelableExtra(intent, "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO",
                                                                                                            CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);
                    // Info is shown only while the view model reports more data is available; with
                    // the flag off or no info, the banner is left as it is.
                    if (showCommunityBanner && info != null) {
                        refreshBanner.showRefreshInfo(info);
                        refreshBanner.setVisibility(View.VISIBLE);
                    }
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE":
                    // Reloads the whole list when community connections change, skipping quietly
                    // if no view model exists yet.
                    Optional.ofNullable(viewModel).ifPresent(AppointmentListViewModel::reloadAppointmentList);
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA":
                    // Clears the banner's previous state first so refreshCommunityBanner starts
                    // from scratch, either showing a new refresh or hiding the banner.
                    refreshBanner.resetRefreshState();
                    refreshCommunityBanner();
                    break;
            }
        }
    };

    /**
     * Rebuilt by bindViewModel on every bind: one section per sub view model in the view model's
     * order, with footerSection always last.
     */
    private final List sections = new ArrayList<>();
    /**
     * One footer instance is reused across rebinds; its spacer height keeps the floating schedule
     * button from covering the last row and is 0 while the button is hidden.
     */
    private final AppointmentListAdapter.FooterSection footerSection = new AppointmentListAdapter.FooterSection(0);

    /**
     * Bound to offerSelectedEvent. The chosen wait-list entry is attached to the appointment
     * before it opens, so the opened screen sees the offer. Unverified on-demand video visits go
     * through the telemedicine proxy URL behind a loading dialog; any other appointment opens the
     * future appointment page, and only when that feature is enabled.
     */
    private void handleOfferSelected(final AppointmentListFragment fragment, AppointmentListViewModel.OfferSelection selection)
    {

        final Context context = fragment.getContext();
        if (context == null || selection == null) {
            return;
        }

        Appointment appointment = selection.appointment;
        // Mutates the shared Appointment object, so the entry stays attached for later use of the
        // same instance.
        appointment.setWaitListEntry(selection.entry);

        FragmentActivity activity = getActivity();

        if (appointment.isUnverifiedOnDemandVideoVisit()) {
            // Let the telemedicine flow decide how this visit is opened.
            fragment.showLoadingDialog(fragment.getContext().getString(R.string.wp_generic_loading_info_message));
            HideLoadingCallbackFirst callback = new HideLoadingCallbackFirst(this, fragment);
            TelemedicineUtil.openProxyAccessUrl(Session.getPatientContext(), activity, appointment, callback);
        }
        else {
            if (FutureAppointmentFragment.isFeatureEnabled()) {
                Intent future = FutureAppointmentFragment.createIntentForAppointment(fragment.getContext(), appointment);
                // createIntentForAppointment can return null, in which case nothing is started.
                if (future == null) {
                    return;
                }
                fragment.startActivity(future);
            }
        }
    }

    /**
     * Bound to appointmentActionEvent. Branches are tested in order and the first match wins.
     * Video visits and past-visit deep links launch on their own; the other branches build an
     * intent that is started at the end. For example, a summary-viewable appointment that is not
     * video or DXR, with details disabled, AVS type MobileOptimized and a non-blank CSN skips both
     * deep-link branches and gets the web appointment summary intent.
     */
    private void openAppointmentSummary(AppointmentListFragment fragment, Appointment appointment)
    {
        final Context context = fragment.getContext();
        if (appointment == null || context == null) {
            return;
        }

        // Computed up front because it combines account, server feature and per-appointment
        // checks; see isPastVisitDetailsEnabled.
        boolean isDetailsEnabled = isPastVisitDetailsEnabled(appointment);
        FragmentActivity activity = getActivity();

        Intent intent = null;
        if (appointment.isUnverifiedOnDemandVideoVisit()) {
            // Let the telemedicine flow decide how this visit is opened.
            fragment.showLoadingDialog(fragment.getContext().getString(R.string.wp_generic_loading_info_message));
            HideLoadingCallbackSecond callback = new HideLoadingCallbackSecond(this, fragment);
            TelemedicineUtil.openProxyAccessUrl(Session.getPatientContext(), activity, appointment, callback);
        }
        else if (appointment.isDxrAppointment()) {
            // The visit details page is keyed by the appointment's reference ID and its primary
            // organization's ID.
            intent = VisitSummaryWebManager.makeVisitDetailsIntent(context, appointment.getReferenceId(), appointment.getPrimaryOrganizationInfo().getOrganizationID());
        }
        else if (isDetailsEnabled && AppointmentDisplayManager.isVisitSummaryViewable(appointment)) {
            // With past visit details enabled, a viewable summary opens through the visits
            // component deep link in default page mode rather than a web page.
            openPastAppointmentDeepLink(context, appointment, false);
        }
        else if (AppointmentDisplayManager.isVisitSummaryViewable(appointment) &&
                 (appointment.getAvsType() != Appointment.AvsType.MobileOptimized ||
                  StringUtils.isBlank(appointment.getCsn()))) {
            // If the summary is viewable but the AVS is not mobile-optimized or has no CSN, a deep
            // link opens only when details are viewable; otherwise nothing opens.
            if (AppointmentDisplayManager.isDetailsViewable(appointment)) {
                openPastAppointmentDeepLink(context, appointment, false);
            }
        }
        else {
            // Fallback web summary; the boolean marks past admissions so the summary page can
            // treat them separately.
            intent = VisitSummaryWebManager.makeAppointmentSummaryIntent(context, appointment, appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission,
                                                                         appointment.getPrimaryOrganizationInfo(), null);
        }

        // Stays null for the video and deep-link branches, which do their own launching.
        if (intent != null) {
            fragment.startActivity(intent);
        }
    }

    /**
     * Bound to appointmentViewEvent. With past visit details enabled it opens the notes-first past
     * appointment deep link and returns. Otherwise it starts a web after-visit summary keyed by
     * CSN, passing true for the fourth argument whenever the AVS type is not MobileOptimized.
     */
    private void openAfterVisitSummary(AppointmentListFragment fragment, Appointment appointment)
    {
        if (appointment == null || fragment.getContext() == null) {
            return;
        }
        boolean isDetailsEnabled = isPastVisitDetailsEnabled(appointment);
        Intent i;
        if (isDetailsEnabled) {
            openPastAppointmentDeepLink(fragment.getContext(), appointment, true);
            return;
        }
        else {
            i = VisitSummaryWebManager.makeAfterVisitSummaryIntent(fragment.getContext(), appointment.getPrimaryOrganizationInfo(),
                                                                   appointment.getCsn(), appointment.getAvsType() != Appointment.AvsType.MobileOptimized,
                                                                   appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission);
        }
        fragment.startActivity(i);
    }

    /**
     * Bound to feedbackEvent; static because it needs nothing from the instance beyond the
     * fragment passed in.
     */
    private static void openFeedbackLink(AppointmentListFragment fragment, Appointment appointment)
    {
        if (appointment == null) {
            return;
        }

        // Only the first feedback link is opened; a null or empty list opens nothing.
        if (appointment.getFeedbackQuestionnaireLinks() != null && !appointment.getFeedbackQuestionnaireLinks().isEmpty()) {
            // The link list is read again here instead of being cached; only element 0 is passed
            // to DeepLinkManager.
            DeepLinkManager.openDeepLink(
                    fragment.getContext(),
                    appointment.getFeedbackQuestionnaireLinks().get(0));
        }
    }

    /**
     * The past-toggle event only records that alerts need refreshing; the refresh itself waits
     * until onDestroy.
     */
    private void markReloadNeeded(AppointmentListFragment fragment)
    {
        reloadRequested = true;
    }

    /**
     * Bound to requestSelectedEvent; launches the custom feature built from the request's FDI and
     * order IDs. The request is used without a null check, unlike most handlers here.
     */
    private void startAppointmentRequest(AppointmentListFragment fragment, AppointmentRequest request)
    {
        if (getActivity() == null)
            return;
        CustomFeature.fromFdi(request.getFdiID(), true, request.getOrderID())
                     .launchWithOptions(getActivity(), null, null, null, true);
    }

    /**
     * Bound to clearEvent; opens the scheduling deep link with the single parameter
     * workflow=ticket.
     */
    private static void openSchedulingWorkflow(AppointmentListFragment fragment)
    {

        Context context = fragment.getContext();
        if (context == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("workflow", "ticket");

        DeepLinkManager.openDeepLink(context,
                                        DeepLinkManager.buildDeepLink("epichttp://",
                                                                        DeepLinkFeatureIdentifier.SCHEDULING,
                                                                        params));
    }

    /**
     * Bound to appointmentSelectEvent; lists the appointment's organizations in a deduplicating
     * dialog titled with the appointment's type name. It returns early when the organization list
     * is null.
     */
    private static void showOrganizationInfo(AppointmentListFragment fragment, Appointment appointment)
    {
        if (fragment.getContext() == null || appointment == null || appointment.getOrganizationInfoList() == null) {
            return;
        }

        Context context = fragment.getContext();
        CommunityDataSourceDialogFragment dialog = CommunityDataSourceDialogFragment.newInstanceWithDedup(appointment.getOrganizationInfoList(), appointment.getTypeDisplayName(context), true);
        // The cast requires the fragment's context to be a FragmentActivity so the dialog can use
        // its support fragment manager.
        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    /**
     * Bound to moreAvailableEvent; a null value leaves the current flag and banner unchanged.
     */
    private void setCommunityBannerVisible(AppointmentListFragment fragment, Boolean visible)
    {
        if (visible != null) {
            showCommunityBanner = visible;
            fragment.refreshCommunityBanner();
        }
    }

    /**
     * Opens account management in the appointments context; createManageAccountsIntent may return
     * null, and then nothing starts.
     */
    private static void openCommunityManageAccounts(AppointmentListFragment fragment)
    {
        Intent i = CommunityUtil.createManageAccountsIntent(fragment.getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.APPOINTMENTS);
        if (i != null) {
            fragment.startActivity(i);
        }
    }

    /**
     * Bound to visitGuideSelectedEvent; the dialog reports back through onVisitGuideReady because
     * this fragment is set as its listener.
     */
    private static void showVisitGuideLoading(AppointmentListFragment fragment)
    {
        FragmentActivity activity;
        VisitGuideLoadingDialog dialog = VisitGuideLoadingDialog.newInstance();
        dialog.setListener(fragment);

        // The dialog is created and given its listener before this check, but it is shown only
        // when the fragment is still attached to an activity.
        if ((activity = fragment.getActivity()) == null)
            return;
        // The dialog is not retained across configuration changes, so after a rotation the loading
        // dialog is gone.
        dialog.setRetainInstance(false);
        dialog.show(activity.getSupportFragmentManager(), "appointments.pvgloading");
    }

    /**
     * Bound to waitListAddEvent; the view model accepts the offer and later answers through
     * offerResponseEvent or offerResponseErrorEvent.
     */
    private static void acceptWaitListOffer(AppointmentListFragment fragment, WaitListEntry entry)
    {
        if (fragment.getContext() == null || entry == null || fragment.viewModel == null) {
            return;
        }

        fragment.viewModel.acceptOffer(entry);
    }

    /**
     * Bound to waitListRemoveEvent; declines the offer with the same guards as
     * acceptWaitListOffer.
     */
    private static void declineWaitListOffer(AppointmentListFragment fragment, WaitListEntry entry)
    {
        if (fragment.getContext() == null || entry == null || fragment.viewModel == null) {
            return;
        }

        fragment.viewModel.declineOffer(entry);
    }

    /**
     * Bound to offerResponseErrorEvent; shows a generic scheduling-failed dialog and refreshes
     * patient alerts, since the offer state may have changed.
     */
    private static void showSchedulingFailed(AppointmentListFragment fragment, ServerResponse response)
    {
        if (fragment.getContext() == null) {
            return;
        }

        AppointmentDialogs.showSchedulingFailedDialog(fragment.getContext());
        AlertManager.getInstance().refreshPatient(fragment.getContext(), Session.getCurrentPatientAccess());
    }

    /**
     * Bound to offerResponseEvent; the dialog text depends on the server response and whether the
     * offer was accepted, followed by an alert refresh.
     */
    private static void showOfferResponse(AppointmentListFragment fragment, AppointmentListViewModel.OfferResponse offer)
    {
        if (fragment.getContext() == null || offer == null) {
            return;
        }

        AppointmentDialogs.showOfferResponseDialog(fragment.getContext(), offer.response, offer.accepted);
        AlertManager.getInstance().refreshPatient(fragment.getContext(), Session.getCurrentPatientAccess());
    }

    /**
     * Called from onCreateView only when a context exists; the matching unregister is in
     * onDestroy.
     */
    private void registerReceiver(Context context)
    {
        IntentFilter filter = createReceiverFilter();
        BroadcastManager.registerReceiver(context, updateReceiver, filter);
    }

    private void onScheduleButtonClick(View view)
    {
        launchScheduling();
    }

    /**
     * Runs on every global layout pass of the schedule button. For example, a 48 px button and a
     * 16 px margin give a spacer of 48 + 2 × 16 = 80 px, leaving margin above and below the
     * button.
     */
    private void updateScrollSpacer(int margin)
    {
        int height = scheduleButton.getHeight();
        int spacingHeight = height + 2 * margin;
        footerSection.setSpacerHeight(spacingHeight);
    }

    /**
     * Runs from onCreate on first creation only, so it reads the host activity's launch intent
     * before the view is created.
     */
    private void handleLaunchExtras()
    {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        //If another activity launches us with a CSN, we should go to the future appt page
        String csn = intent.getStringExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN");
        if (!StringUtils.isBlank(csn)) {
            if (FutureAppointmentFragment.isFeatureEnabled()) {
                // The just-scheduled details from the same launch intent go with the CSN, so the
                // future appointment page can show them.
                startActivity(FutureAppointmentFragment.createIntentWithDetails(activity, csn, false, null, null,
                                                                                intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS")));
            }
        }
    }

    /**
     * Starts scheduling in the form the server selects: NATIVE opens the in-app start activity,
     * WEB opens the scheduling deep link without parameters, and any other type does nothing.
     */
    private void launchScheduling()
    {

        Context context = getContext();
        if (context == null) {
            return;
        }

        SchedulingType type = AppointmentService.getSchedulingType();
        if (type == SchedulingType.NATIVE) {
            startActivity(ScheduleStartActivity.createStartIntent(context, ScheduleStartActivity.Origin.APPOINTMENTS_ACTIVITY));
        }
        else if (type == SchedulingType.WEB) {
            DeepLinkManager.openDeepLink(context,
                                            DeepLinkManager.buildDeepLink("epichttp://",
                                                                            DeepLinkFeatureIdentifier.SCHEDULING,
                                                                            null));
        }
    }

    /**
     * Returns null when no patient is signed in, so callers must handle null. The CSN and details
     * become extras that handleLaunchExtras and onCreate read from the host activity's intent.
     */
    public static Intent createIntentWithCsn(Context context, String csn, JustScheduledDetails details)
    {
        if (Session.getCurrentPatientAccess() == null) {
            return null;
        }

        // The host ComponentActivity wraps a fresh fragment instance, so this fragment's extras
        // live on the activity intent, not in fragment arguments.
        Intent intent = ComponentActivity.createIntent(context, newInstance());
        if (!StringUtils.isBlank(csn)) {
            intent.putExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN", csn);
        }
        if (details != null) {
            intent.putExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS", details);
        }

        return intent;
    }

    /**
     * Ties the adapter and every event to the given view model and runs on each onCreateView.
     * Earlier bindings for this fragment are unregistered and sections cleared first, so a
     * recreated view neither receives events twice nor duplicates sections.
     */
    private void bindViewModel(AppointmentListViewModel viewModel)
    {
        if (viewModel == null) {
            return;
        }

        PEBindingManager.unregister(this);
        sections.clear();

        // The raw list is cast to the base type; past appointments get a RefreshingSection, and
        // every other sub view model gets a plain section.
        for (AppointmentListViewModelBase baseVm : (List<AppointmentListViewModelBase>) viewModel.viewModels) {
            AppointmentListAdapter.AppointmentListSection section;
            if (baseVm instanceof PastAppointmentsViewModel) {
                section = new AppointmentListAdapter.RefreshingSection();
            }
            else {
                section = new AppointmentListAdapter.AppointmentListSection();
            }
            section.attachViewModel(baseVm);
            sections.add(section);
        }

        // The footer goes last so its spacer sits below every appointment row.
        sections.add(footerSection);
        adapter.setSections(sections);

        // The schedule button's visibility follows the view model's schedulingEnabled flag as it
        // stands at bind time.
        if (viewModel.schedulingEnabled) {
            showScheduleButton();
        }
        else {
            hideScheduleButton();
        }

        bindVisitGuideObservers(viewModel);
        bindRequestObservers(viewModel);
        bindAppointmentObservers(viewModel);
        bindWaitListObservers(viewModel);
        bindBannerObservers(viewModel);
    }

    /**
     * With the banner enabled and async loading on, the status manager is asked to refresh if
     * idle, after recording a last-update ID. Without async loading the banner shows its
     * refreshing state at once. With the banner disabled it is hidden.
     */
    private void refreshCommunityBanner()
    {
        if (showCommunityBanner) {
            if (CommunityUtil.isH2GAsyncLoadingEnabled()) {
                CommunityStatusManager.getInstance().setLastUpdateId("70");
                CommunityStatusManager.refreshIfIdle(getContext());
            }
            else {
                refreshBanner.startRefreshing();
                refreshBanner.setVisibility(View.VISIBLE);
            }
        }
        else {
            refreshBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Without a context no adapter is created; otherwise the list uses the custom layout manager
     * and a new adapter, which bindViewModel then fills.
     */
    private void initRecyclerView()
    {
        if (getContext() == null) {
            return;
        }

        adapter = new AppointmentListAdapter(getContext());
        recyclerView.setLayoutManager(new AppointmentListLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the button, wires its click to launchScheduling and links it to the list it floats
     * over.
     */
    private void showScheduleButton()
    {
        scheduleButton.setVisibility(View.VISIBLE);

        scheduleButton.setOnClickListener(this::onScheduleButtonClick);
        scheduleButton.setRecyclerView(recyclerView);

        // The margin falls back to 0 when the fragment has no context, making the spacer equal to
        // the button height.
        final int margin = getContext() != null ? Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin)) : 0;

        // We want to add a bit of padding to the bottom of the recycler view so that
        // the schedule button does not cover the last row in the list.  Set a global layout
        // listener to update the padding anytime the scheduleButton is resized/moved.
        scheduleButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateScrollSpacer(margin));
    }

    /**
     * Builds and launches a visits deep link. notesFirst selects PAST_ADMISSION_NOTES; otherwise
     * PAST_APPOINTMENT, or PAST_APPOINTMENT3 when the appointment key is blank. Example:
     * notesFirst false, blank key and hasMoPvd true give PAST_APPOINTMENT3 with a csn parameter
     * plus page mode "default". Nothing opens when the visits component API is not registered.
     */
    private void openPastAppointmentDeepLink(Context context, Appointment appointment, boolean notesFirst)
    {
        IVisitsComponentAPI visitsApi = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
        if (visitsApi == null) {
            return;
        }

        DeepLinkFeatureIdentifier identifier;
        if (notesFirst) {
            identifier = DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES;
        }
        else {
            identifier = DeepLinkFeatureIdentifier.PAST_APPOINTMENT;
        }
        // Page mode follows notesFirst directly, but it is only sent when the appointment has a
        // mobile past-visit-details page.
        PageMode pageMode = notesFirst ? PageMode.NotesFirst : PageMode.Default;
        // Appointments without a dat value are looked up by their CSN instead
        if (!notesFirst && StringUtils.isBlank(appointment.getAppointmentKey())) {
            identifier = DeepLinkFeatureIdentifier.PAST_APPOINTMENT3;
        }

        HashMap<String, String> params = new HashMap<>();
        // PAST_APPOINTMENT3 identifies the visit by CSN; both other identifiers use the dat
        // parameter with the appointment key.
        if (identifier == DeepLinkFeatureIdentifier.PAST_APPOINTMENT3) {
            params.put("csn", appointment.getCsn());
        }
        else {
            params.put("dat", appointment.getAppointmentKey());
        }
        if (appointment.hasMoPvd()) {
            params.put(visitsApi.getPageModeParameterKey(), pageMode.getValue());
        }
        if (appointment.hasMoAvs()) {
            // The visits API supplies its own parameter key names, so this code only fills in the
            // values.
            params.put(visitsApi.getFlagParameterKey(), "1");
        }

        String url = DeepLinkManager.buildDeepLink("epichttp://", identifier, params);
        DeepLink deepLink = new DeepLink(url);
        // The organization info makes the deep link open against the appointment's own primary
        // organization.
        deepLink.setOrganizationInfo(appointment.getPrimaryOrganizationInfo());
        DeepLinkManager.launchDeepLink(context, deepLink);
    }

    /**
     * Handlers bound with this:: reach instance state directly; static handlers get the fragment
     * as their first argument. All of them run only while this fragment's binding is registered.
     */
    private void bindAppointmentObservers(AppointmentListViewModel viewModel)
    {
        viewModel.offerSelectedEvent.bind(this, this::handleOfferSelected);
        viewModel.appointmentActionEvent.bind(this, this::openAppointmentSummary);
        viewModel.appointmentViewEvent.bind(this, this::openAfterVisitSummary);
        viewModel.feedbackEvent.bind(this, AppointmentListFragment::openFeedbackLink);
        viewModel.pastToggleEvent.bind(this, this::markReloadNeeded);
        viewModel.directCancelEvent.bind(this, AppointmentListFragment::directCancelAppointment);
        viewModel.requestCancelEvent.bind(this, AppointmentListFragment::requestCancelAppointment);
        viewModel.callCancelEvent.bind(this, AppointmentListFragment::showCallToCancel);
        viewModel.nextAppointmentEvent.bind(this, AppointmentListFragment::openEcheckIn);
        viewModel.appointmentDetailsEvent.bind(this, AppointmentListFragment::openArrivalMonitoring);
        // bindForChanges passes both the old and the new value, which updateLoadingState uses to
        // show or hide the loading dialog.
        viewModel.loadingChangeEvent.bindForChanges(this, AppointmentListFragment::updateLoadingState);
    }

    /**
     * Request selection launches the request's feature; clearEvent opens the ticket scheduling
     * workflow.
     */
    private void bindRequestObservers(AppointmentListViewModel viewModel)
    {
        viewModel.requestSelectedEvent.bind(this, this::startAppointmentRequest);
        viewModel.clearEvent.bind(this, AppointmentListFragment::openSchedulingWorkflow);
    }

    /**
     * The banner reads the view model directly, and moreAvailableEvent toggles whether it may be
     * shown.
     */
    private void bindBannerObservers(AppointmentListViewModel viewModel)
    {
        refreshBanner.setupBanner(viewModel);
        viewModel.appointmentSelectEvent.bind(this, AppointmentListFragment::showOrganizationInfo);
        viewModel.moreAvailableEvent.bind(this, this::setCommunityBannerVisible);
        viewModel.communityUpdateEvent.bind(this, AppointmentListFragment::openCommunityManageAccounts);
    }

    private void bindVisitGuideObservers(AppointmentListViewModel viewModel)
    {
        viewModel.visitGuideSelectedEvent.bind(this, AppointmentListFragment::showVisitGuideLoading);
    }

    private void bindWaitListObservers(AppointmentListViewModel viewModel)
    {
        viewModel.waitListAddEvent.bind(this, AppointmentListFragment::acceptWaitListOffer);
        viewModel.waitListRemoveEvent.bind(this, AppointmentListFragment::declineWaitListOffer);
        viewModel.offerResponseErrorEvent.bind(this, AppointmentListFragment::showSchedulingFailed);
        viewModel.offerResponseEvent.bind(this, AppointmentListFragment::showOfferResponse);
    }

    /**
     * The spacer is zeroed together with hiding the button so no blank gap stays under the list.
     */
    private void hideScheduleButton()
    {
        scheduleButton.setVisibility(View.GONE);
        footerSection.setSpacerHeight(0);
    }

    /**
     * Bound to directCancelEvent; uses request code 4, so the cancel screen's result is handled in
     * the case 4 branch of onPostLoginActivityResult.
     */
    private static void directCancelAppointment(AppointmentListFragment fragment, Appointment appointment)
    {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }

        fragment.startActivityForResult(CancelAppointmentActivity.createIntent(context, appointment, true), 4);
    }

    /**
     * Bound to requestCancelEvent; same request code as a direct cancel but passes false to the
     * cancel screen, marking it as a cancel request.
     */
    private static void requestCancelAppointment(AppointmentListFragment fragment, Appointment appointment)
    {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }

        fragment.startActivityForResult(CancelAppointmentActivity.createIntent(context, appointment, false), 4);
    }

    /**
     * Bound to callCancelEvent; for appointments that have to be canceled by phone, only a dialog
     * is shown and no activity result comes back.
     */
    private static void showCallToCancel(AppointmentListFragment fragment, Appointment appointment)
    {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }

        AppointmentDialogs.showCallToCancelDialog(context, appointment);
    }

    /**
     * Bound to nextAppointmentEvent; a null appointment or blank CSN gives a generic server-error
     * toast instead of opening eCheck-In.
     */
    private static void openEcheckIn(AppointmentListFragment fragment, Appointment appointment)
    {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }

        if (appointment == null || StringUtils.isBlank(appointment.getCsn())) {
            Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            return;
        }

        // The eCheck-In parameters also carry the organization, whether the visit has an e-visit
        // and whether it is a hospital visit.
        HashMap<String, String> params = EVisitDeepLinkWebManager.getDeepLinkParams(appointment.getCsn(), false, appointment.getPrimaryOrganizationInfo(),
                                                                                appointment.hasEVisit(), appointment.isHospitalVisit());
        DeepLinkManager.openDeepLink(context, DeepLinkManager.buildDeepLink("epichttp://",
                                                                       DeepLinkFeatureIdentifier.ECHECKIN, params));
    }

    /**
     * Bound to appointmentDetailsEvent; the arrival screen is started from the context, not the
     * fragment, so no activity result comes back to this fragment.
     */
    private static void openArrivalMonitoring(AppointmentListFragment fragment, Appointment appointment)
    {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }

        // The arrival window start comes from the appointment and the session's current patient
        // access is passed along.
        context.startActivity(AppointmentLocationManager.createSelfArrivalIntent(context, appointment.getCsn(), MonitoredForArrivalAppointment.getArrivalWindowStartDate(appointment), Session.getCurrentPatientAccess(),
                                                                                 false, true));
    }

    /**
     * Shows the loading dialog only when the new value is true and a context exists; a false or
     * null value, or a missing context, hides it.
     */
    private static void updateLoadingState(AppointmentListFragment fragment, Boolean oldValue, Boolean newValue)
    {
        if (fragment.getContext() != null && newValue != null && newValue) {
            String loadingString = fragment.getContext().getString(R.string.wp_generic_loading_info_message);
            fragment.showLoadingDialog(loadingString);
        }
        else {
            fragment.hideLoadingDialog();
        }
    }

    /**
     * Whether or not the appointments page supports remote organizations.
     *
     * @return true
     */
    @Override
    public boolean isRemoteOrganizationSupported()
    {
        return true;
    }

    /**
     * Receives the visit guide from the loading dialog and opens its bytes in a PDF viewer hosted
     * by ComponentActivity; a null response or missing context shows nothing.
     */
    @Override
    public void onVisitGuideReady(GetVisitGuideResponse response)
    {
        if (response != null && getContext() != null) {
            PdfFragment pdfFragment = PdfFragment.newInstanceFromBytes(getContext(),
                                                                       response.getData(), null, true);
            startActivity(ComponentActivity.createIntent(getContext(), pdfFragment));
        }
    }

    /**
     * The title is set once the host activity exists, using the appointments list feature name.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(activity));
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    /**
     * Launch extras are handled only on first creation, so restoring after a configuration change
     * does not reopen the future appointment page. Just-scheduled details are read on every
     * creation: an explicit details extra wins, and otherwise query parameters, if present, are
     * turned into details.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            handleLaunchExtras();
        }

        viewModel = new ViewModelProvider(this).get(AppointmentListViewModel.class);

        // Grab any JustScheduledDetails passed in the launching intent's extras
        FragmentActivity activity = getActivity();
        Intent intent = (activity == null) ? null : activity.getIntent();

        if (intent != null) {
            JustScheduledDetails justScheduledDetails = intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");

            if (justScheduledDetails != null) {
                viewModel.setJustScheduledDetails(justScheduledDetails);
            }
            else if(intent.hasExtra("queryparameters")) {
                // Query parameters come from deep-link launches; fromParameters builds the details
                // from them.
                ArrayList queryParams = intent.getParcelableArrayListExtra("queryparameters");
                JustScheduledDetails paramDetails = JustScheduledDetails.Companion.fromParameters(queryParams);
                viewModel.setJustScheduledDetails(paramDetails);
            }
        }
    }

    /**
     * Views are found before initRecyclerView and bindViewModel, which use them. loadAllData runs
     * only when the view model is not yet initialized, so a recreated view reuses loaded data
     * instead of fetching again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.wp_apt_appointments, container, false);

        recyclerView = v.findViewById(R.id.appointments_list_recycler_view);
        scheduleButton = v.findViewById(R.id.wp_appointment_schedule_bottom_button);
        refreshBanner = v.findViewById(R.id.wp_h2g_refresh_banner);

        initRecyclerView();

        if (viewModel != null) {
            bindViewModel(viewModel);
            if (!viewModel.isInitialized()) {
                viewModel.loadAllData();
            }
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            // The page background uses the current theme's branded background color when a theme
            // is set.
            v.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Register the receiver
        Optional.ofNullable(getContext()).ifPresent(this::registerReceiver);

        return v;
    }

    /**
     * Unregistering and the optional alert refresh need a context, so both are skipped if the
     * fragment no longer has one.
     */
    @Override
    public void onDestroy()
    {
        Optional.ofNullable(getContext()).ifPresent((context) -> {
            BroadcastManager.unregisterReceiver(context, updateReceiver);
            if (reloadRequested) {
                AlertManager.getInstance().refreshPatient(context, Session.getCurrentPatientAccess());
            }
        });
        super.onDestroy();
    }

    /**
     * Request code 4 is a cancel result: 102 reloads appointments, just-scheduled and requests.
     * Any other result reads the direct-cancel extras. Request code 2 reloads the same three parts
     * unless a refresh broadcast already did, in which case the flag is cleared. Example: a result
     * of 0 with isDirCancel true and one canceled CSN reloads everything and clears the location
     * update-in-progress flag.
     */
    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case 4:
                // Result 102 reloads everything; any other result reads extras from data when
                // data is present.
                if (resultCode == 102) {
                    // This branch calls the view model without a null check, unlike the other
                    // reload paths in this method.
                    viewModel.reloadAppointments();
                    viewModel.reloadJustScheduled();
                    viewModel.reloadAppointmentRequests();
                }
                else if (data != null) {
                    boolean isDirCancel = data.getBooleanExtra("extras_isDirCancel", false);
                    if (isDirCancel) {
                        ArrayList<String> canceledAppts = data.getStringArrayListExtra("extras_canceled_appts");
                        // A direct cancel with no canceled appointments does not reload, but the
                        // update-in-progress flag below is still cleared.
                        if (canceledAppts != null && canceledAppts.size() > 0 && viewModel != null) {
                            viewModel.reloadAppointments();
                            viewModel.reloadJustScheduled();
                            viewModel.reloadAppointmentRequests();
                        }
                        AppointmentLocationManager.setUpdateInProgress(false);
                    }
                }
                break;
            case 2:
                if (!ignoreNextResult) {
                    if (viewModel != null) {
                        viewModel.reloadAppointments();
                        viewModel.reloadJustScheduled();
                        viewModel.reloadAppointmentRequests();
                    }
                }
                else {
                    ignoreNextResult = false;
                }
                break;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Creates an Intent for the AppointmentListFragment
     *
     * @param context The context supplied by the calling activity
     */
    public static Intent createIntent(Context context)
    {
        return createIntentWithCsn(context, null, null);
    }

    /**
     * Index-based so callers can check patients other than the current one.
     */
    public static boolean isPatientFeatureEnabled(int index)
    {
        return Session.matchesPatientAt(PATIENT_FEATURE_SET, index);
    }

    /**
     * False when no patient is signed in; otherwise it checks the current patient's index.
     */
    public static boolean isCurrentPatientFeatureEnabled()
    {
        PatientAccess patientAccess = Session.getCurrentPatientAccess();
        if (patientAccess == null) {
            return false;
        }

        return isPatientFeatureEnabled(patientAccess.getPatientIndex());
    }

    /**
     * All three must hold: the account has PASTVISITDETAILS, the server offers the 2024
     * past-visit-details feature, and the appointment has a mobile past-visit-details page. The
     * appointment is only checked when the first two hold.
     */
    public static boolean isPastVisitDetailsEnabled(Appointment appointment)
    {
        return Session.isCurrentAccount("PASTVISITDETAILS")
                && Session.hasFeatures2024(AuthenticateResponse.Available2024Features.PAST_VISIT_DETAILS)
                && appointment.hasMoPvd();
    }

    /**
     * Builds the nine-action filter for updateReceiver; an action handled in onReceive but missing
     * here would never be delivered.
     */
    private IntentFilter createReceiverFilter()
    {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST");
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS");
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS");
        actions.add("epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED");
        actions.add("epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
        actions.add("com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE");
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    /**
     * Creates a fragment with no arguments; launch data travels on the host intent instead.
     */
    public static AppointmentListFragment newInstance()
    {
        return new AppointmentListFragment();
    }

    /**
     * Page mode values sent to the visits deep link: NotesFirst for after-visit summaries, Default
     * for past appointment details.
     */
    private enum PageMode
    {
        NotesFirst("notesfirst"),
        Default("default");

        private final String _value;

        PageMode(String value)
        {
            _value = value;
        }

        public String getValue()
        {
            return _value;
        }
    }

}
