/*
 * Strokes one open quadratic curve in black along the same curved edge that ShapeDrawer clips its
 * image to.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// Draws a curved stroke along the right edge when flipped, otherwise along the bottom edge.
internal class ChevronDrawer(private val isFlipped: Boolean, private val thickness: Float) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val height = drawScope.size.height
        val width = drawScope.size.width

        val path = Path().apply {
            if (isFlipped) {
                moveTo(width - thickness, 0F)
                // Both ends sit thickness in from the right edge, and the control point is at x =
                // width + thickness/2 - 6. With width 100 and thickness 10, the ends are at x 90
                // and the curve reaches x 94.5 at mid-height.
                quadraticTo(
                    thickness / 2F + width - 6,
                    height / 2F,
                    width - thickness,
                    height,
                )
            } else {
                moveTo(0F, height - thickness)
                quadraticTo(
                    width / 2F,
                    thickness / 2F + height - 6,
                    width,
                    height - thickness,
                )
            }
        }

        // Stroke width is max(2 × density, 4) pixels, for example 4 at density 1.5 and 6 at
        // density 3.
        drawScope.drawPath(
            path,
            Color.Black,
            style = Stroke(Math.max(drawScope.density * 2F, 4F)),
        )
    }
}
