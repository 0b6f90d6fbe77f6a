/*
 * Composable body for one organization search result, drawn inside a ConstraintLayout scope that
 * the caller supplies. Each pass resets the scope, creates four references and wires them with
 * this package's constraint, semantics and callback objects. The checkbox reports its measured
 * width into widthState, and the trailing spacer sizes itself from that state. The name therefore
 * sits between two equal-width edges, and the details column spans the same gap below it. Toggling
 * the checkbox writes expanded and notifies the org model. The suppression lets this code reach
 * ConstraintLayout members that are not public.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.brivitra.patientengagement.core.search.SearchResult
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer

// Lays out one search result: checkbox, organization name, a spacer matching the checkbox size
// and, below them, the brand name and matching mnemonics.
class SearchResultContent(
    private val layoutScope: ConstraintLayoutScope,
    private val changed: Int,
    private val onHelpersChanged: () -> Unit,
    private val widthState: MutableState<Dp>,
    private val server: WebServer,
    private val expanded: MutableState<Boolean>,
    private val unitDensity: Density,
    private val keyboardController: SoftwareKeyboardController?,
    private val context: Context,
    private val result: SearchResult,
    private val textColor: Long
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The hash is captured before reset so the check after composition can tell whether this
        // pass changed the scope's helpers.
        val previousHelpersHashCode = layoutScope.helpersHashCode
        // Resetting clears the previous pass's references and helpers, so createRefs starts from a
        // clean scope on every recomposition.
        layoutScope.reset()
        with(layoutScope) {
            val (checkboxRef, spacerRef, nameRef, detailsRef) = createRefs()
            // The spacer mirrors the checkbox on the opposite edge. Keying remember on widthState
            // reuses one constraint object across recompositions.
            Spacer(Modifier.constrainAs(spacerRef, remember(widthState) { ConstrainStartBinder(widthState) }))
            // The name header is centered between the checkbox and the spacer, and its content
            // description comes from the organization name.
            OrganizationHeader(
                Modifier.constrainAs(nameRef, remember(checkboxRef, spacerRef) { ConstrainRelativeToPrevious(checkboxRef, spacerRef) })
                    .semantics(properties = SemanticsOrganizationName(server)),
                server.organizationName,
                server
            )
            // The checkbox shows the shared expanded flag, so it reflects any other writer of that
            // state.
            val checked = expanded.value
            // Only the checked color is overridden; the other checkbox colors keep their defaults.
            val colors = CheckboxDefaults.colors(checkedColor = Color(0, 145, 234))
            // ConstrainVerticalBounds is a shared object and needs no remember.
            // onGloballyPositioned feeds the checkbox width into widthState for the spacer.
            val checkboxModifier = Modifier.constrainAs(checkboxRef, ConstrainVerticalBounds)
                .onGloballyPositioned(remember(widthState, unitDensity) { OnCoordinatesChanged(widthState, unitDensity) })
                .semantics(properties = SemanticsOrganizationLabel(server))
            // A new OnToggleExpanded is built on each recomposition, capturing the current state,
            // keyboard controller and server.
            Checkbox(checked, OnToggleExpanded(expanded, keyboardController, server), checkboxModifier, colors = colors)
            // The details column sits below the name and fills the width between the checkbox and
            // the spacer. Its children are spaced 8.dp apart.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .constrainAs(detailsRef, remember(nameRef, checkboxRef, spacerRef) { ConstrainThreeViews(nameRef, checkboxRef, spacerRef) }),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    val myChartTitle = context.getString(R.string.wp_standard_app_name_name)
                    // The brand line appears only when the brand name differs from the app's
                    // standard name, ignoring case. A name that matches apart from letter case
                    // shows no line.
                    if (myChartTitle.equals(server.myChartBrandName, ignoreCase = true).not()) {
                        val label = buildAnnotatedString {
                            append(boldedMatchText(server.myChartBrandName, result.termMatched, result.termMatchedFlags))
                        }
                        Text(label, textAlign = TextAlign.Start)
                    }
                    val akaMnemonics = server.mnemonics
                    // The aka and fka lists are each checked on their own against the matched term
                    // and brand name. As a result, zero, one or two mnemonic lines can appear.
                    if (hasSearchWordMatch(result.termMatched, akaMnemonics, server.myChartBrandName)) {
                        mnemonicText(result.termMatched, result.termMatchedFlags, server.mnemonics, context.getString(R.string.wp_org_selection_aka_mnemonics_label), textColor)
                    }
                    val fkaMnemonics = server.fkaMnemonics
                    if (hasSearchWordMatch(result.termMatched, fkaMnemonics, server.myChartBrandName)) {
                        mnemonicText(result.termMatched, result.termMatchedFlags, server.fkaMnemonics, context.getString(R.string.wp_org_selection_fka_mnemonics_label), textColor)
                    }
                }
            }
        }
        // The caller is notified only when the helpers hash differs from its pre-reset value. A
        // pass that leaves the helpers unchanged triggers no callback.
        if (layoutScope.helpersHashCode != previousHelpersHashCode) {
            onHelpersChanged()
        }
    }
}
