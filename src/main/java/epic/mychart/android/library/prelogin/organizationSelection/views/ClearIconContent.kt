package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.layout.w0
import androidx.compose.material.d1
import androidx.compose.runtime.l
import androidx.compose.runtime.o
import androidx.compose.ui.g
import epic.mychart.android.library.R

/**
 * Draws the 28dp cancel icon with a localized description so screen readers can announce the clear
 * action.
 */
internal class ClearIconContent(private val context: Context) : Function2<l, Int, Unit> {
    fun renderClearIcon(composer: l, flags: Int) {
        if ((flags and 0xb) == 2 && composer.r()) {
            composer.z()
        } else {
            if (o.G()) {
                o.S(
                    1054146023, flags, -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.views.SearchBarRow.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrgSelectionHeaderView.kt:290)"
                )
            }
            // 28dp square size for the icon.
            val modifier_this = w0.o(g.a_4, androidx.compose.ui.unit.h.k(28))
            d1.a(
                androidx.compose.ui.res.e.d(R.drawable.wp_icon_cancel, composer, 0),
                context.getString(R.string.wp_org_selection_clear_search_content_description),
                modifier_this, 0L, composer, 392, 8
            )
            if (o.G()) {
                o.R()
            }
        }
    }

    override fun invoke(p1: l, p2: Int) {
        renderClearIcon(p1, p2)
    }
}
