/*
 * Shows a patient's current care step, an optional self-registration panel and a stack of widget
 * fragments, all filled from one workflow-step web request. The first request goes out in
 * onViewCreated and ends in handleStepLoaded or handleStepFailed. Later refreshes come from a
 * badge broadcast or from setPendingRefresh, and they end in handleStepRefreshed, which also
 * speaks the changes. A result that arrives while the fragment is below RESUMED is kept in the
 * pending fields and shown by onResume. Each apply step adds screen-reader text to
 * pendingAnnouncements, and announcePendingUpdates speaks it and clears it.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.locales.TextAlignment
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.WorkflowStepService
import com.brivitra.patientengagement.workflowstep.models.CurrentStep
import com.brivitra.patientengagement.workflowstep.models.CurrentWorkflowStepDetails
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse
import com.brivitra.patientengagement.workflowstep.models.SelfRegistration
import com.brivitra.patientengagement.workflowstep.models.WorkflowStepWidget
import com.brivitra.patientengagement.workflowstep.utilities.WorkflowStepUtils

/**
 * Refreshes in place through refreshWidget: reused widgets and the self-registration child are
 * updated rather than recreated, so only real changes are announced.
 */
class WorkflowStepFragment : Fragment(), IMyChartNowComponentAPI.AutoRefreshWidgette {

    /**
     * Read from the arguments in onCreate; null is allowed, and then requests are sent with empty
     * identifiers and no theme colours are applied.
     */
    private var encounterContext: EncounterContext? = null

    private lateinit var errorView: FrameLayout
    private lateinit var errorText: TextView
    private lateinit var contentStackView: LinearLayout
    private lateinit var widgetStack: LinearLayout
    private lateinit var currentStepCard: CardView
    private lateinit var currentStepLayout: LinearLayout
    private lateinit var titleRow: CardView
    private lateinit var headerGradient: FrameLayout
    private lateinit var currentStepIconContainer: CardView
    private lateinit var currentStepIcon: ImageView
    private lateinit var currentStepTitleText: TextView
    private lateinit var currentStepDetailsText: TextView
    private lateinit var readMoreButton: Button
    private lateinit var selfRegContainer: FragmentContainerView
    private lateinit var loadingIndicator: View

    /**
     * Widget fragments in on-screen order; applyWidgets inserts new ones at the position they hold
     * in the current response.
     */
    private var widgetFragments = ArrayList<WorkflowStepWidgetFragment>()
    /**
     * Created once on the first response that has a self-registration URL, then only updated.
     */
    private var selfRegFragment: SelfRegistrationFragment? = null
    /**
     * Widgets from the last response keyed by type; applyWidgets compares against this map to
     * choose between update, add and remove.
     */
    private var widgetFragmentsByType = HashMap<WorkflowStepWidget.WidgetType, WorkflowStepWidgetFragment>()

    /**
     * Restored from SharedPreferences in configureHeader and flipped by the read-more button.
     */
    private var isExpanded = false

    //if network response come back while the fragment is being suspend this hold the models for later displaying
    private var pendingDetails: CurrentWorkflowStepDetails? = null
    /**
     * Set when a failure arrives while not resumed; onResume shows the error instead of any
     * pending details.
     */
    private var pendingError: Boolean = false
    /**
     * Set by setPendingRefresh and consumed by onResume, which then requests fresh data.
     */
    private var pendingRefresh: Boolean = false
    /**
     * Each entry already ends with a separator (". " or " "), so announcePendingUpdates joins them
     * with nothing between.
     */
    private var pendingAnnouncements = ArrayList<String>()

