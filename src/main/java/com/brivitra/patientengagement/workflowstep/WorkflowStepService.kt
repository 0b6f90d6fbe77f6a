/*
 * Assembles an unstarted web service call for the encounter's current workflow step. It picks the
 * base URL and the token by falling back through encounter, patient, user and app-wide sources. It
 * then fills in the patient index, adds headers from the user and the organization, sets JSON
 * processing both ways and passes the two encounter ids as parameters.
 */
package com.brivitra.patientengagement.workflowstep

import android.net.Uri
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse

/**
 * Builds the request for the current step of the patient's workflow in an encounter; callers add
 * listeners and run it.
 */
class WorkflowStepService {

    /**
     * With a null encounterContext every lookup falls through to the app-wide URL, the placeholder
     * stays in the path and no extra headers are added.
     */
    fun getCurrentWorkflowStep(encounterContext: EncounterContext?, nowEncounterCsn: String, nowEncounterUci: String): IWebService<GetCurrentWorkflowStepResponse> {
        val webService = WebService<GetCurrentWorkflowStepResponse>(false)

        // The encounter's URL first, then the patient's, the user's and the app-wide one.
        var urlBase: String? = encounterContext?.encounter?.getWebServiceUrl(UrlType.Interconnect)
        if (StringUtils.isBlank(urlBase)) {
            urlBase = encounterContext?.patient?.getWebServiceUrl(UrlType.Interconnect)
        }
        if (StringUtils.isBlank(urlBase)) {
            urlBase = encounterContext?.user?.getWebServiceUrl(UrlType.Interconnect)
        }
        if (StringUtils.isBlank(urlBase)) {
            urlBase = UrlProvider.getInstance().getUrl(UrlType.Interconnect)
        }

        val builder = Uri.Builder()
        // The suffix is joined to the base string directly, with no slash, so it extends the
        // base's last segment.
        builder.encodedPath(urlBase + "_2024")
        var pathName = "{PatientIndex}/Encounters/GetCurrentWorkflowStep"
        val patient = encounterContext?.patient
        // Only a patient that is an IPEPatientIndex fills the placeholder; otherwise the literal
        // text stays in the path.
        if (patient is IPEPatientIndex) {
            pathName = pathName.replace("{PatientIndex}", patient.patientIndex.toString())
        }
        // appendEncodedPath adds the segments as given, without escaping the braces or slashes.
        builder.appendEncodedPath(pathName)
        webService.setUrl(builder.build().toString())
        webService.setUserAgent(UserAgentProvider.getInstance().userAgent)

        // The patient's token, or the user's when the patient has none.
        var authorization = patient?.getToken(TokenType.MyChart)
        if (StringUtils.isBlank(authorization)) {
            authorization = encounterContext?.user?.getToken(TokenType.MyChart)
        }
        webService.setAuthorization("MyChart $authorization")
        // The locale and device headers are sent only when a user is present, and the website
        // header only when there is an organization.
        encounterContext?.user?.let { user ->
            webService.addHeader("X-Epic-Locale", user.commandLocaleString)
            webService.addHeader("X-Epic-DeviceID", user.deviceID)
        }
        encounterContext?.organization?.let { organization ->
            webService.addHeader("X-Epic-WebsiteName", organization.websiteName)
        }

        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        // The response processor receives the encounter context along with the JSON format and the
        // response class.
        webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetCurrentWorkflowStepResponse::class.java, encounterContext))
        webService.putParameter("NowEncounterCSN", nowEncounterCsn)
        webService.putParameter("NowEncounterUCI", nowEncounterUci)
        // Nothing is sent here; the caller starts the call.
        return webService
    }

    companion object {
        /**
         * The class holds no fields, so this one eagerly created instance serves every caller.
         */
        private val instance = WorkflowStepService()

        @JvmStatic
        fun getInstance(): WorkflowStepService = instance
    }
}
