/*
 * Renders a single task as a change row: the task's own title, no details, and an icon picked by
 * the task's document type. Bound objects are cast to Task.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;

public class TaskChangeActionRenderer extends ChangeActionRenderer {
    public TaskChangeActionRenderer(Context context) {
        super(context);
    }

    @Override
    public String getDetails(Context context, Object obj) {
        return buildDetails(context, (Task) obj);
    }

    @Override
    public Drawable getIcon(Context context, Object obj) {
        return buildIcon(context, (Task) obj);
    }

    @Override
    public String getTitle(Context context, Object obj) {
        return buildTitle(context, (Task) obj);
    }

    /**
     * A single task row carries no detail text, so null is returned.
     */
    public String buildDetails(Context context, Task task) {
        return null;
    }

    public Drawable buildIcon(Context context, Task task) {
        Drawable icon = null;
        // Each listed document type maps to its own icon, and any other type falls to the general
        // task icon. The type must not be null, because switching on a null enum throws a
        // NullPointerException.
        switch (task.getDocType()) {
            case MAR:
                icon = context.getDrawable(R.drawable.wp_icon_med_task);
                break;
            case FLOWSHEET:
                icon = context.getDrawable(R.drawable.wp_icon_flowsheet_task);
                break;
            case EDUCATION:
                icon = context.getDrawable(R.drawable.wp_icon_education_task);
                break;
            case QUESTIONNAIRE:
                icon = context.getDrawable(R.drawable.wp_icon_questionnaire);
                break;
            case APPOINTMENT:
                icon = context.getDrawable(R.drawable.wp_icon_appointment_task);
                break;
            default:
                icon = context.getDrawable(R.drawable.wp_icon_general_task);
        }
        return icon;
    }

    public String buildTitle(Context context, Task task) {
        return task.getTitle();
    }

}
