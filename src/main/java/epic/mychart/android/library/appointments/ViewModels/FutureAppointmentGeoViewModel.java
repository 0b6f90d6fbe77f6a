/*
 * Builds the arrival-monitoring item for an upcoming appointment and tells a GeoActionListener
 * whether monitoring is on. load first checks eligibility. It then picks Bluetooth or geo
 * monitoring for the appointment and sets the message, a button and the geoEnabled flag to either
 * an enabled or a disabled state. notifyListener later reads geoEnabled and the message that load
 * set, so it gives a meaningful result only after load.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.Session;

public class FutureAppointmentGeoViewModel extends FutureDetailItemViewModel implements GetReadyItemViewModel
{
    private GeoActionListener listener;

    private boolean geoEnabled;

    /**
     * Determines if an appointment is eligible for geo-monitoring.
     * @param viewModel The view model containing the appointment details to check for geo-eligibility
     * @return True if the appointment is eligible for geo monitoring and false otherwise
     */
    public static boolean isGeoEligible(GetReadyViewModel viewModel)
    {
        // Checks stop at the first failure: monitoring support for the current patient access,
        // then external organization, then surgery; only after all three pass does LocationUtil
        // decide.
        if (!LocationUtil.isGeoMonitoringSupported(Session.getCurrentPatientAccess()))
        {
            return false;
        }

        if (viewModel.appointment.isExternalOrganization())
        {
            // Geo monitoring is not offered for external organizations
            return false;
        }
        else if (viewModel.appointment.isSurgery())
        {
            // Geo monitoring is not offered for surgeries
            return false;
        }
        else
        {
            return LocationUtil.isAppointmentEligible(viewModel.appointment);
        }
    }

    @Override
    public void setListener(Object listener)
    {
        if (listener instanceof GeoActionListener)
        {
            this.listener = (GeoActionListener)listener;
        }
    }

    @Override
    public void load(@NonNull GetReadyViewModel viewModel)
    {
        // An ineligible appointment leaves the details, message and button unset and geoEnabled
        // unchanged.
        if (!isGeoEligible(viewModel))
        {
            return;
        }

        setDetails(new DisplayText.ResourceText(R.string.wp_future_appointment_hello_patient_header_title));

        final Appointment appointment = viewModel.appointment;
        IconTextButtonViewModel button;

        // Bluetooth monitoring is tested before geo monitoring. Its enabled state needs an
        // available e-visit, available check-in and monitoring turned on; the geo branch below
        // needs the same conditions except check-in.
        if (LocationUtil.usesBluetoothMonitoring(appointment))
        {
            final boolean isEvisitAvailable = viewModel.isEvisitAvailable();
            if (isEvisitAvailable && viewModel.isCheckinAvailable() && LocationUtil.isMonitoringEnabled())
            {
                setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_hello_patient_enabled_bluetooth_details_message));
                button = new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_hello_patient_enabled_button_title),
                        Integer.valueOf(R.drawable.wp_icon_geo_monitored_active_animated));
                geoEnabled = true;
            }
            else
            {
                setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_hello_patient_disabled_bluetooth_details_message));
                button = new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_hello_patient_disabled_button_title),
                        Integer.valueOf(R.drawable.wp_icon_geo_monitored_inactive));
                geoEnabled = false;
            }
        }
        else if (LocationUtil.usesGeoMonitoring(appointment))
        {
            final boolean isEvisitAvailable = viewModel.isEvisitAvailable();
            if (isEvisitAvailable && LocationUtil.isMonitoringEnabled())
            {
                setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_hello_patient_enabled_details_message));
                button = new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_hello_patient_enabled_button_title),
                        Integer.valueOf(R.drawable.wp_icon_geo_monitored_active_animated));
                geoEnabled = true;
            }
            else
            {
                setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_hello_patient_disabled_details_message));
                button = new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_hello_patient_disabled_button_title),
                        Integer.valueOf(R.drawable.wp_icon_geo_monitored_inactive));
                geoEnabled = false;
            }
        }
        else
        {
            // Neither monitoring kind applies; the block below fills in the disabled texts.
            button = null;
        }

        // geoEnabled is not assigned on this path, so it keeps its earlier value, which is false
        // on a new instance.
        if (button == null)
        {
            // Fall back to the disabled state
            setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_hello_patient_disabled_details_message));
            button = new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_hello_patient_disabled_button_title),
                    Integer.valueOf(R.drawable.wp_icon_geo_monitored_inactive));
        }

        setButton(button);
    }

    public void notifyListener()
    {
        if (listener == null)
        {
            return;
        }

        // If enabled and a message is set, the message is sent; if enabled with no message,
        // nothing is sent; if disabled, onGeoDisabled is called.
        if (geoEnabled && getMessageData().getValue() != null)
        {
            listener.onGeoEnabled((DisplayText) getMessageData().getValue());
        }
        else if (!geoEnabled)
        {
            listener.onGeoDisabled();
        }
    }

    public interface GeoActionListener
    {
        void onGeoEnabled(DisplayText data);
        void onGeoDisabled();
    }
}
