/*
 * Shows test results in a RecyclerView from one flat list that mixes String rows and TestResult
 * rows, and works out each row's view type from the element's class and position. updateItems
 * rebuilds that list in a fixed order: pre text, results, loading marker, post text.
 * onCreateViewHolder and onBindViewHolder then dispatch on the same type constants. Binding the
 * last position asks the weakly held listener for the next page, and result rows become clickable
 * only when openable, opening details through an Intent built by the component API.
 */
package com.brivitra.patientengagement.testresults.viewadapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.TestResultListener;
import com.brivitra.patientengagement.testresults.models.TestResult;
import com.brivitra.patientengagement.testresults.views.PostTextViewHolder;
import com.brivitra.patientengagement.testresults.views.PreTextViewHolder;
import com.brivitra.patientengagement.testresults.views.TestResultViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView.Adapter that shows a list of test results with an optional pre text,
 * post text and incremental loading indicator.
 */

public class TestResultsAdapter extends RecyclerView.Adapter {

    /**
     * Marker element placed in items to stand for the loading row; getItemViewType finds it with
     * equals rather than by class, since it is a String like the pre and post texts.
     */
    private static final String LOADING_TRACKER = "LOADING_TRACKER";
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder, so each value must stay distinct.
     */
    private static final int INCREMENTAL_LOADING_INDICATOR = 3;
    private static final int PRE_TEXT_INDICATOR = 1;
    private static final int DATA_INDICATOR = 2;
    private static final int POST_TEXT_INDICATOR = 4;

    private final PatientContext patientContext;
    private final EncounterContext encounterContext;
    private String sourceId;
    private String categoryName;
    private boolean detailsEnabled;
    /**
     * Weak reference to the TestResultListener, so the adapter does not keep it alive; getListener
     * yields null when it is unset or already collected.
     */
    private WeakReference listenerRef;
    /**
     * Holds pre and post text Strings, the loading marker and TestResult objects together in
     * display order; updateItems swaps in a new list rather than editing this one.
     */
    private List items = new ArrayList<>();

    private final boolean allowAllDetails;

    public TestResultsAdapter(final PatientContext patientContext, final EncounterContext encounterContext, final List items,
                              final String categoryName, final boolean allowAllDetails, final String sourceId, final Boolean detailsEnabled) {
        // Runs before the final fields are set, which works because updateItems only touches
        // items, categoryName and detailsEnabled; with no texts and no marker the list starts as
        // just the results. A null detailsEnabled throws when unboxed into the boolean field, and
        // a null items list throws on size().
        updateItems(null, null, items, false, categoryName, detailsEnabled);
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
        this.allowAllDetails = allowAllDetails;
        this.sourceId = sourceId;
    }

