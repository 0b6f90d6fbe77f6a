package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.geometry.l
import androidx.compose.ui.graphics.drawscope.f
import androidx.compose.ui.graphics.drawscope.k
import androidx.compose.ui.graphics.o1
import androidx.compose.ui.graphics.p0

// Draws a curved stroke along the right edge when flipped, otherwise along the bottom edge.
internal class ChevronDrawer(private val isFlipped: Boolean, private val thickness: Float) : (f) -> Unit {
    override fun invoke(drawScope: f) {
        // Both sizes are read from the draw area, so the curve scales with the element it
        // decorates.
        val height = l.g(drawScope.b())
        val width = l.i(drawScope.b())

        val path = p0().apply {
            if (isFlipped) {
                // The curve runs top to bottom just inside the right edge. The control point
                // bulges right by half the thickness, less 6 pixels.
                j(width - thickness, 0F)
                d(
                    thickness / 2F + width - 6,
                    height / 2F,
                    width - thickness,
                    height,
                )
            } else {
                // The curve runs left to right just above the bottom edge. The control point dips
                // by half the thickness, less 6 pixels.
                j(0F, height - thickness)
                d(
                    width / 2F,
                    thickness / 2F + height - 6,
                    width,
                    height - thickness,
                )
            }
        }

        // The stroke width is twice the density with a floor of 4 pixels. At density 1.5 the width
        // is 4; at density 3 it is 6.
        f.J0(
            drawScope,
            path,
            o1.b.d(),
            0F,
            k(Math.max(drawScope.getDensity() * 2F, 4F), 0F, 0, 0, null, 30, null),
            null,
            0,
            52,
            null,
        )
    }
}
