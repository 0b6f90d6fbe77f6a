/*
 * Builds the encounter-scoped requests web view fragment and decides whether the patient may open
 * it. The fragment's manager is created with the encounter context, so its tutorial can load.
 */
package com.brivitra.patientengagement.requests;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IRequestsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;

import java.util.ArrayList;

public class RequestsComponentAPI implements IRequestsComponentAPI {

    @Override
    public Fragment getRequestsFragment(EncounterContext encounterContext, Context viewContext, String title) {
        IPEEncounter pEEncounter = encounterContext.getEncounter();
        // Callers must handle a null fragment when the context has no encounter.
        if (pEEncounter == null) {
            return null;
        }
        ArrayList<Parameter> parameters = new ArrayList<>();
        // These are the same lowercased encounter parameters that the encounter questionnaire
        // fragment sends, "nowencountercsn" and "nowencounteruci".
        parameters.add(new Parameter("NowEncounterCSN".toLowerCase(), pEEncounter.getIdentifier()));
        parameters.add(new Parameter("NowEncounterUCI".toLowerCase(), pEEncounter.getContactSerialNumber()));
        MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext,
                encounterContext,
                encounterContext,
                "requests",
                parameters);
        RequestsWebViewFragmentManager fragmentManager = RequestsWebViewFragmentManager.create(encounterContext);
        // The button style is fixed here, unlike the questionnaire fragments, which choose it by
        // organization feature.
        return MyChartWebViewFragment.newInstance(webArgs,
                fragmentManager,
                title,
                MyChartWebViewFragment.ButtonStyle.FINISH_LATER);

    }

    @Override
    public ComponentAccessResult getEncounterRequestsAccess(EncounterContext encounterContext) {
        // Access needs an organization and a patient, plus the absence of the deny point. Unlike
        // the questionnaire checks, there is no server feature check.
        IPEOrganization organization = encounterContext.getOrganization();
        IPEPatient patient = encounterContext.getPatient();
        if (organization != null && patient != null) {
            if (patient.hasSecurityPoint("DENYBEDSIDEREQUESTS")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

}
