/*
 * Draws the clear-search icon as a composable content block. When the composer may skip, it skips.
 * Otherwise it emits a 28dp cancel icon with a localized content description, bracketed by trace
 * events when tracing is on. SearchBarRowActions hands it to an IconButton as that button's
 * content.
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
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.composeWith

internal class ClearIconContent(private val context: Context) : Function2<Composer, Int, Unit> {
    fun renderClearIcon(composer: Composer, flags: Int) {
        // Masked with 0xb, flags equal to 2 mean nothing changed; together with composer.skipping,
        // the group is skipped and the earlier output is kept.
        if ((flags and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1054146023, flags, -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.views.SearchBarRow.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrgSelectionHeaderView.kt:290)"
                )
            }
            // Built before composeWith so the icon gets a fixed 28dp square.
            val modifier_this = Modifier.size(28.dp)
            composeWith(composer, 0) {
                Icon(
                    painterResource(R.drawable.wp_icon_cancel),
                    context.getString(R.string.wp_org_selection_clear_search_content_description),
                    modifier_this
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
    override fun invoke(p1: Composer, p2: Int) {
        renderClearIcon(p1, p2)
    }
}
