/*
 * Supplies the documents component's entry points. It decides whether a patient may use the
 * documents feature, and it builds web view fragments that load the document center pages. Each
 * fragment is paired with a MyDocumentsWebViewFragmentManager. That manager's saved state holds
 * the patient context and, for encounter launches, the encounter context. The manager reads them
 * back in its lifecycle callbacks.
 */
package com.brivitra.patientengagement.mydocuments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyDocumentsComponentAPI implements IMyDocumentsComponentAPI {

    /**
     * Prefers the organization's custom MyDocuments string. It falls back to the bundled activity
     * title when no organization context or organization is set, or when the custom string is
     * blank.
     */
    private String getMyDocumentsTitle(Context context) {
        String title = "";
        if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            title = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.MyDocuments);
        }

        if (StringUtils.isBlank(title)){
            title = context.getResources().getString(R.string.wp_mydocuments_activity_title);
        }
        return title;
    }

    @Nullable
    @Override
    public Fragment getDocumentsFragment(@NonNull EncounterContext encounterContext, Context context, String title, boolean launchedFromNow) {
        // EncounterContext is assignable to both UserContext and PatientContext, so the one object
        // fills all three context slots of the web args.
        UserContext userContext = encounterContext;
        PatientContext patientContext = encounterContext;
        IPEEncounter encounter = encounterContext.getEncounter();
        // With no encounter there is no csn or uci to send, so no fragment is built and the caller
        // gets null.
        if(encounter == null){
            return null;
        }
        String csn = encounter.getIdentifier();
        String uci = encounter.getContactSerialNumber();

        // Both values travel to the web page as named parameters: the encounter's identifier as
        // NowEncounterCSN and its contact serial number as NowEncounterUCI.
        List<Parameter> parameterList = new ArrayList<>();
        parameterList.add(new Parameter("NowEncounterCSN", csn));
        parameterList.add(new Parameter("NowEncounterUCI", uci));
        // pick the document center web activity for this launch
        String webAction = launchedFromNow ? "documentcenteradmission" : "documentcenter";
        MyChartWebArgs myChartWebArgs = new MyChartWebArgs(userContext, patientContext, encounterContext, webAction, parameterList);

        // The encounter context is saved under both manager keys, so the manager also treats it as
        // the patient context.
        MyDocumentsWebViewFragmentManager fragmentManager = new MyDocumentsWebViewFragmentManager();
        fragmentManager.setEncounterContext(encounterContext);
        fragmentManager.setPatientContext(encounterContext);
        // Uses the caller's title as given and shows no button, unlike the list fragment, which
        // looks up its own title and uses CLOSE.
        return MyChartWebViewFragment.newInstance(myChartWebArgs, fragmentManager, title, MyChartWebViewFragment.ButtonStyle.NONE);
    }

    /**
     * Checks run in a fixed order, and the first failure decides the result. A missing
     * organization or patient gives NOT_AUTHENTICATED before the MO_MY_DOCUMENTS feature flag
     * (MISSING_SERVER_UPDATE) is checked, and only then the MYDOCUMENTS security point
     * (MISSING_SECURITY).
     */
    @Override
    public ComponentAccessResult getDocumentsAccess(PatientContext patientContext) {
        IPEOrganization organization = patientContext.getOrganization();
        IPEPatient patient = patientContext.getPatient();
        if (organization == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!organization.isFeatureAvailable(SupportedFeature.MO_MY_DOCUMENTS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else if (!patient.hasSecurityPoint("MYDOCUMENTS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
    }

    @Nullable
    @Override
    public Fragment getDocumentsListFragment(@NonNull PatientContext patientContext, Context context) {
        // The patient context fills both the user and patient slots, with no encounter and a null
        // parameter list, so the plain document center page is loaded.
        MyChartWebArgs documentCenterWebArgs = new MyChartWebArgs(
                patientContext, patientContext, "documentcenter", null);
        // Only the patient context is saved, so the manager's encounter-only steps (tutorial and
        // the Now notification) stay inactive.
        MyDocumentsWebViewFragmentManager fragmentManager = new MyDocumentsWebViewFragmentManager();
        fragmentManager.setPatientContext(patientContext);
        return MyChartWebViewFragment.newInstance(documentCenterWebArgs, fragmentManager,
                getMyDocumentsTitle(context), MyChartWebViewFragment.ButtonStyle.CLOSE);
    }
}
