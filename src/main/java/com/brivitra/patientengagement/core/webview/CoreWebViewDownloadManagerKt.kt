@file:JvmName("CoreWebViewDownloadManagerKt")

package com.brivitra.patientengagement.core.webview

import android.net.Uri
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

// Turns a string that isn't a valid URL into a MalformedUrlException failure instead of throwing
private fun Uri.toUrlOrThrow(): Result<URL> = try {
    Result.success(URL(toString()))
} catch (e: MalformedURLException) {
    Result.failure(CoreWebViewDownloadManager.MalformedUrlException(toString(), e))
}

/**
 * Callers get the malformed-URL failure as a Result value, so a bad URI never escapes as a
 * MalformedURLException.
 */
internal fun Uri.toUrl(): Result<URL> = toUrlOrThrow()

@Throws(IOException::class)
internal fun HttpURLConnection.withConnection(block: (HttpURLConnection) -> Unit) {
    try {
        connect()
        block(this)
    } finally {
        // Runs whether the block succeeds or throws, so the connection is always released; the
        // exception still propagates to the caller.
        disconnect()
    }
}
