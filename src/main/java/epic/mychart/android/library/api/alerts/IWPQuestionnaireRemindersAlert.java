package epic.mychart.android.library.api.alerts;

/**
 * An alert that reminds the patient of questionnaires.
 */
public interface IWPQuestionnaireRemindersAlert extends IWPAlert {}
