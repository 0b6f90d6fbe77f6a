package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

/**
 * Represents a Section Header FlowsheetReading object
 */

class FlowsheetReadingSectionHeader extends FlowsheetReading {
    private final Date sectionDate;

    /**
     * Constructs a FlowsheetReadingSectionHeader from a date
     * @param date The date of this section
     */
    public FlowsheetReadingSectionHeader(Date date) {
        sectionDate = date;
    }

    /**
     * Returns the "this month" text for the current month, and the month and year otherwise
     * @return The correct header text, or an empty string if there is no sectionDate given
     */
    public String getHeaderText(Context context) {
        if (sectionDate == null) {
            return "";
        } else if (DateUtil.isSameMonth(sectionDate, new Date())) {
            return context.getString(R.string.wp_flowsheet_row_detail_this_month);
        } else {
            return DateUtil.formatDate(context, sectionDate, DateUtil.DateFormatType.MONTH_YEAR);
        }
    }
}
