package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.TaskInstanceSaveInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the result of saving task instances.
 */
public class PutTaskInstancesServiceResponse
{
    @SerializedName("TaskInstances")
    private List<TaskInstanceSaveInfo> _taskInstanceSaveInfoList;

    @SerializedName("AllSuccess")
    private boolean allSuccess;

    /**
     * Returns a list of task instance objects describing the result of the call to save the task instances
     * @return the task instance save infos from the response
     */
    public List getTaskInstanceSaveInfos()
    {
        // Can return null, because this list has no default value.
        return _taskInstanceSaveInfoList;
    }
}
