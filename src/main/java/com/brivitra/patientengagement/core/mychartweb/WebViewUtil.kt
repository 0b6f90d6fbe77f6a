package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

object WebViewUtil {
    /**
     * Reloads all registered webviews by broadcasting the reload action using [context]
     */
    @JvmStatic
    fun reloadWebViews(context: Context) {
        // Only receivers registered with WebViewReloadBroadcastReceiver's filter react, so this
        // action string must match theirs exactly.
        BroadcastManager.sendBroadcastAction(
            context,
            "com.brivitra.patientengagement.core.broadcast.WebViewBroadcasts#ACTION_WEB_VIEW_RELOAD"
        )
    }

}
