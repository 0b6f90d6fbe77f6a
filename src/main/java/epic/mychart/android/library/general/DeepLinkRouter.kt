package epic.mychart.android.library.general

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.utilities.StringUtils

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.healthsummary.HealthSummaryType
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.Session
import epic.mychart.android.library.utilities.TextUtils2
import epic.mychart.android.library.webapp.LoginTokenHelper
import epic.mychart.android.library.webapp.Parameter

import java.util.Locale

/**
 * Encapsulates various capabilities for managing Deep Links
 */
class DeepLinkRouter {
    companion object Helper {
        /**
         * Gets the base feature type, given the [MyChartActivityIdentifiers]. In the case where we are
         * not sure, check whether we should jump back to MO.
         * @param mychartActivityID the activity ID to get the base feature type for
         * @return the base feature type
         */
        private fun resolveBaseFeature(mychartActivityID: MyChartActivityIdentifiers): BaseFeatureType {
            // Only UNSUPPORTED falls through to the session checks; any known identifier returns
            // its own base feature even if that feature is unavailable.
            return if (mychartActivityID != MyChartActivityIdentifiers.UNSUPPORTED) {
                mychartActivityID.getBaseFeature()
            } else if (Session.hasFeatures2019(AuthenticateResponse.Available2019Features.GENERIC_MO_JUMP) &&
                LoginTokenHelper.isMobileOptimizedWebAvailable()
            ) {
                BaseFeatureType.GENERIC_MO_JUMP
            } else {
                BaseFeatureType.UNSUPPORTED
            }
        }

        /**
         * Returns whether a string matches the deep link feature string.
         * @param deepLink the deep link in question.
         * @param featureString the feature string to match.
         */
        private fun matchesFeatureString(deepLink: DeepLink, featureString: String): Boolean {
            return matchesAnyFeatureString(deepLink, arrayOf(featureString))
        }

        /**
         * Returns whether a string matches any of the deep link feature strings.
         * @param deepLink the deep link in question.
         * @param featureStrings the feature strings to match.
         */
        private fun matchesAnyFeatureString(deepLink: DeepLink, featureStrings: Array<String>): Boolean {
            // Matching ignores case, so "PastAppointmentNotes" and "pastappointmentnotes" resolve
            // alike.
            return featureStrings.any { it.equals(deepLink.featureName, ignoreCase = true) }
        }

        /**
         * Gets the identifier for the given deep link.
         * @param deepLink - the deep link for which to get the activity.
         * @return The [WPAPIActivityIdentifier] enum value.
         */
        fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // When no identifier matches the feature name, the result is an Undefined identifier
            // rather than null.
            val apiActivity = getActivityIdentifiers(deepLink)?.getApiActivity(deepLink)
                ?: WPAPIActivityIdentifier.Undefined()
            return apiActivity
        }

        /**
         * Gets the type of base feature given a deep link.
         * @param deepLink - the deep link.
         * @return One of the BaseFeatureType enum values
         * */
        fun getBaseFeature(deepLink: IWPDeepLink): BaseFeatureType {
            return getFeatureType(DeepLink.fromWPDeepLink(deepLink)!!)
        }

