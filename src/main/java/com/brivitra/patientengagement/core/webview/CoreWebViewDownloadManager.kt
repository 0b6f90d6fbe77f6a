package com.brivitra.patientengagement.core.webview

import android.content.Context
import android.net.Uri
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebView
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toFile
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import java.io.File
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Downloads the files a WebView offers, from http(s) or blob URLs, into a private directory and
 * reports each outcome through onDownloadComplete. It registers itself as a lifecycle observer and
 * a JavaScript interface.
 */
class CoreWebViewDownloadManager(
    internal val webView: WebView,
    internal val context: Context,
    internal val lifecycleOwner: LifecycleOwner,
    internal val activityResultCaller: ActivityResultCaller,
    internal val onDownloadComplete: (Result<DownloadResult>) -> Unit,
    downloadDirectory: Uri? = null,
) : DownloadListener, DefaultLifecycleObserver {
    /**
     * Without a caller-supplied directory, a fresh cache subdirectory with a random UUID is used,
     * so managers never share storage.
     */
    val directory: File = downloadDirectory?.toFile()
        ?: FileUtil.getOrCreateDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE)
            .resolve("DownloadManager+${UUID.randomUUID()}/")

    /**
     * Only a directory this class created is deleted in onDestroy; a caller-supplied one is left
     * in place.
     */
    private val ownsDirectory = downloadDirectory == null

    init {
        lifecycleOwner.lifecycle.addObserver(this)
        // The name must match the object the blob conversion script calls,
        // "CoreWebViewDownloadManager.onReceiveBase64DataURL".
        webView.addJavascriptInterface(this, "CoreWebViewDownloadManager")
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // The work runs in the lifecycle scope, so a pending download is cancelled when the owner
        // is destroyed.
        lifecycleOwner.lifecycleScope.launch {
            // Request the necessary permissions to save the file
            if (!awaitStoragePermissions()) {
                // Without the permissions the download cannot be stored; report it and stop
                onDownloadComplete(Result.failure(MissingPermissionsException()))
                return@launch
            }

            // Parse the URL we're trying to download
            val uri = url?.let { Uri.parse(it) } ?: run {
                onDownloadComplete(Result.failure(MalformedUrlException(url)))
                return@launch
            }

            // Guess the file name from the URL
            val fileName = URLUtil.guessFileName(
                url, contentDisposition, mimetype
            )

            // Try to download the file from the host page
            val result =
                handleDownload(uri, fileName, userAgent, mimetype)

            // Return the result to the caller
            onDownloadComplete(
                result.map { destination -> DownloadResult(destination, mimetype ?: "") }
            )
        }
    }

    // --- Blob URL Management ---
    internal val pendingDownloads = mutableMapOf<String, Continuation<String>>()

    @JavascriptInterface
    fun onFailedToConvertBlobURLToBase64(downloadKey: String, error: String) {
        // remove() makes a key resolve at most once; a second or unknown callback is ignored.
        pendingDownloads.remove(downloadKey)?.let { continuation ->
            continuation.resumeWithException(JavaScriptException(error))
        }
    }

    @JavascriptInterface
    fun onReceiveBase64DataURL(downloadKey: String, base64DataURL: String) {
        // A data URL has the form "data:<type>;base64,<payload>". With no delimiter,
        // substringAfter returns the whole input unchanged.
        val prefixDelimiter = "base64,"
        val base64String = base64DataURL
            .substringAfter(prefixDelimiter, base64DataURL)
        // The continuation is resumed with the raw base64 text, not the decoded bytes.
        pendingDownloads.remove(downloadKey)?.resume(base64String)
    }

    /**
     * Builds the script that reads the blob at [blobUri] as a base64 data URL and reports the result
     * for [downloadKey] back through this JavaScript interface.
     */
    internal fun buildBlobConversionScript(blobUri: Uri, downloadKey: String): String = """
        fetch('$blobUri')
            .then(response => response.blob())
            .then(blob => {
                const reader = new FileReader();
                reader.readAsDataURL(blob);
                reader.onloadend = function() {
                    CoreWebViewDownloadManager.onReceiveBase64DataURL('$downloadKey', reader.result);
                }
            })
            .catch(error => {
                let errorData = {};
                const propertyNames = Object.getOwnPropertyNames(error);
                
                for (let i = 0; i < propertyNames.length; i++) {
                    const propertyName = propertyNames[i];
                    errorData[propertyName] = Object.getOwnPropertyDescriptor(error, propertyName);
                }
                
                CoreWebViewDownloadManager.onFailedToConvertBlobURLToBase64('$downloadKey', JSON.stringify(errorData));
            });
    """.trimIndent()

    // --- Download Helper Functions ---
    /**
     * Deletes the download directory when the lifecycle is destroyed, if it was created by the
     * [CoreWebViewDownloadManager].
     */
    override fun onDestroy(owner: LifecycleOwner) {
        // A caller-owned directory is never deleted here.
        if (ownsDirectory) {
            directory.deleteRecursively()
        }
    }

    /**
     * Makes a temporary storage space unique to this download and returns the associated [File].
     *
     * @return The unique [File] for the file to be stored.
     */
    internal fun createUniqueDirectory(): File =
        directory.resolve(UUID.randomUUID().toString()).apply { mkdirs() }

    /**
     * Downloads the content of a blob URL and stores it in [file].
     *
     * @param file The [File] to store the file in.
     * @param uri The address of the blob.
     */
    internal suspend fun downloadFromBlob(file: File, uri: Uri): Result<Uri> {
        // This runs on Main because WebView script evaluation must happen on the UI thread.
        return withContext(Dispatchers.Main, CoreWebViewDownloadManagerDownloadFromBlobClosure2(file, this, uri))
    }

    /**
     * Downloads the content at [uri] into a unique directory, choosing the method by the URI scheme.
     *
     * @return The [Uri] of the stored file, or a failure.
     */
    internal suspend fun handleDownload(
        uri: Uri,
        fileName: String,
        userAgent: String?,
        mimetype: String?
    ): Result<Uri> = withContext(Dispatchers.IO) {
        // Create the directory where we will store the file
        val directory = createUniqueDirectory()

        // Pick the download method by the URI scheme
        when (uri.scheme) {
            "http", "https" -> {
                // Navigate the directory to the file
                val file = directory.resolve(fileName)
                download(file, uri, userAgent, mimetype)
            }

            "blob" -> {
                // For blob URLs only the guessed extension is kept. For example "report.pdf"
                // becomes "download.pdf", and a name with no dot becomes "download".
                val fileNameParts = fileName.substringAfterLast(".", "") // Get extension
                val finalFileName = if (fileNameParts.isNotEmpty()) "download.$fileNameParts" else "download"

                // Navigate the directory to the file
                val file = directory.resolve(finalFileName)
                // Each call uses its own UUID subdirectory, so two downloads with the same file
                // name do not overwrite each other.
                downloadFromBlob(file, uri)
            }

            else -> Result.failure(UnsupportedUriSchemeException(uri.scheme))
        }
    }

    /**
     * Downloads from an http(s) url and stores it in [file].
     *
     * @param file The [File] to store the file in.
     * @param uri The address to download from.
     * @param userAgent The user agent string to use in the request.
     * @param mimetype The MIME type of the file being downloaded.
     *
     * @return The [Uri] of the stored file, or a failure.
     */
    internal suspend fun download(file: File, uri: Uri, userAgent: String?, mimetype: String?): Result<Uri> {
        // Network and file I/O stay on the IO dispatcher.
        return withContext(Dispatchers.IO, CoreWebViewDownloadManagerDownloadClosure2(uri, file, userAgent, mimetype))
    }

    /**
     * Requests the storage permissions and waits for the user's answer.
     *
     * @return True if all requested permissions were granted.
     * False if any of them was denied.
     */
    internal suspend fun awaitStoragePermissions(): Boolean {
        // This suspends until the permission result callback completes the deferred.
        return storagePermissionManager.requestStoragePermissions().await()
    }

    private val storagePermissionManager = StoragePermissionManager()

    private inner class StoragePermissionManager {
        // The CompletableDeferred is tied to the lifecycle Job. Once it has an answer, the next
        // request replaces it with a fresh one.
        private var scope = CompletableDeferred<Boolean>(lifecycleOwner.lifecycleScope.coroutineContext[Job])
        // registerForActivityResult must run before the caller reaches STARTED, so this property
        // is built during construction.
        private val permissionLauncher = activityResultCaller.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> handlePermissionResult(result) }

        fun requestStoragePermissions(): Deferred<Boolean> = run {
            if (scope.isCompleted) {
                scope = CompletableDeferred(lifecycleOwner.lifecycleScope.coroutineContext[Job])
            }
            PermissionUtil.requestPermissionGroup(
                context,
                PermissionGroup.STORAGE,
                permissionLauncher
            )
            return@run scope
        }

        private fun handlePermissionResult(result: Map<String, Boolean>) {
            // An empty result map counts as granted, because all() on an empty map is true.
            scope.complete(result.all { it.value })
        }
    }

    // --- Exception Types ---
    class MalformedUrlException(private val url: String?, cause: Throwable? = null) :
        Exception("The provided URL '$url' is malformed", cause)

    /**
     * The message carries the JSON-serialized property descriptors of the JavaScript error.
     */
    class JavaScriptException(message: String) : Exception(message)

    class UnsupportedUriSchemeException(private val scheme: String?) :
        Exception("The provided URI scheme '$scheme' is not supported")

    class MissingPermissionsException :
        Exception("The application does not have the necessary permissions to download files")

    // --- Data ---
    /**
     * Contains the information regarding a downloaded file.
     *
     * @param uri The location of the file.
     * @param mimeType The MIME type of the file.
     */
    data class DownloadResult(val uri: Uri, val mimeType: String)
}
