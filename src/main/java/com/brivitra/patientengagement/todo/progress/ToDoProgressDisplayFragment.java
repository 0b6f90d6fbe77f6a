package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;

/**
 * Shows the patient's progress by range; the parent fragment has to supply the data as a
 * ProgressDataProvider.
 */
public class ToDoProgressDisplayFragment extends Fragment implements SegmentedControl.SelectionHandler, ToDoProgressAdapter.TaskCountProvider
{
    private ToDoProgressAdapter adapter;
    private ProgressDataProvider dataProvider;
    private ProgressRange range;
    private boolean showErrorToasts = false;
    private GifView headerAnimation;

    /**
     * Creates a new instance of the progress display fragment, setting the patient context in the bundle
     * @param patientContext the context of the patient viewing their progress
     * @return the ready to use instance of the progress display fragment
     */
    public static ToDoProgressDisplayFragment newInstance(PatientContext patientContext)
    {
        ToDoProgressDisplayFragment toDoProgressFragment = new ToDoProgressDisplayFragment();
        // Sets the range on the instance only, not in the bundle, so onCreateView falls back to
        // LAST_WEEK when it is null.
        toDoProgressFragment.range = ProgressRange.LAST_WEEK;
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        toDoProgressFragment.setArguments(args);
        return toDoProgressFragment;
    }

    public void setShowErrorToasts(boolean showErrorToasts)
    {
        this.showErrorToasts = showErrorToasts;
    }

    @Override
    public int getTaskCount(Task.TaskDocType taskDocType)
    {
        int taskCount = 0;
        if(taskDocType == Task.TaskDocType.GENERIC)
        {
            // The GENERIC row also counts LINK tasks, since no row of its own shows them.
            taskCount = dataProvider.getTaskCountForType(Task.TaskDocType.GENERIC) + dataProvider.getTaskCountForType(Task.TaskDocType.LINK);
        }
        else
        {
            taskCount = dataProvider.getTaskCountForType(taskDocType);
        }
        return taskCount;
    }

    /**
     * While the current range loads, its header shows loading.
     */
    public void setProgressLoading(boolean requestInProgress, ProgressRange loadingRange)
    {
        if(adapter != null && loadingRange == range)
        {
            adapter.setHeaderLoading(!requestInProgress);
        }
    }

    /**
     * Shows the loaded progress of a range, or its failure.
     */
    public void setProgressVisible(boolean visible, ProgressRange loadedRange)
    {
        if(adapter == null)
        {
            return;
        }
        if(visible)
        {
            onProgressLoaded(true, loadedRange);
        }
        else
        {
            onProgressLoadFailed(true, loadedRange);
        }
    }

    /**
     * Resets the displayed progress if the failed load was for the current range
     * @param loaded whether to update the header state
     * @param failedRange the date range whose load failed
     */
    public void onProgressLoadFailed(boolean loaded, ProgressRange failedRange)
    {
        // A failure for a range other than the one showing leaves the displayed progress alone.
        if(failedRange == range)
        {
            adapter.resetProgress();

            if(showErrorToasts)
            {
                ToastUtil.makeText(getContext(), getString(R.string.wp_todo_progress_error_loading_task_data), 3).show();
            }
        }

        if(loaded)
        {
            adapter.setHeaderLoading(true);
        }
    }

