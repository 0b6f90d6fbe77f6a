/*
 * Turns one Appointment into the display state of an appointment card. The constructor runs
 * bindAppointmentFields for the date, provider, buttons and flags. It then runs either
 * bindLocationFields for surgeries or bindDepartmentFields for all other visits. Flags and literal
 * texts are computed once there, and nothing in this class recomputes them. CompositeText values
 * call back into this class only when a getter supplies a Context, so those labels read the
 * appointment at display time. User actions and arrival banner callbacks are forwarded to an
 * AppointmentActionListener and are dropped when that listener is null.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.appointments.Models.AppointmentLocation;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.ProviderImageSource;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Also acts as the arrival banner's listener, so actions taken on the banner reach the same
 * AppointmentActionListener as the card's own actions.
 */
public class AppointmentDetailsViewModel2 implements ItemMarker, ArrivalBannerViewModel.ArrivalActionListener {
    private final Appointment appointment;
    /**
     * May be null; every action method checks it first and returns without doing anything when it
     * is absent.
     */
    private final AppointmentActionListener listener;

    private boolean cancelable = false;
    private boolean canCheckIn = false;

    // True if this is a telehealth appointment, false if not.
    private boolean telehealth = false;
    private boolean rescheduleable = false;
    /**
     * showCheckInHint and videoCheckIn are assigned only for video visits, so both stay false
     * otherwise; for a video visit exactly one of them is true.
     */
    private boolean showCheckInHint = false;
    private boolean videoCheckIn = false;
    private boolean showDetails = false;
    private boolean questionnaire = false;
    private DisplayText headerText;
    private DisplayText statusText;
    private DisplayText departmentName;
    private DisplayText locationName;
    private DisplayText subtitleText;
    private DisplayText addressText;
    private DisplayText secondaryText;
    private DisplayText detailText;
    private IconTextButtonViewModel checkInButton;
    private IconTextButtonViewModel cancelButton;
    private DisplayText providerName;
    private ProviderImageSource providerImage;
    private DateViewModel dateTimeInfo;
    /**
     * Stays null unless bindLocationFields found a procedure count above zero;
     * getUpcomingProceduresText decides whether it is shown.
     */
    private Integer upcomingProcedureCount;
    private DisplayText infoText;
    private final DisplayText sectionLabel;

    /**
     * Holds the arrival banner view model when bindDepartmentFields finds check-in allowed, and
     * null otherwise; surgeries never set it, so it keeps its initial null.
     */
    public final PEChangeObservable<ArrivalBannerViewModel> changeObservable = new PEChangeObservable<>(null);

    public AppointmentDetailsViewModel2(Appointment appointment, AppointmentActionListener listener) {
        this.appointment = appointment;
        this.listener = listener;

        // Common fields are bound first, so the branch below only adds location or department
        // text, the telehealth flag and, for non-surgeries, the arrival banner.
        bindAppointmentFields(appointment);
        // Surgeries describe where they happen through the appointment location; other visits use
        // the primary department.
        if (appointment.isSurgery()) {
            bindLocationFields(appointment);
        }
        else {
            bindDepartmentFields(appointment);
        }

        // Assigned last; the label is rebuilt from the appointment each time it is read with a
        // Context, not stored as a fixed string.
        sectionLabel = new DisplayText.CompositeText(context -> upcomingSectionLabel(appointment, context));
    }

    /**
     * @return The section header to display for this appointment
     */
    private static String upcomingSectionLabel(Appointment appointment, Context context) {
        return AppointmentDisplayManager.getAccessibilityDescription(context, appointment, AppointmentDisplayManager.FutureAppointmentSection.UpcomingAppointmentsSection);
    }

    /**
     * Preadmission appointments get no status line, and the null passes unchanged through
     * getStatusText to its caller.
     */
    private String getLocationLabel(Context context) {
        if (appointment.isHovPreadmission()) {
            return null;
        }
        return AppointmentDisplayManager.getStatusLabel(context, appointment);
    }

    private String getDepartmentLabel(Context context) {
        return AppointmentDisplayManager.getStatusLabel(context, appointment);
    }

