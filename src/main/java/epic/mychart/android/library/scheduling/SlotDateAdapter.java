package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Horizontal date strip; each cell shows a day's number and weekday, plus an indicator for that
 * day's slot status.
 */
public class SlotDateAdapter extends RecyclerView.Adapter {


    /**
     * The list is kept by reference, not copied, so changes made by the caller show up on the next
     * bind.
     */
    private List<SlotDate> slotDates;  // List of SlotDate objects that represent status of individual days
    private int selectedPosition = -1;
    /**
     * -1 until getDateOffset first runs; after that it holds the Calendar month (0-11) of the
     * first slot date.
     */
    private int selectedMonth = -1;
    private Context context;

    /**
     * Constructor to create recycler view with the list of all SlotDate objects
     * @param context the context of the activity
     * @param dates a list of dates the user can select
     */
    public SlotDateAdapter(Context context, List dates) {
        this.context = context;
        this.slotDates = dates;
    }


    @Override
    public int getItemCount() {
        return slotDates.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rcHolder, int position) {
        DateViewHolder holder = (DateViewHolder) rcHolder;

        // Get the date information of SlotDate object
        Date date = slotDates.get(position).getDate();
        String dateInMonth = DateUtil.formatWithPattern(date, "d");
        String dayOfWeek = DateUtil.formatWithPattern(date, "E");
        // The spoken description uses the device's default time zone, while the visible text comes
        // from pattern formatting.
        String dateContentDescription = DateUtil.formatDateInZone(context, date, DateUtil.DateFormatType.DAY_WITH_RELATIVE_DATE, TimeZone.getDefault());

        holder.dateInMonthView.setText(dateInMonth);
        holder.dayOfWeekView.setText(dayOfWeek);

        // Show the progress view while loading, otherwise the indicator
        updateIndicatorVisibility(holder, slotDates.get(position));

        //Set content description
        if (slotDates.get(position).getStatus() == SlotDate.SlotStatus.Unavailable) {
            // The "no time" string wraps the relative date, so screen readers announce that the
            // day has no openings.
            dateContentDescription = context.getResources().getString(R.string.wp_no_time_label, dateContentDescription);
        }
        holder.containerView.setContentDescription(dateContentDescription);

        // 0 clears the background resource, so any state with no indicator draws nothing.
        int indicator = 0;
        int dateTextViewBackground = 0;
        int dayOfWeekColorID = 0;
        int dateInMonthColorID = 0;

        // Set the correct UI settings based on the SlotDate status
        if (slotDates.get(position).getStatus() == SlotDate.SlotStatus.Unavailable) {

            if (DateUtil.isWeekend(date)) {
                indicator = R.drawable.wp_slot_circle_empty_wknd;
                dayOfWeekColorID = R.color.wp_schedule_weekend_date;
            } else {
                indicator = R.drawable.wp_slot_circle_empty;
                dayOfWeekColorID = R.color.wp_schedule_unselected_date;
            }
            // Unselected empty days use the same colour for the day number and the weekday.
            dateInMonthColorID = dayOfWeekColorID;

            // Outline the selected date with the theme's tint color
            if (position == selectedPosition) {
                dateTextViewBackground = R.drawable.wp_slot_circle_selected_empty;
                // The background is applied first so getBackground returns the drawable that gets
                // tinted; the cast assumes it is a GradientDrawable.
                holder.dateInMonthView.setBackgroundResource(dateTextViewBackground);
                IPETheme theme =  ContextProvider.getCurrentTheme();
                if (theme != null) {
                    int tintColor = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
                    GradientDrawable drawable = (GradientDrawable) holder.dateInMonthView.getBackground();
                    // Selected empty days get only a 2px tinted outline, with no fill, so they
                    // stay distinct from days that have slots.
                    drawable.setStroke(2, tintColor);
                }
                // The indicator reuses the selection drawable, so the selected cell shows the same
                // shape under the date.
                indicator = dateTextViewBackground;
            }
        } else {
            // Change the circle indicator under the date
            if (DateUtil.isWeekend(date)) {
                indicator = R.drawable.wp_slot_circle_available_wknd;
                dayOfWeekColorID = R.color.wp_schedule_weekend_date;
            } else {
                indicator = R.drawable.wp_slot_circle_available;
                dayOfWeekColorID = R.color.wp_schedule_unselected_date;
            }
            dateInMonthColorID = dayOfWeekColorID;

            // Unknown SlotStatus -> no circle indicator
            if (slotDates.get(position).getStatus() == SlotDate.SlotStatus.Unknown) {
                // Unknown status shows no dot, although the weekend colour choice still applies to
                // the text.
                indicator = 0;
            }

            // Fill the circle around the selected date with the theme's tint color and
            // change the color of its date text.
            if (position == selectedPosition) {
                dateTextViewBackground = R.drawable.wp_slot_circle_selected;
                dateInMonthColorID = R.color.wp_schedule_selected_date;

                holder.dateInMonthView.setBackgroundResource(dateTextViewBackground);
                IPETheme theme =  ContextProvider.getCurrentTheme();
                if (theme != null) {
                    int tintColor = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
                    GradientDrawable drawable = (GradientDrawable) holder.dateInMonthView.getBackground();
                    // Days that have slots get a solid tint fill when selected, with the date text
                    // switched to the selected colour.
                    drawable.setColor(tintColor);
                }
                indicator = dateTextViewBackground;
            }
        }

        holder.dayOfWeekView.setTextColor(ContextCompat.getColor(context, dayOfWeekColorID));
        holder.dateInMonthView.setTextColor(ContextCompat.getColor(context, dateInMonthColorID));

        // This resets the background resource and so replaces the drawable tinted above; any tint
        // has to happen after this call to last.
        holder.dateInMonthView.setBackgroundResource(dateTextViewBackground);
        holder.indicatorView.setBackgroundResource(indicator);
    }

