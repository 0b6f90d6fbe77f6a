/*
 * Adds the appointment's id, the provider's name and the appointment's date as an
 * IWPFormattedDate.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient about a telemedicine visit.
 */
public interface IWPTelemedicineAlert extends IWPAlert {
    String getAppointmentId();

    String getProviderName();

    IWPFormattedDate getAppointmentDate();
}
