/*
 * Wraps the Tasks array of the response; Gson replaces the starting empty list only when the JSON
 * carries that field.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Task;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetPersistentTasksServiceResponse
{
    @SerializedName("Tasks")
    private List<Task> _tasks = new ArrayList<Task>();

    public List getTasks()
    {
        return _tasks;
    }
}
