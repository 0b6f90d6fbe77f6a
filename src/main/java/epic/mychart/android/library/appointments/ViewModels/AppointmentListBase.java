/*
 * Abstract class with an empty body and no behavior.
 */
package epic.mychart.android.library.appointments.ViewModels;

public abstract class AppointmentListBase {}
