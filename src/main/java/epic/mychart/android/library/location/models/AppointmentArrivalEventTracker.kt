/*
 * Records appointment self-arrival events and posts them as audit records, keeping one encrypted,
 * persisted tracker so tracking-begun and notification-displayed events are posted once per visit.
 * recordArrivalEvent and flushStoredEvents feed submitArrivalEvents, which checks session state,
 * filters each event through shouldRecordEvent and sends the rest together. trackArrivalEvent
 * instead queues one event on the tracker for a later flush. The companion's instance is loaded
 * from AppointmentArrivalStore on first use and shared by all paths; a new CSN resets its flags
 * and queue.
 */
package epic.mychart.android.library.location.models

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.EncryptionUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.guardAll
import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.general.AuthenticateResponse
import epic.mychart.android.library.location.AppointmentArrivalStore
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.location.services.ArrivalAuditApiProvider
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.SessionState
import java.util.Date

/**
 * POJO for storing recorded events and tracking postings for audit records
 */
internal class AppointmentArrivalEventTracker {

    companion object {

        /**
         * Shared by every companion method; loaded from AppointmentArrivalStore when first needed
         * and kept afterwards, so later orgId arguments do not reload it.
         */
        private var instance: AppointmentArrivalEventTracker? = null

        fun recordArrivalEvent(
            context: Context,
            eventType: ArrivalEventType,
            csn: String,
            patientIndex: Int,
            selfArrivalMechanism: WPAPIAppointmentSelfArrivalMechanism
        ) {
            // Stamps the event with the current time and converts the mechanism enum to its stored
            // integer, then sends it through the same checks as queued events.
            submitArrivalEvents(
                context,
                arrayListOf(
                    ArrivalEvent(
                        eventType.value,
                        Date(),
                        csn,
                        patientIndex,
                        AppointmentLocationManager.SelfArrivalMechanism.getValue(selfArrivalMechanism)
                    )
                )
            )
        }

        fun submitArrivalEvents(
            context: Context,
            events: ArrayList<ArrivalEvent>
        ) {
            val application =
                ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

            val userContext: UserContext? = application?.userContext

            // guardAll yields non-null when any condition fails, so events are silently dropped
            // unless the user is fully authenticated, the arrival-audit feature is available, a
            // user context exists and a server is set.
            guardAll(
                WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED,
                SessionState.hasFeatures2022(AuthenticateResponse.Available2022Features.ARRIVAL_EVENT_AUDIT),
                userContext != null,
                SessionState.getServer() != null
            )?.let { return }

            val eventsToSubmit = ArrayList<ArrivalEvent>()

            for (e in events) {
                // The guard above makes the !! hold; the server's orgId selects the stored tracker
                // used for filtering.
                val server: WebServer = SessionState.getServer()!!
                // Filtering has side effects: for tracked or notified events it may switch the
                // tracker's CSN, then sets and saves that event's flag, so the same event type is
                // rejected the next time.
                if (shouldRecordEvent(context, server.orgId, e.csn, e.eventType)) {
                    eventsToSubmit.add(e)
                }
            }

            // No request is made when every event was filtered out, e.g. both deduplicated types
            // were already flagged.
            if(eventsToSubmit.size == 0){
                return
            }

            ArrivalAuditApiProvider.getAuditApi().createAuditRequest(
                userContext,
                eventsToSubmit.toTypedArray()
            )
                .run()
        }

        fun flushStoredEvents(context: Context, orgId: String) {
            if (instance == null) {
                instance = AppointmentArrivalStore.getInstance().getTracker(context, orgId)
            }

            // The queued events then pass the same session checks and duplicate filtering as
            // direct submissions.
            instance?.let { tracker ->
                if (tracker.storedEvents.size > 0) {
                    submitArrivalEvents(context, tracker.storedEvents)
                }
            }
        }

        /**
         * Points the shared tracker at this CSN, loading it first if needed; a different CSN
         * clears its flags and queued events.
         */
        private fun ensureTrackerForCsn(context: Context, orgId: String, csn: String) {
            //Fetch tracker for this CSN if it's not already in memory
            if (instance == null) {
                instance = AppointmentArrivalStore.getInstance().getTracker(context, orgId)
            }

            instance?.let { tracker ->
                //Update this CSN on the tracker
                tracker.setTrackingCSN(csn)
            }
        }

        /**
         * Only VISIT_TRACKED and VISIT_NOTIFIED are deduplicated; every other type, including
         * UNKNOWN, returns true. For those two, a first occurrence sets the flag bit and saves the
         * tracker, a repeat returns false, and a missing tracker drops the event.
         */
        private fun shouldRecordEvent(context: Context, orgId: String, csn: String, i: Int): Boolean {
            if (i == ArrivalEventType.VISIT_TRACKED.value || i == ArrivalEventType.VISIT_NOTIFIED.value) {
                //Decide if we should record this event, based on its state and prior submissions...
                ensureTrackerForCsn(context, orgId, csn)

                instance?.let { tracker ->
                    if (tracker.tryRecordEventFlag(ArrivalEventType.fromValue(i))) {
                        instance?.let { thisTracker ->
                            thisTracker.saveTracker(context, orgId)
                        }
                        return true
                    } else {
                        return false
                    }
                }
                return false
            }
            return true
        }

        /**
         * Track an event in memory and save state to storage
         */
        fun trackArrivalEvent(context: Context, arrivalEventType: ArrivalEventType, appt: MonitoredForArrivalAppointment) {
            // Both org ID and CSN are needed to key and scope the stored tracker, so events
            // lacking either are ignored.
            guardAll(
                !StringUtils.isNullOrEmpty(appt.orgId),
                !StringUtils.isNullOrEmpty(appt.csn),
                !StringUtils.isNullOrEmpty(appt.patientIndex.toString())
            )?.let { return }

            ensureTrackerForCsn(context, appt.orgId, appt.csn)

            // This method only adds to an empty queue; later calls for the same CSN are ignored
            // until a new CSN clears it.
            instance?.let { tracker ->
                if (tracker.storedEvents.size > 0) {
                    // At least one event is already being stored,
                    return // so we short-circuit.
                }

                tracker.storedEvents.add(
                    ArrivalEvent(
                        arrivalEventType.value,
                        Date(),
                        appt.csn,
                        appt.patientIndex,
                        AppointmentLocationManager.SelfArrivalMechanism.getValue(appt.selfArrivalMechanism)
                    )
                )
                // Saving immediately keeps the queued event available to flushStoredEvents after
                // the tracker is reloaded from storage.
                tracker.saveTracker(context, appt.orgId)
            }
        }
    }

