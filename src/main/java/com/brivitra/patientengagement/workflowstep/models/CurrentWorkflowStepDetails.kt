/*
 * Gson-mapped holder for the current visit step, its optional self-registration details and the
 * list of widgets shown with that step.
 */
package com.brivitra.patientengagement.workflowstep.models

import com.google.gson.annotations.SerializedName

/**
 * The step and the self-registration are nullable, so callers must check them before use.
 */
data class CurrentWorkflowStepDetails(
    // Current step
    @SerializedName("CurrentStep")
    val currentStep: CurrentStep? = null,

    // Self registration
    @SerializedName("SelfRegistration")
    val selfRegistration: SelfRegistration? = null,

    // Workflow Step Widgets
    @SerializedName("WorkflowStepWidgets")
    val workflowStepWidgets: ArrayList<WorkflowStepWidget> = ArrayList()
)
