/*
 * Hosts a web page in a web view and keeps the device's health-data link in step with account info
 * loaded from the server. onCreate builds a sync job manager and registers a Health Connect
 * permission launcher, and both must exist before requestAccountInfo runs. The paired
 * TrackMyHealthFragmentManager calls requestAccountInfo on reload when the health links feature is
 * enabled. Loaded info is stored as current and reconciled by the job manager using the launcher,
 * and it may prompt a relink dialog.
 */
package epic.mychart.android.library.trackmyhealth

import android.content.DialogInterface
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.PermissionController

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment.ButtonStyle

import epic.mychart.android.library.customobjects.ServerResponse
import epic.mychart.android.library.dialogs.AlertDialogs
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.healthlinks.ExternalAccountInfo
import epic.mychart.android.library.healthlinks.ExternalAccountService
import epic.mychart.android.library.healthlinks.GoogleFitSyncJobManager
import epic.mychart.android.library.healthlinks.HealthConnectFlowsheetHelper

class TrackMyHealthFragment : MyChartWebViewFragment() {

    /**
     * Lateinit and set in onCreate; the account listener passes it to reconcileRows, so it must be
     * registered before any account info arrives.
     */
    private lateinit var launcher: ActivityResultLauncher<Set<String>>

    private lateinit var jobScheduler: GoogleFitSyncJobManager

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        jobScheduler = GoogleFitSyncJobManager(requireContext())
        // AndroidX requires result launchers to be registered before the fragment is started,
        // which is why this happens in onCreate; permission results go straight to the job
        // manager's handler.
        launcher = registerForActivityResult(
            PermissionController.createRequestPermissionResultContract(),
            jobScheduler.permissionResultHandler
        )
    }

    fun requestAccountInfo() {
        // Info already stored as current is reused, so the server is only asked when none is set.
        if (ExternalAccountInfo.getCurrent() != null) {
            return
        }

        // Health Connect is used when enabled; otherwise Google Fit is used.
        val platform = if (HealthConnectFlowsheetHelper.isHealthConnectEnabled(context)) {
            FlowsheetReadingExternalSource.HEALTH_CONNECT
        } else {
            FlowsheetReadingExternalSource.GOOGLE_FIT
        }

        ExternalAccountService.loadExternalAccountInfo(
            jobScheduler.linkedId ?: "",
            platform,
            accountListener,
        )
    }

    private val accountListener: ExternalAccountService.InfoCallback =
        object : ExternalAccountService.InfoCallback {
            override fun onInfoLoaded(info: ExternalAccountInfo) {
                ExternalAccountInfo.setCurrent(info)
                jobScheduler.unlinkDevice()
                jobScheduler.reconcileRows(info, this@TrackMyHealthFragment, launcher)
                // A relink is only offered when the server asks for one and the device is still
                // linked for that same source.
                if (info.requiresRelink() && jobScheduler.isLinkedFor(info.externalSource)) {
                    TrackMyHealthUtils.showRelinkDialog(context, info.externalSource, object : AlertDialogs.TwoButtonCallback {
                        override fun onPositiveClick(dialog: DialogInterface?, which: Int) {
                            webView?.reload()
                        }

                        override fun onNegativeClick(dialog: DialogInterface?, which: Int) {
                            val params = hashMapOf("trySignIn" to "true")
                            // Declining builds a health links deep link with trySignIn set to true
                            // and hands it to the manager.
                            val url = DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.HEALTH_LINKS, params)
                            manager?.handleDeepLink(this@TrackMyHealthFragment, url, organizationInfo)
                        }

                        override fun onDismiss(dialog: DialogInterface?) {}
                    })
                }
            }

            // On error, setCurrent is not called.
            override fun onError(response: ServerResponse?) {}
        }

    companion object {
        const val CONNECT_REQUEST_CODE = 8

        @JvmStatic
        fun newInstance(data: MyChartWebArgs?, launchUrl: String?,
                        buttonStyle: ButtonStyle, closable: Boolean,
                        enableRefresh: Boolean): TrackMyHealthFragment{
            val fragment = TrackMyHealthFragment()
            val args = Bundle()
            args.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", data)
            val fragmentMgr = TrackMyHealthFragmentManager()
            // The same manager instance is written into the arguments and assigned as the web view
            // manager.
            putManagerArgs(args, fragmentMgr, launchUrl, buttonStyle, closable, enableRefresh)
            fragment.arguments = args
            fragment.webViewManager = fragmentMgr
            return fragment
        }
    }
}
