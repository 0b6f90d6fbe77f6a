package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient there are new letters.
 */
public interface IWPNewLettersAlert extends IWPAlert {}
