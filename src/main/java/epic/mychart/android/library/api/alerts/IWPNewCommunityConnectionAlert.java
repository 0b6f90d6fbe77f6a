package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient about a new community connection.
 */
public interface IWPNewCommunityConnectionAlert extends IWPAlert {}
