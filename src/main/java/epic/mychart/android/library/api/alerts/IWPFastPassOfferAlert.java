/*
 * Adds the type of the offered appointment, as a string, to the base alert.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient there is a fast pass offer.
 */
public interface IWPFastPassOfferAlert extends IWPAlert {
    String getAppointmentType();
}
