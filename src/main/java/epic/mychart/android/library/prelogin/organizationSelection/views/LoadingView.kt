/*
 * Draws a full-screen, 60%-opaque white overlay that catches taps so they do not reach the views
 * beneath it. A tap sets showLocationFilters to false on the shared OrgSelectionActivity.orgModel.
 * While that model's organizationList is empty, a centered spinner appears, tinted with the brand
 * tint color.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.disabled

import com.brivitra.patientengagement.core.session.IPETheme

import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * A loading view to show when loading a list of organizations.
 */
@Composable
fun LoadingView() {
    // With indication null no ripple shows on tap, and semantics marks the overlay as disabled for
    // accessibility services.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Color.White.copy(alpha = 0.6f)
            )
            // Clicking the overlay hides the loading view.
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null
            ) {
                // The tap only writes this flag on the shared model.
                OrgSelectionActivity.orgModel.showLocationFilters.value = false
            }
            .semantics { disabled() }
    ) {
        // Once any organization is loaded, the spinner goes away but the overlay and its tap
        // handling remain.
        if (OrgSelectionActivity.orgModel.organizationList.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The context is read here because getBrandedColor needs it to resolve the tint.
                val context = LocalContext.current
                CircularProgressIndicator(
                    color = Color(
                        OrgSelectionActivity.helper.getBrandedColor(
                            context,
                            IPETheme.BrandedColor.TINT_COLOR
                        )
                    )
                )
            }
        }
    }
}
