package com.brivitra.patientengagement.todo.component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.tasks.ToDoHostFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;

public class ToDoComponentHostFragment extends Fragment {

    /**
     * Android recreates fragments through this no-argument constructor, so every option travels in
     * the arguments bundle rather than in constructor parameters.
     */
    public ToDoComponentHostFragment() {}

    public static Fragment newInstance(PatientContext patientContext, String taskId, String taskInstant) {
        return buildFragment(patientContext, false, taskId, taskInstant, false, false, false);
    }

    /**
     * Every key is written even when its value is false or empty, so each containsKey check in
     * onActivityCreated succeeds for fragments built here.
     */
    private static Fragment buildFragment(PatientContext patientContext, boolean showToDoChanges, String taskId,
                                          String taskInstant, boolean launchIntoToDos, boolean showManageReminderSettings,
                                          boolean showProgressInsteadOfTodos) {
        Fragment frag = new ToDoComponentHostFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDo_PatientContext", patientContext);
        bundle.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoChange", showToDoChanges);
        bundle.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID", taskId);
        bundle.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant", taskInstant);
        // The launchIntoToDos value is stored under the deepLinkOverdue key and read back as
        // launchIntoActivity.
        bundle.putBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue", launchIntoToDos);
        bundle.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoManageReminders", showManageReminderSettings);
        bundle.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoProgress", showProgressInsteadOfTodos);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * If all three flags are false, this falls through to the deep-link branch with an empty task
     * ID and instant.
     */
    public static Fragment newInstanceWithOptions(PatientContext patientContext, boolean showToDoChanges, boolean showManageReminderSettings, boolean showProgressInsteadOfTodos) {
        return buildFragment(patientContext, showToDoChanges, "", "", false, showManageReminderSettings, showProgressInsteadOfTodos);
    }

    /**
     * Only the overdue flag is set, which makes onActivityCreated choose newActivityInstance.
     */
    public static Fragment newOverdueInstance(PatientContext patientContext) {
        return buildFragment(patientContext, false, "", "", true, false, false);
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no arguments, these defaults send control to the final deep-link branch with empty
        // strings.
        boolean showToDoChanges = false;
        String deepLinkTaskId = "";
        String deepLinkTaskInstant = "";
        boolean launchIntoActivity = false;
        boolean showToDoReminders = false;
        boolean showToDoProgress = false;

        if (getArguments() != null) {
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.showToDoChange")) {
                showToDoChanges = getArguments().getBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoChange");
            }
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID")) {
                deepLinkTaskId = getArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID");
            }
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant")) {
                deepLinkTaskInstant = getArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant");
            }
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue")) {
                launchIntoActivity = getArguments().getBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue");
            }
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.showToDoManageReminders")) {
                showToDoReminders = getArguments().getBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoManageReminders");
            }
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.showToDoProgress")) {
                showToDoProgress = getArguments().getBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoProgress");
            }
        }

        if (getFragmentManager() != null) {
            // Reusing a tagged fragment keeps a recreated host from stacking a second to-do screen
            // on top of the existing one.
            Fragment hostFragment = (ToDoHostFragment) getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            if (hostFragment == null) {
                // The flags are checked in a fixed priority: changes, then overdue, then progress,
                // then reminders. The first true flag wins, so with both showToDoChanges and
                // showProgressInsteadOfTodos true, the changes tab opens.
                if (showToDoChanges) {
                    hostFragment = ToDoHostFragment.newInstance(getPatientContext(), ToDoHostFragment.TodoTabs.TODO_CHANGES_ACTIVITY);
                } else if (launchIntoActivity) {
                    hostFragment = ToDoHostFragment.newActivityInstance(getPatientContext());
                } else if (showToDoProgress) {
                    hostFragment = ToDoHostFragment.newInstance(getPatientContext(), ToDoHostFragment.TodoTabs.TODO_PROGRESS_ACTIVITY);
                } else if (showToDoReminders) {
                    // showManageRemindersOnLoad is called on the new instance before the
                    // transaction below adds it.
                    hostFragment = ToDoHostFragment.newInstanceForContext(getPatientContext());
                    ((ToDoHostFragment)hostFragment).showManageRemindersOnLoad();
                } else {
                    hostFragment = ToDoHostFragment.newDeepLinkInstance(getPatientContext(),
                            ToDoHostFragment.TodoTabs.TODO_ACTIVITY, deepLinkTaskId, deepLinkTaskInstant, false);
                }
            }

            // A fragment that was found by its tag and is already attached is not added again.
            if (!hostFragment.isAdded()) {
                getFragmentManager().beginTransaction()
                        .add(R.id.wp_component_frame, hostFragment, "ToDo.tasks.ToDoHostFragment")
                        .commit();
            }
        }

        // The theme is applied only when both a patient context and its organization are present;
        // otherwise this step is skipped.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            ToDoThemeUtil.setTheme(getContext(), getPatientContext().getOrganization().getTheme());
        }
    }

}
