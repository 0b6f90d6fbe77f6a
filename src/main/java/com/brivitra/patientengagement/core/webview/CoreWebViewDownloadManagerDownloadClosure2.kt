package com.brivitra.patientengagement.core.webview

import android.net.Uri
import com.brivitra.patientengagement.core.utilities.WebUtil
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope

/**
 * Downloads the content at [uri] into [file] over a native HTTP connection, sending the given user agent,
 * the stored cookies of the URL's origin and an Accept header for [mimeType].
 */
internal class CoreWebViewDownloadManagerDownloadClosure2(
    private val uri: Uri,
    private val file: File,
    private val userAgent: String?,
    private val mimeType: String?
) : suspend (CoroutineScope) -> Result<Uri> {
    override suspend fun invoke(scope: CoroutineScope): Result<Uri> {
        val url = uri.toUrl().getOrElse { return Result.failure(it) }
        val connection = runCatching { url.openConnection() }.getOrElse { return Result.failure(it) }
        // The cast assumes an http or https URL; any other scheme that passes URL parsing fails
        // here with ClassCastException, not a Result failure.
        val httpConnection = (connection as HttpURLConnection).apply {
            requestMethod = "GET"
            setRequestProperty("User-Agent", userAgent)
            // Send the stored cookies of the URL's origin explicitly
            setRequestProperty("Cookie", WebUtil.getCookies(WebUtil.getOrigin(uri.toString())))
            // A null or blank type falls back to accepting anything.
            setRequestProperty("Accept", if (mimeType.isNullOrBlank()) "*/*" else mimeType)
        }
        return try {
            // Only IOException becomes a failure; other exceptions from the connection or the
            // write propagate.
            httpConnection.withConnection(CoreWebViewDownloadManagerDownloadClosure2x2(file, httpConnection))
            Result.success(Uri.fromFile(file))
        } catch (e: IOException) {
            Result.failure(e)
        }
    }
}
