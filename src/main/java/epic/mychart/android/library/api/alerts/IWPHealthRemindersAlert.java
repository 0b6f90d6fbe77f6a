/*
 * Adds the name of the health reminder to what the base alert carries.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient about health reminders.
 */
public interface IWPHealthRemindersAlert extends IWPAlert {
    String getHealthReminderName();
}
