package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.activity.compose.h
import androidx.compose.foundation.layout.f0
import androidx.compose.foundation.layout.t0
import androidx.compose.material.c1
import androidx.compose.runtime.i
import androidx.compose.runtime.j2
import androidx.compose.runtime.l
import androidx.compose.runtime.n3
import androidx.compose.runtime.o
import androidx.compose.ui.g
import androidx.compose.ui.layout.u
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/*
 Row with the search bar's icon buttons: the clear button, shown only while search text is present,
 and the voice input button.
*/
internal class SearchBarRowActions (private val context: Context, private val launcher: h) : Function2<l, Int, Unit> {
    /**
     * Lays out the clear and voice buttons in a Row with zero spacing between them.
     */
    fun renderSearchBarActions(composer: l, flags: Int) {
        if ((flags and 0xb) == 2 && composer.r()) {
            composer.z()
        } else {
            if (o.G()) {
                o.S(641027468, flags, -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.views.SearchBarRow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrgSelectionHeaderView.kt:280)"
                )
            }
            // Zero spacing between children, so only the clear button's padding separates the two
            // icons.
            val rowScope = androidx.compose.foundation.layout.c.a_4.l(androidx.compose.ui.unit.h.k(0))
            composer.e(693286680)
            val _this = g.a_4
            // Third argument of 6 reports the arrangement and alignment as stable.
            val measureResult = t0.a(
                rowScope,
                androidx.compose.ui.b.a_4.j(),
                composer,
                6
            )
            composer.e(-1323940314)
            val compositeKeyHash = i.a(
                composer,
                0
            )
            val compositionLocals = composer.D()
            val companion = androidx.compose.ui.node.g.e_3
            val content = companion.a()
            val setContent = u.b(_this)
            if (composer.t() !is androidx.compose.runtime.e) {
                i.c()
            }
            composer.q()
            if (composer.l()) {
                composer.w(content)
            } else {
                composer.F()
            }
            val composerNode = n3.a(composer)
            n3.c(composerNode, measureResult, companion.c())
            n3.c(composerNode, compositionLocals, companion.e())
            val setCompositeKeyHash = companion.b()
            if (composerNode.l() || composerNode.f() != compositeKeyHash) {
                composerNode.H(compositeKeyHash)
                composerNode.y(compositeKeyHash, setCompositeKeyHash)
            }
            setContent(j2.a(j2.b(composer)), composer, 0)
            composer.e(2058660585)
            // Read in composition, so the clear button appears or disappears when the search text
            // changes.
            val isSearchBlank = StringUtils.isBlank(OrgSelectionActivity.orgModel.searchTextState().value)
            // This group wraps the conditional button and must always be closed by composer.M(),
            // even when no button is drawn.
            composer.e(-526563530)
            if (!isSearchBlank) {
                // Clear button, shown only when the search text is not blank, with 15dp horizontal
                // padding.
                c1.a(
                    ClearSearchTextAction,
                    f0.c(_this, androidx.compose.ui.unit.h.k(15), 0.0f, 2, null),
                    false,
                    null,
                    androidx.compose.runtime.internal.c.b(
                        composer,
                        1054146023, true,
                        ClearIconContent(context)
                    ),
                    composer,
                    24630,
                    12
                )
            }
            composer.M()
            // The voice button is always shown and uses the launcher passed to the constructor.
            val voiceLauncher = launcher
            c1.a(
                VoiceSearchLaunchAction(context, voiceLauncher),
                null,
                false,
                null,
                androidx.compose.runtime.internal.c.b(
                    composer,
                    -263813236, true,
                    MicIconContent(context)
                ), composer, 24576, 14
            )
            // Closes the groups in reverse order of opening; adding or removing a group breaks
            // composition.
            composer.M()
            composer.N()
            composer.M()
            composer.M()
            if (o.G()) {
                o.R()
            }
        }
    }

    override fun invoke(p1: l, p2: Int) {
        renderSearchBarActions(p1,p2)
    }

}
