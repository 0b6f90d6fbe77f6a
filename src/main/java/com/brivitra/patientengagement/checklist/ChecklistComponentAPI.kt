/*
 * Builds the checklist web view fragment for an encounter and reports whether an encounter context
 * allows access to it. getChecklistFragment puts the encounter's identifier and contact serial
 * number into web arguments for the "checklist" page. It pairs those arguments with a
 * ChecklistWebFragmentManager that carries the same context for the tutorial. checkAccess looks
 * only at whether a patient and an organization are present.
 */
package com.brivitra.patientengagement.checklist

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IChecklistComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import java.util.Locale

class ChecklistComponentAPI : IChecklistComponentAPI {
    override fun getChecklistFragment(
        encounterContext: EncounterContext,
        activityTitle: String,
        buttonStyle: MyChartWebViewFragment.ButtonStyle,
    ): Fragment? {
        // Without an encounter there is no identifier to send, so no fragment is built and the
        // caller gets null.
        val encounter = encounterContext.encounter ?: return null

        val parameters: ArrayList<Parameter> = ArrayList()
        // Lowercasing with Locale.ROOT gives the same key, "nowencountercsn", whatever the device
        // locale is.
        parameters.add(Parameter("NowEncounterCSN".lowercase(Locale.ROOT), encounter.identifier))
        parameters.add(Parameter("NowEncounterUCI".lowercase(Locale.ROOT), encounter.contactSerialNumber))
        val args = MyChartWebArgs(
            encounterContext,
            encounterContext,
            encounterContext,
            "checklist",
            parameters
        )

        // The manager gets the same context, so it can read it back from its saved state when the
        // page loads.
        return MyChartWebViewFragment.newInstance(
            args,
            ChecklistWebFragmentManager.newInstance(encounterContext),
            activityTitle,
            buttonStyle
        )
    }

    override fun checkAccess(encounterContext: EncounterContext): ComponentAccessResult {
        val orgSession = encounterContext.organization
        val patient = encounterContext.patient
        // Both values must be non-null; missing either one is reported as NOT_AUTHENTICATED.
        return if (patient != null && orgSession != null) {
            ComponentAccessResult.ACCESS_ALLOWED
        } else {
            ComponentAccessResult.NOT_AUTHENTICATED
        }
    }

    companion object
}
