/*
 * Gives MyChartWebViewFragment its download handling and Back behavior. WebView download events go
 * to onDownloadStart, which checks the host against the cookie allowlist and then hands the
 * download to the manager, fails it, or opens the URL externally. Finished downloads open in
 * FileViewActivity or show a failure toast. tryGoBack asks the page which in-page back action
 * applies before using WebView history or closing.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.extensions.uri.convertBlobUri
import com.brivitra.patientengagement.core.extensions.uri.isBlobUri
import com.brivitra.patientengagement.core.file.FileViewActivity
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Call this before any download can start, since onDownloadStart relies on downloadManager, which
 * reports back through onDownloadComplete.
 */
internal fun MyChartWebViewFragment.initializeDownloadManager(context: Context, webView: WebView) {
    downloadManager = CoreWebViewDownloadManager(
            webView,
            context,
            this,
            this,
            onDownloadComplete = this::onDownloadComplete
    )

    webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
        onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
    }
}

internal fun MyChartWebViewFragment.onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long) {

    val validUrl = url?.let { Uri.parse(it) } ?: return
    val fragment = this

    fragment.lifecycleScope.launch(Dispatchers.Main) {
        fragment.showLoading()

        val hostAllowlist = fragment.cookieAllowList?.toList() ?: emptyList()
        var downloadNotAllowed = false

        // A blob URI is checked by its converted URI; if conversion gives null, downloadNotAllowed
        // stays false and the blob branch below fails the download.
        if (validUrl.isBlobUri()) {
            // Get URL from blob uri for checking allowlist
            val originalUri = validUrl.convertBlobUri()
            originalUri?.let {
                downloadNotAllowed = !WebUtil.isHostAllowed(originalUri.toString(), hostAllowlist)
            }
        } else {
            downloadNotAllowed = !WebUtil.isHostAllowed(url, hostAllowlist)
        }

        when {
            // A host outside the allowlist goes to the manager, which leaves hideLoading to
            // onDownloadComplete. An allowed blob URI is failed, which shows the failure toast.
            // Any other URL, e.g. an https link on a listed host, opens externally.
            downloadNotAllowed -> {
                downloadManager.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
            }
            !downloadNotAllowed && validUrl.isBlobUri() -> {
                fragment.onDownloadComplete(Result.failure(IllegalArgumentException("Blob uri not allowed")))
            }
            else -> {
                fragment.openExternalApp(validUrl, false)
                fragment.hideLoading()
            }
        }
    }
}

/**
 * At most one block below runs, since a Result is either a success or a failure.
 */
internal fun MyChartWebViewFragment.onDownloadComplete(result: Result<CoreWebViewDownloadManager.DownloadResult>) {
    val fragment = this

    if (result.isSuccess) {
        val downloadResult = result.getOrNull() as CoreWebViewDownloadManager.DownloadResult
        val fragmentContext = fragment.context ?: return
        val docUri = downloadResult.uri
        val mimeType = downloadResult.mimeType
        fragment.startActivity(FileViewActivity.createIntent(fragmentContext, docUri, mimeType))
    }

    if (result.exceptionOrNull() != null) {
        Toast.makeText(fragment.context, R.string.wp_generic_download_failed_message, Toast.LENGTH_LONG).show()
    }

    fragment.hideLoading()
}

internal fun MyChartWebViewFragment.tryGoBack() {
    val javascriptInterface = this.javascriptInterface

    // Without a JavaScript interface the page cannot be queried, so Back falls back to WebView
    // history, then to an error code for this fragment's id.
    if (javascriptInterface == null) {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            componentHost?.showErrorCode(id)
        }
    } else {
        // Each query is awaited before the next, so the first true answer picks the action:
        // lightboxes close before any step navigation, and WebView history or requestClose apply
        // only when the page offers nothing.
        lifecycleScope.launch {
            when {
                javascriptInterface.awaitPopupExists().await() -> javascriptInterface.closeLightboxes()
                javascriptInterface.awaitMobileBackImplemented().await() -> javascriptInterface.callMobileBack()
                javascriptInterface.awaitLegacyMobileBackImplemented().await() -> javascriptInterface.triggerMobileBack()
                javascriptInterface.awaitPreviousStepExists().await() -> javascriptInterface.clickPreviousStep()
                javascriptInterface.awaitCancelExists().await() -> javascriptInterface.clickCancelWorkflow()
                webView?.canGoBack() == true -> webView?.goBack()
                else -> requestClose()
            }
        }
    }
}
