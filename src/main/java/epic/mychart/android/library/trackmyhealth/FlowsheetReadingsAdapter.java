package epic.mychart.android.library.trackmyhealth;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.SectionHeaderViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter to display a list of FlowsheetReadings
 */
class FlowsheetReadingsAdapter extends RecyclerView.Adapter {

    private List readings;
    private FlowsheetRowWithReadings flowsheetRow;
    private Flowsheet flowsheet;
    private Fragment fragment;

    /**
     * Constructor for this adapter
     *
     * @param parentFragment the fragment that contains this RecyclerView
     * @param flowsheet the flowsheet for which these results are held
     * @param flowsheetRow the flowsheets row for the displayed readings
     * @param readings the readings to be displayed
     */
    public FlowsheetReadingsAdapter(Fragment parentFragment, Flowsheet flowsheet, FlowsheetRowWithReadings flowsheetRow, List readings) {
        this.fragment = parentFragment;
        this.flowsheet = flowsheet;
        this.flowsheetRow = flowsheetRow;
        this.readings = readings;
    }

    // Returns the number of readings
    @Override
    public int getItemCount() {
        return readings.size();
    }

    // Returns the viewType for the given position in the readings list
    @Override
    public int getItemViewType(int position) {
        Object flowsheetObj = readings.get(position);
        int cellType = 1;
        if (flowsheetObj instanceof FlowsheetReadingSectionHeader) {
            cellType = 2;
        }
        return cellType;
    }

    // Binds the values to the appropriate holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Section headers are expected to be FlowsheetReading subclasses; any other element type
        // would throw ClassCastException.
        final FlowsheetReading reading = (FlowsheetReading) readings.get(position);
        if (reading instanceof FlowsheetReadingSectionHeader) {
            FlowsheetReadingSectionHeader section = (FlowsheetReadingSectionHeader) reading;
            SectionHeaderViewHolder viewHolder = (SectionHeaderViewHolder) holder;
            viewHolder.bindHeader(section.getHeaderText(fragment.getContext()), fragment.getContext());
        } else {
            FlowsheetReadingViewHolder viewHolder = (FlowsheetReadingViewHolder) holder;
            viewHolder.bind(flowsheet, flowsheetRow, reading, new FlowsheetReadingViewHolder.OnReadingClickListener() {
                @Override
                public void onReadingClick(Flowsheet flowsheet, FlowsheetRowWithReadings row, FlowsheetReading flowsheetRowReading) {
                    boolean editable = flowsheetRowReading.isEditable();
                    // A two-value reading that is not editable but whose second reading is editable is treated as
                    // editable here.
                    if (!editable && flowsheetRowReading instanceof FlowsheetTwoReadings) {
                        FlowsheetTwoReadings twoReadings = (FlowsheetTwoReadings) flowsheetRowReading;
                        editable = twoReadings.isSecondEditable();
                    }

                    // Pull all the currently selected readings for that reading's date
                    HashMap<String, FlowsheetReading> readingMap =
                            TrackMyHealthUtils.getReadingsByDate(flowsheet, flowsheetRowReading.getTakenTime());
                    Intent intent = AddFlowsheetReadingsActivity.createIntent(fragment.getContext(), FlowsheetReadingsAdapter.this.flowsheet,
                            flowsheetRowReading.getTakenTime(), readingMap, !editable);
                    fragment.startActivityForResult(intent, 12345);
                }
            });
        }
    }

    // Creates the appropriate ViewHolder for the specified viewType
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Determine the cell style using the viewType
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.wp_tmh_flowsheet_row_detail_cell, parent, false);
                viewHolder = new FlowsheetReadingViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);
                viewHolder = new SectionHeaderViewHolder(view);
            // There is no break after case 2; it falls into default, which only breaks, so the
            // result is the same. Unknown view types return null.
            default:
                break;
        }

        return viewHolder;
    }
}
