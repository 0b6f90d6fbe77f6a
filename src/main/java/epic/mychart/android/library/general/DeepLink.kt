package epic.mychart.android.library.general

import com.brivitra.patientengagement.core.deeplink.DeepLinkContext
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader
import com.brivitra.patientengagement.core.model.IOrganizationInfo
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.trueOrNull

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.api.interfaces.WPAPIDeepLinkOption
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.Session
import epic.mychart.android.library.utilities.TextUtils2
import epic.mychart.android.library.webapp.Parameter

import java.io.Serializable
import java.util.EnumMap
import java.util.HashSet
import java.util.Locale
import java.util.TreeMap
import java.util.ArrayList

/**
 * Represents a deep link into a feature. Provides useful APIs to manipulate the URL and its query parameters.
 */
class DeepLink(
    url: String = "",
    params: MutableMap<DeepLinkParam, Any> = EnumMap(DeepLinkParam::class.java),
    options: MutableSet<DeepLinkOption> = HashSet()
) : IWPDeepLink, IDeepLink, Serializable {
    /**
     * The URL of the deep link
     */
    private var url: String = url

    /**
     * Parameters optionally provided
     */
    private var params: MutableMap<DeepLinkParam, Any> = params

    /**
     * Options for this deep link
     */
    private var options: MutableSet<DeepLinkOption> = options

    /**
     * A [Lazy] map of the provided deep link parameters
     */
    private val paramsLazy = lazy {
        // Computed once on first access and cached, so later changes to url, params or options
        // (setUrl, setParameters, addQueryParam) are not reflected in the map.
        buildParamMap()
    }

    /**
     * A [Lazy] string of the feature name from parameters (i.e. "appointments"), if able to be determined
     */
    private val featureNameLazy = lazy {
        // Cached on first access; a later setUrl does not change the feature name, and isValid
        // keeps using the cached value.
        resolveFeatureName()
    }

    companion object {
        // region Factories
        /**
         * Creates a deep link from a nullable [IDeepLink] object
         */
        @JvmStatic
        fun fromDeepLink(link: IDeepLink?): DeepLink? {
            return link?.let { create(it) }
        }

        /**
         * Creates a deep link from a nullable [IWPDeepLink] object.
         * Try to cast from WP->IPE first.
         */
        @JvmStatic
        fun fromWPDeepLink(link: IWPDeepLink?): DeepLink? {
            return link?.let { createFromWP(it) }
        }

        /**
         * Create a deep link from the one provided
         */
        fun create(deepLink: IDeepLink): DeepLink {
            return DeepLink(deepLink)
        }

        /**
         * Create a deep link from one provided by the WP framework.
         */
        fun createFromWP(
            deepLink: IWPDeepLink
        ): DeepLink {
            if (deepLink is IDeepLink) return DeepLink(deepLink)

            val options = HashSet<DeepLinkOption>()
            deepLink.getOptions().forEach { option ->
                options.add(DeepLinkOption.valueOf(option.name))
            }

            return DeepLink(deepLink.getUrl(), EnumMap(DeepLinkParam::class.java), options)
        }

        fun create(
            url: String?,
            parameters: MutableMap<DeepLinkParam, Any>?,
            options: MutableSet<DeepLinkOption>?
        ): DeepLink {
            val urlAdj = url?.trim() ?: ""
            val parametersAdj = parameters ?: EnumMap(DeepLinkParam::class.java)
            val optionsAdj = options ?: HashSet()
            return DeepLink(urlAdj, parametersAdj, optionsAdj)
        }
        //endregion
    }

    /**
     * Creates a deep link from a URL, trimming surrounding whitespace.
     */
    internal constructor(url: String?): this(url?.trim() ?: "", EnumMap(DeepLinkParam::class.java), HashSet())

    /**
     * Creates a deep link copying the trimmed URL, parameters and options of the one provided.
     */
    constructor(deepLink: IDeepLink) : this(deepLink.url.trim(), deepLink.parameters, deepLink.options2)

    /**
     * Generates a case-insensitive map of the query parameter names and values of this deep link
     */
    internal fun buildParamMap(): MutableMap<String, String> {
        val paramMap: MutableMap<String, String> = TreeMap(String.CASE_INSENSITIVE_ORDER)
        // buildParamMap reads featureName and isValid, so an invalid link yields an empty map
        // rather than parsing an arbitrary URL.
        if (!isValid) return paramMap
        DeepLinkRouter.getParameters(this).forEach { param ->
            when {
                "h2g_org_id".equals(param.name, ignoreCase = true) -> {
                    // Stored under a fixed spelling so the later RemoteOrgId override replaces it
                    // in the case-insensitive map instead of adding a second key.
                    paramMap["h2g_org_id"] = param.value
                }
                "remoteOrgName".equals(param.name, ignoreCase = true) -> {
                    // Treat '+' in the organization name as a space
                    paramMap["remoteOrgName"] = param.value.replace("+", " ")
                }
                else -> {
                    paramMap[param.name] = param.value
                }
            }
        }
        (params[DeepLinkParam.RemoteOrgId] as? String)?.let { orgString ->
            paramMap["h2g_org_id"] = orgString
        }
        (params[DeepLinkParam.RemoteOrgName] as? String)?.let { orgNameString ->
            paramMap["remoteOrgName"] = orgNameString
        }
        (params[DeepLinkParam.RemoteOrgImageUrl] as? String)?.let { orgLogoString ->
            paramMap["remoteOrgLogoUrl"] = orgLogoString
        }

        val featureName = TextUtils2.usLowerCase(this.featureName)

        if (featureName.startsWith("url")) {
            val tempFeatureName = TextUtils2.usLowerCase(url)
            // For 'url' features, the address to launch is everything after 'url=' in the deep link.
            if (tempFeatureName.contains("url=")) {
                paramMap["url"] = url.substring(url.indexOf("url=") + "url=".length)
            }
        }
        return paramMap
    }

    /**
     * Attempts to resolve the feature name from [url]
     */
    private fun resolveFeatureName(): String {
        var featureName = withoutScheme().url.lowercase(Locale.US)
        // Strip out any query params
        featureName = featureName.split("\\?".toRegex())[0]

        // Strip out anything from the first '['
        featureName = featureName.split("\\[".toRegex())[0]

        // Any org-select path with a suffix after the slash collapses to the bare org-select
        // feature string.
        if (featureName.startsWith(DeepLinkFeatureIdentifier.ORG_SELECT.featureString + "/")) {
            featureName = DeepLinkFeatureIdentifier.ORG_SELECT.featureString
        } else {
            val paramsStart = featureName.indexOf('[')
            if (paramsStart != -1) {
                featureName = featureName.substring(0, paramsStart)
            }
            // Trim leading and trailing '/' and ' ' characters
            featureName = featureName.trim('/', ' ')
        }

        return featureName
    }

    /**
     * An explicit EncryptedAccountId parameter takes precedence over the "eAccountId" query value;
     * a non-String parameter value falls through to the query.
     */
    val encryptedAccountId: String?
        get() = getParameters()[DeepLinkParam.EncryptedAccountId] as? String ?: lazyParams["eAccountId"]

    private val lazyParams: Map<String, String>
        get() = paramsLazy.value

    /**
     * Provides the "orgid" query parameter from the URL, if provided. Can be overridden by [DeepLinkParam.OrgId]
     */
    val orgId: String?
        get() = getParameters()[DeepLinkParam.OrgId] as? String ?: lazyParams["orgid"]

    /**
     * Provides the "wprid" query parameter from the URL, if provided. Can be overridden by [DeepLinkParam.WprId]
     */
    val wprId: String?
        get() = getParameters()[DeepLinkParam.WprId] as? String ?: lazyParams["wprid"]

    /**
     * Read once when the link is constructed, so isUniversalLink uses the domains current at that
     * time.
     */
    private val universalLinkDomain = MyChartManager.getUniversalLinkDomain()
    private val externalUniversalLinkDomain = MyChartManager.getExternalUniversalLinkDomain()

    /**
     * Whether or not this deep link is a universal link
     */
    val isUniversalLink: Boolean
        get() = WebUtil.isHostEqual(url, universalLinkDomain)
                || WebUtil.isHostEqual(url, externalUniversalLinkDomain)

    /**
     * The feature name associated with the URL
     */
    val featureName: String
        get() = featureNameLazy.value

    /**
     * Checks if [url] contains a feature name
     */
    val isValid: Boolean
        get() {
            val deepLinkContext = getParameters()[DeepLinkParam.Context] as? DeepLinkContext
            // if this link comes from push notification, but the notification id is empty, return false;
            // if the url is empty, it is only valid when extra data can be retrieved from the server
            if (deepLinkContext != null && deepLinkContext === DeepLinkContext.PushNotification) {
                // A push notification link with an empty notification id is always invalid, even
                // with a well-formed URL.
                if (TextUtils2.isEmpty(deepLinkContext.id)) {
                    return false
                }

                if (TextUtils2.isEmpty(url)) {
                    // An empty push URL is valid only when the server can supply the data, which
                    // needs both the option and a loader parameter.
                    return options.contains(DeepLinkOption.RetrieveExtraDataFromServer)
                            && getParameters()[DeepLinkParam.DataLoader] is IDeepLinkLoader
                }
            }

            val paramIndex = url.indexOf('&')
            if (paramIndex > -1) {
                val feature = url.indexOf('?')
                // If feature and parameters exist for the URL, then the parameter must come after feature '?'
                if (feature < 0 || feature > paramIndex) {
                    return false
                }
            }
            // Valid only with a non-http(s) scheme and a non-empty feature name; plain web
            // addresses are never treated as deep links.
            return !(!url.contains("://") || url.startsWith("http://") || url.startsWith("https://")
                    || TextUtils2.isEmpty(featureName))
        }

    /**
     * The context of where this deep link came from, (Ex: from universal link or an applicationId of where it came from)
     */
    val context: DeepLinkContext?
        get() = getParameters()[DeepLinkParam.Context] as? DeepLinkContext

    /**
     * Whether or not this deep link can be opened in Epic
     */
    val isExternalDeepLink: Boolean
        get() {
            // When the option is set this is false; otherwise it depends on the feature type
            return options.contains(DeepLinkOption.ExternalDeepLink).trueOrNull()?.not() ?: when (DeepLinkRouter.getFeatureType(this)) {
                // With the option absent, trueOrNull gives null and the feature type decides.
                BaseFeatureType.OPEN_URL, BaseFeatureType.EXTERNAL_PAYMENT_WINDOW -> true
                else -> false
            }
        }

    /**
     * Whether or not this deep link can be opened in the Feature and Code module.
     */
    val isFromFeatureAndCodeModule: Boolean
            get() {
                // When the option is set this is false; otherwise it depends on the feature type
                return options.contains(DeepLinkOption.FromFeatureAndCodeModule).trueOrNull()?.not() ?: when (DeepLinkRouter.getFeatureType(this)) {
                    BaseFeatureType.OPEN_URL, BaseFeatureType.EXTERNAL_PAYMENT_WINDOW -> true
                    else -> false
                }
            }

    /**
     * Compares the URL of this deep link with [rhs], ignoring the scheme
     */
    fun isSameUrl(rhs: String): Boolean {
        return StringUtils.schemeInsensitiveCompare(url, rhs)
    }

    /**
     * Replaces the options of this deep link
     */
    fun setOptions2(options: MutableSet<DeepLinkOption>) {
        this.options = options
    }

    /**
     * Replaces the URL of this deep link
     */
    fun setUrl(url: String) {
        this.url = url
    }

    /**
     * Adds a query parameter to this deep link
     *
     * @param key The key for the query parameter
     * @param value The value for the query parameter
     */
    fun addQueryParam(key: String?, value: String?): DeepLink {
        return appendQueryParam(key, value, true)

    }

    /**
     * Adds a query Parameter to the url.
     *
     * @param key the key of the param
     * @param value the value of the param
     * @param encode flag to indicate whether to encode or not
     * @return the deep link object
     */
    fun appendQueryParam(key: String?, value: String?, encode: Boolean): DeepLink {
        if (!TextUtils2.isEmpty(key) && !TextUtils2.isEmpty(value)) {
            url = WebUtil.appendQueryParamWithEncoding(url, key, value, encode)
        }
        return this
    }

    /**
     * Stores the id, name and logo url of an external organization in the parameters of this deep link.
     *
     * @param orgInfo the org info object that contains id, name and logo url
     */
    override fun setOrganizationInfo(orgInfo: IOrganizationInfo?) {
        //if this is coming from an external deep link, add the org name id and logo to the deep link
        if (orgInfo != null && !TextUtils2.isEmpty(orgInfo.organizationID) && orgInfo.isExternal) {
            // Empty name or logo become "" so the map never holds null; buildParamMap then writes
            // those empty strings over URL values.
            getParameters()[DeepLinkParam.RemoteOrgId] = orgInfo.organizationID
            getParameters()[DeepLinkParam.RemoteOrgName] = orgInfo.organizationName ?: ""
            getParameters()[DeepLinkParam.RemoteOrgImageUrl] = orgInfo.logoUrl ?: ""
        }
    }

    /**
     * Gets a [Set] of the [IDeepLink.options] available
     */
    override fun getOptions2(): MutableSet<DeepLinkOption> {
        return options
    }

    /**
     * A Set of the [IDeepLink.options] available
     */
    override fun getOptions(): MutableSet<WPAPIDeepLinkOption> {
        val wpOptions = HashSet<WPAPIDeepLinkOption>()
        this.options.forEach { option ->
            when (option) {
                DeepLinkOption.SwitchPersonContext -> wpOptions.add(WPAPIDeepLinkOption.SwitchPersonContext)
                else -> {}
            }
        }
        return wpOptions
    }

    /**
     * A map of the [IDeepLink.parameters] provided to this deep link
     */
    override fun getParameters(): MutableMap<DeepLinkParam, Any> {
        return params
    }

    /**
     * Sets the map of [IDeepLink.parameters] provided to this deep link
     */
    override fun setParameters(params: MutableMap<DeepLinkParam, Any>) {
        this.params = params
    }

    /**
     * Gets the [WPAPIActivityIdentifier] associated with the deep link
     */
    override fun getApiActivity(): WPAPIActivityIdentifier {
        return DeepLinkRouter.getApiActivity(this)
    }

    /**
     * The person ("wprid" query param) of this deep link
     */
    override fun getPerson(): IWPPerson? {
        val personId = wprId ?: return null
        val userContext = Session.getUserContext() ?: return null
        // Null when there is no wprid, no user context, no person list or no matching identifier.
        return userContext.personList?.firstOrNull { person -> person.identifier == personId } as? IWPPerson
    }

    /**
     * The URL of this deep link
     */
    override fun getUrl(): String {
        return url
    }

    /**
     * Gets the feature type of this deep link, if available
     */
    val featureType: BaseFeatureType?
        get() = DeepLinkRouter.getFeatureType(this)

    /**
     * Creates a deep link with a new URL
     */
    override fun withUrl(url: String): IDeepLink {
        // The current parameters and options are carried over to the new deep link
        return DeepLink(url, getParameters(), getOptions2())
    }

    /**
     * Converts the query parameter to an [ArrayList] of [Parameter] objects
     */
    fun toParameterList(): ArrayList<Parameter> {
        val parameters = ArrayList<Parameter>()
        if (!isValid) {
            return parameters
        }

        // Builds a fresh map rather than using the cached one, so it reflects the current URL and
        // parameters.
        val paramMap = buildParamMap()
        val paramKeys = paramMap.keys
        // TreeMap keys arrive in case-insensitive alphabetical order, not URL order.
        paramKeys.forEach { key ->
            parameters.add(Parameter(key, paramMap[key]))
        }

        return parameters
    }

    // region equals, hashCode and toString
    // Lazy values are excluded from equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeepLink) return false

        // Compares only url, params and options; the cached lazy values and org domains are
        // ignored, so two equal links may report different feature names if one cached before a
        // setUrl.
        if (url != other.url) return false
        if (params != other.params) return false
        if (options != other.options) return false

        return true
    }

    /**
     * Removes the scheme from the deep link, producing a new copy
     */
    internal fun withoutScheme(): DeepLink {
        // The new link shares the same parameter map and option set instances, so changes through
        // either link affect both.
        val deepLink = DeepLink(url, getParameters(), getOptions2())
        val schemeEnd = url.indexOf("://")
        if (schemeEnd == -1) {
            // No scheme.
            return deepLink
        }
        deepLink.url = url.substring(schemeEnd + 3)
        return deepLink
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + params.hashCode()
        result = 31 * result + options.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeepLink(url=$url, params=$params, options=$options)"
    }
    // endregion
}
