package epic.mychart.android.library.trackmyhealth

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.utilities.takeIfTrue

import epic.mychart.android.library.springboard.BaseFeatureType

class TrackMyHealthFragmentManager: MyChartWebViewFragmentManager(){

    override fun getReloadActions(): List<Any?> = listOf("com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED")

    override fun onPageError(fragment: MyChartWebViewFragment, action: String?) {
        // The app-foregrounded broadcast is ignored here.
        ("com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED" == action).takeIfTrue()?.let {
            return
        }

        // A page with no current URI or path is left as it is.
        val path: String = fragment.currentUri?.path ?: return
        // The page path comes after the site's own prefix, so it is looked for anywhere in the
        // path, ignoring case; only connection-details pages reload after an error.
        if (path.contains("/app/track-my-health/connection-details", ignoreCase = true)) {
            fragment.reloadPage()
        }
    }

    override fun onReloadRequested(fragment: MyChartWebViewFragment, reloadReason: String) {
        super.onReloadRequested(fragment, reloadReason)
        // Account info is only requested when health links is enabled, and only when the fragment
        // is a TrackMyHealthFragment.
        if (BaseFeatureType.HEALTH_LINKS.isFeatureEnabled) {
            (fragment as? TrackMyHealthFragment)?.requestAccountInfo()
        }
    }

    companion object {
        private const val DEVICE_PLATFORM = "devicePlatform"

        fun getDevicePlatform(): String {
            return DEVICE_PLATFORM
        }
    }
}
