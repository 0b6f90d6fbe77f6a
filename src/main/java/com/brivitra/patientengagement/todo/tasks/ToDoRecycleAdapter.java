package com.brivitra.patientengagement.todo.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.models.Matchable;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.MedsGroupTask;
import com.brivitra.patientengagement.todo.models.ScheduledEvent;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceSaveInfo;
import com.brivitra.patientengagement.todo.models.ToDoConstants;
import com.brivitra.patientengagement.todo.models.service.PutTaskInstancesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDataFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements TaskViewHolder.ItemClickListener so that holders report events by adapter position,
 * and every handler resolves that position again through getItemAt under the current flags. The
 * adapter is raw-typed, which is why onBindViewHolder and onViewDetachedFromWindow cast the holder
 * to BaseTaskViewHolder.
 */
public class ToDoRecycleAdapter extends RecyclerView.Adapter implements TaskViewHolder.ItemClickListener {
    /**
     * Null until setTaskModel receives a non-null model. The count and lookup methods return 0 or
     * null while it is null, but refreshAfterChange, refreshPositions and the save callbacks use
     * it directly, so it must be set before any of them runs.
     */
    private ListItemModel taskModel;
    /**
     * Optional listener called after each optimistic status change in refreshPositions and after a
     * single-instance revert; it may stay null.
     */
    private ProgressChangeListener changeListener;
    /**
     * Weak reference to the component host that pushes fragments. The meds bucket drill-down
     * checks it for null before use; the education and link branches of handleTaskClick call get()
     * on it directly.
     */
    private final WeakReference hostRef;
    /**
     * Held strongly; supplies the context, the parent fragment that receives
     * startActivityForResult results, and the parent's fragment manager used to find the root
     * fragment by its tag.
     */
    private final Fragment hostFragment;
    private final PatientContext patientContext;
    /**
     * Written by saveTaskInstance just before each request and read later by that request's
     * completion listener. A newer save replaces the value, so a completion reads whatever root
     * fragment the latest save found.
     */
    private WeakReference hostFragmentRef;
    /**
     * Passed together, in the order completed, future, overdue, today, recent, to every taskModel
     * query. A change to any of them alters positions, which is why each setter below rebuilds the
     * model and notifies the whole data set.
     */
    private boolean showOverdue, showFuture, showCompleted, showToday, showRecent;
    /**
     * May be null. onCreateViewHolder checks it before reading counts, but onItemClick calls it
     * without a check for meds bucket and link rows, so it must be set before those rows can be
     * clicked.
     */
    private LinkListener linkListener;

    /**
     * Only stores its arguments; with taskModel still null the adapter reports zero items until
     * setTaskModel is called.
     */
    public ToDoRecycleAdapter(IComponentHost host, Fragment hostFragment, PatientContext patientContext,
                              boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showToday, boolean showRecent) {
        this.hostRef = new WeakReference(host);
        this.hostFragment = hostFragment;
        this.patientContext = patientContext;
        this.showCompleted = showCompleted;
        this.showFuture = showFuture;
        this.showOverdue = showOverdue;
        this.showToday = showToday;
        this.showRecent = showRecent;
    }

    /**
     * Each value's integer is the RecyclerView view type: getItemViewType returns it and
     * onCreateViewHolder converts it back with fromIntegerValue. The link types use 100 to 102,
     * and only CELL_LINK_CURRENT is produced by getItemViewType. CELL_UNKNOWN has no case in
     * onCreateViewHolder, which throws for it.
     */
    public enum ToDoViewCellTypes {
        CELL_STATUS_COMPLETED(0), //0
        CELL_ACTION_ONE(1),
        CELL_ACTION_TWO(2),
        CELL_ACTION_NONE(3),
        CELL_FUTURE(4),
        CELL_HEADER(5),
        CELL_DAY_COMPLETE(6),
        CELL_MEDS_BUCKET(7),
        CELL_FOOTER(8),
        CELL_ACTION_PROGRESS(9),
        CELL_ACTION_PROGRESS_COMPLETED(10),
        CELL_LINK_OVERDUE(101),
        CELL_LINK_FUTURE(102),
        CELL_LINK_CURRENT(100),
        CELL_UNKNOWN(-1); //-1

        private final int _value;

        private ToDoViewCellTypes(int value) {
            this._value = value;
        }

        /**
         * Linear scan over values() that stops at the first match. For example 102 gives
         * CELL_LINK_FUTURE, while 42 matches nothing and leaves CELL_UNKNOWN.
         */
        public static ToDoViewCellTypes fromIntegerValue(int value) {
            ToDoViewCellTypes retVal = CELL_UNKNOWN;
            for (ToDoViewCellTypes type : ToDoViewCellTypes.values()) {
                if (type.getIntegerValue() == (value)) {
                    retVal = type;
                    break;
                }
            }
            return retVal;
        }

        public int getIntegerValue() {
            return _value;
        }
    }

    /**
     * Receives a signal when task progress may have moved: after an optimistic change or after a
     * single-instance revert.
     */
    interface ProgressChangeListener {
        void onProgressChanged();
    }

    /**
     * Navigation and accessibility hooks for link rows and the meds bucket drill-down. The two
     * counts are read only when a LinkViewHolder is created, and each is 0 when no listener is
     * set.
     */
    interface LinkListener {
        void navigateToOverdue();

        void navigateToFuture();

        void setHostAccessibilityEnabled(boolean enabled);

        int getOverdueCount();

        int getFutureCount();
    }

