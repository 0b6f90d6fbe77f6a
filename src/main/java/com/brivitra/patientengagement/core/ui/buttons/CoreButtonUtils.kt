/*
 * Static helpers for button views that arrange an icon and a label inside a LinearLayout, pad the
 * label away from the icon, set orientation and line limits, reset a loading ProgressBar and write
 * debug logs. bindIconAndText rebuilds the children and then calls applyTextPadding.
 * configureOrientation can call the same routine, so the padded side always follows both the
 * orientation and the icon placement.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

class CoreButtonUtils {

    companion object {

        /**
         * Applies [iconView] and [buttonTextView] to [containingLinearLayout] in the order
         * specified by [putIconAfterText]. If a drawable exists on the [iconView], then additional padding
         * will be applied so that the text is not directly next to the icon.
         */
        fun bindIconAndText(
            iconView: ImageLoaderImageView,
            containingLinearLayout: LinearLayout,
            buttonOrientation: ButtonOrientation,
            buttonTextView: TextView,
            putIconAfterText: Boolean,
            textPadding: Int
        ) {
            // Clearing first keeps repeated calls from duplicating views and lets the order
            // change.
            containingLinearLayout.removeAllViews()

            if (putIconAfterText) {
                containingLinearLayout.addView(buttonTextView)
                containingLinearLayout.addView(iconView)
            } else {
                containingLinearLayout.addView(iconView)
                containingLinearLayout.addView(buttonTextView)
            }

            // Without a drawable the label's existing padding is left as it is.
            if (iconView.drawable != null) {
                applyTextPadding(
                    buttonOrientation,
                    buttonTextView,
                    putIconAfterText,
                    textPadding
                )
            }

        }

        /**
         * setPadding replaces all four sides, so only the side facing the icon gets textPadding.
         * Example: HORIZONTAL with the icon after the text pads the right side; VERTICAL with the
         * icon first pads the top.
         */
        fun applyTextPadding(
            buttonOrientation: ButtonOrientation,
            buttonTextView: TextView,
            putIconAfterText: Boolean,
            textPadding: Int
        ) {
            if (buttonOrientation == ButtonOrientation.HORIZONTAL) {
                 if (putIconAfterText) {
                     buttonTextView.setPadding(0, 0, textPadding, 0)
                } else {
                    buttonTextView.setPadding(textPadding, 0, 0, 0)
                }
            } else {
                if (putIconAfterText) {
                    buttonTextView.setPadding(0, 0, 0, textPadding)
                } else {
                    buttonTextView.setPadding(0, textPadding, 0, 0)
                }
            }
        }

        /**
         * Applies the relevant Button [buttonOrientation] to [containingLinearLayout] and
         * [buttonTextView].
         */
        fun configureOrientation(
            containingLinearLayout: LinearLayout,
            buttonOrientation: ButtonOrientation,
            buttonTextView: TextView,
            updateTextLayout: Boolean,
            putIconAfterText: Boolean,
            textPadding: Int
        ) {
            if (buttonOrientation == ButtonOrientation.HORIZONTAL) {
                containingLinearLayout.orientation = LinearLayout.HORIZONTAL
            } else {
                containingLinearLayout.orientation = LinearLayout.VERTICAL
            }

            // When updateTextLayout is false the label's padding is left alone and only the
            // orientation and maxLines change.
            if (updateTextLayout) {
                CoreButtonUtils.applyTextPadding(buttonOrientation, buttonTextView, putIconAfterText, textPadding)
            }

            // Update the text based on the change in button orientation
            buttonTextView.maxLines = if (buttonOrientation == ButtonOrientation.HORIZONTAL) {
                2
            } else {
                3
            }
        }

        /**
         * Hides [loadingIndicator] by setting visibility to View.GONE. If indeterminate was previously false,
         * then also set back to indeterminate.
         */
        fun hideLoadingIndicator(loadingIndicator: ProgressBar) {
            // Set unconditionally, so any determinate progress is dropped on every hide.
            loadingIndicator.isIndeterminate = true
            loadingIndicator.visibility = View.GONE
        }

        /**
         * Copies the view's current size, so a view not yet laid out gives 0 for both.
         */
        fun matchViewSize(loadingIndicator: ProgressBar, replacingView: View) {
            loadingIndicator.layoutParams.width = replacingView.width
            loadingIndicator.layoutParams.height = replacingView.height
        }

        /**
         * Logs under the tag CoreButton only when logStatementLock is false.
         */
        fun logIfDebug(logStatementLock: Boolean, message: String) {
            if (logStatementLock){
                return
            }

            Log.d("CoreButton", message)
        }
    }
}
