/*
 * Computes display state for one future appointment in its constructor: date and zone, location
 * text, provider names, eligibility flags, subtitle, detail text, the barcode layout flag and
 * details visibility. Text fields are DisplayText values, which the Context getters resolve on
 * demand; a field that was never set resolves to null. Title, subtitle and detail text wrap
 * lambdas that call AppointmentDisplayManager with the stored appointment when resolved. The
 * boolean flags and provider names are fixed at construction unless a caller uses the public
 * setters. Cancel and reschedule requests go to the optional listener and are dropped when it is
 * null.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.utilities.Session;

import java.util.List;
import java.util.TimeZone;

/**
 * A ViewModel for displaying future appointments.
 */
public class FutureAppointmentViewModel implements ItemMarker {

    /**
     * May be null; each action method checks it before calling.
     */
    private final AppointmentActionListener listener;
    private final DisplayText title;
    /**
     * Stays null unless the appointment has a rescheduled time.
     */
    private DisplayText subtitle;
    private DateViewModel dateInfo;
    private DisplayText providerName, alternateProviderName, scheduledProviderName;
    private DisplayText detailText;
    private DisplayText locationText;
    private final Appointment appointment;
    private boolean virtual = false;
    /**
     * eligible and notEligible are set only for telemedicine appointments, where they are
     * opposites; for other appointments both stay false.
     */
    private boolean notEligible = false;
    private boolean eligible = false;
    private boolean alternateLayout = false;
    private boolean detailsVisible = false;

    ///////////////////////////////////////////////////
    /// Calling Code API
    //////////////////////////////////////////////////

    public FutureAppointmentViewModel(Appointment appointment, AppointmentActionListener listener) {
        this.appointment = appointment;
        this.listener = listener;

        // Runs after both fields are assigned, because initFromAppointment reads this.appointment
        // for the subtitle, detail text and details checks.
        initFromAppointment(appointment);
        // Hospital visits fall back to the location name in alternateProviderName when there is no
        // primary provider. Other visits leave the provider name null in that case.
        if (appointment.isHospitalVisit()) {
            initAlternateProvider(appointment);
        } else {
            initProvider(appointment);
        }
        // Only telemedicine appointments are flagged virtual, whatever their organization.
        setVirtual(appointment.isTelemedicine());

        // Resolved against a Context each time, as the accessibility description for the
        // future-appointments section.
        title = new DisplayText.CompositeText(context -> buildSectionTitle(appointment, context));
    }

    private static String buildSectionTitle(Appointment appointment, Context context) {
        return AppointmentDisplayManager.getAccessibilityDescription(context, appointment, AppointmentDisplayManager.FutureAppointmentSection.FutureAppointmentsSection);
    }

    private String buildSubtitle (Context context) {
        return AppointmentDisplayManager.getArrivalTimeText(context, appointment);
    }

    private static String buildDetailText(Appointment appointment, Context context) {
        return AppointmentDisplayManager.getExpectedTimeText(context, appointment);
    }

    private void initAlternateProvider(Appointment appointment) {
        if (appointment.getPrimaryProvider() != null) {
            setProviderName(new DisplayText.LiteralText(appointment.getPrimaryProvider().getName()));
        } else if (appointment.getLocation() != null) {
            setAlternateProviderName(new DisplayText.LiteralText(appointment.getLocation().getName()));
        }
    }

    private void initProvider(Appointment appointment) {
        if (appointment.getPrimaryProvider() != null) {
            setProviderName(new DisplayText.LiteralText(appointment.getPrimaryProvider().getName()));
        }
    }