    @Override
    public int getItemViewType(final int position) {
        // A String at position 0 is pre text and any later non-marker String is post text.
        // Example: ["Intro", r1, r2, LOADING_TRACKER, "Footer"] gives types 1, 2, 2, 3, 4.
        Object item = items.get(position);
        if (item instanceof String) {
            return ((String)item).equals(LOADING_TRACKER) ? INCREMENTAL_LOADING_INDICATOR :
                    position == 0 ? PRE_TEXT_INDICATOR : POST_TEXT_INDICATOR;
        }
        return DATA_INDICATOR;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (items.isEmpty()) {
            return;
        }

        // Binding the final element requests the next page, and does so on every bind of that
        // position; in the example above that element is the post text, so the request fires when
        // the footer row is bound.
        if (items.size() - 1 == position && getListener() != null) {
            getListener().onLoadNextPage();
        }
        final Object item = items.get(position);
        // The cast in each case holds because onCreateViewHolder built the holder for the same
        // view type.
        switch (getItemViewType(position)) {
            case INCREMENTAL_LOADING_INDICATOR:
                // Nothing to bind.
                break;
            case PRE_TEXT_INDICATOR:
                ((PreTextViewHolder)holder).bind((String)item, getListener());
                break;
            case POST_TEXT_INDICATOR:
                ((PostTextViewHolder)holder).bind((String)item);
                break;
            case DATA_INDICATOR:
                bindTestResultItem((TestResultViewHolder)holder, position, (TestResult)item);
                break;
            default:
                throw new IllegalStateException("Invalid view type");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void bindTestResultItem(final TestResultViewHolder viewHolder, final int position, final TestResult testResult) {
        viewHolder.bind(testResult, patientContext, position, getListener());
        // If the result can be opened, hook up the on-click listener to open its details
        if (isOpenable(testResult)) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull final View v) {
                    // The model is flagged read before the lookup, so it stays read even if no
                    // Intent is launched; the bold styling only changes on the next bind.
                    testResult.setRead(true);
                    ITestResultDetailComponentAPI testResultDetailComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(
                                ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
                    if (testResultDetailComponentAPI != null) {
                        // categoryName and detailsEnabled are read from the fields at click time,
                        // so a later updateItems changes what an already bound row sends.
                        Intent launchIntent = testResultDetailComponentAPI.createTestResultDetailIntent(patientContext, encounterContext, v.getContext(), testResult.getObjectId(),
                                testResult.getName(), testResult.getOrganization(), categoryName, sourceId, detailsEnabled);
                        if (launchIntent != null) {
                            v.getContext().startActivity(launchIntent);
                        }
                    }
                }
            });
            viewHolder.itemView.setClickable(true);
        } else {
            // Holders are recycled, so a row that is not openable must drop any listener left from
            // an earlier openable result.
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.itemView.setClickable(false);
        }
    }

    private TestResultListener getListener() {
        return (listenerRef == null ? null : (TestResultListener)listenerRef.get());
    }

    private boolean isOpenable(final TestResult testResult) {
        // A result with no organization is openable only when allowAllDetails is true.
        return allowAllDetails || (testResult.getOrganization() != null && testResult.getOrganization().isExternal());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case INCREMENTAL_LOADING_INDICATOR:
                View incrementalLoadingIndicatorView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wp_testresults_incremental_loading_indicator_view, parent, false);
                viewHolder = new RecyclerView.ViewHolder(incrementalLoadingIndicatorView) {};
                break;
            case PRE_TEXT_INDICATOR:
                View preTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_pretext_view, parent, false);
                viewHolder = new PreTextViewHolder(preTextView);
                break;
            case POST_TEXT_INDICATOR:
                View postTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_posttext_view, parent, false);
                viewHolder = new PostTextViewHolder(postTextView);
                break;
            case DATA_INDICATOR:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_list_item, parent, false);
                viewHolder = new TestResultViewHolder(view);
                break;
            default:
                throw new IllegalStateException("Invalid view type");
        }

        return viewHolder;
    }

    public void updateItems(final String preTextString, final String postTextString, final List newItems, final boolean showIncrementalLoadingIndicator, final String newCategory, final Boolean details) {
        items = new ArrayList();

        categoryName = newCategory;
        detailsEnabled = details;

        // When newItems is empty the list stays empty, so the pre text, post text and loading
        // marker are dropped too and getItemCount returns 0.
        if (newItems.size() > 0) {

            // Blank texts are skipped so no empty row appears; the pre text, when present, is
            // always at position 0, which getItemViewType relies on.
            if (!StringUtils.isBlank(preTextString)) {
                items.add(preTextString);
            }

            items.addAll(newItems);

            if (showIncrementalLoadingIndicator) {
                items.add(LOADING_TRACKER);
            }

            if (!StringUtils.isBlank(postTextString)) {
                items.add(postTextString);
            }
        }
        notifyDataSetChanged();
    }

    public final void setListener(final TestResultListener listener) {
        // A null listener is ignored, leaving any earlier reference in place.
        if (listener != null) {
            this.listenerRef = new WeakReference(listener);
        }
    }
}
