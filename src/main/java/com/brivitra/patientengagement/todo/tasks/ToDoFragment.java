/*
 * Retained fragment that fetches the to-do list, action-request changes and persistent tasks for
 * the patient stored in its arguments, caches the results and reports them to its parent fragment.
 * onCreate starts the fetches; a finished to-do fetch caches the raw response and hands it to
 * LoadTask, which builds a ListItemModel summary on the thread-pool executor and returns it on the
 * main thread through publishSummary. Changes and persistent tasks go to ChangesListener and
 * TaskListListener, while change fetches, load results and markChangeRead also end in
 * notifyListener so the parent can redraw. The parent must implement all three listener interfaces
 * or onAttach throws. A registered broadcast triggers refreshAll and refreshChanges, which clear
 * cached data and fetch again.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.models.QuestionnaireTaskFilter;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.ToDoShared.ToDoEventType;
import com.brivitra.patientengagement.todo.models.service.GetPersistentTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

/*
    ** THIS IS A RETAINED FRAGMENT **
    It holds the data for the ToDo List and handles building all the models
 */

public class ToDoFragment extends Fragment {

    /**
     * Callback for ToDo data
     */
    interface ToDoFragmentListener {
        /**
         * Called when the to-do web request errors, and when LoadTask delivers a null summary.
         */
        void onFetchFailed();
        /**
         * Receives each non-null summary built by LoadTask, with the time zone setting from the
         * cached response or a new default one.
         */
        void onSummaryReady(ListItemModel summary, TimeZoneSetting timeZoneSettings);
        /**
         * Generic redraw signal sent by notifyListener.
         */
        void onDataChanged();
    }

    /**
     * Callback for ToDo Changes
     */
    public interface ChangesListener {
        /**
         * Receives the changes response after each change's actions have been reloaded.
         */
        void onChangesLoaded(GetToDoChangesServiceResponse response);
        /**
         * Called on a failed changes request, after changes has been reset to an empty response.
         */
        void onChangesFailed(WebServiceFailedException wsEx);
    }

    /**
     * Callback for ToDo Tasks
     */
    public interface TaskListListener {
        /**
         * Receives the same shared QuestionnaireTaskFilter instance each time, after its tasks
         * were replaced.
         */
        void onTaskListUpdated(QuestionnaireTaskFilter taskList);
    }

    @Nullable
    private ListItemModel summary = null; //holds the ToDo List Data
    /**
     * Starts true and is overwritten from the response's isNotifOn flag each time a load starts.
     */
    private boolean hasMore = true; //signal to pager more data is available to show
    /**
     * Set from the parent fragment in onAttach and cleared in onDetach.
     */
    private ToDoFragmentListener listener; // callback for ToDo data
    private ChangesListener changesListener; //callback for changes data
    private TaskListListener listListener; // Callback for task list data
    @Nullable
    private GetToDoServiceResponse todoResponse; //to-do response from web
    @Nullable
    private GetToDoChangesServiceResponse changes; //changes response from web
    /**
     * Final, so listeners keep a reference to one object across persistent-task updates.
     */
    private final QuestionnaireTaskFilter taskList = new QuestionnaireTaskFilter(); //task list data

    /**
     * Lives as long as the retained fragment, so an instance is reported as viewed at most once
     * per fragment; matching relies on TaskInstance equals and hashCode.
     */
    private HashSet viewedInstances = new HashSet(); //instances already logged as viewed
    /**
     * Replaced on each startLoadTask; only the latest task is cancelled by refreshAll and
     * onDestroy.
     */
    private AsyncTask loadTask; // data building thread
    /**
     * Stored here so the value survives configuration changes along with the retained fragment.
     */
    private boolean showFinishedTasks; //references if finished tasks are shown

    /**
     * Broadcast receiver to handle refreshing the To Do page
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receiving this broadcast indicates that we have potentially something new to refresh.
            refreshAll();
            // Runs after the full to-do refetch and only fetches when hasChangesAccess allows it.
            refreshChanges();
        }
    };

    /**
     * Background task that builds the list summary.
     */
    private static class LoadTask extends AsyncTask {
        private PatientContext patientContext;
        private LoadCallback callback;

