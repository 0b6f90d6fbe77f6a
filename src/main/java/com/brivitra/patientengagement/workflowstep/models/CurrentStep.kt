package com.brivitra.patientengagement.workflowstep.models

import com.brivitra.patientengagement.workflowstep.R
import com.google.gson.annotations.SerializedName

/**
 * The current step of the patient's visit to the hospital as directed by their health-care provider
 */
class CurrentStep {

    /**
     * The title of this step that will be displayed to the patient.
     * Formatted in rich text.
     */
    @SerializedName("TitleText")
    var titleText: String = ""
        private set

    /**
     * A detailed description of this step. Used on the details screen of this step.
     * Formatted in rich text.
     */
    @SerializedName("DetailsText")
    var detailsText: String = ""
        private set

    @SerializedName("StepCategoryValue")
    private var stepCategoryValue: String = ""

    /**
     * Cached result of mapping stepCategoryValue; it has no SerializedName, so it is never filled
     * from JSON and stays null until getWorkflowStep is first called.
     */
    private var workflowStep: WorkflowStep? = null

    /**
     * Maps the category on first call and caches a non-null result. An unknown or empty category
     * yields null, which is not cached, so every later call maps it again and still returns null.
     */
    fun getWorkflowStep(): WorkflowStep? {
        if (workflowStep == null) {
            // stepCategoryValue defaults to "" when the payload omits it, and "" matches no
            // category, so the result is null.
            workflowStep = WorkflowStep.fromCategoryValue(stepCategoryValue)
        }
        return workflowStep
    }

    /**
     * Each constant returns Android resource ids for its icon and that icon's background color, as
     * used by the UI.
     */
    enum class WorkflowStep {
        /**
         * The patient is pre-registered and expected to show up soon to the hospital.
         */
        Expected {
            override fun getIconBackgroundColor(): Int = R.color.icon_pin_background
            override fun getWorkflowStepIcon(): Int = R.drawable.location_pin
        },

        /**
         * The patient is registered in the hospital and waiting for their visit to be evaluated.
         */
        WaitingForTriage {
            override fun getIconBackgroundColor(): Int = R.color.icon_clipboard_background
            override fun getWorkflowStepIcon(): Int = R.drawable.clipboard_with_question_mark
        },

        /**
         * The patient is under evaluation by a care provider in order to prioritize them for
         * further care once they start waiting for an available provider to take them as a patient.
         */
        InTriage {
            override fun getIconBackgroundColor(): Int = R.color.icon_clipboard_background
            override fun getWorkflowStepIcon(): Int = R.drawable.clipboard_with_magnifying_glass
        },

        /**
         * The patient has been evaluated and is waiting for an available provider to take them
         * as a patient.
         */
        WaitingForRoom {
            override fun getIconBackgroundColor(): Int =
                R.color.icon_pin_with_cross_background
            override fun getWorkflowStepIcon(): Int = R.drawable.pin_with_medical_cross
        },

        /**
         * The patient is waiting for an available provider to see them.
         */
        WaitingForProvider {
            override fun getIconBackgroundColor(): Int =
                R.color.icon_stethoscope_background
            override fun getWorkflowStepIcon(): Int = R.drawable.stethoscope
        },

        /**
         * The patient has been moved to a treatment or evaluation room where they are waiting for
         * the provider that will see them.
         */
        EvaluationAndTreatment {
            override fun getIconBackgroundColor(): Int =
                R.color.icon_medical_bag_background
            override fun getWorkflowStepIcon(): Int = R.drawable.medical_bag
        },

        /**
         * The patient is involved in the appropriate care setting (i.e. lab/radiology/etc) with the
         * appropriate health care team working to help with their next steps.
         */
        NextSteps {
            override fun getIconBackgroundColor(): Int =
                R.color.icon_heart_in_hands_background
            override fun getWorkflowStepIcon(): Int = R.drawable.heart_in_hands
        },

        /**
         * The patient is ready for discharge or has been discharged already.
         */
        PrepareForDischarge {
            override fun getIconBackgroundColor(): Int = R.color.icon_door_background
            override fun getWorkflowStepIcon(): Int = R.drawable.door
        },

