package epic.mychart.android.library.appointments.DisplayManagers;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.ECheckInStep;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.RespondingMyChartUser;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.ViewModels.WaitListOfferViewModel2;
import epic.mychart.android.library.customobjects.ActionLink;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A utility class focused on consolidating appointment-related display strings and logic in one location.
 */

public final class AppointmentDisplayManager {
    /**
     * Only static helpers are used, so the class is never instantiated.
     */
    private AppointmentDisplayManager() {
        // Empty constructor to prevent instances of this object
    }

    /**
     * Gets the ActionLink representing the video test succeeded message.
     *
     * @param context Used to get the string resources
     * @return the ActionLink representing the video test succeeded message.
     */
    public static ActionLink videoTestSucceededAlert(Context context) {
        String title = context.getString(R.string.wp_appointment_video_test_succeeded_title);
        String message = context.getString(R.string.wp_appointment_video_test_succeeded_message);
        return new ActionLink(title, message);
    }

    /**
     * Gets the formatted wait list offer description shown in the select wait list offer page.
     *
     * @param context   Used to get string resources
     * @param viewModel The WaitListOfferViewModel2 to the wait list offer description for
     * @return The formatted wait list offer description
     */
    public static String getWaitListOfferDescription(Context context, WaitListOfferViewModel2 viewModel) {
        StringBuilder builder = new StringBuilder();
        String providerName = viewModel.getProviderText(context);
        String appointmentTime = viewModel.getTimeText(context);
        String department = viewModel.getDepartmentText(context);
        String departmentAddress = viewModel.getAddressText(context);
        // Blank location and date become "" so the format string never receives null.
        String location = !StringUtils.isNullOrEmpty(viewModel.getVisitTypeText(context)) ? viewModel.getVisitTypeText(context) : "";
        String appointmentDate = !StringUtils.isNullOrEmpty(viewModel.getDateText(context)) ? viewModel.getDateText(context) : "";

        // Location, provider (if any) and date
        if (StringUtils.isNullOrEmpty(providerName)) {
            // Same voice-over title resources as the appointment card, so the wait list offer is
            // read out in the same shape.
            builder.append(context.getResources().getString(R.string.wp_appointment_voiceover_card_title,
                    location,
                    appointmentDate));
        } else {
            builder.append(context.getResources().getString(R.string.wp_appointment_voiceover_card_title_with_provider,
                    location,
                    providerName,
                    appointmentDate));
        }

        //time
        if (!StringUtils.isNullOrEmpty(appointmentTime)) {
            builder.append("\n");
            builder.append(context.getResources().getString(R.string.wp_futureappointment_show_start_time,
                    appointmentTime));
        }

        //department
        if (!StringUtils.isNullOrEmpty(department)) {
            builder.append("\n");
            builder.append(department);
        }

        //department address
        if (!StringUtils.isNullOrEmpty(departmentAddress)) {
            builder.append("\n");
            builder.append(context.getResources().getString(R.string.wp_appointment_ax_address, departmentAddress));
        }

        return builder.toString();
    }

    /**
     * This is the alert dialog that's displayed to the user when they attempt to leave a waitlist
     */
    public static class WaitListRemovalAlert {
        public String title;
        public String message;
        public String getOffAction;
        public String stayOnAction;
    }

    /**
     * This is the alert dialog that's displayed to the user when they attempt to leave a waitlist
     */
    public static WaitListRemovalAlert waitListRemovalConfirmation(Context context) {
        WaitListRemovalAlert waitListRemovalAlert = new WaitListRemovalAlert();
        waitListRemovalAlert.title = context.getString(R.string.wp_appointment_wait_list_confirm_removal_alert_title);
        waitListRemovalAlert.message = context.getString(R.string.wp_appointment_wait_list_confirm_removal_alert_message);
        waitListRemovalAlert.getOffAction = context.getString(R.string.wp_appointment_wait_list_confirm_removal_get_off_action_title);
        waitListRemovalAlert.stayOnAction = context.getString(R.string.wp_appointment_wait_list_confirm_removal_stay_on_action_title);

        return waitListRemovalAlert;
    }

    /**
     * Gets the ActionLink representing the waitlist add failure message.
     *
     * @param context Used to get the string resources
     * @return the ActionLink representing the waitlist add failure message.
     */
    public static ActionLink waitListAddFailureAlert(Context context) {
        return new ActionLink(context.getString(R.string.wp_generic_failure_title),
                context.getString(R.string.wp_appointments_error_adding_wait_list_alert_message));
    }

    /**
     * Gets the ActionLink representing the waitlist remove failure message.
     *
     * @param context Used to get the string resources
     * @return the ActionLink representing the waitlist remove failure message.
     */
    public static ActionLink waitListRemoveFailureAlert(Context context) {
        return new ActionLink(context.getString(R.string.wp_generic_failure_title),
                context.getString(R.string.wp_appointments_error_removing_wait_list_alert_message));
    }

    /**
     * @param context       A reference to the current context
     * @param expiryDate    The expiry date for the offer
     * @param isLinkedOffer Whether the linked offer prompt is shown instead of the standalone one.
     * @return The fast pass offer expiration date text displayed on the provider list screen
     */
    public static String getFastPassOfferExpiryText(Context context, Date expiryDate, boolean isLinkedOffer) {
        String formattedTime = DateUtil.formatDateType(context, expiryDate, DateUtil.DateFormatType.TIME);
        String expiryTimeText;

        // Today and tomorrow use relative wording; any other date spells out the full day.
        if (DateUtil.isToday(expiryDate)) {
            expiryTimeText = context.getString(R.string.wp_appointment_offer_expire_today, formattedTime);
        } else if (DateUtil.isTomorrow(expiryDate)) {
            expiryTimeText = context.getString(R.string.wp_appointment_offer_expire_tomorrow, formattedTime);
        } else {
            String formattedDay = DateUtil.formatDateType(context, expiryDate, DateUtil.DateFormatType.FULL);
            expiryTimeText = context.getString(R.string.wp_appointment_offer_expire, formattedDay, formattedTime);
        }
        String offerPromptText = isLinkedOffer ? context.getString(R.string.wp_appointment_linked_fast_pass_offer_prompt) : context.getString(R.string.wp_appointment_standalone_fast_pass_offer_prompt);

        // Prompt and expiry text are joined without a separator, so the prompt string must carry
        // its own trailing spacing.
        return offerPromptText + expiryTimeText;
    }

