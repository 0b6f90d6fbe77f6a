/*
 * Builds the rows of the task details list from an inpatient task event and, once loaded, its
 * details. Before setDetails is called the list holds a single header row bound to the event.
 * After that, getItemCount counts rows from the comments and the completion or status, while
 * getItemViewType walks the frequency text, comments and status in a fixed order to pick each
 * row's type. onCreateViewHolder maps each type number to a layout and a view holder class.
 * onBindViewHolder binds a holder by testing which classes and interfaces it matches, so one
 * holder can receive more than one bind.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.ProviderClickListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.TaskEventBindable;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.InpatientTaskHeaderViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.InpatientTaskStatusViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.InpatientTaskViewHolder;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsViewHolder;

/**
 * A RecyclerView Adapter to manage the view holders for the task details screen
 */
class TaskDetailsAdapter extends RecyclerView.Adapter {
    /**
     * The event is fixed at construction; details start null and are replaced only through
     * setDetails.
     */
    private InpatientEvent event;
    /**
     * Used to format the frequency text when deciding each row's view type.
     */
    private Context context;
    private EncounterContext encounterContext;
    private InpatientTaskEventDetails details;
    private ProviderClickListener listener;

    TaskDetailsAdapter(EncounterContext encounterContext, Context context, InpatientEvent event, ProviderClickListener listener) {
        this.encounterContext = encounterContext;
        this.context = context;
        this.event = event;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Before details arrive, only the header row is listed. After they arrive, the count
        // covers the frequency row, which also shows the event header, or the header row in its
        // place, plus the optional rows (comments, status).
        int numViews;
        // Example: details with comments and a status, but not complete, give 1 + 1 + 1 = 3 rows.
        if (details == null) {
            numViews = 1;
        } else {
            int detailsViews = 1;
            if (!StringUtils.isBlank(details.getComments())) {
                detailsViews++;
            }
            if (details.getIsComplete() || details.getStatus() != null) {
                detailsViews++;
            }
            numViews = detailsViews;
        }
        return numViews;
    }

    @Override
    public int getItemViewType(int position) {
        // Without details the single row is the event header.
        if (details == null) {
            return 0;
        }

        // Rows always follow the order frequency (type 3), which also shows the event header, or
        // else the header (type 0), then comments (type 1), status (type 2). For example, with no
        // frequency but with comments and a status, position 1 is type 1 and position 2 is type 2.
        int viewType = -1;
        int currentPosition = 0;

        // Row 0 is either the frequency row or the header, so it always has a type once details
        // are set.
        if (!StringUtils.isBlank(details.getFrequencyText(context))) {
            if (position == currentPosition) {
                return 3;
            }
        } else if (position == currentPosition) {
            return 0;
        }
        currentPosition++;

        if (!StringUtils.isBlank(details.getComments())) {
            if (currentPosition == position) {
                return 1;
            }
            currentPosition++;
        }

        // The status row appears when the task is complete or has a status, the same condition
        // getItemCount counts.
        if (details.getIsComplete() && currentPosition == position) {
            return 2;
        } else if (details.getStatus() != null && currentPosition == position) {
            return 2;
        }
        // -1 is returned only for positions past the rows found above; onCreateViewHolder rejects
        // it.
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View v = holder.itemView;
        // Every row is reset to white on bind, so recycled views do not keep a background set
        // elsewhere.
        v.setBackgroundColor(v.getResources().getColor(R.color.wp_White));
        // These are separate ifs, not else-ifs, so a holder matching several checks gets each bind
        // in this order.
        if (holder instanceof EventDetailsViewHolder) {
            ((EventDetailsViewHolder)holder).bind(event);
        }

        if (holder instanceof TaskEventBindable) {
            ((TaskEventBindable)holder).bindDetails(this.details, this.encounterContext);
        }

        if (holder instanceof InpatientTaskHeaderViewHolder) {
            IPETheme theme = null;
            // The theme comes from the shared organization context, not the encounter context; the
            // header holder receives null when no organization is set.
            if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
                theme = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme();
            }
            ((InpatientTaskHeaderViewHolder)holder).bind(event, details, theme);
        }
        if (holder instanceof InpatientTaskStatusViewHolder) {
            ((InpatientTaskStatusViewHolder)holder).bind(details, encounterContext, listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type numbers must match getItemViewType: 0 header, 1 comments, 2 status, 3 frequency row
        // with the event header.
        if (viewType == 0) {
            View header = inflater.inflate(R.layout.event_details_header_view_holder, parent, false);
            return new EventDetailsViewHolder(header);
        }

        if (viewType == 1) {
            View description = inflater.inflate(R.layout.event_details_task_description, parent, false);
            return new InpatientTaskViewHolder(description);
        }

        if (viewType == 2) {
            View status = inflater.inflate(R.layout.event_details_task_status, parent, false);
            return new InpatientTaskStatusViewHolder(status);
        }

        if (viewType == 3) {
            View frequency = inflater.inflate(R.layout.event_details_task_frequency, parent, false);
            return new InpatientTaskHeaderViewHolder(frequency);
        }

        // Any other type, such as the -1 from getItemViewType, ends here.
        throw new IllegalArgumentException("Invalid Viewtype");
    }

    /**
     * New details can change both the row count and every row's type, so the whole list is
     * refreshed.
     */
    void setDetails(InpatientTaskEventDetails details) {
        this.details = details;
        notifyDataSetChanged();
    }
}
