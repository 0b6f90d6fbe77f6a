package com.brivitra.patientengagement.todo.changes;

import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.MessageSentChangeAction;
import com.brivitra.patientengagement.todo.models.TasksAddedChangeAction;
import com.brivitra.patientengagement.todo.models.ToDoChange;

import java.util.List;

/**
 * A viewholder for the todo changes
 */
public class ChangeViewHolder extends ChangeBaseViewHolder {

    private LinearLayout container;
    private View unreadIndicator;
    private PatientContext patientContext;

    public ChangeViewHolder(View itemView, PatientContext patientContext) {
        super(itemView);
        container = (LinearLayout)itemView.findViewById(R.id.wp_todo_change_container);
        unreadIndicator = itemView.findViewById(R.id.wp_unread_view);
        this.patientContext = patientContext;
    }

    @Override
    public void bind(Object item) {
        bindChange((ToDoChange) item);
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        container.setOnClickListener(listener);
    }

    public void bindChange(ToDoChange todoChange) {
        // Recycled holders still contain the views of the change they showed before, so without
        // this clear the action views would pile up across binds.
        container.removeAllViews();

        List sentMessages = todoChange.getActionsOfType(MessageSentChangeAction.class);
        List healthReminders = todoChange.getActionsOfType(TasksAddedChangeAction.class);

        // All task-added actions share a single renderer, while message-sent actions below get one
        // renderer each; for example two reminders and three messages give 1 + 3 = 4 child views.
        if (healthReminders.size() > 0) {
            ChangeActionRenderer healthRemindersAddedActionRenderer =
                    new TasksAddedChangeActionRenderer(container.getContext());
            healthRemindersAddedActionRenderer.bind(healthReminders);
            container.addView(healthRemindersAddedActionRenderer.getView());
        }

        for (MessageSentChangeAction action : (List<MessageSentChangeAction>) sentMessages) {
            ChangeActionRenderer renderer =
                    new MessageSentChangeActionRenderer(container.getContext());
            renderer.bind(action);
            container.addView(renderer.getView());
        }

        // The branded colour is applied only when a theme is set; otherwise the indicator keeps
        // the background it already has.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            unreadIndicator.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR));
        }
        // INVISIBLE rather than GONE keeps the indicator's space, so row content does not shift
        // between read and unread rows.
        unreadIndicator.setVisibility(todoChange.isViewedByUser() ? View.INVISIBLE : View.VISIBLE);
    }

}
