/*
 * Shows a hint label and an optional link button in one group, side by side, and stacks them
 * vertically when either one needs more than half the group's width. Every constructor inflates
 * the layout and listens for layout changes on the hint label. Each change that moves the hint's
 * bounds re-measures both views, stores the result in shouldCollapse, and re-applies the layout to
 * this view and to sisterView. A view stacks when its own flag or its sister's flag is set, so two
 * linked instances collapse together.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec.UNSPECIFIED
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

class CollapsibleLabels : LinearLayout, View.OnLayoutChangeListener {

    private var isCollapsed = false
    lateinit var hintLabel: TextView
    private lateinit var linkLabel: CoreButton
    private lateinit var groupLayout: LinearLayout
    private lateinit var linkLayout: FrameLayout
    var shouldCollapse = false
    /**
     * Paired instance whose shouldCollapse also forces this view to stack, and which is refreshed
     * whenever this view's state changes. Each view only reads its own sisterView, so link both
     * instances to each other for the pairing to work in both directions.
     */
    var sisterView: CollapsibleLabels? = null

    constructor(context: Context): super(context) { initView() }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) { initView() }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initView() }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) { initView() }

    /**
     * The sister is updated after this view so that it sees the new flag; its updateView does not
     * call back, so the update does not loop.
     */
    private fun changeCollapseState(shouldCollapse: Boolean) {
        this.shouldCollapse = shouldCollapse
        updateView()
        sisterView?.updateView()
    }

    /**
     * A zero group width means the group has not been laid out yet, so the method returns false.
     * Example: the group is 300 px wide and the link measures 180 px, which is more than 150, so
     * the views stack; if the link fits, the hint is checked the same way.
     */
    private fun checkStackIfNeeded(): Boolean {
        val groupWidth = groupLayout.width
        linkLabel.measure(UNSPECIFIED, UNSPECIFIED)
        val buttonWidth = linkLabel.measuredWidth
        if (groupWidth!=0 && buttonWidth > groupWidth/2) {
            return true
        }
        hintLabel.measure(UNSPECIFIED, UNSPECIFIED)
        val labelWidth = hintLabel.measuredWidth
        if (groupWidth!=0 && labelWidth > groupWidth/2) {
            return true
        }
        return false
    }

    private fun collapseViews() {
        groupLayout.orientation = VERTICAL
        // The cast requires the link button's parent to be a FrameLayout. START gravity places the
        // button at the start edge, below the hint.
        val linkParams = linkLabel.layoutParams as FrameLayout.LayoutParams
        linkParams.gravity = Gravity.START
        linkLabel.layoutParams = linkParams
        isCollapsed = true
    }

    private fun initView() {
        val rootView = View.inflate(context, R.layout.wp_collapsible_labels, this)
        hintLabel = rootView.findViewById(R.id.wp_hint)
        linkLabel = rootView.findViewById(R.id.wp_link)
        groupLayout = rootView.findViewById(R.id.wp_group)
        linkLayout = rootView.findViewById(R.id.wp_link_group)
        hintLabel.addOnLayoutChangeListener(this)
    }

    private fun uncollapseViews() {
        groupLayout.orientation = HORIZONTAL
        val linkParams = linkLabel.layoutParams as FrameLayout.LayoutParams
        linkParams.gravity = Gravity.END
        linkLabel.layoutParams = linkParams
        isCollapsed = false
    }

    private fun updateView() {
        // If the sisterView is explicity set to be collapsing, then we should collapse too
        if (sisterView?.shouldCollapse == true) {
            collapseViews()
        // If not explicity collapsing, we should only uncollapse if SELF is not overflowing
        } else if (!shouldCollapse) {
            uncollapseViews()
        // Collapse, because we are explicitly overflowing
        } else {
            collapseViews()
        }
    }

    fun setLabels(hint: String, linkText: String?, theme: IPETheme?, onLinkClicked: ()->Unit) {
        hintLabel.text = hint
        if (linkText != null) {
            linkLabel.text = linkText
            // GONE rather than INVISIBLE, so an absent link takes no room in either the row or the
            // stacked layout.
            linkLayout.visibility = VISIBLE
            linkLabel.setOnClickListener { onLinkClicked() }
        } else {
            linkLabel.text = ""
            linkLayout.visibility = GONE
        }
        // A null theme keeps whatever override the button already had.
        theme?.let { linkLabel.themeOverride = it }
    }

    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Return early, nothing meaningfully changed
        if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
            // Re-measuring only when the hint's bounds actually moved skips layout passes that
            // change nothing.
            return
        }
        changeCollapseState(checkStackIfNeeded())

    }
}
