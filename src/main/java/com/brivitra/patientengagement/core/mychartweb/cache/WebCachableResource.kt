package com.brivitra.patientengagement.core.mychartweb.cache

import android.webkit.WebResourceRequest

enum class WebCachableResource {
    Javascript {
        override fun matchesRequest(request: WebResourceRequest): Boolean {
            val url = request.url.toString()

            // in case of ...fileName.js?version=1.2.4
            return url.contains(".js")
        }
    },
    CSS {
        override fun matchesRequest(request: WebResourceRequest): Boolean {
            // in case of ...styles.container.css?version=1.2.4
            val url = request.url.toString()
            return url.contains(".css")
        }
    },
    Bundle {
        override fun matchesRequest(request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // Matches any URL containing "/bundles", whatever its extension.
            return url.contains("/bundles")
        }
    };

    /**
     * Returns true if [request] matches the rules to classify it as this resource
     */
    abstract fun matchesRequest(request: WebResourceRequest): Boolean
}
