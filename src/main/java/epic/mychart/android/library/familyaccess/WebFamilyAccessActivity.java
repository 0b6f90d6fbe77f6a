/*
 * Opens the family access web page in the JavaScript web view in patient access mode. parseIntent
 * sets the title and loading view, tells the web app whether a component passcode is set, starts
 * the "familyaccess" session and records the family access new-feature key. getPatientIndex picks
 * -1 or 0 from the organization's features and the account type. When the activity is destroyed it
 * asks the authentication component for full feature access information, and that callback
 * refetches personal preferences.
 */
package epic.mychart.android.library.familyaccess;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.personalize.PersonalPreferencesService;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for web based family access.
 */
public class WebFamilyAccessActivity extends JavaScriptWebViewActivity {
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        buttonType = 1;
        titleOverride = getString(R.string.wp_family_access_title);
        loadingContainer = findViewById(R.id.Loading_Container);

        List<Parameter> parameters = new ArrayList<>();

        IMyChartRefComponentAPI api = ComponentAPIProvider
                .getDefaultInstance()
                .getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // A missing MyChartRef component counts as no passcode.
        boolean isComponentPasscodeSet = api != null && api.isPasscodeSet(this);
        String isPasscodeSet = isComponentPasscodeSet ? "1" : "0";
        // The web app receives "1" when a passcode is set and "0" otherwise.
        parameters.add(new Parameter("mobileHasDynamicAccessList", isPasscodeSet));

        loadWebSession("familyaccess", parameters, true);
        // Runs each time the page is opened, after the session load has been requested.
        ThisDevice.setNewFeatureAlert(String.valueOf(IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess));
    }

    @Override
    protected boolean isPatientAccessMode()
    {
        return true;
    }

    //Patient access updates for a self account when the organization supports them, family access otherwise
    @Override
    protected int getPatientIndex(){
        OrganizationContext context = ContextProvider.getInstance().getOrganizationContext();
        // All four checks must pass for -1. A null context or organization, a missing feature or a
        // proxy account gives 0; for example, an organization with the feature viewed from a
        // non-self account gives 0.
        if (context != null && context.getOrganization() != null && context.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES) && Session.isSelfAccount())
            return -1;
        else
            return 0;
    }

    @Override
    protected void onInitialize()
    {
        setTitle(titleOverride);
    }


    @Override
    protected void onDestroy()
    {
        IAuthenticationComponentAPI api = ComponentAPIProvider
                .getDefaultInstance()
                .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (api != null) {
            // The request is started before super.onDestroy, and its callback keeps a reference to
            // this activity.
            api.getFullFeatureAccessInformation(getApplicationContext(),
                    hasFullFeatureAccess -> WebFamilyAccessActivity.this.handleFullFeatureAccess(hasFullFeatureAccess));
        }
        super.onDestroy();
    }

    private void handleFullFeatureAccess(Boolean hasFullFeatureAccess) {
        // Uses this activity as the context for the preference fetch.
        PersonalPreferencesService.PersonalPreferencesServiceHelper.fetchPreferences(this);
    }

    public static Intent createIntent(Context context)
    {
        // Carries no extras; parseIntent reads nothing specific from it.
        return new Intent(context, WebFamilyAccessActivity.class);
    }
}