    /**
     * An upcoming emergency department visit that has not arrived shows only the weekday and full
     * month, wrapped in its own resource string. Every other visit shows the FULL date format in
     * the appointment's time zone.
     */
    private static String getVisitDateText(Appointment appointment, Date date, TimeZone timeZone, Context context) {
        if (appointment.isUpcomingED() && !appointment.hasArrived()) {
            return context.getString(R.string.wp_ed_visit_expected_date, DateUtil.formatDate(context, date, DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, timeZone));
        }
        return DateUtil.formatDate(context, date, DateUtil.DateFormatType.FULL, timeZone);
    }

    private String getEVisitStatusLabel(Appointment appointment, Context context) {
        return getEVisitStatusText(appointment, context);
    }

    /**
     * Only appointments with a rescheduled time get a subtitle, the arrival time text; all others
     * return null, so no subtitle is shown.
     */
    private String getSubtitleLabel(Context context) {
        if (AppointmentDisplayManager.hasRescheduledTime(appointment)) {
            return AppointmentDisplayManager.getArrivalTimeText(context, appointment);
        }
        return null;
    }

    private static String getCheckInLabel(Appointment appointment, Context context) {
        return AppointmentDisplayManager.getEcheckInLabel(context, appointment);
    }

    /**
     * The location name wins over the department name. The department name is used only when there
     * is no location name and the visit is not a video visit, so at most one of the two is set.
     * The arrival location is set only for visits that are neither telemedicine nor home visits
     * and have a department. A procedure count of zero or less leaves upcomingProcedureCount null.
     */
    private void bindLocationFields(Appointment appointment) {
        AppointmentLocation location = appointment.getLocation();
        String locationName = location == null ? null : location.getName();
        Department department = appointment.getPrimaryDepartment();
        String departmentName = department == null ? null : department.getName();

        setStatusText(new DisplayText.CompositeText(this::getLocationLabel));

        String procedureName = AppointmentDisplayManager.getProcedureName(appointment);
        if (!StringUtils.isNullOrEmpty(procedureName)) {
            this.secondaryText = new DisplayText.LiteralText(procedureName);
        }
        else {
            this.secondaryText = null;
        }

        if (!StringUtils.isNullOrEmpty(locationName)) {
            setLocationName(new DisplayText.LiteralText(locationName));
        }
        else if (!appointment.isVideoVisit() && !StringUtils.isNullOrEmpty(departmentName)) {
            setDepartmentName(new DisplayText.LiteralText(departmentName));
        }

        if (!appointment.isTelemedicineOrHomeVisit() && department != null) {
            String arrivalLocation = department.getArrivalLocation();
            setAddressText(new DisplayText.LiteralText(arrivalLocation));
        }

        int count = appointment.getProcedureCount();
        if (count > 0) {
            setUpcomingProcedureCount(count);
        }

        setTelehealth(appointment.isTelemedicine());
    }

    /**
     * The arrival banner is published only when check-in is allowed and is cleared otherwise.
     * Upcoming emergency department visits get no status text. Without a primary department, no
     * department name, address or secondary text is set, and the name and address appear only for
     * actionable appointments.
     */
    private void bindDepartmentFields(Appointment appointment) {
        if (ArrivalBannerViewModel.isCheckInAllowed(appointment)) {
            ArrivalBannerViewModel viewModel = new ArrivalBannerViewModel(appointment, this);
            changeObservable.setValue(viewModel);
        }
        else {
            changeObservable.setValue(null);
        }

        if (!appointment.isUpcomingED()) {
            setStatusText(new DisplayText.CompositeText(this::getDepartmentLabel));
        }
        else {
            setStatusText(null);
        }

        Department department = appointment.getPrimaryDepartment();
        if (department != null) {
            String departmentName = department.getName();
            if (AppointmentDisplayManager.isActionable(appointment)) {
                setDepartmentName(new DisplayText.LiteralText(departmentName));

                String location = AppointmentDisplayManager.getDepartmentLocation(appointment);
                setAddressText(new DisplayText.LiteralText(location));
            }

            String secondaryText = AppointmentDisplayManager.getDepartmentOrProviderLocation(appointment);
            if (!StringUtils.isNullOrEmpty(secondaryText)) {
                this.secondaryText = new DisplayText.LiteralText(secondaryText);
            }
            else {
                this.secondaryText = null;
            }
        }

        setTelehealth(appointment.isTelemedicine());
    }

