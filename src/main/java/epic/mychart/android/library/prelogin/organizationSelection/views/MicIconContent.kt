/*
 * Draws the microphone icon used as the content of the voice-input IconButton. It skips when the
 * composer permits; otherwise it emits a 28dp icon with a localized content description, between
 * optional trace events.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.R
import epic.mychart.android.library.prelogin.organizationSelection.composeWith
import epic.mychart.android.library.R as LibraryR

internal class MicIconContent(private val context: Context) : Function2<Composer, Int, Unit> {
    fun renderMicIcon(composer: Composer, flags: Int) {
        // Flags masked with 0xb equal to 2, while composer.skipping holds, mean the group can be
        // reused, so it skips to the group's end and returns early.
        if ((flags and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -263813236, flags, -1,
                "epic.mychart.android.library.prelogin.organizationSelection.views.SearchBarRow.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrgSelectionHeaderView.kt:303)"
            )
        }
        val modifier = Modifier.size(28.dp)
        // The drawable comes from the core module's R and the description from the library's R,
        // which is aliased LibraryR so the two names don't clash.
        composeWith(composer, 0) {
            Icon(
                painterResource(R.drawable.microphone_icon),
                context.getString(LibraryR.string.wp_org_selection_voice_to_text_content_description),
                modifier
            )
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
    override fun invoke(p1: Composer, p2: Int) {
        renderMicIcon(p1, p2)
    }
}
