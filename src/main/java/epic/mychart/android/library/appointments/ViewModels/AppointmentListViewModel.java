/*
 * Drives the appointment list screen. It builds one sub view model for each list section by
 * reflection and binds itself to each one as its listener. It then passes data loaded through
 * AppointmentService out to those sections. Upcoming data is split into in-progress, future and
 * past buckets before it reaches the upcoming sections. Past data is paged either through
 * incremental loading trackers or through a legacy page token, and a session feature flag picks
 * which. Taps and actions reported back by the sections are raised again as observable events for
 * the UI; loadAllData starts every load, and the public reload methods repeat single parts.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.ValueDefaults;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentListParser;
import epic.mychart.android.library.appointments.Services.AppointmentRequestsResponse;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This is an object model wrapper with enough knowledge to manage the list properly.  It serves as a
 * middle ground between UI (Appointments List Layout) and data sources (backend).
 */
public class AppointmentListViewModel extends androidx.lifecycle.ViewModel
        implements VisitGuideViewModel3.VisitGuideListener,
        AppointmentRequestsViewModel.AppointmentRequestsListener,
        WaitListOffersViewModel.WaitListActionListener,
        UpcomingAppointmentsViewModel.UpcomingAppointmentsListener,
        FutureAppointmentsViewModel.FutureAppointmentsListener,
        PastAppointmentsViewModel.PastAppointmentsListener,
        CommunityDataSourceRefreshView.IOnRefreshBannerTappedDelegate  {

    /**
     * Token sent for the first legacy page; pageToken is reset to this value whenever the legacy
     * past list reloads from the start.
     */
    private final String initialPageToken = "-1";
    /**
     * Holds the next legacy page token between calls; each successful page response overwrites it,
     * and a blank token marks the last page.
     */
    private String pageToken = "-1";

    /**
     * Sections cleared before an upcoming-appointments load, fed after it and reset if it fails;
     * the partitioned lists are offered to them in this order.
     */
    private final List upcomingSections = new ArrayList(){{
        add(AppointmentListSectionType.PVG);
        // Appointment offers
        add(AppointmentListSectionType.OFFERS);
        add(AppointmentListSectionType.UPCOMING);
        add(AppointmentListSectionType.FUTURE);
        // In-progress appointments
        add(AppointmentListSectionType.INPROGRESS);
    }};

    /**
     * Sections that receive paged past appointments; they are cleared on a fresh load and reset
     * when a page fails.
     */
    private final List pastSections = new ArrayList(){{
        // Past appointments
        add(AppointmentListSectionType.PAST);
    }};

    /**
     * Section cleared by loadAppointmentRequests once refreshPending has been set.
     */
    private final List requestSections = new ArrayList(){{
        add(AppointmentListSectionType.APPOINTMENT_REQUESTS);
    }};

    /**
     * Set true after a request response that has any requests or any schedulable requests, and
     * never set back to false in this class; from then on every request reload clears the request
     * section first.
     */
    private boolean refreshPending = false;

    /**
     * Observables the UI subscribes to; each is raised from a listener method or a service
     * callback below and carries the item involved, if any.
     */
    public final PEEventInfoObservable<WaitListEntry> waitListAddEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> waitListRemoveEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<ServerResponse> offerResponseErrorEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<OfferResponse> offerResponseEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<OfferSelection> offerSelectedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> feedbackEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> appointmentActionEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> appointmentViewEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> nextAppointmentEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> directCancelEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> requestCancelEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> callCancelEvent = new PEEventInfoObservable<>();
    public final PEEventObservable communityUpdateEvent = new PEEventObservable();
    public final PEEventInfoObservable<Appointment> appointmentDetailsEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> appointmentSelectEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Boolean> moreAvailableEvent = new PEEventInfoObservable<>();
    public final PEEventObservable pastToggleEvent = new PEEventObservable();
    public final PEEventObservable visitGuideSelectedEvent = new PEEventObservable();
    public final PEEventInfoObservable<AppointmentRequest> requestSelectedEvent = new PEEventInfoObservable<>();
    public final PEEventObservable clearEvent = new PEEventObservable();
    public final PEChangeObservable<Boolean> loadingChangeEvent = new PEChangeObservable<>(false);

    /**
     * The order of this list is intentional and won't necessarily reflect
     * the order the items appear, as this list is used to create the subcomponents, and those may
     * internally reorder themselves.
     */
    public final List viewModels = new ArrayList(){{
        // One sub view model is built per section in orderedSections() order, so getViewModel,
        // loadSections and reloadSections find a section's view model at position type.index(),
        // which relies on index() matching that order.
        for (AppointmentListSectionType obj : AppointmentListSectionType.orderedSections()) {
            AppointmentListViewModelBase vm;
            Class clazz = obj.getViewModelClass();
            try {
                // Each section class needs a public no-argument constructor, because
                // getConstructor() only finds public ones.
                vm = (AppointmentListViewModelBase)clazz.getConstructor().newInstance();
                add(vm);
            }
            catch (Exception ex) {
                // Any reflection failure, including a class that is not an
                // AppointmentListViewModelBase, becomes an Error, so construction fails outright
                // instead of skipping the entry and shifting the indexes of later sections.
                throw new Error("View model manager class does not implement the required constructor with no parameters");
            }
        }
    }};

    /**
     * Details of a booking just made, set from outside through setJustScheduledDetails and read
     * when the banner is updated; still null if never set.
     */
    private JustScheduledDetails justScheduledDetails;

    /**
     * Becomes true on the first loadAllData call and stays true; exposed through isInitialized.
     */
    private boolean initialized = false;
    /**
     * Keeps moreAvailableEvent(true) to at most one raise per fresh start of the tracker-based
     * past list; only a load from the start resets it.
     */
    private boolean loadingMore = false;

    /**
     * Holds the IncrementalLoadingTracker list from the last tracker-based page; it is sent with
     * the next request and replaced by the updated trackers from each response.
     */
    private final List pagedAppointments = new ArrayList<>();

    /**
     * Evaluated once when this view model is constructed, from the service flag and the current
     * session's account type; later session changes do not update it.
     */
    public final boolean schedulingEnabled = AppointmentService.isSchedulingEnabled() && !isRelIdAccount();

    public AppointmentListViewModel() {
        super();
        // Make sure the view models are aware of this one
        for(AppointmentListViewModelBase viewModel : (List<AppointmentListViewModelBase>)viewModels) {
            // Gives each section a back reference to this view model; this runs after all field
            // initializers, so viewModels is already filled.
            viewModel.bindItem(this);
        }
    }

    /**
     * Retrieves and displays upcoming appointments and the loading animation.
     */
    private void loadUpcomingAppointments() {
        if (!AppointmentService.isAutoWaitListEnabled()) {
            return;
        }

        // Show the skeleton loader for the applicable sections
        this.loadSections(upcomingSections);

        // Get the appointments
        AppointmentService.loadFutureAppointments(new AppointmentService.FutureAppointmentsListener() {
            @Override
            public void onFutureAppointmentsLoaded(AppointmentListParser result, List organizations) {
                // The same three lists, plus the wait list entries, go to each qualifying section.
                AppointmentPartitioner util = new AppointmentPartitioner(result.getAppointments());
                List futureAppointments = util.getFutureAppointments();
                List pastAppointments = util.getPastAppointments();
                List inProgressAppointments = util.getInProgressAppointments();

                for(AppointmentListSectionType type : (List<AppointmentListSectionType>)upcomingSections) {
                    AppointmentListViewModelBase vmBase = getViewModel(type);
                    // Sections that are out of range, unavailable, or not five-list handlers are
                    // skipped without error.
                    if (vmBase == null || !vmBase.isAvailable() || !(vmBase instanceof AppointmentListViewModelBase.FiveListUpdateHandler)) {
                        continue;
                    }
                    AppointmentListViewModelBase.FiveListUpdateHandler vmCasted = (AppointmentListViewModelBase.FiveListUpdateHandler)vmBase;
                    vmCasted.updateFiveLists(pastAppointments, futureAppointments, result.getWaitListEntries(), organizations, inProgressAppointments);
                }
            }

            @Override
            public void onFailure(ServerResponse response) {
                // On failure the upcoming sections are reset rather than left with the items
                // cleared by loadSections.
                reloadSections(upcomingSections);
            }
        });
    }

    /**
     * Sorts a list of appointments into three buckets once, in its constructor; the getters return
     * those same lists, not copies.
     */
    private class AppointmentPartitioner {

        private List futureAppointments = new ArrayList<>();
        private List pastAppointments = new ArrayList<>();
        private List inProgressAppointments = new ArrayList<>();

        /**
         * Partitions out the appointments against the latest schedulable date into past and future arrays.
         *
         * @param appointments Input list of appointments
         */
        AppointmentPartitioner(List appointments) {

            // A null or empty input leaves all three buckets empty.
            if (appointments != null && appointments.size() != 0) {

                Date latestDate = AppointmentService.getLatestSchedulableDate();

                for (int i = 0; i < appointments.size(); i++) {
                    Appointment appt = (Appointment) appointments.get(i);

                    Date compareDate = appt.getAdjustedDateTime();
                    // Special status is checked first, so such an appointment lands in the
                    // in-progress bucket whatever its date. Otherwise the latest schedulable date
                    // is the cutoff: one dated a day after it goes to future, and one dated
                    // exactly at it or earlier goes to past, because after() is strict.
                    if (hasSpecialStatus(appt)) {
                        inProgressAppointments.add(appt);
                    } else if (compareDate.after(latestDate)) {
                        futureAppointments.add(appt);
                    } else {
                        pastAppointments.add(appt);
                    }
                }
            }
        }

        List getFutureAppointments() {
            return this.futureAppointments;
        }

        List getInProgressAppointments() {
            return this.inProgressAppointments;
        }

        List getPastAppointments() {
            return this.pastAppointments;
        }

        /**
         * True when the appointment is an e-visit, is on demand, or is in progress; any one of the
         * three is enough.
         */
        Boolean hasSpecialStatus(Appointment appointment) {

            if (appointment.hasEVisit()) {
                return true;
            } else if (appointment.isOnDemand()) {
                return true;
            } else if (appointment.isInProgress()) {
                return true;
            }

            return false;
        }
    }

    /**
     * Show the message banner if an appointment was just scheduled
     */
    private void updateJustScheduledBanner() {
        // The banner section is looked up by index; if it is missing or unavailable, nothing is
        // shown.
        JustScheduledViewModel viewModel = (JustScheduledViewModel)getViewModel(AppointmentListSectionType.JUST_SCHEDULED_BANNER);
        if (viewModel == null) {
            return;
        }

        if (!viewModel.isAvailable()) {
            return;
        }

        // The banner takes an Appointment, so a blank one is made only to carry the stored
        // details.
        Appointment appointment = new Appointment();
        appointment.setJustScheduledDetails(justScheduledDetails);
        viewModel.showJustScheduledBanner(appointment);
    }

    /**
     * This is the legacy page based mechanism.
     */
    private void loadLegacyAppointmentPage(boolean isFromStart) {
        // Retrieve the current page token and update appropriately
        if (isFromStart) {
            // Starting over resets to the initial token; otherwise the token saved from the
            // previous response fetches the next page.
            pageToken = initialPageToken;
        }

        // Load another page
        AppointmentService.loadPastAppointmentsPage(pageToken, new AppointmentService.LoadMoreListener() {
            @Override
            public void onLoadMoreLoaded(List appointments, String nextPageToken) {
                pageToken = nextPageToken;
                // A next token that StringUtils.isBlank accepts marks this page as the last. The
                // legacy path passes no organizations, so the handlers get an empty list.
                boolean lastPage = isBlankString(pageToken);
                updatePastSections(appointments, null, isFromStart, lastPage);
            }

            @Override
            public void onFailure(ServerResponse response) {
                reloadSections(pastSections);
            }
        });
    }

    private void loadAppointmentPage(boolean isFromStart) {
        if (isFromStart) {
            // A fresh load drops the saved trackers so the service starts over, and re-arms the
            // one-time more-available signal.
            pagedAppointments.clear();
            loadingMore = false;
        }

        // Load the next batch
        AppointmentService.loadPastAppointments(pagedAppointments, new AppointmentService.PastAppointmentsListener() {
            @Override
            public void onPastAppointmentsLoaded(List appointments, List updatedTrackers, List organizations, boolean hasMore) {
                // We need to cache the incremental trackers for the next batch
                pagedAppointments.clear();
                pagedAppointments.addAll(updatedTrackers);

                // Example: with trackers for two organizations, this page counts as the last only
                // when both report done; an empty tracker list also counts as the last page.
                boolean lastPage = allTrackersComplete(pagedAppointments);

                // Organizations whose tracker is done are dropped before the list reaches the
                // sections; see filterOutOrganizations.
                List legacyOrganizations = filterOutOrganizations(organizations, pagedAppointments);

                updatePastSections(appointments, legacyOrganizations, isFromStart, lastPage);

                // Check to see if there's more
                if (!loadingMore && hasMore) {
                    // Only the first response with hasMore raises the signal; later pages leave it
                    // alone until a fresh start resets loadingMore.
                    loadingMore = true;
                    moreAvailableEvent.raise(true);
                }
            }

            @Override
            public void onFailure(ServerResponse response) {
                reloadSections(pastSections);
            }
        });
    }

    /**
     * Incrementally loads past appointments
     */
    private void refreshAppointmentList(boolean isFromStart) {
        // With recent appointments disabled, the past list is not loaded at all and the UI is told
        // there is nothing more.
        if (!AppointmentService.isRecentAppointmentsEnabled()) {
            // signal nothing more should be loaded
            moreAvailableEvent.raise(false);
            return;
        }

        // If we are starting over, clear the list (this may involve showing the skeleton loader)
        if (isFromStart) {
            this.loadSections(pastSections);
            // A fresh start first signals false; on the tracker path it is raised as true again
            // once a response reports more.
            moreAvailableEvent.raise(false);
        }

        // The session feature flag picks the tracker-based loader; without it the token-based
        // legacy loader runs.
        if (Session.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            this.loadAppointmentPage(isFromStart);
        }
        else {
            this.loadLegacyAppointmentPage(isFromStart);
        }
    }

    /**
     * Raises the offer selection event with the matching wait list entry, if any.
     */
    private void postOfferSelection(Appointment appointment) {
        // The entry stays null when the offers section is missing or is not a
        // WaitListOffersViewModel; the event is raised either way.
        AppointmentListViewModelBase offersVM = getViewModel(AppointmentListSectionType.OFFERS);
        WaitListEntry waitListEntry = null;

        if (offersVM instanceof WaitListOffersViewModel) {
            waitListEntry = ((WaitListOffersViewModel)offersVM).findEntryForAppointment(appointment);
        }

        offerSelectedEvent.raise(new OfferSelection(appointment, waitListEntry));
    }

    private void respondToOffer(final WaitListEntry entry, final boolean wasAccepted) {
        AppointmentService.respondToWaitListOffer(entry, wasAccepted, new AppointmentService.OfferResponseListener() {
            @Override
            public void onOfferResponded(RespondToOfferResponse response) {
                // After a successful response, the response event goes out first and then both the
                // upcoming list and the request list are reloaded; on failure no reload happens
                // and only the error event is raised.
                offerResponseEvent.raise(new OfferResponse(response, wasAccepted));

                // Refresh the upcoming appointments and the appointment requests
                reloadAppointments();
                reloadAppointmentRequests();
            }

            @Override
            public void onFailure(ServerResponse response) {
                offerResponseErrorEvent.raise(response);
            }
        });
    }

    /**
     * The last parameter is passed in as lastPage by both callers. A null organizations list is
     * replaced with an empty one, so handlers never get null here.
     */
    private void updatePastSections(List appointments, List organizations, boolean isFromStart, boolean lastPage) {
        if (organizations == null) {
            organizations = new ArrayList();
        }

        // Sections whose index is past the end of viewModels are skipped before lookup.
        int pastSectionLimit = this.viewModels.size();
        for(AppointmentListSectionType type : (List<AppointmentListSectionType>)pastSections) {
            if (type.index() >= pastSectionLimit) {
                continue;
            }

            AppointmentListViewModelBase vmBase = getViewModel(type);
            if (vmBase == null || !vmBase.isAvailable() || !(vmBase instanceof AppointmentListViewModelBase.TwoListUpdateHandler)) {
                continue;
            }
            AppointmentListViewModelBase.TwoListUpdateHandler vmCasted = (AppointmentListViewModelBase.TwoListUpdateHandler)vmBase;

            // A fresh load hands the page to replaceLists; any later page goes to updateLists.
            if (isFromStart) {
                vmCasted.replaceLists(appointments, lastPage, organizations);
            }
            else {
                vmCasted.updateLists(appointments, lastPage, organizations);
            }
        }
    }

    /**
     * Returns true only if every tracker reports done; an empty list gives true.
     */
    private boolean allTrackersComplete(List<IncrementalLoadingTracker> pagedAppointments) {
        for (IncrementalLoadingTracker tracker : pagedAppointments) {
            if (!tracker.isDone()) {
                return false;
            }
        }
        return true;
    }

    private boolean isBlankString(String s) {
        return StringUtils.isBlank(s);
    }


    /**
     * Drops each organization whose ID matches the organization of a done tracker and keeps the
     * rest in input order. Example: organizations A, B and C, with tracker A done and tracker B
     * not done, give B and C. A null or empty organization list gives a new empty list, and an
     * empty tracker list returns the input list itself.
     */
    private List filterOutOrganizations(List<OrganizationInfo> organizations, List<IncrementalLoadingTracker> pagedTrackers) {
        List filteredOutOrgs = new ArrayList();
        List orgIDsForExclusion = new ArrayList();
        if (organizations == null || organizations.size() == 0) {
            return filteredOutOrgs;
        }

        if (pagedTrackers.size() == 0) {
            return organizations;
        }

        for (IncrementalLoadingTracker tracker : pagedTrackers) {
            if (tracker.isDone()) {
                orgIDsForExclusion.add(tracker.getOrganization().getOrganizationID());
            }
        }

        for (OrganizationInfo orgInfo : organizations) {
            if (!orgIDsForExclusion.contains(orgInfo.getOrganizationID())) {
                filteredOutOrgs.add(orgInfo);
            }
        }

        return filteredOutOrgs;
    }

    /**
     * Returns null when the section's index is beyond the built list, so callers check for null.
     */
    private AppointmentListViewModelBase getViewModel(AppointmentListSectionType type) {
        if (type.index() >= this.viewModels.size()) {
            return null;
        }
        return (AppointmentListViewModelBase)this.viewModels.get(type.index());
    }

    /**
     * Resets each available section in the given list; used after a failed load.
     */
    private void reloadSections(List sections) {
        // Reset each available section
        for(AppointmentListSectionType type : (List<AppointmentListSectionType>)sections) {
            AppointmentListViewModelBase vm = (AppointmentListViewModelBase)this.viewModels.get(type.index());
            if (!vm.isAvailable()) {
                continue;
            }

            vm.reset();
        }
    }

    /**
     * Clears the items of each available section before a load; unavailable sections keep their
     * state.
     */
    private void loadSections(List sections) {
        for (AppointmentListSectionType type : (List<AppointmentListSectionType>)sections) {
            AppointmentListViewModelBase vm = (AppointmentListViewModelBase)this.viewModels.get(type.index());
            if (!vm.isAvailable()) {
                continue;
            }

            vm.clearItems();
        }
    }

    // region Account Checks

    /** Returns whether the current account's ID type is REL_ID
     *
     * @return True if the current account's ID type is REL_ID. False if otherwise.
     */
    private boolean isRelIdAccount() {
        // With no current patient access the result is false; a null account ID type is treated as
        // UNKNOWN, which also gives false.
        PatientAccess patientAccess = Session.getCurrentPatientAccess();
        if(patientAccess != null) {
            return ValueDefaults.firstNonNull(patientAccess.getAccountIDType(), IAuthenticationComponentAPI.IDType.UNKNOWN).equals(IAuthenticationComponentAPI.IDType.REL_ID);
        } else {
            return false;
        }
    }

    //endregion

    /**
     * Pulls the appointment requests from the Appointment API, and updates the list.
     */
    private void loadAppointmentRequests() {
        // if a refresh isn't pending, then we must be starting to load out app
        if (refreshPending) {
            this.loadSections(requestSections);
        }

        // Load up the request list
        final AppointmentRequestsViewModel viewModel = (AppointmentRequestsViewModel)this.getViewModel(AppointmentListSectionType.APPOINTMENT_REQUESTS);
        if (viewModel == null) {
            return;
        }

        if (!viewModel.isAvailable()) {
            return;
        }

        AppointmentService.loadPatientContextData(new OnWebServiceCompleteListener<AppointmentRequestsResponse>() {
            @Override
            public void onWebServiceComplete(AppointmentRequestsResponse result) {
                handleResponse(result);
            }

            /**
             * When the service has been completed, update the state of the list like below.
             */
            public void handleResponse(AppointmentRequestsResponse response) {

                // The section gets the requests even when the list is null; only refreshPending
                // depends on the null check.
                viewModel.setRequests(response.getAppointmentRequests(), response.getNumSchedulableRequest());

                if (response.getAppointmentRequests() != null) {
                    // Example: zero requests but two schedulable ones still sets refreshPending.
                    if (response.getNumSchedulableRequest() > 0 || response.getAppointmentRequests().size() > 0) {
                        refreshPending = true;
                    }
                }
            }
        });
    }

    // region Domain Methods

    public boolean isInitialized() {
        return this.initialized;
    }

    public void reloadJustScheduled() {
        this.updateJustScheduledBanner();
    }

    public void reloadAppointments() {
        this.loadUpcomingAppointments();
    }

    public void reloadAppointmentList() {
        this.refreshAppointmentList(true);
    }

    public void reloadAppointmentRequests() {
        this.loadAppointmentRequests();
    }

    public void declineOffer(WaitListEntry entry) {
        this.respondToOffer(entry, false);
    }

    public void acceptOffer(WaitListEntry entry) {
        this.respondToOffer(entry, true);
    }

    public void loadAllData() {
        // Set before any load starts, so isInitialized reports true even if a load later fails.
        this.initialized = true;

        // The loads start in this order: banner, requests, upcoming, then past from the first
        // page; each reports through its own callback.
        this.updateJustScheduledBanner();
        this.loadAppointmentRequests();
        this.loadUpcomingAppointments();
        this.refreshAppointmentList(true);
    }

    public void setJustScheduledDetails(JustScheduledDetails details) {
        this.justScheduledDetails = details;
    }

    // endregion

    // region Class definitions

    /** Value object for offer selection details */
    public static class OfferSelection {
        public Appointment appointment;
        /**
         * Null when no matching wait list entry was found; see postOfferSelection.
         */
        public WaitListEntry entry;

        OfferSelection(Appointment appt, WaitListEntry trxn) {
            this.appointment = appt;
            this.entry = trxn;
        }
    }

    /** Value object for offer responses */
    public static class OfferResponse {
        public RespondToOfferResponse response;
        /**
         * True when raised from acceptOffer, false from declineOffer.
         */
        public boolean accepted;

        OfferResponse(RespondToOfferResponse resp, boolean acc) {
            this.response = resp;
            this.accepted = acc;
        }
    }

    // endregion

    // region Listener Methods

    @Override
    public void onSelected(Appointment appointment) {
        // onSelected and onAppointmentSelected both go through postOfferSelection, so either
        // listener yields the same offer selection event.
        this.postOfferSelection(appointment);
    }

    @Override
    public void onDetailsOpened(Appointment appointment) {
        // For an appointment with component appointments, only the first component that is
        // eCheck-in eligible and not yet completed is raised; if none qualifies, no event is
        // raised.
        if(appointment.hasComponentAppointments()) {

            for (Appointment item : appointment.getComponentAppointments()) {
                if (!AppointmentDisplayManager.isEcheckInEligible(item)) {
                    continue;
                }

                if (item.getCheckInStatus() != Appointment.ECheckInStatus.Completed) {
                    nextAppointmentEvent.raise(item);
                    break;
                }
            }
        } else {
            nextAppointmentEvent.raise(appointment);
        }
    }

    @Override
    public void onNextPageRequested() {
        // Load more past appointments.
        this.refreshAppointmentList(false);
    }

    @Override
    public void onPastToggled() {
        pastToggleEvent.raise();
    }

    @Override
    public void onVisitGuideSelected() {
        visitGuideSelectedEvent.raise();
    }

    @Override
    public void onOfferAccepted(WaitListEntry entry) {
        waitListAddEvent.raise(entry);
    }

    @Override
    public void onOfferDeclined(WaitListEntry entry) {
        waitListRemoveEvent.raise(entry);
    }

    @Override
    public void onAvsViewed(Appointment appointment) {
        appointmentViewEvent.raise(appointment);
    }

    @Override
    public void onNotesViewed(Appointment appointment) {
        // Viewing notes is reported through appointmentActionEvent.
        appointmentActionEvent.raise(appointment);
    }

    @Override
    public void onCancelled(Appointment appointment, AppointmentService.AppointmentCancellationType type) {
        // Each cancellation type maps to its own event; a CALL cancellation raises nothing when
        // the appointment has no display name.
        switch (type) {
            case DIRECT:
                directCancelEvent.raise(appointment);
                break;
            case REQUEST:
                requestCancelEvent.raise(appointment);
                break;
            case CALL:
                if(appointment.hasDisplayName()) {
                    callCancelEvent.raise(appointment);
                }
                break;
        }
    }

    /**
     * Action from the past list when the organizations of an appointment are asked for.
     *
     * @param appointment The appointment whose organizations are to be shown.
     */
    @Override
    public void onOrganizationsRequested(Appointment appointment) {
        // onOrganizationsRequested, onCheckIn2 and onAppointmentDetailsRequested all raise
        // appointmentSelectEvent, so subscribers can't tell them apart by the event alone.
        appointmentSelectEvent.raise(appointment);
    }
    @Override
    public void onCheckIn2(Appointment appointment) {
        appointmentSelectEvent.raise(appointment);
    }

    @Override
    public void onFeedbackRequested(Appointment appointment) {
        feedbackEvent.raise(appointment);
    }

    @Override
    public void onReschedule2(Appointment appointment) {
        // Rescheduling is reported through appointmentDetailsEvent rather than an event of its
        // own.
        appointmentDetailsEvent.raise(appointment);
    }

    @Override
    public void onAppointmentDetailsRequested(Appointment appointment) {
        appointmentSelectEvent.raise(appointment);
    }

    @Override
    public void onAppointmentSelected(Appointment appointment) {
        this.postOfferSelection(appointment);
    }

    @Override
    public void onRequestSelected(AppointmentRequest request) {
        requestSelectedEvent.raise(request);
    }

    @Override
    public void onViewAllRequests() {
        // Viewing all requests is reported through clearEvent.
        clearEvent.raise();
    }

    @Override
    public void openCommunityUpdate() {
        communityUpdateEvent.raise();
    }

    // endregion
}
