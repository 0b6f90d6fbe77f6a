/*
 * Fills a to-do summary card in one of two layouts, chosen by whether the item has a title. With a
 * title, it shows the task list with a progress view. Without one, it shows an arc gauge of
 * percent complete, coloured with the organization's branded tint when a theme is present.
 * initViews must run first, because it looks up the views that bindItem writes to. The colour
 * fields are per-cell state and are reused across binds.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedToDoTaskControl;
import com.brivitra.patientengagement.homepage.itemfeed.views.ToDoSummaryProgressView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ToDoSummaryFeedItem;

/**
 * A FeedCell for a ToDoSummaryFeedItem, showing a summary of the tasks in a user's ToDo list.
 */
public class ToDoSummaryFeedCell extends FeedCell {
    /**
     * These are the default arc colours, used until a theme overrides them. For example,
     * unfinishedColor is 0.27*255+0.5=69.35→69 (0x45), 0.67*255+0.5→171 (0xAB), 0.95*255+0.5→242
     * (0xF2), giving 0xFF45ABF2.
     */
    private int unfinishedColor = toArgbColor(0.27f, 0.67f, .95f);
    private int finishedColor = toArgbColor(0.05f, 0.41f, .67f);

    private FeedToDoTaskControl taskControl;
    private ToDoSummaryProgressView progressView;
    private LinearLayout taskListContainer;
    private ImageView watermark;

    public ToDoSummaryFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToDoSummaryFeedCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Converts 0..1 channel fractions to an opaque ARGB int. Adding 0.5 before the int cast rounds
     * to the nearest 0..255 value. Alpha is always 0xFF, and inputs are expected to stay within
     * 0..1 so that each channel fits its 8 bits.
     */
    private static int toArgbColor(float r, float g, float b) {
        return 0xFF000000 | ((int) (r * 255.0f + 0.5f) << 16)
                | ((int) (g * 255.0f + 0.5f) << 8)
                | (int) (b * 255.0f + 0.5f);
    }

    @Override
    public void bindItem(AbstractFeedItem feedItem) {
        super.bindItem(feedItem);
        if (feedItem instanceof ToDoSummaryFeedItem) {
            ToDoSummaryFeedItem toDoSummaryFeedItem =(ToDoSummaryFeedItem) feedItem;
            String title = toDoSummaryFeedItem.getTitleDisplayText();
            // A null title selects the arc layout. Any non-null title, even an empty one, selects
            // the list layout.
            if (title != null) {
                taskListContainer.setVisibility(VISIBLE);
                // The arc is hidden here because this cell may have been bound to an untitled item
                // earlier.
                findViewById(R.id.wp_todo_summary_progress_arc).setVisibility(GONE);
                displayText.setSemiBoldText(title);
                taskControl.setSummaryItem(toDoSummaryFeedItem);

                // The progress view is given the raw done and total counts plus the completed
                // text.
                progressView.setProgress(toDoSummaryFeedItem.getDoneTasks(),
                    toDoSummaryFeedItem.getTotalTasks(),
                    toDoSummaryFeedItem.getCompletedText());
            } else {
                // This branch hides the task list and shows the arc. The title branch restores
                // their visibility when a recycled cell is rebound.
                taskListContainer.setVisibility(GONE);
                ArcProgress arcProgress = (ArcProgress) findViewById(R.id.wp_todo_summary_progress_arc);
                arcProgress.setVisibility(VISIBLE);
                arcProgress.setBottomText(getResources().getString(R.string.wp_homepage_todo_summary_completed));
                OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
                // The theme colours replace the fields only when both organization and theme are
                // non-null. Because the fields are overwritten, later binds of this cell keep the
                // branded colours even if the theme becomes unavailable.
                if (orgContext.getOrganization() != null && orgContext.getOrganization().getTheme() != null) {
                    finishedColor = orgContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                    // The unfinished stroke is the branded colour at alpha 76 of 255, about 30%
                    // opacity.
                    unfinishedColor = ColorUtils.setAlphaComponent(finishedColor, 76);
                }
                arcProgress.setTextColor(finishedColor);
                arcProgress.setFinishedStrokeColor(finishedColor);
                arcProgress.setUnfinishedStrokeColor(unfinishedColor);
                // The completion percentage is rounded to the nearest whole number for the arc, so
                // 66.5 becomes 67.
                arcProgress.setProgress(Math.round(toDoSummaryFeedItem.getCompletionPercentage()));
            }
            // The watermark is set on every bind in both layouts, so a recycled cell cannot carry
            // over the previous item's watermark.
            if (!toDoSummaryFeedItem.shouldShowWatermark()) {
                watermark.setVisibility(View.GONE);
            } else {
                watermark.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        taskListContainer = (LinearLayout) findViewById(R.id.wp_todo_summary_card_item_list);
        taskControl = (FeedToDoTaskControl) findViewById(R.id.wp_hmp_todo_summary_list_display);
        progressView = (ToDoSummaryProgressView) findViewById(R.id.wp_todo_progress);
        watermark = (ImageView) findViewById(R.id.wp_watermark);
    }
}
