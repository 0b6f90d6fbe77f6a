/*
 * Builds intents that open visit pages in a web view fragment managed by a new
 * VisitSummaryWebManager. Each public factory chooses a page name, a title string and query
 * parameters, then hands them to buildVisitIntent. That method adds user and patient contexts from
 * ContextProvider and Session, plus the organization info. All three factories therefore need the
 * organization context set up with at least one user before they are called.
 */
package epic.mychart.android.library.appointments

import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.ContextProvider

import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager
import epic.mychart.android.library.appointments.Models.Appointment
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.sharedmodel.OrganizationInfo
import epic.mychart.android.library.utilities.Session
import epic.mychart.android.library.utilities.SessionState

class VisitSummaryWebManager : MyChartWebViewFragmentManager() {
    /**
     * In buildVisitIntent the !! operators and users[0] throw when the organization context, its
     * organization or its user list is null, or the list is empty. A null organizationInfo becomes
     * a default PEOrganizationInfo.
     */
    companion object {
        // Opens the given web activity for the first user of the current organization and the current patient
        private fun buildVisitIntent(
            context: Context,
            url: String,
            queryParams: List<Parameter>,
            title: String,
            organizationInfo: OrganizationInfo?
        ): Intent = ComponentActivity.createIntent(
            context,
            MyChartWebViewFragment.newInstance(
                MyChartWebArgs(
                    ContextProvider.getInstance()
                        .createUserContext(
                            ContextProvider.getInstance().organizationContext!!
                                .organization!!,
                            ContextProvider.getInstance().organizationContext!!
                                .users!![0]
                        )!!,
                    ContextProvider.getInstance()
                        .createPatientContext(
                            Session.getServer(),
                            Session.getAuthenticateResponse(),
                            Session.getCurrentPatientAccess()
                        ),
                    url,
                    queryParams,
                    if (organizationInfo != null)
                        PEOrganizationInfo(
                            organizationInfo.organizationID,
                            organizationInfo.organizationName,
                            organizationInfo.logoUrl,
                            organizationInfo.linkStatus,
                            organizationInfo.isExternal
                        )
                    else
                        PEOrganizationInfo()
                ),
                VisitSummaryWebManager(),
                title,
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
            )
        )

        /**
         * Always sends both refID and dxoID, even when empty, to the dxrvisits page, with no
         * organization info.
         */
        @JvmStatic
        fun makeVisitDetailsIntent(
            context: Context,
            referenceID: String,
            dxoID: String
        ): Intent {
            val queryParams = ArrayList<Parameter>()
            queryParams.add(Parameter("refID", referenceID))
            queryParams.add(Parameter("dxoID", dxoID))
            val title = context.getString(R.string.wp_visit_details)
            return buildVisitIntent(context, "dxrvisits", queryParams, title, null)
        }

        /**
         * csn is added only when not blank, and hidetabs=1 only when hideTabs is set. isAdmission
         * picks admissionsnotes over notes. For example, a blank csn with hideTabs true and
         * isAdmission false opens notes with the single parameter hidetabs=1.
         */
        @JvmStatic
        fun makeAfterVisitSummaryIntent(
            context: Context,
            orgInfo: OrganizationInfo,
            csn: String,
            hideTabs: Boolean,
            isAdmission: Boolean
        ): Intent {
            val queryParams = ArrayList<Parameter>()
            if (csn.isNotBlank()) {
                queryParams.add(Parameter("csn", csn))
            }

            if (hideTabs) {
                queryParams.add(Parameter("hidetabs", "1"))
            }

            val url = if (isAdmission) {
                "admissionsnotes"
            } else "notes"

            val title = context.getString(R.string.wp_after_visit_summary)
            return buildVisitIntent(context, url, queryParams, title, orgInfo)
        }

        @JvmStatic
        fun makeAppointmentSummaryIntent(
            context: Context,
            appointment: Appointment,
            isAdmission: Boolean,
            orgInfo: OrganizationInfo,
            submode: String?
        ): Intent {
            val csn = appointment.csn
            // isAdmission wins over the viewability check. Otherwise a viewable summary opens
            // avsvisitsummary and anything else opens avsvisitdetails.
            val url = if (isAdmission) {
                "admissionsavs"
            } else if (AppointmentDisplayManager.isVisitSummaryViewable(appointment)) {
                "avsvisitsummary"
            } else {
                "avsvisitdetails"
            }

            val queryParams = ArrayList<Parameter>()
            // The !! throws if the appointment has no csn, and a blank csn is left out of the
            // query.
            if (csn!!.isNotBlank()) {
                queryParams.add(Parameter("csn", csn))
            }

            // submode is added only when it is neither null nor blank.
            if (!submode.isNullOrBlank()) {
                queryParams.add(Parameter("submode", submode))
            }

            val title = context.getString(R.string.wp_after_visit_summary)
            return buildVisitIntent(context, url, queryParams, title, orgInfo)
        }
    }
}
