/*
 * Runs the MyChart web scheduling flows in a web view and finishes them natively when the page
 * signals it is done. The companion's buildIntentWithCsn builds user, patient and organization
 * contexts and URL parameters into a MyChartWebViewFragment hosted by ComponentActivity. It pairs
 * that fragment with a manager whose savedState bundle holds the scheduling type's integer value
 * and an optional csn. handleWorkflowUri intercepts navigation: provider-bio links reopen through
 * a deep link, and completion URLs broadcast the just-scheduled details, then open appointment
 * details or visits, or show a toast, before calling onLogout on the fragment. runAsyncAction asks
 * the appointment list to refresh before deferring to the base class.
 */
package epic.mychart.android.library.scheduling

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager
import epic.mychart.android.library.appointments.Models.JustScheduledDetails
import epic.mychart.android.library.appointments.Models.JustScheduledDetails.ScheduleWebViewMode
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.sharedmodel.OrganizationInfo
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.Session
import epic.mychart.android.library.utilities.UrlUtil

/**
 * Controller for managing the behavior and presentation of MyChart web-based scheduling.
 *
 */
class SchedulingWebViewFragmentManager() : MyChartWebViewFragmentManager() {

    //region Enums

    /**
     * Scheduling view types.
     *
     */
    enum class SchedulingType(
        val value: Int,
        val mode: String = ""
    ) {

        /**
         * Unknown request type.
         */
        Unknown(0),

        /** Standard scheduling **/
        Scheduling(1, "Scheduling"),

        /** Reschedule **/
        Reschedule(2, "Reschedule"),

        /** Care Team Direct Scheduling **/
        CareTeamDirectScheduling(3, "CareTeamDirectScheduling"),

        /** Care Team Appointment Request **/
        CareTeamApptRequest(4, "CareTeamApptRequest"),

        /** Message Scheduling **/
        MessageScheduling(5, "MessageAppointmentMake"),

        /** On Demand Telehealth **/
        OnDemandTelehealth(6, "Scheduling"),

        /** Campaigns Direct Scheduling **/
        CampaignsScheduling(7, "Scheduling"),

        /** Ticket scheduling **/
        TicketScheduling(8, "Ticket");

        /**
         * @return The title of the WebView for this scheduling type.
         */
        fun getViewTitle(context: Context): String {
            // Only Reschedule and OnDemandTelehealth get their own titles; every other type,
            // Unknown included, uses the WEB_SCHEDULE_APPOINTMENT feature name.
            return when (this) {
                Reschedule -> context.getString(R.string.wp_scheduling_reschedule_title)
                OnDemandTelehealth -> BaseFeatureType.QUICKSCHEDULE.getName(context)
                else -> BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.getName(context)
            }
        }

        /**
         * Unmatched values fall back to Scheduling rather than Unknown; for example 42 gives
         * Scheduling, while 0 gives Unknown because Unknown is backed by 0.
         */
        internal companion object {
            /**
             * Finds the [SchedulingType] associated with the given raw [value].
             *
             * @param value The raw integer value backing the possible [SchedulingType]s.
             * @return The associated [SchedulingType]
             */
            fun findByValue(value: Int) = entries.find { it.value == value } ?: Scheduling
        }
    }
    //endregion

    constructor(schedulingType: SchedulingType): this() {
        // Only the integer value is stored, so the type is later recovered through findByValue.
        savedState = Bundle().apply {
            putInt(SCHEDULING_TYPE_KEY, schedulingType.value)
        }
    }

    /**
     * Same as the single-argument constructor, but it also stores the appointment csn when one is
     * supplied.
     */
    constructor(schedulingType: SchedulingType, csn: String?): this() {
        savedState = Bundle().apply {
            putInt(SCHEDULING_TYPE_KEY, schedulingType.value)

            // A null, empty or whitespace-only csn is not stored, so the "csn" key is then absent
            // from the bundle.
            if (!StringUtils.isNullOrWhiteSpace(csn)) {
                putString("csn", csn)
            }
        }
    }