    /**
     * Registered by registerEducationReceiver just before an education web page is pushed. The
     * action is checked again, and the status extra defaults to -1 when it is absent; the task id
     * and instant are passed on as read, including null.
     */
    private final BroadcastReceiver educationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE".equals(BroadcastGlobalsKt.getActionOrEmpty(intent))) {
                int educationStatus = intent.getIntExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_STATUS", -1);
                String taskId = intent.getStringExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_TASK_ID");
                String taskInstant = intent.getStringExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_TASK_INSTANT");
                onEducationStatusUpdate(educationStatus, taskId, taskInstant);
            }
        }
    };

    /**
     * Registered with createLinkFilter just before a link web page is pushed. The two actions map
     * to COMPLETED and SKIPPED, and any other action is ignored.
     */
    private final BroadcastReceiver linkTaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (BroadcastGlobalsKt.getActionOrEmpty(intent)) {
                case "com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_COMPLETED": {
                    // This is the position handed to getToDoActionWebFragment when the link row
                    // was opened. It defaults to 0, so a broadcast without the extra acts on the
                    // first row. setTaskStatus does nothing unless that row is still a
                    // TaskInstance.
                    int position = intent.getIntExtra("ToDoWebViewFragmentManager#EXTRA_LINK_TASK_POSITION", 0);
                    setTaskStatus(Task.TaskStatus.COMPLETED, position);
                    break;
                }
                case "com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_SKIPPED": {
                    int position = intent.getIntExtra("ToDoWebViewFragmentManager#EXTRA_LINK_TASK_POSITION", 0);
                    setTaskStatus(Task.TaskStatus.SKIPPED, position);
                    break;
                }
            }
        }
    };

    public void onEducationStatusUpdate(int status, String taskId, String taskInstant) {
        notifyToDoTaskChanged(status, taskId, taskInstant);
        Fragment rootFragment = null;
        if (hostFragment.getParentFragment() != null && hostFragment.getParentFragment().getFragmentManager() != null) {
            rootFragment = hostFragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        }

        if (rootFragment instanceof ToDoHostFragment) {
            ToDoHostFragment tdf = (ToDoHostFragment) rootFragment;
            tdf.refreshAllData();
        }
    }

    /**
     * The four counts are delegated to the model and are 0 while no model is set; they do not
     * depend on the visibility flags.
     */
    public int getTaskCount() {
        return taskModel == null ? 0 : taskModel.countTasks();
    }

    public int getCompletedCount() {
        return taskModel == null ? 0 : taskModel.countCompleted();
    }

    public int getUpcomingCount() {
        return taskModel == null ? 0 : taskModel.countUpcoming();
    }

    public int getOverdueTaskCount() {
        return taskModel == null ? 0 : taskModel.getOverdueTaskCount();
    }

    /**
     * Returns null for a missing or empty model, so the handlers below treat such positions as
     * no-ops. Otherwise the model resolves the position under the current five flags.
     */
    public Object getItemAt(int position) {
        if (taskModel == null || taskModel.isEmpty()) {
            return null;
        }

        return taskModel.getItem(showCompleted, showFuture, showOverdue, showToday, showRecent, position);
    }

    public boolean isEmpty() {
        return taskModel == null || taskModel.isEmpty();
    }

    /**
     * Only MAR items that are actionable now and still incomplete are completed. The items are
     * collected first, and each one's current position is looked up just before it is saved.
     */
    void completeMarTasks() {
        // Items are gathered in a first pass because each save calls refreshPositions, which
        // changes the model and shifts rows. Saving inside the scan would make later indexes point
        // at different rows.
        Object taskItem;
        TaskInstance taskInstance;
        MedsGroupTask medsTask;
        List<Object> toComplete = new ArrayList<>();
        int count = this.getItemCount();
        for (int i = 0; i < count; i++) {
            taskItem = this.getItemAt(i);
            if (taskItem != null) {
                if (taskItem instanceof TaskInstance) {
                    taskInstance = (TaskInstance) taskItem;
                    if ((taskInstance.isActionableNow()) && (taskInstance.getDocType() == Task.TaskDocType.MAR) && (taskInstance.getTaskStatus() == Task.TaskStatus.INCOMPLETE)) {
                        toComplete.add(taskInstance);
                    }
                } else if (taskItem instanceof MedsGroupTask) {
                    medsTask = (MedsGroupTask) taskItem;
                    if ((medsTask.hasActiveInstance()) && (medsTask.getTaskInfo().getDocType() == Task.TaskDocType.MAR) && (medsTask.getStatus() == Task.TaskStatus.INCOMPLETE)) {
                        toComplete.add(medsTask);
                    }
                }
            }
        }
        for (Object item : toComplete) {
            if (item instanceof TaskInstance) {
                taskInstance = (TaskInstance) item;
                // Example: MAR rows at positions 3 and 5. If completing the first removes a row
                // above the second, the second now sits at 4, and findPosition returns 4 rather
                // than the stale 5. A result of -1 means the item is no longer visible, and it is
                // skipped.
                int pos = taskModel.findPosition(showCompleted, showFuture, showOverdue, showToday, showRecent, taskInstance);
                if (pos != -1) {
                    saveTaskInstance(pos, taskInstance, Task.TaskStatus.COMPLETED, true);
                }
            } else if (item instanceof MedsGroupTask) {
                medsTask = (MedsGroupTask) item;
                int pos = taskModel.findPosition(showCompleted, showFuture, showOverdue, showToday, showRecent, medsTask);
                if (pos != -1) {
                    saveMedsGroupTask(pos, medsTask, Task.TaskStatus.COMPLETED, true);
                }
            }
        }
    }

    /**
     * The item may be null when the model is empty; the holder also receives the model itself.
     */
    public void bindViewHolder(BaseTaskViewHolder baseTaskViewHolder, int position) {
        Object item = getItemAt(position);
        baseTaskViewHolder.bind(item, taskModel);
    }

    @NonNull
    @Override
    public BaseTaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseTaskViewHolder viewHolder = null;

        ToDoViewCellTypes cellType = ToDoViewCellTypes.fromIntegerValue(viewType);

        // Layout inflater for matching the layout IDs with the corresponding Views
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View rowContainer;

        switch (cellType) {
            case CELL_STATUS_COMPLETED: {
                rowContainer = inflater.inflate(R.layout.wp_todo_cell_completed, parent, false);
                viewHolder = new TaskViewHolder(rowContainer, cellType, this, patientContext);
                break;
            }
            case CELL_ACTION_ONE: {
                rowContainer = inflater.inflate(R.layout.wp_todo_cell_one_action, parent, false);
                viewHolder = new TaskViewHolder(rowContainer, cellType, this, patientContext);
                break;
            }
            case CELL_ACTION_TWO: {
                rowContainer = inflater.inflate(R.layout.wp_todo_cell_two_actions, parent, false);
                viewHolder = new TaskViewHolder(rowContainer, cellType, this, patientContext);
                break;
            }
            case CELL_ACTION_NONE: {
                rowContainer = inflater.inflate(R.layout.wp_todo_cell_no_action, parent, false);
                viewHolder = new TaskViewHolder(rowContainer, cellType, this, patientContext);
                break;
            }
            case CELL_ACTION_PROGRESS: {
                rowContainer = inflater.inflate(R.layout.wp_todo_cell_progress, parent, false);
                viewHolder = new TaskViewHolder(rowContainer, cellType, this, patientContext);
                break;
            }
            case CELL_ACTION_PROGRESS_COMPLETED: {
                rowContainer = inflater.inflate(R.layout.wp_todo_cell_progress_completed, parent, false);
                viewHolder = new TaskViewHolder(rowContainer, cellType, this, patientContext);
                break;
            }
            case CELL_FUTURE: {
                rowContainer = inflater.inflate(R.layout.wp_todo_cell_future, parent, false);
                viewHolder = new TaskViewHolder(rowContainer, cellType, this, patientContext);
                break;
            }
            case CELL_MEDS_BUCKET: {
                rowContainer = inflater.inflate(R.layout.wp_todo_cell_medsbucket, parent, false);
                viewHolder = new TaskViewHolder(rowContainer, cellType, this, patientContext);
                break;
            }
            case CELL_HEADER: {
                rowContainer = inflater.inflate(R.layout.wp_todo_day_header, parent, false);
                viewHolder = new TaskViewHolder(rowContainer, cellType, this, patientContext);
                break;
            }
            case CELL_DAY_COMPLETE: {
                rowContainer = inflater.inflate(R.layout.wp_todo_day_complete, parent, false);
                // This holder is created without the click listener or patient context, so it does
                // not report events back to this adapter.
                viewHolder = new ToDoProgressViewHolder(rowContainer);
                break;
            }
            case CELL_FOOTER: {
                rowContainer = inflater.inflate(R.layout.wp_todo_day_footer, parent, false);
                viewHolder = new TaskViewHolder(rowContainer, cellType, this, patientContext);
                break;
            }
            case CELL_LINK_OVERDUE:
            case CELL_LINK_FUTURE:
            case CELL_LINK_CURRENT: {
                rowContainer = inflater.inflate(R.layout.wp_todo_cell_link, parent, false);
                // Overdue and future counts are captured when the holder is built; both are 0
                // without a link listener.
                viewHolder = new LinkViewHolder(rowContainer, this, linkListener != null ? linkListener.getOverdueCount() : 0, linkListener != null ? linkListener.getFutureCount() : 0);
                break;
            }
        }

        // The view holder is only null when the switch had no case for the cell type.
        if (viewHolder == null) {
            throw new AssertionError("Unknown cell type!");
        }

        return viewHolder;
    }

    /**
     * Runs on every holder detach and unregisters both receivers, not only the one tied to that
     * row. When the host fragment has no context, for example after it has been detached,
     * unregistering is skipped.
     */
    public void cleanupHolder(BaseTaskViewHolder baseTaskViewHolder) {
        super.onViewDetachedFromWindow(baseTaskViewHolder);
        Optional.ofNullable(hostFragment.getContext()).ifPresent(this::unregisterReceivers);
    }


    /**
     * Scans visible rows from the top and clicks the first match. A TaskInstance row matches on
     * task id and instant. A meds bucket row matches when any of its direct instances, or any
     * instance inside one of its group tasks, matches; the bucket row is then clicked, which opens
     * its drill-down. When nothing matches, nothing happens.
     */
    public void onTaskSelectedByIds(String taskId, String taskInstant) {
        int count = this.getItemCount();
        Object taskItem;
        List instances;
        TaskInstance instance;
        for (int i = 0; i < count; i++) {
            taskItem = this.getItemAt(i);
            if (taskItem != null) {
                if (taskItem instanceof TaskInstance) {
                    instance = (TaskInstance) taskItem;
                    if ((instance.getTaskInfo().getTaskId().equals(taskId)) && (instance.getTaskInstant().equals(taskInstant))) {
                        this.onItemClick(i);
                        return;
                    }
                } else if (taskItem instanceof MedsBucketTask) {
                    MedsBucketTask mbt = (MedsBucketTask) taskItem;
                    instances = mbt.getTaskInstances();
                    List groupTasks = mbt.getGroupTasks();
                    for (Object tsk : instances) {
                        instance = (TaskInstance) tsk;
                        if ((instance.getTaskInfo().getTaskId().equals(taskId)) && (instance.getTaskInstant().equals(taskInstant))) {
                            this.onItemClick(i);
                            return;
                        }
                    }
                    for (Object tsk : groupTasks) {
                        MedsGroupTask mgt = (MedsGroupTask) tsk;
                        for (Object instObj : mgt.getTaskInstances()) {
                            instance = (TaskInstance) instObj;
                            if ((instance.getTaskInfo().getTaskId().equals(taskId)) && (instance.getTaskInstant().equals(taskInstant))) {
                                this.onItemClick(i);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes a new TaskCounts to findPosition to locate the day-complete row and notifies it
     * before the model rebuilds. It requires taskModel to be set.
     */
    public void refreshAfterChange() {
        int pos = taskModel.findPosition(showCompleted, showFuture, showOverdue, showToday, showRecent, new TaskCounts());
        if (pos != -1) {
            notifyItemChanged(pos);
        }
        taskModel.rebuild();
    }

    /**
     * Null is ignored, so a model once set cannot be cleared here; nothing is notified, so the
     * caller must refresh the list.
     */
    public void setTaskModel(ListItemModel taskModel) {
        if (taskModel != null) {
            this.taskModel = taskModel;
        }
    }

    public void setLinkListener(LinkListener listener) {
        this.linkListener = listener;
    }

    /**
     * Turns on the four date groups and turns off recent mode. The model is rebuilt before
     * notifyDataSetChanged because every position may have changed.
     */
    public void showAllItems() {
        showOverdue = true;
        showFuture = true;
        showCompleted = true;
        showToday = true;
        showRecent = false;
        if (taskModel != null) {
            taskModel.rebuild();
        }
        this.notifyDataSetChanged();
    }

    public void setShowCompleted(boolean showCompleted) {
        this.showCompleted = showCompleted;
        if (taskModel != null) {
            taskModel.rebuild();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Leaves showCompleted as it was; only the date groups are switched off in favour of recent
     * items.
     */
    public void showRecentOnly() {
        showOverdue = false;
        showFuture = false;
        showToday = false;
        showRecent = true;
        if (taskModel != null) {
            taskModel.rebuild();
        }
        this.notifyDataSetChanged();
    }

    public void setChangeListener(ProgressChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * False both when no model is set and when the model reports it has not loaded.
     */
    public boolean isDataLoaded() {
        if (this.taskModel == null) {
            return false;
        }

        return taskModel.isLoaded();
    }

    @Override
    public int getItemCount() {
        if (taskModel == null) {
            return 0;
        }

        // The row count follows the same flags as getItemAt, so positions from 0 to count - 1
        // resolve to items.
        return taskModel.countItems(showCompleted, showFuture, showOverdue, showToday, showRecent);
    }

    /**
     * The model type picks the cell family and the item's state picks the variant. For example, an
     * appointment with check-in COMPLETED gives 0. An appointment gets the one-action cell only
     * when the organisation supports MOBILE_OPTIMIZED_WEB, appointment review is allowed and
     * check-in is IN_PROGRESS or NOT_STARTED; otherwise it gets the no-action cell.
     */
    @Override
    public int getItemViewType(int position) {
        Object taskItem = getItemAt(position);

        int viewType = -1;

        if (taskItem instanceof Appointment) {
            Appointment appt = (Appointment) taskItem;
            if (appt.getCheckInStatus() == Appointment.ECheckInStatus.COMPLETED) {
                viewType = ToDoViewCellTypes.CELL_STATUS_COMPLETED.getIntegerValue();
            } else if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB) &&
                    ToDoUtils.canViewApptReview(patientContext) &&
                    (appt.getCheckInStatus() == Appointment.ECheckInStatus.IN_PROGRESS || appt.getCheckInStatus() == Appointment.ECheckInStatus.NOT_STARTED)) {
                viewType = ToDoViewCellTypes.CELL_ACTION_ONE.getIntegerValue();
            } else {
                viewType = ToDoViewCellTypes.CELL_ACTION_NONE.getIntegerValue();
            }
        } else if (taskItem instanceof HealthAdvisory) {
            HealthAdvisory ha = (HealthAdvisory) taskItem;
            // Pending or scheduled advisories show as done; any other advisory gets the two-action
            // cell, whose events go to handleHealthAdvisory or showAdvisoryDialog.
            if ((ha.getStatus() == HealthAdvisory.Status.PENDING) || (ha.isScheduled())) {
                viewType = ToDoViewCellTypes.CELL_STATUS_COMPLETED.getIntegerValue();
            } else {
                viewType = ToDoViewCellTypes.CELL_ACTION_TWO.getIntegerValue();
            }
        } else if (taskItem instanceof ToDoConstants) {
            viewType = ToDoViewCellTypes.CELL_STATUS_COMPLETED.getIntegerValue();
        } else if (taskItem instanceof TaskInstance) {
            TaskInstance ti = (TaskInstance) taskItem;

            // EDUCATION, QUESTIONNAIRE, APPOINTMENT and LINK documents only show whether they are resolved
            if ((ti.getDocType() == Task.TaskDocType.EDUCATION) || (ti.getDocType() == Task.TaskDocType.QUESTIONNAIRE) || (ti.getDocType() == Task.TaskDocType.APPOINTMENT) || (ti.getDocType() == Task.TaskDocType.LINK)) {
                if (ti.isResolved()) {
                    viewType = ToDoViewCellTypes.CELL_STATUS_COMPLETED.getIntegerValue();
                } else {
                    viewType = ToDoViewCellTypes.CELL_ACTION_NONE.getIntegerValue();
                }
            } else if (ti.getTaskInfo().isActionable()) {
                if (ti.isResolved()) {
                    viewType = ToDoViewCellTypes.CELL_ACTION_PROGRESS_COMPLETED.getIntegerValue();
                } else if (ti.isActionableNow()) {
                    viewType = ToDoViewCellTypes.CELL_ACTION_PROGRESS.getIntegerValue();
                } else {
                    viewType = ToDoViewCellTypes.CELL_ACTION_NONE.getIntegerValue();
                }
            } else if (ti.isResolved()) {
                viewType = ToDoViewCellTypes.CELL_STATUS_COMPLETED.getIntegerValue();
            } else if (ti.isActionableNow()) {
                // Both buttons are offered only when the instance can be confirmed and also
                // undone; if either is missing the row has no action.
                if ((ti.isConfirmable()) && (ti.isUndoable())) {
                    viewType = ToDoViewCellTypes.CELL_ACTION_TWO.getIntegerValue();
                } else {
                    viewType = ToDoViewCellTypes.CELL_ACTION_NONE.getIntegerValue();
                }
            } else {
                viewType = ToDoViewCellTypes.CELL_ACTION_NONE.getIntegerValue();
            }
        } else if (taskItem instanceof ScheduledEvent) {
            viewType = ToDoViewCellTypes.CELL_FUTURE.getIntegerValue();
        } else if (taskItem instanceof MedsBucketTask) {
            viewType = ToDoViewCellTypes.CELL_MEDS_BUCKET.getIntegerValue();
        } else if (taskItem instanceof MedsGroupTask) {

            MedsGroupTask mgt = (MedsGroupTask) taskItem;
            // Finished groups show as done; unfinished ones get two actions, which onItemComplete
            // and onItemToggle turn into COMPLETED or SKIPPED saves.
            if (mgt.isFinished()) {
                viewType = ToDoViewCellTypes.CELL_STATUS_COMPLETED.getIntegerValue();
            } else {
                viewType = ToDoViewCellTypes.CELL_ACTION_TWO.getIntegerValue();
            }
        } else if (taskItem instanceof ToDoDayHeader) {
            viewType = ToDoViewCellTypes.CELL_HEADER.getIntegerValue();
        } else if (taskItem instanceof StatementListAdapter) {
            viewType = ToDoViewCellTypes.CELL_FOOTER.getIntegerValue();
        } else if (taskItem instanceof TaskCounts) {
            viewType = ToDoViewCellTypes.CELL_DAY_COMPLETE.getIntegerValue();
        } else if (taskItem instanceof ToDoCellLinkItem) {
            viewType = ToDoViewCellTypes.CELL_LINK_CURRENT.getIntegerValue();
        } else {
            // Any row type not listed above, for example a plain String, throws with that type's
            // simple name.
            throw new AssertionError("Unsupported data type!" + taskItem.getClass().getSimpleName());
        }

        return viewType;
    }

    /**
     * COMPLETE: Mark an item as completed.
     *
     * @param position The position in the list.
     */
    @Override
    public void onItemComplete(int position) {
        // Rows other than TaskInstance, MedsGroupTask and HealthAdvisory are ignored. An advisory
        // passes state 1, which opens its shared-record screen.
        Object item = getItemAt(position);
        if (item == null) {
            return;
        }

        if (item instanceof TaskInstance) {
            TaskInstance instance = (TaskInstance) item;
            saveTaskInstance(position, instance, Task.TaskStatus.COMPLETED, true);
        } else if (item instanceof MedsGroupTask) {
            MedsGroupTask mgt = (MedsGroupTask) item;
            saveMedsGroupTask(position, mgt, Task.TaskStatus.COMPLETED, true);
        } else if (item instanceof HealthAdvisory) {
            handleHealthAdvisory((HealthAdvisory) item, 1);
        }
    }

    /**
     * CLICK: Handle clicking on an item at the specified position.
     *
     * @param position The position in the list.
     */
    @Override
    public void onItemClick(int position) {
        // Dispatches by row type; null rows and unlisted types do nothing.
        Object item = getItemAt(position);
        if (item != null) {
            if (item instanceof Appointment) {
                launchAppointment((Appointment) item);
            } else if (item instanceof TaskInstance) {
                handleTaskClick((TaskInstance) item, position);
            } else if (item instanceof ScheduledEvent) {
                // A result of -1 leaves the list alone. Otherwise the event row is replaced by the
                // returned number of rows. For example, add = 3 at position 4 removes row 4 and
                // then inserts rows 4 to 6; add = 0 only removes it.
                int add = taskModel.expandEvent((ScheduledEvent) item);
                if (add == -1) {
                    return;
                } else {
                    notifyItemRemoved(position);
                    if (add > 0) {
                        notifyItemRangeInserted(position, add);
                    }
                }
            } else if (item instanceof MedsBucketTask) {
                // The host may already have been collected, in which case the drill-down is
                // skipped.
                if (hostRef == null || hostRef.get() == null) { // reference no longer good/gc'd?
                    return;
                }
                Fragment bucketHostFragment = MedsBucketTaskHostFragment.newInstance(patientContext, (MedsBucketTask) item, showOverdue);
                // Host accessibility is switched off before the bucket fragment is pushed, and the
                // parent fragment becomes its target so that it receives the results.
                linkListener.setHostAccessibilityEnabled(false);
                bucketHostFragment.setTargetFragment(hostFragment.getParentFragment(), 0);
                ((IComponentHost) hostRef.get()).pushFragment(bucketHostFragment, NavigationType.DRILLDOWN);

                Fragment rootFragment = null;
                if (hostFragment.getParentFragment() != null && hostFragment.getParentFragment().getFragmentManager() != null) {
                    rootFragment = hostFragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
                }
                if ((rootFragment != null) && (rootFragment instanceof ToDoHostFragment)) {
                    Fragment progressFragment = rootFragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
                    if (progressFragment instanceof ToDoProgressDataFragment) {
                        ToDoProgressDataFragment tpf = (ToDoProgressDataFragment) progressFragment;
                        tpf.updateProgress(false);
                    }
                }
            } else if (item instanceof ToDoCellLinkItem) {
                ToDoCellLinkItem linkItem = (ToDoCellLinkItem) item;
                // Only the two today-to links navigate; any other link type does nothing.
                switch(linkItem.getLinkType()) {
                    case TODAY_TO_OVERDUE:
                        linkListener.navigateToOverdue();
                        break;
                    case TODAY_TO_FUTURE:
                        linkListener.navigateToFuture();
                        break;
                }
            } else if (item instanceof HealthAdvisory) {
                // A click on an advisory only shows the dialog when showAdvisoryDialog's
                // conditions hold.
                showAdvisoryDialog((HealthAdvisory) item);
            }
        }
    }

    @Override
    public void onItemToggle(int position) {
        Object item = getItemAt(position);
        if (item != null) {
            if (item instanceof Appointment) {
                launchEcheckIn((Appointment) item);
            } else if (item instanceof TaskInstance) {
                TaskInstance instance = (TaskInstance) item;
                switch (instance.getTaskStatus()) {
                    case INCOMPLETE:
                        this.saveTaskInstance(position, instance, Task.TaskStatus.SKIPPED, true);
                        break;
                    case SKIPPED:
                    case COMPLETED:
                        this.saveTaskInstance(position, instance, Task.TaskStatus.INCOMPLETE, true);
                        break;
                }
            } else if (item instanceof HealthAdvisory) {
                handleHealthAdvisory((HealthAdvisory) item, 2);
            } else if (item instanceof MedsGroupTask) {
                MedsGroupTask mgt = (MedsGroupTask) item;
                if (mgt.isFinished()) {
                    saveMedsGroupTask(position, mgt, Task.TaskStatus.INCOMPLETE, true);
                } else {
                    saveMedsGroupTask(position, mgt, Task.TaskStatus.SKIPPED, true);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseTaskViewHolder) holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // The detach is handled by cleanupHolder, which calls the superclass method and then
        // unregisters the receivers.
        cleanupHolder((BaseTaskViewHolder) holder);
    }

    /**
     * Does nothing when the appointment component is absent or gives no intent. The result comes
     * back to the parent fragment with request code 1001, the same code used by the APPOINTMENT
     * branch of handleTaskClick.
     */
    private void launchAppointment(Appointment appointment) {
        IAppointmentComponentAPI appointmentAPI = ComponentAPIProvider.getDefaultInstance().getApi(
                ComponentAPIKey.Appointment,
                IAppointmentComponentAPI.class);
        if (appointmentAPI != null) {
            Intent intent = appointmentAPI.getAppointmentIntent(patientContext, hostFragment.getContext(),
                    appointment.getCsn(), appointment.getOrganizationInfo().getOrganizationID());
            if (intent != null) {
                hostFragment.getParentFragment().startActivityForResult(intent, 1001);
            }
        }
    }

    /**
     * The deep link carries the appointment's active CSN under "csn" and opens in the host
     * fragment's context; without the deep-link component nothing happens.
     */
    private void launchEcheckIn(Appointment appointment) {
        IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getDefaultInstance().getApi(
                ComponentAPIKey.DeepLinkManager,
                IDeepLinkComponentAPI.class);
        if (deepLinkAPI != null) {
            Map<String, String> params = new HashMap<>();
            params.put("csn", appointment.getActiveCsn());
            IDeepLink deepLink = deepLinkAPI.createDeepLink(DeepLinkFeatureIdentifier.ECHECKIN, params);
            deepLinkAPI.openDeepLink(hostFragment.getContext(), deepLink);
        }
    }

    /**
     * Interact with a health advisory task: open the scheduling deep link or the shared record for it.
     *
     * @param advisory To-do health advisory
     * @param state    1 when the item is completed, 2 when it is toggled
     */
    private void handleHealthAdvisory(HealthAdvisory advisory, int state) {
        // Without a context nothing can be formatted or launched, so the method returns early.
        Context ctx = hostFragment.getContext();
        if (ctx == null) { // fragment no longer attached

            return;
        }
        // formatHealthAdvisoryStatus fills these builders, starting lastDone from the last-done
        // text. status and lastDone are then passed to the shared-record intent, and the colour
        // holder starts at the unknown colour.
        StringBuilder status = new StringBuilder();
        StringBuilder snippet = new StringBuilder();
        StringBuilder lastDone = new StringBuilder(ToDoUtils.getHealthAdvisoryLastDoneText(advisory, ctx));
        ToDoUtils.formatHealthAdvisoryStatus(advisory, ctx, status, snippet, new MutableInt(R.color.wp_HealthAdvisory_Unknown), lastDone);

        IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getDefaultInstance().getApi(
                ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI.class);
        // Returns when the shared-record component is missing or the advisory has a blank name.
        if ((myChartRef == null) || StringUtils.isBlank(advisory.getName())) {

            return;
        }

        // A schedulable-with-reason advisory opens the scheduling deep link with its
        // reason-for-visit and topic ids only when the deep-link component exists and
        // shared-record access is not ACCESS_ALLOWED. It returns either way, so on a toggle such
        // an advisory never reaches the shared-record screen.
        if (state == 2) {
            if (advisory.canScheduleWithReason(patientContext)) {
                IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getDefaultInstance().getApi(
                        ComponentAPIKey.DeepLinkManager,
                        IDeepLinkComponentAPI.class);
                if (deepLinkAPI != null && myChartRef.getMyChartRefAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
                    Map<String, String> params = new HashMap<>();
                    params.put("rfvId", advisory.getScheduleReasonForVisitId());
                    params.put("topic", advisory.getTopicId());
                    IDeepLink deepLink = deepLinkAPI.createDeepLink(DeepLinkFeatureIdentifier.SCHEDULING, params);
                    deepLinkAPI.openDeepLink(hostFragment.getContext(), deepLink);
                }
                return;
            } else {
                Intent intent = myChartRef.getSharedRecordIntent(patientContext, ctx, advisory.getTopicId(),
                        status.toString(), lastDone.toString(), advisory.getName());
                if ((intent != null) && (hostFragment.getParentFragment() != null)) {
                    hostFragment.getParentFragment().startActivityForResult(intent, 1);
                }
            }
        } else if (state == 1) {
            Intent intent = myChartRef.getSharedRecordIntent(patientContext, ctx, advisory.getTopicId(),
                    status.toString(), lastDone.toString(), advisory.getName());
            if ((intent != null) && (hostFragment.getParentFragment() != null)) {
                hostFragment.getParentFragment().startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * The dialog appears only when the advisory can be scheduled but not with a reason; advisories
     * in other cases get no response to a click.
     */
    private void showAdvisoryDialog(HealthAdvisory advisory) {
        if (!advisory.canScheduleWithReason(patientContext) && advisory.canSchedule(patientContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostFragment.getContext());
            builder.setTitle(advisory.getName());
            builder.setMessage(hostFragment.getContext().getString(R.string.wp_todo_contact_clinic_for_hm_request_appointment));

            builder.setPositiveButton(R.string.wp_generic_ok, null);

            // The buttons are only available after show(), so the all-caps style, focus and
            // outside-touch rule are set afterwards; the OK button has no listener and only
            // dismisses the dialog.
            AlertDialog advisoryReasonDialog = builder.show();
            advisoryReasonDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
            advisoryReasonDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
            advisoryReasonDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Handle a click on a task (in general). Distinguishes between the different types to then use separate behavior.
     *
     * @param instance The specific task instance (or occurrence) that was clicked.
     * @param position The position of the task in the list.
     */
    private void handleTaskClick(TaskInstance instance, int position) {
        // Check for edge case in the data
        if (instance.getTaskInfo() == null || instance.getTaskInfo().getDocType() == null) {
            return;
        }

        // After this switch, even when a branch breaks early because an API or id is missing, the
        // code below still updates the progress fragment. Doc types without a case fall through to
        // the default and do only that update.
        switch (instance.getTaskInfo().getDocType()) {
            case EDUCATION:
                IEducationComponentAPI educationAPI = ComponentAPIProvider.getDefaultInstance().getApi(
                        ComponentAPIKey.Education,
                        IEducationComponentAPI.class);

                // Without the education component or an education point id, no page opens and no
                // toast is shown.
                if (educationAPI == null || instance.getEducationPointId() == null) {
                    break;
                }

                MyChartWebViewFragment myChartWebViewFragment = educationAPI.getEducationWebFragment(patientContext, instance.getEducationPointId(),
                        instance.getTaskInfo().getTaskId(), instance.getTaskInstant(), instance.getTaskInfo().getTitle(),
                        true, MyChartWebViewFragment.ButtonStyle.CLOSE, "");
                if (myChartWebViewFragment == null) {
                    ToastUtil.makeToastFromResource(hostFragment.getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                } else {
                    // The receiver is registered before the page is pushed so that its status
                    // broadcast can reach onEducationStatusUpdate.
                    Optional.ofNullable(hostFragment.getContext()).ifPresent(this::registerEducationReceiver);
                    ((IComponentHost) hostRef.get()).pushFragment(myChartWebViewFragment, NavigationType.NEW_WORKFLOW);
                }
                break;
            case QUESTIONNAIRE:
                IQuestionnairesBridgingComponentAPI bridgingAPI = ComponentAPIProvider.getDefaultInstance().getApi(
                        ComponentAPIKey.QuestionnairesBridging,
                        IQuestionnairesBridgingComponentAPI.class);

                if (bridgingAPI == null) {
                    break;
                }

                Intent questionnaireIntent = bridgingAPI.getQuestionnaireIntent(patientContext, hostFragment.getContext(), instance.getQuestionnaireId(),
                        instance.getTaskInfo().getTaskId(), instance.getTaskInstant());
                if (questionnaireIntent != null) {
                    // Questionnaire results return to the parent fragment with request code 1003;
                    // a null intent opens nothing.
                    hostFragment.getParentFragment().startActivityForResult(questionnaireIntent, 1003);
                }

                break;
            case FLOWSHEET:
                IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(
                        ComponentAPIKey.DeepLinkManager,
                        IDeepLinkComponentAPI.class);
                if (deepLinkComponentAPI == null) {
                    break;
                }
                // The task's group id serves as the flowsheet id. When present, the add-readings
                // link is routed with the patient's WprId, if there is a patient, and the
                // person-context switch option. When it is empty, track-my-health is opened in the
                // parent fragment with request code 1004.
                String flowsheetId = instance.getTaskInfo().getGroupId();
                if (!StringUtils.isNullOrEmpty(flowsheetId)) {
                    Map deeplinkParams = new HashMap<>();
                    if (patientContext.getPatient() != null) {
                        deeplinkParams.put(DeepLinkParam.WprId, patientContext.getPatient().getWPRID());
                    }
                    Set<DeepLinkOption> options = new HashSet<>();
                    // Switch to the patient's person context before opening the link
                    options.add(DeepLinkOption.SwitchPersonContext);
                    Map<String, String> queryParams = new HashMap<>();
                    queryParams.put("id", flowsheetId);
                    IDeepLink deepLink = deepLinkComponentAPI.createDeepLink(DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS, queryParams);
                    deepLinkComponentAPI.routeDeepLink(hostFragment.getContext(), deepLink.getUrl(), deeplinkParams, options);
                } else {
                    IDeepLink trackMyHealthDeepLink = deepLinkComponentAPI.createDeepLink(DeepLinkFeatureIdentifier.TRACK_MY_HEALTH, null);
                    deepLinkComponentAPI.handleDeepLinkInFragment(hostFragment.getContext(), trackMyHealthDeepLink, 1004, hostFragment.getParentFragment());
                }
                break;
            case APPOINTMENT:
                IAppointmentComponentAPI appointmentAPI = ComponentAPIProvider.getDefaultInstance().getApi(
                        ComponentAPIKey.Appointment,
                        IAppointmentComponentAPI.class);
                if (appointmentAPI == null) {
                    break;
                }
                // A CSN opens that appointment with request code 1001. Without one, a video visit
                // whose notes are not blank opens scheduling from those notes with request code
                // 1005, and any other case opens nothing.
                if (!StringUtils.isBlank(instance.getApptCsn())) {
                    Intent appointmentIntent = appointmentAPI.getAppointmentIntent(patientContext, hostFragment.getContext(), instance.getApptCsn(), "");
                    if (appointmentIntent != null) {
                        hostFragment.getParentFragment().startActivityForResult(appointmentIntent, 1001);
                    }
                } else if (instance.getTaskInfo().getApptModality() == Task.ApptModality.VIDEO_VISIT && !StringUtils.isBlank(instance.getTaskInfo().getNotes())) {
                    Intent scheduleIntent = appointmentAPI.getScheduleIntent(patientContext, hostFragment.getContext(), instance.getTaskInfo().getNotes());
                    if (scheduleIntent != null) {
                        hostFragment.getParentFragment().startActivityForResult(scheduleIntent, 1005);
                    }
                }
                break;
            case LINK:
                IToDoComponentAPI toDoAPI = ComponentAPIProvider.getDefaultInstance().getApi(
                        ComponentAPIKey.ToDo, IToDoComponentAPI.class);

                if (toDoAPI == null) {
                    break;
                }

                Context context = hostFragment.getContext();
                if (context == null) {
                    break;
                }

                // The row position goes to the web page so that its completed or skipped broadcast
                // can name this row for linkTaskReceiver.
                MyChartWebViewFragment myChartWebFragment = toDoAPI.getToDoActionWebFragment(patientContext, context,
                        instance.getTaskInfo().getTaskId(), instance.getTaskInstant(), position);

                if (myChartWebFragment == null) {
                    ToastUtil.makeToastFromResource(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                } else {
                    // The link receiver is registered before the push for the same reason as the
                    // education receiver; a null fragment shows a server-error toast instead.
                    BroadcastManager.registerWithFilter(context, this.linkTaskReceiver, createLinkFilter());
                    ((IComponentHost) hostRef.get()).pushFragment(myChartWebFragment, NavigationType.NEW_WORKFLOW);
                }
                break;
            default:
                break;
        }

        Fragment rootFragment = null;
        if (hostFragment.getParentFragment() != null && hostFragment.getParentFragment().getFragmentManager() != null) {
            rootFragment = hostFragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        }
        if ((rootFragment == null) || !(rootFragment instanceof ToDoHostFragment)) {

            return;
        }

        Fragment progressFragment = rootFragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
        if ((progressFragment instanceof ToDoProgressDataFragment)) {
            ToDoProgressDataFragment tpf = (ToDoProgressDataFragment) progressFragment;
            tpf.updateProgress(false);
        }
    }

    /**
     * Its two actions are exactly the two cases linkTaskReceiver handles.
     */
    private IntentFilter createLinkFilter() {
        List<String> actions = new ArrayList<>();
        actions.add("com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_COMPLETED");
        actions.add("com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_SKIPPED");
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    private void registerEducationReceiver(Context context) {
        BroadcastManager.registerForAction(
                context,
                this.educationReceiver,
                "com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE");
    }

    /**
     * Both receivers are unregistered together, whichever of them was registered.
     */
    private void unregisterReceivers(Context context) {
        BroadcastManager.unregister(
                context,
                this.educationReceiver);
        BroadcastManager.unregister(
                context,
                this.linkTaskReceiver);
    }

    /**
     * oldCount and newCount are the day-complete row's positions before and after the change, with
     * -1 meaning absent; toRemove is -1 when no row has to go. Example: oldIndex 4, oldCount 9,
     * newCount -1, sameDay true gives removed, so rows 9 and 4 are removed in that order. With
     * sameDay false, oldCount -1 and newCount 7, row 7 is inserted and row 5 is changed.
     */
    private void notifyItemChanges(int oldIndex, int oldCount, int newCount, boolean sameDay, int toRemove) {
        boolean added = (oldCount == -1 && newCount != -1);
        boolean removed = (oldCount != -1 && newCount == -1);

        if (toRemove != -1) {
            notifyItemRemoved(toRemove);
        }

        if (sameDay) {
            if (added) {
                notifyItemChanged(oldIndex);
            } else if (removed) {
                notifyItemRemoved(oldCount);
                notifyItemRemoved(oldIndex);
            } else {
                notifyItemRemoved(oldIndex);
            }
        } else { // different day
            if (added) {
                notifyItemInserted(newCount);
                notifyItemChanged(oldIndex + 1);
            } else if (removed) {
                notifyItemRemoved(oldCount);
                notifyItemChanged(oldIndex - 1);
            } else {
                notifyItemChanged(oldIndex);
            }
        }
    }

    /**
     * Every "before" value is read before applyStatus because the change moves rows: the
     * day-complete position, the item, its date and that date's position. Example: if the item's
     * date has position 4 and, after the change, getPositionForDate returns -1, then
     * removePosition is 4; if the date still has a position, it is -1.
     */
    private void refreshPositions(int position, Task.TaskStatus status) {
        TaskCounts counts = new TaskCounts();
        int oldCount = taskModel.findPosition(showCompleted, showFuture, showOverdue, showToday, showRecent, counts);
        Matchable match = taskModel.getItem(this.showCompleted, this.showFuture, this.showOverdue, this.showToday, this.showRecent, position);
        Date oldDate = taskModel.getItemDate(this.showCompleted, this.showFuture, this.showOverdue, this.showToday, this.showRecent, match);
        int removeIndex = taskModel.getPositionForDate(this.showCompleted, this.showFuture, this.showOverdue, this.showToday, this.showRecent, oldDate);

        // applyStatus changes the item in the model and reports whether the item stays on the same
        // day; notifyItemChanges uses that to choose its notifications.
        boolean sameDay = taskModel.applyStatus(match, this.showCompleted, status);
        boolean removeNeeded = (taskModel.getPositionForDate(this.showCompleted, this.showFuture, this.showOverdue, this.showToday, this.showRecent, oldDate) == -1);
        // the old date's position is removed once that date no longer has a position; otherwise -1.
        int removePosition = (removeNeeded) ? removeIndex : -1;

        counts = new TaskCounts(); // reset counts
        int newCount = taskModel.findPosition(showCompleted, showFuture, showOverdue, showToday, showRecent, counts);

        // The listener is told before the RecyclerView is notified, after the model already holds
        // the new status.
        if (changeListener != null) {
            changeListener.onProgressChanged();
        }
        notifyItemChanges(position, oldCount, newCount, sameDay, removePosition);
    }

    /**
     * Used by link broadcasts; the status is only saved when the row at that position is a
     * TaskInstance.
     */
    private void setTaskStatus(Task.TaskStatus status, int position) {
        Object item = getItemAt(position);
        if (item instanceof TaskInstance) {
            TaskInstance instance = (TaskInstance) item;
            saveTaskInstance(position, instance, status, true);
        }
    }

    /**
     * The status captured before refreshPositions is what a failure restores. Without a patient
     * the method returns before anything changes, locally or remotely.
     */
    private void saveTaskInstance(int position, final TaskInstance instance, Task.TaskStatus status, boolean showError) {
        if ((patientContext == null) || (patientContext.getPatient() == null)) {

            return;
        }

        final Task.TaskStatus previousStatus = instance.getTaskStatus();
        // Immediately mark the status as updated in the local model so that it shows up in the UI
        refreshPositions(position, status);

        if (hostFragment.getParentFragment() != null && hostFragment.getParentFragment().getFragmentManager() != null) {
            // Set just before the request starts so that the completion listener can reach the
            // root fragment without holding it strongly.
            hostFragmentRef = new WeakReference(hostFragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment"));
        }

        final int showError2 = (showError) ? 1 : 0;

        // The status travels as its long value cast to int. An unsuccessful response and a service
        // error both revert to the earlier status. On success, alerts are refreshed, the root
        // fragment reloads and refreshes again after a delay, progress is updated, and the list is
        // redrawn if the instance is still visible.
        ToDoWebServiceFactory.getInstance().putTaskStatus(
                this.patientContext,
                instance.getTaskInfo().getTaskId(),
                instance.getTaskInstant(),
                (int) status.getLongValue(),
                0)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    public void handleResponse(SingleWebServiceResponse resp) {
                        if (!resp.isSuccess()) {
                            revertInstanceStatus(instance, previousStatus, showError2 == 1);
                            return;
                        }
                        if ((hostFragmentRef != null) && (hostFragmentRef.get() != null)) {

                            Fragment rootFragment = (Fragment) hostFragmentRef.get();
                            if ((rootFragment != null) && (rootFragment instanceof ToDoHostFragment)) {
                                final ToDoHostFragment tdf = (ToDoHostFragment) rootFragment;
                                ToDoUtils.refreshPatientAlerts(rootFragment.getContext());
                                tdf.onDataChanged();
                                // A new Timer is created for each successful save, and its
                                // TimerTask runs refreshChanges on the Timer's own thread about
                                // 2000 ms later, not on the main thread.
                                Timer timer = new Timer();
                                // Refresh the changes again after a delay
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        tdf.refreshChanges();
                                    }
                                }, 2000);
                                // The child fragment manager is only queried while the root
                                // fragment is added.
                                if (rootFragment.isAdded()) {
                                    Fragment progressFragment = rootFragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
                                    if ((progressFragment != null) && (progressFragment instanceof ToDoProgressDataFragment)) {
                                        ToDoProgressDataFragment tpf = (ToDoProgressDataFragment) progressFragment;
                                        tpf.updateProgress(false);
                                    }
                                }
                            }
                        }
                        instance.setViewed(false);
                        // The whole list is redrawn only while the instance is visible under the
                        // current flags.
                        if (taskModel.findPosition(showCompleted, showFuture, showOverdue, showToday, showRecent, instance) != -1) {
                            ToDoRecycleAdapter.this.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse resp) {
                        handleResponse(resp);
                    }
                }).setErrorListener(new OnWebServiceErrorListener() {

            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                revertInstanceStatus(instance, previousStatus, showError2 == 1);
            }
        }).run();
    }

    /**
     * The second-to-last argument to putTaskStatus is always 1; the status comes from the education
     * broadcast.
     */
    private void notifyToDoTaskChanged(int educationPointStatus, String taskID, String taskInstant) {
        // When the to-do component is missing, the education status is not forwarded.
        IToDoComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(
                ComponentAPIKey.ToDo,
                IToDoComponentAPI.class);

        if (api != null) {
            api.putTaskStatus(patientContext, hostFragment.getContext(), taskID, taskInstant, 1, educationPointStatus);
        }
    }

    /**
     * Puts the earlier status back in the instance and the model, then rebuilds and redraws the
     * whole list, since the optimistic change may have moved rows. The toast appears only when
     * showError is set, and the progress listener is told in either case.
     */
    private void revertInstanceStatus(TaskInstance instance, Task.TaskStatus status,
                                      boolean showError) {
        instance.setViewed(false);
        instance.setTaskStatus(status);
        taskModel.saveInstance(instance);
        this.taskModel.rebuild();
        ToDoRecycleAdapter.this.notifyDataSetChanged();

        if (showError) {
            ToastUtil.makeToastFromResource(hostFragment.getContext(), R.string.wp_todo_service_puttask_failed, Toast.LENGTH_SHORT).show();
        }
        if (changeListener != null) {
            changeListener.onProgressChanged();
        }
    }

    /**
     * Sends one save entry per instance, all with the same target status, in a single request.
     * Without a patient nothing changes.
     */
    private void saveMedsGroupTask(int position, final MedsGroupTask task, Task.TaskStatus status, boolean showError) {
        if ((patientContext == null) || (patientContext.getPatient() == null)) {

            return;
        }

        Iterator iter = task.getTaskInstances().iterator();

        ArrayList<TaskInstanceSaveInfo> info = new ArrayList<TaskInstanceSaveInfo>();
        TaskInstance instance;
        while (iter.hasNext()) {
            instance = (TaskInstance) iter.next();
            TaskInstanceSaveInfo saveInfo = new TaskInstanceSaveInfo();
            saveInfo.setTaskId(instance.getTaskInfo().getTaskId());
            saveInfo.setTaskInstant(instance.getTaskInstant());
            saveInfo.setStatus(status.getLongValue());
            info.add(saveInfo);
        }

        // The earlier statuses are stored in the same index order as getTaskInstances, so the
        // error listener can restore each instance by index; this needs the list to keep its order
        // and size until the request ends.
        final Task.TaskStatus[] previousStatuses = new Task.TaskStatus[task.getTaskInstances().size()];
        for (int a = 0; a < task.getTaskInstances().size(); a++) {
            instance = (TaskInstance) task.getTaskInstances().get(a);
            previousStatuses[a] = instance.getTaskStatus();
        }

        // The optimistic change is applied only after both the save entries and the earlier
        // statuses are captured.
        refreshPositions(position, status);

        final boolean showError2 = showError;

        ToDoWebServiceFactory.getInstance().putTaskInstances(this.patientContext, info)
                .setCompleteListener(new OnWebServiceCompleteListener<PutTaskInstancesServiceResponse>() {
                    public void handleResponse(PutTaskInstancesServiceResponse resps) {
                        // update to-do UI for new completions
                        Iterator iter;
                        // On success the root fragment is found by its tag again rather than
                        // through hostFragmentRef; when it is missing, progress is not updated.
                        Fragment rootFragment = null;
                        if (hostFragment.getParentFragment() != null && hostFragment.getParentFragment().getFragmentManager() != null) {
                            rootFragment = hostFragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
                        }
                        Fragment progressFragment = null;
                        if ((rootFragment != null) && (rootFragment instanceof ToDoHostFragment)) {
                            final ToDoHostFragment tdf = (ToDoHostFragment) rootFragment;

                            ToDoUtils.refreshPatientAlerts(tdf.getContext());
                            tdf.onDataChanged();
                            progressFragment = rootFragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
                        }
                        if ((progressFragment != null) && (progressFragment instanceof ToDoProgressDataFragment)) {
                            ToDoProgressDataFragment tpf = (ToDoProgressDataFragment) progressFragment;
                            tpf.updateProgress(false);
                        }
                        TaskInstance instance;
                        iter = task.getTaskInstances().iterator();
                        while (iter.hasNext()) {
                            instance = (TaskInstance) iter.next();
                            instance.setViewed(false);
                        }

                        // instances whose save failed take the status returned by the service
                        iter = resps.getTaskInstanceSaveInfos().iterator();
                        TaskInstanceSaveInfo testInfo;
                        TaskInstance testInstance;
                        Iterator workingList;
                        while (iter.hasNext()) {
                            testInfo = (TaskInstanceSaveInfo) iter.next();
                            if (testInfo.isSuccess()) {
                                continue;
                            }
                            workingList = task.getTaskInstances().iterator();
                            while (workingList.hasNext()) {
                                testInstance = (TaskInstance) workingList.next();
                                // A failed entry is matched to an instance by task id and instant,
                                // and that instance takes the status the service returned.
                                // Successful entries keep the optimistic status.
                                if ((testInstance.getTaskInfo().getTaskId().equals(testInfo.getTaskId())) &&
                                        (testInstance.getTaskInstant().equals(testInfo.getTaskInstant()))) {
                                    testInstance.setTaskStatus(Task.TaskStatus.fromLongValue(testInfo.getStatus()));
                                }
                            }
                        }
                        // Redraws only while the group is still visible; the model is not rebuilt
                        // on this path.
                        if (taskModel.findPosition(showCompleted, showFuture, showOverdue, showToday, showRecent, task) != -1) {
                            ToDoRecycleAdapter.this.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onWebServiceComplete(PutTaskInstancesServiceResponse resp) {
                        handleResponse(resp);
                    }
                }).setErrorListener(new OnWebServiceErrorListener() {

            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // Each instance gets back the status stored at its index before the save; then the
                // model is rebuilt and the list redrawn, with a toast only when errors were
                // requested.
                TaskInstance instance;
                for (int a = 0; a < task.getTaskInstances().size(); a++) {
                    instance = (TaskInstance) task.getTaskInstances().get(a);
                    instance.setViewed(false);
                    instance.setTaskStatus(previousStatuses[a]);
                }
                // refresh
                taskModel.rebuild();
                ToDoRecycleAdapter.this.notifyDataSetChanged();
                if (showError2) {
                    ToastUtil.makeToastFromResource(hostFragment.getContext(), R.string.wp_todo_service_puttask_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }).run();
    }
}
