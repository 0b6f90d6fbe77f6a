package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.activity.compose.h

/**
 * Button action that starts voice search with the captured context and launcher on each click.
 */
internal class VoiceSearchLaunchAction(private val context: Context, private val launcher: h) : () -> Unit {
    fun launchVoiceSearch() {
        startVoiceSearch(context, launcher)
    }

    override fun invoke() {
        launchVoiceSearch()
    }
}
