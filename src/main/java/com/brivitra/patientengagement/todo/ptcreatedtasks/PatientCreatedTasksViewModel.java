/*
 * Loads the patient-created tasks through a pluggable TaskFetcher and publishes each outcome on
 * one LiveData as a LoadResult. loadTasks uses a fetcher that calls the to-do web service, while
 * loadTasksWith takes any other fetcher. Every call reuses the same LiveData, so an observer added
 * once also sees later reloads. Successful lists are sorted before posting and errors post a
 * failed result; postValue lets the web service callbacks run on any thread.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.service.GetPatientCreatedTasksServiceResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PatientCreatedTasksViewModel extends ViewModel {
    public interface TaskFetcher {
        void fetchFromService(PatientContext ctx, OnWebServiceCompleteListener<GetPatientCreatedTasksServiceResponse> completeCallback,
                              OnWebServiceErrorListener errorCallback);
    }

    /**
     * Runs the web service request with the given callbacks attached.
     */
    private class DefaultTaskFetcher implements TaskFetcher {
        @Override
        public void fetchFromService(PatientContext ctx, OnWebServiceCompleteListener<GetPatientCreatedTasksServiceResponse> completeCallback,
                                     OnWebServiceErrorListener errorCallback) {
            ToDoWebServiceFactory.getInstance()
                    .getPatientCreatedTasks(ctx)
                    .setCompleteListener(completeCallback)
                    .setErrorListener(errorCallback)
                    .run();
        }
    }

    /**
     * Holds either a failure flag or a task list: the failure constructor leaves tasks null, and
     * the list constructor leaves failed false.
     */
    public class LoadResult {
        private boolean failed;
        private List tasks;

        LoadResult(boolean failed) {
            this.failed = failed;
        }
        LoadResult(List tasks) {
            this.tasks = tasks;
        }

        public List getTasks() {
            return tasks;
        }

        public boolean isFailed() {
            return failed;
        }
    }

    /**
     * Created on first load and then reused, so observers of an earlier load keep receiving
     * results.
     */
    private MutableLiveData results;

    /**
     * Load the task results asynchronously from the default location. This should be observed via
     * an {@link androidx.lifecycle.Observer}.
     * @param ctx The patient context
     * @return `LiveData` to observe for load completion.
     */
    public LiveData loadTasks(PatientContext ctx) {
        return loadTasksWith(ctx, new DefaultTaskFetcher());
    }

    /**
     * Load the task results asynchronously from a custom TaskFetcher. This should be observed via
     * an {@link androidx.lifecycle.Observer}.
     * @param ctx The patient context
     * @param fetcher The `TaskFetcher` to use to fetch results.
     * @return `LiveData` to observe for load completion.
     */
    public LiveData loadTasksWith(PatientContext ctx, TaskFetcher fetcher) {
        if (results == null) {
            results = new MutableLiveData();
        }
        fetchTasks(ctx, fetcher);
        return results;
    }

    private void fetchTasks(PatientContext ctx, TaskFetcher fetcher) {
        fetcher.fetchFromService(ctx, new OnWebServiceCompleteListener<GetPatientCreatedTasksServiceResponse>() {
            @Override
            public void onWebServiceComplete(GetPatientCreatedTasksServiceResponse response) {
                sortAndPublish(response.getTasks());
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // Errors carry no tasks, and the fragment responds by leaving the screen.
                PatientCreatedTasksViewModel.this.results.postValue(new LoadResult(true));
            }
        });
    }

    private void sortAndPublish(List tasks) {
        if (results == null) {
            results = new MutableLiveData();
        }

        // A missing list becomes empty, so the fragment's adapter counts as loaded and shows the
        // empty view.
        if (tasks == null) {
            tasks = new ArrayList();
        }

        // Orders tasks that have frequency info by due seconds, earliest first, and then by title
        // ignoring case on a tie; tasks without frequency info go last. For example, 28800 sorts
        // before 34200, and at an equal 28800 a title "breakfast" sorts before "Walk".
        Collections.sort(tasks, new Comparator() {
            @Override
            public int compare(Object objLhs, Object objRhs) {
                PatientCreatedTask lhs = (PatientCreatedTask) objLhs;
                PatientCreatedTask rhs = (PatientCreatedTask) objRhs;
                // Equal tasks return 0 first, and two null-frequency tasks also count as
                // equal.
                if (lhs.equals(rhs)) {
                    return 0;
                } else if (rhs.getFrequencyInfo() == null) {
                    // Here rhs has no frequency info, so an lhs that has it sorts first, and two
                    // without it tie.
                    return lhs.getFrequencyInfo() == null ? 0 : -1;
                } else if (lhs.getFrequencyInfo() == null) {
                    return 1;
                } else {
                    int compareValue = Integer.compare(
                            lhs.getFrequencyInfo().getDueTimeInSeconds(),
                            rhs.getFrequencyInfo().getDueTimeInSeconds()
                    );
                    // If either title is null, tied due times stay tied at 0.
                    if (compareValue == 0 && lhs.getTitle() != null && rhs.getTitle() != null) {
                        return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                    } else {
                        return compareValue;
                    }
                }
            }
        });

        // Posts the sorted list itself, so the adapter holds and changes this same list.
        results.postValue(new LoadResult(tasks));
    }
}
