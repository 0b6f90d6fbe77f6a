package com.brivitra.patientengagement.workflowstep.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.workflowstep.R
import com.google.gson.annotations.SerializedName

/**
 * A class containing information about a Workflow Step widget
 */
class WorkflowStepWidget() : Parcelable {

    /**
     * The descriptor for the workflow step widget.
     * This descriptor directly used on the patient's mobile device to determine the action to be
     * taken as well as the text displayed to the user.
     */
    @SerializedName("WidgetDescriptor")
    private var widgetDescriptor: String = ""

    /**
     * Maps the descriptor on first call and caches a non-null result; an unknown descriptor
     * returns null on every call and is mapped again each time.
     */
    fun getWidgetType(): WidgetType? {
        if (_widgetType == null) {
            _widgetType = WidgetType.fromDescriptor(widgetDescriptor)
        }
        return _widgetType
    }
    /**
     * Has no SerializedName and is not parcelled, so a copy restored from a Parcel maps its
     * descriptor again on first use.
     */
    private var _widgetType: WidgetType? = null

    /**
     * An abbreviated text that informs the patient about new data related to the widget.
     * Ex: 3 new test results
     *
     * Formatted in rich text.
     */
    @SerializedName("NewDataText")
    var newDataText: String = ""
        private set

    /**
     * A full text that informs the patient about the content related to the widget.
     * Ex: Complete Blood Count (CBC) results, your most recent Lactate results, and 3 more results are ready for you to view.
     *
     * Formatted in rich text.
     */
    @SerializedName("DetailsText")
    var detailsText: String = ""
        private set

    // region Parcelable
    constructor(parcel: Parcel) : this() {
        // Fields must be read in the same order writeToParcel writes them: widgetDescriptor,
        // newDataText, detailsText.
        widgetDescriptor = parcel.readString() ?: ""
        newDataText = parcel.readString() ?: ""
        detailsText = parcel.readString() ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(widgetDescriptor)
        parcel.writeString(newDataText)
        parcel.writeString(detailsText)
    }

    companion object CREATOR : Parcelable.Creator<WorkflowStepWidget> {
        override fun createFromParcel(parcel: Parcel): WorkflowStepWidget {
            return WorkflowStepWidget(parcel)
        }

        override fun newArray(size: Int): Array<WorkflowStepWidget?> {
            return arrayOfNulls(size)
        }
    }
    // endregion

    enum class WidgetType {
        /**
         * A widget that takes the user to their most recent lab results
         */
        TestResultsWidget {
            override fun getWidgetIcon(): Int = R.drawable.beaker
            override fun getWidgetTitle(): Int = R.string.wp_workflow_step_test_results_title
            // Returns null when the test results component is not available, so the caller aborts
            // the launch. androidContext is not used.
            override fun getLaunchFragment(encounterContext: EncounterContext, androidContext: Context, activityName: String): Fragment? {
                val testResultsApi =
                    ComponentAPIProvider.getInstance()
                        .getApi<ITestResultsComponentAPI>(ComponentAPIKey.TestResults, ITestResultsComponentAPI::class.java)
                // The safe call passes through a null from either the missing API or the fragment
                // getter.
                return testResultsApi?.getEncounterTestResultDetailFragment(encounterContext, activityName)
            }

            // Access is granted only when the component is available and reports ACCESS_ALLOWED; a
            // missing component counts as no access.
            override fun hasSecurity(encounterContext: EncounterContext): Boolean {
                val testResultsApi =
                    ComponentAPIProvider.getInstance()
                        .getApi<ITestResultsComponentAPI>(ComponentAPIKey.TestResults, ITestResultsComponentAPI::class.java)
                    ?: return false
                return testResultsApi.checkEncounterTestResultsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED
            }
        },

        /**
         * A widget that takes the user to their current list of medications
         */
        MedicationsWidget {
            override fun getWidgetIcon(): Int = R.drawable.medications
            override fun getWidgetTitle(): Int = R.string.wp_workflow_step_medications_title
            // Returns null when the medications component is missing. Once the component is
            // present, the non-null assertion throws if it returns no fragment, so the launch does
            // not fall back to null in that case.
            override fun getLaunchFragment(encounterContext: EncounterContext, androidContext: Context, activityName: String): Fragment? {
                val medicationsApi =
                    ComponentAPIProvider.getInstance()
                        .getApi<IMedicationsComponentAPI>(ComponentAPIKey.Medications, IMedicationsComponentAPI::class.java)
                    ?: return null
                return medicationsApi.getMedicationsFragment(encounterContext, activityName)!!
            }

            // As with test results, a missing medications component means no access.
            override fun hasSecurity(encounterContext: EncounterContext): Boolean {
               val medicationsApi =
                    ComponentAPIProvider.getInstance()
                        .getApi<IMedicationsComponentAPI>(ComponentAPIKey.Medications, IMedicationsComponentAPI::class.java)
                    ?: return false
                return medicationsApi.getEncounterMedicationsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED
            }
        };

        /**
         * Return the icon associated with this type of widget.
         */
        abstract fun getWidgetIcon(): Int

        /**
         * Return the title of this type of widget.
         */
        abstract fun getWidgetTitle(): Int

        /**
         * Check if there is a patient allowed to access the information associated with [encounterContext].
         *
         * @return `true` if there is a patient permitted to view this information, `false` otherwise.
         */
        abstract fun hasSecurity(encounterContext: EncounterContext): Boolean

        /**
         * Return a [Fragment] that should be loaded when clicked on.
         * If null is returned, the launch of this function will be aborted.
         *
         * @param encounterContext Encounter for this widget
         */
        abstract fun getLaunchFragment(encounterContext: EncounterContext, androidContext: Context, activityName: String): Fragment?

        companion object {
            /**
             * Returns the [WidgetType] associated with [descriptor].
             * Returns `null` if [descriptor] is not defined.
             */
            fun fromDescriptor(descriptor: String?): WidgetType? {
                // Matching is exact and case-sensitive: "medications_widget" does not match. A
                // null or unknown descriptor returns null.
                when (descriptor) {
                    // A widget that takes the user to their most recent lab results
                    "TEST_RESULTS_WIDGET" -> return TestResultsWidget

                    // A widget that takes the user to their current list of medications
                    "MEDICATIONS_WIDGET" -> return MedicationsWidget
                }

                // Reached for any descriptor other than the two listed; callers must skip or hide
                // such widgets.
                return null
            }
        }
    }
}
