package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.geometry.l
import androidx.compose.ui.graphics.d2
import androidx.compose.ui.graphics.drawscope.f
import androidx.compose.ui.graphics.n1
import androidx.compose.ui.graphics.p0
import androidx.compose.ui.unit.s

// Draws the image clipped to a path whose right edge (flipped) or bottom edge is curved.
internal class ShapeDrawer(private val isFlipped: Boolean, private val thickness: Float, private val shape: d2) : (f) -> Unit {
    override fun invoke(drawScope: f) {
        val height = l.g(drawScope.b())
        val width = l.i(drawScope.b())

        val path = p0().apply {
            // The path starts at the top-left corner and is closed back to it, so the curved edge
            // bounds a filled region.
            j(0F, 0F)
            if (isFlipped) {
                // Same curve as ChevronDrawer, so the clipped image lines up with the stroke drawn
                // on the same edge.
                r(width - thickness, 0F)
                d(
                    thickness / 2F + width - 6,
                    height / 2F,
                    width - thickness,
                    height,
                )
                r(0F, height)
            } else {
                r(0F, height - thickness)
                d(
                    width / 2F,
                    thickness / 2F + height - 6,
                    width,
                    height - thickness,
                )
                // The path returns along the right edge to the top-right corner before closing.
                r(width, 0F)
            }
            close()
        }

        val clipOp = n1.a.b()
        val drawContext = drawScope.N0()
        val previousSize = drawContext.b()
        // The canvas state is saved before clipping, so the clip applies only to this image and is
        // undone below.
        drawContext.d().n()
        drawContext.a().c(path, clipOp)
        // square destination whose side is the larger of width and height
        val side = (if (width > height) width else height).toInt()
        f.I(drawScope, shape, 0L, 0L, 0L, s.a(side, side), 0F, null, null, 0, 0, 1006, null)
        // The restore must follow the draw, and the saved size is put back, so later drawing in
        // this scope is not clipped or resized.
        drawContext.d().t()
        drawContext.c(previousSize)
    }
}
