/*
 * Loads the org logo. The download runs on the IO dispatcher and hands its bitmap back through an
 * AtomicReference, and the caller's context then stores it in the view's orgLogo state. Any
 * exception is logged, not thrown.
 */
package com.brivitra.patientengagement.onboarding.views

import android.graphics.Bitmap
import android.util.Log
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference

/**
 * Coroutine for loading the org logo image.
 */
internal class LoadOrgLogoCoroutine(private val view: OrgTermsConditionsView) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = runInScope(scope)

    suspend fun runInScope(scope: CoroutineScope) {
        try {
            // Without a URL there is nothing to fetch, so orgLogo keeps its current value.
            if (view.orgLogoURL.value == null) {
                return
            }
            val bitmapHolder = AtomicReference<Bitmap?>()
            withContext(Dispatchers.IO) {
                LogoDownloadCoroutine(view, bitmapHolder).runInScope(this)
            }
            // A null bitmap, as when the stream could not be decoded, leaves orgLogo unchanged.
            bitmapHolder.get()?.let { view.orgLogo.value = it.asImageBitmap() }
        } catch (e: Exception) {
            Log.e("Org Terms and Conditions", "Could not find org logo.")
            Log.e("Org Terms and Conditions", "URL received was: ${view.orgLogoURL.value}")
            Log.e("Org Terms and Conditions", "Exception message was: ${e.message}")
        }
    }
}
