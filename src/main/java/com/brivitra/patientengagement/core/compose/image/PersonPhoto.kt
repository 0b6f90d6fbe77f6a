package com.brivitra.patientengagement.core.compose.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.component.util.getMyChartRefComponentAPI
import com.brivitra.patientengagement.core.compose.getPlaceholderBitmap
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEPerson
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A composable function that displays a person's photo with a placeholder initially and then loads the actual photo.
 *
 * @param modifier The modifier to be applied to the composable.
 * @param size The size of the photo.
 * @param person The person whose photo is to be displayed.
 */
@Composable
fun PersonPhoto(
    modifier: Modifier = Modifier,
    size: Dp = 30.dp,
    person: IPEPerson? = getApplicationComponentAPI()?.patientContext?.patient ?: getApplicationComponentAPI()?.userContext?.user
) {
    val context = LocalContext.current
    val placeholderBitmap = getPlaceholderBitmap()
    // Seeded with the placeholder so something is drawn before the load finishes. remember is
    // keyed on person, so a new person starts again from the placeholder.
    val photoBitmapState = remember(person) { mutableStateOf<Bitmap?>(placeholderBitmap) }
    // Converted with the current density and truncated, so 30.dp at density 2.0 gives 60 px.
    val pxSize = with(LocalDensity.current) { size.toPx() }.toInt()

    // Load the person's photo
    LaunchedEffect(person) {
        // A null person skips the fetch and keeps the current bitmap.
        val bitmap : Bitmap? = person?.let { fetchPersonPhoto(it, context, pxSize) }

        // Only a non-null result replaces the state, so a load failure never clears the
        // placeholder or an earlier photo.
        bitmap?.let { storePhotoBitmap(photoBitmapState, it) }

    }

    // Render the image if available
    val displayBitmap = getPhotoBitmap(photoBitmapState)
    // asImageBitmap wraps the stored bitmap, so a null state draws nothing.
    displayBitmap?.asImageBitmap()?.let { imageBitmap ->
        androidx.compose.foundation.Image(
            bitmap = imageBitmap,
            contentDescription = null,
            modifier = modifier.then(Modifier.size(size))
        )
    }

}

/**
 * Preview function for the PersonPhoto composable.
 */
@Preview(showBackground = true)
@Composable
private fun PersonPhotoPreview() {
    PersonPhoto()
}

// Fetches the photo of a given person asynchronously.
suspend fun fetchPersonPhoto(person: IPEPerson, context: android.content.Context, size: Int): Bitmap? = suspendCoroutine { continuation ->
    person.getPhoto(context, true, object : IImageLoaderListener {
        // Resumes exactly once per callback. A second callback on this listener would make resume
        // throw, and if no callback ever arrives the caller stays suspended even after
        // cancellation.
        override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource) {
            // Resume with the loaded photo bitmap
            val bitmapColor = person.getColor(context)
            // The person's color is passed for both color arguments. The bitmap is cropped to a
            // size-by-size square in pixels.
            val croppedBitmap = getMyChartRefComponentAPI()?.cropBitmap(context, image.bitmap, bitmapColor, bitmapColor, size, size)
            // If the component API is unavailable or cropping returns null, the uncropped bitmap
            // is used instead.
            continuation.resume(croppedBitmap ?: image.bitmap)
        }

        override fun onImageLoadFailed(source: IImageDataSource) {
            // Resume with null in case of failure
            continuation.resume(null)
        }
    })
}

// Retrieves the photo bitmap from the mutable state.
private fun getPhotoBitmap (photoBitmapState: MutableState<Bitmap?>) : Bitmap? = photoBitmapState.value

// Sets the photo bitmap in the mutable state.
private fun setPhotoBitmap(photoBitmapState: MutableState<Bitmap?>, bitmap: Bitmap?) { photoBitmapState.value = bitmap }

// Stores the photo bitmap in the mutable state.
fun storePhotoBitmap(photoBitmapState: MutableState<Bitmap?>, bitmap: Bitmap?) { setPhotoBitmap(photoBitmapState, bitmap) }
