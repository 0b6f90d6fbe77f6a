/*
 * Rotates the image view's current bitmap left through the editor controller, then shows the
 * result through updateImageView on the main dispatcher.
 */
package com.ixtazo.imageeditor.view

import android.graphics.drawable.BitmapDrawable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImageEditorViewOnRotateLeftClosure(
    private val view: ImageEditorView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val currentDrawable = view.imageView.drawable
        val currentBitmap = (currentDrawable as BitmapDrawable).bitmap

        // Runs on whatever dispatcher invoked the closure; only the view update below is moved to
        // the main thread.
        val rotatedBitmap = view.imageEditorController.rotateLeft(currentBitmap)

        // replacing original image by editing the view
        withContext(Dispatchers.Main) {
            view.updateImageView(rotatedBitmap)
        }
    }
}
