package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model holding the progress entries for each task type.
 */
public class GetProgressServiceResponse
{
    @SerializedName("ProgressList")
    private List<TaskTypeProgress> _progressList = new ArrayList<>();

    public List getProgressList()
    {
        return _progressList;
    }

    /**
     * Iterate through the list of progresses and provide the progress object with the specified type
     * @param taskType The taskdoc type to match for the progress object to be returned
     * @return a progress object with the specified type, or a new progress object if none exist
     */
    public TaskTypeProgress getProgressForType(Task.TaskDocType taskType)
    {
        // Returns the first entry whose type matches, so a duplicate type later in the list is
        // ignored.
        for(int i = 0; i < _progressList.size(); i++)
        {
            if(_progressList.get(i).getTaskDocType() == taskType)
            {
                return _progressList.get(i);
            }
        }

        // A missing type yields a fresh progress object instead of null, so callers can always
        // bind a row.
        return new TaskTypeProgress(taskType);
    }
}
