/*
 * Shows one medication bucket as a list model and logs which of its task instances the user has
 * seen. showBucket loads the bucket's task instances and group tasks into a lazily created
 * ListItemModel, adds a date footer and then builds the items. logViewedTasks keeps a set of
 * instances already reported, so each instance is sent to the logging web service only once for
 * the life of the fragment. setRetainInstance keeps that set, the model and the bucket across
 * configuration changes. The patient context travels in the fragment arguments under a fixed key.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class ToDoBucketFragment extends Fragment {

    /**
     * Created on first use by getTaskModel, so other code should reach it through the getter
     * rather than the field.
     */
    private ListItemModel taskModel;
    private MedsBucketTask bucket;
    /**
     * Instances already sent as viewed, matched by the TaskInstance equals and hashCode; it only
     * grows while the fragment lives.
     */
    private HashSet viewedInstances = new HashSet();

    public static ToDoBucketFragment newInstance(PatientContext patientContext) {
        ToDoBucketFragment fragment = new ToDoBucketFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent, which logViewedTasks checks
     * before logging.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return (PatientContext) getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    /**
     * The bucket and both of its lists must be non-null, since their sizes are read. The footer
     * date comes from the first task instance if there is one, otherwise from the first group
     * task. For example, with 0 instances and 2 group tasks the footer uses group task 0's date.
     * With neither, no footer is added.
     */
    public void showBucket(MedsBucketTask bucket, Context context){
        this.bucket = bucket;
        getTaskModel().loadTasks(getPatientContext(), null, null, null, null, this.bucket.getTaskInstances(), this.bucket.getGroupTasks(), null);
        if(this.bucket.getTaskInstances().size() >= 1){
            Date date = ((TaskInstance) bucket.getTaskInstances().get(0)).getDueDate();
            String warning = context.getString(R.string.wp_todo_medscoach_footer_warning);
            getTaskModel().addFooter(date, StatementListAdapter.createDateFooter(date, warning));
        } else if (this.bucket.getGroupTasks().size() >= 1){
            Date date = bucket.getGroupTasks().get(0).getGroupDate();
            String warning = context.getString(R.string.wp_todo_medscoach_footer_warning);
            getTaskModel().addFooter(date, StatementListAdapter.createDateFooter(date, warning));
        }
        // Runs after loadTasks and addFooter, so the items are built once both are in the model.
        getTaskModel().buildItems(context, getPatientContext());
    }


    public MedsBucketTask getBucket() {
        return bucket;
    }
    public ListItemModel getTaskModel() {
        if(this.taskModel == null){
            this.taskModel = new ListItemModel();
        }
        return this.taskModel;
    }

    /**
     * Each visible instance is logged only the first time it is seen. For example, two calls with
     * the same 3 instances log 3 on the first call; the second finds all 3 in the set and returns
     * before any web call.
     */
    public void logViewedTasks(List<TaskInstance> visibleInstances){
        if(getPatientContext() == null || getPatientContext().getPatient() == null){
            return;
        }

        List<TaskInstanceLogInfo> logInfoList = new ArrayList<>();
        for(TaskInstance ti : visibleInstances){
            if(!viewedInstances.contains(ti)){
                viewedInstances.add(ti);
                logInfoList.add(new TaskInstanceLogInfo(ti, TaskInstanceLogInfo.Action.TASK_INSTANCE_VIEWED));
            }
        }

        // Skips the web call when nothing new was seen.
        if(logInfoList.size() < 1){
            return;
        }

        ToDoWebServiceFactory.getInstance().logTaskInstances(getPatientContext(), logInfoList)
                .setCompleteListener(new OnWebServiceCompleteListener() {
                    @Override
                    public void onWebServiceComplete(Object aResponse) {

                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException aException) {

                    }
                }).run();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and with it viewedInstances, across rotation, so instances are not
        // logged again.
        setRetainInstance(true);

    }

}
