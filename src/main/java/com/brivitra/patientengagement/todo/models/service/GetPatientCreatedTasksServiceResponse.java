/*
 * Holds the patient-created tasks that Gson parses from the Tasks field; the starting empty list
 * is returned when the JSON omits that field.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetPatientCreatedTasksServiceResponse
{
    @SerializedName("Tasks")
    private List<PatientCreatedTask> _tasks = new ArrayList<>();

    public List getTasks()
    {
        return _tasks;
    }
}
