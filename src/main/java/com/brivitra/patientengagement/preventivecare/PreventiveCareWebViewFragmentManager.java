/*
 * Extends the base web view fragment manager for the preventive care page. It keeps the patient
 * context in saved state and turns workflow URIs whose mode is scheduling into a scheduling deep
 * link. It passes refreshes on to the home page component and re-creates the page's health
 * advisories script controller on every start after the first. The base class gets first say on
 * each workflow URI, so only URIs it declines reach the scheduling check.
 */
package com.brivitra.patientengagement.preventivecare;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.util.HashMap;

public class PreventiveCareWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * False until the first onStart runs; onStart then sets it, so only later starts run the
     * re-creation script.
     */
    private boolean initialized;

    public PreventiveCareWebViewFragmentManager() {
    }

    public PreventiveCareWebViewFragmentManager(PatientContext pc) {
        // The patient context is kept in the base class's saved state bundle under a fixed key
        // rather than in a field.
        getSavedState().putParcelable("PreventiveCareWebViewFragmentManager.ARGS_KEY_PATIENT_CONTEXT", pc);
        initialized = false;
    }

    @Override
    public boolean handleWorkflowUri(com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment webViewFragment, Uri workflowUri, boolean pageTransitionOccured) {
        if(super.handleWorkflowUri(webViewFragment, workflowUri, pageTransitionOccured))
        {
            return true;
        }

        String mode = workflowUri.getQueryParameter("mode");

        // The mode match ignores case, so mode=Scheduling also qualifies; any other mode, or none,
        // falls through to return false.
        if ("scheduling".equalsIgnoreCase(mode)) {
            IDeepLinkComponentAPI iDeepLinkComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (iDeepLinkComponentAPI == null) {
                // Without a deep link component the URI is reported as unhandled and the page
                // stays as it is.
                return false;
            }

            // For example mode=scheduling&dept=5 becomes the deep link query {dept=5,
            // dontEncryptTopic=1}; mode is dropped so it is not handed on to scheduling.
            HashMap<String, String> query = WebUtil.getQueryParams(workflowUri);
            query.remove("mode");
            query.put("dontEncryptTopic", "1");
            super.handleDeepLink(webViewFragment, iDeepLinkComponentAPI.createDeepLink(DeepLinkFeatureIdentifier.SCHEDULING, query), webViewFragment.getOrganizationInfo());

            // without mobilekeep the user is done with this page, so close it
            if (workflowUri.getQueryParameter("mobilekeep") == null) {
                // Only the presence of mobilekeep is checked, so even an empty mobilekeep= keeps
                // the page open.
                super.closeFragment(webViewFragment);
            }

            return true;
        }

        return false;
    }

    @Override
    public void onRefreshRequested(final MyChartWebViewFragment webViewFragment) {
        super.onRefreshRequested(webViewFragment);

        // Notify the home page component as well
        IHomePageComponentAPI iHomePageComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);

        Context context = webViewFragment.getContext();
        // If either value is missing, the home page registration is skipped; the base refresh
        // above has already run by then.
        if (context == null || iHomePageComponentAPI == null)
            return;

        iHomePageComponentAPI.registerHomePage(context);
    }

    @Override
    public void onStart(MyChartWebViewFragment webViewFragment) {
        // On the first start the flag is only set, so the page's own load creates the controller;
        // each later start replaces it through this script.
        if(initialized){
            // Re-create the health advisories controller on later starts
            webViewFragment.evaluateScript("_ = new Epic.PatientAccess.HealthAdvisories.HealthAdvisoriesController($afe.select(\"#hm-list-activity\"), \"\", true);", null);
        }
        initialized = true;
    }
}
