/*
 * Shows one workflow step widget and launches its feature. The widget data and encounter come from
 * the argument bundle that newInstance writes, and setWidgetData can replace the data later.
 * bindWidget copies the data into the views whenever either the data or the views change.
 * openWorkflow checks access, builds the feature's fragment and pushes it onto the nearest
 * component host.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.models.WorkflowStepWidget

/**
 * One widget of the workflow step screen: a card with the widget's icon, title, new-data text and
 * details; a tap opens the widget's feature for the encounter.
 */
class WorkflowStepWidgetFragment : Fragment() {
    /**
     * Set in onCreate or by setWidgetData; reading it before either throws
     * UninitializedPropertyAccessException, and so would the two getters below.
     */
    private lateinit var widgetData: WorkflowStepWidget
    private var encounterContext: EncounterContext? = null

    /**
     * The views are non-null only between onViewCreated and onDestroyView.
     */
    private var widgetCard: TappableWidgetCard? = null
    private var widgetIcon: ImageView? = null
    private var widgetTitleText: TextView? = null
    private var newDataTextView: TextView? = null
    private var detailsTextView: TextView? = null

    val newDataText: String
        get() = widgetData.newDataText

    val widgetDetailsText: String
        get() = widgetData.detailsText

    fun setWidgetData(workflowStepWidget: WorkflowStepWidget) {
        widgetData = workflowStepWidget
        // Before the view exists the view fields are null and binding changes nothing;
        // onViewCreated binds again.
        bindWidget()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! makes a bundle without widget data fail at once with a NullPointerException.
            widgetData = it.getParcelableCompat(WIDGET_DATA_KEY, WorkflowStepWidget::class.java)!!
            // The encounter may be null; openWorkflow then returns false.
            encounterContext = it.getParcelableCompat(ENCOUNTER_CONTEXT_KEY, EncounterContext::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_workflow_step_widget, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        widgetCard = view.findViewById(R.id.widget_card)
        widgetIcon = view.findViewById(R.id.widget_icon)
        widgetTitleText = view.findViewById(R.id.widget_title_text)
        newDataTextView = view.findViewById(R.id.widget_new_data_text)
        detailsTextView = view.findViewById(R.id.widget_details_text)
        // The card keeps a reference to this fragment until onDestroyView clears it, so the card
        // does not hold it after the view is destroyed.
        widgetCard?.parentFragment = this
        bindWidget()
    }

    override fun onDestroyView() {
        widgetCard?.parentFragment = null
        widgetCard = null
        super.onDestroyView()
    }

    private fun bindWidget() {
        // An unknown widget type leaves every view as the layout drew it.
        val widgetType = widgetData.getWidgetType() ?: return
        widgetIcon?.setImageResource(widgetType.getWidgetIcon())
        widgetTitleText?.setText(widgetType.getWidgetTitle())
        newDataTextView?.let {
            it.text = widgetData.newDataText
            // Blank text, including text that is only whitespace, hides the view instead of
            // leaving an empty line.
            it.visibility = if (widgetData.newDataText.isBlank()) View.GONE else View.VISIBLE
        }
        detailsTextView?.let {
            it.text = widgetData.detailsText
            it.visibility = if (widgetData.detailsText.isBlank()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Opens the widget's feature through the component host. Returns false when there is no
     * encounter, the patient has no access or the feature gives no fragment.
     */
    fun openWorkflow(): Boolean {
        // The checks run in this order, and the first that fails returns false before anything is
        // pushed: no attached context, no encounter, unknown widget type, no access, no fragment,
        // no host.
        val context = context ?: return false
        val encounterContext = encounterContext ?: return false
        val widgetType = widgetData.getWidgetType() ?: return false
        if (!widgetType.hasSecurity(encounterContext)) {
            return false
        }
        // The widget's title string is passed to the call that builds the launched fragment.
        val fragment = widgetType.getLaunchFragment(encounterContext, context, getString(widgetType.getWidgetTitle())) ?: return false
        val host = findComponentHost() ?: return false
        // The step screen reloads when it is shown again, since the feature may change its data.
        (parentFragment as? WorkflowStepFragment)?.setPendingRefresh()
        // True is returned only after the fragment has been handed to the host.
        host.pushFragment(fragment, NavigationType.DRILLDOWN)
        return true
    }

    /**
     * Walks up from the nearest parent fragment so the innermost host wins, and falls back to the
     * activity when no fragment is a host.
     */
    private fun findComponentHost(): IComponentHost? {
        var parent = parentFragment
        while (parent != null) {
            if (parent is IComponentHost) {
                return parent
            }
            parent = parent.parentFragment
        }
        return activity as? IComponentHost
    }

    companion object {
        private const val WIDGET_DATA_KEY = "widgetData"
        private const val ENCOUNTER_CONTEXT_KEY = "encounterContext"

        fun newInstance(workflowStepWidget: WorkflowStepWidget, encounterContext: EncounterContext?): WorkflowStepWidgetFragment {
            return WorkflowStepWidgetFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(WIDGET_DATA_KEY, workflowStepWidget)
                    // A null encounter is stored as null, and onCreate reads it back as null.
                    putParcelable(ENCOUNTER_CONTEXT_KEY, encounterContext)
                }
            }
        }
    }
}
