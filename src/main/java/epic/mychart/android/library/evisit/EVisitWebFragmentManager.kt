package epic.mychart.android.library.evisit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.ContextProvider
import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.EVisitDeepLinkWebManager
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.SessionState
import epic.mychart.android.library.utilities.StringValidator

/**
 * Manages the e-Visit Web Fragment.
 */
class EVisitWebFragmentManager : MyChartWebViewFragmentManager() {
    /**
     * The base async action, and with it the completion listener, runs only from the script's
     * callback, so it waits until the page has evaluated the script.
     */
    override fun runAsyncAction(
        fragment: MyChartWebViewFragment,
        completeListener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?
    ) {
        // Let the e-Visit workflow run its before-unload handling before continuing
        fragment.evaluateScript(
            "\$\$WP.EVisit.EVisitWorkflowController.triggerBeforeUnload()"
        ) { super.runAsyncAction(fragment, completeListener) }
    }

    override fun handleWorkflowUri(fragment: MyChartWebViewFragment, uri: Uri?, isKnownWorkflowUrl: Boolean): Boolean {
        // A null URI or a missing status parameter gives null, and a null status never equals
        // "finished". The comparison is also case-sensitive, so such URIs go on to the link checks
        // below.
        val status = uri?.getQueryParameter("status")
        if (status.equals("finished")) {
            Toast.makeText(
                fragment.context,
                R.string.wp_appointment_evisit_submitted,
                Toast.LENGTH_SHORT
            ).show()
            fragment.onLogout()
            return true
        }

        // Matching looks for a lowercase substring anywhere in the full URI, query included, and
        // the branches are tested in order. A URI containing both "echeckin" and "visitdetails"
        // therefore takes the e-check-in branch. A null URI makes all three flags false.
        val lowerCaseUri = uri?.toString()?.lowercase()
        val isECheckinUrl = lowerCaseUri?.contains("echeckin") ?: false
        val isVisitsListUrl = lowerCaseUri?.contains("visitslist") ?: false
        val isVisitDetailsUrl = lowerCaseUri?.contains("visitdetails") ?: false
        // A missing csn becomes the empty string, which the visit-details branch treats as having
        // no csn.
        val sourceCsn = uri?.getQueryParameter("csn") ?: ""
        if (isECheckinUrl) {
            // An Echeckin link has been triggered, deep link to that echeckin
            val values = EVisitDeepLinkWebManager.getDeepLinkParams(sourceCsn, true, null, true, false)
            // requireContext throws if the fragment is no longer attached, unlike the nullable
            // context passed to the toasts.
            val ctx = fragment.requireContext()
            DeepLinkManager.openDeepLink(ctx,
                DeepLinkManager.buildDeepLink("epichttp://",
                    DeepLinkFeatureIdentifier.ECHECKIN, values))
            // Each consumed link ends the web session and returns true, so the base manager does
            // not handle the same URI again.
            fragment.onLogout()
            return true
        } else if (isVisitsListUrl) {
            // visitslist links to the visit list in the workflow
            val ctx = fragment.requireContext()
            DeepLinkManager.openDeepLink(ctx,
                DeepLinkManager.buildDeepLink("epichttp://",
                    DeepLinkFeatureIdentifier.VISITS, null))
            fragment.onLogout()
            return true
        } else if (isVisitDetailsUrl) {
            // visitdetails deep links to the appointment for the given csn; without a csn a toast is shown
            var toastString: String? = null
            if (!StringValidator.isEmpty(sourceCsn)) {
                // The csn is passed under the key "ecsn" to the future-appointment deep link.
                val values = hashMapOf("ecsn" to sourceCsn)
                val ctx = fragment.requireContext()
                DeepLinkManager.openDeepLink(ctx,
                    DeepLinkManager.buildDeepLink("epichttp://",
                        DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, values))
            } else {
                // The toast formats the resolved e-visit title into the cross-deployment string,
                // so any custom name for e-visits appears in the message.
                toastString = fragment.context?.getString(
                    R.string.wp_cross_deployment_evisit_toast, CustomStrings.resolveString(fragment.requireContext(),
                        CustomStrings.StringType.EVISIT_TITLE))
                Toast.makeText(fragment.context, toastString, Toast.LENGTH_LONG).show()
            }
            fragment.onLogout()
            return true
        }
        return super.handleWorkflowUri(fragment, uri, isKnownWorkflowUrl)
    }

    companion object {
        /**
         * Creates an intent that signals to MyChartWeb to display the EVisit web view
         * @param context The context to create the intent with
         * @return Returns an intent that can be started with
         */
        @JvmStatic
        fun createEVisitIntent(context: Context): Intent {
            // The user context takes the first user of the organization context. The non-null
            // assertions throw if the organization context, its organization or its user list is
            // null, and indexing throws on an empty user list.
            val contextProvider = ContextProvider.getInstance()
            val userContext = contextProvider.createUserContext(contextProvider.organizationContext!!.organization!!,
                    contextProvider.organizationContext!!.users!![0])
            // The patient context is built from the current session's server, authentication
            // response and patient access.
            val patientContext = contextProvider.createPatientContext(SessionState.getServer(),
                    SessionState.getAuthenticateResponse(), SessionState.getCurrentPatientAccess())
            val organizationInfo = PEOrganizationInfo()

            val args = MyChartWebArgs(userContext!!, patientContext, "evisit",
                    null, organizationInfo)
            val fragment = MyChartWebViewFragment.newInstance(args,
                    EVisitWebFragmentManager(),
                    BaseFeatureType.EVISIT.getName(context),
                            MyChartWebViewFragment.ButtonStyle.CLOSE,
                    true)
            // The fragment is wrapped in an activity intent that is only returned, so the caller
            // must start it.
            return ComponentActivity.makeIntent(context, fragment)
        }
    }
}
