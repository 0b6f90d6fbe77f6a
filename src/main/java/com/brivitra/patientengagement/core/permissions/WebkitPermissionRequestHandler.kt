package com.brivitra.patientengagement.core.permissions

import android.webkit.PermissionRequest
import androidx.appcompat.app.AppCompatActivity

/**
 * A helper class to handle a webkit permission request.
 * @param activity Activity where the WebView is hosted.
 * @param request Permission request that is proposed by Webkit.
 */
class WebkitPermissionRequestHandler internal constructor(
    private val activity: AppCompatActivity,
    private val request: PermissionRequest
) {
    /**
     * Grants or denies the permission request.
     */
    fun grantOrDeny() {
        // This reads permission state at call time, so call it after the launcher result arrives.
        // Webkit then gets exactly one grant or deny.
        PermissionUtil.grantOrDenyWebkitRequest(activity, request)
    }
}
