/*
 * Runs the web check-in page for one appointment and turns what the page reports into
 * arrival-monitoring updates, listener callbacks and broadcasts. The secondary constructor stores
 * the CheckInData in the saved-state bundle under one key, and both handleWorkflowUri and
 * onPageError read it back from there. In a workflow URI, query flags choose between snooze,
 * snooze-cancel and cancel, and each of these finishes the hosting activity. Error strings from
 * the page carry arrival results, which are mapped to a status for the check-in listener. When the
 * page finishes loading, the workflow is marked as no longer starting and an update as in
 * progress; completing the workflow resumes monitoring.
 */
package epic.mychart.android.library.location

import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus
import epic.mychart.android.library.location.models.CheckInData
import epic.mychart.android.library.utilities.AppPreferences

/**
 * When built with the no-argument constructor, no CheckInData is stored, so the handlers below
 * read null data and skip every step that needs an appointment or csn.
 */
class AppointmentCheckInWebManager() : MyChartWebViewFragmentManager() {

    constructor(checkInData: CheckInData): this() {
        val savedInstanceState = Bundle()
        // This key must match the one read in handleWorkflowUri and onPageError, or those reads
        // return null.
        savedInstanceState.putParcelable("AppointmentArrivalBundleCheckinData", checkInData)
        setSavedState(savedInstanceState)
    }

    override fun isNavigationAllowed(): Boolean = false

    override fun onPageFinished(fragment: MyChartWebViewFragment) {
        // Both flags are set before the base class handles the finished page.
        AppointmentLocationManager.setWorkflowStarted(false)
        AppointmentLocationManager.setUpdateInProgress(true)
        super.onPageFinished(fragment)
    }

    override fun handleWorkflowUri(fragment: MyChartWebViewFragment, uri: Uri?, fromWebView: Boolean): Boolean {
        // If uri is null, all three flags are null rather than false, so no branch below matches
        // and the URI goes to the base handler.
        val cancelled = uri?.getBooleanQueryParameter("workflowCancelled", false)
        val snoozed = uri?.getBooleanQueryParameter("snoozed", false)
        val snoozeCancelled = uri?.getBooleanQueryParameter("snoozeCancelled", false)
        val data = savedState.getParcelableCompat<CheckInData>("AppointmentArrivalBundleCheckinData", CheckInData::class.java)

        // The order of checks sets the priority. A URI with both snoozed=true and
        // workflowCancelled=true counts only as a snooze, and the listener's cancel callback is
        // not called.
        if (snoozed == true) {
            data?.let {
                AppointmentArrivalMonitoringManager.snoozeAppointment(fragment.context, it.monitoredAppointment)
            }
            fragment.activity?.finish()
            return true
        } else if (snoozeCancelled == true) {
            // Unlike a plain cancel, a snooze cancel also blacklists the appointment by csn, so it
            // is not offered again.
            AppointmentLocationManager.getCheckInListener()?.didCancelCheckInWorkflow()
            data?.let {
                AppointmentLocationManager.blacklistAppointment(fragment.context, it.csn)
            }
            fragment.activity?.finish()
            return true
        } else if (cancelled == true) {
            AppointmentLocationManager.getCheckInListener()?.didCancelCheckInWorkflow()
            fragment.activity?.finish()
            return true
        }
        // URIs with none of the three flags set to true are handled by the base class.
        return super.handleWorkflowUri(fragment, uri, fromWebView)
    }

    override fun onPageError(fragment: MyChartWebViewFragment, error: String?) {
        val bundle = savedState
        val data = bundle.getParcelableCompat<CheckInData>("AppointmentArrivalBundleCheckinData", CheckInData::class.java)

        // A not-arrived result and empty messages are ignored
        if (!error.equals("SelfArrivalNotArrived") && !error.isNullOrEmpty()) {
            val status: WPAPIAppointmentArrivalStatus?
            val context = fragment.context

            when (error) {
                "SelfArrivalSignedIn" -> {
                    status = WPAPIAppointmentArrivalStatus.SIGNED_IN
                }
                "SelfArrivalCheckedIn" -> {
                    status = WPAPIAppointmentArrivalStatus.CHECKED_IN
                }
                else -> {
                    // Any other non-empty error, for example "Timeout", maps to ERROR.
                    // requireContext here throws if the fragment has no context, while the
                    // broadcasts below check for a null context instead.
                    status = WPAPIAppointmentArrivalStatus.ERROR
                    data?.let {
                        // Add to blacklist if it's not one of the above errors
                        AppointmentArrivalMonitoringManager.refreshMonitoring(fragment.requireContext(), it.csn)
                        // This is a read-modify-write on the preference set. Adding a csn that is
                        // already present leaves the set unchanged.
                        val blacklist = AppPreferences.getStringSet("wp_arrival_blacklist")
                        blacklist.add(it.csn)
                        AppPreferences.putStringSet("wp_arrival_blacklist", blacklist)
                    }
                }
            }

            // The listener gets SIGNED_IN, CHECKED_IN or ERROR from the mapping above.
            AppointmentLocationManager.getCheckInListener()?.didFinishCheckInWorkflow(status)

            // If the fragment has no context, the listener is still told but both refresh
            // broadcasts are skipped.
            if (context != null) {
                BroadcastManager.sendBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS")
                BroadcastManager.sendBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED")
            }

            super.onPageError(fragment, error)
        }
    }

    override fun completeWorkflowAndClose(fragment: MyChartWebViewFragment) {
        // Monitoring resumes before the base class completes and closes the workflow.
        AppointmentLocationManager.resumeMonitoring(fragment.context)
        super.completeWorkflowAndClose(fragment)
    }

    companion object
}
