/*
 * Serves the visits component's entry points to the host. It builds fragments and launch arguments
 * for the visit list (the "visitsummary" web page), an encounter's visits, an encounter's notes
 * ("visitnotes" with a csn parameter) and an AVS PDF document. It also answers access and
 * deep-link questions. Access results come from the patient's security points, plus a server
 * feature check for patient deep links. getEncounterFragment runs checkEncounterAccess before
 * building anything, and canHandlePatientDeepLink combines the keyword test in canHandleDeepLink
 * with checkPatientHasAccess.
 */
package com.brivitra.patientengagement.visits

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.visits.fragments.AvsDocumentFragment
import com.brivitra.patientengagement.visits.fragments.EncounterVisitsFragment

/**
 * Entry points of the visits component for the host application.
 */
internal class VisitsComponentAPI : IVisitsComponentAPI {

    companion object {
        /**
         * This query parameter name is read by canHandlePatientDeepLink and exposed by
         * getPageModeParameterKey.
         */
        private const val PAGE_MODE_KEY = "pageMode"
        /**
         * This is also a keyword for canHandleDeepLink: any URL containing this text anywhere is
         * recognized. getFlagParameterKey exposes it.
         */
        private const val EXTERNAL_COMPONENT_KEY = "isExternal"
    }

    override fun getVisitListFragment(patientContext: PatientContext, activityTitle: String): Fragment {
        // Uses the same web page and close button as buildLaunchBundle, but with no encoded
        // parameters. patientContext fills both of the first two MyChartWebArgs arguments.
        return MyChartWebViewFragment.newInstance(MyChartWebArgs(patientContext, patientContext, "visitsummary", null),
                null, activityTitle, MyChartWebViewFragment.ButtonStyle.CLOSE, true)
    }

    override fun getVisitFragmentWithHeader(encounterContext: EncounterContext, showHeader: Boolean, activityTitle: String): Fragment {
        return EncounterVisitsFragment.newInstance(encounterContext, showHeader, activityTitle)
    }

