/*
 * Inflates three vertically stacked text views for month, day and year and fills them with the
 * display texts of a VisitDisplayDetails. Only the year's visibility is computed here, by
 * shouldShowYear, which other code can also call statically.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.VisitDisplayDetails;

import java.util.Calendar;
import java.util.Date;

/**
 * A visit date shown as month over day, with the year below it when it is needed.
 */
public class StackedDateView extends LinearLayout {
    private TextView monthText;
    private TextView dayText;
    private TextView yearText;

    public StackedDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wp_hmp_feed_date_stack, this, true);
        monthText = findViewById(R.id.wp_date_view_month);
        dayText = findViewById(R.id.wp_date_view_day);
        yearText = findViewById(R.id.wp_date_view_year);
    }

    /**
     * The year is needed when it is forced or when the date is not in the current year. A null
     * date shows no year unless forced.
     */
    public static boolean shouldShowYear(Date date, boolean forceYear) {
        if (forceYear) {
            return true;
        }
        if (date == null) {
            return false;
        }
        // Calendar.getInstance starts at the current time in the default time zone, and its year
        // is read before setTime overwrites it with the date. A date from last year then gives a
        // different year, so the year shows.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) != currentYear;
    }

    public void setDate(VisitDisplayDetails details, boolean forceYear) {
        monthText.setText(details.getMonthDisplayText());
        dayText.setText(details.getDayDisplayText());
        // The year text is always set, even when it stays hidden.
        yearText.setText(details.getYearDisplayText());
        yearText.setVisibility(shouldShowYear(details.getDate(), forceYear) ? View.VISIBLE : View.GONE);
    }

    public void setTextColor(int color) {
        monthText.setTextColor(color);
        dayText.setTextColor(color);
        yearText.setTextColor(color);
    }
}
