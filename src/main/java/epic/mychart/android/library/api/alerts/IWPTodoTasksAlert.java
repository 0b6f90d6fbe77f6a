package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient there are to-do tasks.
 */
public interface IWPTodoTasksAlert extends IWPAlert {}
