package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient there are new estimates.
 */
public interface IWPNewEstimatesAlert extends IWPAlert {}
