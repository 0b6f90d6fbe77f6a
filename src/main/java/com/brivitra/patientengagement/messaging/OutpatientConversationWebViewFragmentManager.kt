/*
 * Serves as the base for the messaging web view managers. It keeps a messaging mode and an
 * external flag in the saved state, and reports remote organizations as supported but enabled only
 * when not external. handleDeepLink sends each link through replaceRemoteOrgId, which renames a
 * remoteOrgId query key to h2g_org_id and rebuilds the link with the deep link component. If that
 * component is missing or no URI comes from the URL, the original link is passed on unchanged.
 */
package com.brivitra.patientengagement.messaging

import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

/**
 * Base class for the messaging conversation web view fragment managers.
 */
internal open class OutpatientConversationWebViewFragmentManager
@JvmOverloads constructor(
    messagingMode: MessagingMode?,
    isExternal: Boolean  = false
) : MyChartWebViewFragmentManager() {

    private var mode: MessagingMode? = messagingMode

    private var isExternal: Boolean = isExternal

    constructor() : this(null)

    // Both values go into the saved state so setSavedState can restore them later.
    init {
        savedState.putParcelable(MESSAGING_MODE_KEY, mode)
        savedState.putBoolean(IS_EXTERNAL_KEY, this.isExternal)
    }

    override fun isRemoteOrganizationSupported() = true
    override fun isRemoteOrganizationEnabled(): Boolean = !isExternal

    override fun handleDeepLink(fragment: MyChartWebViewFragment, deepLink: IDeepLink, organizationInfo: PEOrganizationInfo?) {
        super.handleDeepLink(fragment, replaceRemoteOrgId(deepLink), organizationInfo)
    }

    private fun replaceRemoteOrgId(deepLink: IDeepLink): IDeepLink {
        // rename "remoteOrgId" to "h2g_org_id" in the deep link's query
        val deepLinkMgr =
            ComponentAPIProvider.getApi<IDeepLinkComponentAPI>(
                ComponentAPIKey.DeepLinkManager,
                IDeepLinkComponentAPI::class.java
            ) ?: return deepLink

        val uri = deepLink.url.let { Uri.parse(it) } ?: return deepLink
        val newUri = uri.replaceQueryParameter("remoteOrgId", "h2g_org_id")
        return deepLinkMgr.constructDeepLinkFromUri(newUri)
    }

    private fun Uri.replaceQueryParameter(keyToReplace: String, newKey: String): Uri {
        val uriBuilder = buildUpon()
        // The query is rebuilt from scratch, so every other parameter keeps its name and order
        // while the one key changes.
        uriBuilder.clearQuery()

        for (key in queryParameterNames) {
            val value = getQueryParameter(key)

            // only replace the key, all other keys should remain the same
            val keyToUse = if (key.lowercase() == keyToReplace.lowercase()) newKey else key
            uriBuilder.appendQueryParameter(keyToUse, value)
        }

        return uriBuilder.build()
    }

    /** @suppress */
    override fun setSavedState(savedState: Bundle?) {
        super.setSavedState(savedState)
        savedState?.getParcelableCompat(
            MESSAGING_MODE_KEY,
            MessagingMode::class.java
        )?.also { mode = it }
        // getBoolean returns false when the key is absent, so a non-null bundle without it sets
        // isExternal to false.
        savedState?.getBoolean(IS_EXTERNAL_KEY)?.also { isExternal = it }
    }

    companion object {
        private const val MESSAGING_MODE_KEY = "KEY_MESSAGING_MODE"
        private const val IS_EXTERNAL_KEY = "KEY_IS_EXTERNAL"
    }
}
