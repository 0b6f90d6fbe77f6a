/*
 * Opens the eCheck-In and e-visit web workflow in a web view fragment, and hands parts of it back
 * to native screens through deep links. makeEcheckinIntent builds the launch intent. It wraps user
 * and patient contexts from ContextProvider and Session, the query parameters and the organization
 * info, then pairs them with a new instance of this manager and a title from getEcheckinTitle.
 * getDeepLinkParams is also used by EcheckinDeepLinkWebManager. runAsyncAction refreshes
 * appointment arrival state before deferring to the superclass. handleWorkflowUri catches two
 * kinds of URI, opens a native deep link and logs the fragment out.
 */
package epic.mychart.android.library.appointments

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.sharedmodel.OrganizationInfo
import epic.mychart.android.library.utilities.Session
import epic.mychart.android.library.utilities.SessionState
import epic.mychart.android.library.utilities.TextUtils2

class EVisitDeepLinkWebManager : MyChartWebViewFragmentManager() {
    companion object {
        /**
         * isEVisit is checked first, so a visit flagged as both e-visit and inpatient gets the
         * e-visit title. The !! throws if the chosen custom string resolves to null.
         */
        private fun getEcheckinTitle(
            context: Context,
            isEVisit: Boolean,
            isInpatient: Boolean
        ): String = if (isEVisit) {
            CustomStrings.resolveString(context, CustomStrings.StringType.EVISIT_TITLE)!!
        } else if (isInpatient) {
            CustomStrings.resolveString(context, CustomStrings.StringType.ECHECKIN_FOR_INPATIENT)!!
        } else {
            CustomStrings.resolveString(context, CustomStrings.StringType.ECHECKIN)!!
        }

        /**
         * Builds the parameter map for an eCheck-In deep link. csn is always set, and
         * isCsnEncrypted is "1" or "0". The isEVisit and isInpatient flags are added only when
         * true. h2g_org_id is added only for an external organization with a non-empty ID. For
         * example, csn "42", isEcsn true, isInpatient true and an external organization "A1" give
         * {csn=42, isCsnEncrypted=1, isInpatient=1, h2g_org_id=A1}.
         */
        @JvmStatic
        fun getDeepLinkParams(
            csn: String,
            isEcsn: Boolean,
            organizationInfo: OrganizationInfo?,
            isEVisit: Boolean,
            isInpatient: Boolean
        ): HashMap<String, String> {
            val deepLinkParams = HashMap<String, String>()
            deepLinkParams["csn"] = csn
            if (isEcsn) {
                deepLinkParams["isCsnEncrypted"] = "1"
            } else {
                deepLinkParams["isCsnEncrypted"] = "0"
            }
            if (isEVisit) {
                deepLinkParams["isEVisit"] = "1"
            }
            if (isInpatient) {
                deepLinkParams["isInpatient"] = "1"
            }
            if (organizationInfo != null &&
                organizationInfo.isExternal &&
                !TextUtils2.isEmpty(organizationInfo.organizationID)
            ) {
                deepLinkParams["h2g_org_id"] =
                    organizationInfo.organizationID
            }
            return deepLinkParams
        }

        /**
         * A null organizationInfo is sent as a default PEOrganizationInfo; otherwise its five
         * fields go into a new one. The page name is fixed to "Echeckin" and queryParams are
         * passed unchanged, so any csn must come from queryParams.
         */
        @JvmStatic
        fun makeEcheckinIntent(
            context: Context,
            queryParams: List<Parameter>?,
            isEVisit: Boolean,
            isInpatient: Boolean,
            organizationInfo: OrganizationInfo?
        ): Intent {
            var peOrganizationInfo = PEOrganizationInfo()
            if (organizationInfo != null) {
                peOrganizationInfo = PEOrganizationInfo(
                    organizationInfo.organizationID,
                    organizationInfo.organizationName,
                    organizationInfo.logoUrl,
                    organizationInfo.linkStatus,
                    organizationInfo.isExternal
                )
            }

            // Requires an organization context with a non-null organization and a non-null,
            // non-empty user list, since the !! operators and users[0] throw otherwise. The first
            // user is always the one used.
            return ComponentActivity.createIntent(
                context,
                MyChartWebViewFragment.newInstance(
                    MyChartWebArgs(
                        ContextProvider.getInstance()
                            .createUserContext(
                                ContextProvider.getInstance().organizationContext!!.organization!!,
                                ContextProvider.getInstance().organizationContext!!.users!![0]
                            )!!,
                        ContextProvider.getInstance().createPatientContext(
                            Session.getServer(),
                            Session.getAuthenticateResponse(),
                            Session.getCurrentPatientAccess()
                        ),
                        "Echeckin",
                        queryParams,
                        peOrganizationInfo
                    ),
                    EVisitDeepLinkWebManager(),
                    getEcheckinTitle(context, isEVisit, isInpatient),
                    MyChartWebViewFragment.ButtonStyle.CLOSE,
                    true
                )
            )
        }
    }