    /**
     * Checks that the appointment has eCheckIn steps and none of them has the blocking status "7".
     *
     * @param appointment Appointment with eCheckin steps.
     * @return True if there are steps and none of them is blocking.
     */
    public static boolean hasNoBlockingEcheckInStep(Appointment appointment) {
        // No steps at all counts as not passing, so an empty or missing list returns false rather
        // than vacuously true.
        if (appointment.getECheckInSteps() == null || appointment.getECheckInSteps().isEmpty()) {
            return false;
        }
        for (ECheckInStep step : appointment.getECheckInSteps()) {
            String stepStatus = step.getStatus();
            // Assumes every step has a non-null status; a null status throws here.
            if (stepStatus.equalsIgnoreCase("7")) {
                return false;
            }
        }
        return true;
    }
    /**
     * Returns whether any child appointment is eligible for eCheckIn and not yet completed.
     *
     * @param appointment Appointment.
     * @return True if there are any child appointments eligible for eCheckIn that are not completed.
     */
    public static boolean hasEligibleChildAppointment(@NonNull Appointment appointment) {
        for (Appointment childAppt : appointment.getComponentAppointments()) {
            // A child counts only if eligible and not yet completed, unlike
            // anyChildEcheckInEligible, which also accepts completed children.
            if (isEcheckInEligible(childAppt) && childAppt.getCheckInStatus() != Appointment.ECheckInStatus.Completed) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEcheckInEligible(Appointment appointment) {
        // External appointments require the MO_HAPPYTOGETHER feature.
        if (appointment.isExternalOrganization() && !Session.is2018FeatureAvailable(AuthenticateResponse.Available2018Features.MO_HAPPYTOGETHER)) {
            return false;
        }

        // eCheckIn must be supported before any appointment can be eligible.
        if (!LoginTokenHelper.isECheckInSupported()) {
            return false;
        }

        // Non-external appointments also require the ECHECKIN security point.
        if (!appointment.isExternalOrganization() && !Session.hasSecurityPoint("ECHECKIN")) {
            return false;
        }

        // If the appointment is completed or eligible to be checked into, we support eCheckin.
        switch (appointment.getCheckInStatus()) {
            case NotStarted:
            case InProgress:
            case Completed:
                return true;
            default:
                return false;
        }
    }

    /**
     * Group appointments are eligible for eCheckIn if any of their child appointments is eligible;
     * other appointments are checked directly.
     */
    public static boolean isEcheckInEligibleForGroup(Appointment appointment) {
        if (appointment.hasComponentAppointments()) {
            return anyChildEcheckInEligible(appointment);
        } else {
            return isEcheckInEligible(appointment);
        }
    }

    public static boolean anyChildEcheckInEligible(Appointment appointment) {
        for (Appointment childAppt : appointment.getComponentAppointments()) {
            if (isEcheckInEligible(childAppt)) {
                return true;
            }
        }
        return false;
    }

    private static String formatMinutesAndHours(final int hourCount, final int minuteCount, final Context context) {
        Resources res = context.getResources();
        return res.getQuantityString(R.plurals.wp_appointment_duration_minutes_hours, hourCount,
                Integer.toString(hourCount), Integer.toString(minuteCount));
    }

    private static String formatHours(final int hourCount, final Context context) {
        Resources res = context.getResources();
        return res.getQuantityString(R.plurals.wp_appointment_duration_hours, hourCount,
                Integer.toString(hourCount));
    }

    /**
     * @param appointment Appointment to test
     * @return True if the appointment details are viewable
     */
    public static boolean isDetailsViewable(final Appointment appointment) {
        boolean hasClinicalNotes = appointment.isClinicalNoteAvailable();

        boolean isVisitsListSecured = isVisitsListSecured(appointment);
        // Externally sourced appointments under visits-list security use per-appointment
        // permissions; all others fall back to session-wide security points.
        boolean canViewDetails = isVisitsListSecured
                ? appointment.hasExternalApptDetailsSecurity()
                : Session.hasSecurityPoint("APPTDETAILS");

        // Admissions are decided only by admission permission; clinical notes and visit summary
        // are not considered.
        if(appointment.isHospitalVisit()) {
            return isVisitsListSecured ?
                    appointment.hasExternalAdmissionsSecurity()
                    : Session.hasSecurityPoint("ADMISSIONS");
        }
        // Details are viewable through the visit summary, or directly only when there are no
        // clinical notes.
        return isVisitSummaryViewable(appointment) || (!hasClinicalNotes && canViewDetails);
    }

    /**
     * @param appointment Appointment to test
     * @return True if the appointment's visit summary is viewable
     */
    public static boolean isVisitSummaryViewable(final Appointment appointment) {
        boolean isVisitsListSecured = isVisitsListSecured(appointment);

        if(appointment.isHospitalVisit()) {
            return isVisitsListSecured ?
                    appointment.hasExternalAdmissionsSecurity()
                    : Session.hasSecurityPoint("ADMISSIONS");
        }

        boolean canViewVisitSummary = isVisitsListSecured
                ? appointment.hasExternalVisitSummarySecurity()
                : Session.hasSecurityPoint("VISITSUMMARY");


        // Clinical notes suppress the visit summary even when the user has permission to view it.
        return !appointment.isClinicalNoteAvailable() && appointment.isClinicalInformationAvailable() && canViewVisitSummary;
    }

    /**
     * An appointment is a standard appointment if it is not one of the following types
     * On Demand
     * Group
     * ED visit
     * E-visit
     *
     * @param appointment Appointment to test
     * @return True if it is a standard appointment
     */
    public static boolean isStandardAppointment(Appointment appointment) {
        return appointment != null && !appointment.isOnDemand() && !appointment.hasComponentAppointments() && !appointment.isUpcomingED() &&
                !appointment.hasEVisit();
    }

    /**
     * Determines whether the appointment has a rescheduled time
     *
     * @param appointment Appointment to test
     * @return True if the appointment has a rescheduled time
     */
    public static boolean hasRescheduledTime(final Appointment appointment) {
        boolean hasRescheduledTime = false;
        // Every listed type either has no precise time or hides it, so none of them can show a
        // rescheduled time.
        if (appointment != null
                && appointment.getArrivalDateTime() != null
                && !appointment.isSurgery()
                && !appointment.isTimeTbd()
                && !appointment.isOnDemand()
                && !appointment.hasEVisit()
                && !appointment.isHospitalVisit()
                && !appointment.isUpcomingED()
                && !appointment.isDxrAppointment()
                && !appointment.shouldHideVisitTime()) {

            Date originalTime = appointment.getDate();
            Date rescheduledTime = appointment.getArrivalDateTime();
            // Arrival-only appointments always count as rescheduled, even when the rescheduled
            // time equals the start time; otherwise the two times must differ.
            if (appointment.showsArrivalTimeOnly() || !rescheduledTime.equals(originalTime)) {
                hasRescheduledTime = true;
            }
        }
        return hasRescheduledTime;
    }

    /**
     * Determines whether the appointment has an original time
     *
     * @param appointment Appointment to test
     * @return True if the appointment has an original time
     */
    public static boolean hasOriginalTime(final Appointment appointment) {
        // Has original time if it is not an on-demand appointment or an e-visit and has a start date
        return appointment != null && !appointment.isOnDemand() && !appointment.hasEVisit() &&
                appointment.getDate() != null;
    }


    /**
     * Determines whether the appointment is actionable
     *
     * @param appointment Appointment to test
     * @return True if the appointment is actionable
     */
    public static boolean isActionable(final Appointment appointment) {
        return appointment != null && !appointment.isTelemedicine() && !appointment.isVideoVisit() && !appointment.hasEVisit();
    }


    /**
     * Determines whether the appointment is a regular visit
     *
     * @param appointment Appointment to test
     * @return True if the appointment is neither an e-visit nor an on-demand appointment
     */
    public static boolean isRegularVisit(final Appointment appointment) {
        // Non-short-circuit OR; both getters are always called, which matters only if they have
        // side effects.
        return appointment != null && !(appointment.hasEVisit() | appointment.isOnDemand());
    }

    /**
     * @param appointment Appointment to test
     * @return True if the appointment has an estimated wait time
     */
    public static boolean hasEstimatedWaitTime(final Appointment appointment) {

        if (appointment.isHospitalVisit()) {
            return false;
        } else if (appointment.isUpcomingED()) {
            return false;
        } else if (appointment.getCanDisplayDuration() == false) {
            return false;
        } else if (appointment.isOnDemand()) {
            return false;
        } else if (appointment.hasEVisit()) {
            return false;
        } else if (appointment.isSurgery()) {
            return false;
        } else if (appointment.showsArrivalTimeOnly()) {
            return false;
        } else if (appointment.shouldHideVisitTime()) {
            return false;
        }

        // Zero or negative durations are treated as having no estimate, which also keeps
        // getDurationDisplay from showing "0 minutes".
        return appointment.getDurationMinutes() > 0;
    }

    /**
     * Checks if appointment has additional pre-visit documents
     *
     * @param appointment Appointment to test
     * @return True if the appointment has additional documents
     */
    public static boolean hasAttachedDocuments(final Appointment appointment) {
        return !appointment.isExternalOrganization()
                && appointment.getFeedbackQuestionnaireLinks() != null
                && appointment.getFeedbackQuestionnaireLinks().size() > 0;
    }

    /**
     * Checks if pre- and post-visit details are available
     *
     * @param appointment Appointment to test
     * @return True if the appointment has pre- and post-visit info available
     */
    public static boolean isPrePostVisitAvailable(final Appointment appointment) {
        // Both the appointment flag and the session setting must be on; otherwise no permission is
        // checked.
        if (appointment.hasMoPvd() && Session.isPrePostVisitEnabled()) {
            boolean isVisitsListSecured = isVisitsListSecured(appointment);
            boolean canViewDetails;

            if(appointment.isHospitalVisit()) {
                return isVisitsListSecured ?
                        appointment.hasExternalAdmissionsSecurity()
                        : Session.hasSecurityPoint("ADMISSIONS");
            } else {
                // Either details or visit-summary permission is enough to reach pre- and
                // post-visit information.
                canViewDetails = isVisitsListSecured
                        ? appointment.hasExternalApptDetailsSecurity() || appointment.hasExternalVisitSummarySecurity()
                        : Session.hasSecurityPoint("APPTDETAILS") || Session.hasSecurityPoint("VISITSUMMARY");
            }

            return canViewDetails;
        }
        return false;
    }

    /**
     * Returns true if the offer is valid
     *
     * @param offer Offer to validate
     * @return True if the offer is valid
     */
    public static boolean isOfferValid(Offer offer) {
        Offer.OfferStatus status = offer.getStatus();
        // Every terminal or pending status except Accepted is valid as is; a null status throws on
        // switch.
        switch (status) {
            case Active:
            case Declined:
            case Deleted:
            case Expired:
            case Unavailable:
                return true;
            case Accepted:
                // Accepted offers are valid only if they have a waitlist entry with an auto wait list appointment
                WaitListEntry entry = offer.getWaitListEntry();
                // An accepted offer needs the booked appointment to be displayable.
                return entry != null && entry.getCurrentAppointment() != null;
            default:
                return false;
        }
    }

    /**
     * Has address if it is not a video visit or an e-visit and the address is not blank
     *
     * @param appointment Appointment to test
     * @return True if the appointment has an address that should be displayed
     */
    public static boolean hasAddress(final Appointment appointment) {
        return appointment != null && !appointment.isVideoVisit() && !appointment.hasEVisit() && !StringUtils.isBlank(appointment.getAddress());
    }

    /**
     * Eligible if quick check-in is allowed, the appointment has a visit summary, none of the excluding
     * conditions apply and its details are viewable
     *
     * @param appointment Appointment to test
     * @return True if the appointment is eligible for quick check-in
     */
    public static boolean isEligibleForQuickCheckIn(final Appointment appointment) {
        if (!appointment.canQuickCheckIn()) {
            return false;
        } else if (!appointment.isClinicalInformationAvailable()) {
            return false;
        } else if(appointment.isCanceled() || appointment.isPhoneAppointment() || appointment.isMyChartMessage()) {
            return false;
        } else {
            return isDetailsViewable(appointment);
        }
    }

    /**
     * @param appointmentToCheck AppointmentToCheck: The parent appointment to check
     * @return True if the appointment or any of its children have an associated barcode that should be displayed
     */
    public static boolean hasBarcodeForAppointmentOrChildren(final Appointment appointmentToCheck) {
        // Video visits and e-visits never show a barcode, even on a group parent whose children
        // have one.
        if(appointmentToCheck.isVideoVisit() || appointmentToCheck.hasEVisit()) {
            return false;
        }

        // A group appointment's own barcode is ignored; only its children are checked.
        if (appointmentToCheck.hasComponentAppointments()) {
            // Group appointments check their child appointments
            for (Appointment appointment : appointmentToCheck.getComponentAppointments()) {
                if (hasBarcodeValue(appointment)) {
                    return true;
                }
            }
            return false;
        } else {
            return hasBarcodeValue(appointmentToCheck);
        }
    }

    /**
     * @param appointment Appointment The appointment to check
     * @return True if the appointment itself has an associated barcode that should be displayed
     */
    public static boolean hasBarcodeValue(final Appointment appointment) {
        if (appointment.isVideoVisit() || appointment.hasEVisit()) {
            return false;
        } else {
            return !StringUtils.isBlank(appointment.getBarcodeKey());
        }
    }

    /**
     * @param appointment Appointment for which to get the duration display
     * @return The DisplayText for the duration
     */
    public static DisplayText getDurationDisplay(final Appointment appointment) {
        // Returns null for every type excluded by hasEstimatedWaitTime and for non-positive
        // durations, so callers must handle a null result.
        if (!hasEstimatedWaitTime(appointment)) {
            return null;
        }

        // Splits minutes into whole hours and remainder, e.g. 135 becomes 2 hours and 15 minutes,
        // 120 becomes 2 hours, 45 stays 45 minutes.
        int durationMinutes = appointment.getDurationMinutes();
        final int hourCount = durationMinutes / 60;
        final int minuteCount = durationMinutes % 60;
        if (hourCount > 0 && minuteCount > 0) {
            // The plural form is chosen by the hour count only; the minute count is passed as a
            // plain argument.
            return new DisplayText.CompositeText(context -> formatMinutesAndHours(hourCount, minuteCount, context));
        } else if (hourCount > 0) {
            return new DisplayText.CompositeText(context -> formatHours(hourCount, context));
        } else {
            return new DisplayText.ResourceText(R.string.wp_appointment_duration_minutes,
                    Integer.toString(minuteCount));
        }
    }

    /**
     * @param appointment Appointment to test.
     * @return {@code true} if the appointments visit list is secured, otherwise, returns {@code false}
     */
    private static boolean isVisitsListSecured(@NonNull Appointment appointment) {
        // Per-appointment permissions apply only to external appointments and only when the 2024
        // visits-list security feature is available.
        return appointment.isExternalOrganization() && Session.is2024FeatureAvailable(AuthenticateResponse.Available2024Features.VISITS_LIST_SECURITY);
    }

    /**
     * @param context     A {@link Context} reference
     * @param appointment Appointment for which to get the expected arrival time text
     * @return The expected time text
     */
    public static String getArrivalTimeText(Context context, Appointment appointment) {
        // Returns null unless hasRescheduledTime holds, which also excludes null appointments
        // before any getter is called.
        boolean showExpectedTime = hasRescheduledTime(appointment);
        if (!showExpectedTime) {
            return null;
        }

        final Date rescheduledTime = appointment.getArrivalDateTime();
        TimeZone appointmentTimezone = appointment.getTimeZone();

        //Formatting in device 12/24-hr based on locale
        boolean is24HourFormat = DateFormat.is24HourFormat(context);

        // Honours the device 12/24-hour setting but formats in the appointment zone, so the shown
        // clock time is local to the appointment.
        String timeString = DateUtil.formatDateInZone(context, rescheduledTime,
                is24HourFormat ? DateUtil.DateFormatType.TIME_24 : DateUtil.DateFormatType.TIME,
                appointmentTimezone);

        // Display appointment time zone if appointment time zone and device time zone are different
        TimeZone localTimeZone = TimeZone.getDefault();
        // The device zone is compared with the arrival time zone, while formatting and the
        // abbreviation use getTimeZone(); both are read from the appointment.
        boolean timezoneOnDevice = localTimeZone.equals(appointment.getTimeZone());
        if (!timezoneOnDevice) {
            String timezoneAbbr = AppointmentService.formatTimeZoneName(appointmentTimezone, rescheduledTime);
            // An empty abbreviation leaves the time without any zone suffix.
            if (!TextUtils2.isNullOrEmpty(timezoneAbbr)) {
                timeString = context.getString(R.string.wp_futureappointmenttime_timetimezone,
                        timeString, timezoneAbbr);
            }
        }

        if (appointment.isTelemedicine()) {
            // Telemedicine appointments show 'Joining at' instead of 'Arriving at'
            return context.getString(R.string.wp_futureappointment_jointime, timeString);
        } else {
            return context.getString(R.string.wp_futureappointment_arrivaltime, timeString);
        }
    }
    /**
     * Determines whether the appointment has an arrival status
     * @param appointment Appointment to process
     * @return True if the appointment has an arrival status
     */
    public static boolean hasArrivalStatus(final Appointment appointment) {
        // Arrival status is not shown for external appointments or e-visits
        if(appointment.isExternalOrganization()) {
            return false;
        } else if(appointment.hasEVisit()) {
            return false;
        }

        // A non-zero status code alone is not enough; it must also map to a status other than
        // DEFAULT, unless the patient is already arrived.
        return appointment.isUserInitiatedArrivalAllowed() || (appointment.getArrivalStatus().getValue() != 0 && appointment.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT);
    }

    /**
     * Returns the arrival instructions of the appointment's department.
     * @param appointment The appointment to process
     * @return   The department's arrival instructions, or null if not suitable.
     */
    public static String getDepartmentName(Appointment appointment) {
        if(appointment.isTelemedicine() || appointment.isVideoVisit()) {
            return null;
        }

        Department department = appointment.getPrimaryDepartment();
        return department == null ? null : department.getArrivalInstructions();
    }

    /**
     * Determines whether the appointment is a video visit and is ready to be joined
     * @param appointment Appointment to test
     * @return True if the appointment is a video visit and is ready to be joined
     */
    public static boolean isVideoVisitReady(final Appointment appointment) {
        if(!canJoinVideoVisit(appointment)) {
            return false;
        }
        return appointment.isReadyToJoin();
    }


    /**
     * Returns the appointment's department location.
     * @param appointment The appointment to process
     * @return   The appointment's department location, or null if not suitable.
     */
    public static String getDepartmentLocation(Appointment appointment) {
        if(appointment.isTelemedicine() || appointment.isVideoVisit()) {
            return null;
        }

        Department department = appointment.getPrimaryDepartment();
        return department == null ? null : department.getLocation();
    }

    /**
     * Determines whether the appointment can join a video visit
     * @param appointment Appointment to test
     * @return True if the appointment can join a video visit
     */
    public static boolean canJoinVideoVisit(final Appointment appointment) {
        if(!appointment.isVideoVisit()) {
            return false;
        }

        if(appointment.isExternalOrganization() && !TelemedicineUtil.isTelehealthEnabled()) {
            return false;
        }

        return appointment.canJoinVideoVisit();
    }

    /**
     * Returns the model used to give the UI necessary text to display an alert to tell the patient that they can't join a video visit at the moment.
     * @param context Used to get the string resource.
     * @param leadTime How many minutes until the video visit becomes active
     * @return the model used to give the UI necessary text to display an alert to tell the patient that they can't join a video visit at the moment.
     */
    public static ActionLink videoTooEarlyAlert(Context context, int leadTime) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // The lead time is shown as a plain number of minutes; no plural form is chosen for it.
        String message = context.getString(R.string.wp_appointment_video_too_early, Integer.toString(leadTime));
        return new ActionLink(title, message);
    }

    /**
     * Returns the model used to give the UI necessary text to display an alert to tell the patient that the video conference is full.
     * @param context Used to get the string resource.
     * @return the model used to give the UI necessary text to display an alert to tell the patient that the video conference is full.
     */
    public static ActionLink videoConferenceFullAlert(Context context) {
        String title = context.getString(R.string.wp_appointment_video_conference_full_title);
        String message = context.getString(R.string.wp_appointment_video_conference_full_message);
        return new ActionLink(title, message);
    }

    /**
     * Returns the model used to give the UI necessary text to display an alert to tell the patient that the video initialization failed.
     * @param context Used to get the string resource.
     * @return the model used to give the UI necessary text to display an alert to tell the patient that the video initialization failed.
     */
    public static ActionLink videoInitializationFailedAlert(Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointment_video_initialization_failed_generic_message);
        return new ActionLink(title, message);
    }

