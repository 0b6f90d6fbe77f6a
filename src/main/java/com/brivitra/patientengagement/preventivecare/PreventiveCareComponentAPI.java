package com.brivitra.patientengagement.preventivecare;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IPreventiveCareComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * This API represents the preventive care WebViewFragment used
 * by external components to present preventive care to a user.
 */
public class PreventiveCareComponentAPI implements IPreventiveCareComponentAPI {

    /**
     * Resolves the screen title, preferring the organization's custom string and falling back to
     * the bundled resource.
     */
    private String getPreventiveCareTitle(Context context) {
        String title = "";
        if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            title = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.PREVENTIVE_CARE);
        }

        // A blank or missing custom string (no organization context, or no organization) falls
        // back to the default title, so the result is never blank from the organization path.
        if (StringUtils.isBlank(title)) {
            title = context.getResources().getString(R.string.wp_preventivecare_activity_title);
        }
        return title;
    }

    @Override
    public MyChartWebViewFragment getPreventiveCareWebFragment(PatientContext patientContext, Context context) {
        // The same patient context is passed for both context arguments; "preventivecare" selects
        // the web activity to load.
        MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, "preventivecare", null);
        // The manager carries the patient context so workflow links from the page can be handled
        // after the fragment is recreated.
        return MyChartWebViewFragment.newInstance(args, new PreventiveCareWebViewFragmentManager(patientContext), getPreventiveCareTitle(context), MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public ComponentAccessResult getPreventiveCareAccess(PatientContext patientContext) {
        // Checks run in order, so an unauthenticated context reports NOT_AUTHENTICATED even if
        // security or server features are also missing.
        IPEOrganization org = patientContext.getOrganization();
        IPEPatient pat = patientContext.getPatient();

        //Validate there is a user logged into the org for which the patientContext was made
        if (org == null || pat == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        //Validate patient has all security points necessary to access this component
        if (!pat.hasSecurityPoint("HEALTHREMINDERS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        //Validate organization has all the features needed to access this component
        if (!org.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
