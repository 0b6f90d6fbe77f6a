/*
 * Flips the image view's current bitmap through the editor controller, then moves to the main
 * dispatcher and passes the flipped result, together with this closure, to
 * ImageEditorViewOnFlipClosure1x1.
 */
package com.ixtazo.imageeditor.view

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImageEditorViewOnFlipClosure(
    val view: ImageEditorView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val currentDrawable = view.imageView.drawable
        // The cast throws unless the drawable is a non-null BitmapDrawable.
        val currentBitmap = (currentDrawable as BitmapDrawable).bitmap

        val flippedBitmap = AtomicReference<Bitmap?>()
        flippedBitmap.set(view.imageEditorController.flip(currentBitmap))

        // replacing original image by editing the view
        withContext(Dispatchers.Main, ImageEditorViewOnFlipClosure1x1(this, flippedBitmap))
    }
}