    /**
     * Returns true when this manager consumed the URI itself; any other URI goes to the base
     * implementation.
     */
    override fun handleWorkflowUri(
        fragment: MyChartWebViewFragment,
        uri: Uri?,
        closeOnComplete: Boolean
    ): Boolean {
        // Matches any providerbio value that begins with "true", such as "true" or "true1"; a null
        // URI or a missing parameter yields false and moves on to the completion check.
        if (uri?.getQueryParameter(PROVIDER_BIO_URL_PARAM_KEY)?.startsWith("true") == true) {
            // The page URL is reopened in MyChart mode with the providerbio=true parameter
            // removed.
            val deepLink = DeepLinkManager.buildDeepLink(
                "epichttp://",
                DeepLinkFeatureIdentifier.OPEN_URL,
                hashMapOf(
                    "url" to UrlUtil.removeQueryParam(
                        uri,
                        PROVIDER_BIO_URL_PARAM_KEY,
                        "true"
                    ).toString(),
                    "mode" to "mychart"
                )
            )
            DeepLinkManager.openDeepLink(fragment.requireContext(), deepLink)
            // Returning true tells the caller that this URI has been handled.
            return true
        } else if (uri?.toString()?.contains("workflowcomplete", ignoreCase = true) == true) {
            // Bundle.getInt returns 0 when the key is missing, which findByValue maps to Unknown.
            val schedulingType = savedState.getInt(SCHEDULING_TYPE_KEY)
            val appointmentType = uri.getQueryParameter(APP_TYPE_INDICATOR_URL_PARAM_KEY)
            // A missing or non-numeric apptcount counts as 1; for example "3" gives 3 and "abc"
            // gives 1.
            val apptCount = uri?.getQueryParameter(APPT_COUNT_URL_PARAM_KEY)?.toIntOrNull() ?: 1
            // eCSN and xorgid are passed on to handleSchedulingCompletion, which sends them as the
            // ecsn and h2g_org_id deep link extras.
            val justScheduledEcsn = uri.getQueryParameter("eCSN")
            val justScheduledAuditCsn = uri.getQueryParameter(
                "xorgid"
            )
            // On-demand video is detected either by mode=OnDemandTelehealth (case-insensitive) or
            // by the case-sensitive text "ondemandvideovisits" in the URL.
            val isYouNowOnDemandVideoVisit = ("OnDemandTelehealth".equals(
                appointmentType,
                ignoreCase = true
            ) || uri.toString().contains("ondemandvideovisits"))
            val scheduleWebViewMode = getScheduleWebViewMode(appointmentType, SchedulingType.findByValue(schedulingType), isYouNowOnDemandVideoVisit)

            val justScheduledDetails = JustScheduledDetails(
                justScheduled = true,
                scheduleWebViewMode,
                numAppts = apptCount
            )

            // The broadcast goes out before handleSchedulingCompletion runs, so the appointment
            // list gets the details before the deep links open and onLogout is called.
            broadcastJustScheduledDetails(fragment, justScheduledDetails)
            handleSchedulingCompletion(
                fragment,
                justScheduledEcsn,
                justScheduledAuditCsn,
                justScheduledDetails
            )

            return true
        }
        // Any URI that is neither a provider bio nor a workflow completion is left to the base
        // class.
        return super.handleWorkflowUri(fragment, uri, closeOnComplete)
    }

    private fun getScheduleWebViewMode(
        appointmentType: String?,
        schedulingType: SchedulingType,
        isOnDemandVideo: Boolean
    ): ScheduleWebViewMode {
        // The branches are checked in order: mode "apptsched" in any case wins even when
        // rescheduling, unless the visit is on-demand video. For example, mode=APPTSCHED on a
        // Reschedule flow gives ApptRequest, and the same URL containing "ondemandvideovisits"
        // gives Reschedule.
        return when {
            appointmentType.equals(APPT_REQUEST_APPOINTMENT_TYPE, ignoreCase = true) && !isOnDemandVideo -> ScheduleWebViewMode.ApptRequest
            schedulingType == SchedulingType.Reschedule -> ScheduleWebViewMode.Reschedule
            else -> ScheduleWebViewMode.Schedule
        }
    }

