/*
 * Inflates a visit layout holding a stacked date, a time line and provider, department and
 * location lines, keeps references to them, and fills them from a VisitDisplayDetails. The three
 * public setters all go through bind and differ only in whether the date stack must show the year.
 * The colour setters reach into the date stack and time line directly and work whether or not the
 * control has been bound.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.VisitDisplayDetails;

/**
 * A visit's date, time, provider, department and arrival location in a feed card.
 */
public class FeedVisitDetailsControl extends LinearLayout {
    private StackedDateView dateView;
    private TextView timeText;
    private TextView providerText;
    private TextView departmentText;
    private TextView locationText;

    public FeedVisitDetailsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wp_hmp_feed_visit_display, this, true);
        dateView = findViewById(R.id.wp_date_stack);
        timeText = findViewById(R.id.wp_time_view);
        providerText = findViewById(R.id.wp_hmp_visit_provider);
        departmentText = findViewById(R.id.wp_hmp_visit_department);
        locationText = findViewById(R.id.wp_hmp_visit_location);
    }

    /**
     * Does the same as setAppointment; neither forces the year, so it shows only for dates outside
     * the current year.
     */
    public void setVisitDetails(VisitDisplayDetails details) {
        bind(details, false);
    }

    public void setAppointment(VisitDisplayDetails details) {
        bind(details, false);
    }

    public void setAppointmentWithYear(VisitDisplayDetails details) {
        bind(details, true);
    }

    public void setVerticalDateStackTextColor(int color) {
        dateView.setTextColor(color);
    }

    public void setTimeTextColor(int color) {
        timeText.setTextColor(color);
    }

    /**
     * A null visit hides the control; blank texts hide their own line.
     */
    private void bind(VisitDisplayDetails details, boolean forceYear) {
        if (details == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        dateView.setDate(details, forceYear);
        // The time line joins weekday and time with a space, so "Tue" and "3:00 PM" give "Tue 3:00
        // PM". A blank weekday leaves just the time, and a blank time leaves just the weekday.
        String time = details.getWeekdayDisplayText();
        if (!StringUtils.isBlank(details.getTimeDisplayText())) {
            time = StringUtils.isBlank(time) ? details.getTimeDisplayText() : time + " " + details.getTimeDisplayText();
        }
        setLine(timeText, time);
        setLine(providerText, details.getProviderDisplayText());
        setLine(departmentText, details.getDepartmentDisplayText());
        setLine(locationText, details.getArrivalLocationDisplayText());
    }

    /**
     * A null or blank text hides its line with GONE so the remaining lines close up; the text is
     * set either way.
     */
    private static void setLine(TextView view, String text) {
        view.setText(text);
        view.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
    }
}
