package com.brivitra.patientengagement.core.webview

import android.net.Uri
import java.io.File
import java.util.UUID
import kotlin.coroutines.suspendCoroutine
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the blob at [uri] through JavaScript in the manager's WebView and writes the
 * base64 content it reports back into [file].
 */
internal class CoreWebViewDownloadManagerDownloadFromBlobClosure2(
    private val file: File,
    private val manager: CoreWebViewDownloadManager,
    private val uri: Uri
) : suspend (CoroutineScope) -> Result<Uri> {
    @OptIn(ExperimentalEncodingApi::class)
    override suspend fun invoke(scope: CoroutineScope): Result<Uri> {
        return try {
            // The script reports its result to the continuation registered under the generated id
            val encodedContent = suspendCoroutine<String> { continuation ->
                val id = UUID.randomUUID().toString()
                manager.pendingDownloads[id] = continuation
                manager.webView.evaluateJavascript(manager.buildBlobConversionScript(uri, id), null)
            }
            // Throws IllegalArgumentException on invalid base64, and file write errors throw
            // IOException; neither is caught here.
            file.writeBytes(Base64.decode(encodedContent))
            Result.success(Uri.fromFile(file))
        } catch (e: CoreWebViewDownloadManager.JavaScriptException) {
            Result.failure(e)
        }
    }
}
