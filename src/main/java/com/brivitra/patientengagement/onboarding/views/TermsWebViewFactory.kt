/*
 * Builds the terms WebView, attaches a TermsWebViewClient for it and loads html into it.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.webkit.WebView

/**
 * Lambda factory for creating the terms WebView.
 */
internal class TermsWebViewFactory(
    private val context: Context,
    private val html: String,
    private val termsView: OrgTermsConditionsView
) : (Context) -> WebView {

    override fun invoke(it: Context): WebView {
        val webView = WebView(context)
        webView.webViewClient = TermsWebViewClient(termsView, webView)
        // With "base64" as the encoding, html must already be base64-encoded text, not raw markup.
        webView.loadData(html, "text/html", "base64")
        return webView
    }
}