    /**
     * The model used to display an alert offering to reschedule or cancel an appointment in order to change its type.
     */
    public static class ChangeAppointmentTypeAlert {
        public String title;
        public String rescheduleAction;
        public String cancelAction;
        public String goBackAction;
    }

    /**
     * Returns the model used to display an alert offering to reschedule or cancel an appointment in order to change its type.
     * @param context Used to get the string resources.
     * @return The model used to display an alert offering to reschedule or cancel an appointment in order to change its type.
     */
    public static ChangeAppointmentTypeAlert changeAppointmentTypeAlert(Context context) {
        ChangeAppointmentTypeAlert changeAppointmentTypeAlert = new ChangeAppointmentTypeAlert();
        changeAppointmentTypeAlert.title = context.getString(R.string.wp_appointments_change_appointment_type_alert_title);
        changeAppointmentTypeAlert.rescheduleAction = context.getString(R.string.wp_appointment_change_appointment_reschedule_alert_action_title);
        changeAppointmentTypeAlert.cancelAction = context.getString(R.string.wp_appointment_change_appointment_cancel_alert_action_title);
        changeAppointmentTypeAlert.goBackAction = context.getString(R.string.wp_generic_go_back);
        return changeAppointmentTypeAlert;
    }

    /**
     * Returns the model used to display an alert to inform the patient that their confirmation has not been registered.
     * @param context Used to get the string resources.
     * @return The model used to display an alert to inform the patient that their confirmation has not been registered, with both the
     * title and message values.
     */
    public static ActionLink confirmationErrorAlert(Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointment_error_confirming_message);
        return new ActionLink(title, message);
    }


    /**
     * Returns the appointment's department or provider location.
     * @param appointment The appointment to process
     * @return The appointment's department or provider location, or null if not present.
     */
    public static String getDepartmentOrProviderLocation(Appointment appointment) {
        if(appointment.isTelemedicine() || appointment.isVideoVisit()) {
            return null;
        }

        Department department = appointment.getPrimaryDepartment();

        String location = department == null ? null : department.getLocationDetail();
        if(! StringUtils.isBlank(location)) {
            return location;
        }

        Provider appointmentProvider = appointment.getPrimaryProvider();
        location = appointmentProvider == null ? null : appointmentProvider.getLocationDetail();
        if(! StringUtils.isBlank(location)) {
            return location;
        }

        return null;
    }

    /**
     * @param context     Application context
     * @param appointment The appointment for which to get the message
     * @return The string to display for eCheckin's complete details message
     */
    public static String getEcheckInCompleteDetails(Context context, Appointment appointment) {
        String completeDetails = CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN_COMPLETE_DETAILS);
        // The generic message is used when the custom string is blank, and always for external
        // appointments and self-registered ED visits, which ignore the custom text.
        if (StringUtils.isBlank(completeDetails) || appointment.isExternalOrganization() || ((appointment.isUpcomingED() && appointment.isDxrAppointment()))) {
            return context.getString(R.string.wp_future_appointment_echeckin_complete_details_message,
                    getEcheckInLabel(context, appointment));
        }
        return completeDetails;
    }

    /**
     * Returns eVisit appointment status text
     * @param context Used to get the string resource.
     * @param appointment to process
     * @return string that represents eVisit appointment status
     */
    public static String getEvisitStatusText(Context context, Appointment appointment) {
        if (appointment.getEVisit().hasUnreadResponse()) {
            return context.getString(R.string.wp_appointment_new_evisit_message_section_title);
        } else if (appointment.getEVisit().hasAnyResponse()) {
            return context.getString(R.string.wp_appointment_evisit_has_read_response);
        } else if (appointment.getEVisit().hasResponsibleProvider()) {
            return context.getString(R.string.wp_appointment_evisit_under_review_section_title);
        } else {
            return context.getString(R.string.wp_appointment_evisit_submitted_section_title);
        }
    }

    /**
     * Returns the description text for the eCheckIn Complete state for a given appointment.
     * @param context Used to get the string resource.
     * @param appointment to process
     * @return The string to display for eCheckin's complete state description.
     */
    public static String getEcheckInCompleteHeader(Context context, Appointment appointment) {
        String completeMessage = CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN_COMPLETE);
        // E-visits report their response state rather than a check-in message, so this branch
        // precedes the custom complete message.
        if (appointment.hasEVisit()) {
            return getEvisitStatusText(context, appointment);
        } else if (appointment.isUpcomingED() && appointment.isDxrAppointment()) {
            String edSelfCheckInLabel = CustomStrings.getString(context, CustomStrings.StringType.ED_SELF_REGISTRATION);
            return context.getString(R.string.wp_future_appointment_echeckin_complete_detail_header, edSelfCheckInLabel);
        } else if (!StringUtils.isBlank(completeMessage)) {
            return completeMessage;
        } else {
            return context.getString(R.string.wp_future_appointment_echeckin_complete_detail_header,
                    CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN));
        }
    }

    /**
     * Returns eCheckIn label for an appointment to use in the messages
     * @param context The context
     * @param appointment Appointment to process
     * @return eCheckIn label
     */
    public static String getEcheckInLabel(Context context, Appointment appointment) {
        // Order matters: an e-visit that is also an admission gets the e-visit label.
        if (appointment.hasEVisit()) {
            return CustomStrings.getString(context, CustomStrings.StringType.EVISIT_TITLE);
        } else if (appointment.isHospitalVisit()) {
            return CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN_FOR_INPATIENT);
        } else if (appointment.isUpcomingED() && appointment.isDxrAppointment()) {
            return CustomStrings.getString(context, CustomStrings.StringType.ED_SELF_REGISTRATION);
        } else {
            return CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN);
        }
    }

    /**
     * Whether eCheck-In is offered for the appointment at all, whether or not it can be started yet.
     *
     * @param appointment Appointment to test
     * @return False when eCheck-In is not offered or not needed
     */
    public static boolean isEcheckInAvailable(Appointment appointment) {
        switch (appointment.getCheckInStatus()) {
            case Unknown:
            case NotOffered:
            case NotNeeded:
                return false;
            default:
                return true;
        }
    }

    /**
     * The status line of an upcoming appointment card: the canceled or no-show status, else the
     * eCheck-In complete header once eCheck-In is done, else nothing.
     *
     * @param context     The context
     * @param appointment Appointment to process
     * @return The status text, or null
     */
    public static String getStatusLabel(Context context, Appointment appointment) {
        DisplayText status = appointment.getStatusDisplay();
        if (status != null) {
            return status.getText(context);
        }
        if (isEcheckInEligibleForGroup(appointment) && appointment.getCheckInStatus() == Appointment.ECheckInStatus.Completed) {
            return getEcheckInCompleteHeader(context, appointment);
        }
        return null;
    }

    /**
     * Selects how much detail the accessibility text includes; the upcoming section adds
     * locations, procedure and duration.
     */
    public enum FutureAppointmentSection {
        UpcomingAppointmentsSection,
        FutureAppointmentsSection
    }

    /**
     * Returns accessibility text to be read out loud for the appointment.
     * @param context Used to get string resources.
     * @return The string representing accessibility text to be read out loud for the appointment.
     */
    public static String getAccessibilityDescription(Context context, final Appointment appointment, FutureAppointmentSection section) {
        DisplayText displayType = appointment.getTypeDisplay();
        Provider appointmentProvider = appointment.getPrimaryProvider();
        // Missing provider, start date or admission info each become "" so the format calls never
        // receive null.
        String providerName = appointmentProvider != null ? appointment.getPrimaryProvider().getName() : "";
        String appointmentDate = appointment.getDate() != null ? DateUtil.formatDateInZone(context, appointment.getDate(), DateUtil.DateFormatType.FULL, appointment.getTimeZone()) : "";
        String appointmentLocation = appointment.getLocation() != null ? appointment.getLocation().getName() : "";
        String eCheckInLabel = getEcheckInLabel(context, appointment);

        String accessibilityDescription;
        // ED visits use a relative date and skip the provider, video, barcode, time and duration
        // parts below.
        if (appointment.isUpcomingED()) {
            // Assumes the visit type display is non-null for every appointment.
            accessibilityDescription = displayType.getText(context) + " ";
            if (appointment.isDxrAppointment()) {
                accessibilityDescription += DateUtil.formatDate(context, appointment.getDate(), DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, appointment.getTimeZone());
            } else {
                accessibilityDescription += (context.getResources().getString(R.string.wp_ed_visit_expected_date, DateUtil.formatDate(context, appointment.getDate(), DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, appointment.getTimeZone())));
            }
        } else {
            if (TextUtils2.isNullOrEmpty(providerName)) {
                accessibilityDescription = context.getResources().getString(R.string.wp_appointment_voiceover_card_title,
                        displayType.getText(context),
                        appointmentDate);
            } else {
                accessibilityDescription = context.getResources().getString(R.string.wp_appointment_voiceover_card_title_with_provider,
                        displayType.getText(context),
                        providerName,
                        appointmentDate);
            }

            if (appointment.isVideoVisit()) {
                if (isVideoVisitReady(appointment)) {
                    accessibilityDescription += "\n" + context.getResources().getString(R.string.wp_video_visit_banner_ready_title);
                } else {
                    accessibilityDescription += "\n" + context.getResources().getString(R.string.wp_video_visit_mode_text);
                }
            }

            if (hasBarcodeForAppointmentOrChildren(appointment)) {
                accessibilityDescription += "\n" + context.getResources().getString(R.string.wp_appointment_accessibility_card_title_barcode, eCheckInLabel);
            }
        }

        // Admissions add the admission location and, in the upcoming section only, procedure and
        // department location.
        if (appointment.isHospitalVisit()) {
            if (!TextUtils2.isNullOrEmpty(appointmentLocation)) {
                accessibilityDescription += " " + appointmentLocation + ".";
            }
            if (section == FutureAppointmentSection.UpcomingAppointmentsSection) {
                String procedureName = getProcedureName(appointment);
                if (!TextUtils2.isNullOrEmpty(procedureName)) {
                    accessibilityDescription += " " + procedureName + ".";
                }
                String departmentLocation = getDepartmentLocation(appointment);
                if (!TextUtils2.isNullOrEmpty(departmentLocation)) {
                    accessibilityDescription += " " + departmentLocation + ".";
                }
            }
        } else if (!appointment.isVideoVisit()) {
            if (appointment.getPrimaryDepartment() != null && !TextUtils2.isNullOrEmpty(appointment.getPrimaryDepartment().getName())) {
                accessibilityDescription += " " + appointment.getPrimaryDepartment().getName() + ".";
            }
            if (section == FutureAppointmentSection.UpcomingAppointmentsSection) {
                String departmentLocation = getDepartmentLocation(appointment);
                if (!TextUtils2.isNullOrEmpty(departmentLocation)) {
                    accessibilityDescription += " " + departmentLocation + ".";
                }
                String departmentOrProviderLocation = getDepartmentOrProviderLocation(appointment);
                if (!TextUtils2.isNullOrEmpty(departmentOrProviderLocation)) {
                    accessibilityDescription += " " + departmentOrProviderLocation + ".";
                }
            }
        }

        if (!appointment.isUpcomingED()) {
            // Expected time and duration
            if (!appointment.isHospitalVisit()) {
                String timeDescription = getExpectedTimeText(context, appointment);
                if(!appointment.isTimeTbd() && !TextUtils2.isNullOrEmpty(timeDescription)) {
                    accessibilityDescription += " " + timeDescription + ".";
                }

                // Arrival text is added only when hasRescheduledTime holds; getArrivalTimeText
                // returns null otherwise.
                String rescheduleDescription = getArrivalTimeText(context, appointment);
                if(hasRescheduledTime(appointment) && !TextUtils2.isNullOrEmpty(rescheduleDescription)) {
                    accessibilityDescription += " " + rescheduleDescription + ".";
                }

                DisplayText durationDisplayText = getDurationDisplay(appointment);
                final String durationDisplay = durationDisplayText != null ? durationDisplayText.getText(context) : "";
                // Duration is read out only in the upcoming section.
                if(section == FutureAppointmentSection.UpcomingAppointmentsSection && !TextUtils2.isNullOrEmpty(durationDisplay)) {
                    accessibilityDescription += " " + durationDisplay + ".";
                }
            } else if (!appointment.isTimeTbd()){
                String timeDescription = getExpectedTimeText(context, appointment);
                if(!TextUtils2.isNullOrEmpty(timeDescription)) {
                    accessibilityDescription += " " + timeDescription + ".";
                }
            }
        }

        // The count is passed twice: once to pick the plural form and once as the format argument.
        if (appointment.isHospitalVisit() && appointment.getProcedureCount() > 0) {
            accessibilityDescription += " " + context.getResources().getQuantityString(R.plurals.wp_appointment_number_upcoming_procedures, appointment.getProcedureCount(), appointment.getProcedureCount());
        }

        return accessibilityDescription;
    }

    /**
     * Returns the name of a procedure to attach to the appointment.
     * @param appointment The appointment in question.
     * @return The name of a procedure to attach to the appointment.
     */
    public static String getProcedureName(Appointment appointment) {
        if(!appointment.isHospitalVisit()) {
            return null;
        }

        boolean isVirtual = appointment.isTelemedicine() || appointment.isVideoVisit();
        // Assumes a non-virtual admission always has admission info; a null one throws here.
        return isVirtual ? null : appointment.getSurgicalProcedureName();
    }

    /**
     * Both fields stay null when the scheduling type matches none of the handled cases.
     */
    public static class JustScheduledAlerts {
        public DisplayText title;
        public DisplayText message;
    }

    public static JustScheduledAlerts getJustScheduledAlerts(JustScheduledDetails justScheduledDetails, boolean isInAppAlert) {
        int appointmentCount = justScheduledDetails.getNumAppts();
        // Uses the application-wide context, so this throws if it has not been set, unlike
        // getRescheduleInstructionsSuffix, which checks for null.
        Context context = MyChartManager.applicationContext;
        JustScheduledAlerts alerts = new JustScheduledAlerts();
        // Types with no case leave both title and message null.
        switch (justScheduledDetails.getMode()) {
            case Unknown: case Schedule:
                alerts.title = new DisplayText.LiteralText(context.getResources().getQuantityString(R.plurals.wp_appointment_direct_scheduled_success_title, appointmentCount));
                alerts.message = isInAppAlert
                        ? new DisplayText.LiteralText(context.getResources().getQuantityString(R.plurals.wp_appointment_direct_scheduled_success_message, appointmentCount))
                        : new DisplayText.LiteralText(context.getResources().getQuantityString(R.plurals.wp_appointment_direct_scheduled_success_alert_message, appointmentCount));
                break;
            case Reschedule:
                alerts.title = new DisplayText.LiteralText(context.getResources().getQuantityString(R.plurals.wp_appointment_direct_scheduled_success_title, appointmentCount));
                // Reschedule uses the schedule texts with the custom reschedule instructions
                // appended on a new line.
                alerts.message = isInAppAlert
                        ? new DisplayText.LiteralText(context.getResources().getQuantityString(R.plurals.wp_appointment_direct_scheduled_success_message, appointmentCount) + AppointmentDisplayManager.getRescheduleInstructionsSuffix())
                        : new DisplayText.LiteralText(context.getResources().getQuantityString(R.plurals.wp_appointment_direct_scheduled_success_alert_message, appointmentCount) + AppointmentDisplayManager.getRescheduleInstructionsSuffix());
                break;
            case ApptRequest:
                alerts.title = new DisplayText.LiteralText(context.getResources().getQuantityString(R.plurals.wp_appointment_request_scheduled_success_title, appointmentCount));
                alerts.message = new DisplayText.LiteralText(context.getResources().getQuantityString(R.plurals.wp_appointment_request_scheduled_success_message, appointmentCount));
                break;
        }
        return alerts;
    }

    /**
     * Any missing entry, offer or status gives null, while a known status whose text cannot be
     * built falls back to the unavailable text.
     */
    @SuppressWarnings("ConstantConditions")
    public static String getWaitListOfferStatusText(Context context, WaitListEntry waitListEntry) {
        if (waitListEntry == null) {
            return null;
        }
        Offer offer = waitListEntry.getSelectedOffer();
        if (offer == null) {
            return null;
        }
        String statusText = null;
        Offer.OfferStatus status = offer.getStatus();
        if (status == null) {
            return null;
        }
        RespondingMyChartUser user = offer.getRespondingMyChartUser();
        String userName = user == null ? null : user.getName();
        switch (status) {
            case Accepted:
                AutoWaitListAppointment appointment = waitListEntry.getCurrentAppointment();
                // An accepted offer with no booked appointment falls through to the unavailable
                // text.
                if (appointment == null) {
                    break;
                }
                String date = DateUtil.formatDateInZone(context, appointment.getDateTime(), DateUtil.DateFormatType.FULL, appointment.getTimeZone());
                String time = DateUtil.formatDateInZone(context, appointment.getDateTime(), DateUtil.DateFormatType.TIME, appointment.getTimeZone());
                if (!StringUtils.isBlank(userName)) {
                    statusText = context.getString(R.string.wp_appointment_offer_cell_accepted, userName, date, time);
                } else {
                    statusText = context.getString(R.string.wp_appointment_offer_cell_accepted_no_user, date, time);
                }
                break;
            case Declined:
                if(!StringUtils.isBlank(userName)) {
                    statusText = context.getString(R.string.wp_appointment_offer_cell_declined, userName);
                } else {
                    statusText = context.getString(R.string.wp_appointment_offer_cell_declined_no_user);
                }
                break;
            // Expired is the last case, so it needs no break; any case added after it must add
            // one.
            case Expired:
                statusText = context.getString(R.string.wp_appointment_offer_cell_expired);
        }
        return StringUtils.isBlank(statusText) ? context.getString(R.string.wp_appointment_offer_cell_unavailable) : statusText;
    }

    private static String getRescheduleInstructionsSuffix() {
        Context context = MyChartManager.applicationContext;
        // Without an application context no suffix is added, rather than throwing.
        if (context == null) {
            return "";
        }
        String rescheduleDescription = CustomStrings.getString(context, CustomStrings.StringType.RESCHEDULE_INSTRUCTIONS);
        if (TextUtils2.isNullOrEmpty(rescheduleDescription)) {
            return "";
        }
        // Starts with a newline so the instructions appear on their own line after the success
        // message.
        return "\n" + rescheduleDescription;
    }

    public static ActionLink cannotJoinVideoAlert(Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // The message comes from custom strings, so it may be blank if none is configured.
        String message = CustomStrings.getString(context, CustomStrings.StringType.CANNOT_JOIN_VIDEO_VISIT_MESSAGE);
        return new ActionLink(title, message);

    }

    /**
     * Builds (time, zone abbreviation) for the card. The zone part stays "" unless the appointment
     * has a raw time zone that differs from the device zone, so callers can test its length to
     * decide whether to show it.
     */
    public static Pair getTimeDisplayPair(Context context, Appointment appointment) {
        String timeString, timezoneString = "";
        if (appointment.isOnDemand()) {
            timeString = context.getString(R.string.wp_futureappointment_time_ondemand);
        } else if (appointment.hasEVisit()) {
            timeString = context.getString(R.string.wp_futureappointment_time_evisit, CustomStrings.getString(context, CustomStrings.StringType.EVISIT_TITLE));
        } else if (appointment.isTimeTbd()) {
            timeString = context.getString(R.string.wp_futureappointment_time_tbd);
        } else if (appointment.isSurgery()) {
            final String surgery = appointment.getSurgeryTimeOfDay();
            if (!TextUtils2.isNullOrEmpty(surgery)) {
                // Surgery times come only as a fuzzy morning or afternoon marker; the match is
                // case-sensitive here, so "AM" in upper case yields an empty time string.
                if(surgery.contains("am"))
                    timeString = context.getString(R.string.wp_futureappointment_surgery_amappointment);
                else if(surgery.contains("pm"))
                    timeString = context.getString(R.string.wp_futureappointment_surgery_pmappointment);
                else
                    timeString = "";
            } else {
                timeString = "";
            }
        } else {
            Date originalDate = appointment.getDate();
            TimeZone appointmentTimezone = appointment.getDisplayTimeZone();
            DateUtil.DateFormatType timeFormat = DateFormat.is24HourFormat(context) ? DateUtil.DateFormatType.TIME_24 : DateUtil.DateFormatType.TIME;
            // With no raw time zone the start time is formatted in the device zone and no
            // abbreviation is ever added.
            if (appointmentTimezone == null) {
                timeString = DateUtil.formatDateType(context, originalDate, timeFormat);
            } else {
                TimeZone finalAppointmentTimezone = appointment.getTimeZone();
                timeString = DateUtil.formatDateInZone(context, originalDate, timeFormat, finalAppointmentTimezone);

                // Display appointment timezone if appointment time zone and device time zone are different
                TimeZone localTimeZone = TimeZone.getDefault();
                // The comparison uses the raw zone while formatting uses getTimeZone(), so the
                // abbreviation is decided by the raw zone but taken from the final one.
                boolean timezoneOnDevice = localTimeZone.equals(appointmentTimezone);
                if (!timezoneOnDevice) {
                    timezoneString = AppointmentService.formatTimeZoneName(finalAppointmentTimezone, originalDate);
                }
            }
        }
        return new Pair(timeString, timezoneString);
    }

    public static CharSequence getTimeDisplayText(Context context, Appointment appointment) {
        Pair timeDisplay = getTimeDisplayPair(context, appointment);
        // Returns the bare time when the zone part of the pair is empty; otherwise wraps time and
        // zone abbreviation in one string. The cast assumes the second element is a non-null
        // String, which getTimeDisplayPair always supplies because it starts as "" and is only
        // replaced by an abbreviation.
        return ((String) timeDisplay.second).length() == 0 ? (CharSequence)timeDisplay.first
                                                           : context.getString(R.string.wp_futureappointmenttime_timetimezone, timeDisplay.first, timeDisplay.second);
    }

    public static String getExpectedTimeText(Context context, final Appointment appointment) {
        final CharSequence timeDisplayText = AppointmentDisplayManager.getTimeDisplayText(context, appointment);
        boolean hasValidTime = ! TextUtils2.isNullOrEmpty(timeDisplayText);

        // Checked after the display text is built, so a hidden time still causes the formatting
        // work but always yields "".
        if(appointment.shouldHideVisitTime()) {
            return "";
        }

        /* Without a time to display, only admissions get an expected time text;
         * everything else shows nothing. */
        if (hasValidTime || appointment.isHospitalVisit()) {
            if (appointment.isSurgery() || appointment.isTimeTbd() || appointment.isOnDemand() || appointment.hasEVisit()) {
                return timeDisplayText.toString();
            } else if (appointment.isHospitalVisit() && ! appointment.isConfirmedTime()) {
                if (appointment.hasSurgeryTimeOfDay()) {
                    // Upper-cased so the "AM"/"PM" match works whatever case the fuzzy time
                    // arrives in; if neither appears the label stays "" and only the zone suffix
                    // may be added.
                    final String fuzzyAppointmentTime = appointment.getSurgeryTimeOfDay().toUpperCase();
                    String str = "";
                    if(DateFormat.is24HourFormat(context)){
                        if(fuzzyAppointmentTime.contains("AM"))
                            str = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_24Hour_AM);
                        else if(fuzzyAppointmentTime.contains("PM"))
                            str = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_24Hour_PM);
                    }
                    else {
                        if(fuzzyAppointmentTime.contains("AM"))
                            str = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_12Hour_AM);
                        else if(fuzzyAppointmentTime.contains("PM"))
                            str = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_12Hour_PM);
                    }
                    TimeZone appointmentTimezone = appointment.getTimeZone();
                    // Display appointment timezone if appointment time zone and device time zone are different
                    TimeZone localTimeZone = TimeZone.getDefault();
                    // Unlike the main time path, a null appointment zone never equals the device
                    // zone, so the abbreviation lookup is attempted.
                    boolean timezoneOnDevice = localTimeZone.equals(appointmentTimezone);
                    if (!timezoneOnDevice) {
                        String timezoneAbbr = AppointmentService.formatTimeZoneName(appointmentTimezone, appointment.getDate());
                        if (!TextUtils2.isNullOrEmpty(timezoneAbbr)) {
                            str = context.getString(R.string.wp_futureappointmenttime_timetimezone, str, timezoneAbbr);
                        }
                    }
                    return str;
                } else {
                    return context.getString(R.string.wp_futureappointment_expected_time, timeDisplayText);
                }
            } else if (appointment.isUpcomingED()) {
                return context.getString(R.string.wp_ed_visit_expected_time);
            } else if (appointment.showsArrivalTimeOnly()) {
                return "";
            } else {
                return context.getString(R.string.wp_futureappointmenttime_start_time, timeDisplayText);
            }
        } else {
            return "";
        }
    }

    public static ActionLink notAllowedToJoinVideoAlert(Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // The message comes from custom strings, so it may be blank if none is configured.
        String message = CustomStrings.getString(context, CustomStrings.StringType.NOT_ALLOWED_TO_JOIN_VIDEO_VISIT_MESSAGE);
        return new ActionLink(title, message);
    }
}