    companion object {

        // The context is stored under the key "encounterContext", the same key onCreate reads
        // back.
        fun newInstance(context: EncounterContext?): WorkflowStepFragment {
            val fragment = WorkflowStepFragment()
            val bundle = Bundle()
            bundle.putParcelable("encounterContext", context)
            fragment.arguments = bundle
            return fragment
        }

        // Result of measureTruncate: TRUNCATE leads to 4 visible lines, TRUNCATE_AND_TRIM to 3,
        // NO_TRUNCATE to no limit.
        enum class TruncateType { NO_TRUNCATE, TRUNCATE, TRUNCATE_AND_TRIM }
    }

    @Suppress("ConvertLambdaToReference")
    override fun refreshWidget() {
        // Missing identifiers turn into empty strings, so a request is still sent without an
        // encounter.
        val csn = encounterContext?.encounter?.identifier ?: ""
        val uci = encounterContext?.encounter?.contactSerialNumber ?: ""
        // Errors are dropped so that a failed background refresh leaves the current content in
        // place instead of showing the error view.
        WorkflowStepService.getInstance().getCurrentWorkflowStep(encounterContext, csn, uci)
            .setCompleteListener { response -> handleStepRefreshed(response) }
            .setErrorListener { error -> ignoreError(error) }.run()
    }

    //if the widget is not large enough to display the full Details text we by default truncate it to 4 lines
    //but user can press the chevron button to display it all
    //since find out the line count for string is very tricky considering different languages etc
    //  we can have 3 possibility
    //1.there is more than 8 lines so we must truncate
    //2.the 4th line is blank so we can trim it and show 3 lines for better UI
    //3.no need for truncation and the more button is not displayed
    private fun measureTruncate(textView: TextView): TruncateType {
        // Only the anti-aliasing and text size of the view are copied, so the line count is an
        // estimate built from the same size and width as the TextView.
        val textPaint = TextPaint().apply {
            isAntiAlias = true
            textSize = textView.textSize
        }
        // Lays out the whole text at the view's current width; this is why onConfigurationChanged
        // measures again after the next layout pass.
        val layout = StaticLayout.Builder.obtain(
            textView.text,
            0,
            textView.text.length,
            textPaint,
            textView.width
        ).build()
        // Example: 10 wrapped lines gives more than 8, so line index 3 (the fourth line) is
        // checked; if it holds only whitespace the text is cut at 3 lines, otherwise at 4. With 8
        // lines or fewer nothing is cut.
        if (layout.lineCount > 8) {
            val start = layout.getLineStart(3)
            val end = layout.getLineEnd(3)
            val possibleBlankTextSpan = layout.text.subSequence(start, end)
            val isBlankSpan = possibleBlankTextSpan.toString().isBlank()
            return if (isBlankSpan)
                TruncateType.TRUNCATE_AND_TRIM
            else
                TruncateType.TRUNCATE
        } else
            return TruncateType.NO_TRUNCATE
    }

    /////////////////////////////
    // Network callbacks

    private val updateReceiver = object: BroadcastReceiver() {
        // Runs while the view exists, because it is registered in onCreateView and unregistered in
        // onDestroyView.
        override fun onReceive(context: Context, intent: Intent) {
            // Both extras must be present; only the activity id is used, and a null value ends the
            // handler.
            if (intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY") &&
                intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT")) {
                val invalidatedActivityId = intent.getStringExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY") ?: return
                // A case-insensitive match, so any activity id containing "wb_results" in any case
                // triggers a refresh; if the fragment is not resumed, handleStepRefreshed stores
                // the result for later.
                if (invalidatedActivityId.contains("WB_RESULTS", true)) {
                    refreshWidget()
                }
            }
        }
    }

