/*
 * Card view that turns a press-and-release into a click that opens the owning widget fragment's
 * workflow.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.accessibility.AccessibilityNodeInfo

import androidx.cardview.widget.CardView

class TappableWidgetCard(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {
    private var pressed = false

    var parentFragment: WorkflowStepWidgetFragment? = null

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
    }

    /**
     * Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view. ACTION_UP
     * then clicks only if a down was seen, and all other actions return false.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        // Track the press manually and fire performClick when it is released
        when {
            event.action == MotionEvent.ACTION_DOWN -> {
                pressed = true
                return true
            }
            event.action == MotionEvent.ACTION_UP && pressed -> {
                pressed = false
                performClick()
                return true
            }
        }
        return false
    }

    override fun performClick(): Boolean {
        super.performClick()
        // Returns whatever openWorkflow reports, or false when no parent fragment has been set.
        return parentFragment?.openWorkflow() ?: return false
    }
}
