/*
 * Adapts the shared MyChart web view fragment manager for test results. A refresh first runs the
 * base class handling, then looks up component APIs through ComponentAPIProvider. Each lookup may
 * return null, and that step is then skipped. This manager always reports remote organizations as
 * enabled.
 */
package com.brivitra.patientengagement.testresults

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

/**
 * Test results web view manager that, on refresh, also refreshes the patient's alerts and the
 * MyChartNow encounter view.
 */
internal class TestResultsWebViewFragmentManager : MyChartWebViewFragmentManager() {

    override fun onRefreshRequested(webViewFragment: MyChartWebViewFragment) {
        super.onRefreshRequested(webViewFragment)
        initComponentApis(webViewFragment)
    }

    override fun isRemoteOrganizationEnabled(): Boolean {
        return true
    }

    /**
     * Returns early when the fragment has no Context, so neither API is called. The MyChartNow
     * call is made only when the fragment's web args carry an encounter context, and it passes the
     * fixed string WB_RESULTS along with that context.
     */
    private fun initComponentApis(webViewFragment: MyChartWebViewFragment) {
        val context = webViewFragment.context ?: return
        val iMyChartRefComponentAPI = ComponentAPIProvider.getProvider().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        iMyChartRefComponentAPI?.refreshPatientAlerts(context)

        val encounterContext = webViewFragment.webArgs.encounterContext
        if (encounterContext != null) {
            val iMyChartNowComponentAPI =
                ComponentAPIProvider.getProvider().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
            iMyChartNowComponentAPI?.showMyChartNowForEncounter(context, encounterContext, "WB_RESULTS")
        }
    }
}