        /**
         * Callback interface for use by LoadTask.
         */
        interface LoadCallback {
            void onLoadFailed();
            void onLoadSucceeded(ListItemModel list);
        }

        /**
         *
         * @param patientContext PatientContext
         * @param callback Callback to call on success or fail
         */
        public LoadTask(PatientContext patientContext, LoadCallback callback) {
            this.patientContext = patientContext;
            this.callback = callback;
        }

        /**
         * Builds data in background thread
         *
         * @param response Todo response data to parse
         * @return the built summary
         */
        protected ListItemModel buildSummary(GetToDoServiceResponse... response) {
            // Only the first response is read; startLoadTask passes a one-element array.
            GetToDoServiceResponse toDoResponse = response[0];
            ListItemModel listSummary = new ListItemModel();

            // Fills the model from the response's appointments, health advisories, additional
            // items, tasks and time zone setting; the two remaining arguments are null.
            listSummary.populate(patientContext,
                    toDoResponse.getAppointments(),
                    toDoResponse.getHealthAdvisories(),
                    toDoResponse.getAdditionalItems(),
                    toDoResponse.getTasks(),
                    null,
                    null,
                    toDoResponse.getTimeZoneSetting());

            // Adds a link dated now from today's items to the overdue section, only when both
            // overdue and today items exist.
            if(listSummary.getOverdueCount() > 0 && listSummary.hasTodayItems()) {
                listSummary.addLinkItem(new Date(), new ListItemModel.LinkItem(ToDoCellLinkItem.LinkType.TODAY_TO_OVERDUE));
            }

            // Same rule for the future section: the link is added only when future and today items
            // both exist.
            if (listSummary.getFutureCount() > 0 && listSummary.hasTodayItems()) {
                listSummary.addLinkItem(new Date(), new ListItemModel.LinkItem(ToDoCellLinkItem.LinkType.TODAY_TO_FUTURE));
            }

            return listSummary;
        }