        /**
         * The patient is getting ready to be admitted to the hospital.
         */
        PrepareForAdmission {
            override fun getIconBackgroundColor(): Int =
                R.color.icon_hospital_building_background
            override fun getWorkflowStepIcon(): Int = R.drawable.hospital_building
        },

        /**
         * Shares its icon background color with PrepareForAdmission and GoingToAnotherUnit, and
         * its icon with GoingToAnotherUnit, so these steps look alike in the UI.
         */
        PrepareForTransfer {
            override fun getIconBackgroundColor(): Int =
                R.color.icon_hospital_building_background
            override fun getWorkflowStepIcon(): Int = R.drawable.hospital_with_arrows
        },

        /**
         * The patient is being monitored in a hospital bed to determine their proper disposition.
         */
        InObservation {
            override fun getIconBackgroundColor(): Int = R.color.icon_hospital_bed_background
            override fun getWorkflowStepIcon(): Int = R.drawable.hospital_bed
        },

        /**
         * Same icon background color and icon as PrepareForTransfer; only the enum value tells the
         * two apart.
         */
        GoingToAnotherUnit {
            override fun getIconBackgroundColor(): Int =
                R.color.icon_hospital_building_background
            override fun getWorkflowStepIcon(): Int = R.drawable.hospital_with_arrows
        },

        /**
         * The patient is being provided care in the proper care setting.
         */
        CareInProgress {
            // Same background color and icon as NextSteps.
            override fun getIconBackgroundColor(): Int =
                R.color.icon_heart_in_hands_background
            override fun getWorkflowStepIcon(): Int = R.drawable.heart_in_hands
        };

        /**
         * Get the color of the background of the icon that represents this workflow step for the patient.
         */
        abstract fun getIconBackgroundColor(): Int

        /**
         * Get the icon of the appropriate workflow step icon to display.
         */
        abstract fun getWorkflowStepIcon(): Int

        /**
         * Category codes are multiples of 5 from "10" to "100"; a code in the gaps, for example
         * "15", returns null.
         */
        companion object {
            /**
             * Returns the [WorkflowStep] associated with [categoryValue].
             * Returns `null` if [categoryValue] is not defined.
             */
            fun fromCategoryValue(categoryValue: String?): WorkflowStep? {
                // Matching is exact string equality: "10" maps but " 10" or "010" do not, and a
                // null argument also falls through to null.
                when (categoryValue) {

                    // The patient is pre-registered and expected to show up soon to the hospital.
                    "10" -> return Expected

                    // The patient is registered in the hospital and waiting for their visit to be evaluated.
                    "20" -> return WaitingForTriage

                    // The patient is under evaluation by a care provider in order to prioritize them for
                    // further care once they start waiting for an available provider to take them as a patient.
                    "25" -> return InTriage

                    // The patient has been evaluated and is waiting for an available provider to take them
                    // as a patient.
                    "30" -> return WaitingForRoom

                    // The patient is waiting for an available provider to see them.
                    "40" -> return WaitingForProvider

                    // The patient has been moved to a treatment or evaluation room where they are waiting for
                    // the provider that will see them.
                    "50" -> return EvaluationAndTreatment

                    // The patient is involved in the appropriate care setting (i.e. lab/radiology/etc) with the
                    // appropriate health care team working to help with their next steps.
                    "60" -> return NextSteps

                    // The patient is ready for discharge or has been discharged already.
                    "70" -> return PrepareForDischarge

                    // The patient is getting ready to be admitted to the hospital.
                    "80" -> return PrepareForAdmission

                    "85" -> return PrepareForTransfer

                    // The patient is being monitored in a hospital bed to determine their proper disposition.
                    "90" -> return InObservation

                    "95" -> return GoingToAnotherUnit

                    // The patient is being provided care in the proper care setting.
                    "100" -> return CareInProgress
                }

                // Reached for any category not listed above; callers must handle a null step.
                return null
            }
        }
    }
}