        /**
         * Gets the type of base feature given a deep link.
         * @param deepLink - the deep link.
         * @return One of the BaseFeatureType enum values
         * */
        fun getFeatureType(deepLink: DeepLink): BaseFeatureType {

            //If it's bad it's bad
            if (!deepLink.isValid) {
                return BaseFeatureType.UNSUPPORTED
            }

            val identifiers = getActivityIdentifiers(deepLink)
            // A null from the lookup is treated as UNSUPPORTED, so an unknown feature can still
            // become GENERIC_MO_JUMP when the session allows it.
            var featureType = resolveBaseFeature(identifiers ?: MyChartActivityIdentifiers.UNSUPPORTED)

            // The first lookup gives only a coarse feature; some branches refine it from query
            // parameters or session features, and unlisted types pass through unchanged.
            when (featureType) {
                BaseFeatureType.GET_CUSTOMER_SERVICE -> {
                    var hasAccountParam = false
                    var hasMessageInfoParam = false
                    var isValidMessageInfoFromBillingParam = false

                    Uri.parse(deepLink.url)?.let { uri ->
                        val keys = uri.queryParameterNames
                        keys?.let {
                            for (key in keys) {
                                val value = uri.getQueryParameter(key)
                                // Keys are lowercased with Locale.ROOT so "Account" and "ACCOUNT"
                                // match; a locale-sensitive lowercase could change letters such as
                                // "I".
                                when (key.lowercase(Locale.ROOT)) {
                                    "account" -> if (!StringUtils.isBlank(value)) {
                                        hasAccountParam = true
                                    }

                                    "messageinfo" -> if (!StringUtils.isBlank(value)) {
                                        hasMessageInfoParam = true
                                    }

                                    "from" -> if ("billing".equals(
                                            value, ignoreCase = true
                                        )
                                    ) {
                                        isValidMessageInfoFromBillingParam = true
                                    }
                                }
                            }
                        }
                    }

                    // Billing needs either a non-blank account, or a non-blank messageinfo
                    // together with from=billing. For example, messageinfo=x&from=Billing is
                    // billing, while messageinfo=x alone stays general customer service.
                    featureType =
                        if (hasAccountParam || (hasMessageInfoParam && isValidMessageInfoFromBillingParam)) {
                            BaseFeatureType.GET_BILLING_CUSTOMER_SERVICE
                        } else {
                            BaseFeatureType.GET_CUSTOMER_SERVICE
                        }
                }

                BaseFeatureType.WEB_SCHEDULE_APPOINTMENT -> {
                    var containsTktId = false
                    var hasTicketWorkflow = false
                    Uri.parse(deepLink.url)?.let { uri ->
                        uri.queryParameterNames?.let { keys ->
                            for (key in keys) {
                                val value = uri.getQueryParameter(key)
                                // Unlike the customer service branch, keys and the "ticket" value
                                // are compared case-sensitively here, so "Workflow" or "Ticket"
                                // are not recognized.
                                if (key == "workflow" && (value ?: "") == "ticket") {
                                    hasTicketWorkflow = true
                                } else if (key == "tktId") {

                                    containsTktId = true
                                }
                            }
                        }
                    }

                    // tktId wins over workflow=ticket: a link with both resolves to
                    // APPOINTMENT_TICKET_SCHEDULING. tktId counts even when its value is empty.
                    featureType = if (containsTktId) {
                        BaseFeatureType.APPOINTMENT_TICKET_SCHEDULING
                    } else if (hasTicketWorkflow) {
                        BaseFeatureType.SCHEDULING_TICKETS
                    } else {
                        BaseFeatureType.WEB_SCHEDULE_APPOINTMENT
                    }
                }

                BaseFeatureType.DOCUMENT_HUB, BaseFeatureType.MY_DOCUMENTS -> {
                    // When the MYCHART_CENTRAL feature is on, document links go through the
                    // generic MO jump instead of the native document screens.
                    if (Session.hasFeatures2024(AuthenticateResponse.Available2024Features.MYCHART_CENTRAL)) {
                        //With MyChart Central the base feature goes to MO Jump.
                        featureType = BaseFeatureType.GENERIC_MO_JUMP
                    }
                }

                // The native allergies screen is used only with the MO_HEALTH_SUMMARY feature and
                // a current HEALTHSUMMARY account; otherwise the link opens Health Summary, and
                // getParameters picks the tab.
                BaseFeatureType.ALLERGIES -> featureType =
                    if (Session.hasFeatures2024(AuthenticateResponse.Available2024Features.MO_HEALTH_SUMMARY) &&
                        Session.isCurrentAccount("HEALTHSUMMARY")
                    ) {
                        BaseFeatureType.ALLERGIES
                    } else { // ALLERGIES should be in fact HEALTH_SUMMARY
                        BaseFeatureType.HEALTH_SUMMARY
                    }

                BaseFeatureType.IMMUNIZATIONS -> featureType =
                    if (Session.hasFeatures2024(AuthenticateResponse.Available2024Features.MO_HEALTH_SUMMARY) &&
                        Session.isCurrentAccount("HEALTHSUMMARY")
                    ) {
                        BaseFeatureType.IMMUNIZATIONS
                    } else { // IMMUNIZATIONS should be in fact HEALTH_SUMMARY
                        BaseFeatureType.HEALTH_SUMMARY
                    }

                BaseFeatureType.HEALTH_ISSUES -> featureType =
                    if (Session.hasFeatures2024(AuthenticateResponse.Available2024Features.MO_HEALTH_SUMMARY) &&
                        Session.isCurrentAccount("HEALTHSUMMARY")
                    ) {
                        BaseFeatureType.HEALTH_ISSUES
                    } else { // HEALTH_ISSUES should be in fact HEALTH_SUMMARY
                        BaseFeatureType.HEALTH_SUMMARY
                    }

                else -> {}
            }

            return featureType
        }