        /**
         * Checks for failure
         * @param summary ListItemModel
         */
        protected void deliverResult(ListItemModel summary) {
            // A null summary is reported as a failure; otherwise the model goes to the callback,
            // on the main thread because onPostExecute calls this.
            if (summary == null) {
                callback.onLoadFailed();
            } else {
                callback.onLoadSucceeded(summary);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the executor thread; the cast holds because startLoadTask passes a
            // GetToDoServiceResponse array.
            return buildSummary((GetToDoServiceResponse[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            // AsyncTask skips onPostExecute for a cancelled task, so a cancelled build never
            // reaches the callback.
            deliverResult((ListItemModel) object);
        }
    }

    /**
     * Starts the thread that builds the data for the ToDo List
     * @param response GettoDoServiceResponse data to process
     */
    //launches data building
    private void startLoadTask(GetToDoServiceResponse response) {

        // Without a patient context no load starts, loadTask keeps its previous value and hasMore
        // is left unchanged.
        if (getPatientContext() == null) return;

        // The callback reads listener when the build finishes, so results go to whichever parent
        // is attached at that moment.
        loadTask = new LoadTask(getPatientContext(), new LoadTask.LoadCallback() {
            @Override
            public void onLoadFailed() {
                // The failure path notifies only with an attached listener, while the success path
                // always calls notifyListener, which checks for null itself.
                if (listener != null) {
                    listener.onFetchFailed();
                    notifyListener();
                }
            }

            @Override
            public void onLoadSucceeded(ListItemModel listSummary) {
                publishSummary(listSummary);
                notifyListener();
            }
        });

        // Set before execution so getHasMore reflects this response as soon as loading begins.
        hasMore = response.isNotifOn();
        // THREAD_POOL_EXECUTOR lets the build run alongside other AsyncTasks instead of queueing
        // on the serial default executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GetToDoServiceResponse[]{response});
    }

    private void fetchToDo() {
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            List<String> enabledTypes = new ArrayList<>();

            IHomePageComponentAPI api = ComponentAPIProvider.getDefaultInstance()
                    .getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            ComponentAccessResult homePageAccessResult = api.getHomePageAccess(getPatientContext());
            // Appointment and health-reminder types are requested only when home-page access is
            // not allowed, each still gated by its own permission check.
            if (homePageAccessResult != ComponentAccessResult.ACCESS_ALLOWED) {
                if (ToDoUtils.canViewApptReview(getPatientContext())) {
                    enabledTypes.add((Integer.toString(ToDoEventType.APPOINTMENT.getIntegerValue())));
                }
                if (ToDoUtils.canViewHealthReminders(getPatientContext())) {
                    enabledTypes.add(Integer.toString(ToDoEventType.HEALTHADVISORY.getIntegerValue()));
                }
            }
            // Upcoming orders and tasks are added regardless of home-page access.
            if (ToDoUtils.canViewUpcomingOrders(getPatientContext())) {
                enabledTypes.add(Integer.toString(ToDoEventType.UPCOMINGORDERS.getIntegerValue()));
            }
            // Tasks are enabled when the patient can either access assigned tasks or create their
            // own.
            if (ToDoUtils.canAccessAssignedTasks(getPatientContext()) || ToDoUtils.canCreatePatientCreatedTasks(getPatientContext())) {
                enabledTypes.add(Integer.toString(ToDoEventType.TASKS.getIntegerValue()));
            }

            ToDoWebServiceFactory.getInstance().getToDos(getPatientContext(), enabledTypes)
                    .setCompleteListener(new OnWebServiceCompleteListener<GetToDoServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(GetToDoServiceResponse response) {
                            // The raw response is cached before building, so reprocessResponse and
                            // getTimeZoneSetting can reuse it.
                            todoResponse = response;
                            startLoadTask(todoResponse);
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException wsEx) {
                            // When the context is an IComponentHost that will retry this error,
                            // the error dialog is skipped; any other context always shows it.
                            if (getContext() instanceof IComponentHost) {
                                IComponentHost host = (IComponentHost) getContext();
                                if (!host.shouldRetryServiceError(wsEx)) {
                                    ToDoUtils.showServerError(getActivity());
                                }
                            } else {
                                ToDoUtils.showServerError(getActivity());
                            }

                            // onFetchFailed is sent on every error, whether or not the dialog
                            // appeared.
                            if (listener != null) {
                                listener.onFetchFailed();
                            }
                        }
                    })
                    .run();
        }
    }

    //initialize fragment
    public static ToDoFragment newInstance(PatientContext patientContext) {
        // The patient context travels in the arguments bundle so it is restored with the fragment;
        // getPatientContext reads it back under the same key.
        ToDoFragment f = new ToDoFragment();

        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        f.setArguments(args);
        return f;
    }

    /**
     * Fetches save Persistent Tasks from server
     */
    private void fetchPersistentTasks() {
        PatientContext patientContext = getPatientContext();
        if (patientContext != null && patientContext.getPatient() != null) {
            // Only a completion listener is attached; the result is cast and handed to
            // onPersistentTasksLoaded.
            ToDoWebServiceFactory.getInstance().getPersistentTasks(patientContext)
                    .setCompleteListener(response -> onPersistentTasksLoaded((GetPersistentTasksServiceResponse) response))
                    .run();
        }
    }

    /**
     * Fetch changes from server
     */
    private void fetchChanges() {
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            ToDoWebServiceFactory.getInstance().getToDoChanges(getPatientContext(), 5, 6)
                    .setCompleteListener(new OnWebServiceCompleteListener<GetToDoChangesServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(GetToDoChangesServiceResponse response) {
                            // Each change reloads its actions before the response is cached or
                            // handed on, so listeners see the refreshed actions.
                            for (ToDoChange change : response.getToDoChanges()) {
                                change.reloadActions();
                            }
                            changes = response;
                            if (changesListener != null) {
                                changesListener.onChangesLoaded(changes);
                            }
                            notifyListener();
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException wsEx) {
                            // An empty response replaces null, so getChanges returns an object
                            // after a failed fetch.
                            changes = new GetToDoChangesServiceResponse();
                            if (changesListener != null) {
                                changesListener.onChangesFailed(wsEx);
                            }
                            notifyListener();
                        }
                    })
                    .run();
        }
    }

