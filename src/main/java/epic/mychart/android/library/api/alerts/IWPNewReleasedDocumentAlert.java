package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient a document was released.
 */
public interface IWPNewReleasedDocumentAlert extends IWPAlert {}
