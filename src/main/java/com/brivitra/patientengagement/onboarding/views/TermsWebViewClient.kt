/*
 * Keeps the view's isLoadingComplete state in step with page loads in the terms WebView and keeps
 * link navigation out of it: onPageStarted clears the flag and onPageFinished sets it.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.brivitra.patientengagement.core.webview.CoreWebViewClient

/**
 * WebViewClient for loading terms in a WebView.
 */
class TermsWebViewClient internal constructor(
    private val termsView: OrgTermsConditionsView,
    private val webView: WebView
) : CoreWebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        termsView.isLoadingComplete.value = true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // A transparent background lets whatever is behind the WebView show through the page.
        webView.setBackgroundColor(Color.Transparent.toArgb())
        webView.setVerticalScrollBarEnabled(false)
        termsView.isLoadingComplete.value = false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val str = request?.url.toString()
        if (str.length > 0) {
            // Only http and https links are sent to an ACTION_VIEW activity; other schemes are
            // dropped.
            if (str.startsWith("http://") || str.startsWith("https://")) {
                val intent = Intent("android.intent.action.VIEW", request?.url)
                termsView.startActivity(intent)
            }
        }
        // Returning true stops the WebView from loading any link itself, whether or not one was
        // opened elsewhere.
        return true
    }
}
