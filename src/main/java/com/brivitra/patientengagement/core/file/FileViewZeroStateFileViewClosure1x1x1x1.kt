/*
 * Draws a black circle centred in the drawing area, with a radius of three quarters of the area's
 * height. A 200-pixel-tall area gets a 150-pixel radius.
 */
package com.brivitra.patientengagement.core.file

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal object FileViewZeroStateFileViewClosure1x1x1x1 : (DrawScope) -> Unit {

    override operator fun invoke(drawBehind: DrawScope) {
        drawZeroStateBackground(drawBehind)
    }

    private fun drawZeroStateBackground(drawBehind: DrawScope) {
        drawBehind.drawCircle(
            color = Color.Black,
            radius = drawBehind.size.height.times(.75).toFloat(),
        )
    }
}
