/*
 * Lays out the org terms screen inside a BoxWithConstraints. An outer column holds a weighted
 * upper part with an optional logo header, the progress-dot row and a scrolling terms body, and
 * the button bar sits below it. A spinner is drawn over everything until loading is complete.
 * Compact mode drops the logo header and adds top padding to the dot row instead.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.onboarding.R

// Content of the terms screen: header, centered row, scrollable terms and the buttons,
// with a loading indicator on top until loading is complete.
internal class TermsContentLayout(
    private val modifier: Modifier,
    private val view: OrgTermsConditionsView,
    private val context: Context,
    private val compact: Boolean,
    private val scrollState: ScrollState,
    ) {
    @Composable
    operator fun invoke(
        boxScope: BoxWithConstraintsScope
    ) {
            // Only the outer column gets the caller's modifier. Inner elements start from the bare
            // Modifier companion, so the caller's settings are not applied twice.
            val fillWidth = modifier.fillMaxWidth()
            val arrangement = Arrangement
            val topArrangement = arrangement.Top
            val alignment = Alignment
            Column(fillWidth, topArrangement, alignment.Start) {
            val modifierCompanion = Modifier
            // Weight 1 with fill true gives this column the height left after the unweighted
            // button bar is measured, so the buttons keep their natural height at the bottom.
            val weighted = modifierCompanion.weight(1F, true)
            Column(weighted, arrangement.Top, alignment.Start) {
            if (!compact) {
                val headerSpacing = 8F
                Spacer(modifierCompanion.height(headerSpacing.dp))
                // This spacer has no content but 8dp padding above and below, so it adds 16dp.
                // With the first spacer, that makes 24dp above the 112dp logo.
                Spacer(modifierCompanion.padding(vertical = headerSpacing.dp))
                view.OrgLogoImage(
                    modifierCompanion
                        .height(112F.dp)
                        .padding(horizontal = 48F.dp)
                        .padding(bottom = headerSpacing.dp),
                )
            }
            val centerHorizontally = alignment.CenterHorizontally
            val spacing = 8F
            Column(modifierCompanion, arrangement.Top, centerHorizontally) {
            val rowArrangement = arrangement.Start
            // The row gets 24dp of top padding in compact mode and none otherwise, plus 16dp on
            // each side and 8dp below.
            val rowPadding = modifierCompanion
                .padding(horizontal = 16F.dp)
                .padding(top = if (compact) 24F.dp else 0F.dp)
            val rowModifier = rowPadding.padding(bottom = spacing.dp)
            Row(rowModifier, rowArrangement, alignment.Top) {
            if (!compact) {
                Spacer(modifierCompanion.weight(0.5F, false))
            }
            view.TermsConditionsProgressDotsView(compact)
            Spacer(modifierCompanion.weight(0.5F, false))
            /* end of row and centered column */
            }
            }
            // Clipping to a rectangle before verticalScroll keeps scrolled terms text from drawing
            // outside this column's bounds.
            val scrollModifier = modifierCompanion
                .padding(horizontal = spacing.dp)
                .fillMaxHeight()
                .clip(RectangleShape)
                .verticalScroll(scrollState)
            Column(scrollModifier, arrangement.Top, alignment.Start) {
            view.TermsConditionsBodyView()
            /* end of scrollable column and weighted column */
            }
            }
            val positiveText = context.getString(R.string.wp_onboarding_org_terms_positive_button)
            val positiveAction = PositiveClickAction(view, context)
            val negativeText = context.getString(R.string.wp_onboarding_org_terms_negative_button)
            view.TermsConditionsButtonsView(
                positiveText,
                positiveAction,
                negativeText,
                NegativeClickAction(view, context),
            )
            /* end of outer column */
            }
            // The spinner is drawn after the column inside the box, so it sits on top.
            // with(boxScope) is needed because align is a box-scope modifier and the scope only
            // arrives as a parameter.
            if (!view.isLoadingComplete.value) {
                CircularProgressIndicator(
                    with(boxScope) {
                        Modifier.size(64F.dp).align(alignment.Center)
                    },
                )
            }
    }
}
