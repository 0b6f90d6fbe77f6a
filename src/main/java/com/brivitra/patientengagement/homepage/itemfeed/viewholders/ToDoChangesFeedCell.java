/*
 * Fills a feed card that reports to-do list changes: a semibold title, an optional added-tasks
 * row, an optional care-team-contacted row and a watermark. initViews finds the rows and hides
 * them at the start. bindItem then shows each row only when it has something to say, so a recycled
 * cell never shows the rows of a previous item.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ToDoChangesFeedItem;

public class ToDoChangesFeedCell extends FeedCell {
    private LinearLayout addedTasksContainer;
    private LinearLayout contactedContainer;
    private TextView contactedText;
    private TextView addedTasksText;
    private ImageView watermark;

    public ToDoChangesFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToDoChangesFeedCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindItem(AbstractFeedItem feedItem) {
        super.bindItem(feedItem);
        if (feedItem instanceof ToDoChangesFeedItem) {
            ToDoChangesFeedItem todoChangesFeedItem = (ToDoChangesFeedItem) feedItem;

            displayText.setSemiBoldText(todoChangesFeedItem.getTitleDisplayText());

            // Blank added-tasks text, whether null, empty or whitespace by the StringUtils check,
            // hides the whole container rather than showing an empty row.
            if (!StringUtils.isBlank(todoChangesFeedItem.getAddedTasksText())) {
                addedTasksContainer.setVisibility(VISIBLE);
                addedTasksText.setText(todoChangesFeedItem.getAddedTasksText());
            } else {
                addedTasksContainer.setVisibility(GONE);
            }

            // Explicit contacted text takes priority over the notification flags. For example,
            // with blank text and both clinic and PCP flags set, the clinic string is shown,
            // because the clinic check comes first.
            if (!StringUtils.isBlank(todoChangesFeedItem.getContactedText())) {
                contactedContainer.setVisibility(VISIBLE);
                contactedText.setText(todoChangesFeedItem.getContactedText());
            } else if (todoChangesFeedItem.isClinicNotified() || todoChangesFeedItem.isPcpNotified()) {
                contactedContainer.setVisibility(VISIBLE);
                if (todoChangesFeedItem.isClinicNotified()) {
                    contactedText.setText(getContext().getResources().getString(R.string.wp_homepage_todo_changes_clinic_contacted));
                } else {
                    contactedText.setText(getContext().getResources().getString(R.string.wp_homepage_todo_changes_pcp_contacted));
                }
            } else {
                // With no text and neither flag set, the row is hidden.
                contactedContainer.setVisibility(GONE);
            }
            // Watermark visibility is set both ways on every bind, so a recycled cell cannot keep
            // a stale watermark.
            if (!todoChangesFeedItem.shouldShowWatermark()) {
                watermark.setVisibility(View.GONE);
            } else {
                watermark.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        addedTasksContainer = (LinearLayout) findViewById(R.id.wp_todo_added_tasks_container);
        contactedContainer = (LinearLayout) findViewById(R.id.wp_todo_clinician_contacted_container);
        addedTasksText = (TextView) findViewById(R.id.wp_todo_added_tasks_text);
        contactedText = (TextView) findViewById(R.id.wp_todo_care_team_contacted_text);
        // Both rows start hidden, so a cell that is shown before bindItem runs shows neither one.
        addedTasksContainer.setVisibility(GONE);
        contactedContainer.setVisibility(GONE);
        watermark = (ImageView) findViewById(R.id.wp_watermark);
    }
}