    /**
     * Stores the persistent tasks and notifies the task list listener
     * @param response response to read the tasks from
     */
    private void onPersistentTasksLoaded(GetPersistentTasksServiceResponse response) {
        // A missing task list is passed to the filter as an empty list instead of null.
        List tasks = response.getTasks() != null ? response.getTasks() : new ArrayList<>();
        taskList.setTasks(tasks);
        if (listListener != null) {
            listListener.onTaskListUpdated(taskList);
        }
    }

    /**
     * unregisters the broadcast receiver of this fragment
     * @param context
     */
    private void unregisterReceiver(Context context) {
        // Only refreshReceiver is unregistered; onDestroy relies on it for that.
        BroadcastManager.unregisterReceiver(context, refreshReceiver);
    }

    /**
     * checks and notifies summary data
     * @param summary
     */
    private void publishSummary(ListItemModel summary) {
        // A null summary is ignored, leaving the cached summary and the listener untouched.
        if(null != summary) {
            this.summary = summary;
            if (listener != null) {
                listener.onSummaryReady(summary, getTimeZoneSetting());
            }
        }
    }

    /**
     * Whether persistent questionnaires can be used for this patient.
     */
    boolean hasPersistentTasks() {
        // Decides in onCreate whether persistent tasks are fetched at all.
        return ToDoUtils.canUsePersistentQuestionnaires(getPatientContext());
    }

    /**
     * Gets if there is more data to show
     */
    public boolean getHasMore() {
        return hasMore;
    }

