package com.brivitra.patientengagement.onboarding

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI

/**
 * Button action that asks the MyChartRef component, if available, to launch its org selection.
 */
class OpenMyChartAction(val context: Context): () -> Unit {

    /**
     * Does nothing when no MyChartRef API is registered, because the call is skipped on a null
     * result.
     */
    fun openMyChart() {
        val myChartRefApi = ComponentAPIProvider.getApi(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )
        myChartRefApi?.launchOrgSelection(context)
    }

    /**
     * Lets this object be passed wherever a plain () -> Unit button action is expected.
     */
    override fun invoke() {
        openMyChart()
    }
}
