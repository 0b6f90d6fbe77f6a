package epic.mychart.android.library.api.alerts;

/**
 * An alert that invites the patient to research studies.
 */
public interface IWPJoinResearchStudiesAlert extends IWPAlert {}
