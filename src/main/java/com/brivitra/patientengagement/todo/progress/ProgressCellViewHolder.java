/*
 * Binds one task type's row of the progress tab. bind sets only the category title from the doc
 * type. setProgress, setTaskCount and setWatermark each fill their own parts separately: the
 * fraction text, bar and checkmark; the due-today text; and the image.
 */
package com.brivitra.patientengagement.todo.progress;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;

/**
 * One task type's row of the progress tab: its completed share of the range and the number of its
 * tasks due today.
 */
public class ProgressCellViewHolder extends ToDoProgressViewHolder {
    private final TextView titleView;
    private final TextView fractionView;
    private final TextView dueTodayView;
    private final ProgressBar progressBar;
    private final ImageView checkmark;
    private final ImageView watermark;

    public ProgressCellViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.wp_todo_progress_title_category);
        fractionView = view.findViewById(R.id.wp_todo_progress_fraction_text);
        dueTodayView = view.findViewById(R.id.wp_todo_progress_cell_due_today);
        progressBar = view.findViewById(R.id.wp_todo_progress_cell_progress_bar);
        checkmark = view.findViewById(R.id.wp_todo_progress_bar_checkmark);
        watermark = view.findViewById(R.id.wp_todo_progress_category_watermark_image);
    }

    @Override
    public void bind(Object progressObject) {
        TaskTypeProgress progress = (TaskTypeProgress) progressObject;
        titleView.setText(getCategoryTitle(progress.getTaskDocType()));
    }

    /**
     * MAR maps to the medications title; any doc type without its own case gets the general title.
     */
    private static int getCategoryTitle(Task.TaskDocType type) {
        switch (type) {
            case MAR:
                return R.string.wp_todo_progress_category_medications;
            case EDUCATION:
                return R.string.wp_todo_progress_category_education;
            case QUESTIONNAIRE:
                return R.string.wp_todo_progress_category_questionnaires;
            case FLOWSHEET:
                return R.string.wp_todo_progress_category_readings;
            case APPOINTMENT:
                return R.string.wp_todo_progress_category_appointments;
            default:
                return R.string.wp_todo_progress_category_general;
        }
    }

    public void setProgress(TaskTypeProgress progress) {
        // The completed and total counts fill the fraction string's two placeholders, in that
        // order.
        fractionView.setText(itemView.getContext().getString(R.string.wp_todo_progress_fraction,
                progress.getCompleteTasks(), progress.getTotalTasks()));
        float fraction = progress.getProgressFraction();
        // The bar takes a whole percent: for example, a fraction of 0.666 becomes 67, and NaN
        // gives 0.
        progressBar.setProgress(Float.isNaN(fraction) ? 0 : Math.round(fraction * 100));
        // The checkmark needs at least one task, so an empty range never shows as complete; a
        // completed count above the total still counts as done. For example, 3 of 3 shows it and 0
        // of 0 hides it.
        checkmark.setVisibility(progress.getTotalTasks() > 0 && progress.getCompleteTasks() >= progress.getTotalTasks() ? View.VISIBLE : View.GONE);
    }

    public void setWatermark(int drawable) {
        watermark.setImageResource(drawable);
    }

    public void setTaskCount(int count) {
        // The count both picks the plural form and fills the text's number placeholder.
        dueTodayView.setText(itemView.getResources().getQuantityString(R.plurals.wp_todo_progress_due_today, count, count));
    }
}
