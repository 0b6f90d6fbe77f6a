/*
 * Exposes an upcoming appointment alert's ID, provider, formatted date, and whether the patient
 * may start arrival on their own.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient about upcoming appointments.
 */
public interface IWPUpcomingAppointmentsAlert extends IWPAlert {
    String getAppointmentId();

    String getProviderName();

    IWPFormattedDate getAppointmentDate();

    boolean isUserInitiatedArrivalAllowed();
}
