/*
 * Adds encounter behavior to a web view fragment manager for after-visit summary pages.
 * newInstance stores the EncounterContext in the inherited savedState Bundle, and onPageFinished
 * copies it into encounterContext. Only after that copy do the other two overrides see the
 * context. handleDeepLink adds the encounter identifier to avs-pdf deep links, and
 * onRefreshRequested opens the ComponentAPIKey.MyChartNow view for the encounter.
 */
package com.brivitra.patientengagement.visits

import android.os.Bundle
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.EncounterContext

internal class AvsFragmentManager : MyChartWebViewFragmentManager() {

    companion object {
        private const val KEY_ENCOUNTER_CONTEXT = "KEY_ENCOUNTER_CONTEXT"

        fun newInstance(context: EncounterContext?): AvsFragmentManager {
            val savedState = Bundle()
            savedState.putParcelable(KEY_ENCOUNTER_CONTEXT, context)

            val manager = AvsFragmentManager()
            manager.savedState = savedState
            return manager
        }
    }

    private var encounterContext: EncounterContext? = null

    override fun onPageFinished(fragment: MyChartWebViewFragment) {
        super.onPageFinished(fragment)
        // This is read on every finished page, not at construction, so a deep link or refresh
        // handled before the first page finishes sees a null encounterContext.
        encounterContext = savedState.getParcelable(KEY_ENCOUNTER_CONTEXT)

    }

    override fun handleDeepLink(
        fragment: MyChartWebViewFragment,
        deepLink: IDeepLink,
        info: PEOrganizationInfo?
    ) {
        // The prefix match ignores case. The parameter is added with "&", so a URL ending in ?id=7
        // with encounter identifier 123 becomes ...?id=7&nowEncounterCSN=123. A null context or
        // encounter adds the text null.
        if (deepLink.url.startsWith("epichttp://avs-pdf",true)) {
            super.handleDeepLink(
                fragment,
                deepLink.withUrl(
                    deepLink.url + "&nowEncounterCSN=${encounterContext?.encounter?.identifier}"
                ),
                info
            )
        } else {
            super.handleDeepLink(fragment, deepLink, info)
        }
    }

    override fun onRefreshRequested(fragment: MyChartWebViewFragment) {
        super.onRefreshRequested(fragment)

        // The local copy lets the null check smart-cast the mutable property. A refresh reopens
        // the encounter view only once a context has been read, and nothing happens if that API is
        // not registered.
        val encounterContext = encounterContext
        if(encounterContext != null ){
            val myChartNow: IMyChartNowComponentAPI? =
                ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
            myChartNow?.showMyChartNowForEncounter(fragment.context, encounterContext, "WB_AVS")

        }
    }
}
