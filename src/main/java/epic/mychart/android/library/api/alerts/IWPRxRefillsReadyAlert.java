package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient prescription refills are ready.
 */
public interface IWPRxRefillsReadyAlert extends IWPAlert {}
