/*
 * Composable row content that renders the given string as a single Text. It is the plain-string
 * counterpart of LocationItemContent.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal class LocationItemText(
    private val text: String
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        drawLocationText(p1)
    }

    @Composable
    private fun drawLocationText(p1: RowScope) {
        // The RowScope receiver is passed through but never used.
        Text(
            text = text,
        )
    }
}
