/*
 * Builds the web view fragment that shows an encounter's continuing care content, and decides
 * whether that content may be offered. getContinuingCareFragment passes the encounter's two
 * identifiers as lower-cased parameters, together with the "continuingcare" name, into
 * MyChartWebArgs and opens a MyChartWebViewFragment with a close button. checkEncounterAccess only
 * checks that an organization and a patient are present. The fragment method does not run that
 * check itself, so callers check access first.
 */
package com.brivitra.patientengagement.continuingcare;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;

import java.util.ArrayList;

/**
 * Entry points for the encounter's continuing care page.
 */
public class ContinuingCareComponentAPI implements IContinuingCareComponentAPI {

    @Override
    public Fragment getContinuingCareFragment(EncounterContext encounterContext, Context viewContext, String title) {
        // A missing encounter yields a null fragment.
        IPEEncounter encounter = encounterContext.getEncounter();
        if (encounter == null) {
            return null;
        }
        ArrayList<Parameter> parameters = new ArrayList<>();
        // Lower-casing gives the names "nowencountercsn" and "nowencounteruci"; toLowerCase uses
        // the default locale.
        parameters.add(new Parameter("NowEncounterCSN".toLowerCase(), encounter.getIdentifier()));
        parameters.add(new Parameter("NowEncounterUCI".toLowerCase(), encounter.getContactSerialNumber()));
        MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext,
                encounterContext,
                encounterContext,
                "continuingcare",
                parameters);
        return MyChartWebViewFragment.newInstance(webArgs,
                null,
                title,
                MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public ComponentAccessResult checkEncounterAccess(EncounterContext encounterContext) {
        IPEOrganization organization = encounterContext.getOrganization();
        IPEPatient patient = encounterContext.getPatient();
        // Both must be present; if either is null the result is NOT_AUTHENTICATED, and no other
        // ComponentAccessResult value is ever returned here.
        if (organization != null && patient != null) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }
}
