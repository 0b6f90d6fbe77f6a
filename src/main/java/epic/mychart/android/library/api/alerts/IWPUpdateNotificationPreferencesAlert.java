/*
 * Carries the email and phone number that an alert shows when asking the patient to review
 * notification preferences.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that asks the patient to check notification preferences.
 */
public interface IWPUpdateNotificationPreferencesAlert extends IWPAlert {
    String getEmail();

    String getPhoneNumber();
}
