package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentLocation;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.Session;

/**
 * Holds the location, address, time and phone text for a hospital visit. Also holds the calendar,
 * directions and call buttons.
 */
public class LocationDirectionsViewModel implements AppointmentLoadCallbacks {
    private Appointment appointment;
    private LatLng destinationLatLng;
    private LocationListener listener;

    public LocationDirectionsViewModel() { }

    public final PEChangeObservable<DisplayText> locationName = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> detailText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> addressText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> timeText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> phoneText = new PEChangeObservable<>(null);

    public final PEChangeObservable<IconTextButtonViewModel> directionsButton = new PEChangeObservable<>(null);
    public final PEChangeObservable<IconTextButtonViewModel> calendarButton = new PEChangeObservable<>(null);
    public final PEChangeObservable<IconTextButtonViewModel> callButton = new PEChangeObservable<>(null);

    public final PEChangeObservable<DisplayText> directionsAccessibilityLabel = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> callAccessibilityLabel = new PEChangeObservable<>(null);

    /**
     * Checks if it can show the location information of the appointment
     * @param event The appointment event
     * @return appointment.isHospitalVisit() && appointment.getLocation() != null;
     */
    public static boolean canShowLocation(AppointmentViewState event) {
        // Requires both a hospital visit and a non-null location.
        Appointment appointment = event.appointment;
        return appointment.isHospitalVisit() && appointment.getLocation() != null;
    }

    /**
     * Callback for a tap on the location information.
     */
    public void onLocationClicked() {
        if (appointment == null || listener == null) {
            return;
        }

        listener.openLocation(appointment);
    }

    /**
     * Interface callback to a listener for when the user wants to make a phone call.
     * @param context The current view's context
     */
    public void onPhoneClicked(Context context) {
        // Dials only when the phone text resolves to something non-blank and a listener is set.
        DisplayText text = phoneText.getValue();
        if (text == null) {
            return;
        }

        String number = text.getText(context);
        if (!StringUtils.isBlank(number)) {
            //Fire off call interface
            if (listener != null) {
                listener.dialPhone(number);
            }
        }
    }

    /**
     * Interface callback to a listener for when the user wants to open directions.
     * @param context The current view's context
     */
    public void onDirectionsClicked(Context context) {
        DisplayText text = addressText.getValue();
        if (text == null) {
            return;
        }
        // Directions need both a non-blank address and coordinates from the primary department.
        String address = text.getText(context);
        if (!StringUtils.isBlank(address) && destinationLatLng != null) {
            if (listener != null) {
                listener.openDirections(address, destinationLatLng);
            }
        }
    }
    @Override
    public void setListener(Object listener) {
        if (listener instanceof LocationListener) {
            this.listener = (LocationListener)listener;
        }
    }

    @Override
    public void onAppointmentEvent(AppointmentViewState event) {
        Appointment appointment = event.appointment;
        AppointmentLocation loc = appointment.getLocation();
        // On this early return, the stored appointment and all observables keep their values from
        // the last appointment shown.
        if(!canShowLocation(event) || loc == null) {
            // Don't display the Location Directions for the given appointment
            return;
        }
        // The appointment is stored only once it passes the checks, so onLocationClicked uses the
        // last shown location.
        this.appointment = appointment;

        String locationName = loc.getName();
        // A blank location name falls back to the primary organization's name, and that name may
        // be null.
        if (StringUtils.isBlank(locationName)) {
            OrganizationInfo info = appointment.getPrimaryOrganizationInfo();

            locationName = info == null ? null : info.getOrganizationName();
        }

        this.locationName.setValue(new DisplayText.LiteralText(locationName));

        String departmentLocation =  AppointmentDisplayManager.getDepartmentLocation(appointment);
        // The address slot holds the department location. The directions button and accessibility label
        // below also depend on this value.
        addressText.setValue(new DisplayText.LiteralText(departmentLocation));

        detailText.setValue(new DisplayText.LiteralText(AppointmentDisplayManager.getProcedureName(appointment)));
        // The time slot holds the department's arrival instructions.
        timeText.setValue(new DisplayText.LiteralText(AppointmentDisplayManager.getDepartmentName(appointment)));

        IconTextButtonViewModel model = new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_appointments_add_to_calendar_alert_action_title), R.drawable.wp_icon_add_to_cal);
        calendarButton.setValue(model);

        appointment.getPrimaryProvider();

        Department department = appointment.getPrimaryDepartment();
        // If the department is missing, the coordinates are null and onDirectionsClicked does
        // nothing.
        this.destinationLatLng = department == null ? null : department.getLatLng();
        // Only show directions button if they have acccess to driving directions and the address isn't blank
        if (!StringUtils.isBlank(departmentLocation) && Session.getCurrentPatientAccess().hasSecurityPoint("DRIVINGDIRECTIONS")) {
            model = new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_map_button_title), R.drawable.wp_icon_directions);
            directionsButton.setValue(model);
            directionsAccessibilityLabel.setValue(new DisplayText.ResourceText(R.string.wp_appointment_acc_map_button_string, departmentLocation));
        } else {
            directionsButton.setValue(null);
            directionsAccessibilityLabel.setValue(null);
        }

        // Set the value to display if the appointment's display name is present
        final String displayName = StringUtils.toDisplayText(appointment.getDisplayName());
        // The phone text and the call button come from the appointment's display name. Both are
        // cleared together for telemedicine visits or a blank name.
        if (appointment.isTelemedicine() || StringUtils.isBlank(displayName)) {
            //No phone button if it's a telemedicine appointment or if the appointment has no display name
            phoneText.setValue(null);
            callButton.setValue(null);
            callAccessibilityLabel.setValue(null);
        } else {
            phoneText.setValue(new DisplayText.LiteralText(displayName));
            model = new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_call_button_title), R.drawable.wp_icon_call);
            callButton.setValue(model);
            callAccessibilityLabel.setValue(new DisplayText.ResourceText(R.string.wp_appointment_acc_call_button_string, displayName));
        }
    }

    /**
     * Interface for a listener for the user to interact with location information
     */
    public interface LocationListener {
        void openLocation(Appointment appointment);
        void dialPhone(String phone);
        void openDirections(String address, LatLng location);
    }
}
