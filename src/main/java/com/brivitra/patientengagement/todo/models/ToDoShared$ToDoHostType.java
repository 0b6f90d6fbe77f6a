package com.brivitra.patientengagement.todo.models;

/**
 * Represents each specific means of launching ToDo Activity.
 */
public enum ToDoShared$ToDoHostType {
    MEDS_BUCKET_TASK_HOST,
    MANAGE_REMINDER_HOST,
    MANAGE_REMINDER_SCHEDULE_HOST,
    PATIENT_CREATED_TASK
}
