package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the to-do changes.
 */
public class GetToDoChangesServiceResponse {

    @SerializedName("ToDoChanges")
    private List<ToDoChange> _toDoChanges;

    /**
     * Can return null, because this list has no default value.
     */
    public List<ToDoChange> getToDoChanges() {
        return _toDoChanges;
    }
}
