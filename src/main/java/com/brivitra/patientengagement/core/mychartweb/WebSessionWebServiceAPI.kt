/*
 * Builds web service objects for a web session from MyChartWebArgs, scoped to the encounter,
 * patient or user context. Both builders return null when the user context has no user. Otherwise
 * they copy the caller's parameters and append version and language entries. They then pick a
 * token access type and delegate to generatedApi, casting the result unchecked to IWebService<T>.
 */
package com.brivitra.patientengagement.core.mychartweb

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.webservice.IWebService

/**
 * A public facing API used to access login web service information for initializing WebSessions.
 */
@Suppress("UNCHECKED_CAST")
object WebSessionWebServiceAPI {
    /**
     * Shared instance behind every builder; the builders differ only in which generatedApi method
     * they call and which arguments they pass.
     */
    private val generatedApi = GeneratedWebSessionWebServiceAPI.getInstance()

    /**
     * Passes no organization and both flags as false, so the token type resolves to MobileJump and
     * the organization fields fall back to false and "".
     */
    @JvmStatic
    fun <T> createWebService(args: MyChartWebArgs): IWebService<T>? {
        return createWebServiceWithOptions(
            args,
            null,
            false,
            false
        )
    }

    @JvmStatic
    fun <T> createWebServiceWithOptions(
        args: MyChartWebArgs,
        peOrganization: PEOrganizationInfo?,
        useH2GMYChartFullSiteAccessToken: Boolean,
        usePinchToZoomTokenType: Boolean
    ): IWebService<T>? {
        // Precondition shared by both builders: without a user, no parameters are built and null
        // is returned.
        if (args.userContext.getUser() == null) return null
        // toMutableList makes a new list, so the entries appended below never change
        // args.parameters; a null list starts empty.
        val params = args.parameters?.toMutableList()?:ArrayList()
        params.add(Parameter("GenericMOViewVersion", "11.1.3"))
        // The samltoken parameter is added only when an Authentication component API is registered
        // and its samlToken is non-null; otherwise it is left out.
        ComponentAPIProvider.getApi(
            ComponentAPIKey.Authentication,
            IAuthenticationComponentAPI::class.java
        )?.samlToken?.let { token ->
            params.add(Parameter("samltoken", token))
        }
        // The language comes from the user's command locale, or an empty string when that is null.
        params.add(Parameter("lang", args.userContext.getUser()?.getCommandLocaleString() ?: ""))
        // The FullSite flag wins over the pinch-to-zoom flag: both true gives FullSite, only
        // pinch-to-zoom gives Standard, and neither gives MobileJump.
        val tokenAccessType = if (useH2GMYChartFullSiteAccessToken) {
            LoginTokenAccessType.FullSite
        } else if (usePinchToZoomTokenType) {
            LoginTokenAccessType.Standard
        } else {
            LoginTokenAccessType.MobileJump
        }
        val websiteName = args.userContext.getOrganization()?.getWebsiteName() ?: ""
        // With no peOrganization, the organization is sent as not external, with an empty ID, and
        // not primary.
        val isExternal = peOrganization?.isExternal ?: false
        val orgId = peOrganization?.organizationID ?: ""
        val isPrimary = peOrganization?.isPrimary?: false

        val encounterContext = args.encounterContext
        val patientContext = args.patientContext
        // An encounter context takes priority over a patient context, and the user context is used
        // only when both are null. Because the cast is unchecked, a wrong T only fails where the
        // caller uses the result.
        return (if (encounterContext != null) {
            generatedApi.createEncounterWebService(
                encounterContext,
                args.url,
                params,
                tokenAccessType.rawValue,
                websiteName,
                isExternal,
                orgId,
                isPrimary
            )
        } else if (patientContext != null) {
            generatedApi.createPatientWebServiceDetailed(
                patientContext,
                args.url,
                params,
                tokenAccessType.rawValue,
                websiteName,
                isExternal,
                orgId,
                isPrimary
            )
        } else 
        {
            generatedApi.createUserWebServiceDetailed(
                args.userContext,
                args.url,
                params,
                tokenAccessType.rawValue,
                websiteName,
                isExternal,
                orgId,
                isPrimary
            )
        }) as IWebService<T>?
    }

    /**
     * Uses the same context priority as createWebServiceWithOptions, but the token type is always
     * MobileJump and no samltoken is added. It calls generatedApi's shorter overloads, which take
     * websiteName and the token type before params.
     */
    @JvmStatic
    fun <T> createMobileJumpWebService(args: MyChartWebArgs): IWebService<T>? {
        if (args.userContext.getUser() == null) return null
        val params = args.parameters?.toMutableList()?:ArrayList()
        params.add(Parameter("GenericMOViewVersion", "11.1.3"))
        params.add(Parameter("lang", args.userContext.getUser()?.getCommandLocaleString() ?: ""))
        val websiteName = args.userContext.getOrganization()?.getWebsiteName() ?: ""
        val encounterContext = args.encounterContext
        val patientContext = args.patientContext
        return (if (encounterContext != null) {
            generatedApi.createEncounterWebServiceSimple(
                encounterContext,
                args.url,
                websiteName,
                LoginTokenAccessType.MobileJump.rawValue,
                params
            )
        } else if (patientContext != null) {
            generatedApi.createPatientWebService(
                patientContext,
                args.url,
                websiteName,
                LoginTokenAccessType.MobileJump.rawValue,
                params
            )
        } else {
            generatedApi.createUserWebService(
                args.userContext,
                args.url,
                websiteName,
                LoginTokenAccessType.MobileJump.rawValue,
                params
            )
        }) as IWebService<T>?
    }

    /**
     * rawValue is the string handed to generatedApi as the token access type; the enum is private,
     * so outside callers choose it only through the boolean flags.
     */
    private enum class LoginTokenAccessType(val rawValue: String) {
        Standard("7"),
        FullSite("4"),
        MobileJump("2");
    }
}
