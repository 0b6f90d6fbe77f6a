/*
 * Turns an appointment into display values for a provider, department, map and call contact block,
 * published through PEChangeObservable fields. hasContactInfo decides whether there is anything to
 * show. bind, which onAppointmentEvent calls on every event, fills or clears each observable from
 * the appointment, the display manager and the session's security points. The click handlers later
 * read those same observables, plus the location stored by bind, and pass non-blank values to an
 * ActionCallback. That callback can be set by setCallback or by setListener.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.LiteralText;
import epic.mychart.android.library.customobjects.DisplayText.ResourceText;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.ProviderImageSource;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.Session;

public class AppointmentContactViewModel implements AppointmentLoadCallbacks {

    /**
     * Receiver for call and map requests; while it is null, clicks are dropped.
     */
    private ActionCallback callback;
    /**
     * Coordinates from the primary department, set by bind; onMapClicked needs this to be non-null
     * before it raises a map request.
     */
    private LatLng location;

    public final PEChangeObservable<DisplayText> providerName = new PEChangeObservable<>(null);

    public final PEChangeObservable<DisplayText> providerNote = new PEChangeObservable<>(null);

    public final PEChangeObservable<DisplayText> departmentName = new PEChangeObservable<>(null);

    public final PEChangeObservable<DisplayText> addressText = new PEChangeObservable<>(null);

    public final PEChangeObservable<DisplayText> mapAddress = new PEChangeObservable<>(null);


    public final PEChangeObservable<DisplayText> timeText = new PEChangeObservable<>(null);

    public final PEChangeObservable<DisplayText> phoneNumber = new PEChangeObservable<>(null);

    public final PEChangeObservable<ProviderImageSource> providerImage = new PEChangeObservable<>(null);

    public final PEChangeObservable<IconTextButtonViewModel> callButton = new PEChangeObservable<>(null);

    public final PEChangeObservable<IconTextButtonViewModel> mapButton = new PEChangeObservable<>(null);

    public final PEChangeObservable<DisplayText> callAccessibilityLabel = new PEChangeObservable<>(null);

    public final PEChangeObservable<DisplayText> mapAccessibilityLabel = new PEChangeObservable<>(null);

    /**
     * Starts as TRUE.
     */
    public final PEChangeObservable<Boolean> detailsVisible = new PEChangeObservable<>(Boolean.TRUE);

    public static boolean hasContactInfo(final Appointment appointment) {
        // Hospital visits that list procedures never show this block, even when a provider name is
        // present.
        if (appointment.isHospitalVisit() && appointment.getProcedureCount() > 0) {
            return false;
        }

        final Provider primeProvider = appointment.getPrimaryProvider();
        final String providerName = primeProvider == null ? null : primeProvider.getName();
        // A non-blank primary provider name is enough for any appointment kind.
        if (!StringUtils.isBlank(providerName)) {
            return true;
        }

        // The department name counts only outside hospital visits. For example, a hospital visit
        // with 0 procedures and a blank provider name returns false here, even if its department
        // has a name.
        if (!appointment.isHospitalVisit()) {
            final Department department = appointment.getPrimaryDepartment();
            final String departmentName = department == null ? null : department.getName();
            if (!StringUtils.isBlank(departmentName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Static check against the appointment carried by a view state; it uses the same rules as
     * bind.
     */
    public static boolean isContactInfoVisible(final AppointmentViewState state) {
        return hasContactInfo(state.appointment);
    }

    public void bind(final Appointment appointment) {
        final Provider provider = appointment.getPrimaryProvider();
        final Department department = appointment.getPrimaryDepartment();

        // With no contact info, bind returns before touching any observable, so they keep values
        // from an earlier bind.
        if (!hasContactInfo(appointment)) {
            return;
        }

        //Populate the provider information.
        if (provider != null) {
            // Reached only with a non-null provider; when the provider is null, providerName and
            // providerNote are left as they were.
            final String teamNameString = provider.getName();
            providerName.setValue(new LiteralText(teamNameString));

            // The admitting-provider note appears only for a hospital visit with a non-blank
            // provider name that is not a preadmission.
            if (appointment.isHospitalVisit() && !StringUtils.isBlank(teamNameString) && !appointment.isHovPreadmission()) {
                providerNote.setValue(new ResourceText(R.string.wp_appointment_provider_is_admitting_provider));
            } else {
                providerNote.setValue(null);
            }
        }

        // Populate the department information.
        if (appointment.isHospitalVisit()) {
            // Hospital visits clear every department, map, address and time value, which also
            // blocks onMapClicked because location becomes null.
            departmentName.setValue(null);

            location = null;
            mapAddress.setValue(null);
            mapButton.setValue(null);

            mapAccessibilityLabel.setValue(null);

            addressText.setValue(null);
            timeText.setValue(null);
        } else {
            // The department name is filled only when the display manager marks the appointment as
            // actionable.
            if (AppointmentDisplayManager.isActionable(appointment)) {
                departmentName.setValue(new LiteralText(department.getName()));
            } else {
                departmentName.setValue(null);
            }

            location = department == null ? null : department.getLatLng();

            // The map text comes from the department or provider location; if it is blank, the map
            // button and its label are cleared even when location has coordinates.
            String mapAddressText = AppointmentDisplayManager.getDepartmentOrProviderLocation(appointment);
            if (StringUtils.isBlank(mapAddressText)) {
                mapAddress.setValue(null);
                mapButton.setValue(null);

                mapAccessibilityLabel.setValue(null);
            } else {
                mapAddress.setValue(new LiteralText(mapAddressText));
                // The directions button needs the DRIVINGDIRECTIONS security point on the current
                // patient; without it only the address text is shown.
                if (Session.getCurrentPatientAccess().hasSecurityPoint("DRIVINGDIRECTIONS")) {
                    mapButton.setValue(new IconTextButtonViewModel(
                            new ResourceText(R.string.wp_future_appointment_map_button_title),
                            R.drawable.wp_icon_directions));

                    // Upcoming ED visits get their own map accessibility string; both strings take
                    // the map address as their format argument.
                    int mapAccLabelId = appointment.isUpcomingED() ? R.string.wp_visit_acc_map_button_string : R.string.wp_appointment_acc_map_button_string;
                    mapAccessibilityLabel.setValue(new ResourceText(mapAccLabelId, mapAddressText));
                } else {
                    mapButton.setValue(null);
                    mapAccessibilityLabel.setValue(null);
                }
            }

            // Unlike the map text, these two are always set for non-hospital visits, even when the
            // display manager returns a blank string.
            addressText.setValue(new LiteralText(AppointmentDisplayManager.getDepartmentLocation(appointment)));
            timeText.setValue(new LiteralText(AppointmentDisplayManager.getDepartmentName(appointment)));
        }

        // The call button and its label follow hasAddress. phoneNumber holds the appointment's
        // display name, passed through toDisplayText, and the same string is used in the call
        // label.
        if (AppointmentDisplayManager.hasAddress(appointment)) {
            final String displayNameText = StringUtils.toDisplayText(appointment.getDisplayName());

            phoneNumber.setValue(new LiteralText(displayNameText));
            callButton.setValue(new IconTextButtonViewModel(new ResourceText(R.string.wp_future_appointment_call_button_title),
                    R.drawable.wp_icon_call));
            callAccessibilityLabel.setValue(new ResourceText(R.string.wp_appointment_acc_call_button_string, displayNameText));
        } else {
            phoneNumber.setValue(null);
            callButton.setValue(null);
            callAccessibilityLabel.setValue(null);
        }

        //Populate the provider image
        if (ProviderImageView.isLoadable(provider)) {
            // The provider itself is the image source when ProviderImageView says it can be
            // loaded.
            providerImage.setValue(provider);
        } else {
            providerImage.setValue(null);
        }
    }

    /**
     * Replaces any callback set earlier, including one set through setListener; null turns clicks
     * off.
     */
    public void setCallback(final ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * called when the user taps the phone button
     */
    public void onCallClicked(final Context context) {
        // Resolves the phoneNumber text with the context. It does nothing when that value is null
        // or blank, or when no callback is set.
        final DisplayText phone = phoneNumber.getValue();
        if (phone == null) {
            return;
        }

        final String number = phone.getText(context);
        if (StringUtils.isBlank(number)) {
            return;
        }

        if (callback != null) {
            callback.onCallRequested(number);
        }
    }

    /**
     * Only an ActionCallback is accepted; any other object leaves the current callback in place.
     */
    @Override
    public void setListener(final Object listener) {
        if (listener instanceof ActionCallback) {
            callback = (ActionCallback)listener;
        }
    }

    /**
     * Needs a non-null mapAddress, a non-blank resolved string and a stored location before it
     * calls onMapRequested.
     */
    public void onMapClicked(final Context context) {
        final DisplayText map = mapAddress.getValue();
        if (map == null) {
            return;
        }

        final String mapAddressString = map.getText(context);
        if (StringUtils.isBlank(mapAddressString) || location == null) {
            return;
        }

        if (callback != null) {
            callback.onMapRequested(mapAddressString, location);
        }
    }

    /**
     * Each event rebinds from scratch, so the observables always reflect the latest appointment
     * that has contact info.
     */
    @Override
    public void onAppointmentEvent(final AppointmentViewState event) {
        bind(event.appointment);
    }

    /**
     * Implemented by the screen that places calls and opens maps; it receives already resolved
     * strings.
     */
    public interface ActionCallback {
        void onCallRequested(String phone);
        void onMapRequested(String address, LatLng location);
    }
}
