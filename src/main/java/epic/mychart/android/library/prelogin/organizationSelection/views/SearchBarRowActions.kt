/*
 * Builds the trailing actions of the search bar as composable content: a horizontal row of icon
 * buttons tied to shared org model state and to a voice-input launcher. Each composition reads the
 * search term to decide whether the clear button appears. It also creates fresh ClearIconContent,
 * MicIconContent and VoiceSearchLaunchAction instances from the stored Context and launcher. The
 * content classes are cast to composable lambdas because they implement the Function2<Composer,
 * Int, Unit> shape that such lambdas are invoked with.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import epic.mychart.android.library.prelogin.organizationSelection.composeWith

/*
 Row with the search bar's icon buttons: the clear button, shown only while search text is present,
 and the voice input button.
*/
internal class SearchBarRowActions (
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : Function2<Composer, Int, Unit> {
    fun renderSearchBarActions(composer: Composer, flags: Int) {
        // Masked flags equal to 2, with a skipping composer, mean the inputs are unchanged, so the
        // row is not rebuilt.
        if ((flags and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(641027468, flags, -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.views.SearchBarRow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrgSelectionHeaderView.kt:280)"
                )
            }
            // Zero spacing keeps the buttons adjacent; the gap comes from the clear button's own
            // 15dp horizontal padding.
            val rowScope = Arrangement.spacedBy(0.dp)
            composeWith(composer, 0) {
                Row(horizontalArrangement = rowScope, verticalAlignment = Alignment.Top) {
                    // This is read inside the Row each time it composes. Any non-blank term, even
                    // a single letter, adds the clear button, while a blank term leaves only the
                    // microphone button.
                    val isSearchBlank = StringUtils.isBlank(OrgSelectionActivity.orgModel.searchTerm.value)
                    if (!isSearchBlank) {
                        IconButton(
                            onClick = ClearSearchTextAction,
                            modifier = Modifier.padding(horizontal = 15.dp),
                            content = ClearIconContent(context) as @Composable () -> Unit
                        )
                    }
                    val voiceLauncher = launcher
                    IconButton(
                        onClick = VoiceSearchLaunchAction(context, voiceLauncher),
                        content = MicIconContent(context) as @Composable () -> Unit
                    )
                }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
    override fun invoke(p1: Composer, p2: Int) {
        renderSearchBarActions(p1,p2)
    }
}
