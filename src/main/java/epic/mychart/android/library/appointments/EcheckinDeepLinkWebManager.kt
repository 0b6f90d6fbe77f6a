/*
 * Hands any web workflow URI whose path contains "echeckin", in any letter case, to the native
 * eCheck-In deep link and logs the fragment out. Other URIs go to the superclass. The parameters
 * come from EVisitDeepLinkWebManager.getDeepLinkParams.
 */
package epic.mychart.android.library.appointments

import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.sharedmodel.OrganizationInfo

class EcheckinDeepLinkWebManager : MyChartWebViewFragmentManager() {
    companion object {}

    override fun handleWorkflowUri(
        fragment: MyChartWebViewFragment,
        originalUri: Uri?,
        useDeepLinkForExternalLinks: Boolean
    ): Boolean {
        // eCheck-In pages are handed off to the native eCheck-In deep link
        if (originalUri?.path?.lowercase()?.contains("echeckin") == true) {
            // Only the path is tested, so "echeckin" in the host or query does not match. A
            // missing csn becomes an empty string.
            val csn = originalUri?.getQueryParameter("csn") ?: ""
            val organizationInfo = OrganizationInfo(fragment.organizationInfo)
            // isEcsn is true and both flags are false, so the map holds csn and isCsnEncrypted=1.
            // It also holds h2g_org_id for an external organization with a non-empty ID.
            val deepLinkParams = EVisitDeepLinkWebManager.getDeepLinkParams(
                csn,
                true,
                organizationInfo,
                false,
                false
            )

            DeepLinkManager.openDeepLink(
                fragment.requireContext(),
                DeepLinkManager.buildDeepLink(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.ECHECKIN,
                    deepLinkParams
                )
            )
            fragment.onLogout()
            return true
        }

        return super.handleWorkflowUri(fragment, originalUri, useDeepLinkForExternalLinks)
    }
}
