/*
 * Renders a horizontally scrolling backdrop from one bitmap: each draw reads the shared offset
 * state, cuts the bitmap at that point and draws both pieces side by side, scaled to cover the
 * canvas. Changing the offset state between frames shifts the strip.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.ceil

/**
 * Draws the image as a horizontally scrolling strip: the part right of the offset first,
 * followed by the part left of it, scaled to fill the canvas.
 */
internal class TiledImageDrawer(
    private val offsetState: MutableState<Double>,
    private val tileSize: IntSize,
    private val brush: ImageBitmap
) : (DrawScope) -> Unit {

    private fun drawTiles(scope: DrawScope) {
        // The offset is in dp, turned into pixels and wrapped to the tile width; e.g. offset 150.0
        // at density 2 with width 200 gives 300 % 200 = 100.
        val xOffset = (offsetState.value * scope.density).toInt() % tileSize.width
        val margin = 2f * scope.density
        val marginInt = margin.toInt()

        // Fit to height first; e.g. a 200 px high tile on a 400 px high canvas gives scale 2.
        var scale =
            scope.size.height / tileSize.height.toDouble()
        var fitPriority = 0

        // Scale to the canvas width instead when the height-fitted tile is too narrow
        if (tileSize.width * scale < scope.size.width) {
            scale =
                scope.size.width / tileSize.width.toDouble()
            fitPriority = -1
        }

        val sourceOffsetLeft = IntOffset(xOffset, 0)
        val sourceSizeLeft = IntSize(tileSize.width - xOffset, tileSize.height)

        val sourceOffsetRight = IntOffset.Zero
        val sourceSizeRight = IntSize(xOffset, tileSize.height)

        val tileHeight = ceil((tileSize.height * scale)).toInt()
        // When fitted to width, the scaled tile is taller than the canvas, so it is moved up by
        // the overflow to align its bottom edge, then 2 dp more for the margin.
        val adjustedDestOffset = IntOffset(
            0,
            -(if (fitPriority == -1) ceil((tileHeight.toDouble() - scope.size.height)).toInt() else fitPriority) - marginInt
        )

        val destTileWidth = ceil(sourceSizeLeft.width * scale).toInt()
        val destTileHeight = tileHeight + marginInt * 2

        val destSizeLeft = IntSize(destTileWidth, destTileHeight)

        val destTileRightWidth = ceil(sourceSizeRight.width * scale).toInt()
        val destTileRightHeight = destSizeLeft.height

        // The right piece starts one pixel inside the left piece, so rounding leaves no gap
        // between them.
        val destOffsetRight = IntOffset(destSizeLeft.width - 1, adjustedDestOffset.y)
        val destSizeRight = IntSize(destTileRightWidth, destTileRightHeight)

        scope.drawImage(
            brush,
            sourceOffsetLeft,
            sourceSizeLeft,
            adjustedDestOffset,
            destSizeLeft,
        )

        if (xOffset >= 0) {
            scope.drawImage(
                brush,
                sourceOffsetRight,
                sourceSizeRight,
                destOffsetRight,
                destSizeRight
            )
        }
    }

    override fun invoke(drawScope: DrawScope) = drawTiles(drawScope)
}
