package epic.mychart.android.library.api.alerts;

import android.content.Context;

import epic.mychart.android.library.api.interfaces.IWPPatient;

/**
 * Interface for alert information
 */
public interface IWPAlert {

    /**
     * Retrieves the display string of the alert
     * @param context The context to be used for retrieving localized strings
     *
     * @return The display string
     */
    String getDisplayString(Context context);

    /**
     * Retrieves the patient associated with the alert
     *
     * @return The patient
     */
    IWPPatient getPatient();

    /**
     * Retrieves the count value of the alert, if applicable
     *
     * @return The count
     */
    int getCount();
}
