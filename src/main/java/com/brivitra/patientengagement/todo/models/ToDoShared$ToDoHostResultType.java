package com.brivitra.patientengagement.todo.models;

/**
 * Represents the two possible results of hosting a ToDo Activity.
 */
public enum ToDoShared$ToDoHostResultType {
    OK,
    CANCEL,
}
