/*
 * Shows a mixed list of flowsheets and section headers in a RecyclerView. getItemViewType tags
 * each entry (2 for a FlowsheetSectionHeader, 1 for anything else), onCreateViewHolder inflates
 * the layout for that tag, and onBindViewHolder repeats the same instanceof test so each holder
 * cast matches. Tapping a flowsheet cell opens FlowsheetDetailActivity for that flowsheet.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.SectionHeaderViewHolder;

import java.util.List;

/**
 * An adapter that manages a list of {@link Flowsheet}s
 *
 */
/*package*/ class FlowsheetAdapter extends RecyclerView.Adapter {

    /**
     * Raw list shared with the caller; every element must be a Flowsheet, since binding casts each
     * one.
     */
    private List flowsheets;

    /**
     * Keeps the caller's list itself, so getItemCount and binding read whatever it holds at that
     * moment.
     */
    public FlowsheetAdapter(List flowsheets) {
        this.flowsheets = flowsheets;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // Only types 1 and 2 are handled; any other viewType leaves the holder null.
        switch(viewType) {
            case 1:
                View flowsheetView = inflater.inflate(R.layout.wp_tmh_flowsheet_cell, viewGroup, false);
                viewHolder = new FlowsheetViewHolder(flowsheetView);
                break;
            case 2:
                View sectionHeaderView = inflater.inflate(R.layout.wp_section_header_view_holder, viewGroup, false);
                viewHolder = new SectionHeaderViewHolder(sectionHeaderView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Flowsheet flowsheet = (Flowsheet)flowsheets.get(position);
        // This test must agree with getItemViewType, or the holder casts below throw
        // ClassCastException.
        if(flowsheet instanceof FlowsheetSectionHeader) {
            FlowsheetSectionHeader header = (FlowsheetSectionHeader)flowsheet;
            ((SectionHeaderViewHolder)holder).setTitle(header.getTitle());
        } else {
            FlowsheetViewHolder flowsheetHolder = (FlowsheetViewHolder)holder;
            flowsheetHolder.bind(flowsheet, new FlowsheetViewHolder.OnFlowsheetClickListener() {
                @Override
                public void onFlowsheetClick(Flowsheet flowsheet) {
                    // The holder's context is what starts the detail activity.
                    startDetailActivity(((FlowsheetViewHolder) holder).getContext(), flowsheet);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return flowsheets.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (flowsheets.get(position) instanceof FlowsheetSectionHeader) {
            return 2;
        } else {
            return 1;
        }
    }

    private void startDetailActivity(Context context, Flowsheet flowsheet) {
        context.startActivity(FlowsheetDetailActivity.createIntent(context, flowsheet));
    }
}