    override fun buildLaunchBundle(patientContext: PatientContext, context: Context, activityTitle: String, encodedParameters: List<*>): Bundle {
        val webArgs = MyChartWebArgs(patientContext, patientContext, "visitsummary", encodedParameters)
        val bundle = Bundle()
        // The keys are literal strings, so a reader of this bundle finds the values only under
        // exactly these spellings. Unlike getVisitListFragment, this path carries the caller's
        // encodedParameters.
        bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs)
        bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.value)
        bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true)
        bundle.putString("MyChartWebViewFragment.KEY_TITLE", activityTitle)
        return bundle
    }

    override fun getEncounterFragment(encounterContext: EncounterContext, activityTitle: String): Fragment? {
        if (encounterContext != null) {
            val encounter = encounterContext.encounter
            if (encounter != null) {
                // Returns null, not an error fragment, whenever access is anything but
                // ACCESS_ALLOWED, so callers must handle a null result. A null encounter also
                // yields null.
                if (checkEncounterAccess(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED) {
                    return null
                }
                val encodedParameter = java.util.ArrayList<Parameter>()
                // The encounter identifier becomes the csn parameter, so an encounter with
                // identifier 123 opens visitnotes with csn=123.
                encodedParameter.add(Parameter("csn", encounter.identifier))
                val webArgs = MyChartWebArgs(encounterContext, encounterContext, encounterContext, "visitnotes", encodedParameter)
                return MyChartWebViewFragment.newInstance(webArgs, null, activityTitle, MyChartWebViewFragment.ButtonStyle.CLOSE)
            }
        }
        return null
    }

    override fun checkEncounterAccess(encounterContext: EncounterContext): ComponentAccessResult {
        val organization = encounterContext.organization
        val patient = encounterContext.patient
        if (organization == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED
        }

        // Order matters, because the deny point wins over every grant. A patient with
        // VISITSUMMARY, NOTESHARING and DENYBEDSIDECLINICALNOTES gets MISSING_SECURITY, while one
        // with only ADMISSIONS and NOTESHARING gets ACCESS_ALLOWED.
        val denyBedsideNotes = patient.hasSecurityPoint("DENYBEDSIDECLINICALNOTES")
        val visitSummary = patient.hasSecurityPoint("VISITSUMMARY")
        val admissions = patient.hasSecurityPoint("ADMISSIONS")

        if (denyBedsideNotes) return ComponentAccessResult.MISSING_SECURITY
        if (!(visitSummary || admissions)) return ComponentAccessResult.MISSING_SECURITY
        if (!patient.hasSecurityPoint("NOTESHARING")) return ComponentAccessResult.MISSING_SECURITY

        return ComponentAccessResult.ACCESS_ALLOWED
    }

    override fun getEncounterAccess(encounterContext: EncounterContext): ComponentAccessResult {
        val organization = encounterContext.organization
        val patient = encounterContext.patient
        if (organization == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED
        }
        // This is looser than checkEncounterAccess: VISITSUMMARY alone decides, and ADMISSIONS,
        // NOTESHARING and the deny point are ignored.
        if (patient.hasSecurityPoint("VISITSUMMARY")) {
            return ComponentAccessResult.ACCESS_ALLOWED
        } else {
            return ComponentAccessResult.MISSING_SECURITY
        }
    }

    private fun checkPatientHasAccess(patientContext: PatientContext?): ComponentAccessResult {
        if (patientContext == null || patientContext.organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED
        }
        val patient = patientContext.patient ?: return ComponentAccessResult.NOT_AUTHENTICATED
        val organization = patientContext.organization ?: return ComponentAccessResult.NOT_AUTHENTICATED

        // Server support is checked before the security point. An organization without
        // MO_PAST_VISIT_DETAILS reports MISSING_SERVER_UPDATE even for a patient who has
        // PASTVISITDETAILS.
        if (!organization.isFeatureAvailable(SupportedFeature.MO_PAST_VISIT_DETAILS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE
        }

        return if (patient.hasSecurityPoint("PASTVISITDETAILS")) {
            ComponentAccessResult.ACCESS_ALLOWED
        } else {
            ComponentAccessResult.MISSING_SECURITY
        }
    }

    override fun getTitle(): String {
        // getTitle and getComponentId both return the enum constant's name, Visits.
        return ComponentAPIKey.Visits.name
    }

    override fun getComponentId(): String {
        return ComponentAPIKey.Visits.name
    }

    override fun getPageModeParameterKey(): String {
        return PAGE_MODE_KEY
    }

    override fun getFlagParameterKey(): String {
        return EXTERNAL_COMPONENT_KEY
    }

    override fun canHandlePatientDeepLink(patientContext: PatientContext, deepLinkUrl: String): Boolean {
        val canHandleWithNoSecurity = canHandleDeepLink(deepLinkUrl)
        // Access is checked for every URL, and without ACCESS_ALLOWED no URL is handled.
        val access = checkPatientHasAccess(patientContext)

        if (access != ComponentAccessResult.ACCESS_ALLOWED) {
            return false
        }
        // A recognized deep link is only handled when it carries a non-blank page mode
        return if(canHandleWithNoSecurity) {
            val pageModeValue = Uri.parse(deepLinkUrl).getQueryParameter(PAGE_MODE_KEY)
            !StringUtils.isBlank(pageModeValue)
        } else {
            // A URL with none of the canHandleDeepLink keywords is still accepted here once access
            // passes, so a plain link without those keywords returns true.
            true
        }
    }

    override fun getVisitFragment(patientContext: PatientContext, dcsID: String, orgID: String): Fragment {
        // Passes empty document and activity titles, which leaves the title choice to
        // AvsDocumentFragment's fallbacks in documentName and pdfTitle.
        return AvsDocumentFragment.newInstance(patientContext, dcsID, orgID, "", "")
    }

    override fun canHandleDeepLink(deepLinkUrl: String): Boolean {
        if (deepLinkUrl == null) {
            return false
        }
        // These are case-sensitive substring tests on the whole URL, so a keyword inside a path or
        // a longer parameter name also matches.
        return deepLinkUrl.contains("h2g_org_id") ||
                deepLinkUrl.contains("eorgid") ||
                deepLinkUrl.contains(EXTERNAL_COMPONENT_KEY)
    }
}
