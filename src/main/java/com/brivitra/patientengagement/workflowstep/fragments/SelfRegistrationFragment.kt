/*
 * Shows one self-registration entry as a card. An entry that has not been started gets a bold
 * title and an unread dot; one in progress gets a normal title and an in-progress capsule. Data
 * arrives through the arguments built by newInstance and is read in onCreate. It is bound to the
 * views in onViewCreated, after the styles are applied, and updateSelfRegistration rebinds new
 * data to the same views. The launch button marks the parent workflow fragment for refresh, then
 * hands the entry's URL to the deep-link component.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.models.SelfRegistration
import com.brivitra.patientengagement.workflowstep.utilities.WorkflowStepUtils

class SelfRegistrationFragment : Fragment() {
    /**
     * Set from the arguments in onCreate or by updateSelfRegistration; being lateinit, reading it
     * before either has run throws.
     */
    private lateinit var selfRegData: SelfRegistration
    /**
     * Optional; when null, launching still proceeds but no encounter identifier is read.
     */
    private var encounterContext: EncounterContext? = null

    private lateinit var unreadIndicatorView: View
    private lateinit var selfRegLayout: LinearLayout
    private lateinit var selfRegTitleText: TextView
    private lateinit var selfRegInProgressContainer: FrameLayout
    private lateinit var selfRegInProgressText: TextView
    private lateinit var launchSelfRegButton: Button

    /**
     * If this registration is in-progress, the capsule container (FrameLayout) is shown and the
     * unread dot is hidden. Otherwise only the unread dot is shown.
     */
    val isInProgressVisible: Boolean
        get() = selfRegInProgressContainer.visibility == View.VISIBLE

    val selfRegistrationUrl: String?
        get() = selfRegData.url

    /**
     * Read back from the title view, so it reflects the last bound title rather than selfRegData
     * directly.
     */
    val selfRegistrationTitle: String
        get() = selfRegTitleText.text.toString()

    /**
     * Touches the views, so it works only after onViewCreated has run; before that the lateinit
     * view fields are unset and the bind throws.
     */
    fun updateSelfRegistration(selfRegistrationData: SelfRegistration) {
        selfRegData = selfRegistrationData
        bindRegistration(selfRegistrationData)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The not-null assertion throws if the bundle lacks this entry; if arguments are null,
            // the field stays unset and the bind in onViewCreated throws.
            selfRegData = it.getParcelableCompat(SELF_REGISTRATION_DATA_KEY, SelfRegistration::class.java)!!
            encounterContext = it.getParcelableCompat(ENCOUNTER_CONTEXT_KEY, EncounterContext::class.java)
        }
    }

    // region Initialization
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_ed_self_reg, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        unreadIndicatorView = view.findViewById(R.id.unread_indicator_view)
        selfRegLayout = view.findViewById(R.id.ed_self_reg_layout)
        selfRegTitleText = view.findViewById(R.id.ed_self_reg_title_text)
        selfRegInProgressContainer = view.findViewById(R.id.ed_self_reg_progress_capsule)
        selfRegInProgressText = view.findViewById(R.id.ed_self_reg_progress_text)
        launchSelfRegButton = view.findViewById(R.id.ed_self_reg_button)

        // Styles go first, so the bind's visibility and title colors are set on top of the painted
        // views.
        applyStyles()
        bindRegistration(selfRegData)
    }

    private fun applyStyles() {
        // The safe cast skips the capsule styling when the container's background is not a
        // GradientDrawable.
        val capsuleDrawable = selfRegInProgressContainer.background as? GradientDrawable
        if (capsuleDrawable != null) {
            val inProgressTextColor = Color.parseColor("#935D15")
            val inProgressBackColor = Color.parseColor("#FFE8C9")
            val inProgressBorderColor = Color.parseColor("#FFA020")
            selfRegInProgressText.setTextColor(inProgressTextColor)
            // Corner radius grows with the capsule's text size
            val cornerPx = resources.displayMetrics.scaledDensity * selfRegInProgressText.textSize + 6f * resources.displayMetrics.density
            capsuleDrawable.let {
                // mutate gives this view its own drawable state, so the stroke, fill and radius
                // changes do not reach other views that load the same background resource.
                it.mutate()
                it.setStroke(1, inProgressBorderColor)
                it.setColor(inProgressBackColor)
                it.cornerRadius = cornerPx
            }
        }

        // Background follows the time of day; any other value leaves the layout's own background
        // in place.
        when (WorkflowStepUtils.timeOfDay) {
            WorkflowStepUtils.TimeOfDay.Morning -> selfRegLayout.setBackgroundColor(resources.getColor(R.color.to_do_background_morning, activity?.theme))
            WorkflowStepUtils.TimeOfDay.Afternoon -> selfRegLayout.setBackgroundColor(resources.getColor(R.color.to_do_background_afternoon, activity?.theme))
            WorkflowStepUtils.TimeOfDay.Evening -> selfRegLayout.setBackgroundColor(resources.getColor(R.color.to_do_background_evening, activity?.theme))
            else -> {}
        }

        // Runs last, so the pending badge colors replace the capsule text, stroke and fill colors
        // set above; the corner radius is kept.
        applyPendingColors()
    }

    /** Paints the pending capsule and the unread dot with the status badge colors. */
    private fun applyPendingColors() {
        selfRegInProgressText.setTextColor(resources.getColor(R.color.status_badge_pending_fore, activity?.theme))
        (selfRegInProgressContainer.background as? GradientDrawable)?.apply {
            mutate()
            setStroke(1, resources.getColor(R.color.status_badge_pending_border, activity?.theme))
            setColor(resources.getColor(R.color.status_badge_pending_back, activity?.theme))
        }
        val dotDrawable = unreadIndicatorView.background as? GradientDrawable
        dotDrawable?.let {
            it.mutate()
            it.setColor(resources.getColor(R.color.status_badge_unread_back, activity?.theme))
        }
    }

    /**
     * Runs on view creation and on each update, replacing the click listener so the button
     * launches the most recently bound entry.
     */
    private fun bindRegistration(self: SelfRegistration) {
        selfRegTitleText.text = self.title

        // A null inProgress counts as not started and gets the bold unread look.
        if (self.inProgress == true) {
            selfRegTitleText.setTypeface(null, Typeface.NORMAL)
            selfRegTitleText.setTextColor(Color.BLACK)
            selfRegInProgressContainer.visibility = View.VISIBLE
            unreadIndicatorView.visibility = View.GONE
        } else {
            selfRegTitleText.setTypeface(null, Typeface.BOLD)
            selfRegTitleText.setTextColor(resources.getColor(R.color.status_badge_unread_text, activity?.theme))
            selfRegInProgressContainer.visibility = View.GONE
            unreadIndicatorView.visibility = View.VISIBLE
        }

        launchSelfRegButton.setOnClickListener {
            launchDeepLink(self)
        }
        view?.invalidate()
    }

    // endregion
    private fun launchDeepLink(data: SelfRegistration) {
        // If no deep-link API is registered, the call yields null and the click does nothing.
        val deepLinkManagerAPI = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)
        deepLinkManagerAPI?.apply {
            val parentEncounterContext = HashMap<String, String>()
            encounterContext?.encounter?.identifier?.let { parentEncounterContext[CSN_KEY] = it }
            (parentFragment as? WorkflowStepFragment)?.setPendingRefresh()
            handleDeepLink(requireContext(), data.url)
        }
    }

    companion object {
        private const val SELF_REGISTRATION_DATA_KEY = "selfRegData"
        private const val ENCOUNTER_CONTEXT_KEY = "encounterContext"
        private const val CSN_KEY = "csn"

        /**
         * Both values go into the arguments bundle, which onCreate reads back; a null encounter
         * context is stored as null.
         */
        fun newInstance(selfRegistrationData: SelfRegistration, encounterContext: EncounterContext?): SelfRegistrationFragment {
            return SelfRegistrationFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(SELF_REGISTRATION_DATA_KEY, selfRegistrationData)
                    putParcelable(ENCOUNTER_CONTEXT_KEY, encounterContext)
                }
            }
        }
    }
}
