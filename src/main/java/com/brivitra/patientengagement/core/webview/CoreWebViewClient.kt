/*
 * Handles loss of a WebView's render process: a crash, or no detail, throws an exception;
 * otherwise the view is destroyed.
 */
package com.brivitra.patientengagement.core.webview

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient

open class CoreWebViewClient : WebViewClient() {

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        if (detail == null || detail.didCrash()) {
            throw RuntimeException("WebView with WebViewClient '${this}' has crashed at url '${view?.url}'")
        } else {
            view?.destroy()
        }
        // Returning true tells WebView the loss was handled, so the app process keeps running.
        return true
    }
}
