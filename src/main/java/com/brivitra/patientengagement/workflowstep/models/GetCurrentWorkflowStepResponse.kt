package com.brivitra.patientengagement.workflowstep.models

import com.google.gson.annotations.SerializedName

/**
 * The response object for getting the current step of the visit
 */
data class GetCurrentWorkflowStepResponse(
    /**
     * Details about the current step in the patient's workflow from their current encounter.
     *
     * Nullability:  Null
     */
    @SerializedName("CurrentWorkflowStepDetails")
    val currentWorkflowStepDetails: CurrentWorkflowStepDetails? = null
)
