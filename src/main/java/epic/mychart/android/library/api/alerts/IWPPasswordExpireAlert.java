/*
 * Adds the expiration date as an IWPFormattedDate with a ready-to-show date and time.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient the password is about to expire.
 */
public interface IWPPasswordExpireAlert extends IWPAlert {
    IWPFormattedDate getExpirationDate();
}
