package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient prescription refills were delivered.
 */
public interface IWPRxRefillsDeliveredAlert extends IWPAlert {}