    /**
     * Handles the first load. A null response is treated as an error; a response without details
     * applies nothing and leaves the card without content.
     */
    private fun handleStepLoaded(response: GetCurrentWorkflowStepResponse?) {
        if (response != null) {
            val workflowStepDetails = response.currentWorkflowStepDetails
            if (workflowStepDetails != null) {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    this.applyWorkflowStepDetails(workflowStepDetails)
                } else {
                    this.pendingDetails = workflowStepDetails
                }
            }
        } else {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                this.showError()
            } else {
                this.pendingError = true
            }
        }
        // Runs in every case, so the spinner goes away and the step layout becomes visible even
        // when the result was only stored for later.
        this.hideLoadingIndicator()
        currentStepLayout.visibility = View.VISIBLE
    }

    /**
     * Unlike the refresh path, a failed first load shows the error message.
     */
    private fun handleStepFailed(error: WebServiceFailedException) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            this.showError()
        } else {
            this.pendingError = true
        }
        hideLoadingIndicator()
    }

    /**
     * Passed as the error listener for refreshes so that a failure does nothing.
     */
    private fun ignoreError(error: WebServiceFailedException) {}

    /**
     * Returns without any change when the refreshed response has no details, keeping what is on
     * screen.
     */
    private fun handleStepRefreshed(response: GetCurrentWorkflowStepResponse) {
        val details = response.currentWorkflowStepDetails
        if (details != null) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                // Clears old entries first, including those left from the first load, so only
                // changes found by this refresh are spoken.
                pendingAnnouncements.clear()
                applyWorkflowStepDetails(details)
                announcePendingUpdates()
            } else {
                // Details stored here are applied by onResume without an announcement.
                pendingDetails = details
            }
        }
    }

    /////////////////////////////

    override fun onConfigurationChanged(newConfig: Configuration) {
        // A new configuration can change the view width, so the truncation is measured again once
        // layout has run with the new width.
        super.onConfigurationChanged(newConfig)

        currentStepDetailsText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                updateDetailsTruncation()
                // The listener removes itself, so each configuration change measures only once.
                currentStepDetailsText.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getParcelableCompat reads the context stored by newInstance; without arguments the
            // field stays null.
            encounterContext = it.getParcelableCompat("encounterContext", EncounterContext::class.java)
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered here and removed in onDestroyView, so each view lifetime registers the
        // receiver exactly once.
        BroadcastManager.registerReceiverForAction(requireContext(), updateReceiver, "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED")
        return inflater.inflate(R.layout.fragment_workflow_step, container, false)
    }

    override fun onDestroyView() {
        // Uses requireContext, which throws if the fragment is no longer attached to a context at
        // this point.
        BroadcastManager.unregisterReceiver(requireContext(), updateReceiver)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // A pending error takes priority, so details stored earlier are discarded if a failure
        // followed them.
        if (this.pendingError) {
            this.showError()
        } else {
            val details = this.pendingDetails
            if (details != null) {
                this.applyWorkflowStepDetails(details)
            }
        }
        // The refresh result arrives asynchronously and goes through handleStepRefreshed.
        if (pendingRefresh) {
            refreshWidget()
        }
        // All pending state is reset after use, so each stored result is shown at most once.
        this.pendingError = false
        this.pendingDetails = null
        pendingRefresh = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every lateinit view is bound here; the network callbacks and onConfigurationChanged
        // depend on these bindings.
        errorView = view.findViewById(R.id.error_view)
        errorText = view.findViewById(R.id.error_text)
        contentStackView = view.findViewById(R.id.content_stack_view)
        widgetStack = view.findViewById(R.id.widget_stack)
        currentStepCard = view.findViewById(R.id.current_step_card)
        currentStepLayout = view.findViewById(R.id.current_step_layout)
        titleRow = view.findViewById(R.id.title_row)
        headerGradient = view.findViewById(R.id.header_gradient)
        currentStepIconContainer = view.findViewById(R.id.current_step_icon_container)
        currentStepIcon = view.findViewById(R.id.current_step_icon)
        currentStepTitleText = view.findViewById(R.id.current_step_title_text)
        currentStepDetailsText = view.findViewById(R.id.current_step_details_text)
        readMoreButton = view.findViewById(R.id.read_more_button)
        selfRegContainer = view.findViewById(R.id.ed_self_reg_fragment)
        loadingIndicator = view.findViewById(R.id.workflow_step_loading)

        // Apply organization-specific theme background color to contentStackView if theme is available
        val theme = encounterContext?.organization?.theme
        if (theme != null) {
            contentStackView.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR))
        }

        // The spinner stays visible until handleStepLoaded or handleStepFailed hides it.
        showLoadingIndicator()
        configureHeader()

        val csn = encounterContext?.encounter?.identifier ?: ""
        val uci = encounterContext?.encounter?.contactSerialNumber ?: ""

        // First load: unlike refreshWidget, failures go to handleStepFailed and are shown to the
        // user.
        WorkflowStepService.getInstance().getCurrentWorkflowStep(encounterContext, csn, uci)
            .setCompleteListener { response -> handleStepLoaded(response) }
            .setErrorListener { error -> handleStepFailed(error) }.run()
    }

    /**
     * Styles the header and restores the expanded state; this must run before the first
     * updateDetailsTruncation so that the restored state is used.
     */
    private fun configureHeader() {
        titleRow.cardElevation = 6F
        readMoreButton.text = getString(R.string.wp_workflow_step_additional_information)
        readMoreButton.setOnClickListener { toggleExpanded() }

        val locale = LocaleUtil.getDefaultLocale()
        // For right-to-left locales the gradient is mirrored to follow the reading direction.
        if(locale.getTextAlignment() == TextAlignment.RIGHTTOLEFT) {
            headerGradient.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // Each time of day has its own card colour and gradient; any other value keeps the
        // layout's defaults.
        when(WorkflowStepUtils.timeOfDay){
            WorkflowStepUtils.TimeOfDay.Morning -> {
                titleRow.setCardBackgroundColor(resources.getColor(R.color.header_background_morning, activity?.theme))
                headerGradient.setBackgroundResource(R.drawable.header_gradient_morning)
            }
            WorkflowStepUtils.TimeOfDay.Afternoon -> {
                titleRow.setCardBackgroundColor(resources.getColor(R.color.header_background_afternoon, activity?.theme))
                headerGradient.setBackgroundResource(R.drawable.header_gradient_day)
            }
            WorkflowStepUtils.TimeOfDay.Evening -> {
                titleRow.setCardBackgroundColor(resources.getColor(R.color.header_background_evening, activity?.theme))
                headerGradient.setBackgroundResource(R.drawable.header_gradient_evening)
            }
            else -> {}
        }

        // Apply organization-specific theme color if theme is available
        encounterContext?.organization?.theme?.let { theme ->
            readMoreButton.setTextColor(theme.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR))
        }

        // Read from a shared preferences file with a fixed key, so every instance of this fragment
        // shares one expanded state.
        isExpanded = loadExpandedPreference()
    }

    /**
     * Sets the visible line count and the button's icon and accessibility text from
     * measureTruncate and isExpanded.
     */
    private fun updateDetailsTruncation() {
        val truncateType = measureTruncate(currentStepDetailsText)

        when {
            truncateType == TruncateType.NO_TRUNCATE -> {
                // Text that fits needs no button, so the button is hidden whatever the saved
                // expanded state is.
                currentStepDetailsText.maxLines = Int.MAX_VALUE
                readMoreButton.visibility = View.GONE
            }

            else -> {
                readMoreButton.visibility = View.VISIBLE
                when {
                    isExpanded -> {
                        currentStepDetailsText.maxLines = Int.MAX_VALUE
                        // The down chevron is decoded and drawn rotated into a new bitmap, so that
                        // it points up while the text is expanded.
                        val collapseDrawable = BitmapFactory.decodeResource(
                            resources,
                            R.drawable.chevrondown
                        )

                        val mutableBitmap = Bitmap.createBitmap(
                            collapseDrawable.width,
                            collapseDrawable.height,
                            Bitmap.Config.ARGB_8888
                        )
                        val canvas = Canvas(mutableBitmap)

                        // Rotating 180 degrees around the bitmap's centre keeps the image inside
                        // the same bounds; drawing at 0,0 then gives the flipped icon.
                        canvas.rotate(180f, collapseDrawable.width / 2f, collapseDrawable.height / 2f)

                        // Draw the rotated bitmap
                        canvas.drawBitmap(collapseDrawable, 0f, 0f, null)
                        val rotatedDrawable = BitmapDrawable(resources, mutableBitmap)
                        // 24dp in pixels; for example, a density of 2.0 gives a 48 px square.
                        val iconSize = (24 * resources.displayMetrics.density).toInt()
                        rotatedDrawable.setBounds(0, 0, iconSize, iconSize)
                        // Tinted with the button's current text colour, which may be the branded
                        // colour set in configureHeader.
                        rotatedDrawable.setTint(readMoreButton.currentTextColor)
                        readMoreButton.setCompoundDrawables(null, null, rotatedDrawable, null)

                        val contentDescription = readMoreButton.text
                        // Adds the expanded state to the button label so screen readers say
                        // whether the section is open.
                        readMoreButton.contentDescription = "$contentDescription, " + context?.resources?.getString(R.string.wp_core_ax_section_expanded)
                    }
                    else -> {
                        // The limit comes from measureTruncate: 4 lines, or 3 when the fourth line
                        // is blank.
                        when {
                            truncateType == TruncateType.TRUNCATE -> {
                                currentStepDetailsText.maxLines = 4
                            }
                            truncateType == TruncateType.TRUNCATE_AND_TRIM -> {
                                currentStepDetailsText.maxLines = 3
                            }
                        }
                        // Without an attached context no icon or collapsed label is set, but the
                        // line limit above still applies.
                        context?.let { ctx ->
                            val drawable = ContextCompat.getDrawable(ctx, R.drawable.chevrondown)
                            val iconSize = (24 * resources.displayMetrics.density).toInt()
                            drawable?.setBounds(0, 0, iconSize, iconSize)
                            drawable?.setTint(readMoreButton.currentTextColor)
                            readMoreButton.setCompoundDrawables(null, null, drawable, null)

                            val contentDescription = readMoreButton.text
                            readMoreButton.contentDescription = "$contentDescription, " + this.context?.resources?.getString(R.string.wp_core_ax_section_collapsed)
                        }
                    }
                }
            }
        }

        // Forces a new layout of the card so the changed line limit and icon take effect.
        currentStepCard.invalidate()
        currentStepCard.requestLayout()
    }

    /**
     * The new state is saved before the layout is updated, so it is kept for later instances.
     */
    private fun toggleExpanded() {
        isExpanded = !isExpanded
        saveExpandedPreference(isExpanded)
        updateDetailsTruncation()
    }

    private fun loadExpandedPreference(): Boolean {
        val sharedPreferences = context?.getSharedPreferences("workflow_step_prefs", Context.MODE_PRIVATE)
        return sharedPreferences?.getBoolean("workflow_step_expanded", false) ?: false
    }

    private fun saveExpandedPreference(expanded: Boolean) {
        // Returns without saving when the fragment has no context.
        val sharedPreferences = context?.getSharedPreferences("workflow_step_prefs", Context.MODE_PRIVATE) ?: return
        val editor = sharedPreferences.edit()
        editor.putBoolean("workflow_step_expanded", expanded)
        editor.apply()
    }

    /**
     * Hides the step card but leaves any self-registration panel and widgets as they were.
     */
    private fun showError() {
        errorView.visibility = View.VISIBLE
        errorText.text = context?.resources?.getString(R.string.wp_generic_servererror)
        currentStepCard.visibility = View.GONE
    }

    private fun showLoadingIndicator() {
        loadingIndicator.visibility = View.VISIBLE
    }

    private fun hideLoadingIndicator() {
        loadingIndicator.visibility = View.GONE
    }

    /**
     * The order matters for announcements: the step change is queued first, then
     * self-registration, then widgets, and they are spoken in that order.
     */
    private fun applyWorkflowStepDetails(workflowStepDetails: CurrentWorkflowStepDetails) {
        // Clears any earlier error view, because data has now arrived.
        errorView.visibility = View.GONE
        applyCurrentStep(workflowStepDetails.currentStep)
        applySelfRegistration(workflowStepDetails.selfRegistration)
        applyWidgets(workflowStepDetails.workflowStepWidgets)
    }

    /**
     * Chooses one of three cases: hide when there is no URL, update the existing child when
     * something changed, or create the child fragment the first time.
     */
    private fun applySelfRegistration(selfReg: SelfRegistration?) {
        val existingRegFragment = selfRegFragment
        if(selfReg == null || selfReg.url.isNullOrEmpty()) {
            selfRegContainer.visibility = View.GONE
        } else if(existingRegFragment != null) {
            // Only a change in title, progress flag or URL causes an update and an announcement.
            if(existingRegFragment.selfRegistrationTitle != selfReg.title
                || existingRegFragment.isInProgressVisible != selfReg.inProgress
                || existingRegFragment.selfRegistrationUrl != selfReg.url) {
                existingRegFragment.updateSelfRegistration(selfReg)
                addAnnouncement(getString(R.string.wp_workflow_step_sef_reg_updated_announcement))
            }
            selfRegContainer.visibility = View.VISIBLE
        } else {
            // The new fragment is kept in selfRegFragment right away, so a later response updates
            // it instead of adding a second one.
            val transaction = childFragmentManager.beginTransaction()
            val fragment = SelfRegistrationFragment.newInstance(selfReg, encounterContext)
            transaction.replace(R.id.ed_self_reg_fragment, fragment)
            selfRegFragment = fragment
            transaction.commit()
            selfRegContainer.visibility = View.VISIBLE
            addAnnouncement(getString(R.string.wp_workflow_step_sef_reg_added_announcement))
        }
    }

    /**
     * Rebuilds the widget map from the response while reusing fragments by type; all adds and
     * removes go into one transaction committed at the end.
     */
    private fun applyWidgets(workflowStepWidgets: ArrayList<WorkflowStepWidget>?) {
        val stepWidgetsByType = HashMap<WorkflowStepWidget.WidgetType, WorkflowStepWidgetFragment>()
        val transaction = childFragmentManager.beginTransaction()

        workflowStepWidgets?.forEach { workflowStepWidget ->
            val widgetType = workflowStepWidget.getWidgetType()
            // Entries whose type is unknown are skipped and do not count toward the insert
            // position below.
            if (widgetType != null) {
                val existingWidgetFragment = widgetFragmentsByType[widgetType]
                if (existingWidgetFragment != null) {
                    //update with new data
                    var announcementText = ""
                    // For a reused widget, only text that differs from what it shows now is
                    // announced.
                    if(!workflowStepWidget.newDataText.isNullOrBlank()) {
                        if(existingWidgetFragment.newDataText != workflowStepWidget.newDataText) {
                            announcementText += workflowStepWidget.newDataText + ". "
                        }
                    }
                    if(!workflowStepWidget.detailsText.isNullOrBlank()) {
                        if(existingWidgetFragment.widgetDetailsText != workflowStepWidget.detailsText) {
                            announcementText += workflowStepWidget.detailsText + ". "
                        }
                    }
                    // The announcement is added only when some text changed; the data is still
                    // passed on below either way.
                    if(!announcementText.isBlank()) {
                        val widgetTitle = getString(widgetType.getWidgetTitle())
                        val widgetUpdateAnnouncement = getString(R.string.wp_workflow_step_button_updated_announcement, widgetTitle)
                        addAnnouncement(widgetUpdateAnnouncement + " " + announcementText)
                    }
                    existingWidgetFragment.setWidgetData(workflowStepWidget)
                    stepWidgetsByType[widgetType] = existingWidgetFragment
                } else {
                    //add new fragment
                    var announcementText = ""
                    // A new widget is always announced, even when it has no new-data or details
                    // text.
                    if(!workflowStepWidget.newDataText.isNullOrBlank()) {
                        announcementText += workflowStepWidget.newDataText + ". "
                    }
                    if(!workflowStepWidget.detailsText.isNullOrBlank()) {
                        announcementText += workflowStepWidget.detailsText + ". "
                    }
                    val widgetTitle = getString(widgetType.getWidgetTitle())
                    val newButtonAnnouncement = getString(R.string.wp_workflow_step_button_added_announcement, widgetTitle)
                    addAnnouncement(newButtonAnnouncement + " " + announcementText)
                    val widgetFragment = WorkflowStepWidgetFragment.newInstance(workflowStepWidget, encounterContext)
                    transaction.add(R.id.widget_stack, widgetFragment)
                    // Inserts at the number of widgets already kept in this pass; for example, the
                    // third known type in the response goes to index 2.
                    widgetFragments.add(stepWidgetsByType.size, widgetFragment)
                    stepWidgetsByType[widgetType] = widgetFragment
                }
            }
        }
        //remove the views of widgets that are no longer part of the response
        for (widgetType in widgetFragmentsByType.keys) {
            if (stepWidgetsByType[widgetType] == null) {
                val widgetFragment = widgetFragmentsByType[widgetType]
                widgetStack.removeView(widgetFragment?.view)
                widgetFragment?.let {
                    transaction.remove(it)
                    widgetFragments.remove(it)
                }
            }
        }
        // The new map takes over, so the next response is compared against this one.
        widgetFragmentsByType = stepWidgetsByType

        transaction.commit()
    }

    /**
     * Speaks everything queued during the last apply as one message that starts with a
     * section-updated prefix; nothing is said when the queue is empty.
     */
    private fun announcePendingUpdates() {
        if(pendingAnnouncements.isEmpty()) return
        val announcementText = pendingAnnouncements.joinToString("")
        val sectionUpdatedAnnouncement = getString(R.string.wp_workflow_step_section_updated_announcement)
        val announcement = "$sectionUpdatedAnnouncement $announcementText"
        // Nothing is spoken if the view is gone, but the queue is still cleared.
        view?.announceForAccessibility(announcement)
        pendingAnnouncements.clear()
    }

    private fun addAnnouncement(announcementText: String) {
        this.pendingAnnouncements.add(announcementText)
    }

    /**
     * Hides the card when there is no step or no title, and then stops before queuing any
     * announcement.
     */
    private fun applyCurrentStep(currentStep: CurrentStep?) {
        if(currentStep == null || currentStep.titleText.isNullOrEmpty()) {
            currentStepCard.visibility = View.GONE
            return;
        }
        // Compares against the text on screen, so a title equal to what is already shown is not
        // announced again.
        if(currentStep.titleText != currentStepTitleText.text) {
            addAnnouncement(getString(R.string.wp_workflow_step_care_progressed, currentStep.titleText) + " ")
        }
        currentStepCard.visibility = View.VISIBLE
        currentStepTitleText.text = currentStep.titleText
        currentStepDetailsText.text = currentStep.detailsText
        // Both lookups use !!, so a step whose getWorkflowStep returns null throws here.
        currentStepIcon.setImageResource(currentStep.getWorkflowStep()!!.getWorkflowStepIcon())
        currentStepIconContainer.setCardBackgroundColor(
            resources.getColor(
                currentStep.getWorkflowStep()!!.getIconBackgroundColor(),
                activity?.theme
            )
        )
        // Measures with the new details text; if the view has not been laid out yet, the width
        // used may still be zero.
        updateDetailsTruncation()
    }

    /**
     * Asks for a refresh at the next onResume rather than right away.
     */
    fun setPendingRefresh() {
        pendingRefresh = true
    }
}
