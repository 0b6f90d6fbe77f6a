/*
 * When the account settings web view resumes, this sends a refresh broadcast and reloads web
 * views, then runs the base resume handling.
 */
package epic.mychart.android.library.accountsettings

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * A [MyChartWebViewFragmentManager] that reloads My Account Settings data when the web view resumes.
 */
internal class AccountSettingsWebViewManager2 : MyChartWebViewFragmentManager() {
    override fun onResume(webViewFragment: MyChartWebViewFragment) {
        // Both steps are skipped when the fragment has no context, for example while detached, but
        // the base onResume still runs.
        webViewFragment.context?.also {
            BroadcastManager.sendBroadcast(
                it,
                "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS"
            )
            WebViewUtil.reloadWebViews(it)
        }
        super.onResume(webViewFragment)
    }
}
