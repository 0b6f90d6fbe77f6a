/*
 * Lists the same data as the future tasks and differs only in its title; the factory reuses
 * withArguments to return this type.
 */
package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;

/**
 * The list of overdue tasks, opened from the link in today's list.
 */
public class ToDoOverdueTaskFragment extends ToDoFutureTaskFragment {

    public static ToDoOverdueTaskFragment newInstance(PatientContext patientContext) {
        return withArguments(new ToDoOverdueTaskFragment(), patientContext);
    }

    @Override
    protected int getTitle() {
        // Read in the base class's onResume.
        return R.string.wp_todo_overdue_task_list_title;
    }
}
