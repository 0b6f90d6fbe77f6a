package com.brivitra.patientengagement.todo.component;

/**
 * A patient as the to-do module sees it.
 */
public interface IPEToDoPatient {
    /**
     * Whether the patient is enrolled in the care companion that the to-do list belongs to.
     */
    boolean isCareCompanionEnrolled();
}
