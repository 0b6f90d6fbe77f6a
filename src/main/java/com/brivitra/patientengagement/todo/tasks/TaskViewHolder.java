/*
 * Binds one RecyclerView row for every kind of item in the to-do list. The constructor looks up
 * views by cell type and wires clicks that report only the adapter position to an
 * ItemClickListener, so the listener must map positions back to items. bind then picks the title,
 * subtitle and icon by the item's runtime class and labels the buttons. Views that a layout lacks
 * come back null and are skipped throughout.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.MedsGroupTask;
import com.brivitra.patientengagement.todo.models.ScheduledEvent;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

/**
 * A row of the to-do list: a day header, a footer, or an item with its title, detail and, by cell
 * type, up to two action buttons. A tap on the row opens the item; the first button completes it
 * (an appointment's single button starts its check-in) and the second skips or undoes it.
 */
public class TaskViewHolder extends BaseTaskViewHolder {

    /**
     * Receives the actions on a row by its position in the list.
     */
    public interface ItemClickListener {
        /**
         * Positions come from getAdapterPosition and can be RecyclerView.NO_POSITION (-1) while
         * the row is being removed or laid out.
         */
        void onItemClick(int position);

        void onItemComplete(int position);

        void onItemToggle(int position);
    }

    private final ToDoRecycleAdapter.ToDoViewCellTypes cellType;
    private final PatientContext patientContext;
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView iconView;
    private final Button firstButton;
    private final Button secondButton;

    public TaskViewHolder(View itemView, ToDoRecycleAdapter.ToDoViewCellTypes cellType, final ItemClickListener listener, PatientContext patientContext) {
        super(itemView);
        this.cellType = cellType;
        this.patientContext = patientContext;
        // Headers and footers use their own text view ids, so one field serves all three layouts.
        titleView = itemView.findViewById(cellType == ToDoRecycleAdapter.ToDoViewCellTypes.CELL_HEADER ? R.id.wp_header_text
                : cellType == ToDoRecycleAdapter.ToDoViewCellTypes.CELL_FOOTER ? R.id.wp_footer_text : R.id.wp_title_label);
        subtitleView = itemView.findViewById(R.id.wp_subtitle_label);
        iconView = itemView.findViewById(R.id.wp_icon);
        firstButton = itemView.findViewById(R.id.wrap_button_one);
        secondButton = itemView.findViewById(R.id.wrap_button_two);

        // Header and footer rows get no row click, so they cannot be opened.
        if (cellType != ToDoRecycleAdapter.ToDoViewCellTypes.CELL_HEADER && cellType != ToDoRecycleAdapter.ToDoViewCellTypes.CELL_FOOTER) {
            itemView.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));
        }
        if (firstButton != null) {
            firstButton.setOnClickListener(v -> {
                // In a CELL_ACTION_ONE row the first button sends a toggle, not a complete.
                if (TaskViewHolder.this.cellType == ToDoRecycleAdapter.ToDoViewCellTypes.CELL_ACTION_ONE) {
                    listener.onItemToggle(getAdapterPosition());
                } else {
                    listener.onItemComplete(getAdapterPosition());
                }
            });
        }
        if (secondButton != null) {
            // The second button always toggles, whatever the cell type.
            secondButton.setOnClickListener(v -> listener.onItemToggle(getAdapterPosition()));
        }
    }

    @Override
    public void bind(Object item, ListItemModel groupModel) {
        Context context = itemView.getContext();
        String title;
        // A null subtitle and a zero icon are the defaults for kinds that set neither, so a
        // recycled row hides the previous item's subtitle and icon.
        CharSequence subtitle = null;
        int icon = 0;
        if (item instanceof ToDoDayHeader) {
            title = ((ToDoDayHeader) item).getDisplayText(context);
            // The header colour follows the current time of day, read at bind time.
            titleView.setTextColor(ToDoThemeUtil.getHeaderTextColor(context, ToDoThemeUtil.getCurrentTimeOfDay()));
        } else if (item instanceof StatementListAdapter) {
            title = ((StatementListAdapter) item).getStatement();
        } else if (item instanceof ScheduledEvent) {
            title = ((ScheduledEvent) item).getDisplayText(context);
        } else {
            title = ToDoUtils.getItemTitle(item, context, patientContext);
            if (item instanceof TaskInstance) {
                TaskInstance instance = (TaskInstance) item;
                subtitle = instance.getStatusLabel(context);
                // The icon depends on the document type, task status and education status; a zero
                // result hides the icon.
                icon = TaskInstance.getCompletionIcon(instance.getDocType(), instance.getTaskStatus(), instance.getEducationStatus());
            } else if (item instanceof MedsBucketTask) {
                subtitle = ((MedsBucketTask) item).getStatusMessage(context);
            } else if (item instanceof MedsGroupTask) {
                subtitle = ((MedsGroupTask) item).getInstructionText(context);
                // A medication group has no education status, so null is passed.
                icon = TaskInstance.getCompletionIcon(((MedsGroupTask) item).getTaskInfo().getDocType(), ((MedsGroupTask) item).getStatus(), null);
            } else if (item instanceof Appointment) {
                subtitle = ToDoUtils.AppointmentDisplayUtils.getAppointmentTimeLabel(context, (Appointment) item);
            } else if (item instanceof HealthAdvisory) {
                subtitle = ((HealthAdvisory) item).getStatusText();
            }
        }
        titleView.setText(title);
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            // An empty subtitle is hidden just like a null one.
            subtitleView.setVisibility(subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE);
        }
        if (iconView != null) {
            if (icon != 0) {
                // The image is replaced only for a real icon; for 0 the view is hidden, so the old
                // image is not seen.
                iconView.setImageResource(icon);
            }
            iconView.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        }
        if (firstButton != null) {
            // Appointments get the check-in label, health advisories the view label and every
            // other item the done label.
            firstButton.setText(item instanceof Appointment ? R.string.wp_todo_action_echeckin
                    : item instanceof HealthAdvisory ? R.string.wp_todo_action_view : R.string.wp_todo_action_done);
        }
        if (secondButton != null) {
            // Health advisories get the schedule label on the second button; all other items get
            // skip.
            secondButton.setText(item instanceof HealthAdvisory ? R.string.wp_todo_action_schedule : R.string.wp_todo_action_skip);
        }
    }
}