        /**
         * Gets the type of base feature given a deep link URL string.
         * @param deepLinkUrl the deep link URL.
         * @return One of the BaseFeatureType enum values
         * */
        @JvmStatic
        fun resolveFeatureType(deepLinkUrl: String): BaseFeatureType {
            return getFeatureType(DeepLink(deepLinkUrl))
        }

        /**
         * Gets the [MyChartActivityIdentifiers] enum value for the given deep link.
         * @param deepLink - the deep link for which to get the activity.
         * @return The [MyChartActivityIdentifiers] enum value. May return null.
         */
        fun getActivityIdentifiers(deepLink: DeepLink): MyChartActivityIdentifiers? {
            // A standardreport link is looked up by its full scheme-less URL instead of its
            // feature name.
            return if ("standardreport".equals(deepLink.featureName, ignoreCase = true)) {
                MyChartActivityIdentifiers.getEnum(deepLink.withoutScheme().url)
            } else
                MyChartActivityIdentifiers.getEnum(deepLink.featureName)
        }

        fun toMap(deepLinkUrl: String): Map<String, Any?> {
            val deepLink = DeepLink(deepLinkUrl)
            val paramMap: MutableMap<String, Any?> = deepLink.buildParamMap().toMutableMap()
            // The "url" and "feature" keys overwrite any query parameters with the same names.
            paramMap["url"] = deepLink
            paramMap["feature"] = deepLink.featureName
            return paramMap
        }

        /**
         * Creates an intent for the given deep link.
         *
         * @param context  Context to use in creating the intent.
         * @param deepLink The deep link that contains the necessary information to create the intent.
         * @return An intent to navigate to where the deep link points, or null if deep linking
         * outside of Web Patient is not supported or intent cannot be created.
         */
        fun createIntent(deepLink: DeepLink, context: Context): Intent? {
            val person = Session.getCurrentPerson()

            //If it's bad it's bad
            var intent: Intent? = null
            // External links, links from the feature-and-code module, and a missing current person
            // all give null before any access check runs.
            if (!deepLink.isValid || deepLink.isExternalDeepLink || deepLink.isFromFeatureAndCodeModule || person == null) {
                return intent
            } else if (DeepLinkManager.checkAccess(deepLink, person) == AccessResult.ACCESS_ALLOWED) {
                val featureType = getFeatureType(deepLink)
                intent = DeepLinkManager.getIntent(context, featureType, deepLink)
                // The feature type may adjust the intent only after one was built; a denied access
                // check also returns null.
                intent?.let { featureType.modifyIntent(it, context) }
            }

            return intent
        }

