package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.material.m2
import androidx.compose.runtime.l
import androidx.compose.runtime.o
import epic.mychart.android.library.R

/**
 * Draws the search bar placeholder string as plain text with default styling.
 */
internal class PlaceholderTextContent(
    private val context: Context
) : Function2<l, Int, Unit> {
    fun renderPlaceholderText(composer: l, flags: Int) {
        if ((flags and 0xb) == 2 && composer.r()) {
            composer.z()
            return
        }
        if (o.G()) {
            o.S(1564233275, flags, -1, "epic.mychart.android.library.prelogin.organizationSelection.views.SearchBarRow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrgSelectionHeaderView.kt:269)")
        }
        val text = context.getString(R.string.wp_org_selection_search_bar_placeholder)
        // The trailing mask marks every optional argument as default, so only the text and
        // composer are used.
        m2.b(text, null, 0L.toLong(), 0L.toLong(), null, null, null, 0L.toLong(), null, null, 0L.toLong(), 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        if (o.G()) {
            o.R()
        }
    }

    override fun invoke(p1: l, p2: Int) {
        renderPlaceholderText(p1, p2)
    }

}
