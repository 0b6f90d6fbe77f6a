/*
 * Fills one list row with a single flowsheet reading and reports taps on it. The constructor looks
 * the views up once. bind stores the flowsheet, row and reading, then sets the spoken description,
 * the date and time labels, one or two coloured values, the optional metadata line, the abnormal
 * icon and the row background. onClick later hands those same three stored objects to the listener
 * given to bind. Because the holder is recycled, each of the optional views (slash, second value,
 * metadata, icon) is explicitly shown or hidden on every bind rather than left as a previous
 * reading set it.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * A custom ViewHolder class for Flowsheet Readings
 */
class FlowsheetReadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Receives the flowsheet, row and reading most recently passed to bind when the row is tapped.
     */
    interface OnReadingClickListener {
        void onReadingClick(Flowsheet flowsheet, FlowsheetRowWithReadings row, FlowsheetReading reading);
    }

    private View rootView;
    private TextView dateText;
    private TextView timeText;
    private TextView readingText;
    private TextView slashText;
    private TextView readingText2;
    private TextView metadataText;
    private View abnormalIconView;

    /**
     * These four are set by bind and read by onClick; they stay null until the first bind, so a
     * tap before then reaches no listener.
     */
    private Flowsheet flowsheet;
    private FlowsheetRowWithReadings readings;
    private FlowsheetReading reading;
    private OnReadingClickListener clickListener;

    public FlowsheetReadingViewHolder(View itemView) {
        super(itemView);

        rootView = itemView.findViewById(R.id.wp_flowsheet_row_detail_root);
        dateText = itemView.findViewById(R.id.wp_flowsheet_row_date);
        timeText = itemView.findViewById(R.id.wp_flowsheet_row_time);
        readingText = itemView.findViewById(R.id.wp_flowsheet_row_detail_reading);
        slashText = itemView.findViewById(R.id.wp_flowsheet_row_detail_slash);
        readingText2 = itemView.findViewById(R.id.wp_flowsheet_row_detail_reading2);
        metadataText = itemView.findViewById(R.id.wp_flowsheet_row_detail_metadata);
        abnormalIconView = itemView.findViewById(R.id.wp_flowsheet_row_detail_reading_abnormal_icon);

        // Clicks are taken on the root view, the same view that carries the content description
        // and background set in bind.
        rootView.setOnClickListener(this);
    }

    /**
     * Any view of this item gives the same Context; it is used here for string lookup and date
     * formatting.
     */
    private Context getContext() {
        return dateText.getContext();
    }

    /**
     * reading must be non-null because its methods are called throughout, and rowWithReadings
     * supplies the display name and the decimals used for both values. The content description is
     * set first because the abnormal branch below appends to whatever text it already holds.
     */
    void bind(Flowsheet sheet, FlowsheetRowWithReadings rowWithReadings, FlowsheetReading reading, OnReadingClickListener listener) {
        this.flowsheet = sheet;
        this.readings = rowWithReadings;
        this.reading = reading;
        this.clickListener = listener;
        boolean editable = reading.isEditable();

        //region Set Content description
        if (!StringUtils.isBlank(reading.getMetadataLocation(getContext())))
            rootView.setContentDescription(getContext().getString(
                    R.string.wp_trackmyhealth_flowsheet_cell_reading_metadata_new,
                    rowWithReadings.getDisplayName(),
                    reading.getDisplayValue(getContext(), rowWithReadings.getDecimals()),
                    reading.getMetadataLocation(getContext()),
                    DateUtil.formatDateType(getContext(), reading.getTakenTime(), DateUtil.DateFormatType.FULL_WITHOUT_TIME_OR_YEAR),
                    DateUtil.formatDateType(getContext(), reading.getTakenTime(), DateUtil.DateFormatType.TIME)));
        else
            rootView.setContentDescription(
                    getContext().getString(R.string.wp_trackmyhealth_flowsheet_cell_reading_new,
                            rowWithReadings.getDisplayName(),
                            reading.getDisplayValue(getContext(), rowWithReadings.getDecimals()),
                            DateUtil.formatDateType(getContext(), reading.getTakenTime(), DateUtil.DateFormatType.FULL_WITHOUT_TIME_OR_YEAR),
                            DateUtil.formatDateType(getContext(), reading.getTakenTime(), DateUtil.DateFormatType.TIME)));
        //endregion

        boolean graphable = true;
        // A reading counts as flagged when it is abnormal or, for a two-value reading, when its
        // second value is abnormal; either one appends the abnormal note to the spoken
        // description and shows the icon.
        if (reading.isAbnormal() || reading instanceof FlowsheetTwoReadings && ((FlowsheetTwoReadings)reading).isSecondAbnormal()) {
            // Appended rather than set, so the name, value and time already in the description
            // stay in front of the abnormal note.
            rootView.setContentDescription(rootView.getContentDescription() + getContext().getString(R.string.wp_trackmyhealth_flowsheet_cell_contains_abnormal_data));
            abnormalIconView.setVisibility(View.VISIBLE);
        } else
            abnormalIconView.setVisibility(View.GONE);

        // The visible date uses the day-in-week-and-month format, while the spoken description
        // uses the full date without time or year, so the two texts differ.
        dateText.setText(DateUtil.formatDateType(getContext(), reading.getTakenTime(), DateUtil.DateFormatType.DAY_IN_WEEK_AND_MONTH));
        timeText.setText(DateUtil.formatDateType(getContext(), reading.getTakenTime(), DateUtil.DateFormatType.TIME));

        // The first value's colour follows only isAbnormal, while the second value's colour
        // follows isSecondAbnormal, so each half of a pair is coloured on its own.
        readingText.setTextColor(TrackMyHealthUtils.getTextColorFor(getContext(), reading.isAbnormal()));
        readingText.setText(reading.formatValue(true, rowWithReadings.getDecimals()));

        // A single-value reading hides the slash and second value, so a recycled row that last
        // showed a pair does not keep a stale second value.
        if (reading instanceof FlowsheetTwoReadings) {
            slashText.setVisibility(View.VISIBLE);
            readingText2.setVisibility(View.VISIBLE);
            readingText2.setTextColor(TrackMyHealthUtils.getTextColorFor(getContext(), ((FlowsheetTwoReadings)reading).isSecondAbnormal()));
            readingText2.setText(((FlowsheetTwoReadings)reading).formatSecondValue(true, rowWithReadings.getDecimals()));
            // A pair whose second reading is editable is treated like an editable row for the background, even when
            // the reading itself is not editable.
            graphable = !((FlowsheetTwoReadings)reading).isSecondEditable();
        } else {
            slashText.setVisibility(View.GONE);
            readingText2.setVisibility(View.GONE);
        }

        // Only null hides this line, whereas the spoken description above leaves out the location
        // whenever it is blank.
        String metadataTextValue = reading.getMetadataLocation(getContext());
        if (metadataTextValue != null) {
            metadataText.setText(metadataTextValue);
            metadataText.setVisibility(View.VISIBLE);
        } else {
            metadataText.setVisibility(View.GONE);
        }

        // Worked case: a non-editable pair whose second value is editable has editable false and
        // graphable false, so it gets the editable colour; a non-editable single reading keeps
        // graphable true and gets the non-editable colour.
        rootView.setBackgroundResource(editable || !graphable ? R.color.wp_tmh_row_editable : R.color.wp_tmh_row_noneditable);
    }

    @Override
    public void onClick(View v) {
        // Does nothing when bind was given no listener.
        if (clickListener != null)
            clickListener.onReadingClick(flowsheet, readings, reading);
    }
}