    /**
     * Use the given progress response to determine if the response is the same as the current range, in which case
     * show the data from the response, otherwise ignore it.
     * @param loaded whether to update the header state
     * @param loadedRange defines the date range of events included in this response
     */
    public void onProgressLoaded(boolean loaded, ProgressRange loadedRange)
    {
        // Responses for other ranges are ignored here; onSegmentSelected reads them from the
        // provider later.
        if(range == loadedRange)
        {
            GetProgressServiceResponse progressResponse = dataProvider.getProgressResponse(loadedRange);

            // Assumes the provider holds a non-null response with a list for this range; otherwise
            // this throws.
            if(!progressResponse.getProgressList().isEmpty())
            {
                adapter.updateProgress(progressResponse);
            }
            else
            {
                adapter.resetProgress();

                if(showErrorToasts)
                {
                    ToastUtil.makeText(getContext(), getString(R.string.wp_todo_progress_no_task_data_found), 3).show();
                }
                // Returns early, after switching the header out of the loading state.
                if(loaded)
                {
                    adapter.setHeaderLoading(true);
                }
                return;
            }
        }

        if(loaded)
        {
            adapter.setHeaderLoading(true);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if(parent instanceof ProgressDataProvider)
        {
            dataProvider = (ProgressDataProvider) parent;

            System.runFinalization();
            System.gc();
        }
        else
        {
            // Throws a NullPointerException instead when there is no parent fragment.
            throw new IllegalArgumentException(parent.toString() + " must implement " + ProgressDataProvider.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View progressView = inflater.inflate(R.layout.wp_todo_progress_fragment, container, false);
        progressView.setBackgroundColor(ToDoThemeUtil.getBackgroundColor(getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
        adapter = new ToDoProgressAdapter();

        // Range is null when the fragment was recreated without going through newInstance.
        if(range == null)
        {
            range = ProgressRange.LAST_WEEK;
        }

        if(dataProvider != null && dataProvider.getProgressResponse(range) != null)
        {
            adapter.updateProgress(dataProvider.getProgressResponse(range));
        }
        else
        {
            adapter.resetProgress();
        }

        // Set before any row is bound, since the cell binding reads the task count from it.
        adapter.setCountProvider(this);
        return progressView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(headerAnimation != null)
        {
            headerAnimation.stopAnimation();
        }

        System.runFinalization();
        System.gc();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The header exists only once the RecyclerView has bound it, which may not have happened
        // yet.
        if(adapter != null && adapter.hasHeaderHolder())
        {
            adapter.setRange(range);
        }

        // The provider gets a request every time the fragment resumes.
        dataProvider.requestProgress();

        if(!dataProvider.isDataReady())
        {
            if(adapter != null)
            {
                adapter.setHeaderLoading(false);
            }
        }
        else
        {
            // The data is ready, so refresh the progress for the current range
            adapter.updateProgress(dataProvider.getProgressResponse(range));
            adapter.setHeaderLoading(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        headerAnimation = view.findViewById(R.id.headerProgressBaseAnimation);
        headerAnimation.setResourceIds(new int[]{ToDoThemeUtil.getHeaderBaseAnimation(ToDoThemeUtil.getCurrentTimeOfDay())});
        // The resource comes from the time of day at the moment the view is created.
        headerAnimation.startAnimation(ToDoThemeUtil.getHeaderBaseAnimation(ToDoThemeUtil.getCurrentTimeOfDay()), -1);
        ImageView footerAnimation = view.findViewById(R.id.footerProgressImage);
        // A footer drawable of 0 means there is no footer image, so it is left unset.
        if(ToDoThemeUtil.getFooterDrawable(ToDoThemeUtil.getCurrentTimeOfDay()) != 0)
        {
            footerAnimation.setImageDrawable(getContext().getDrawable(ToDoThemeUtil.getFooterDrawable(ToDoThemeUtil.getCurrentTimeOfDay())));
        }

        RecyclerView recyclerView = view.findViewById(R.id.wp_todo_progress_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Allows up to 10 spare cells in the pool, enough for the six cell rows.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(ToDoProgressAdapter.ToDoProgressViewType.TO_DO_PROGRESS_CELL.getValue(), 10);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSegmentSelected(int index)
    {
        // An unknown index falls back to LAST_WEEK.
        range = ProgressRange.fromInt(index);

        // Update the view asap with the stored data
        GetProgressServiceResponse progressResponse = dataProvider.getProgressResponse(range);
        if(progressResponse != null && progressResponse.getProgressList() != null)
        {
            adapter.updateProgress(progressResponse);
        }
        else
        {
            adapter.resetProgress();
        }

        // The stored error for the new range is shown whatever the showErrorToasts setting is.
        String errorMessage = dataProvider.getErrorMessage(range);
        if(errorMessage != null)
        {
            ToastUtil.makeText(getContext(), errorMessage, 3).show();
        }
    }

    /**
     * Associates the segment index from the segmented control with the date range that the segment
     * represents.
     */
    public enum ProgressRange
    {
        /**
         * The values are the segment indices; UNKNOWN is -1 so it matches no segment.
         */
        UNKNOWN(-1),
        LAST_WEEK(0),
        LAST_MONTH(1),
        LAST_THREE_MONTHS(2);

        private final int value;

        ProgressRange(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        public static ProgressRange fromInt(int id)
        {
            for(ProgressRange currentRange : values())
            {
                if(currentRange.getValue() == id)
                {
                    return currentRange;
                }
            }

            return LAST_WEEK;
        }

        /**
         * Reverse lookup of getDaysForProgressRange; for example 29 gives LAST_MONTH. UNKNOWN has
         * 0 days, so 0 gives UNKNOWN.
         */
        public static ProgressRange fromNumDays(int numDays)
        {
            for(ProgressRange currentRange : values())
            {
                if(currentRange.getDaysForProgressRange() == numDays)
                {
                    return currentRange;
                }
            }

            return UNKNOWN;
        }

        /**
         * Each value is one less than the span, for example 6 for a week, so the count likely
         * leaves out the current day. UNKNOWN gives 0.
         */
        public int getDaysForProgressRange()
        {
            int numDaysOfRange = 0;
            switch(this)
            {
                case LAST_WEEK:
                    numDaysOfRange = 6;
                    break;
                case LAST_MONTH:
                    numDaysOfRange = 29;
                    break;
                case LAST_THREE_MONTHS:
                    numDaysOfRange = 89;
                    break;
            }
            return numDaysOfRange;
        }
    }

    /**
     * Any fragment supplying this fragment with progress data should implement this interface
     */
    public interface ProgressDataProvider
    {
        /**
         * Return the response from the web service containing progress for the given range
         */
        GetProgressServiceResponse getProgressResponse(ProgressRange range);

        /**
         * Requests the progress data
         */
        void requestProgress();

        /**
         * Whether or not todo data has been attained and is ready for this fragment
         */
        boolean isDataReady();

        /**
         *
         * @param range The progress range to provide an error message for
         * @return The error that occurred for the given progress range
         */
        String getErrorMessage(ProgressRange range);

        /**
         * Get the number of tasks of the given task type for the user
         */
        int getTaskCountForType(Task.TaskDocType taskType);
    }
}
