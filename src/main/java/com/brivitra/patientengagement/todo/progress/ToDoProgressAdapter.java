/*
 * Feeds a RecyclerView one row per task doc type: an overall header row followed by six progress
 * cells in a fixed order. resetProgress fills the list with blank progress, and updateProgress
 * fills it from a GetProgressServiceResponse; each rebuilds the whole list and then notifies the
 * view. Binding stores the header holder so that setHeaderLoading and setRange can reach it later.
 * Cell binding and header creation both use the count provider, so setCountProvider must be called
 * before rows are bound.
 */
package com.brivitra.patientengagement.todo.progress;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;

import java.util.ArrayList;
import java.util.List;

public class ToDoProgressAdapter extends RecyclerView.Adapter
{
    /**
     * Null until the header row is bound; setHeaderLoading checks for this, but setRange relies on
     * it being set.
     */
    private ProgressHeaderViewHolder headerHolder;
    /**
     * Holds seven entries from construction onward, in the order OVERALL, GENERIC, EDUCATION, MAR,
     * QUESTIONNAIRE, FLOWSHEET, APPOINTMENT.
     */
    private List progressList = new ArrayList<TaskTypeProgress>();
    private TaskCountProvider countProvider;

    public ToDoProgressAdapter()
    {
        // Seeds seven blank rows so the list has content before any service data arrives.
        resetProgress();
    }

    @Override
    public int getItemCount()
    {
        return progressList.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        TaskTypeProgress progressItem = (TaskTypeProgress) progressList.get(position);
        // OVERALL maps to view type 1 (header) and the six listed types map to 2 (cell); any other
        // type gives 0, which fromInt turns into UNKNOWN.
        switch(progressItem.getTaskDocType())
        {
            case OVERALL:
                return ToDoProgressViewType.HEADER.getValue();
            case GENERIC:
            case QUESTIONNAIRE:
            case FLOWSHEET:
            case EDUCATION:
            case MAR:
            case APPOINTMENT:
                return ToDoProgressViewType.TO_DO_PROGRESS_CELL.getValue();
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindProgressViewHolder((ToDoProgressViewHolder) holder, position);
    }

    public boolean hasHeaderHolder()
    {
        return headerHolder != null;
    }

    public void bindProgressViewHolder(ToDoProgressViewHolder holder, int index)
    {
        TaskTypeProgress progress = (TaskTypeProgress) progressList.get(index);
        // The shared bind runs first for every holder; the cell branch then sets progress,
        // watermark and task count.
        holder.bind(progress);

        if(holder instanceof ProgressCellViewHolder)
        {
            ProgressCellViewHolder cellHolder = (ProgressCellViewHolder) holder;
            cellHolder.setProgress(progress);
            cellHolder.setWatermark(TaskInstance.getWatermarkForType(progress.getTaskDocType()));
            // A count provider must already be set, or this line fails on the first cell bind.
            cellHolder.setTaskCount(countProvider.getTaskCount(progress.getTaskDocType()));
        }
        else if(holder instanceof ProgressHeaderViewHolder)
        {
            // Keeps the bound header so that later loading and range updates reach it without a
            // rebind.
            headerHolder = (ProgressHeaderViewHolder) holder;
        }
    }

    @Override
    public ToDoProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ToDoProgressViewHolder holder = null;
        // Converts the int from getItemViewType back into the enum; an unmatched value becomes
        // UNKNOWN, hits the default branch and leaves the holder null.
        ToDoProgressViewType viewTypeEnum = ToDoProgressViewType.fromInt(viewType);

        switch(viewTypeEnum)
        {
            case HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_progress_header_view, parent, false);
                holder = new ProgressHeaderViewHolder(headerView, parent.getContext(), parent);
                // A selection handler is set on the header only when the count provider also
                // implements SegmentedControl.SelectionHandler.
                if(countProvider instanceof  SegmentedControl.SelectionHandler)
                {
                    ((ProgressHeaderViewHolder) holder).setSelectionHandler((SegmentedControl.SelectionHandler) countProvider);
                }
                break;
            case TO_DO_PROGRESS_CELL:
                View progressCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_progress_cell_view, parent, false);
                holder = new ProgressCellViewHolder(progressCell);
                break;
            default:
                break;
        }

        return holder;
    }

    /**
     * Iterate through all the progress responses in the response object and update them in the list
     * @param response The response object giving new progress values from the web service
     */
    public void updateProgress(GetProgressServiceResponse response)
    {
        // A null response or a null list leaves the current rows as they are, but the view is
        // still notified.
        if(response != null && response.getProgressList() != null)
        {
            // Rebuilds the list instead of merging into it; getProgressForType returns a blank
            // entry for any type the response lacks, so all seven rows keep their positions.
            progressList.clear();

            progressList.add(response.getProgressForType(Task.TaskDocType.OVERALL));
            progressList.add(response.getProgressForType(Task.TaskDocType.GENERIC));
            progressList.add(response.getProgressForType(Task.TaskDocType.EDUCATION));
            progressList.add(response.getProgressForType(Task.TaskDocType.MAR));
            progressList.add(response.getProgressForType(Task.TaskDocType.QUESTIONNAIRE));
            progressList.add(response.getProgressForType(Task.TaskDocType.FLOWSHEET));
            progressList.add(response.getProgressForType(Task.TaskDocType.APPOINTMENT));
        }

        notifyDataSetChanged();
    }

    /**
     * Iterate through the task types and reset the progress object attached to each one
     */
    public void resetProgress()
    {
        // Uses the same seven types in the same order as updateProgress, so row positions match in
        // the blank and loaded states.
        progressList.clear();

        progressList.add(new TaskTypeProgress(Task.TaskDocType.OVERALL));
        progressList.add(new TaskTypeProgress(Task.TaskDocType.GENERIC));
        progressList.add(new TaskTypeProgress(Task.TaskDocType.EDUCATION));
        progressList.add(new TaskTypeProgress(Task.TaskDocType.MAR));
        progressList.add(new TaskTypeProgress(Task.TaskDocType.QUESTIONNAIRE));
        progressList.add(new TaskTypeProgress(Task.TaskDocType.FLOWSHEET));
        progressList.add(new TaskTypeProgress(Task.TaskDocType.APPOINTMENT));

        notifyDataSetChanged();
    }

    public void setHeaderLoading(boolean isLoading)
    {
        if(headerHolder != null)
        {
            headerHolder.setLoadingState(isLoading);
        }
    }

    /**
     * Provides the number of tasks that exist for the patient
     */
    public interface TaskCountProvider
    {
        int getTaskCount(Task.TaskDocType taskType);
    }

    /**
     * Sets the task count obtainer class
     *
     * @param taskCountProvider the object providing task count to this adapter
     */
    public void setCountProvider(TaskCountProvider taskCountProvider)
    {
        countProvider = taskCountProvider;
    }

    public void setRange(ToDoProgressDisplayFragment.ProgressRange range)
    {
        // Requires a bound header row; hasHeaderHolder reports whether one exists.
        headerHolder.setRange(range);
    }

    public enum ToDoProgressViewType
    {
        UNKNOWN(0),
        HEADER(1),
        TO_DO_PROGRESS_CELL(2);

        private final int value;

        ToDoProgressViewType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        /**
         * Scans the three constants; any id other than 0, 1 or 2 returns UNKNOWN.
         */
        public static ToDoProgressViewType fromInt(int id)
        {
            for(ToDoProgressViewType currentType : values())
            {
                if(currentType.getValue() == id)
                {
                    return currentType;
                }
            }

            return UNKNOWN;
        }
    }
}