    public SlotDate getSlotDate(int position) {
        return slotDates.get(position);
    }

    /**
     * currentPosition is a Calendar month index (0-11), not an adapter position.
     */
    public int getDateOffset(int currentPosition) {

        // With no slot dates there is no offset
        if (slotDates.isEmpty()) {
            return 0;
        }

        // This calendar is set to the first slot date, so only that date's year is used.
        Calendar currentMonthCal = Calendar.getInstance();
        currentMonthCal.setTime(slotDates.get(0).getDate());

        // If no month has been selected yet, use the month of the first slot date
        if (selectedMonth < 0) {
            // The first call fixes selectedMonth; later calls keep it, even if the slot list
            // changes.
            setCalendarToFirstSlotMonth(currentMonthCal);
        }

        return computeDayOffset(currentPosition, currentMonthCal);
    }

    /**
     * Computes the number of days between the first day of the given month and the first slot date.
     *
     * @param currentPosition, The month to compute the offset for
     * @param currentMonthCal, The calendar used for the month
     * @return the dayOffset, or 0 if the month starts before the first slot date
     */
    private int computeDayOffset(int currentPosition, Calendar currentMonthCal) {
        if (slotDates.isEmpty()) {
            return 0;
        }

        // Months before the selected month are taken to be in the next year
        if (selectedMonth <= currentPosition) {
            currentMonthCal.set(currentMonthCal.get(Calendar.YEAR), currentPosition, 1);
        } else {
            currentMonthCal.set(currentMonthCal.get(Calendar.YEAR) + 1, currentPosition, 1);
        }

        Calendar targetCal = Calendar.getInstance();
        targetCal.setTime(slotDates.get(0).getDate());

        Date currentMonthDate = currentMonthCal.getTime();
        Date targetDate = targetCal.getTime();
        // The offset is one less than the reported day count, so its exact value depends on
        // whether daysBetweenLimited counts both end days.
        int dayOffset = DateUtil.daysBetweenLimited(currentMonthCal.getTime(), targetCal.getTime(), Integer.MAX_VALUE) - 1;

        // The offset is returned only when the month's first day is on or after the first slot
        // date; otherwise the result is 0.
        if (currentMonthDate.compareTo(targetDate) >= 0) {
            return dayOffset;
        }

        return 0; // The first available date is in the future
    }

    /**
     * Sets the calendar to the first slot date and remembers its month as the selected month
     *
     * @param currentMonthCal, the calendar to set
     */
    private void setCalendarToFirstSlotMonth(Calendar currentMonthCal) {
        currentMonthCal.setTime(slotDates.get(0).getDate());
        selectedMonth = currentMonthCal.get(Calendar.MONTH);
    }

    /**
     * Inflate the wp_sch_slot_date_horizontal layout and return a ViewHolder that holds views for the RecyclerView
     */
    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_sch_slot_date_horizontal, parent, false);
        return new DateViewHolder(v);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Show the progress view while the date is loading, otherwise the indicator
     */
    public void updateIndicatorVisibility(DateViewHolder holder, SlotDate slotDate) {
        // Only Loading hides the indicator; every other status, including Unknown, shows it and
        // hides the spinner.
        switch (slotDate.getStatus()) {
            case Loading:
                holder.indicatorView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                break;
            default:
                holder.indicatorView.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
        }
    }

    private class DateViewHolder extends RecyclerView.ViewHolder {
        TextView dateInMonthView;
        TextView dayOfWeekView;
        FrameLayout containerView;
        View indicatorView;
        View progressView;

        /**
         * Initialize views upon creation of the ViewHolder
         * @param itemView the frame layout that houses all elements of the viewholder
         */
        public DateViewHolder(View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.wp_slotdatehorizontal_container);
            progressView = itemView.findViewById(R.id.wp_slotdatehorizontal_progressView);
            // These view ids must match the wp_sch_slot_date_horizontal layout exactly as spelled.
            dayOfWeekView = itemView.findViewById(R.id.wp_slotdatehorizonta_dayofweek);
            dateInMonthView = itemView.findViewById(R.id.wp_slotdate_horizontal_dateinmonth);
            indicatorView = itemView.findViewById(R.id.wp_slotdate_horizontal_indicator);
        }
    }
}
