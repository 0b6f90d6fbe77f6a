/*
 * Click handler for the voice-input button; each time it is invoked, it passes its stored Context
 * and result launcher to requestMicrophonePermission.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

import android.content.Context

internal class VoiceSearchLaunchAction(private val context: Context, private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>) : () -> Unit {
    fun launchVoiceSearch() {
        requestMicrophonePermission(context, launcher)
    }

    override fun invoke() {
        launchVoiceSearch()
    }
}
