/*
 * Fills the barcode card for an appointment whenever an appointment event arrives and the
 * appointment, or one of its components, has a barcode. It builds a help text that is resolved
 * later with a Context and that changes with the eCheck-in status. It then takes the barcode key
 * and bitmap from the appointment itself, or from its first component that has a barcode value.
 * Finally it sets an arrival flag from the arrival window check. Values are published through
 * PEChangeObservable fields.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.CompositeText;
import epic.mychart.android.library.customobjects.DisplayText.CompositeText.CompositeTextPart;
import epic.mychart.android.library.customobjects.DisplayText.LiteralText;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

public class BarcodeViewModel implements AppointmentLoadCallbacks {

    /**
     * Help and eCheck-in text for the barcode section.
     */
    public final PEChangeObservable<DisplayText> barcodeSection = new PEChangeObservable<>(null);

    /**
     * Holds the barcode key text.
     */
    public final PEChangeObservable<DisplayText> locationSection = new PEChangeObservable<>(null);

    /**
     * Holds the barcode bitmap.
     */
    public final PEChangeObservable<Bitmap> directionsSection = new PEChangeObservable<>(null);

    public final PEChangeObservable<Boolean> arrivalVisible = new PEChangeObservable<>(true);

    /**
     * Returns true if the appointment or any of its child appointments has a barcode, according to
     * the display manager.
     */
    public static boolean isBarcodeVisible(final AppointmentViewState state) {
        return AppointmentDisplayManager.hasBarcodeForAppointmentOrChildren(state.appointment);
    }

    /**
     * Listeners are ignored; this view model raises no actions.
     */
    @Override
    public void setListener(final Object listener) {

    }

    @Override
    public void onAppointmentEvent(final AppointmentViewState state) {
        // Without a barcode nothing is updated, so the fields keep their previous values.
        if (!isBarcodeVisible(state)) {
            return;
        }

        final Appointment appointment = state.appointment;

        // The text is built inside getText, so the strings and the eCheck-in status are read each
        // time the view resolves it, not at event time.
        barcodeSection.setValue(new CompositeText(new CompositeTextPart() {
            @Override
            public String getText(final Context context) {
                String barcodeSectionText = context.getString(epic.mychart.android.library.R.string.wp_appointment_barcode_section_title_help_text);
                String visitType = AppointmentDisplayManager.getEcheckInLabel(context, appointment);
                // Three results are possible. If check-in is not completed and the group is
                // eligible, the uncompleted line goes after the help text. If check-in is
                // completed, the completed line goes before the help text. Otherwise the help text
                // stands alone.
                if (appointment.getCheckInStatus() != Appointment.ECheckInStatus.Completed &&
                        AppointmentDisplayManager.isEcheckInEligibleForGroup(appointment)) {
                    barcodeSectionText = barcodeSectionText + "\n" + context.getString(epic.mychart.android.library.R.string.wp_appointment_barcode_section_title_echeckin_uncompleted, visitType);
                } else if (appointment.getCheckInStatus() == Appointment.ECheckInStatus.Completed) {
                    barcodeSectionText = context.getString(epic.mychart.android.library.R.string.wp_appointment_barcode_section_title_echeckin_completed, visitType) + "\n" + barcodeSectionText;
                }

                return barcodeSectionText;
            }
        }));

        // For a parent appointment only its components are searched, and the first component with
        // a barcode value wins; the parent's own barcode is not used here.
        if(appointment.hasComponentAppointments()) {
            boolean found = false;
            for (Appointment componentAppointment: appointment.getComponentAppointments()) {
                if (AppointmentDisplayManager.hasBarcodeValue(componentAppointment)) {
                    locationSection.setValue(new LiteralText(componentAppointment.getBarcodeKey()));
                    directionsSection.setValue(componentAppointment.getBarcodeBitmap());
                    found = true;
                    break;
                }
            }
            // No component had a barcode value, so both values are cleared rather than left stale.
            if (!found) {
                locationSection.setValue(null);
                directionsSection.setValue(null);
            }
        } else {
            // A single appointment supplies its own key and bitmap without a hasBarcodeValue
            // check; isBarcodeVisible has already passed.
            locationSection.setValue(new LiteralText(appointment.getBarcodeKey()));
            directionsSection.setValue(appointment.getBarcodeBitmap());
        }

        MonitoredForArrivalAppointment arrivalAppointment = new MonitoredForArrivalAppointment(appointment, 0);
        // The arrival section is shown only while the appointment is outside its arrival window.
        arrivalVisible.setValue(!arrivalAppointment.isInArrivalWindow());
    }
}
