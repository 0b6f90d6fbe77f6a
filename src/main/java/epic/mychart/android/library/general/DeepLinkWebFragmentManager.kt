package epic.mychart.android.library.general

import android.os.Bundle
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

/**
 * An extension of MyChartWebViewFragmentManager that supports deep linking. It takes in a DeepLink and
 * keeps its URL in the saved state.
 */
class DeepLinkWebFragmentManager
/**
 * Creates a new DeepLinkWebFragmentManager for the given deep link. An invalid deep link is not kept.
 * @param deepLink The deep link that this fragment manager is for.
 */
constructor(deepLink: DeepLink?) : MyChartWebViewFragmentManager(), IRemoteOrganizationSupport {
    /**
     * The deep link that this fragment manager is using.
     */
    private var deepLink: DeepLink? = null

    /*
    Keep track of the workflows whose remote org implementation is not supported.
     */
    private val excludedWebWorkflow: List<MyChartActivityIdentifiers> =
        listOf(MyChartActivityIdentifiers.ACCOUNT_DEACTIVATION, MyChartActivityIdentifiers.DOCUMENT_HUB)

    /*
    Keep track of the workflows for which remote org is enabled.
     */
    private val implantsJuxtapositionWorkflows: List<MyChartActivityIdentifiers> =
        listOf(MyChartActivityIdentifiers.IMPLANTS)

    /**
     * Creates a new DeepLinkWebFragmentManager with the specified deep link URL.
     * @param deepLinkUrl The deep link url this fragment manager is for.
     */
    constructor(deepLinkUrl: String?) : this(DeepLink(deepLinkUrl))

    /**
     * Creates a new DeepLinkWebFragmentManager with an empty deep link URL.
     */
    constructor() : this("")

    init {
        // An invalid deep link is dropped, so the manager behaves as having no deep link and the
        // saved URL is null.
        this.deepLink = if (deepLink?.isValid == true) deepLink else null
        // Store the deep link URL so it can be restored later.
        savedState.putString(KEY_URL, this.deepLink?.url)
    }

    // region Saved State
    /**
     * Sets the saved state for this manager.
     * @param state State bundle
     */
    override fun setSavedState(state: Bundle?) {
        // Restoring replaces the deep link without the validity check done at construction, so a
        // restored URL is kept even if invalid.
        super.setSavedState(state)
        val url = state?.getString(KEY_URL)
        // A null URL leaves the current deep link untouched rather than clearing it.
        if (url != null) {
            deepLink = DeepLink(url)
        }
    }
    // endregion

    /* region Remote Organization Support */
    /**
     * @return True if the fragment supports remote organizations, false otherwise
     */
    override fun isRemoteOrganizationSupported(): Boolean {
        // No deep link, or a feature name with no matching identifier, counts as supported.
        val webWorkflow = deepLink?.let { MyChartActivityIdentifiers.getEnum(it.featureName) }
        return if (webWorkflow == null) {
            true
        } else {
            // Only the listed workflows opt out, so any new workflow is supported by default.
            !excludedWebWorkflow.contains(webWorkflow) // If the web workflow is not exluded, then it is supported.
        }
    }

    // Unlike support, enabling is opt-in: a recognized workflow is enabled only if it is in the
    // implants list, while no workflow defers to the interface default.
    override fun isRemoteOrganizationEnabled(): Boolean {
        val webWorkflow = deepLink?.let { MyChartActivityIdentifiers.getEnum(it.featureName) }
        return if (webWorkflow == null) {
            super<IRemoteOrganizationSupport>.isRemoteOrganizationEnabled()
        } else {
            implantsJuxtapositionWorkflows.contains(webWorkflow)
        }
    }
    // endregion

    companion object {
        //Saved State Keys
        private val KEY_URL = "KEY_DEEPLINK_URL"
    }
}
