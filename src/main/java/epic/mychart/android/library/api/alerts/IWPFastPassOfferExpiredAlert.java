package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient a fast pass offer expired.
 */
public interface IWPFastPassOfferExpiredAlert extends IWPAlert {}
