package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.custominterfaces.ImagesLoadedListener;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * A view model to retrieve Appointment Details.
 * This view model handles the retrieval of an appointment and the creation of the different view models (sections)
 * used to display it.
 * <p>
 * The appointment is retrieved from the server based on the appointment identifier (CSN or AppointmentKey).
 * Once the Appointment is retrieved,
 * this view model uses the Appointment to determine which sections to display based on the AppointmentDisplayConfiguration
 */
public class AppointmentDetailsViewModel extends ViewModel implements
        WaitListOfferViewModel.WaitListOfferListener,
        AppointmentDetailViewModel.AppointmentDetailListener,
        LocationDirectionsViewModel.LocationListener,
        AppointmentContactViewModel.ActionCallback,
        GetReadySectionViewModel.GetReadyListener,
        WhileYouWaitViewModel.WhileYouWaitListener,
        CompositeAppointmentListViewModel.AppointmentListListener,
        ArrivalBannerViewModel.ArrivalActionListener,
        BannerViewModel.BannerListener {

    /**
     * Manage the list of sectionItems view the PEListObservable sectionItems below.
     * <p>
     * The sections are managed using an array structure: ArrayList<SectionEntry>,
     * which gives direct access to an entry based on its 'index' in the array structure.
     * <p>
     * The number of entries in the array should not be changed in order to keep the index of a <sectionEntry, viewModel>
     * mapping unchanged allowing direct access to the array based on the index position (without scanning or using binary search).
     */
    public static class SectionManager {

        private AppointmentDisplayConfiguration displayConfiguration;
        public final PEListObservable<SectionEntry> sectionItems = new PEListObservable<>(new ArrayList<SectionEntry>());
        private AppointmentDetailsViewModel owner;

        /**
         * Key pair to hold the section type, and the corresponding view model
         */
        public static class SectionEntry {

            public final FutureDetailsSectionType sectionType;
            public final AppointmentLoadCallbacks viewModel;

            private SectionEntry(FutureDetailsSectionType sectionType, AppointmentLoadCallbacks viewModel) {
                this.sectionType = sectionType;
                this.viewModel = viewModel;
            }
        }

        /**
         * Utility method to clear all sections
         */
        private void clearSections() {
            // Setting this to null guarantees the next buildSections takes the rebuild path, even
            // when the same configuration instance comes back.
            displayConfiguration = null;
            sectionItems.clear();
        }

        private AppointmentLoadCallbacks findSectionViewModel(FutureDetailsSectionType sectionType) {
            for (SectionEntry sectionEntry : sectionItems) {
                // A hidden section's entry has a null view model and counts as not found, so
                // callers get null for it.
                if (sectionEntry.sectionType == sectionType && sectionEntry.viewModel != null) {
                    return sectionEntry.viewModel;
                }
            }
            return null;
        }

        /**
         * Return whether or not the view model has sections
         *
         * @return true if a display configuration is set and there are section entries
         */
        private boolean hasSections() {
            // Both conditions are needed because clearSections resets them together. Between a
            // reset and a successful load, this is false.
            return displayConfiguration != null && sectionItems.size() > 0;
        }

        /**
         * Build the sections for particular display configuration for an Appointment change event
         * If the same display configuration is passed in, then it will only refresh the different sections including its view models
         *
         * @param displayConfiguration the AppointmentDisplayConfiguration used for the setting up the sections
         * @param appointmentEvent     the AppointmentViewState used to refresh the different view models of each section
         */

        private void buildSections(AppointmentDisplayConfiguration displayConfiguration, AppointmentViewState appointmentEvent) {
            // Identity comparison: only the very same configuration instance takes the refresh
            // path. An equal but distinct instance rebuilds every section and replaces all its
            // view models.
            if (this.displayConfiguration == displayConfiguration) {
                refreshSections(displayConfiguration.getOrderedFutureAppointmentDetailSections(), appointmentEvent);
            } else {
                this.displayConfiguration = displayConfiguration;

                // loop through the section types and build the section entry array including view models; ignore sections where we should not display
                // the view model
                List<SectionEntry> orderedSectionEntries = new ArrayList<>();
                for (FutureDetailsSectionType sectionType :
                        displayConfiguration.getOrderedFutureAppointmentDetailSections()) {
                    if (sectionType.shouldDisplaySection(appointmentEvent)) {
                        AppointmentLoadCallbacks viewModel;
                        try {
                            // newInstance needs an accessible constructor with no parameters. Any
                            // failure becomes an Error, which catch (Exception) blocks further up
                            // do not stop.
                            viewModel = sectionType.getSectionViewModelClass().newInstance();
                        } catch (Exception e) {
                            // the section view model class must be instantiable through 'newInstance'
                            throw new Error("Each FutureDetailSectionViewModel should implement a constructor with no parameters");
                        }
                        // The listener is set before the first event, so the view model can
                        // already call back into the owner while handling onAppointmentEvent.
                        viewModel.setListener(owner);
                        viewModel.onAppointmentEvent(appointmentEvent);
                        orderedSectionEntries.add(new SectionEntry(sectionType, viewModel));
                    } else {
                        // A hidden section still gets an entry, with a null view model. This keeps
                        // one fixed slot per section type, so refreshSections can fill or empty
                        // that slot in place by index.
                        orderedSectionEntries.add(new SectionEntry(sectionType, null));
                    }
                }
                // The whole list is swapped in one reset, so observers see a single change rather
                // than one per section.
                sectionItems.reset(orderedSectionEntries);
            }
        }

        /**
         * Refresh the section view models for the given appointment change event.
         * This method loops through the array of (section, viewModels) for each type: managed by sectionItems
         * and checks if the section view model needs to be refreshed (based on the app section type param).
         * After that the view model is refresh using the onAppointmentEvent method
         *
         * @param appSections      The sections to refresh
         * @param appointmentEvent The appointment change event to pass in to the onAppointmentEvent method of the view model
         */
        private void refreshSections(List<FutureDetailsSectionType> appSections, AppointmentViewState appointmentEvent) {
            for (int i = 0; i < sectionItems.size(); ++i) {
                SectionEntry sectionEntry = sectionItems.get(i);
                // Entries are never null as built above. The check only guards against a null
                // placed into the list some other way.
                if (sectionEntry == null) {
                    continue;
                }

                FutureDetailsSectionType sectionType = sectionEntry.sectionType;
                AppointmentLoadCallbacks viewModel = sectionEntry.viewModel;

                // Sections not named in appSections are left untouched, even if their display
                // condition has changed for this event.
                if (appSections.contains(sectionType)) {
                    // we'r going to update the sectionItems. First check if we should remove this section.
                    if (!sectionType.shouldDisplaySection(appointmentEvent)) {
                        // The entry is replaced with a null view model rather than removed.
                        // Removing it would shift the index of every later section.
                        sectionItems.set(i, new SectionEntry(sectionType, null));
                    } else {
                        // this section should be displayed; create its view model or refresh it.
                        if (viewModel == null) {
                            AppointmentLoadCallbacks sectionViewModel;
                            try {
                                // Same instantiation rule as in buildSections: the view model
                                // class needs an accessible no-argument constructor.
                                sectionViewModel = sectionType.getSectionViewModelClass().newInstance();
                            } catch (Exception e) {
                                // the section view model class must be instantiable through 'newInstance'
                                throw new Error("Each FutureDetailSectionViewModel should implement a constructor with no parameters");
                            }
                            // The listener is set before the event, as in buildSections.
                            sectionViewModel.setListener(owner);
                            sectionViewModel.onAppointmentEvent(appointmentEvent);
                            sectionItems.set(i, new SectionEntry(sectionType, sectionViewModel));
                        } else {
                            // refresh the view model
                            viewModel.onAppointmentEvent(appointmentEvent);
                        }
                    }
                }
            }
        }
    }

    public final SectionManager sections = new SectionManager();
    public final StartVideoButtonViewModel startVideoButton = new StartVideoButtonViewModel();
    public final PEChangeObservable<DisplayText.ResourceText> externalBanner = new PEChangeObservable<DisplayText.ResourceText>(null);
    public final PEChangeObservable<Boolean> isLoading = new PEChangeObservable<>(false);
    public final PEChangeObservable<Boolean> canCheckIn = new PEChangeObservable<>(false);
    public final PEEventObservable arrivalBannerEvent = new PEEventObservable();
    public final PEEventObservable refreshEvent = new PEEventObservable();
    public final PEEventInfoObservable<OrganizationInfo> organizationInfoEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<JustScheduledDetails> justScheduledEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> telemedicineEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<ImagesLoadedListener> linksLoadedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<FeatureWithList> customFeatureEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<FeatureWithList> featureActionEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<LocationData> locationEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> detailsEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<String> phoneEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<TextPair> linkEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<ServerResponse> errorEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<AppointmentListViewModel.OfferResponse> offerResponseEvent = new PEEventInfoObservable<>();
    public final PEEventObservable refreshAllEvent = new PEEventObservable();
    public final PEEventInfoObservable<ServerResponse> alertEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<ServerResponse> warningEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> waitListAddedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> waitListRemovedEvent = new PEEventInfoObservable<>();
    public final PEEventObservable noChangeEvent = new PEEventObservable();
    public final PEEventInfoObservable<Appointment> rescheduleEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> directCancelEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> requestCancelEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> callCancelEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> noCancellationEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> shareEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> checkInCompleteEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<ServerResponse> joinEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> videoEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> arrivalNoticeEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> arrivedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> unavailableEvent = new PEEventInfoObservable<>();
    public final PEEventObservable refreshRequestEvent = new PEEventObservable();
    public final PEEventInfoObservable<DisplayText> externalBannerEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<OrganizationLink> externalLinkEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> visitStartEvent = new PEEventInfoObservable<>();
    public final PEEventObservable clearEvent = new PEEventObservable();
    public final PEEventInfoObservable<Appointment> dismissEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> arrivalModeEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> prepEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> confirmEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> rescheduleDoneEvent = new PEEventInfoObservable<>();

    private String appointmentId;
    private WaitListEntry waitListEntry;
    private boolean forceRefresh = false;

    private OrganizationInfo organizationInfo;
    private JustScheduledDetails justScheduledDetails;

    private Appointment currentAppointment;
    private boolean skipECheckIn = false;
    private boolean locationMonitored = false;
    private boolean arrivalLaunched = false;

    public static class FeatureWithList {
        public final CustomFeature feature;
        public final List featureList;

        FeatureWithList(CustomFeature feature, List featureList) {
            this.feature = feature;
            this.featureList = featureList;
        }
    }

    public static class LocationData {
        public final String name;
        public final LatLng latLng;

        LocationData(String name, LatLng latLng) {
            this.name = name;
            this.latLng = latLng;
        }
    }

    public static class OrganizationLink {
        public final String text;
        public final OrganizationInfo organization;

        OrganizationLink(String text, OrganizationInfo organization) {
            this.text = text;
            this.organization = organization;
        }
    }

    public static class TextPair {
        public final String first;
        public final String second;

        TextPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Constructor and sets the model as a listener
     */
    public AppointmentDetailsViewModel() {
        // The owner must be set before any buildSections call, because every section view model
        // gets it as its listener.
        sections.owner = this;
    }

    /**
     * A method used to initialize the view model based on the appointmentId, fromError, and the organizationInfo properties
     *
     * @param appointmentId    The appointment identifier to load the appointment details
     * @param fromError        A boolean indicating whether or not the Appointment Details are loaded when returning from an error screen
     * @param organizationInfo The organization information used for loading the appointment details
     * @param waitListEntry    The WaitListEntry information used when the loaded appointment has none
     */
    public void initialize(String appointmentId,
                           boolean fromError,
                           OrganizationInfo organizationInfo,
                           WaitListEntry waitListEntry,
                           JustScheduledDetails justScheduledDetails,
                           boolean locationMonitored,
                           boolean arrivalLaunched) {
        this.appointmentId = appointmentId;
        this.forceRefresh = fromError;
        this.organizationInfo = organizationInfo;
        this.justScheduledDetails = justScheduledDetails;
        this.waitListEntry = waitListEntry;
        this.locationMonitored = locationMonitored;
        this.arrivalLaunched = arrivalLaunched;
    }

    /**
     * Load the appointment details.
     * This is used to retrieve an Appointment Details based on either an appointment's CSN or appt id,
     * using the given organization.
     */
    private void loadAppointmentDetails(final Context context, String appointmentId,
                                        final boolean forceRefresh,
                                        final WaitListEntry waitListEntry,
                                        final OrganizationInfo organizationInfo) {

        // A blank identifier returns before resetAppointment, so whatever appointment and sections
        // were showing stay as they are.
        if (StringUtils.isBlank(appointmentId)) {
            // nothing to load without an appointment identifier
            return;
        }

        // don't skip check in if changing appointment
        if (currentAppointment != null && !appointmentId.equals(currentAppointment.getCsn()))
            skipECheckIn = false;
        // This clears the sections and the appointment before the fetch starts. The UI is empty
        // until the callback arrives.
        resetAppointment();

        isLoading.setValue(true);
        AppointmentService.fetchAppointmentDetailsDefault(appointmentId, forceRefresh, organizationInfo, new AppointmentService.AppointmentDetailsListener() {
            @Override
            public void onAppointmentLoaded(Appointment appointment) {
                isLoading.setValue(false);

                // A response with neither a CSN nor an appointment key is treated as no
                // appointment. The just-scheduled or organization event is raised instead of
                // building sections.
                if (StringUtils.isBlank(appointment.getCsn()) && StringUtils.isBlank(appointment.getAppointmentKey())) {
                    postDetails(appointment.getJustScheduledDetails(), organizationInfo);

                    currentAppointment = null;
                    resetAppointment();
                } else {
                    currentAppointment = appointment;
                    // This uses the view model field, set by initialize or
                    // setJustScheduledDetails, not anything passed to this method. A non-null
                    // value overrides what the server returned.
                    if (justScheduledDetails != null) {
                        appointment.setJustScheduledDetails(justScheduledDetails);
                    }

                    // The wait list entry passed in is only a fallback. It is used only when the
                    // server returned none.
                    if (currentAppointment.getWaitListEntry() == null) {
                        appointment.setWaitListEntry(waitListEntry);
                    }

                    if (organizationInfo != null) {
                        // This mutates the passed-in OrganizationInfo. A name filled in here stays
                        // on that object for later reloads that pass the same instance.
                        if (StringUtils.isBlank(organizationInfo.getOrganizationName()) && appointment.getPrimaryOrganizationInfo() != null) {
                            organizationInfo.setOrganizationName(appointment.getPrimaryOrganizationInfo().getOrganizationName());
                        }
                        appointment.setOrganizationInfo(organizationInfo);
                    }

                    String baseImageUrl = null;
                    if (ContextProvider.getInstance().getOrganizationContext() != null
                            && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
                        baseImageUrl = ContextProvider.getInstance().getOrganizationContext().getOrganization().getBaseImageUrlPath();
                    }

                    for (CustomFeature feature : appointment.getContextualFeatureDetails()) {
                        if (StringUtils.isBlank(feature.getImageKey())) {
                            // Features without an image URL get the default image name before the
                            // data source is created.
                            feature.setImageUrl("_emblem_circlewitharrow");
                        }

                        LocalImageDataSource imageDataSource = (LocalImageDataSource) UiUtil.createImageDataSource(context, feature.getImageKey(), baseImageUrl, null, 0);

                        // If no data source can be made from the given URL, the feature falls back
                        // to the default image name and tries once more.
                        if (imageDataSource == null) {
                            feature.setImageUrl("_emblem_circlewitharrow");
                            imageDataSource = (LocalImageDataSource) UiUtil.createImageDataSource(context, feature.getImageKey(), baseImageUrl, null, 0);
                        }

                        feature.setImage(imageDataSource.getDrawable().getBitmap());
                        feature.setImageLabel(context.getString(R.string.wp_future_appointment_arrival_action_image_label));
                    }

                    // Sections are built only after the just-scheduled details, wait list entry,
                    // organization info and feature images are set on the appointment, so the
                    // section view models see all of them on their first event.
                    sections.buildSections(
                            AppointmentDisplayConfiguration.displayConfigurationForAppointment(appointment),
                            new AppointmentViewState(appointment, LocationUtil.isArrivalReady(context),
                                    LocationUtil.hasArrivalPermissions(context)));

                    // Update the external banner string resource.
                    updateExternalBanner(appointment);

                    startVideoButton.updateButton(context, appointment);

                    // canCheckIn is only ever set to true here. It goes back to false only through
                    // resetAppointment.
                    if (!appointment.isInProgress() && !appointment.isUpcomingED() && appointment.isTelemedicine()) {
                        canCheckIn.setValue(true);
                    }

                    // Raise the e-Check-in event if the user has not completed e-Check-in
                    String csn = appointment.getCsn();
                    // After the redirect event, skipECheckIn becomes true. Reloading the same CSN
                    // then does not raise it again. The arrival banner is raised only when no
                    // redirect happened.
                    if (isEcheckInIncomplete(appointment) && !StringUtils.isBlank(csn)) {
                        telemedicineEvent.raise(appointment);
                        skipECheckIn = true;
                    } else if (appointment.isOnDemand()) {
                        arrivalBannerEvent.raise();
                    }

                    // null is raised on purpose, so observers clear any state left over from an
                    // appointment that had components.
                    if (appointment.hasComponentAppointments()) {
                        arrivalModeEvent.raise(appointment);
                    } else {
                        arrivalModeEvent.raise(null);
                    }

                    // The self-arrival screen starts at most once while arrivalLaunched stays
                    // true. Only initialize can set it back to false.
                    if (locationMonitored && !arrivalLaunched) {
                        arrivalLaunched = true;
                        Intent locArrivalIntent = AppointmentLocationManager.createSelfArrivalIntent(
                                context, appointment.getCsn(), MonitoredForArrivalAppointment.getArrivalWindowStartDate(appointment),
                                Session.getCurrentPatientAccess(), false, true);
                        context.startActivity(locArrivalIntent);
                    }
                }
            }

            @Override
            public void onFailure(ServerResponse error) {
                isLoading.setValue(false);
                // Failure uses the view model's justScheduledDetails field, not the server's,
                // since no appointment came back.
                postDetails(justScheduledDetails, organizationInfo);

                currentAppointment = null;
                resetAppointment();
            }
        });
    }

    /**
     * Gets organization information from either current appointment or originally passed in organization
     *
     * @return organization info
     */
    private OrganizationInfo getActiveOrganizationInfo() {
        // Once an appointment has loaded, its primary organization wins over the one given to
        // initialize, even if that primary organization is null.
        return (currentAppointment != null)
                ? currentAppointment.getPrimaryOrganizationInfo()
                : organizationInfo;
    }

    /**
     * Tells sections to update appointment info once the links are loaded
     *
     * @param context context
     */
    private void loadFdiLinks(final Context context) {
        if (!Session.hasFeatures2017(AuthenticateResponse.Available2017Features.APPOINTMENT_FDI_LINKS)) {
            return;
        }

        // Links are skipped entirely while the session holds this key.
        if (Session.containsKey("keep_appointmentLinksLoaded")) {
            return;
        }

        linksLoadedEvent.raise(new ImagesLoadedListener() {
            @Override
            public void onImagesLoaded() {
                // The callback can arrive after a reset or a failed load. Without sections or an
                // appointment there is nothing to refresh.
                if (sections.hasSections() && currentAppointment != null) {
                    sections.refreshSections(
                            new ArrayList<FutureDetailsSectionType>() {{
                                add(FutureDetailsSectionType.GET_READY);
                            }},
                            new AppointmentViewState(
                                    currentAppointment,
                                    LocationUtil.isArrivalReady(context),
                                    LocationUtil.hasArrivalPermissions(context)));
                }
            }
        });
    }

    /**
     * Clears the current appointment and resets the view models
     */
    private void resetAppointment() {
        currentAppointment = null;

        sections.clearSections();
        startVideoButton.hideButton();
        externalBanner.setValue(null);
        isLoading.setValue(false);
        canCheckIn.setValue(false);
    }

    /**
     * Updates the external banner text
     *
     * @param appointment the loaded appointment
     */
    private void updateExternalBanner(Appointment appointment) {
        DisplayText.ResourceText externalMessage = null;
        OrganizationInfo organization = getActiveOrganizationInfo();
        String organizationName = organization == null ? null : organization.getOrganizationName();

        if (!Session.hasH2GActions()
                && appointment.isExternalOrganization()
                && !StringUtils.isBlank(organizationName)) {
            if (!TelemedicineUtil.isTelehealthEnabled()) {
                externalMessage = new DisplayText.ResourceText(
                        R.string.wp_future_appointment_external_actions_unavailable_banner,
                        organizationName);
            } else if (!appointment.isOnDemand()) {
                externalMessage = new DisplayText.ResourceText(
                        R.string.wp_future_appointment_some_actions_available_external_banner,
                        organizationName);
            }
        }

        externalBanner.setValue(externalMessage);
    }

    /**
     * Determines if an appointment qualifies for automatic e-Check-in redirect
     *
     * @param appointment the appointment to check
     * @return true if e-Check-in is incomplete and should not be skipped
     */
    private boolean isEcheckInIncomplete(Appointment appointment) {
        if (skipECheckIn) {
            return false;
        }
        if (!appointment.isTelemedicine()) {
            return false;
        }

        if (appointment.canJoinVideoVisit()) {
            return false;
        }
        if (appointment.isExternalOrganization()) {
            return false;
        }

        // This is true only for telemedicine visits of the patient's own organization that cannot
        // be joined yet, and only because e-Check-in is incomplete.
        return appointment.getCannotJoinReason()
                == Appointment.TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE;
    }

    /**
     * Raises the just scheduled event, or the organization info event when nothing was just scheduled
     *
     * @param justScheduledDetails the just scheduled details
     * @param organizationInfo     the organization info
     */
    private void postDetails(JustScheduledDetails justScheduledDetails, OrganizationInfo organizationInfo) {
        // The just-scheduled event wins only when the details exist and are flagged as just
        // scheduled. Otherwise the organization event fires, possibly with null.
        if (justScheduledDetails != null && justScheduledDetails.getJustScheduled()) {
            justScheduledEvent.raise(justScheduledDetails);
        } else {
            organizationInfoEvent.raise(organizationInfo);
        }
    }

    //region Cancellations

    /**
     * Cancels an appointment based on the appointment cancellation type
     *
     * @param appointment the appointment
     */
    private void showCancellationOption(Appointment appointment) {
        AppointmentService.AppointmentCancellationType cancelType = AppointmentService.getCancellationType(appointment);
        switch (cancelType) {
            case DIRECT:
                directCancelEvent.raise(appointment);
                break;
            case REQUEST:
                requestCancelEvent.raise(appointment);
                break;
            case CALL:
                // A CALL cancellation raises nothing when the appointment has no display name.
                if (appointment.hasDisplayName()) {
                    callCancelEvent.raise(appointment);
                }
                break;
            case NONE:
                noCancellationEvent.raise(appointment);
                break;
        }
    }

    /**
     * Raises the reschedule event or shows the cancellation option for the current appointment
     *
     * @param type the requested change
     */
    public void changeAppointment(AppointmentService.ChangeAppointmentType type) {
        if (currentAppointment == null) {
            return;
        }
        switch (type) {
            case RESCHEDULE:
                rescheduleEvent.raise(currentAppointment);
                break;
            case CANCEL:
                showCancellationOption(currentAppointment);
                break;
            default:
                break;
        }
    }
    //endregion Cancellations

    //region Accept/Reject Offer

    /**
     * Responds to a wait list offer and raises the offer response event based on if the offer was accepted or declined
     *
     * @param waitListEntry the patient's wait list entry
     * @param accepted      if the offer was accepted or not
     */
    private void respondToOffer(final Context context, WaitListEntry waitListEntry, final boolean accepted) {
        AppointmentService.respondToWaitListOffer(waitListEntry, accepted, new AppointmentService.OfferResponseListener() {
            @Override
            public void onOfferResponded(RespondToOfferResponse response) {
                // Accepting counts as checked in only when the server reports Success.
                boolean hasCheckedIn = (accepted && response.getResponseStatus() == RespondToOfferResponse.OfferResponseStatus.Success);
                // A Failure whose offer is already Accepted is handled like a success, since the
                // appointment exists anyway.
                boolean alreadyCheckedIn = (response.getResponseStatus() == RespondToOfferResponse.OfferResponseStatus.Failure && response.getOfferStatus() == Offer.OfferStatus.Accepted);

                AppointmentListViewModel.OfferResponse offerResponse = new AppointmentListViewModel.OfferResponse(response, accepted);
                offerResponseEvent.raise(offerResponse);

                // The appointment may be missing from the response. A null CSN then makes
                // loadAppointmentDetails return without loading.
                if (hasCheckedIn || alreadyCheckedIn) {
                    Appointment appointment = response.getAppointment();
                    String csn = appointment != null ? appointment.getCsn() : null;

                    loadAppointmentDetails(context, csn, false, null, getActiveOrganizationInfo());
                } else if (response.getResponseStatus() != RespondToOfferResponse.OfferResponseStatus.Failure
                        || response.getOfferStatus() != Offer.OfferStatus.Active) {
                    if (currentAppointment != null) {
                        // The wait list entry is dropped locally so that the refreshed offer and
                        // wait list sections stop showing the offer.
                        currentAppointment.setWaitListEntry(null);
                        sections.refreshSections(new ArrayList<FutureDetailsSectionType>() {{
                            add(FutureDetailsSectionType.WAIT_LIST_OFFER);
                            add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                        }}, new AppointmentViewState(
                                currentAppointment, LocationUtil.isArrivalReady(context), LocationUtil.hasArrivalPermissions(context)));
                    }
                }
            }

            @Override
            public void onFailure(ServerResponse error) {
                errorEvent.raise(error);
            }
        });
    }
    //endregion Accept/Reject Offer

    //region Wait list offer responses

    /**
     * Accepts a wait list offer
     *
     * @param waitListEntry wait list entry
     */
    public void acceptOffer(Context context, WaitListEntry waitListEntry) {
        respondToOffer(context, waitListEntry, true);
    }

    /**
     * Declines a wait list offer
     *
     * @param waitListEntry wait list entry
     */
    public void declineOffer(Context context, WaitListEntry waitListEntry) {
        respondToOffer(context, waitListEntry, false);
    }
    //endregion

    //region Appointment detail methods

    /**
     * Removes the appointment from the wait list through the time and wait list section
     */
    public void removeFromWaitList() {
        AppointmentLoadCallbacks viewModel = sections.findSectionViewModel(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
        // The instanceof check also covers a hidden section, where the lookup returns null.
        if (!(viewModel instanceof AppointmentDetailViewModel)) {
            return;
        }
        AppointmentDetailViewModel appointmentViewModel = (AppointmentDetailViewModel) viewModel;
        appointmentViewModel.removeFromWaitList();
    }

    /**
     * Gets the patient's current appointment
     *
     * @return appointment
     */
    public Appointment getCurrentAppointment() {
        return currentAppointment;
    }
    //endregion Appointment detail methods

    //region Section listener callbacks

    @Override
    public void onCallToCancel(Appointment appointment) {
        callCancelEvent.raise(appointment);
    }

    @Override
    public void onCancel(Appointment appointment) {
        requestCancelEvent.raise(appointment);
    }

    @Override
    public void onMapRequested(String address, LatLng latLng) {
        locationEvent.raise(new LocationData(address, latLng));
    }

    @Override
    public void onCallRequested(String phoneNumber) {
        phoneEvent.raise(phoneNumber);
    }

    @Override
    public void onAddToCalendar(String eventTitle, String calendarItemUri) {
        linkEvent.raise(new TextPair(calendarItemUri, eventTitle));
    }

    @Override
    public void onWhileYouWaitFeatureClicked(CustomFeature feature, List featureList) {
        featureActionEvent.raise(new FeatureWithList(feature, featureList));
    }

    @Override
    public void onContactToCancel(Appointment appt) {
        noCancellationEvent.raise(appt);
    }

    @Override
    public void onOpenAppointment(Appointment appointment) {
        // A panel visit row's "Add to calendar" button (ComponentVisitView) comes here.
        detailsEvent.raise(appointment);
    }

    @Override
    public void onCancelDirectly(Appointment appointment) {
        // The details' direct cancel (AppointmentDetailViewModel.cancelDirectly) comes here.
        directCancelEvent.raise(appointment);
    }

    @Override
    public void onAppointmentDirections(Appointment appointment) {
        arrivalNoticeEvent.raise(appointment);
    }

    @Override
    public void onCancelAndReschedule(Appointment appointment) {
        prepEvent.raise(appointment);
    }

    @Override
    public void onAppointmentMessage(Appointment appointment) {
        noChangeEvent.raise();
    }

    @Override
    public void onGetReadyFeatureClicked(CustomFeature feature, List features) {
        customFeatureEvent.raise(new FeatureWithList(feature, features));
    }

    @Override
    public void onWaitListAddFailed(ServerResponse error) {
        alertEvent.raise(error);
    }

    @Override
    public void onWaitListRemoveFailed(ServerResponse error) {
        warningEvent.raise(error);
    }

    @Override
    public void onAppointmentCheckin(Appointment appointment) {
        shareEvent.raise(appointment);
    }

    @Override
    public void onCopayAction(ServerResponse error, Appointment appointment) {
        joinEvent.raise(error);
    }

    @Override
    public void onAppointmentReschedule(Appointment appointment) {
        rescheduleEvent.raise(appointment);
    }

    @Override
    public void onAppointmentCancel(Appointment appointment) {
        directCancelEvent.raise(appointment);
    }

    @Override
    public void onAppointmentDetailRequested(Appointment appointment) {
        videoEvent.raise(appointment);
    }

    @Override
    public void onAccept(WaitListEntry waitListEntry) {
        waitListAddedEvent.raise(waitListEntry);
    }

    @Override
    public void onKeep(WaitListEntry waitListEntry) {
        waitListRemovedEvent.raise(waitListEntry);
    }

    @Override
    public void onGetReadyComplete() {
        refreshRequestEvent.raise();
    }

    @Override
    public void onEcheckinRequested() {
        clearEvent.raise();
    }

    @Override
    public void onWaitListRemoveRequested() {
        refreshAllEvent.raise();
    }

    @Override
    public void onEcheckinDetailRequested(Appointment appointment) {
        if (CompositeAppointmentViewModel.isCompositeEligible(appointment)) {
            dismissEvent.raise(appointment);
        } else if (AppointmentDisplayManager.hasEligibleChildAppointment(appointment)) {
            // raise the event for the first eligible component that has not completed e-Check-in
            for (Appointment component : appointment.getComponentAppointments()) {
                if (AppointmentDisplayManager.isEcheckInEligible(component)
                        && component.getCheckInStatus() != Appointment.ECheckInStatus.Completed) {
                    arrivedEvent.raise(component);
                    break;
                }
            }
        } else {
            unavailableEvent.raise(appointment);
        }
    }

    @Override
    public void onRescheduleRequested(Appointment appointment) {
        rescheduleDoneEvent.raise(appointment);
    }

    @Override
    public void onAppointmentAction(Appointment appointment) {
        visitStartEvent.raise(appointment);
    }

    @Override
    public void onPrimaryAction(Appointment appointment) {
        arrivedEvent.raise(appointment);
    }

    @Override
    public void onCheckIn(Appointment appointment) {
        arrivedEvent.raise(appointment);
    }

    @Override
    public void onArrivalDetails(Appointment appointment) {
        arrivedEvent.raise(appointment);
    }

    @Override
    public void onSecondaryAction(Appointment appointment) {
        checkInCompleteEvent.raise(appointment);
    }

    @Override
    public void onOpenParticipants(Appointment appointment) {
        confirmEvent.raise(appointment);
    }

    @Override
    public void onHeaderItemSelected(DisplayText text) {
        externalBannerEvent.raise(text);
    }

    @Override
    public void onGetReadyQuestionnaireSelected(String text, OrganizationInfo organization) {
        externalLinkEvent.raise(new OrganizationLink(text, organization));
    }
    //endregion Section listener callbacks

    @Override
    public void openLocation(Appointment appointment) {
        locationEvent.raise(new LocationData(appointment.getLocation().getName(), appointment.getLatLng()));
    }

    @Override
    public void dialPhone(String phone) {
        onCallRequested(phone);
    }

    @Override
    public void openDirections(String address, LatLng location) {
        onMapRequested(address, location);
    }

    public void reload(Context context) {
        // Before the first successful load, this uses the values from initialize. After that, it
        // reloads by the current CSN without forcing a refresh.
        if (currentAppointment == null) {
            loadAppointmentDetails(context, appointmentId, forceRefresh, waitListEntry, organizationInfo);
        } else {
            loadAppointmentDetails(context, currentAppointment.getCsn(), false, currentAppointment.getWaitListEntry(), currentAppointment.getPrimaryOrganizationInfo());
        }

        // Links are requested on every reload. The guards inside loadFdiLinks decide whether
        // anything happens.
        loadFdiLinks(context);
    }

    public void endVideoVisit() {
        AppointmentLoadCallbacks videoViewModelInput = sections.findSectionViewModel(FutureDetailsSectionType.VIDEO_VISIT);

        // When the video section is hidden or not built, only the start button is updated.
        if (videoViewModelInput instanceof VideoVisitStatusViewModel) {
            VideoVisitStatusViewModel videoViewModel = (VideoVisitStatusViewModel) videoViewModelInput;
            videoViewModel.showConferenceFullMessage();
        }
        startVideoButton.showTestVideoTitle();
    }

    public boolean isArrivalLaunched() {
        return arrivalLaunched;
    }

    public void loadAppointmentById(Context context, String appointmentId, boolean forceRefresh) {
        // No fallback wait list entry is passed, so the appointment keeps only what the server
        // returns.
        loadAppointmentDetails(context, appointmentId, forceRefresh, null, getActiveOrganizationInfo());
    }

    public void setJustScheduledDetails(JustScheduledDetails justScheduledDetails) {
        this.justScheduledDetails = justScheduledDetails;
    }

    public void showJustScheduled() {
        // With no loaded appointment, a new empty Appointment carries only the just-scheduled
        // details to the banner section.
        Appointment appointment = currentAppointment != null ? currentAppointment : new Appointment();
        appointment.setJustScheduledDetails(justScheduledDetails);

        // Only an existing JUST_SCHEDULED_BANNER slot is refreshed. When no sections have been
        // built, the list is empty and nothing changes.
        sections.refreshSections(new ArrayList<FutureDetailsSectionType>() {{
            add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
        }}, new AppointmentViewState(
                appointment, false, false
        ));
    }
}