    private void initFromAppointment(Appointment appointment) {
        // Telemedicine dates use the device's default zone; other appointments use their own zone.
        TimeZone timeZone = appointment.isTelemedicine() ? TimeZone.getDefault() : appointment.getTimeZone();
        setDateInfo(new DateViewModel(appointment.getAdjustedDateTime(), timeZone));
        setLocationText(appointment.getTypeDisplay());

        // Non-telemedicine appointments without an e-visit use their primary department's name,
        // when present, as scheduledProviderName.
        if (appointment.isTelemedicine()) {
            boolean isEligible = AppointmentDisplayManager.isVideoVisitReady(appointment);
            setEligible(isEligible);
            setNotEligible(!isEligible);
        } else {
            if (!appointment.hasEVisit() && appointment.getPrimaryDepartment() != null) {
                setScheduledProviderName(new DisplayText.LiteralText(appointment.getPrimaryDepartment().getName()));
            }
        }

        setAlternateLayout(AppointmentDisplayManager.hasBarcodeForAppointmentOrChildren(appointment));

        // The subtitle is cleared explicitly when there is no rescheduled time, so getSubtitle
        // returns null.
        if (AppointmentDisplayManager.hasRescheduledTime(this.appointment)) {
            setSubtitle(new DisplayText.CompositeText(this::buildSubtitle));
        } else {
            setSubtitle(null);
        }

        // TBD-time and upcoming ED appointments get no detail text, so getDetailText returns null.
        if (this.appointment.isTimeTbd() || this.appointment.isUpcomingED()) {
            setDetailText(null);
        } else {
            setDetailText(new DisplayText.CompositeText(context -> buildDetailText(appointment, context)));
        }

        // An unapproved hospital admission/labor and delivery admission has no procedures yet.
        boolean isUnapprovedIp = (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission ||
                appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingLD) && appointment.getProcedureCount() == 0;
        // Any one condition makes details visible. Example: an UpcomingLD visit with 0 procedures
        // is visible even when the APPTDETAILS account setting is off.
        setDetailsVisible(Session.isCurrentAccount("APPTDETAILS") || appointment.isExternalOrganization() || isUnapprovedIp);
    }

    public void setAlternateLayout(boolean alternateLayout) {
        this.alternateLayout = alternateLayout;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public void setNotEligible(boolean notEligible) {
        this.notEligible = notEligible;
    }

    public void setDetailText(DisplayText detailText) {
        this.detailText = detailText;
    }

    public void setLocationText(DisplayText locationText) {
        this.locationText = locationText;
    }

    /**
     * True if a telemedicine appointment has a currently available Video Visit
     */
    public boolean isEligible() {
        return eligible;
    }

    public boolean isAlternateLayout() {
        return alternateLayout;
    }

    public boolean isVirtual() {
        return virtual;
    }

    /**
     * True if a telemedicine appointment is currently ineligible for a Video Visit.
     */
    public boolean isNotEligible() {
        return notEligible;
    }

    /**
     * Notifies the listener that the appointment should be cancelled
     */
    public void cancelAppointment() {
        // Without a listener the request is silently dropped.
        if (listener == null) return;

        listener.onCancel(appointment);
    }

    /**
     * Notifies the listener that the appointment should be rescheduled
     */
    public void rescheduleAppointment() {
        if (listener == null) return;

        // Passes this view model as the ItemMarker, so the listener knows which row asked to
        // reschedule.
        listener.onReschedule(this, appointment);
    }

    public DisplayText getTitle() {
        return title;
    }

    /**
     * Resolves the stored DisplayText with the given Context; returns null when no subtitle was
     * set.
     */
    public String getSubtitle(Context context) {
        return subtitle == null ? null : subtitle.getText(context);
    }

    public DateViewModel getDateInfo() {
        return dateInfo;
    }

    public String getScheduledProviderName(Context context) {
        return scheduledProviderName == null ? null : scheduledProviderName.getText(context);
    }

    public String getAlternateProviderName(Context context) {
        return alternateProviderName == null ? null : alternateProviderName.getText(context);
    }

    /**
     * Returns the appointment's organization info entries.
     */
    public List<OrganizationInfo> getOrganizationInfoList() {
        // Reads the appointment on each call rather than a copy taken at construction.
        return appointment.getOrganizationInfoList();
    }

    public String getProviderName(Context context) {
        return providerName == null ? null : providerName.getText(context);
    }

    public String getDetailText(Context context) {
        return detailText == null ? null : detailText.getText(context);
    }

    public String getLocationText(Context context) {
        return locationText == null ? null : locationText.getText(context);
    }

    public boolean isDetailsVisible() {
        return detailsVisible;
    }

    public void setSubtitle(DisplayText subtitle) {
        this.subtitle = subtitle;
    }

    public void setDateInfo(DateViewModel dateInfo) {
        this.dateInfo = dateInfo;
    }

    public void setScheduledProviderName(DisplayText scheduledProviderName) {
        this.scheduledProviderName = scheduledProviderName;
    }

    public void setDetailsVisible(boolean detailsVisible) {
        this.detailsVisible = detailsVisible;
    }

    public void setAlternateProviderName(DisplayText alternateProviderName) {
        this.alternateProviderName = alternateProviderName;
    }

    public void setProviderName(DisplayText providerName) {
        this.providerName = providerName;
    }

    public void setEligible(boolean eligible) {
        this.eligible = eligible;
    }

    /**
     * Receives the cancel and reschedule requests raised by cancelAppointment and
     * rescheduleAppointment.
     */
    public interface AppointmentActionListener {
        void onCancel(Appointment appointment);
        void onReschedule(ItemMarker viewModel, Appointment appointment);
    }
}
