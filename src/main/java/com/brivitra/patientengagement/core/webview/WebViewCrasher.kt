package com.brivitra.patientengagement.core.webview

import android.webkit.WebView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

/**
 * Helper for crashing the WebView and recognizing the URL that triggers such a crash.
 */
object WebViewCrasher {
    /**
     * Crashes the WebView by loading a special Chrome crash URL.
     * @param webView The WebView instance to crash
     */
    @JvmStatic
    fun crashWebView(webView: WebView) {
        // Loading this URL kills the WebView's renderer process instead of navigating.
        webView.loadUrl("chrome://crash")
    }
    
    /**
     * Checks if the given URL is a WebView crash trigger URL.
     * @param url The URL to check
     * @return true if the URL is a crash trigger URL and the application API allows it, false otherwise
     */
    @JvmStatic
    fun isCrashUrl(url: String): Boolean {
        val application = ComponentAPIProvider.getApi(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )
        // A missing application API or disabled developer mode always yields false, so the trigger
        // URL only works in developer mode.
        if (application != null && application.isDeveloperModeEnabled()) {
            // Exact string match, so any other casing or trailing characters do not count.
            return url == "epichttp://trigger-web-view-crash"
        }

        return false
    }
}