    /**
     * marks ToDo List instances as viewed and messages server that it should be viewed now
     * @param instances List of instance to mark
     */
    public void markViewed(List instances) {

        // Nothing is recorded as viewed without a patient, so those instances can still be logged
        // on a later call.
        if (getPatientContext() == null || getPatientContext().getPatient() == null) return;

        List<TaskInstanceLogInfo> updaterList = new ArrayList<>();

        // Each element must be a TaskInstance, or the unchecked cast fails with ClassCastException
        // during iteration.
        for (TaskInstance instance : (List<TaskInstance>) instances) {
            // Instances are recorded before the request runs and both listeners below do nothing,
            // so a later call never resends them whatever the outcome.
            if (!viewedInstances.contains(instance)) {
                viewedInstances.add(instance);
                updaterList.add(new TaskInstanceLogInfo(instance, TaskInstanceLogInfo.Action.TASK_INSTANCE_VIEWED));
            }
        }

        // Returns without a request when the list was empty or every instance was already viewed.
        if (updaterList.size() < 1) {
            return;
        }

        // send request to server to mark viewed
        ToDoWebServiceFactory.getInstance().logTaskInstances(getPatientContext(), updaterList)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException wsEx) {

                    }
                })
                .run();
    }

    /**
     * Null before the first build finishes and after refreshAll until the next publish.
     */
    public ListItemModel getSummary() {
        return summary;
    }

    public TimeZoneSetting getTimeZoneSetting() {
        // Falls back to a new default TimeZoneSetting until the first to-do response arrives.
        return todoResponse != null ? todoResponse.getTimeZoneSetting() : new TimeZoneSetting();
    }

    public boolean isShowFinishedTasks() {
        return showFinishedTasks;
    }

    /**
     * Null before the first changes fetch completes and during refreshChanges; an empty response
     * after a failure.
     */
    public GetToDoChangesServiceResponse getChanges() {
        return changes;
    }

    public boolean isLoading() {
        // True while the latest load task is pending or running.
        if (loadTask == null) return false;
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Refreshes the action request changes from the server
     */
    public void refreshChanges() {
        if(hasChangesAccess()) {
            // Clearing first lets getChanges callers see null while the fetch is in flight.
            changes = null;
            fetchChanges();
        }
    }

    /**
     * Clears the summary, cancels the load task and fetches the ToDo list again
     */
    public void refreshAll() {
        // The summary is cleared and the running build cancelled before refetching, so an older
        // build cannot publish over the new one.
        summary = null;
        if (loadTask != null) loadTask.cancel(true);
        fetchToDo();
    }

    /**
     * Reprocess the raw service layer response.
     */
    public void reprocessResponse() {
        // Rebuilds the summary from the cached response without a network call, picking up any
        // time zone set through applyTimeZone.
        startLoadTask(todoResponse);
    }

    /**
     * Updates the time zone info
     * @param timeZoneInfo
     */
    public void applyTimeZone(TimeZoneInfo timeZoneInfo) {
        // Changes the cached response in place; the summary shows it only after reprocessResponse
        // rebuilds it.
        todoResponse.setTimeZoneInfo(timeZoneInfo);
    }

    public void setShowFinishedTasks(boolean showFinishedTasks) {
        this.showFinishedTasks = showFinishedTasks;
    }

    /**
     * @return true if the tasks assigned to the patient can be accessed
     */
    protected boolean hasChangesAccess() {
        // Changes are fetched only for patients who can access assigned tasks.
        return getPatientContext() != null &&
                ToDoUtils.canAccessAssignedTasks(getPatientContext());
    }

    protected PatientContext getPatientContext() {
        // Returns null when there are no arguments or the key is absent, which makes the fetch
        // methods return without a request.
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext"))
        {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    /**
     * marks an action request as read by the user.
     * @param changeDAT to get the change Model
     * @param changeID to get the change Model
     */
    public void markChangeRead(String changeDAT, String changeID){
        // Entries are marked only when changes exists and both identifiers are non-blank; every
        // entry matching both DAT and ID is marked, and the listener is notified in all cases.
        if(changes != null && !StringUtils.isBlank(changeDAT) && !StringUtils.isBlank(changeID))
            for(int i = 0; i < changes.getToDoChanges().size(); i++){
                if(changes.getToDoChanges().get(i).getChangeDAT().equals(changeDAT) && changes.getToDoChanges().get(i).getChangeId().equals(changeID))
                    changes.getToDoChanges().get(i).setViewedByUser(true);
            }
        notifyListener();
    }
    /**
     * Returns the live filter instance that listeners also receive.
     */
    public QuestionnaireTaskFilter getTaskList() {
        return taskList;
    }

    /**
     * Gets the summary as a hashtable
     */
    public Hashtable getSummaryHashtable() {
        // Returns a new empty Hashtable when no summary is cached, so callers never get null.
        if(null != summary) {
            return summary.toHashtable();
        } else {
            return new Hashtable();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // All three listeners come from the parent fragment, not the activity; each missing
        // interface stops attach with an IllegalArgumentException.
        Fragment targetFragment = getParentFragment();
        if (targetFragment instanceof ToDoFragmentListener) {
            listener = (ToDoFragmentListener) targetFragment;
        } else {
            throw new IllegalArgumentException(targetFragment.toString() + " must implement " + ToDoFragmentListener.class.getName());
        }

        if (targetFragment instanceof ChangesListener) {
            changesListener = (ChangesListener) targetFragment;
        } else {
            throw new IllegalArgumentException(targetFragment.toString() + " must implement " + ChangesListener.class.getName());
        }

        if (targetFragment instanceof TaskListListener) {
            listListener = (TaskListListener) targetFragment;
        } else {
            throw new IllegalArgumentException(targetFragment.toString() + " must implement " + TaskListListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so fetched data and running tasks survive configuration changes and onCreate,
        // with its fetches, runs once per instance.
        setRetainInstance(true);

        fetchToDo();

        if (hasChangesAccess()) {
            fetchChanges();
        }

        if(hasPersistentTasks()) {
            fetchPersistentTasks();
        }


        // The receiver is registered only when a context is available; onDestroy unregisters it
        // the same way.
        Optional.ofNullable(getContext()).ifPresent(context -> BroadcastManager.registerReceiver(context, refreshReceiver, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_FCM_LISTENER_SERVICE_RECEIVED_NOTIFICATION"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending build from reaching the callbacks after destruction.
        if (loadTask != null) loadTask.cancel(true);

        Optional.ofNullable(getContext())
                .ifPresent(context -> unregisterReceiver(context));

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the data listener is cleared; changesListener and listListener keep their
        // references until onAttach sets all three again.
        listener = null;
    }

    /**
     * notifies the listener that we have new data
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onDataChanged();
        }
    }
}
