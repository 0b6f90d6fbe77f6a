/*
 * Fetches the view's orgLogoURL over HttpURLConnection and decodes the body into a Bitmap held for
 * the caller to read once this returns; the calls block, so it is run on the IO dispatcher.
 */
package com.brivitra.patientengagement.onboarding.views

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.CoroutineScope
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicReference

/**
 * Coroutine for downloading logo bitmap.
 */
internal class LogoDownloadCoroutine(
    private val view: OrgTermsConditionsView,
    private val bitmapHolder: AtomicReference<Bitmap?>
) {

    suspend fun runInScope(scope: CoroutineScope) {
        val connection = URL(view.orgLogoURL.value).openConnection() as HttpURLConnection
        connection.doInput = true
        connection.connect()
        val inputStream = connection.inputStream
        // decodeStream yields null for data it cannot decode, so the holder may stay empty.
        bitmapHolder.set(BitmapFactory.decodeStream(inputStream))
    }
}
