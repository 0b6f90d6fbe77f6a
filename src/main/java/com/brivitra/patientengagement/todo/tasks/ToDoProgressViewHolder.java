/*
 * View holder for the progress card: bind casts the item to TaskCounts and picks one of three
 * layouts from its counts. With no tasks it shows only the no-tasks text; with every task
 * completed it shows the thumbs-up area with a message chosen by remaining; otherwise it shows the
 * arc, whose percent comes from the summary model rather than from the counts. Colours for the
 * current time of day are applied in the constructor and again at the end of each bind.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;

/**
 * View Holder for the Task Progress card.
 *
 * Presentation model is TaskCounts class.
 */

public class ToDoProgressViewHolder extends BaseTaskViewHolder {

    private LinearLayout thumbContainer;
    private ArcProgress progressArc;
    private LinearLayout progressContainer;
    private ImageView thumbsUp;
    private TextView headerText;
    private TextView detailsText;
    private TextView noTasksText;

    public ToDoProgressViewHolder(View itemView) {
        super(itemView);

        thumbContainer = itemView.findViewById(R.id.thumbContainer);
        headerText = itemView.findViewById(R.id.wp_header_text);
        detailsText = itemView.findViewById(R.id.wp_details_text);
        noTasksText = itemView.findViewById(R.id.wp_no_tasks_text);
        thumbsUp = itemView.findViewById(R.id.wp_thumbs_up);
        progressContainer = itemView.findViewById(R.id.progressContainer);

        TextView progressTitle = itemView.findViewById(R.id.progressTitle);
        // The title and arc colours are set only here, so they keep the time-of-day theme from
        // when the holder was created, unlike the texts recoloured in bindTaskCounts.
        progressTitle.setTextColor(ToDoThemeUtil.getHeaderTextColor(itemView.getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));

        progressArc = (ArcProgress) itemView.findViewById(R.id.progressArc);
        progressArc.setTextColor(ToDoThemeUtil.getHeaderTextColor(itemView.getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
        progressArc.setFinishedStrokeColor(ToDoThemeUtil.getHeaderTextColor(itemView.getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
        progressArc.setUnfinishedStrokeColor(ToDoThemeUtil.getAccentColor(itemView.getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
        progressArc.setBottomText((itemView.getContext().getString(R.string.wp_todo_complete)));
    }

    @Override
    public void bind(Object item, ListItemModel model) {
        // The adapter must pass a TaskCounts item here, or the cast throws ClassCastException.
        bindTaskCounts((TaskCounts) item, model);
    }

    public void bindTaskCounts(TaskCounts item, ListItemModel summary) {
        TaskCounts taskCounts = item;

        int total = taskCounts.getTotal();
        int completed = taskCounts.getCompleted();
        int remaining = taskCounts.getRemaining();

        // A zero or negative total falls into the no-tasks branch.
        if (total > 0) {
            // add work completed message to card.
            noTasksText.setVisibility(View.GONE);

            // completed equal to total shows the finished layout even when remaining is non-zero;
            // remaining only picks the wording, so TaskCounts(3, 3, 0) gives the nice-work texts
            // and TaskCounts(3, 3, 1) the thanks texts.
            if (completed == total) {
                // if all tasks are completed
                progressContainer.setVisibility(View.GONE);
                thumbContainer.setVisibility(View.VISIBLE);
                thumbsUp.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.VISIBLE);
                detailsText.setVisibility(View.VISIBLE);
                if (remaining == 0) {
                    headerText.setText(R.string.wp_todo_nice_work);
                    detailsText.setText(R.string.wp_todo_tasks_completed);
                }
                else {
                    headerText.setText(R.string.wp_todo_thanks);
                    detailsText.setText(R.string.wp_todo_no_more_tasks);
                }
            }
            else {
                // if there is remaining work
                progressContainer.setVisibility(View.VISIBLE);
                // The summary's percent is rounded before display, so 66.6 becomes 67.0 and the
                // accessibility text reads 67.
                float percent = Math.round(summary.getProgressPercent());
                progressArc.setProgress(percent);
                thumbContainer.setVisibility(View.GONE);

                // Only this branch updates the content description, so the arc keeps its last text
                // while hidden.
                String accText = itemView.getContext().getString(R.string.wp_todo_progressArc_accessibilityText, String.valueOf((int) percent));
                progressArc.setContentDescription(accText);
            }
        }
        else {
            // if there are no tasks
            progressContainer.setVisibility(View.GONE);
            thumbContainer.setVisibility(View.GONE);
            noTasksText.setVisibility(View.VISIBLE);
            noTasksText.setText(R.string.wp_todo_no_tasks_today);
        }

        // Recoloured on every bind so the texts and the thumbs-up icon follow the current time of
        // day when the holder is reused.
        headerText.setTextColor(ToDoThemeUtil.getHeaderTextColor(itemView.getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
        detailsText.setTextColor(ToDoThemeUtil.getHeaderTextColor(itemView.getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
        noTasksText.setTextColor(ToDoThemeUtil.getHeaderTextColor(itemView.getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
        UiUtil.applyColorFilter(thumbsUp.getDrawable(), ToDoThemeUtil.getHeaderTextColor(itemView.getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
    }
}
