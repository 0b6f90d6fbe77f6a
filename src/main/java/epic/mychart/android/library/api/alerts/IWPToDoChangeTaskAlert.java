/*
 * Adds how many to-do tasks changed, as a primitive int that cannot be null.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient to-do tasks changed.
 */
public interface IWPToDoChangeTaskAlert extends IWPAlert {
    int getTaskChangeCount();
}
