package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient prescription refills are ready for pickup.
 */
public interface IWPRxRefillsReadyForPickupAlert extends IWPAlert {}