    /**
     * Marks the appointment location update as no longer in progress and broadcasts the
     * arrival-status-changed action. It then reloads web views and runs the superclass action,
     * which is the only place the listener is passed.
     */
    override fun runAsyncAction(
        fragment: MyChartWebViewFragment,
        listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?
    ) {
        val context = fragment.requireContext()
        AppointmentLocationManager.setUpdateInProgress(false)
        BroadcastManager.sendBroadcast(
            context,
            "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED"
        )
        WebViewUtil.reloadWebViews(context)
        super.runAsyncAction(fragment, listener)
    }

    /**
     * The e-visit check runs first, so a URI with isEVisit=1 opens the future appointment screen
     * even if it also matches the confirmed eCheck-In case. In that second case "visitdetails" is
     * a substring match on the whole lowercased URI, while eCheckInConfirm must equal "1" exactly.
     * Both branches put csn under the key ecsn, left empty when the query has none. They add
     * h2g_org_id only for an external organization with an ID, then open the deep link, log the
     * fragment out and return true.
     */
    override fun handleWorkflowUri(
        fragment: MyChartWebViewFragment,
        originalUri: Uri?,
        useDeepLinkForExternalLinks: Boolean
    ): Boolean {
        // E-visits continue in the native future appointment screen
        if (originalUri?.getQueryParameter("isEVisit") == "1") {
            val csn = originalUri?.getQueryParameter("csn") ?: ""
            val organizationInfo = fragment.organizationInfo
            val deepLinkParams = HashMap<String, String>()
            deepLinkParams["ecsn"] = csn
            if (organizationInfo != null &&
                organizationInfo.isExternal &&
                !TextUtils2.isEmpty(organizationInfo.organizationID)
            ) {
                deepLinkParams["h2g_org_id"] =
                    organizationInfo.organizationID
            }
            DeepLinkManager.openDeepLink(
                fragment.requireContext(),
                DeepLinkManager.buildDeepLink(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT,
                    deepLinkParams
                )
            )
            fragment.onLogout()
            return true
        } else if (originalUri.toString().lowercase()
                .contains("visitdetails") &&
            originalUri?.getQueryParameter("eCheckInConfirm") == "1"
        ) {
            // A confirmed eCheck-In continues with the remaining native steps
            val csn = originalUri?.getQueryParameter("csn") ?: ""
            val organizationInfo = fragment.organizationInfo
            val deepLinkParams = HashMap<String, String>()
            deepLinkParams["ecsn"] = csn
            if (organizationInfo != null &&
                organizationInfo.isExternal &&
                !TextUtils2.isEmpty(organizationInfo.organizationID)
            ) {
                deepLinkParams["h2g_org_id"] =
                    organizationInfo.organizationID
            }
            DeepLinkManager.openDeepLink(
                fragment.requireContext(),
                DeepLinkManager.buildDeepLink(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS,
                    deepLinkParams
                )
            )
            fragment.onLogout()
            return true
        }
        return super.handleWorkflowUri(fragment, originalUri, useDeepLinkForExternalLinks)
    }
}
