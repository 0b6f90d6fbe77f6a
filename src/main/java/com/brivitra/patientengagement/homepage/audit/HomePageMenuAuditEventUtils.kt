/*
 * Buffers home page menu audit events in one process-wide list and sends them in batches through
 * the menu audit web service. logEvent stamps the patient index and passes the event on.
 * flushMenuAuditLogs forces out whatever is buffered. A batch is sent when it reaches ten events,
 * when a closing or selecting action arrives, or when a flush finds pending events. Nothing is
 * buffered or sent unless the user is eligible for the home page.
 */
package com.brivitra.patientengagement.homepage.audit

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.PatientContext

object HomePageMenuAuditEventUtils {
    /**
     * Touched only inside the synchronized logAndSubmitEvents, so concurrent logEvent and flush
     * calls do not interleave.
     */
    private val _auditedEvents : ArrayList<HomePageMenuAuditEvent> = ArrayList()

    init {
        _auditedEvents.clear()
    }

    private const val sMaxAuditEventBatchSize: Int = 10
    private const val sDeviceSource: String = "MyChart Android"

    fun logEvent(event: HomePageMenuAuditEvent) {
        // Without the application API, the event is dropped before it is buffered.
        val appApi : IApplicationComponentAPI = ComponentAPIProvider.getProvider().getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java) ?: return

        // Obtain patient information from the PatientContext
        val patientContext : PatientContext? = appApi.patientContext
        val patient : IPEPatient? = patientContext?.patient
        // A missing patient or one without an index is recorded as index 0.
        val patientIndex : IPEPatientIndex? = (if (patient is IPEPatientIndex) patient else null)

        // Set in event patientIndex
        event._patientIndex = patientIndex?.patientIndex ?: 0
        logAndSubmitEvents(event)
    }

    fun flushMenuAuditLogs(){
        // A null event adds nothing; the force flag submits only when events are already pending.
        logAndSubmitEvents(null, true)
    }

    private fun shouldAuditHomePageMenuEvents() : Boolean {
        val homepageComponent = ComponentAPIProvider.getProvider().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java) ?: return false
        val appApi : IApplicationComponentAPI = ComponentAPIProvider.getProvider().getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java) ?: return false
        // Eligibility is judged from the user context, independent of the patient.
        return homepageComponent.getHomePageEligibility(appApi.userContext) == ComponentAccessResult.ACCESS_ALLOWED
    }

    /**
     * When the user is not eligible, the incoming event is discarded rather than kept for later.
     */
    @Synchronized private fun logAndSubmitEvents(event: HomePageMenuAuditEvent?, forceSubmit: Boolean = false) {
        // Only audit when the home page is accessible to the user
        if (!shouldAuditHomePageMenuEvents()) return

        // Obtain user information from the ApplicationComponentAPI
        val appApi : IApplicationComponentAPI = ComponentAPIProvider.getProvider().getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java) ?: return

        val auditEvents = _auditedEvents

        event?.let {
            auditEvents.add(it)
        }

        // With nine events buffered, a tenth MENU_SCROLLED triggers a send. A first MENU_OPEN into
        // an empty buffer is only stored.
        if (auditEvents.size >= sMaxAuditEventBatchSize || event?.isTerminatingAction() == true || (forceSubmit && auditEvents.size > 0)) {
            // Only submit when a patient exists; the batch is cleared either way
            if (appApi.patientContext != null) {
                val auditApi = GeneratedHomePageMenuAuditWebServiceAPI.getApi()
                (auditApi.auditMenuActions(appApi.userContext, sDeviceSource, auditEvents.toTypedArray())).run()
            }
            auditEvents.clear()
        }
    }
}
