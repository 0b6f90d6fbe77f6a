package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient no email address is on file.
 */
public interface IWPNoEmailOnFileAlert extends IWPAlert {}
