/*
 * Renders one summary row for tasks-added actions: a fixed title, the general task icon, and a
 * detail block listing every added task. The bound object is a list of TasksAddedChangeAction.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TasksAddedChangeAction;

import java.util.List;

public class TasksAddedChangeActionRenderer extends ChangeActionRenderer {
    public TasksAddedChangeActionRenderer(Context context) {
        super(context);
    }

    @Override
    public String getDetails(Context context, Object obj) {
        return buildDetails(context, (List<TasksAddedChangeAction>) obj);
    }

    @Override
    public Drawable getIcon(Context context, Object obj) {
        return buildIcon(context, (List<TasksAddedChangeAction>) obj);
    }

    @Override
    public String getTitle(Context context, Object obj) {
        return buildTitle(context, (List<TasksAddedChangeAction>) obj);
    }

    public String buildDetails(Context context, List<TasksAddedChangeAction> tasks) {
        // Walks each action and each of its tasks, formatting every task title through the detail
        // string and joining the results with newlines. For example, two actions holding two tasks
        // and one task give three lines, and an empty list gives an empty string.
        StringBuilder details = new StringBuilder();
        for (int j = 0; j < tasks.size(); j++) {
            for (int i = 0; i < tasks.get(j).getTasks().size(); i++) {
                if (details.length() > 0) {
                    details.append("\n");
                }
                // getTasks() is used without an element type, so each element is cast to Task.
                String title = ((Task) tasks.get(j).getTasks().get(i)).getTitle();
                details.append(context.getResources().getString(R.string.wp_todo_change_task_added_detail, title));
            }
        }
        return details.toString();
    }

    public Drawable buildIcon(Context context, List<TasksAddedChangeAction> tasks) {
        return context.getDrawable(R.drawable.wp_icon_general_task);
    }

    public String buildTitle(Context context, List<TasksAddedChangeAction> tasks) {
        return context.getResources().getString(R.string.wp_todo_change_task_added_title);
    }

}
