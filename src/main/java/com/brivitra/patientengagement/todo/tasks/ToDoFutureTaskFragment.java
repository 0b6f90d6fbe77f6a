/*
 * Shows a RecyclerView over an adapter set from outside, which may arrive before or after the view
 * exists. setTaskAdapter stores the adapter and attaches it at once if the list is already built,
 * and onCreateView attaches whatever is stored. resetToLoading and refreshTasks hide and show the
 * list around a data change, and neither touches the view while it is gone.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;

/**
 * The list of future tasks, opened from the link in today's list. It shows the adapter that the
 * task fragment hands it, so it lists the same data.
 */
public class ToDoFutureTaskFragment extends Fragment {

    private ToDoRecycleAdapter taskAdapter;
    private RecyclerView recyclerView;

    public static ToDoFutureTaskFragment newInstance(PatientContext patientContext) {
        return withArguments(new ToDoFutureTaskFragment(), patientContext);
    }

    /**
     * Generic, so the overdue subclass gets its own type back with the same argument bundle.
     */
    static <T extends ToDoFutureTaskFragment> T withArguments(T fragment, PatientContext patientContext) {
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    protected int getTitle() {
        return R.string.wp_todo_future_task_list_title;
    }

    public void setTaskAdapter(ToDoRecycleAdapter adapter) {
        this.taskAdapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * INVISIBLE keeps the list's space in the layout while loading, unlike GONE.
     */
    public void resetToLoading() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    public void refreshTasks() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (taskAdapter != null) {
            // notifyDataSetChanged rebinds every visible row rather than tracking single changes.
            taskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is the whole view, built in code with no layout file.
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setBackgroundColor(ToDoThemeUtil.getBackgroundColor(inflater.getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
        recyclerView.setAdapter(taskAdapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the title on every resume lets a subclass's getTitle win and sets it again each
        // time the list is shown.
        getActivity().setTitle(getTitle());
    }

    /**
     * Gives the to-do screen below back to accessibility once this list closes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes later adapter, loading and refresh calls skip a view that
        // no longer exists.
        recyclerView = null;
        Fragment host = getFragmentManager() == null ? null : getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        if (host instanceof ToDoHostFragment) {
            ((ToDoHostFragment) host).setAccessibilityEnabled(true);
        }
    }
}