    /**
     * value is the integer sent as ArrivalEvent.eventType; auditFlag is a distinct bit for each
     * deduplicated type and 0 for the rest.
     */
    enum class ArrivalEventType(val value: Int, val auditFlag: Long) {
        VISIT_TRACKED(ArrivalEvent.visitArrivalTrackingBegun, 0b0001),
        VISIT_NOTIFIED(ArrivalEvent.visitArrivalNotificationDisplayed, 0b0010),
        VISIT_PROMPTED(ArrivalEvent.visitArrivalPromptDisplayed,0),
        VISIT_SNOOZED(ArrivalEvent.visitArrivalSnoozed,0),
        VISIT_DECLINED(ArrivalEvent.visitArrivalDeclined, 0),
        UNKNOWN(99,0);

        companion object {
            /**
             * Any unmatched value, e.g. 99 or 15, becomes UNKNOWN, whose zero auditFlag means it
             * is always submitted.
             */
            fun fromValue(i: Int): ArrivalEventType {

                return when (i) {
                    ArrivalEvent.visitArrivalTrackingBegun -> VISIT_TRACKED
                    ArrivalEvent.visitArrivalNotificationDisplayed -> VISIT_NOTIFIED
                    ArrivalEvent.visitArrivalPromptDisplayed -> VISIT_PROMPTED
                    ArrivalEvent.visitArrivalSnoozed-> VISIT_SNOOZED
                    ArrivalEvent.visitArrivalDeclined -> VISIT_DECLINED
                    else -> UNKNOWN
                }
            }
        }
    }

    /**
     * The CSN for the last-queried visit
     */
    @SerializedName("TrackingCSN")
    private var trackingCSN: String? = null
    /**
     * Bit flags used to determine whether or not a given audit record has been posted to the system
     */
    @SerializedName("TrackingFlag")
    private var trackingFlag: Long = 0

    /**
     * Events queued by trackArrivalEvent until flushStoredEvents; serialized with the tracker so
     * they survive reloads.
     */
    @SerializedName("StoredEvent")
    private var storedEvents : ArrayList<ArrivalEvent> = ArrayList()

    /**
     * Reset flags and clear queue if we're starting a fresh CSN
     */
    private fun setTrackingCSN(csn: String?) {
        // A CSN differing only in letter case counts as the same visit and keeps existing flags
        // and queue.
        if (!StringUtils.equalsIgnoreCaseNullSafe(csn, trackingCSN)) {
            trackingCSN = csn
            // Reset the audit tracking, since this tracker is now associated to a different CSN
            trackingFlag = 0
            storedEvents.clear()
        }
    }

    /**
     * Look up the AuditFlag for the given Event type and track the same
     * @return Whether this audit event should be submitted
     */
    private fun tryRecordEventFlag(event: ArrivalEventType): Boolean {
        // Example: with trackingFlag 0b0001, VISIT_NOTIFIED (0b0010) ANDs to 0, so the flag
        // becomes 0b0011 and true is returned; VISIT_TRACKED then ANDs to 0b0001 and returns
        // false.
        if(event.auditFlag > 0) {
            if((event.auditFlag and trackingFlag) > 0) {
                // Flag already set -- don't submit.
                return false
            } else {
                // Set bit flag for this event
                trackingFlag = trackingFlag or event.auditFlag
                return true
            }
        }
        return true
    }

    /**
     * Save a tracker's state
     */
    private fun saveTracker(context: Context, csn: String) {
        // The whole tracker (CSN, flags and queue) is serialized with Gson, encrypted and stored
        // under the key passed in, which callers supply as the org ID; failures are swallowed,
        // leaving memory changed but storage not.
        try {
            val gson = GsonUtil.createGson()
            val trackerData = gson.toJson(this)
            if (!StringUtils.isNullOrEmpty(trackerData)) {
                val storageValue = EncryptionUtil.encryptWithKey(trackerData, EncryptionUtil.keyMaterial)
                AppointmentArrivalStore.getInstance().saveTracker(context, csn, storageValue)
            }
        } catch (e: Exception) {
            // Do nothing here, not a big deal...
        }
    }
}
