/*
 * Holds a date and a time as ready-to-show strings, plus whether the date is today.
 */
package epic.mychart.android.library.api.alerts;

/**
 * A date of an alert, formatted for display.
 */
public interface IWPFormattedDate {

    String getFormattedDate();

    String getFormattedTime();

    boolean isToday();
}
