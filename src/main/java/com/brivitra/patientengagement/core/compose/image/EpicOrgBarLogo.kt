package com.brivitra.patientengagement.core.compose.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import com.brivitra.patientengagement.core.compose.getPlaceholderBitmap
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.BitmapUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A composable function that displays the organization's brand logo merged with the navigation logo.
 *
 * @param modifier The modifier to be applied to the composable.
 */
@Composable
fun EpicOrgBarLogo(
    modifier: Modifier = Modifier
) {
    // Read once in the composition and captured by the effect below, which is keyed on Unit, so a
    // later context change does not reload the logo.
    val context = LocalContext.current
    // Captured by the one-time effect, so a theme change after the first load does not re-merge
    // the navigation logo.
    val theme = PEThemeProvider.currentTheme
    // This is true only in inspection mode, such as a preview, so the placeholder fallback below
    // only takes effect there; at runtime a failed fetch leaves the state null and nothing is
    // drawn.
    val isPermitted = LocalInspectionMode.current
    val placeholderBitmap = getPlaceholderBitmap()
    // Starts as null rather than the placeholder, so nothing is rendered until the effect stores a
    // bitmap.
    val logoBitmapState = remember { mutableStateOf<Bitmap?>(null) }

    // Load the brand logo once
    LaunchedEffect(key1 = Unit) {
        // A missing organization context or organization gives null here, which takes the same
        // fallback path as a failed fetch.
        val bitmap = ContextProvider.getInstance().getOrganizationContext()?.organization
            ?.let { organization ->
                organization.fetchBrandLogo(context)
            }

        // Only a successfully fetched logo is merged unconditionally; the null branch goes through
        // updateLogo, which checks isPermitted.
        if (bitmap != null) {
            val mergedBitmap = BitmapUtil.addNavigationLogo(bitmap, theme, context)
            logoBitmapState.value = mergedBitmap
        } else {
            //default to the placeholder if failed
            updateLogo(
                isPermitted, placeholderBitmap, theme, context, logoBitmapState
            )
        }
    }

    // Render the image if available
    val logoBitmap = getLogoBitmap(logoBitmapState)
    // A null bitmap skips the Image call entirely, so the composable then takes no space.
    logoBitmap?.asImageBitmap()?.let { imageBitmap ->
        Image(
            bitmap = imageBitmap,
            contentDescription = null, // Mark as non-essential for accessibility
            modifier = modifier
        )
    }
}

/**
 * Preview function for the EpicOrgBarLogo composable.
 */
@Preview(showBackground = true)
@Composable
fun EpicOrgBarLogoPreview() {
    EpicOrgBarLogo()
}

/**
 * Suspends until the listener fires. suspendCoroutine does not react to cancellation, so if
 * neither callback is ever invoked this stays suspended. A second callback on the same listener
 * would make resume throw IllegalStateException.
 */
suspend fun IPEOrganization.fetchBrandLogo(
    context: Context,
    useDarkLogo: Boolean = false
): Bitmap? = suspendCoroutine { continuation ->
    getBrandLogo(context, object : IImageLoaderListener {
        override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource) {
            // Resume with the loaded logo bitmap
            continuation.resume(image.bitmap)
        }

        override fun onImageLoadFailed(source: IImageDataSource) {
            // Resume with null in case of failure
            continuation.resume(null)
        }
    }, useDarkLogo)
}


/**
 * Updates the organization logo by overlaying it with a navigation logo if available.
 * Only updates the logo if isPermitted is true.
 *
 * @param isPermitted Indicates whether the logo may be updated.
 * @param sourceBitmap The source bitmap of the organization logo.
 * @param currentTheme The current application theme, which may affect how the logo appears.
 * @param context The context used for accessing resources.
 * @param logoBitmapState The mutable state to store the modified logo bitmap.
 */
private fun updateLogoIfLoaded(
    isPermitted: Boolean,
    sourceBitmap: Bitmap?,
    currentTheme: IPETheme,
    context: Context,
    logoBitmapState: MutableState<Bitmap?>
) {
    // Either condition leaves logoBitmapState untouched rather than clearing it.
    if (!isPermitted || sourceBitmap == null)
        return
    // Merge the source bitmap with the navigation logo
    val mergedBitmap =
        BitmapUtil.addNavigationLogo(sourceBitmap, currentTheme, context)

    // Store the merged bitmap
    logoBitmapState.value = mergedBitmap
}

// Retrieves the logo bitmap from the mutable state.
private fun getLogoBitmap (logoBitmapState: MutableState<Bitmap?>) : Bitmap? = logoBitmapState.value

// Sets the logo bitmap in the mutable state.
private fun setLogoBitmap(logoBitmapState: MutableState<Bitmap?>, bitmap: Bitmap?) { logoBitmapState.value = bitmap }

/** Updates the organization logo by overlaying it with a navigation logo if available.
 * Only updates the logo if isPermitted is true.
 *
 * @param isPermitted Indicates whether the logo may be updated.
 * @param bitmap The source bitmap of the organization logo.
 * @param theme The current application theme, which may affect how the logo appears.
 * @param context The context used for accessing resources.
 * @param logoState The mutable state to store the modified logo bitmap.
 */
fun updateLogo (isPermitted: Boolean, bitmap: Bitmap?, theme: IPETheme, context: Context, logoState: MutableState<Bitmap?>) =
    updateLogoIfLoaded(isPermitted, bitmap, theme, context, logoState)

/**
 * Stores the given bitmap as the logo in the provided mutable state.
 *
 * @param logoState The mutable state to store the modified logo bitmap.
 * @param bitmap The bitmap to be stored as the logo.
 */
fun storeLogoBitmap (logoState: MutableState<Bitmap?>, bitmap: Bitmap?) = setLogoBitmap(logoState, bitmap)
