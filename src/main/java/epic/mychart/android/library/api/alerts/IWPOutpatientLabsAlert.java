/*
 * Adds the lab result's id and name and its date as an IWPFormattedDate for display.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient there are outpatient lab results.
 */
public interface IWPOutpatientLabsAlert extends IWPAlert {
    String getLabId();

    String getLabName();

    IWPFormattedDate getLabDate();
}
