/*
 * Shows the timeline in a horizontal RecyclerView and switches it between loading, content, empty
 * and error states. The delegate and encounter context travel in the fragment arguments.
 * onCreateView reads them back and builds the adapter, and onViewCreated wires up the views, shows
 * the loading indicator and asks the delegate to load events. The delegate answers through one of
 * two callbacks. Success measures row heights, refreshes the adapter and scrolls past earlier
 * sections. Failure either leaves retrying to the component host or shows a server error message.
 */
package com.brivitra.patientengagement.happeningsoon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineDelegate;
import com.brivitra.patientengagement.happeningsoon.models.TimelineSection;

import java.util.ArrayList;

public class TimelineWidgetFragment extends Fragment{

    /**
     * Prefix shared by the argument keys so they stay distinct inside the Bundle.
     */
    private static final String ACTION_PREFIX = ".happeningSoon.TimelineWidgetFragment#";
    private static final String EXTRA_EncounterContext = ACTION_PREFIX + "EncounterContext";
    private static final String EXTRA_Delegate = ACTION_PREFIX + "Delegate";

    private ITimelineDelegate delegate;
    /**
     * The parent ViewGroup passed to onCreateView, kept as the parent for measuring rows. It may
     * be null, and then measureMaxHeight does nothing.
     */
    private ViewGroup container;

    private View loadingView;
    private RecyclerView recyclerView;
    private TextView errorLabel;
    private TimelineAdapter adapter;

    /**
     * Prefers a parent fragment that implements IComponentHost over the hosting context, and
     * returns null when neither does.
     */
    private IComponentHost findComponentHost() {
        if ( getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

    /**
     * Creates a new instance of TimelineWidgetFragment
     * @param encounterContext - the encounter context to be used for the timeline
     * @param delegate - the delegate defining how to load and show the timeline
     * @return a new instance of TimelineWidgetFragment
     */
    public static TimelineWidgetFragment newInstance(EncounterContext encounterContext, ITimelineDelegate delegate) {
        TimelineWidgetFragment fragment = new TimelineWidgetFragment();

        Bundle args = new Bundle();
        // Both values go in as Parcelables under the prefixed keys, and onCreateView and
        // getEncounterContext read them back by the same keys.
        args.putParcelable(EXTRA_EncounterContext, encounterContext);
        args.putParcelable(EXTRA_Delegate, delegate);

        fragment.setArguments(args);
        return fragment;
    }

    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }

    private void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * The delegate only receives runnables, so all view changes stay in showSchedule and
     * showServerError.
     */
    private void loadSchedule() {
        Runnable success = new Runnable() {
            @Override
            public void run() {
                showSchedule();
            }
        };
        Runnable failure = new Runnable() {
            @Override
            public void run() {
                showServerError();
            }
        };
        delegate.loadEvents(success, failure, getContext());
    }

    /**
     * The loading indicator is always hidden, but a message appears only when a host exists,
     * declines to retry, and a context is still attached. With no host, nothing takes the
     * indicator's place.
     */
    private void showServerError() {
        hideLoadingIndicator();
        if ( findComponentHost() != null ) {
            if ( !findComponentHost().shouldRetryServiceError( null ) && getContext() != null ) {
                showError(getContext().getString(R.string.wp_generic_servererror));
            }
        }
    }

    /**
     * Order matters here. maxItemHeight must be measured before notifyDataSetChanged so that newly
     * bound rows get it, and scrolling comes last, once the adapter knows the new item count. A
     * missing or empty list shows the empty-schedule text instead.
     */
    private void showSchedule() {
        hideLoadingIndicator();
        showRecyclerView();

        if ( delegate.getEvents() != null && delegate.getEvents().size() > 0 ) {
            hideErrorLabel();

            adapter.measureMaxHeight(container);
            notifyAdapterChanged();
            scrollToCurrentEvent();
        } else if (getContext() != null ) {
            showError(getString(R.string.wp_happening_soon_empty_schedule));
        }
    }

    private void notifyAdapterChanged() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Example: past sections of 2 and 3 events followed by a current section scroll to position 5,
     * the first current event. The loop also stops at a null section.
     */
    private void scrollToCurrentEvent() {
        if ( delegate != null && delegate.getEvents() != null ) {
            ArrayList<TimelineSection> sections = delegate.getEvents();

            if (sections.size() > 0) {
                int numEventsInFirstSection = 0;

                // Count the events of the leading past sections, then scroll to the event after them
                for (int i = 0; i < sections.size(); i++) {
                    if (sections.get(i) == null) {
                        break;
                    }

                    TimelineSection section = sections.get(i);
                    if (! section.getIsPast()) {
                        break;
                    }
                    numEventsInFirstSection += section.getEvents().size();
                }

                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if ( getContext() != null && getContext().getResources() != null ) {
                    // The 60 dp offset is converted to pixels and places the target row that far
                    // from the list's start edge.
                    llm.scrollToPositionWithOffset(numEventsInFirstSection, (int) UiUtil.dpToPx(getContext(), 60.0F));
                }
            }
        }
    }

    private void showError(String description) {
        errorLabel.setVisibility(View.VISIBLE);
        errorLabel.setText(description);
    }

    private void showLoadingIndicator() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        loadingView.setVisibility(View.GONE);
    }

    /* package */ EncounterContext getEncounterContext() {
        // Returns null when there are no arguments or no encounter context key, instead of
        // failing.
        if (getArguments() == null || ! getArguments().containsKey(EXTRA_EncounterContext)) {
            return null;
        }
        return getArguments().getParcelable(EXTRA_EncounterContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_widget_fragment, container, false);
        this.container = container;
        // The arguments are required, because without them the fragment has no delegate; it fails
        // right away.
        if (getArguments() == null) {
            throw new IllegalStateException("No delegate for the Timeline Widget");
        }
        this.delegate = getArguments().getParcelable(EXTRA_Delegate);
        // The encounter context goes where the adapter expects a PatientContext. The host is
        // looked up only once here, so the adapter keeps whatever host was found at this point.
        adapter = new TimelineAdapter(delegate, findComponentHost(), getContext(), getEncounterContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.timeline_loading);
        errorLabel = view.findViewById(R.id.timeline_error_label);
        recyclerView = view.findViewById(R.id.timeline_recycler_view);
        // Attaches the adapter built in onCreateView, so onCreateView must have run first.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The list stays hidden until a load result arrives, and a load starts each time the view
        // is created.
        showLoadingIndicator();
        hideRecyclerView();
        loadSchedule();
    }
}
