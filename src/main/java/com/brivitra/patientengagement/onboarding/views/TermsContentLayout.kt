package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import androidx.compose.foundation.c1
import androidx.compose.foundation.d1
import androidx.compose.foundation.layout.j0
import androidx.compose.foundation.layout.l
import androidx.compose.foundation.layout.n
import androidx.compose.foundation.layout.t0
import androidx.compose.foundation.layout.u0
import androidx.compose.foundation.layout.v0
import androidx.compose.foundation.layout.w0
import androidx.compose.foundation.layout.y0
import androidx.compose.material.p1
import androidx.compose.runtime.e
import androidx.compose.runtime.i
import androidx.compose.runtime.j2
import androidx.compose.runtime.n3
import androidx.compose.runtime.o
import androidx.compose.ui.g
import androidx.compose.ui.graphics.s2
import androidx.compose.ui.layout.u
import androidx.compose.ui.unit.h
import com.brivitra.patientengagement.onboarding.R
import androidx.compose.runtime.l as Composer

// Content of the terms screen: header, centered row, scrollable terms and the buttons,
// with a loading indicator on top until loading is complete.
internal class TermsContentLayout(
    private val modifier: g,
    private val view: OrgTermsConditionsView,
    private val context: Context,
    private val compact: Boolean,
    private val scrollState: d1,
    private val outerChanged: Int,
    ) : (l, Composer, Int) -> Unit {
    override fun invoke(
        boxScope: l,
        composer: Composer,
        changedBits: Int
    ) {
        var changed = changedBits
        // If the caller gave no stability bits for the box scope, they are derived from whether it
        // changed since the last call.
        if ((changedBits and 0b1110) == 0) {
            changed = changed or if (composer.P(boxScope)) 0b100 else 0b10
        }
        // The body is skipped only when nothing relevant changed and the composer allows it.
        if ((changed and 0x5b) == 18 && composer.r()) {
            composer.z()
        } else {
            if (o.G()) o.S(2128133120, changed, -1, "com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView.TermsConditionsSecondHalf.<anonymous> (OrgTermsConditionsView.kt:445)")

            val fillWidth = w0.f(modifier, 0F, 1, null)
            composer.e(-483455358)
            val arrangement = androidx.compose.foundation.layout.c.a
            val topArrangement = arrangement.e()
            val alignment = androidx.compose.ui.b.a
            val outerPolicy = n.a(topArrangement, alignment.i(), composer, 0)
            composer.e(-1323940314)
            val outerHash = i.a(composer, 0)
            val outerLocals = composer.D()
            val node = androidx.compose.ui.node.g.e
            val outerFactory = node.a()
            val outerContent = u.b(fillWidth)
            // Layout nodes can only be emitted into a composer backed by the expected applier;
            // otherwise this fails.
            if (composer.t() !is e) {
                i.c()
            }
            composer.q()
            // On first composition the node is created; on recomposition the existing node is
            // reused.
            if (composer.l()) {
                composer.w(outerFactory)
            } else {
                composer.F()
            }
            val outerUpdater = n3.a(composer)
            n3.c(outerUpdater, outerPolicy, node.c())
            n3.c(outerUpdater, outerLocals, node.e())
            val outerSetHash = node.b()
            // The composite hash is stored only when it is new or has changed, so unchanged nodes
            // are not rewritten.
            if (outerUpdater.l() || outerUpdater.f() != outerHash) {
                outerUpdater.H(outerHash)
                outerUpdater.y(outerHash, outerSetHash)
            }
            outerContent.l(j2.a(j2.b(composer)), composer, 0)
            composer.e(2058660585)
            val columnScope = androidx.compose.foundation.layout.p.a
            val modifierCompanion = g.a
            // The weight of 1 with fill lets this column take all height left after the buttons,
            // which keeps the buttons at the bottom.
            val weighted = columnScope.a(modifierCompanion, 1F, true)
            composer.e(-483455358)
            val weightedPolicy = n.a(arrangement.e(), alignment.i(), composer, 0)
            composer.e(-1323940314)
            val weightedHash = i.a(composer, 0)
            val weightedLocals = composer.D()
            val weightedFactory = node.a()
            val weightedContent = u.b(weighted)
            if (composer.t() !is e) {
                i.c()
            }
            composer.q()
            if (composer.l()) {
                composer.w(weightedFactory)
            } else {
                composer.F()
            }
            val weightedUpdater = n3.a(composer)
            n3.c(weightedUpdater, weightedPolicy, node.c())
            n3.c(weightedUpdater, weightedLocals, node.e())
            val weightedSetHash = node.b()
            if (weightedUpdater.l() || weightedUpdater.f() != weightedHash) {
                weightedUpdater.H(weightedHash)
                weightedUpdater.y(weightedHash, weightedSetHash)
            }
            weightedContent.l(j2.a(j2.b(composer)), composer, 0)
            composer.e(2058660585)
            composer.e(-1691852886)
            // In compact mode the header and its 8 dp spacers are dropped to save vertical space.
            if (!compact) {
                val headerSpacing = 8F
                y0.a(w0.i(modifierCompanion, h.k(headerSpacing)), composer, 6)
                y0.a(j0.k(modifierCompanion, 0F, h.k(headerSpacing), 1, null), composer, 6)
                view.TermsHeader(
                    j0.m(
                        j0.k(w0.i(modifierCompanion, h.k(112F)), h.k(48F), 0F, 2, null),
                        0F,
                        0F,
                        0F,
                        h.k(headerSpacing),
                        7,
                        null,
                    ),
                    composer,
                    70,
                )
            }
            composer.M()
            val centerHorizontally = alignment.e()
            composer.e(-483455358)
            val centeredPolicy = n.a(arrangement.e(), centerHorizontally, composer, 48)
            composer.e(-1323940314)
            val centeredHash = i.a(composer, 0)
            val centeredLocals = composer.D()
            val centeredFactory = node.a()
            val centeredContent = u.b(modifierCompanion)
            if (composer.t() !is e) {
                i.c()
            }
            composer.q()
            if (composer.l()) {
                composer.w(centeredFactory)
            } else {
                composer.F()
            }
            val centeredUpdater = n3.a(composer)
            n3.c(centeredUpdater, centeredPolicy, node.c())
            n3.c(centeredUpdater, centeredLocals, node.e())
            val centeredSetHash = node.b()
            if (centeredUpdater.l() || centeredUpdater.f() != centeredHash) {
                centeredUpdater.H(centeredHash)
                centeredUpdater.y(centeredHash, centeredSetHash)
            }
            centeredContent.l(j2.a(j2.b(composer)), composer, 0)
            composer.e(2058660585)
            // The row is centered, with equal half-weight spacers on each side of the progress
            // indicator.
            val rowArrangement = arrangement.b()
            val rowPadding = j0.m(
                j0.k(modifierCompanion, h.k(16F), 0F, 2, null),
                0F,
                if (compact) h.k(24F) else h.k(0F),
                0F,
                0F,
                13,
                null,
            )
            val spacing = 8F
            val rowModifier = j0.m(rowPadding, 0F, 0F, 0F, h.k(spacing), 7, null)
            composer.e(693286680)
            val rowPolicy = t0.a(rowArrangement, alignment.j(), composer, 6)
            composer.e(-1323940314)
            val rowHash = i.a(composer, 0)
            val rowLocals = composer.D()
            val rowFactory = node.a()
            val rowContent = u.b(rowModifier)
            if (composer.t() !is e) {
                i.c()
            }
            composer.q()
            if (composer.l()) {
                composer.w(rowFactory)
            } else {
                composer.F()
            }
            val rowUpdater = n3.a(composer)
            n3.c(rowUpdater, rowPolicy, node.c())
            n3.c(rowUpdater, rowLocals, node.e())
            val rowSetHash = node.b()
            if (rowUpdater.l() || rowUpdater.f() != rowHash) {
                rowUpdater.H(rowHash)
                rowUpdater.y(rowHash, rowSetHash)
            }
            rowContent.l(j2.a(j2.b(composer)), composer, 0)
            composer.e(2058660585)
            val rowScope = v0.a
            composer.e(-604716028)
            // Only the left spacer depends on compact mode. Without it, the indicator sits at the
            // left with the right spacer taking the rest.
            if (!compact) {
                y0.a(u0.b(rowScope, modifierCompanion, 0.5F, false, 2, null), composer, 0)
            }
            composer.M()
            // The bits for compact are shifted out of the outer changed flags into the slot this
            // call expects, and a fixed flag is added.
            view.ProgressIndicator(compact, composer, ((outerChanged shr 3) and 0xe) or 0x40)
            y0.a(u0.b(rowScope, modifierCompanion, 0.5F, false, 2, null), composer, 0)
            composer.M()
            /* end of row and centered column */
            composer.N()
            composer.M()
            composer.M()
            composer.M()
            composer.N()
            composer.M()
            composer.M()
            // The terms column is clipped to its bounds and scrolls vertically with the shared
            // scroll state, so long terms stay inside the weighted area.
            val scrollModifier = c1.d(
                androidx.compose.ui.draw.h.a(
                    w0.h(j0.k(modifierCompanion, h.k(spacing), 0F, 2, null), 0F, 1, null),
                    s2.a(),
                ),
                scrollState,
                true,
                null,
                false,
                12,
                null,
            )
            composer.e(-483455358)
            val scrollPolicy = n.a(arrangement.e(), alignment.i(), composer, 0)
            composer.e(-1323940314)
            val scrollHash = i.a(composer, 0)
            val scrollLocals = composer.D()
            val scrollFactory = node.a()
            val scrollContent = u.b(scrollModifier)
            if (composer.t() !is e) {
                i.c()
            }
            composer.q()
            if (composer.l()) {
                composer.w(scrollFactory)
            } else {
                composer.F()
            }
            val scrollUpdater = n3.a(composer)
            n3.c(scrollUpdater, scrollPolicy, node.c())
            n3.c(scrollUpdater, scrollLocals, node.e())
            val scrollSetHash = node.b()
            if (scrollUpdater.l() || scrollUpdater.f() != scrollHash) {
                scrollUpdater.H(scrollHash)
                scrollUpdater.y(scrollHash, scrollSetHash)
            }
            scrollContent.l(j2.a(j2.b(composer)), composer, 0)
            composer.e(2058660585)
            view.TermsText(composer, 8)
            composer.M()
            /* end of scrollable column and weighted column */
            composer.N()
            composer.M()
            composer.M()
            composer.M()
            composer.N()
            composer.M()
            composer.M()
            // The buttons come after the weighted column, so they stay visible below the scrolling
            // terms.
            val positiveText = context.getString(R.string.wp_onboarding_org_terms_positive_button)
            val positiveAction = PositiveClickAction(view, context)
            val negativeText = context.getString(R.string.wp_onboarding_org_terms_negative_button)
            view.TermsButtons(
                positiveText,
                positiveAction,
                negativeText,
                NegativeClickAction(view, context),
                composer,
                32768,
            )
            composer.M()
            /* end of outer column */
            composer.N()
            composer.M()
            composer.M()
            // The spinner is drawn last in the box, so it sits centered on top of the content
            // until loading completes.
            if (!view.isLoadingComplete.value) {
                p1.a(
                    boxScope.c(
                        w0.o(
                            modifierCompanion,
                            h.k(64F),
                        ),
                        alignment.d(),
                    ),
                    0L,
                    0F,
                    0L,
                    0,
                    composer,
                    0,
                    30,
                )
            }
            // Trace end pairs with the start above and runs only when tracing is on.
            if (o.G()) o.R()
        }
    }
}
