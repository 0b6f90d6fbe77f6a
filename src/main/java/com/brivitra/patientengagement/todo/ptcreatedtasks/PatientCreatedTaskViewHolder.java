/*
 * Shows one patient-created task as a list row and turns taps on the row, its edit icon or its
 * delete icon into listener calls that carry the row's adapter position. The constructor finds the
 * child views once and listens to both icons and the row. bind refills the texts each time a
 * recycled holder gets a new task. onClick tells the views apart by id, with the row's own id kept
 * as cellId.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.Date;

public class PatientCreatedTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ViewHolderListener callbacks;
    /**
     * Id of the row view, kept so onClick can tell a tap on the row from taps on its icons.
     */
    private final int cellId;
    private final TextView titleView;
    private final TextView timeView;
    private final TextView repetitionView;
    private final TextView dateView;
    private final TextView descriptionView;

    /**
     * Implemented by PatientCreatedTasksAdapter, which passes the positions on to its own
     * callbacks.
     */
    interface ViewHolderListener {
        void onDeleteClicked(int position);
        void onEditClicked(int position);
    }

    PatientCreatedTaskViewHolder(View itemView, ViewHolderListener callbacks) {
        super(itemView);
        this.callbacks = callbacks;
        cellId = itemView.getId();

        titleView = (TextView) itemView.findViewById(R.id.pctTitle);
        timeView = (TextView) itemView.findViewById(R.id.pctTime);
        repetitionView = (TextView) itemView.findViewById(R.id.pctRepetition);
        dateView = (TextView) itemView.findViewById(R.id.pctDate);
        descriptionView = (TextView) itemView.findViewById(R.id.pctDescription);

        ImageView editView = (ImageView) itemView.findViewById(R.id.pctEdit);
        ImageView deleteView = (ImageView) itemView.findViewById(R.id.pctDelete);

        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // The row shares this listener, so a tap on it reaches onClick with cellId and opens edit.
        itemView.setOnClickListener(this);
    }

    public void bind(PatientCreatedTask task) {
        titleView.setText(task.getTitle());

        // Without frequency info the time and repetition views are cleared so this recycled holder
        // does not keep the text from whatever task it showed before.
        if (task.getFrequencyInfo() != null) {
            // The due time is held in seconds, turned into a Date and shown as short hours and
            // minutes.
            Date time = ToDoUtils.secondsToTodayDate(task.getFrequencyInfo().getDueTimeInSeconds());
            timeView.setText(DateUtil.formatDate(time, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
            if (task.isSingleInstance()) {
                repetitionView.setText("");
            } else {
                repetitionView.setText(ToDoUtils.getRecurrenceDescription(this.itemView.getContext(), task));
            }
        } else {
            timeView.setText("");
            repetitionView.setText("");
        }

        // With no next due instant, the done string is shown in place of a date.
        if (task.getNextDueInstant() != null) {
            dateView.setText(this.itemView.getContext().getString(
                R.string.wp_todo_patientcreatedtask_nextduedate,
                DateUtil.formatDate(task.getNextDueInstant(),
                    DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)));
        } else {
            dateView.setText(R.string.wp_todo_patientcreatedtask_done);
        }

        descriptionView.setText(task.getDescription());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pctDelete) {
            // getAdapterPosition can return NO_POSITION (-1) while the row is being removed; the
            // adapter's getTask turns that into null, which the fragment ignores.
            if (callbacks != null) callbacks.onDeleteClicked(getAdapterPosition());
        } else if (v.getId() == R.id.pctEdit || v.getId() == cellId) {
            if (callbacks != null) callbacks.onEditClicked(getAdapterPosition());

        }
    }
}
