/*
 * Turns one component appointment into observable display fields for a list row: a title, time
 * lines, a duration, an early-arrival flag, an optional contact helper and an optional
 * add-to-calendar button. Time texts are stored as CompositeText parts whose getText runs at each
 * resolution, so arrival and expected times are computed from the appointment and the Context
 * supplied at display time. Contact and calendar actions flow back through
 * AppointmentItemListener. That listener stays null until setListener is called, so actions fired
 * before then are dropped.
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
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

public class AppointmentItemViewModel implements AppointmentContactViewModel.ActionCallback {

    public final PEChangeObservable title = new PEChangeObservable<>(null);
    public final PEChangeObservable primaryTime = new PEChangeObservable<>(null);
    public final PEChangeObservable subtitle = new PEChangeObservable<>(null);
    public final PEChangeObservable detail = new PEChangeObservable<>(null);
    public final PEChangeObservable helper = new PEChangeObservable<>(null);
    public final PEChangeObservable hasEarlyArrivalReason = new PEChangeObservable<>(null);
    /**
     * Mirrors whether helper holds a contact model, and the constructor sets the two together.
     */
    public final PEChangeObservable<Boolean> hasHelper = new PEChangeObservable<>(null);
    public final PEChangeObservable calendarButton = new PEChangeObservable<>(null);
    public final PEChangeObservable partTitle = new PEChangeObservable<>(null);

    /**
     * Kept for openAppointment and addToCalendar. The display parts capture the constructor
     * parameter instead.
     */
    private Appointment appointment;
    private AppointmentItemListener listener;

    public interface AppointmentItemListener {
        void onOpenAppointment(Appointment appointment);

        void onOpenUrl(String url);

        void onAddToCalendar(String title, String details);

        void onOpenMap(String address, LatLng location);
    }

    /**
     * index is the zero-based position of this component within its composite visit and is used
     * only for the label in partTitle.
     */
    public AppointmentItemViewModel(final Appointment appointment, final int index) {
        this.appointment = appointment;

        // Type display text
        this.title.setValue(appointment.getTypeDisplay());

        // Time display text
        this.primaryTime.setValue(new DisplayText.CompositeText(
                new DisplayText.CompositeText.CompositeTextPart() {
                    @Override
                    public String getText(Context context) {
                        // Prefers the arrival time and falls back to the expected time when the
                        // arrival text is blank, so the primary line shows whichever of the two
                        // exists.
                        String arrivalDisplay = AppointmentDisplayManager.getArrivalTimeText(context, appointment);
                        if (StringUtils.isBlank(arrivalDisplay))
                            return AppointmentDisplayManager.getExpectedTimeText(context, appointment);
                        return arrivalDisplay;
                    }
                }
        ));

        // Composite time display
        this.partTitle.setValue(new DisplayText.CompositeText(
                new DisplayText.CompositeText.CompositeTextPart() {
                    @Override
                    public String getText(Context context) {
                        String arrivalDisplay = AppointmentDisplayManager.getArrivalTimeText(context, appointment);
                        if (StringUtils.isBlank(arrivalDisplay))
                            arrivalDisplay = AppointmentDisplayManager.getExpectedTimeText(context, appointment);
                        // Returns null rather than a bare part label when neither time is
                        // available.
                        if (StringUtils.isBlank(arrivalDisplay)) return null;

                        // The label is one-based: the component at index 0 is labelled with 1, and
                        // the next one with 2.
                        String part = context.getString(R.string.wp_appointment_acc_composite_visit_part, Integer.toString(index + 1));
                        return part + " " + arrivalDisplay;
                    }
                }
        ));

        // Expected time
        this.subtitle.setValue(new DisplayText.CompositeText(
                new DisplayText.CompositeText.CompositeTextPart() {
                    @Override
                    public String getText(Context context) {
                        String arrivalDisplay = AppointmentDisplayManager.getArrivalTimeText(context, appointment);
                        // The expected time appears as a subtitle only when the primary time
                        // already shows the arrival time. Otherwise the primary time itself holds
                        // the expected time.
                        if (StringUtils.isBlank(arrivalDisplay)) return null;
                        return AppointmentDisplayManager.getExpectedTimeText(context, appointment);
                    }
                }
        ));

        // Length
        this.detail.setValue(AppointmentDisplayManager.getDurationDisplay(appointment));

        // Early arrival reason
        String arrivalReason = appointment.getEarlyArrivalReason();
        // hasEarlyArrivalReason follows whether the early arrival reason is present.
        this.hasEarlyArrivalReason.setValue(!StringUtils.isBlank(arrivalReason));

        // Helper
        boolean hasContact = AppointmentContactViewModel.hasContactInfo(appointment);
        // hasContact sets the flag and also decides whether a contact model is created. That model
        // gets this object as its callback before bind, so its call and map requests come back
        // through this row.
        this.hasHelper.setValue(hasContact);
        if (hasContact) {
            AppointmentContactViewModel contactViewModel = new AppointmentContactViewModel();
            contactViewModel.setCallback(this);
            contactViewModel.bind(appointment);
            this.helper.setValue(contactViewModel);
        } else {
            this.helper.setValue(null);
        }

        // Ineligible
        if (appointment.isOnDemand() || appointment.isUpcomingED()) {
            // On-demand and upcoming ED appointments publish null instead of a button model.
            calendarButton.setValue(null);
        } else {
            IconTextButtonViewModel buttonViewModel = new IconTextButtonViewModel(
                    new DisplayText.ResourceText(R.string.wp_appointments_add_to_calendar_alert_action_title),
                    Integer.valueOf(R.drawable.wp_icon_add_to_cal)
            );
            this.calendarButton.setValue(buttonViewModel);
        }
    }

    public void openAppointment() {
        if (listener != null) listener.onOpenAppointment(appointment);
    }

    @Override
    public void onCallRequested(String phoneNumber) {
        // The phone number is forwarded unchanged as the url argument.
        if (listener != null) listener.onOpenUrl(phoneNumber);
    }

    /**
     * Sends nothing when there is no listener, or when either the early-arrival reason or the
     * arrival time text is blank. So an appointment with no early-arrival reason never produces a
     * calendar entry from this method.
     */
    public void addToCalendar(Context context) {
        if (listener == null) return;

        String details = appointment.getEarlyArrivalReason();
        String title = AppointmentDisplayManager.getArrivalTimeText(context, appointment);
        if (StringUtils.isBlank(details) || StringUtils.isBlank(title)) return;
        listener.onAddToCalendar(details, title);
    }

    @Override
    public void onMapRequested(String addressText, LatLng location) {
        if (listener != null) listener.onOpenMap(addressText, location);
    }

    /**
     * Replaces any earlier listener, and passing null turns off all forwarding.
     */
    public void setListener(AppointmentItemListener callback) {
        this.listener = callback;
    }
}
