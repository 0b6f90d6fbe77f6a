/*
 * Reloads a single WebView when the web-view reload broadcast arrives. The view is attached with
 * setView, and getIntentFilter supplies the filter for that same action when registering the
 * receiver.
 */
package com.brivitra.patientengagement.core.mychartweb.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.webkit.WebView
import com.brivitra.patientengagement.core.utilities.broadcast.createIntentFilter
import com.brivitra.patientengagement.core.utilities.broadcast.getActionOrEmpty
import java.lang.ref.WeakReference

internal class WebViewReloadBroadcastReceiver() : BroadcastReceiver() {

    /**
     * A weak reference keeps the receiver from holding a discarded WebView alive; once the view is
     * collected, a broadcast does nothing.
     */
    private var viewRef: WeakReference<WebView?> = WeakReference(null)

    fun setView(value: WebView?) {
        viewRef = WeakReference(value)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        when (intent.getActionOrEmpty()) {
            "com.brivitra.patientengagement.core.broadcast.WebViewBroadcasts#ACTION_WEB_VIEW_RELOAD" -> {
                viewRef.get()?.reload()
            }
        }
    }

    companion object {
        @JvmStatic
        fun getIntentFilter(): IntentFilter {
            return createIntentFilter("com.brivitra.patientengagement.core.broadcast.WebViewBroadcasts#ACTION_WEB_VIEW_RELOAD")
        }
    }
}
