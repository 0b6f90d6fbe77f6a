/*
 * Carries one appointment together with two availability flags into the detail section view
 * models.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The state handed to each detail section view model: the appointment, plus whether the arrival
 * prerequisites and the Bluetooth arrival prerequisites are met on this device.
 */
public class AppointmentViewState {
    /**
     * The reference is public and final, but the Appointment it points to can still change, for
     * example through setNotViewed.
     */
    public final Appointment appointment;
    /**
     * Both flags are fixed at construction and have no setters, so a change in availability needs
     * a new state object.
     */
    private final boolean isEvisitAvailable;
    private final boolean isCheckinAvailable;

    public AppointmentViewState(Appointment appointment, boolean isEvisitAvailable, boolean isCheckinAvailable) {
        this.appointment = appointment;
        this.isEvisitAvailable = isEvisitAvailable;
        this.isCheckinAvailable = isCheckinAvailable;
    }

    public boolean isEvisitAvailable() {
        return isEvisitAvailable;
    }

    public boolean isCheckinAvailable() {
        return isCheckinAvailable;
    }
}
