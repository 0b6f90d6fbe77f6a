/*
 * Converts optional dp margin values to pixels and writes them onto a view's margin layout params.
 */
package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.view.View
import android.view.ViewGroup

object UiUtils {

    /**
     * Each non-null dp value goes through UiUtil.dpToPx and is truncated by toInt, so 2.7 px
     * becomes 2. A null value leaves that margin as it was. Nothing happens if the view's layout
     * params are not MarginLayoutParams.
     */
    @JvmStatic
    fun setMarginsDp(
        context: Context?,
        v: View,
        dpTop: Float?,
        dpRight: Float?,
        dpBottom: Float?,
        dpLeft: Float?,
        dpStart: Float?,
        dpEnd: Float?
    ) {
        (v.layoutParams as? ViewGroup.MarginLayoutParams)?.let { p ->
            dpTop?.let {
                p.topMargin = UiUtil.dpToPx(context, it).toInt()
            }
            dpRight?.let {
                p.rightMargin = UiUtil.dpToPx(context, it).toInt()
            }
            dpBottom?.let {
                p.bottomMargin = UiUtil.dpToPx(context, it).toInt()
            }
            dpLeft?.let {
                p.leftMargin = UiUtil.dpToPx(context, it).toInt()
            }
            // Start and end are written after left and right, and when set, Android resolves them
            // ahead of left and right for the layout direction.
            dpStart?.let {
                p.marginStart = UiUtil.dpToPx(context, it).toInt()
            }
            dpEnd?.let {
                p.marginEnd = UiUtil.dpToPx(context, it).toInt()
            }
        }
    }
}
