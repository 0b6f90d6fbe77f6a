/*
 * Inflates a fixed vertical list of six task-kind rows and, on setSummaryItem, shows each row only
 * when the summary item counts tasks of that kind. Each row's text is filled either way. Each row
 * is a container view and a text view looked up by ID in the inflated layout, so the layout must
 * define all twelve IDs.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ToDoSummaryFeedItem;

/**
 * The to-do summary's list of task kinds; a kind shows only when it has tasks.
 */
public class FeedToDoTaskControl extends LinearLayout {

    public FeedToDoTaskControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wp_hmp_feed_todo_summary_task_list, this, true);
    }

    public void setSummaryItem(ToDoSummaryFeedItem item) {
        bindRow(R.id.wp_task_genpat_container, R.id.wp_task_genpat_text, item.getNumGenPatTasks(), item.getGenPatTaskText());
        bindRow(R.id.wp_task_edu_container, R.id.wp_task_edu_text, item.getNumEduTasks(), item.getEduTaskText());
        bindRow(R.id.wp_task_quest_container, R.id.wp_task_quest_text, item.getNumQuestTasks(), item.getQuestTaskText());
        bindRow(R.id.wp_task_appt_container, R.id.wp_task_appt_text, item.getNumAppointmentTasks(), item.getAppointmentTaskText());
        bindRow(R.id.wp_task_flowsheet_container, R.id.wp_task_flowsheet_text, item.getNumFlowsheetTasks(), item.getFlowsheetTaskText());
        bindRow(R.id.wp_task_med_container, R.id.wp_task_med_text, item.getNumMedTasks(), item.getMedTaskText());
    }

    /**
     * A count of zero or less hides the container with GONE, so it takes no space; for example, 0
     * medication tasks removes that row. The text is still set, so a later call with a positive
     * count shows the current text.
     */
    private void bindRow(int containerId, int textId, int count, String text) {
        findViewById(containerId).setVisibility(count > 0 ? VISIBLE : GONE);
        ((TextView) findViewById(textId)).setText(text);
    }
}
