package epic.mychart.android.library.alerts;

import android.content.Context;

import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.Date;
import java.util.TimeZone;

/**
 * A class for formatted dates of alerts.
 */
public class AlertFormattedDate implements IWPFormattedDate {
    private String formattedDate;
    private String formattedTime;
    private boolean isToday;

    /**
     * Private constructor for creating the AlertFormattedDate.
     *
     * @param context  The base context.
     * @param alert    The base alert.
     * @param timeOnly If true, a date of today keeps the full format instead of only the time.
     */
    private AlertFormattedDate(Context context, DummyAlert alert, boolean timeOnly) {
        // If we were given a formatted date, just use that
        if (!TextUtils2.isEmpty(alert.getOptions().get(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE))) {
            // A preformatted date is used as is, so formattedTime stays null and isToday stays
            // false.
            this.formattedDate = alert.getOptions().get(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE);
        } else if (alert.getCount() == 1 || alert.getCount() == -1) { // If we weren't given a formatted date, we have to format it here
            // We only want to find this date for count of 1 or -1. 0 and count > 1 are different scenarios.
            String dateString = alert.getOptions().get(AlertInfo.AlertInfoKey.DATETIME_ISO);
            Date date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.ISO_8601);
            TimeZone timeZone = null;
            boolean tryTime = false;

            if (date != null) {
                // If the date exists now, that means that it's ISO 8601 and so we should see if it's today
                tryTime = true;
                timeZone = DateUtil.parseTimeZone(dateString);
            } else {
                // If the date does not exist here, then it must be a non-ISO date
                date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_DATE);
            }

            // Check the server_time format in case the full date has issues converting to date
            // but gives us year-month-day-hour-min-sec for format.
            if (date == null) {
                date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_TIME);
            }

            // If the AlertType is TELEMEDICINE, format the date in the local TimeZone
            if (alert.getAlertType() == AlertType.TELEMEDICINE) {
                // This overrides any zone parsed from the ISO string, so telemedicine times show
                // in the device zone.
                timeZone = TimeZone.getDefault();
            }

            DateUtil.DateFormatType formatType = DateUtil.DateFormatType.FULL;

            // A null zone is passed through here when the date was not ISO and the type is not
            // telemedicine.
            if (DateUtil.isTodayInZone(date, timeZone)) {
                this.isToday = true;

                // Only an ISO date carries a time, so a date-only value of today keeps the FULL format,
                // as does any date when timeOnly is set.
                if (tryTime && !timeOnly)
                    formatType = DateUtil.DateFormatType.TIME;
            } else {
                this.isToday = false;
            }

            // formattedTime is always filled in this branch, even when the date is not today.
            formattedDate = DateUtil.formatDateInZone(context, date, formatType, timeZone);
            formattedTime = DateUtil.formatDateInZone(context, date, DateUtil.DateFormatType.TIME, timeZone);
        }
    }

    // If making a formatted date without a DummyAlert, use this
    private AlertFormattedDate() {
    }

    /**
     * Creates a new AlertFormattedDate object from the given parameters.
     *
     * @param context The context in which to create the object.
     * @param alert   The alert.
     * @return A new AlertFormattedDate object.
     */
    public static AlertFormattedDate create(Context context, DummyAlert alert) {
        return AlertFormattedDate.createIfValid(context, alert, false);
    }

    /**
     * Creates a new AlertFormattedDate object from the given parameters.
     *
     * @param context  The context in which to create the object.
     * @param alert    The alert.
     * @param timeOnly If true, a date of today keeps the full format instead of only the time.
     * @return A new AlertFormattedDate object.
     */
    public static AlertFormattedDate createIfValid(Context context, DummyAlert alert, boolean timeOnly) {
        // Returns null when the alert has no options at all.
        if (alert.getOptions().isEmpty()) {
            return null;
        }

        // If the alert doesn't have a formatted date or a DATETIME_ISO date, then we can't format anything
        if (TextUtils2.isEmpty(alert.getOptions().get(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE))
                && TextUtils2.isEmpty(alert.getOptions().get(AlertInfo.AlertInfoKey.DATETIME_ISO))) {
            return null;
        } else {
            return new AlertFormattedDate(context, alert, timeOnly);
        }
    }

    /**
     * Creates an AlertFormattedDate object from the given formatted date string.
     *
     * @param formattedDate The formatted date string to create the object with.
     * @return A new AlertFormattedDate object.
     */
    public static AlertFormattedDate ofFormattedDate(String formattedDate) {
        // Only the date is set, so formattedTime is null and isToday is false.
        AlertFormattedDate alertFormattedDate = new AlertFormattedDate();
        alertFormattedDate.formattedDate = formattedDate;
        return alertFormattedDate;
    }

    @Override
    public String getFormattedDate() {
        return formattedDate;
    }

    @Override
    public String getFormattedTime() {
        return formattedTime;
    }

    @Override
    public boolean isToday() {
        return isToday;
    }

    @Override
    public String toString() {
        // Can return null when neither branch of the constructor set a date.
        return getFormattedDate();
    }
}
