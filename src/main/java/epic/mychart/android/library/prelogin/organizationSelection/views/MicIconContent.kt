package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.layout.w0
import androidx.compose.material.d1
import androidx.compose.runtime.l
import androidx.compose.runtime.o
import androidx.compose.ui.g
import com.brivitra.patientengagement.core.R
import epic.mychart.android.library.R as LibraryR

/**
 * Draws the 28dp microphone icon with a localized description; the drawable comes from the core
 * module's resources.
 */
internal class MicIconContent(private val context: Context) : Function2<l, Int, Unit> {

    fun renderMicIcon(composer: l, flags: Int) {
        if ((flags and 0xb) == 2 && composer.r()) {
            composer.z()
            return
        }
        if (o.G()) {
            o.S(
                -263813236, flags, -1,
                "epic.mychart.android.library.prelogin.organizationSelection.views.SearchBarRow.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrgSelectionHeaderView.kt:303)"
            )
        }
        // Same 28dp size as the clear icon, so both buttons line up in the row.
        val modifier = w0.o(g.a_4, androidx.compose.ui.unit.h.k(28))
        d1.a(
            androidx.compose.ui.res.e.d(
                R.drawable.microphone_icon,
                composer,
                0
            ),
            context.getString(LibraryR.string.wp_org_selection_voice_to_text_content_description),
            modifier, 0L, composer, 392, 8
        )
        if (o.G()) {
            o.R()
        }
    }

    override fun invoke(p1: l, p2: Int) {
        renderMicIcon(p1, p2)
    }
}
