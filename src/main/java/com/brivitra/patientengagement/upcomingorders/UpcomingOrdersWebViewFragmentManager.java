/*
 * Handles web view workflow links and refresh requests for the upcoming orders page.
 * handleWorkflowUri first lets the base manager try the link. If the base manager does not handle
 * it, a "tickets" mode is turned into a scheduling deep link through the deep-link component API.
 * A refresh runs the base refresh and then registers the home page again through the home page API
 * when one is available.
 */
package com.brivitra.patientengagement.upcomingorders;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UpcomingOrdersWebViewFragmentManager extends MyChartWebViewFragmentManager {
    /**
     * Creates a manager with no patient context in its saved state.
     */
    public UpcomingOrdersWebViewFragmentManager() {
        super();
    }

    public UpcomingOrdersWebViewFragmentManager(@NonNull PatientContext patientContext) {
        super();
        // The patient context is kept in saved state under this key instead of in a field.
        getSavedState().putParcelable("UpcomingOrdersWebViewFragmentManager.ARGS_KEY_PATIENT_CONTEXT", patientContext);
    }

    @Override
    public boolean handleWorkflowUri(@NonNull MyChartWebViewFragment myChartWebViewFragment, @NonNull Uri uri, boolean isLaunchingNewFragment) {
        // The base manager gets the first chance at every URI; this class handles only what the
        // base manager leaves alone.
        if (super.handleWorkflowUri(myChartWebViewFragment, uri, isLaunchingNewFragment)) {
            return true;
        }
        String mode = uri.getQueryParameter("mode");
        // The mode check ignores case, so "Tickets" or "TICKETS" also open the scheduling deep
        // link.
        if(!StringUtils.isBlank(mode) && mode.equalsIgnoreCase("tickets")) {
            ComponentAPIProvider provider = ComponentAPIProvider.getDefaultInstance();
            IDeepLinkComponentAPI deepLinkApi = (IDeepLinkComponentAPI) provider.getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            // Without a registered deep-link API the URI is not consumed, and the method falls
            // through to return false.
            if(deepLinkApi != null) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("workflow", "ticket");
                // The ticket id is copied as is from the URI, so it is null when the query has no
                // tktId.
                parameters.put("tktId", uri.getQueryParameter("tktId"));
                // The organization id is added only when the fragment has organization info with a
                // non-blank id.
                if(myChartWebViewFragment.getOrganizationInfo() != null && !StringUtils.isBlank(myChartWebViewFragment.getOrganizationInfo().getOrganizationID())){
                    parameters.put("h2g_org_id", myChartWebViewFragment.getOrganizationInfo().getOrganizationID());
                }
                deepLinkApi.openDeepLink(myChartWebViewFragment.getContext(), deepLinkApi.createDeepLink(DeepLinkFeatureIdentifier.SCHEDULING, parameters));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRefreshRequested(@NonNull MyChartWebViewFragment myChartWebViewFragment) {
        // The base refresh runs first, and home page registration follows only when both a context
        // and the API exist.
        super.onRefreshRequested(myChartWebViewFragment);
        ComponentAPIProvider provider = ComponentAPIProvider.getDefaultInstance();
        IHomePageComponentAPI homePageApi = (IHomePageComponentAPI)provider.getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        Context context = myChartWebViewFragment.getContext();
        if(context != null && homePageApi != null){
            homePageApi.registerHomePage(context);
        }
    }
}
