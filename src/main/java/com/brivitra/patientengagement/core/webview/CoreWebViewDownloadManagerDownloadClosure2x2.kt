package com.brivitra.patientengagement.core.webview

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URLConnection

/**
 * Writes the contents of the HTTP response to the given file.
 *
 * @param file the file to write to.
 * @param connection the HttpURLConnection to read from.
 */
internal class CoreWebViewDownloadManagerDownloadClosure2x2(
    private val file: File,
    private val connection: HttpURLConnection
) : (URLConnection) -> Unit {
    /**
     * Copies [connection]'s input stream into [file]; [urlConnection] itself is not read.
     */
    override fun invoke(urlConnection: URLConnection) {
        // The stream is closed only on normal completion. An exception while reading leaves it
        // open.
        val fileOutputStream = FileOutputStream(file)
        val bytes = ByteArray(1024)
        var numberOfBytesRead: Int
        // The loop stops when read returns -1 at end of stream, or 0. Each pass copies at most
        // 1024 bytes.
        while (connection.inputStream.read(bytes).also { numberOfBytesRead = it } > 0) {
            fileOutputStream.write(bytes, 0, numberOfBytesRead)
        }
        fileOutputStream.close()
    }
}
