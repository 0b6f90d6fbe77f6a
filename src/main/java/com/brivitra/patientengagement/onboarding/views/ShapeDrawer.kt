package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.IntSize

// Draws the image clipped to a path whose right edge (flipped) or bottom edge is curved.
internal class ShapeDrawer(private val isFlipped: Boolean, private val thickness: Float, private val shape: ImageBitmap) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val height = drawScope.size.height
        val width = drawScope.size.width

        val path = Path().apply {
            // The path starts at the top-left corner and is closed back to it, so the curved edge
            // bounds a filled region.
            moveTo(0F, 0F)
            if (isFlipped) {
                // Same curve as ChevronDrawer, so the clipped image lines up with the stroke drawn
                // on the same edge.
                lineTo(width - thickness, 0F)
                quadraticTo(
                    thickness / 2F + width - 6,
                    height / 2F,
                    width - thickness,
                    height,
                )
                lineTo(0F, height)
            } else {
                lineTo(0F, height - thickness)
                quadraticTo(
                    width / 2F,
                    thickness / 2F + height - 6,
                    width,
                    height - thickness,
                )
                // The path returns along the right edge to the top-right corner before closing.
                lineTo(width, 0F)
            }
            close()
        }

        // The clip applies only to this image; clipPath restores the canvas afterwards, so later
        // drawing in this scope is not clipped.
        drawScope.clipPath(path) {
            // square destination whose side is the larger of width and height
            val side = (if (width > height) width else height).toInt()
            drawImage(shape, dstSize = IntSize(side, side))
        }
    }
}
