/*
 * Customizes the document center web view. It turns workflow URIs that name a document into deep
 * links to an attachment viewer, and it reacts to fragment lifecycle events. The setters store the
 * patient and encounter contexts in the inherited saved state. onPageFinished and onStart copy
 * them into fields, and handleWorkflowUri reads the patientContext field. When an encounter is
 * present, a tutorial is loaded and started, and onStop stops it. Refresh requests notify the Ref
 * component and, for encounters, the Now component.
 */
package com.brivitra.patientengagement.mydocuments;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MyDocumentsWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * Keys under which the setters write into the inherited saved state and from which the
     * callbacks read back.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "MyDocumentsWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PATIENT_CONTEXT = "MyDocumentsWebViewFragmentManager.KEY_PATIENT_CONTEXT";

    /*
     Notifies the MyChart Ref component and, when an encounter context is saved, the MyChart Now component
     about the consents workflow.
     @param fragment The fragment that will be used
     */
    private void notifyConsentComponents(MyChartWebViewFragment fragment) {
        // create reference for context
        Context context = fragment.getContext();

        // Read directly from the saved state, not from the encounterContext field, so it reflects
        // whatever the setter stored.
        EncounterContext encounterContext = getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);
        // Both notifications need a Context, so a fragment without one skips them entirely.
        if (context == null) { return; }

        // The null check skips the alert refresh when the provider returns no Ref API.
        IMyChartRefComponentAPI chartRefCompAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (chartRefCompAPI != null) {
            chartRefCompAPI.refreshPatientAlerts(context);
        }

        // Only encounter-based launches reopen Now for that encounter, passing the WB_CONSENTS
        // string.
        if (encounterContext != null) {
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null) {
                myChartNowComponentAPI.showMyChartNowForEncounter(context, encounterContext, "WB_CONSENTS");
            }
        }
    }

    @Override
    public boolean handleWorkflowUri(MyChartWebViewFragment fragment, Uri workflowUri, boolean isOpeningNativeView) {
        // Falls back to the base handling when no deep link API is returned or the patient field
        // holds no patient.
        IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        IPEPatient patient = patientContext.getPatient();
        if (deepLinkAPI == null || patient == null) {
            return super.handleWorkflowUri(fragment, workflowUri, isOpeningNativeView);
        }
        // dcsid selects the document; docExt is forwarded as dcsExt only when it is not blank.
        // Example: dcsid=5&docExt=TIF gives the map {dcsId=5, dcsExt=TIF}.
        String dcsId = workflowUri.getQueryParameter("dcsid");
        String attachmentExtension = workflowUri.getQueryParameter("docExt");
        if(dcsId != null){
            Map<String,String> params = new HashMap<>();
            params.put("dcsId",dcsId);
            if(!StringUtils.isBlank(attachmentExtension)){
                params.put("dcsExt",attachmentExtension);
            }
            // get the organization to check whether it is licensed to open TIFF attachments
            IPEOrganization org = patientContext.getOrganization();
            String deepLink;
            //if org and extension are set, check to see if tiff file.
            if(org != null && ("tiff".equalsIgnoreCase(attachmentExtension) || "tif".equalsIgnoreCase(attachmentExtension)) && org.getHasAcordexLicense()) {
                deepLink = deepLinkAPI.createDeepLink(DeepLinkFeatureIdentifier.TIFF_ATTACHMENT,params).getUrl();
            }else {
                deepLink = deepLinkAPI.createDeepLink(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT, params).getUrl();
            }
            // The router gets the patient's WPRID and, when the web args name an external
            // organization, that organization's id as RemoteOrgId. Routing also carries the
            // SwitchPersonContext option.
            Map<DeepLinkParam, String> deepLinkParams = new HashMap<>();
            if (patientContext.getPatient() != null) {
                deepLinkParams.put(DeepLinkParam.WprId, patientContext.getPatient().getWPRID());
            }

            if (fragment.getWebArgs() != null && fragment.getWebArgs().getOrganizationInfo() != null && fragment.getWebArgs().getOrganizationInfo().isExternal()) {
                deepLinkParams.put(DeepLinkParam.RemoteOrgId, fragment.getWebArgs().getOrganizationInfo().getOrganizationID());
            }
            Set<DeepLinkOption> deepLinkOptions = new HashSet<>();
            deepLinkOptions.add(DeepLinkOption.SwitchPersonContext);
            deepLinkAPI.routeDeepLink(fragment.getContext(), deepLink, deepLinkParams, deepLinkOptions);
            // Returning true marks the URI as handled, so the base class never sees document
            // links.
            return true;
        }else {
            // URIs without a dcsid parameter get the base handling.
            return super.handleWorkflowUri(fragment, workflowUri, isOpeningNativeView);
        }

    }

    /**
     * method to set the encounter context
     *
     * @param encounterContext encounter context to set
     */
    public void setEncounterContext(EncounterContext encounterContext) {
        // Only the saved state is written here; the encounterContext field is filled later from
        // it.
        getSavedState().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }

    /**
     * method to set the patient context
     *
     * @param patientContext context to set
     */
    public void setPatientContext(PatientContext patientContext) {
        getSavedState().putParcelable(KEY_PATIENT_CONTEXT, patientContext);
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        return false;
    }

    /**
     * Field copies of the saved contexts; they stay null until onPageFinished or onStart loads
     * them.
     */
    private EncounterContext encounterContext = null;
    private PatientContext patientContext = null;

    /**
     * Stays null for patient-only launches; onStop still passes it to stopTutorial.
     */
    private PETutorialUIModel tutorialModel = null;

    // Loads the saved contexts and, for an encounter, its tutorial
    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);

        // Every page finish reloads the encounter, then creates and starts a new tutorial,
        // replacing any earlier model in the field.
        if (getSavedState().containsKey(KEY_ENCOUNTER_CONTEXT) && getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT) != null) {
            encounterContext = getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);
            tutorialModel = PETutorialController.loadTutorial(fragment.getContext(), R.raw.mydocuments_tutorial, encounterContext);
            PETutorialController.startTutorial(tutorialModel, fragment);
        }

        // Copied only when a non-null context was saved; otherwise the field keeps its current
        // value.
        if (getSavedState().containsKey(KEY_PATIENT_CONTEXT) && getSavedState().getParcelable(KEY_PATIENT_CONTEXT) != null) {
            patientContext = getSavedState().getParcelable(KEY_PATIENT_CONTEXT);
        }
    }

    @Override
    public void onRefreshRequested(MyChartWebViewFragment fragment) {
        super.onRefreshRequested(fragment);

        // Runs after the base refresh handling, so the other components are told once the base
        // class has finished.
        notifyConsentComponents(fragment);
    }

    @Override
    public void onStop(MyChartWebViewFragment fragment) {
        super.onStop(fragment);

        // Stops the model loaded by the most recent page finish.
        PETutorialController.stopTutorial(tutorialModel);
    }

    // Restores missing contexts from the saved state and starts the encounter tutorial
    @Override
    public void onStart(MyChartWebViewFragment fragment) {
        super.onStart(fragment);

        Context context = fragment.getContext();

        // Fills only fields that are still null, so contexts already loaded are kept.
        if (encounterContext == null) {
            encounterContext = getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        if (patientContext == null) {
            patientContext = getSavedState().getParcelable(KEY_PATIENT_CONTEXT);
        }

        // Fields are restored even without a Context; only the tutorial restart is skipped.
        if (context == null) { return; }

        if (encounterContext != null) {
            // Reuses the model from the last onPageFinished, which is still null if no page has
            // finished yet.
            PETutorialController.startTutorial(tutorialModel, fragment);
        }
    }
}
