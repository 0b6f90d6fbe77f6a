/*
 * Turns an appointment event into header observables: visit type, a date label, the organization
 * name and info, and a virtual flag. onAppointmentEvent is the only method that sets them, so
 * until it runs each observable keeps its initial null or false. The date label is a CompositeText
 * whose part needs a Context, so the date is formatted when the label is resolved. At that point
 * it uses the Context's strings and its 12- or 24-hour setting. setListener does nothing.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.format.DateFormat;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.Date;
import java.util.TimeZone;

/**
 * Controls the header labels of an appointment
 */
public class AppointmentHeaderViewModel implements AppointmentLoadCallbacks {

    //region PUBLIC OBSERVABLES

    public final PEChangeObservable<DisplayText> visitTypeLabel = new PEChangeObservable<>(null);
    /**
     * The date part returns null for on-demand or e-visit appointments and when the adjusted date
     * is missing.
     */
    public final PEChangeObservable<DisplayText> dateLabel = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> organizationName = new PEChangeObservable<>(null);
    /**
     * Follows isExternalOrganization, not telemedicine, and starts as false.
     */
    public final PEChangeObservable<Boolean> virtualFlag = new PEChangeObservable<>(false);
    public final PEChangeObservable<OrganizationInfo> organizationInfo = new PEChangeObservable<>(null);
    //endregion

    public static boolean isVisibleFor(AppointmentViewState event) {
        // Header is visible for all appointment events.
        return true;
    }

    /**
     * Ignores the listener, because this view model raises no callbacks.
     */
    @Override
    public void setListener(Object listener) {

    }

    /**
     * Called to notify the model that an appointment event occurred.
     *
     * @param event The appointment event that occurred.
     */
    @Override
    public void onAppointmentEvent(AppointmentViewState event) {
        // Captured as final so the anonymous part can read the appointment later, when the label
        // is resolved.
        final Appointment appointment = event.appointment;

        visitTypeLabel.setValue(appointment.getTypeDisplay());
        dateLabel.setValue(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                if (appointment.isOnDemand() || appointment.hasEVisit()) {
                    return null;
                }
                Date apptDate = appointment.getAdjustedDateTime();
                if (apptDate == null) {
                    return null;
                }

                TimeZone apptTz = appointment.getTimeZoneForAppointment();
                // Upcoming ED visits show only day and full month: wrapped in the expected-date
                // string when not yet in progress, and bare when in progress. Both return before
                // the time-of-day and time zone steps.
                if (appointment.isUpcomingED() && !appointment.isInProgress()) {
                    String text = DateUtil.formatDateInZone(context, apptDate, DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, apptTz);
                    return context.getString(R.string.wp_ed_visit_expected_date, text);
                } else if (appointment.isUpcomingED() && appointment.isInProgress()) {
                    return DateUtil.formatDateInZone(context, apptDate, DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, apptTz);
                }

                // A time is shown only for hospital visits whose time is known, and a surgery time
                // of day keeps the FULL date format. Example: a hospital visit, not TBD, with no
                // surgery time of day gets FULL_DATE_AND_TIME. The same visit with surgery time
                // "AM" gets FULL, then the fuzzy AM wording.
                boolean showTimeWithDate = (!appointment.isTimeTbd() && appointment.isHospitalVisit());
                DateUtil.DateFormatType dateFormat = DateUtil.DateFormatType.FULL;
                if (showTimeWithDate && !appointment.hasSurgeryTimeOfDay()) {
                    dateFormat = DateUtil.DateFormatType.FULL_DATE_AND_TIME;
                }
                String text = DateUtil.formatDateInZone(context, apptDate, dateFormat, apptTz);

                // A visit without a surgery time of day (null) keeps the plain date text.
                String timeOfDay = appointment.hasSurgeryTimeOfDay() ? appointment.getSurgeryTimeOfDay().toLowerCase() : "";
                // The device's 24-hour setting picks which fuzzy string resource is used. The
                // check is a substring test on the lowercased value, so text with neither "am" nor
                // "pm" leaves the date unchanged.
                if (DateFormat.is24HourFormat(context)) {
                    if (timeOfDay.contains("am")) {
                        text = context.getString(R.string.wp_appointment_date_label_fuzzy_24Hour_AM, text);
                    } else if (timeOfDay.contains("pm")) {
                        text = context.getString(R.string.wp_appointment_date_label_fuzzy_24Hour_PM, text);
                    }

                } else {
                    if (timeOfDay.contains("am")) {
                        text = context.getString(R.string.wp_appointment_date_label_fuzzy_12Hour_AM, text);
                    } else if (timeOfDay.contains("pm")) {
                        text = context.getString(R.string.wp_appointment_date_label_fuzzy_12Hour_PM, text);
                    }

                }

                // showTimeWithDate is still true when a surgery time of day exists, so a fuzzy
                // label can also get the zone suffix. The suffix is added only when the
                // appointment zone differs from the device default and the formatted name is
                // non-empty.
                if (showTimeWithDate) {
                    TimeZone appointmentTimeZone = appointment.getTimeZoneForAppointment();
                    if (!TimeZone.getDefault().equals(appointmentTimeZone)) {
                        String timeZoneFormattedString = AppointmentService.formatTimeZoneName(appointmentTimeZone, apptDate);
                        if (!TextUtils2.isEmpty(timeZoneFormattedString)) {
                            text = context.getString(R.string.wp_futureappointmenttime_timetimezone, text, timeZoneFormattedString);
                        }
                    }
                }
                return text;
            }
        }));
        virtualFlag.setValue(appointment.isExternalOrganization());
        // Without organization info, both organization observables are set to null, so values from
        // an earlier event are cleared.
        OrganizationInfo orgInfo = appointment.getPrimaryOrganizationInfo();
        if (orgInfo != null) {
            organizationName.setValue(new DisplayText.LiteralText(orgInfo.getOrganizationName()));
            organizationInfo.setValue(orgInfo);
        } else {
            organizationName.setValue(null);
            organizationInfo.setValue(null);
        }
    }
}
