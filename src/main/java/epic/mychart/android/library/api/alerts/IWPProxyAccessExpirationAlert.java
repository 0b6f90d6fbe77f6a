/*
 * Adds the date proxy access expires, as an IWPFormattedDate with a ready-to-show date and time.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient proxy access is about to expire.
 */
public interface IWPProxyAccessExpirationAlert extends IWPAlert {
    IWPFormattedDate getExpirationDate();
}
