/*
 * Shows one medication bucket: a header with the group name and date, a task list, and a mark-all
 * button. All bucket data comes from the parent fragment through the Host interface. The adapter
 * reports progress through onProgressChanged, which asks the host to refresh and then updates the
 * button. Visible task instances go to the host when scrolling comes to rest, and once when the
 * list first becomes visible.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.List;

public class MedsBucketTaskFragment extends Fragment implements ToDoRecycleAdapter.ProgressChangeListener {

    private BottomButton markAllButton;
    private RecyclerView recyclerView;
    private ToDoRecycleAdapter adapter;
    private Host host;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public static String getFragmentTag() {
        return "ToDo.tasks.MedsBucketTaskFragment";
    }

    /**
     * Both arguments are read back later: the patient context in getPatientContext and the future
     * flag in setUpRecyclerView.
     */
    public static MedsBucketTaskFragment newInstance(PatientContext patientContext, boolean showFuture) {
        MedsBucketTaskFragment fragment = new MedsBucketTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putBoolean("ToDo.tasks.MedsBucketTaskFragment.showFuture", showFuture);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onProgressChanged() {
        // The host is asked to refresh only while it still has a bucket, but the button is updated
        // either way.
        if (host.getBucketTask() != null) {
            host.refreshBucket();
        }
        updateMarkAllButton();
    }

    private View.OnClickListener markAllClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            // Completion is left to the adapter, whose change listener is this fragment, so
            // progress updates come back through onProgressChanged.
            adapter.completeMarTasks();
        }
    };

    /**
     * Implemented by the parent fragment. The first two methods supply the bucket and its group
     * model, submitTasks receives the task instances on screen, and refreshBucket is called after
     * progress changes.
     */
    interface Host {
        MedsBucketTask getBucketTask();
        ListItemModel getTaskGroup();
        void submitTasks(List tasks);
        void refreshBucket();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be the parent fragment, not the activity; any other parent throws
        // ClassCastException here.
        if (getParentFragment() instanceof Host) {
            host = (Host) getParentFragment();
        } else {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement " + Host.class.getName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_medsbuckettask_fragment, container, false);
        view.setBackgroundColor(ToDoThemeUtil.getBackgroundColor(getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));

        // If the host, bucket or group is missing, the fragment shows no view at all, and nothing
        // below is set up.
        if (host == null || host.getBucketTask() == null || host.getTaskGroup() == null) {
            return null;
        }
        bindHeader(view);
        setUpRecyclerView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The view is already detached here, so the listener is removed from the window's observer.
        if (layoutListener != null) {
            requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            // Clearing the field makes a later onDestroyView skip the removal.
            layoutListener = null;
        }
        super.onDestroyView();
    }

    private void bindHeader(View medsListDetailsView)
    {
        TextView medName = (TextView)medsListDetailsView.findViewById(R.id.wp_meds_bucket_name);
        TextView date = (TextView)medsListDetailsView.findViewById(R.id.wp_meds_bucket_date);

        // The title uses the bucket's notification group name and the subtitle its group date,
        // formatted as short month, date and year.
        String title = getString(R.string.wp_todo_medscoach_medication_title, ToDoUtils.getNotificationGroupName(host.getBucketTask().getNotificationGroup(), getContext()));
        String subtitle = getString(R.string.wp_todo_medscoach_medication_subtitle_date, DateUtil.formatDate(host.getBucketTask().getGroupDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));

        medName.setText(title);
        date.setText(subtitle);
        medName.setTextColor(ToDoThemeUtil.getHeaderTextColor(getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
        date.setTextColor(ToDoThemeUtil.getHeaderTextColor(getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
    }

    private void setUpRecyclerView(View medsListDetailsView) {
        // Set up RecyclerView
        recyclerView = medsListDetailsView.findViewById(R.id.wp_meds_bucket_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Without arguments, the future flag stays false.
        boolean futureEnabled = false;
        if (getArguments() != null) {
            futureEnabled = getArguments().getBoolean("ToDo.tasks.MedsBucketTaskFragment.showFuture");
        }
        // The due-today flag comes from the bucket and the future flag from the arguments; the
        // other flags are fixed.
        adapter = new ToDoRecycleAdapter(null, this, getPatientContext(), true, host.getBucketTask().isDueToday(), futureEnabled, false, false);
        adapter.setChangeListener(this);
        adapter.setTaskModel(host.getTaskGroup());
        recyclerView.setAdapter(adapter);

        markAllButton = (BottomButton)medsListDetailsView.findViewById(R.id.wp_meds_bucket_markallastaken_button);
        markAllButton.setOnClickListener(markAllClickListener);
        // The button is given the list, which it receives along with the click handler.
        markAllButton.setRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Tasks are submitted only once a drag or fling settles to idle, not while rows
                // are passing by.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                submitVisibleTasks(MedsBucketTaskFragment.this.recyclerView);
            }
        });

        // The tag holds the last seen visibility; starting at INVISIBLE makes the first visible layout submit the tasks
        recyclerView.setTag(4);

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: the tag starts at INVISIBLE (4), so the first layout with the list
                // VISIBLE (0) submits and stores 0. Later layouts skip until the visibility
                // changes and comes back to VISIBLE.
                if (recyclerView.getVisibility() == View.VISIBLE && (int)recyclerView.getTag() != View.VISIBLE) {
                    submitVisibleTasks(recyclerView);
                }
                recyclerView.setTag(recyclerView.getVisibility());
            }
        };
        // Kept in a field so onDestroyView can remove it.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The list is set VISIBLE explicitly so the first layout pass sees a change from the
        // starting tag value.
        recyclerView.setVisibility(View.VISIBLE);
        updateMarkAllButton();
    }

    private void submitVisibleTasks(RecyclerView recyclerView) {
        List visibleTasks = ToDoUtils.getVisibleTaskInstances(recyclerView);
        // A null or empty result submits nothing to the host.
        if (visibleTasks != null && visibleTasks.size() > 0) {
            host.submitTasks(visibleTasks);
        }
    }

    private PatientContext getPatientContext() {
        // Returns null when there are no arguments or no patient context key.
        if (getArguments() == null || !getArguments().containsKey("ToDo_PatientContext")) {
            return null;
        }

        return getArguments().getParcelable("ToDo_PatientContext");
    }

    private void updateMarkAllButton() {
        // Hidden first, so every early return below leaves the button hidden.
        markAllButton.setVisibility(View.GONE);
        if (!ToDoUtils.canPerformAssignedTasksAction(getPatientContext()))
            return;
        if (host == null || host.getBucketTask() == null || !host.getBucketTask().hasActiveInstance() || host.getBucketTask().isFinished()) {
            return;
        }

        // The button is shown when countIncomplete is above zero, but the number on its label
        // comes from countIncompleteMatching(true).
        if (host.getBucketTask().countIncomplete() > 0) {
            markAllButton.setText(getString(R.string.wp_todo_medscoach_marknumtaken_button, String.valueOf(host.getBucketTask().countIncompleteMatching(true))));
            markAllButton.setVisibility(View.VISIBLE);
        }
    }
}
