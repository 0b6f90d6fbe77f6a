/*
 * Builds the web view fragment for the upcoming orders page and decides whether the current
 * patient may open it. The fragment is made from MyChartWebArgs for the "upcomingorders" page,
 * with UpcomingOrdersWebViewFragmentManager handling the links inside it. The access check looks
 * at the session, then the security point, then server support.
 */
package com.brivitra.patientengagement.upcomingorders;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IUpcomingOrdersComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import java.util.ArrayList;

public class UpcomingOrdersComponentAPI implements IUpcomingOrdersComponentAPI {

    @Override
    public MyChartWebViewFragment getUpcomingOrdersWebFragment(@NonNull final PatientContext patientContext, @NonNull Context context, @Nullable String additionalQueryParams) {
        // Params stays null when there are no extra query parameters, so only the page name is
        // passed on.
        ArrayList<Parameter> params = null;
        if (additionalQueryParams != null) {
            params = new ArrayList<>();
            // The whole additionalQueryParams string becomes the value of one "ordid" parameter;
            // it is not split into several parameters.
            params.add(new Parameter("ordid", additionalQueryParams));
        }

        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(patientContext, patientContext, "upcomingorders", params),
                new UpcomingOrdersWebViewFragmentManager(patientContext),
                context.getString(R.string.wp_upcoming_orders_title),
                MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public ComponentAccessResult getUpcomingOrdersAccess(@NonNull PatientContext patientContext) {
        IPEOrganization organization = patientContext.getOrganization();
        IPEPatient patient = patientContext.getPatient();
        // The checks run in order, so a missing organization or patient is reported before any
        // missing security point or server feature.
        if(organization == null || patient == null){
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if(!patient.hasSecurityPoint("UPCOMINGORDERS")){
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if(!organization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)){
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