        /**
         * Adds the parameter to the list, or updates the value of an existing parameter
         * with the same name.
         *
         * @param params ArrayList containing the existing parameters.
         * @param param  The parameter to add or whose value to set.
         */
        fun addParameter(params: ArrayList<Parameter>, param: Parameter) {
            var exists = false
            for (p in params) {
                // Names compare case-insensitively, so "TAB" replaces an existing "tab" value
                // instead of being added, and list order is kept.
                if (p.name.equals(param.name, ignoreCase = true)) {
                    p.setValue(param.value)
                    exists = true
                    break
                }
            }

            if (!exists) {
                params.add(param)
            }
        }

        /**
         * Gets a list of Parameter values from a given deep link.
         * @param deepLink The deep link that contains the necessary parameter information.
         * @return A list of Parameter values.
         */
        fun getParameters(deepLink: DeepLink): java.util.ArrayList<Parameter> {
            val url = Uri.parse(deepLink.url)
            val parameters = java.util.ArrayList<Parameter>()
            // The feature type is resolved again from the URL string, so the HEALTH_SUMMARY branch
            // below sees any session-based redirect from ALLERGIES, IMMUNIZATIONS or
            // HEALTH_ISSUES.
            val baseFeatureType = resolveFeatureType(deepLink.url)
            val cleanedLink = TextUtils2.cleanString(deepLink.url)

            url?.let {
                it.queryParameterNames?.let {
                    for (key in it) {
                        addParameter(parameters, Parameter(key, url.getQueryParameter(key)))
                    }
                }
            }

            when (baseFeatureType) {
                BaseFeatureType.HEALTH_SUMMARY -> {
                    // Pass the tab query param based on the deep link type
                    when {
                        // The checks run in order and only the first match adds a tab, with
                        // immunizations before allergies and health issues.
                        cleanedLink!!.contains(MyChartActivityIdentifiers.IMMUNIZATIONS.featureString!!) ->
                            addParameter(
                                parameters,
                                Parameter("tab", HealthSummaryType.Immunizations.urlQueryParameter)
                            )

                        cleanedLink.contains(MyChartActivityIdentifiers.ALLERGIES.featureString!!) ->
                            addParameter(
                                parameters,
                                Parameter("tab", HealthSummaryType.Allergies.urlQueryParameter)
                            )

                        cleanedLink.contains(MyChartActivityIdentifiers.HEALTH_ISSUES.featureString!!) ->
                            addParameter(
                                parameters,
                                Parameter("tab", HealthSummaryType.HealthIssues.urlQueryParameter)
                            )
                    }
                }

                BaseFeatureType.PAST_APPOINTMENT -> {
                    if (matchesAnyFeatureString(
                            deepLink, arrayOf(
                                DeepLinkFeatureIdentifier.PAST_APPOINTMENT_NOTES.featureString,
                                DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES.featureString
                            )
                        )
                    ) {
                        addParameter(parameters, Parameter("submode", "notes"))
                    }
                }

                BaseFeatureType.FUTURE_APPOINTMENT -> {
                    // A csn that isn't a whole number is also passed on as ecsn; a numeric csn is
                    // left only under its own name.
                    for (key in url.queryParameterNames) {
                        if ("csn".equals(key, ignoreCase = true)) {
                            val csn = url.getQueryParameter(key)
                            if (csn?.toLongOrNull() == null &&
                                baseFeatureType == BaseFeatureType.FUTURE_APPOINTMENT
                            ) {
                                addParameter(parameters, Parameter("ecsn", url.getQueryParameter(key)))
                            }
                        }
                    }

                    if (matchesFeatureString(
                            deepLink,
                            DeepLinkFeatureIdentifier.START_VIDEO_VISIT.featureString
                        )
                    ) {
                        addParameter(parameters, Parameter("startVideoVisit", "true"))
                    }
                }

                else -> {}
            }

            return parameters
        }
    }
}
