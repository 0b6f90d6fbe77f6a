package com.brivitra.patientengagement.core.compose

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getDrawableOfType
import com.brivitra.patientengagement.core.utilities.color.ColorUtil

/**
 * Sets the status bar color for the current window with the provided [color].
 */
@Composable
fun SetStatusBarColor(color: Color) {
    val view = LocalView.current

    if (!view.isInEditMode) {
        // The edit-mode check skips the window work in layout previews, where the view's context
        // is not an activity window.
        val context = LocalContext.current
        // SideEffect runs after each successful composition, so the window is updated only once
        // the new color has been committed.
        SideEffect {
            // The cast fails with an exception if this view is hosted outside an Activity.
            val window = (view.context as Activity).window
            window.setStatusBarColor(color.toArgb())
            // Light status bars switch the system icons to a dark tint, so a light color keeps the
            // icons readable.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars =
                ColorUtil.isLightColor(context, color.toArgb())
        }
    }
}

/**
 * If [LocalInspectionMode] is true, this will return a circle with question mark icon.
 * Otherwise, no bitmap will be returned.
 *
 * @return The placeholder bitmap, or `null` if we're not in inspection mode.
 */
@Composable
fun getPlaceholderBitmap(): Bitmap? =
    LocalContext.current.getDrawableOfType(
        R.drawable.wp_circle_with_question_mark,
        BitmapDrawable::class.java
    )?.bitmap?.takeIf { LocalInspectionMode.current }
