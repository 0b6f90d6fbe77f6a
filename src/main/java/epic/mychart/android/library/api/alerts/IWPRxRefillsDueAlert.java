/*
 * Adds the prescription's name and a number of days, boxed as an Integer so it can be null.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient prescription refills are due.
 */
public interface IWPRxRefillsDueAlert extends IWPAlert {
    Integer getNumberOfDays();

    String getRxName();
}
