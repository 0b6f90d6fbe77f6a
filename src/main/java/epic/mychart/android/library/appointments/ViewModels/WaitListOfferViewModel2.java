/*
 * Formats one AutoWaitListAppointment for the wait list offer screen. The constructor flag picks
 * the title, and every other getter reads straight from the appointment and its provider,
 * returning null when the date or provider is missing.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * The details of one appointment of a wait list offer: the offered appointment, or the scheduled
 * appointment the patient may keep instead.
 */
public class WaitListOfferViewModel2 {

    private final AutoWaitListAppointment appointment;
    private final boolean isScheduledAppointment;

    /**
     * @param appointment            The appointment to show
     * @param isScheduledAppointment True for the already scheduled (linked) appointment, false for
     *                               the offered one
     */
    public WaitListOfferViewModel2(AutoWaitListAppointment appointment, boolean isScheduledAppointment) {
        this.appointment = appointment;
        this.isScheduledAppointment = isScheduledAppointment;
    }

    public String getTitleText(Context context) {
        // The title is the only thing that differs between the scheduled and the offered
        // appointment.
        return context.getString(isScheduledAppointment ? R.string.wp_wait_list_offer_scheduled_appointment_title
                : R.string.wp_wait_list_offer_new_appointment_title);
    }

    public DateViewModel getDateValue() {
        // The date value, the date text and the time text all return null when there is no date,
        // so a caller should treat them as one unit.
        if (appointment.getDateTime() == null) {
            return null;
        }
        return new DateViewModel(appointment.getDateTime(), appointment.getTimeZone());
    }

    public String getDateText(Context context) {
        if (appointment.getDateTime() == null) {
            return null;
        }
        // Both texts format the same instant in the appointment's time zone, FULL here and TIME
        // below, so the date and time lines come from one value.
        return DateUtil.formatDate(context, appointment.getDateTime(), DateUtil.DateFormatType.FULL, appointment.getTimeZone());
    }

    public String getTimeText(Context context) {
        if (appointment.getDateTime() == null) {
            return null;
        }
        return DateUtil.formatDate(context, appointment.getDateTime(), DateUtil.DateFormatType.TIME, appointment.getTimeZone());
    }

    /**
     * The visit type of the appointment.
     */
    public String getVisitTypeText(Context context) {
        return appointment.getVisitTypeName();
    }

    public String getProviderText(Context context) {
        Provider provider = appointment.getProvider();
        return provider == null ? null : provider.getName();
    }

    public String getDepartmentText(Context context) {
        Provider provider = appointment.getProvider();
        // A provider must have a location here; only a missing provider is checked.
        return provider == null ? null : provider.getLocation().getName();
    }

    public String getAddressText(Context context) {
        Provider provider = appointment.getProvider();
        if (provider == null) {
            return null;
        }
        Department department = provider.getLocation();
        // The address shown is the display address of the provider's location, not a separate
        // department on the appointment.
        return department.getDisplayAddress();
    }
}
