/*
 * Builds a WebView with JavaScript on, loads the url from the arguments and routes each
 * navigation: an http or https url stays in the view or goes to WebUtil.openExternalLink depending
 * on WebUtil.isHostAllowed, and any other scheme goes to PreloginDeeplinkManager. Downloads run
 * through CoreWebViewDownloadManager, whose result returns to onDownloadComplete as a file Uri.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.compat.getParcelableExtraCompat
import com.brivitra.patientengagement.core.file.FileViewActivity
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.webview.CoreWebViewClient
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager

/**
 * Web page shown before login, for an organization's prelogin pages. Pages on the allowed hosts
 * open here, app deep links go to the prelogin deep link manager and every other page opens in the
 * browser. Downloads are shown in the file viewer.
 */
class PreloginInternalWebViewFragment : Fragment() {
    /**
     * Lazy so the arguments are read on first use; a missing argument gives a null url, and
     * onCreateView then loads nothing.
     */
    private val url: String? by lazy { arguments?.getString(URL_KEY) }
    /**
     * An absent array becomes an empty list, which every http or https url is then checked
     * against.
     */
    private val allowedHosts: List<String> by lazy { arguments?.getStringArray(ALLOWED_HOSTS_KEY)?.toList() ?: listOf() }

    private var downloadManager: CoreWebViewDownloadManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.wp_login_prelogin_webview_fragment, container, false)
        val webView = view.requireViewById<WebView>(R.id.wp_webview)
        // Both are off by default in a WebView, so pages that use scripts or DOM storage need them
        // on.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : CoreWebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A request without a url returns false, so the WebView handles it as usual.
                val target = request?.url?.toString() ?: return false
                val scheme = request.url.scheme
                // isHostAllowed answers false for a host that is on the list
                if ((scheme == "http" || scheme == "https") && !WebUtil.isHostAllowed(target, allowedHosts)) {
                    // Returning false lets the WebView load the page itself; returning true below
                    // means this code took the navigation and the WebView stays where it is.
                    return false
                }
                if (scheme == "http" || scheme == "https") {
                    WebUtil.openExternalLink(requireActivity(), target)
                } else {
                    // No organization is passed, so the manager handles the link without one.
                    PreloginDeeplinkManager.handleDeeplink(requireContext(), null, target)
                }
                return true
            }
        }

        // The download directory may be given by the activity that hosts this page.
        val downloadDirectory = activity?.intent?.getParcelableExtraCompat(
            PreloginInternalWebViewActivity.DOWNLOAD_MANAGER_URI_KEY,
            Uri::class.java
        )
        val onDownloadComplete = PreloginInternalWebViewFragmentOnCreateViewClosure2(this)
        // The manager gets the view lifecycle owner and this fragment; its result is reduced to
        // the file's Uri before being handed on, and also() makes it the WebView's download
        // listener in the same step.
        downloadManager = CoreWebViewDownloadManager(
            webView,
            requireContext(),
            viewLifecycleOwner,
            this,
            { result -> onDownloadComplete(result.map { it.uri }) },
            downloadDirectory
        ).also { webView.setDownloadListener(it) }

        // Loading comes last, after the client and download listener are set, so the first
        // navigation and download are already handled.
        url?.let { webView.loadUrl(it) }
        return view
    }

    /**
     * Opens a finished download in the file viewer; a failed one shows a message.
     */
    internal fun onDownloadComplete(result: Result<Uri?>) {
        // The fragment may be detached by the time a download ends; then the result is dropped.
        val context = context ?: return
        val uri = result.getOrNull()
        if (uri != null) {
            // The extension comes from the uri text, e.g. .../report.pdf gives pdf; an unknown
            // extension leaves an empty MIME type for the viewer.
            val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
            startActivity(FileViewActivity.createIntent(context, uri, mimeType, isPostLogin = false))
        } else {
            // A failed result and a successful one with a null Uri both end here.
            Toast.makeText(context, R.string.wp_generic_download_failed_message, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val URL_KEY = "URL_KEY"
        private const val ALLOWED_HOSTS_KEY = "ALLOWED_HOSTS_KEY"

        /**
         * The page needs only the url and the allowed hosts; the activity applies the theme itself.
         */
        @JvmStatic
        fun newInstance(
            url: String?,
            allowedHosts: Array<String>,
            isPreloginExtensibility: Boolean,
            orgId: String?,
            loginTheme: LoginTheme
        ): PreloginInternalWebViewFragment {
            val fragment = PreloginInternalWebViewFragment()
            fragment.arguments = Bundle().apply {
                putString(URL_KEY, url)
                putStringArray(ALLOWED_HOSTS_KEY, allowedHosts)
            }
            return fragment
        }
    }
}
