/*
 * Sets up and binds the progress tab's header. The constructor colours the overall progress arc
 * and fills the range control with three labels. bind sets the arc's percent, and the setters
 * connect the control's handler, selection and touch state.
 */
package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;

import java.util.Arrays;

/**
 * The header of the progress tab: the overall progress arc and the control choosing the range.
 */
public class ProgressHeaderViewHolder extends ToDoProgressViewHolder {
    private final ArcProgress progressArc;
    private final SegmentedControl rangeControl;

    public ProgressHeaderViewHolder(View view, Context context, ViewGroup parent) {
        super(view);
        progressArc = view.findViewById(R.id.wp_todo_progress_header_arc);
        rangeControl = view.findViewById(R.id.wp_header_segmented_control_id);
        // Colours follow the time of day at construction and are not updated again by this holder.
        int textColor = ToDoThemeUtil.getHeaderTextColor(context, ToDoThemeUtil.getCurrentTimeOfDay());
        progressArc.setTextColor(textColor);
        progressArc.setFinishedStrokeColor(textColor);
        progressArc.setUnfinishedStrokeColor(ToDoThemeUtil.getAccentColor(context, ToDoThemeUtil.getCurrentTimeOfDay()));
        progressArc.setBottomText(context.getString(R.string.wp_todo_complete));
        // Segment order is week, month, then three months; setRange passes range.getValue() to the
        // control as the selection, which is read against this order.
        rangeControl.setSegments(Arrays.asList(context.getString(R.string.wp_todo_progress_range_week),
                context.getString(R.string.wp_todo_progress_range_month),
                context.getString(R.string.wp_todo_progress_range_three_months)));
        rangeControl.setTintColor(textColor);
    }

    @Override
    public void bind(Object progressObject) {
        // Converts the fraction to a whole percent; for example, 0.425 rounds to 43.
        progressArc.setProgress(Math.round(((TaskTypeProgress) progressObject).getProgressFraction() * 100));
    }

    public void setSelectionHandler(SegmentedControl.SelectionHandler handler) {
        rangeControl.setHandler(handler);
    }

    public void setRange(ToDoProgressDisplayFragment.ProgressRange range) {
        rangeControl.setSelection(range.getValue());
    }

    /**
     * The range can be changed only once the progress is loaded.
     */
    public void setLoadingState(boolean loaded) {
        // Touch is turned off until the progress is loaded, and back on once it is.
        if (loaded) {
            rangeControl.enableTouch();
        } else {
            rangeControl.disableTouch();
        }
    }
}
