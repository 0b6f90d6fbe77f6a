/*
 * Turns the delegate's list of timeline sections into one flat run of RecyclerView rows, one row
 * per event, all inflated from the same event layout. A position is mapped to its section and
 * event by walking the sections in order and adding up their event counts. Before data is shown,
 * measureMaxHeight inflates and binds a throwaway holder for every event and keeps the tallest
 * measured height in maxItemHeight, which every later bind receives. Clicks on events the delegate
 * can open go back to the delegate along with the component host.
 */
package com.brivitra.patientengagement.happeningsoon.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineDelegate;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;
import com.brivitra.patientengagement.happeningsoon.models.TimelineSection;
import com.brivitra.patientengagement.happeningsoon.views.TimelineEventViewHolder;

import java.util.ArrayList;

class TimelineAdapter extends RecyclerView.Adapter {

    private IComponentHost host;
    private ITimelineDelegate delegate;
    private Context context;
    private PatientContext patientContext;

    /**
     * Tallest measured row height in pixels. It starts at 0 and only measureMaxHeight raises it.
     * It is never reset, so measuring again after new data keeps any earlier larger value.
     */
    private int maxItemHeight = 0;

    TimelineAdapter(ITimelineDelegate delegate, IComponentHost host, Context context, PatientContext patientContext) {
        this.delegate = delegate;
        this.host = host;
        this.context = context;
        this.patientContext = patientContext;
    }

    /**
     * Finds the height a row for this event would take: it inflates a fresh holder outside the
     * RecyclerView, binds it, and measures it with a fixed width and an unbounded height.
     */
    private int measureEventHeight(ITimelineEvent event, Context context, ViewGroup parent, TimelineSection section) {
        LayoutInflater inflater = LayoutInflater.from(context);
        TimelineEventViewHolder holder = new TimelineEventViewHolder(inflater.inflate(R.layout.timeline_event, parent, false));
        // The theme stays null unless both the organization context and its organization exist,
        // and bind then receives null.
        IPETheme theme = null;
        if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            theme = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme();
        }
        // Binds as first in section with no separator, so the measured layout is the one that
        // includes the header.
        holder.bind(event, section.getIsPast(), theme, true, false, section.getTitle(), maxItemHeight, patientContext);

        // The width comes from the scaled row height passed through pxToDp and is forced EXACTLY.
        // The UNSPECIFIED height lets the row grow to fit its content, so the returned value is
        // the row's natural height.
        int width = View.MeasureSpec.makeMeasureSpec(
                (int)UiUtil.pxToDp(context, TimelineEventViewHolder.getScaledRowHeight(context)),
                View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.itemView.measure(width, height);
        return holder.itemView.getMeasuredHeight();
    }

    /**
     * Collects section events in order until the list grows past the position. With sections of 3
     * and 2 events, position 3 returns the first event of the second section. Any position past
     * the total returns null.
     */
    private ITimelineEvent getEvent(int position) {
        if (delegate.getEvents() == null) {
            return null;
        }

        ArrayList<ITimelineEvent> events = new ArrayList<>();
        for (TimelineSection section : delegate.getEvents()) {
            events.addAll(section.getEvents());
            if (events.size() > position) {
                return events.get(position);
            }
        }

        return null;
    }

    /**
     * Adds up section sizes until the running total passes the position. With sizes 3 and 2,
     * position 3 fails 3 < 3, then passes 3 < 5 and gets the second section.
     */
    private TimelineSection getSectionForPosition(int position) {
        if (delegate.getEvents() == null) {
            return null;
        }

        int offset = 0;
        for (TimelineSection section : delegate.getEvents()) {
            offset += section.getEvents().size();
            if (position < offset) {
                return section;
            }
        }

        return null;
    }

    /**
     * True when the event equals the first event of any section. The match is by equals, not by
     * position.
     */
    private boolean isFirstInSection(ITimelineEvent event) {
        if (delegate.getEvents() == null) {
            return false;
        }

        for (TimelineSection section : delegate.getEvents()) {
            if (section.getEvents().get(0).equals(event)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getItemCount() {
        // The row count is the sum of all sections' event counts, for example 3 + 2 = 5. A null
        // delegate or a null section list gives 0.
        int numItems = 0;
        if (delegate != null && delegate.getEvents() != null) {
            ArrayList<TimelineSection> sectionList = delegate.getEvents();
            if ( sectionList == null) { return 0; }

            for (TimelineSection section: sectionList) {
                numItems += section.getEvents().size();
            }
        }

        return numItems;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEvent((TimelineEventViewHolder) holder, position);
    }

    /**
     * Must run after the delegate has events and before the data change is announced, so rows
     * bound afterwards get the final maxItemHeight. It does nothing without a context, a parent or
     * events.
     */
    void measureMaxHeight(final ViewGroup parent) {
        if (context != null && parent != null && delegate.getEvents() != null) {
            // Set max height
            for (TimelineSection<?> section : delegate.getEvents()) {
                for (ITimelineEvent event : section.getEvents()) {
                    int eventHeight = measureEventHeight(event, context, parent, section);
                    if (eventHeight > maxItemHeight) {
                        maxItemHeight = eventHeight;
                    }
                }
            }
        }
    }

    /**
     * Finds the section and event for the position, then binds them. If the position has no
     * section, the holder is left as it was.
     */
    public void bindEvent(TimelineEventViewHolder holder, int position) {
        TimelineSection section = getSectionForPosition(position);
        if (section == null) {
            return;
        }

        final ITimelineEvent event = getEvent(position);
        Boolean isFirstInSection = isFirstInSection(event);
        // Only a section start after the very first row shows the separator above it.
        Boolean showTimelineSeparator =  isFirstInSection && position > 0;
        IPETheme theme = null;
        if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            theme = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme();
        }
        // Holders are reused, so the listener is cleared for events that can't be opened.
        // Otherwise a recycled row would keep the click action of the event it showed before.
        if (delegate.canOpenEvent(event)) {
            // The listener reads the host and delegate through the static accessors when the click
            // happens, and passes along the captured event.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open details view
                    getDelegate(TimelineAdapter.this).bindEventToHost(event,
                            getHost(TimelineAdapter.this));
                }
            });
        }
        else {
            holder.itemView.setOnClickListener(null);
        }
        holder.bind(event, section.getIsPast(), theme, isFirstInSection, showTimelineSeparator, section.getTitle(), maxItemHeight, patientContext);
    }

    /**
     * These static accessors let the anonymous click listener reach the adapter's private fields
     * through the outer instance.
     */
    static IComponentHost getHost(TimelineAdapter adapter) {
        return adapter.host;
    }

    static ITimelineDelegate getDelegate(TimelineAdapter adapter) {
        return adapter.delegate;
    }

    @Override
    public TimelineEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same layout as measureEventHeight, so the measured height matches the rows
        // actually shown. There is only one view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_event, parent, false);
        return new TimelineEventViewHolder(view);
    }
}
