/*
 * Decides whether the current patient may use the infection-status features, and builds the
 * matching views and fragments. getInfectionControlAccess is the shared gate: both fragment
 * getters return null unless it allows access, and getInfectionControlStatus adds proxy and
 * pre-login checks on top of it. The two view builders differ only in whether the shared
 * CovidStatusViewModel is scoped to a fragment or to an activity.
 */
package com.brivitra.patientengagement.infectioncontrol;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusFragment;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidWalletHostFragment;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.PreloginCovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.views.PreloginCovidStatusWidget;

public class InfectionControlComponentAPI implements IInfectionControlComponentAPI {

    /**
     * Checks run in order: a missing patient or organization first, then feature flags, then the
     * patient's security points. Without the always-on feature, access needs the status feature
     * and is refused only if the patient holds the deny point. With always-on, access needs the
     * explicit status point, and the deny point is not consulted.
     */
    @NonNull
    @Override
    public ComponentAccessResult getInfectionControlAccess(@NonNull PatientContext patientContext) {
        IPEPatient selectedPatient = patientContext.getPatient();
        IPEOrganization organization = patientContext.getOrganization();
        if (selectedPatient == null || organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else {
            if (!organization.isFeatureAvailable(SupportedFeature.COVID_STATUS_ALWAYS_ON)) {
                if (!organization.isFeatureAvailable(SupportedFeature.COVID_STATUS)) {
                    return ComponentAccessResult.MISSING_SERVER_UPDATE;
                } else if (selectedPatient.hasSecurityPoint("DENYINFECTIOUSDISEASESTATUS")) {
                    return ComponentAccessResult.MISSING_SECURITY;
                }
            } else if (!selectedPatient.hasSecurityPoint("COVIDSTATUS")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @NonNull
    @Override
    public View createInfectionControlView(
            @NonNull Context context,
            @NonNull Fragment fragment,
            @NonNull IAuthenticationComponentAPI.IPhonebookEntry entry,
            @NonNull IPETheme theme,
            @NonNull LiveModel liveModel) {
        PreloginCovidStatusWidget widget = new PreloginCovidStatusWidget(context);
        // A provider scoped to the fragment returns the same CovidStatusViewModel on repeated
        // calls for that fragment, so widgets built for it share one instance.
        CovidStatusViewModel covidStatusViewModel  = new ViewModelProvider(fragment).get(CovidStatusViewModel.class);
        PreloginCovidStatusViewModel preloginCovidStatusViewModel = null;

        // Any other LiveModel type is ignored, and the widget receives null.
        if(liveModel instanceof PreloginCovidStatusViewModel) {
            preloginCovidStatusViewModel = (PreloginCovidStatusViewModel) liveModel;
        }
        widget.initialize(fragment, covidStatusViewModel, entry, theme, preloginCovidStatusViewModel);
        return widget;
    }

    @Nullable
    @Override
    public Fragment getInfectionControlFragment(@Nullable PatientContext patientContext) {
        // A null context returns null before the access check, which needs a non-null context.
        if (patientContext != null && getInfectionControlAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return CovidWalletHostFragment.newInstance(patientContext);
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public View createInfectionControlActivityView(
            @NonNull Context context,
            @NonNull FragmentActivity activity,
            @NonNull IAuthenticationComponentAPI.IPhonebookEntry entry,
            @NonNull IPETheme theme,
            @NonNull LiveModel liveModel) {
        PreloginCovidStatusWidget widget = new PreloginCovidStatusWidget(context);
        // Same as the fragment variant, but the view model is scoped to the activity and shared by
        // every widget built for it.
        CovidStatusViewModel covidStatusViewModel  = new ViewModelProvider(activity).get(CovidStatusViewModel.class);
        PreloginCovidStatusViewModel preloginCovidStatusViewModel = null;

        if(liveModel instanceof PreloginCovidStatusViewModel) {
            preloginCovidStatusViewModel = (PreloginCovidStatusViewModel) liveModel;
        }
        widget.initialize(activity, covidStatusViewModel, entry, theme, preloginCovidStatusViewModel);
        return widget;
    }

    @Nullable
    @Override
    public Fragment getInfectionControlDetail(@Nullable PatientContext patientContext, @Nullable String workflowId) {
        // The detail fragment is subject to the same gate as getInfectionControlFragment, with
        // workflowId passed through unchanged, even when null.
        if (patientContext != null && getInfectionControlAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return CovidStatusFragment.newInstance(patientContext, workflowId);
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public ComponentAccessResult getInfectionControlStatus(@NonNull PatientContext patientContext) {
        // Status is stricter than access: a proxy gets MISSING_SECURITY even when access is
        // allowed.
        ComponentAccessResult result = getInfectionControlAccess(patientContext);
        if (result != ComponentAccessResult.ACCESS_ALLOWED) {
            return result;
        } else if (patientContext.isPatientProxy()) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        IPEOrganization organization = patientContext.getOrganization();
        // The pre-login feature must also be on. For example, with access allowed for a non-proxy
        // patient but this feature off, the result is MISSING_SERVER_UPDATE.
        if (organization.isFeatureAvailable(SupportedFeature.PRELOGIN_COVID_STATUS)) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }

        return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }
}