    /**
     * The header is chosen in two steps. A date header is set when an original time exists and the
     * time is not null; an e-visit status header then replaces it whenever the appointment has an
     * e-visit. With an original time but a null time and no e-visit, the header keeps its prior
     * value, which is null on construction.
     */
    private void bindAppointmentFields(Appointment appointment) {
        Date date = appointment.getDate();
        Appointment.VisitCategory category = appointment.getVisitCategory();

        if (!AppointmentDisplayManager.hasOriginalTime(appointment)) {
            setDateTimeInfo(null);
            setHeaderText(null);
        }
        else {
            TimeZone timeZone = appointment.getTimeZone();
            setDateTimeInfo(new DateViewModel(date, timeZone));

            if (!appointment.isTimeNull()) {
                setHeaderText(new DisplayText.CompositeText(context -> getVisitDateText(appointment, date, timeZone, context)));
            }
        }

        if (appointment.hasEVisit()) {
            setHeaderText(new DisplayText.CompositeText(context -> getEVisitStatusLabel(appointment, context)));
        }

        // Display Provider Name
        Provider provider = appointment.getPrimaryProvider();
        if (provider != null) {
            String providerName = provider.getName();

            // The image source is the provider only when ProviderImageView reports an image;
            // otherwise null is stored. A null provider leaves both the name and the image unset.
            Provider providerForImage = ProviderImageView.hasImage(provider) ? provider : null;
            setProviderName(new DisplayText.LiteralText(providerName));
            setProviderImage(providerForImage);
        }

        setSubtitleText(new DisplayText.CompositeText(this::getSubtitleLabel));

        // Info
        this.infoText = AppointmentDisplayManager.getDurationDisplay(appointment);

        // Details
        setDetailText(appointment.getStatusDisplay());

        // Cancel action
        if (AppointmentService.hasCancellationOption(appointment) && !appointment.hasArrived()) {
            setCancelable(true);

            // The button is created only in this branch, so getCancelButton returns null whenever
            // cancelable is false, including after the patient has arrived.
            IconTextButtonViewModel cancelButton = new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_future_appointments_cancel_appointment_button_title), R.drawable.wp_icon_cancel);
            setCancelButton(cancelButton);
        }
        else {
            setCancelable(false);
        }

        // Check in button
        boolean canCheckIn;
        // With questionnaires present, the decision is delegated to VisitListViewModel.shouldShow
        // for a GetReadyViewModel built on this appointment. Otherwise it needs group eCheck-in
        // eligibility and a check-in status other than Completed. getQuestionnaires() is
        // dereferenced directly.
        if (!appointment.getQuestionnaires().isEmpty()) {
            canCheckIn = VisitListViewModel.shouldShow(new GetReadyViewModel(appointment, false, false));
        }
        else {
            canCheckIn = AppointmentDisplayManager.isEcheckInEligibleForGroup(appointment) && appointment.getCheckInStatus() != Appointment.ECheckInStatus.Completed;
        }
        setCanCheckIn(canCheckIn);
        if (canCheckIn) {
            IconTextButtonViewModel checkInButton = new IconTextButtonViewModel();
            checkInButton.setTextSource(new DisplayText.CompositeText(context -> getCheckInLabel(appointment, context)));
            // E-visits get the questionnaire icon and other appointments the online check-in icon;
            // the label is resolved later with a Context.
            if (appointment.hasEVisit()) {
                checkInButton.setIconResId(R.drawable.wp_icon_questionnaire);
            }
            else {
                checkInButton.setIconResId(R.drawable.wp_icon_check_in_online);
            }
            setCheckInButton(checkInButton);
        }

        if (appointment.isVideoVisit()) {
            // If the video visit can be joined, videoCheckIn is true and the hint is off; if it
            // cannot, the hint is shown instead.
            boolean showCheckInHint = AppointmentDisplayManager.canJoinVideoVisit(appointment);
            setVideoCheckIn(showCheckInHint);
            setShowCheckInHint(!showCheckInHint);
        }

        setRescheduleable(appointment.canReschedule());

        // Example: an UpcomingAdmission with 0 procedures counts as a procedure admission, so
        // details are shown. The same visit with 2 procedures shows details only if the
        // APPTDETAILS account check passes or it is telemedicine.
        boolean procedureAdmission = (category == Appointment.VisitCategory.UpcomingAdmission || category == Appointment.VisitCategory.UpcomingLD) && appointment.getProcedureCount() == 0;
        boolean showDetails = Session.isCurrentAccount("APPTDETAILS") ||
                appointment.isTelemedicine()                        ||
                procedureAdmission;
        setShowDetails(showDetails);
        setQuestionnaire(appointment.hasEVisit());
    }

    /**
     * Reads the e-visit status, passing whether eCheck-in is Completed, and maps it to a label.
     * Under review, deleted response and read message share one label, and any unlisted status
     * falls to not yet submitted. getEVisit() is dereferenced directly; its only caller is the
     * header built when hasEVisit is true.
     */
    private String getEVisitStatusText(Appointment appointment, Context context) {
        switch (appointment.getEVisit().getEVisitStatus(appointment.getCheckInStatus() == Appointment.ECheckInStatus.Completed)) {
            case SUBMITTED:
                return context.getString(R.string.wp_futureappointment_evisit_status_submitted);
            case NEW_MESSAGE:
                return context.getString(R.string.wp_futureappointment_evisit_status_new_message);
            case UNDER_REVIEW:
            case DELETED_RESPONSE:
            case READ_MESSAGE:
                return context.getString(R.string.wp_futureappointment_evisit_status_under_review);
            default:
                return context.getString(R.string.wp_futureappointment_evisit_status_not_yet_submitted);
        }
    }

    /**
     * Each text getter resolves its stored DisplayText with the caller's Context and returns null
     * when the field was never set.
     */
    public String getStatusText(Context context) {
        return statusText == null ? null : statusText.getText(context);
    }

    public String getDetailText(Context context) {
        return detailText == null ? null : detailText.getText(context);
    }

    // Case for e-Visits
    public boolean isQuestionnaireVisible() {
        return questionnaire;
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    @Override
    public void onArrivalDetails(Appointment appointment) {
        if (listener == null) {
            return;
        }

        listener.onAppointmentUpdated(appointment);
    }

    public void setQuestionnaire(boolean questionnaire) {
        this.questionnaire = questionnaire;
    }

    public String getLocationName(Context context) {
        return locationName == null ? null : locationName.getText(context);
    }

    /**
     * Read from the appointment on each call rather than captured at construction.
     */
    public List<OrganizationInfo> getOrganizationInfoList() {
        return appointment.getOrganizationInfoList();
    }

    /**
     * Text is returned only for two or more procedures. A count of 3 yields the plural resource
     * formatted with 3, while null or 1 yields null, so a single procedure gets no line.
     */
    public String getUpcomingProceduresText(Context context) {
        if (upcomingProcedureCount == null || upcomingProcedureCount <= 1) {
            return null;
        }
        return context.getResources().getQuantityString(R.plurals.wp_appointment_number_upcoming_procedures, upcomingProcedureCount, upcomingProcedureCount);
    }

    public ProviderImageSource getProviderImage() {
        return providerImage;
    }

    public String getProviderName(Context context) {
        return providerName == null ? null : providerName.getText(context);
    }

    public String getHeaderText(Context context) {
        return headerText == null ? null : headerText.getText(context);
    }

    public DateViewModel getDateTimeInfo() {
        return dateTimeInfo;
    }

    public String getSubtitleText(Context context) {
        return subtitleText == null ? null : subtitleText.getText(context);
    }

    public IconTextButtonViewModel getCheckInButton() {
        return checkInButton;
    }

    public String getInfoText(Context context) {
        return infoText == null ? null : infoText.getText(context);
    }

    public DisplayText getSectionLabel() {
        return sectionLabel;
    }

    public String getSecondaryText(Context context) {
        return secondaryText == null ? null : secondaryText.getText(context);
    }

    public String getDepartmentName(Context context) {
        return departmentName == null ? null : departmentName.getText(context);
    }

    public boolean canOpenMap(Context context) {
        // All three conditions must hold: a maps app is available, the appointment has an address
        // or coordinates, and LocationUtil allows opening it. Evaluation stops at the first false.
        return LocationUtil.isMapsAvailable(context) && (LocationUtil.hasAddress(appointment) || LocationUtil.hasCoordinates(appointment)) && LocationUtil.canOpenMap(appointment, context);
    }

    public String getAddressText(Context context) {
        return addressText == null ? null : addressText.getText(context);
    }

    public void openVisitMap() {
        if (listener == null) {
            return;
        }

        listener.onOpenVisitMap(appointment);
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public IconTextButtonViewModel getCancelButton() {
        return cancelButton;
    }

    public boolean isCanCheckIn() {
        return canCheckIn;
    }

    public boolean isRescheduleable() {
        return rescheduleable;
    }

    @Override
    public void onCheckIn(Appointment appointment) {
        if (listener == null) {
            return;
        }

        listener.onAppointmentRescheduled(appointment);
    }

    public boolean isTelehealth() {
        return telehealth;
    }

    public boolean isShowCheckInHint() {
        return showCheckInHint;
    }

    public boolean isVideoCheckIn() {
        return videoCheckIn;
    }

    // region Setters

    public void setAddressText(DisplayText addressText) {
        // Setters only store values. Changing one after construction updates no related field, for
        // example setting cancelButton leaves cancelable unchanged.
        this.addressText = addressText;
    }

    public void setSubtitleText(DisplayText subtitleText) {
        this.subtitleText = subtitleText;
    }

    public void setCancelButton(IconTextButtonViewModel cancelButton) {
        this.cancelButton = cancelButton;
    }

    public void setDateTimeInfo(DateViewModel dateTimeInfo) {
        this.dateTimeInfo = dateTimeInfo;
    }

    public void setDepartmentName(DisplayText departmentName) {
        this.departmentName = departmentName;
    }

    public void setCheckInButton(IconTextButtonViewModel checkInButton) {
        this.checkInButton = checkInButton;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public void setLocationName(DisplayText locationName) {
        this.locationName = locationName;
    }

    public void setUpcomingProcedureCount(Integer upcomingProcedureCount) {
        this.upcomingProcedureCount = upcomingProcedureCount;
    }

    public void setProviderImage(ProviderImageSource providerImage) {
        this.providerImage = providerImage;
    }

    public void setProviderName(DisplayText providerName) {
        this.providerName = providerName;
    }

    public void setVideoCheckIn(boolean videoCheckIn) {
        this.videoCheckIn = videoCheckIn;
    }

    public void setRescheduleable(boolean rescheduleable) {
        this.rescheduleable = rescheduleable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanCheckIn(boolean canCheckIn) {
        this.canCheckIn = canCheckIn;
    }

    public void setTelehealth(boolean telehealth) {
        this.telehealth = telehealth;
    }

    public void setShowCheckInHint(boolean showCheckInHint) {
        this.showCheckInHint = showCheckInHint;
    }

    public void setHeaderText(DisplayText headerText) {
        this.headerText = headerText;
    }

    public void setStatusText(DisplayText statusText) {
        this.statusText = statusText;
    }

    // endregion Setters

    // region Action methods

    /**
     * Cancel the appointment being described by this view model.
     */
    public void cancelAppointment() {
        if (listener == null) {
            return;
        }

        // The cancellation type is computed when the action runs, from the appointment's state at
        // that moment, and is passed to the listener with the appointment.
        final AppointmentService.AppointmentCancellationType cancellationType = AppointmentService.getCancellationType(appointment);

        listener.onAppointmentCancel(appointment, cancellationType);
    }

    /**
     * Notify the listener that the user requested to open the video visit.
     */
    public void openVideoVisit() {
        if (listener == null) {
            return;
        }

        listener.onOpenVideoVisit(appointment);
    }

    /**
     * Notify the manager that the user requested open appointment details page.
     */
    public void openAppointmentDetails() {
        if (listener == null) {
            return;
        }

        listener.onAppointmentUpdated(appointment);
    }

    // endregion Action Methods

    public void setDetailText(DisplayText detailText) {
        this.detailText = detailText;
    }

    /**
     * Receives every user action from this card; cancel also carries the cancellation type chosen
     * by AppointmentService.
     */
    public interface AppointmentActionListener {
        void onAppointmentUpdated(Appointment appointment);
        void onOpenVideoVisit(Appointment appointment);
        void onOpenVisitMap(Appointment appointment);
        void onAppointmentRescheduled(Appointment appointment);
        void onAppointmentCancel(Appointment appointment, AppointmentService.AppointmentCancellationType cancellationType);
    }
}
