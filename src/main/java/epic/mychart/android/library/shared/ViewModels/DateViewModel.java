package epic.mychart.android.library.shared.ViewModels;

import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * Holds the date parts already formatted for DateView, so the view does no date math of its own.
 */
public class DateViewModel {
    private String monthText;
    private String dayText;
    private String yearText;
    private String contentDescription;

    /**
     * Create a DateViewModel from a date and timezone
     * @param date The date to use
     * @param timezone The timezone to use
     */
    public DateViewModel(Date date, TimeZone timezone) {
        monthText = DateUtil.formatShortMonth(date, timezone);
        // The full month name serves as the spoken description, while monthText holds the short
        // form that is shown.
        contentDescription = DateUtil.formatMonthName(date, timezone);
        dayText = DateUtil.formatDayOfMonth(date, timezone);
        yearText = DateUtil.formatYear(date, timezone);
    }

    public String getDayText() {
        return dayText;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public String getMonthText() {
        return monthText;
    }

    public String getYearText() {
        return yearText;
    }

}
