/*
 * Intercepts URLs loaded in a MyChart web view and sends certain workflows to native deep links
 * instead. handleWorkflowUri checks, in order, a providerbio=true flag, a visits-list URL, a
 * visit-details URL, an e-checkin URL whose only query parameter is csn, and mode=messages. The
 * first match opens a deep link and returns true. Otherwise, when the router was built with
 * launchedWithTree, the symptom checker page or inside.asp without a mode triggers logout;
 * anything else goes to the base class. The flag is kept in the saved-state bundle, and
 * runAsyncAction runs a page script before the base action.
 */
package epic.mychart.android.library.symptomchecker

import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import epic.mychart.android.library.appointments.EVisitDeepLinkWebManager
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.utilities.StringValidator
import epic.mychart.android.library.utilities.UrlUtil

class SymptomCheckerDeepLinkRouter() : MyChartWebViewFragmentManager() {
    /**
     * The flag is stored in the saved-state bundle so that handleWorkflowUri can read it back.
     */
    constructor(launchedWithTree: Boolean) : this() {
        val state = Bundle()
        state.putBoolean("launchedWithTree", launchedWithTree)
        setSavedState(state)
    }

    companion object

    /**
     * True only when the query holds exactly one parameter and it starts with "csn=". For example
     * "csn=12" gives true, "csn=12&a=1" splits into two parts and gives false, and a null URI or
     * query gives an empty list and false.
     */
    private fun hasCsnParam(uri: Uri?): Boolean {
        val qp = uri?.query?.split("&") ?: emptyList()
        return qp.count() == 1 && qp.firstOrNull()?.startsWith("csn=") == true
    }

    override fun runAsyncAction(
        parent: MyChartWebViewFragment,
        asyncificationCompleteListener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?
    ) {
        // The base action runs inside the script's completion callback, so it starts only after
        // the script reports back; the script's string result is ignored.
        parent.evaluateScript(
            "\$\$WPSelfTriageUtil.OnMobileClose()",
            MyChartWebViewFragment.OnAsyncActionCompleteListener<String> {
                super.runAsyncAction(
                    parent,
                    asyncificationCompleteListener
                )
            }
        )
    }

    override fun handleWorkflowUri(parent: MyChartWebViewFragment, uri: Uri?, loadingInitialUrl: Boolean): Boolean {
        val state = savedState
        val launchedWithTree = state.getBoolean("launchedWithTree")
        // Kotlin's equals on a nullable String gives false for a null URI or a missing parameter;
        // the match is exact and case-sensitive.
        if (uri?.getQueryParameter("providerbio").equals("true")) {
            // The forwarded URL is the original with providerbio=true stripped, opened in mychart
            // mode.
            val params = hashMapOf(
                "url" to UrlUtil.removeQueryParam(uri, "providerbio", "true").toString(),
                "mode" to "mychart"
            )
            DeepLinkManager.openDeepLink(
                parent.requireContext(),
                DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.OPEN_URL, params)
            )
            return true
        }

        // Lowercasing makes the substring checks below case-insensitive; a null URI makes all of
        // them false.
        val prefilledUri = uri?.toString()?.lowercase()
        val urlContainsCheckinWorkflow = prefilledUri?.contains("echeckin?") ?: false
        val urlContainsVisitsListWorkflow = prefilledUri?.contains("visitslist") ?: false
        val urlContainsVisitDetailsWorkflow = prefilledUri?.contains("visitdetails") ?: false
        val urlContainsMessageDetailsWorkflow =
            uri?.getQueryParameter("mode").equals("messages")
        // Falls back to an empty string when the URI has no csn parameter.
        val csn = uri?.getQueryParameter("csn") ?: ""
        val urlLinksToCSN = hasCsnParam(uri)
        // Branch order decides ties: a URL containing both "visitslist" and "visitdetails" goes to
        // visits.
        if (urlContainsVisitsListWorkflow) {
            DeepLinkManager.openDeepLink(
                parent.requireContext(),
                DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.VISITS, null)
            )

            return true
        } else if (urlContainsVisitDetailsWorkflow) {
            // The csn is passed even when empty.
            val params = hashMapOf(
                Pair("ecsn", csn)
            )
            DeepLinkManager.openDeepLink(
                parent.requireContext(),
                DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, params)
            )
            return true
        } else if (urlContainsCheckinWorkflow && urlLinksToCSN) {
            val params = EVisitDeepLinkWebManager.getDeepLinkParams(
                csn,
                true,
                null,
                true,
                false
            )

            DeepLinkManager.openDeepLink(
                parent.requireContext(),
                DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, params)
            )
            return true
        } else if (urlContainsMessageDetailsWorkflow) {
            val params = hashMapOf(
                Pair("emid", uri?.getQueryParameter("emid") ?: "")
            )

            DeepLinkManager.openDeepLink(
                parent.requireContext(),
                DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.MESSAGE_DETAILS, params)
            )
            return true
        } else if (launchedWithTree) {
            when {
                uri?.lastPathSegment?.lowercase().equals("symptomchecker") -> {
                    // Returning to the symptom checker page is handled as a logout
                    parent.onLogout()
                    return true
                }

                uri?.lastPathSegment?.lowercase().equals("inside.asp") && StringValidator.isEmpty(
                    uri?.getQueryParameter("mode")
                ) -> {
                    parent.onLogout()
                    return true
                }
            }
        }

        // URLs matching no rule get the base class's result.
        return super.handleWorkflowUri(parent, uri, loadingInitialUrl)
    }
}
