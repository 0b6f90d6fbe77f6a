package com.brivitra.patientengagement.core.utilities

import android.graphics.Bitmap
import android.graphics.drawable.VectorDrawable

import androidx.core.graphics.drawable.toBitmap

/**
 * Companion-only holder, so Kotlin callers use BitmapUtilExtensions.toBitmap(drawable) without an
 * instance.
 */
class BitmapUtilExtensions {
    companion object {
        /**
         * Method for converting a vector drawable to a bitmap.
         */
        fun toBitmap(vectorDrawable: VectorDrawable): Bitmap {
            // The androidx toBitmap defaults use the drawable's intrinsic width and height as the
            // bitmap size.
            return vectorDrawable.toBitmap()
        }
    }
}
