/*
 * Fills one list row with a flowsheet's name, a subtitle summarising its rows, and optional start
 * and end dates, and reports taps on it. The subtitle walks every display row group and joins row
 * names with the primary list separator. When the flowsheet reports a paired group, a matching
 * pair of rows inside one group is replaced by a single combined label. bind stores the flowsheet
 * and listener for onClick, and shows or hides the subtitle and each date row on every bind so
 * recycled rows keep no old values.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Map;

/**
 * A custom ViewHolder class for Flowsheets
 */
class FlowsheetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    interface OnFlowsheetClickListener {
        void onFlowsheetClick(Flowsheet flowsheet);
    }

    /**
     * Resolved once in the constructor and placed between subtitle entries.
     */
    private String listSeparator;

    private View rootView;
    private TextView titleText;
    private TextView subtitleText;
    private View startDateRoot;
    private TextView startDateText;
    private View endDateRoot;
    private TextView endDateText;


    private Flowsheet flowsheet;
    private OnFlowsheetClickListener flowsheetClickListener;

    public FlowsheetViewHolder(View itemView) {
        super(itemView);

        rootView = itemView.findViewById(R.id.wp_flowsheet_root);
        titleText = itemView.findViewById(R.id.wp_flowsheet_title);
        subtitleText = itemView.findViewById(R.id.wp_flowsheet_subtitle);
        startDateRoot = itemView.findViewById(R.id.wp_flowsheet_start_date_root);
        startDateText = itemView.findViewById(R.id.wp_flowsheet_start_date);
        endDateRoot = itemView.findViewById(R.id.wp_flowsheet_end_date_root);
        endDateText = itemView.findViewById(R.id.wp_flowsheet_end_date);

        rootView.setOnClickListener(this);

        listSeparator = CustomStrings.resolveString(itemView.getContext(), CustomStrings.StringType.LIST_SEPARATOR_PRIMARY);
    }

    public Context getContext() {
        return rootView.getContext();
    }

    /**
     * The separator goes only before the second and later labels. Example: appending "A" then "B"
     * gives "A", the separator, then "B", with no leading separator.
     */
    private void appendSeparated(StringBuilder sb, String label) {
        if (sb.length() != 0)
            sb.append(listSeparator);
        sb.append(label);
    }

    /***
     * Returns the reading "sub-categories" for the given flowsheet, joined by the list separator
     * @param flowsheet the flowsheet to get categories for
     * @return the joined categories
     */
    private String buildSubtitle(Flowsheet flowsheet) {
        StringBuilder subtitleBuilder = new StringBuilder();
        Map<String, FlowsheetRow> rows = flowsheet.getRowMap();
        // Each kind of pair merging is on only when the flowsheet reports that paired group. When
        // it is off, those rows are listed by name like any other.
        boolean filterBloodPressure = flowsheet.hasPairedReadingGroup();
        boolean filterInsulin = flowsheet.hasPairedInsulinGroup();

        for (FlowsheetRowGroup group : flowsheet.getDisplayRowGroups()) {
            // Paired rows are only merged within the same group
            boolean bpOne = false,
                    bpTwo = false,
                    insulinOne = false,
                    insulinTwo = false;

            // Example with blood pressure merging on: a group holding a blood pressure row, a
            // pulse row and one other row, in that order, yields the blood pressure label and then
            // the other row's name. A blood pressure row with no pulse row in its group adds
            // nothing.
            for (String rowId : group.getRowIds()) {
                FlowsheetRow row = rows.get(rowId);

                if (filterBloodPressure &&
                        (row.isBloodPressure() || row.isPulse())) {
                    if (row.isBloodPressure())
                        bpOne = true;
                    else if (row.isPulse())
                        bpTwo = true;

                    // The label is added when the second row of the pair is seen, so it lands
                    // where the later of the two rows sits. The flags are then reset, so another
                    // pair in the same group adds another label.
                    if (bpOne && bpTwo) {
                        appendSeparated(subtitleBuilder, getContext().getString(R.string.wp_flowsheet_blood_pressure));
                        bpOne = bpTwo = false;
                    }
                } else if (filterInsulin && (row.isWeight() || row.isHeight())) {
                    if (row.isWeight())
                        insulinOne = true;
                    else if (row.isHeight())
                        insulinTwo = true;

                    if (insulinOne && insulinTwo) {
                        appendSeparated(subtitleBuilder, getContext().getString(R.string.wp_trackmyhealth_insulin_delivery));
                        insulinOne = insulinTwo = false;
                    }
                } else {
                    appendSeparated(subtitleBuilder, row.getName());
                }
            }
        }

        return subtitleBuilder.toString();
    }

    /**
     * The flowsheet must be non-null, since its name and rows are read straight away. A blank
     * subtitle hides its view.
     */
    void bind(Flowsheet flowsheet, OnFlowsheetClickListener listener) {
        this.flowsheet = flowsheet;
        this.flowsheetClickListener = listener;

        String title = flowsheet.getName();
        String subtitle = buildSubtitle(this.flowsheet);

        titleText.setText(title);
        if (!StringUtils.isBlank(subtitle)) {
            subtitleText.setText(subtitle);
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }

        // Each date row is hidden when its date is null and otherwise shows the date in the long
        // format.
        if (flowsheet.getStartDate() != null) {
            String message = DateUtil.formatDateType(getContext(), flowsheet.getStartDate(), DateUtil.DateFormatType.LONG);
            startDateText.setText(message);
            startDateRoot.setVisibility(View.VISIBLE);
        } else
            startDateRoot.setVisibility(View.GONE);

        if (flowsheet.getEndDate() != null) {
            String message = DateUtil.formatDateType(getContext(), flowsheet.getEndDate(), DateUtil.DateFormatType.LONG);
            endDateText.setText(message);
            endDateRoot.setVisibility(View.VISIBLE);
        } else
            endDateRoot.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Ignores taps when bind was given no listener or has not run yet.
        if (flowsheetClickListener != null)
            flowsheetClickListener.onFlowsheetClick(flowsheet);
    }
}