    /**
     * Broadcasts the [JustScheduledDetails] data.
     */
    private fun broadcastJustScheduledDetails(webViewFragment: MyChartWebViewFragment, justScheduledDetails: JustScheduledDetails) {
        // Clears the location manager's update-in-progress flag, then reloads the web views before
        // broadcasting.
        AppointmentLocationManager.setUpdateInProgress(false)
        webViewFragment.requireContext().let { context ->
            WebViewUtil.reloadWebViews(context)
            // The Intent carries the details under the JustScheduledDetails extra key for the
            // appointment list's receiver.
            BroadcastManager.sendLocalBroadcast(context, Intent(
                "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS"
            ).apply {
                putExtra(
                    "JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS",
                    justScheduledDetails
                )
            })
        }
    }

    /**
     * Picks exactly one of three follow-ups: open the new appointment's details, open visits, or
     * show a toast. All three paths end with onLogout.
     */
    private fun handleSchedulingCompletion(
        webViewFragment: MyChartWebViewFragment,
        justScheduledEcsn: String?,
        justScheduledAuditCsn: String?,
        justScheduledDetails: JustScheduledDetails
    ) {
        // Stops the completion page from loading any further while the native follow-up takes
        // over.
        webViewFragment.stopLoading()

        // The same mutable extras map feeds both deep link branches; only the first branch adds
        // keys to it.
        val extras: MutableMap<String, String> = justScheduledDetails.toMap()

        when {
            // Requires both a non-blank eCSN and Session.isCurrentAccount returning true for
            // "APPTDETAILS"; if either fails, the APPTREVIEW branch is tried next.
            !StringUtils.isNullOrWhiteSpace(justScheduledEcsn) && Session.isCurrentAccount("APPTDETAILS") -> {

                // Close any open appointment details before showing the scheduled appointment
                BroadcastManager.sendLocalBroadcastAction(webViewFragment.requireContext(), "epic.mychart.android.library.broadcast.FutureAppointmentFragment#ACTION_CLOSE_APPOINTMENT_DETAILS")
                // This branch is reached only when the check above found justScheduledEcsn
                // non-blank.
                extras["ecsn"] = justScheduledEcsn!!

                if (!StringUtils.isNullOrWhiteSpace(justScheduledAuditCsn)) {
                    // The organization id is added only when xorgid is non-blank; otherwise the
                    // deep link carries only the ecsn and the details map.
                    extras["h2g_org_id"] = justScheduledAuditCsn!!
                }

                DeepLinkManager.openDeepLink(
                    webViewFragment.requireContext(),
                    DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, extras)
                )
            }
            // Reached when the eCSN is blank or the APPTDETAILS check fails.
            Session.isCurrentAccount("APPTREVIEW") -> {

                // Close any open appointment list before showing visits
                BroadcastManager.sendLocalBroadcastAction(
                    webViewFragment.requireContext(),
                    "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST",
                )

                DeepLinkManager.openDeepLink(
                    webViewFragment.requireContext(),
                    DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.VISITS, extras)
                )
            }
            else -> {
                // The final fallback shows no screen and only a short toast. The message is
                // resolved twice, once for the blank check and once for display, and is skipped
                // when it is null or resolves to blank text.
                val justScheduledAlerts = AppointmentDisplayManager.getJustScheduledAlerts(
                    justScheduledDetails, false
                )

                // Show a toast if needed
                justScheduledAlerts.message?.let {
                    if (!StringUtils.isNullOrWhiteSpace(it.resolve(webViewFragment.requireContext()))) {

                        ToastUtil.makeToastFromCharSequence(
                            webViewFragment.requireContext(),
                            it.resolve(webViewFragment.requireContext()),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
        // Runs after whichever branch was taken, including the toast-only path.
        webViewFragment.onLogout()
    }

    override fun runAsyncAction(
        fragment: MyChartWebViewFragment,
        onComplete: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?
    ) {
        // The refresh broadcast is sent before the base async action starts, so the future
        // appointments list is asked to reload first.
        BroadcastManager.sendLocalBroadcastAction(fragment.requireContext(), "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS")
        super.runAsyncAction(fragment, onComplete)
    }

    companion object {

        private const val PROVIDER_BIO_URL_PARAM_KEY = "providerbio"
        private const val SCHEDULING_TYPE_KEY = "schedulingType"
        /**
         * The appointment-type indicator is read from the URL's "mode" query parameter.
         */
        private const val APP_TYPE_INDICATOR_URL_PARAM_KEY = "mode"
        private const val APPT_COUNT_URL_PARAM_KEY = "apptcount"
        /**
         * Compared case-insensitively against that mode value in getScheduleWebViewMode.
         */
        private const val APPT_REQUEST_APPOINTMENT_TYPE = "apptsched"

        /**
         * Add default query parameters to url parameters
         */
        private fun addDefaultParameters(appUrlEndpoints: List<com.brivitra.patientengagement.core.mychartweb.Parameter>?) : MutableList<com.brivitra.patientengagement.core.mychartweb.Parameter> {
            // Copies the caller's endpoints into a new list, so the passed list is not changed;
            // null gives an empty start.
            val params: MutableList<com.brivitra.patientengagement.core.mychartweb.Parameter> = mutableListOf<com.brivitra.patientengagement.core.mychartweb.Parameter>().also {
                if (appUrlEndpoints != null) { it.addAll(appUrlEndpoints)
                }
            }.apply {
                // Both flags are always appended, even if the caller already supplied them, so two
                // input parameters give four.
                add(com.brivitra.patientengagement.core.mychartweb.Parameter("supportsmobilebannerlinks", "1"))
                add(com.brivitra.patientengagement.core.mychartweb.Parameter("skipmobilelogout", "1"))
            }
            return params
        }
        /**
         * Builds and configures intent to launch App Scheduling
         */
        @JvmStatic
        fun buildIntent(context: Context, schedulingType: SchedulingType, appUrlEndpoints: List<com.brivitra.patientengagement.core.mychartweb.Parameter>?, orgInfo: OrganizationInfo?): Intent {
            // Same as buildIntentWithCsn with no appointment csn, so the manager stores only the
            // scheduling type.
            return buildIntentWithCsn(context, schedulingType, appUrlEndpoints, null, orgInfo)
        }

        /**
         * Builds and configures intent to launch App Scheduling
         */
        @JvmStatic
        fun buildIntentWithCsn(context: Context, schedulingType: SchedulingType, appUrlEndpoints: List<com.brivitra.patientengagement.core.mychartweb.Parameter>?, apptCsn: String?, orgInfo: OrganizationInfo?): Intent {
            ContextProvider.getInstance().apply {
                // Uses the first user of the current organization context. The !! operators throw
                // when the organization context, its organization or its users are null, and [0]
                // throws when the user list is empty.
                val userContext: UserContext = createUserContext(organizationContext!!.organization!!, organizationContext!!.users!![0])
                // The patient context is built from the current Session's server, authentication
                // response and patient access.
                val patientContext: PatientContext = createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getCurrentPatientAccess())
                // A null orgInfo gives a PEOrganizationInfo built with its no-argument
                // constructor.
                val orgContext = if (orgInfo != null) PEOrganizationInfo(
                    orgInfo.organizationID,
                    orgInfo.organizationName,
                    orgInfo.logoUrl,
                    orgInfo.getLinkStatus(),
                    orgInfo.isExternal,
                ) else PEOrganizationInfo()

                // The scheduling type's mode string selects the web workflow, for example
                // "MessageAppointmentMake" for MessageScheduling or "" for Unknown. The fragment
                // gets a fresh manager carrying the type and csn, the type's title, and a close
                // button.
                return ComponentActivity.makeIntent(
                    context,
                    MyChartWebViewFragment.newInstance(
                        MyChartWebArgs(
                            userContext,
                            patientContext,
                            schedulingType.mode,
                            addDefaultParameters(appUrlEndpoints),
                            orgContext
                        ),
                        SchedulingWebViewFragmentManager(schedulingType, apptCsn),
                        schedulingType.getViewTitle(context),
                        MyChartWebViewFragment.ButtonStyle.CLOSE,
                        true
                    )
                )
            }
        }
    }
}
