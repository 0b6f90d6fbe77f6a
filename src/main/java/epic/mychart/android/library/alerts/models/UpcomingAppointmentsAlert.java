package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPUpcomingAppointmentsAlert;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * An Alert about an upcoming appointment.
 *
 */
public class UpcomingAppointmentsAlert extends BaseAlert implements IWPUpcomingAppointmentsAlert {
    private String providerName;
    private AlertFormattedDate appointmentDate;
    private String appointmentId;
    private boolean arrivalAllowed;

    public UpcomingAppointmentsAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
        appointmentDate = AlertFormattedDate.create(context, dummyAlert);
        providerName = dummyAlert.getOptions().getProviderName();
        appointmentId = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.KEY);
        // Any non-empty value counts as allowed, so even a value such as "false" turns arrival
        // mode on.
        arrivalAllowed = !TextUtils2.isEmpty(dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.IS_USER_INITIATED_ARRIVAL_ALLOWED));
    }

    /**
     * Gets the Intent to open if clicked.
     *
     * @param context The Context to use in creating the Intent.
     */
    @Override
    public Intent getIntent(Context context) {
        // Get intent to future appointment details.
        Intent futureAppointmentIntent = null;
        // A details screen is opened only for exactly one appointment and only when that feature
        // is enabled for the patient.
        if (getCount() == 1 && FutureAppointmentFragment.isFeatureEnabledWithOption(getPatientIndex())) {
            futureAppointmentIntent = FutureAppointmentFragment.createIntentWithDetails(context, getAppointmentId(), false, null, null, null);
        }
        // If message is to multiple appointments or is to appointment list, get intent to upcoming appointments tab.
        if (futureAppointmentIntent == null && AppointmentListFragment.isPatientFeatureEnabled(getPatientIndex())) {
            futureAppointmentIntent = AppointmentListFragment.createIntent(context);
        }

        return futureAppointmentIntent;
    }

    /**
     * Gets the Bitmap to represent this Alert.
     *
     * @return The Bitmap to represent this Alert.
     */
    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }

    /**
     * Gets the resource id of the icon (drawable) to represent this Alert.
     *
     * @return The resource id. Returns 0 if there is no icon associated with this Alert.
     * @see Context#getDrawable(int)
     */
    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_appointments;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }

    /**
     * @return True if this Alert can open a view.
     */
    @Override
    public boolean isActionable() {
        // Reports not actionable even though getIntent can return an Intent.
        return false;
    }

    /**
     * @return The date of the appointment for this Alert.
     */
    @Override
    public IWPFormattedDate getAppointmentDate() {
        return appointmentDate;
    }

    @Override
    public String getAppointmentId() {
        return appointmentId;
    }

    /**
     * @return The display string for this Alert.
     */
    @Override
    public String getDisplayString(Context context) {
        //Check for user initiated arrival, and if we should display string for that.
        if(isUserInitiatedArrivalAllowed()) {
            // Calls getAppointmentDate without a null check, so arrival mode relies on
            // AlertFormattedDate.create returning a date.
            return context.getString(R.string.wp_appointment_arrival_is_user_initiated_arrival_allowed_alert, getAppointmentDate().getFormattedTime());
        }

        int futureAppointmentCount = getCount();
        // A count of -1 or a missing date selects the 2010 messages, which carry only the count
        // and the patient name.
        if (getAppointmentDate() != null && futureAppointmentCount != -1) {
            // The message varies on three things, patient name shown, provider known, and today or
            // another day, giving eight plural resources; keep their format arguments in step.
            if (TextViewUtil.shouldShowPatientName(getPatient())) {
                if (!StringUtils.isBlank(getProviderName())) {
                    // If displaying for specific provider and for today
                    if (getAppointmentDate().isToday()) {
                        // Today's messages leave out the date, so only the nickname and provider
                        // are format arguments.
                        return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt_today,
                                futureAppointmentCount, getPatient().getNickname(), getProviderName());
                    }
                    else // If displaying for specific provider and on a date other than today
                    {
                        return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt,
                                futureAppointmentCount, getPatient().getNickname(), getAppointmentDate().getFormattedDate(), getProviderName());
                    }
                }
                else {
                    // If displaying for no provider and on today
                    if (getAppointmentDate().isToday()) {
                        return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt_today_no_provider,
                                futureAppointmentCount, getPatient().getNickname());
                    }
                    else // If displaying for no provider and on a date other than today
                    {
                        return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt_no_provider,
                                futureAppointmentCount, getPatient().getNickname(), getAppointmentDate().getFormattedDate());
                    }
                }

            }
            else {
                // not showing for a particular patient
                if (!StringUtils.isBlank(getProviderName())) {
                    if (getAppointmentDate().isToday()) {
                        return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_today,
                                futureAppointmentCount, getProviderName());
                    }
                    else {
                        return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment,
                                futureAppointmentCount, getAppointmentDate().getFormattedDate(), getProviderName());
                    }
                }
                else {
                    if (getAppointmentDate().isToday()) {
                        return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_today_no_provider,
                                futureAppointmentCount);
                    }
                    else {
                        return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_no_provider,
                                futureAppointmentCount, getAppointmentDate().getFormattedDate());
                    }
                }
            }
        }
        else {
            // 2010 alert. There is no more info.
            if (TextViewUtil.shouldShowPatientName(getPatient())) {
                // Show patient name
                return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt_2010, futureAppointmentCount, getPatient().getNickname());
            }
            else {
                // Don't show a specific patient.
                return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_2010, futureAppointmentCount);
            }
        }
    }

    /**
     * @return The name of the provider for this appointment.
     */
    @Override
    public String getProviderName() {
        return providerName;
    }

    /**
     * @return True if this is a billing alert. False otherwise.
     */
    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    public boolean isUserInitiatedArrivalAllowed() {
        return arrivalAllowed;
    }
}
