/*
 * Builds the pre-login COVID status widget, either hosted in a fragment or in an activity, and
 * reports whether that feature is enabled. Each method first takes the organization cached in
 * MyChartManager, loading it from the context and caching it when absent. It then asks the
 * Authentication component whether a PreloginCovidStatus restricted access token exists for that
 * organization's id.
 */
package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;

public class WPAPIInfectionControl {
    /**
     * Returns null when the Infection Control component is not registered, no organization can be
     * loaded, or no token exists for the organization.
     */
    public static View makePreloginCovidStatusWidget(Context context, Fragment fragment) {
        IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        WebServer org = MyChartManager.getOrganization();

        // The loaded server is written back so later calls reuse it. If loading yields null, null
        // is stored and the next call tries to load again.
        if (org == null) {
            org = WebServer.loadServer(context);
            MyChartManager.setOrganization(org);
        }

        // The null check on org must come before getOrgId is read below.
        if (infectionControlComponentAPI != null && org != null) {
            if (authenticationComponentAPI.hasRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, org.getOrgId())) {
                // The same organization is passed in two argument positions, with null as the
                // final argument.
                return infectionControlComponentAPI.createInfectionControlView(context, fragment, org, org, null);
            }
        }

        return null;
    }

    /**
     * Same checks as the fragment overload. It differs only in building the view through
     * createInfectionControlActivityView with the activity.
     */
    public static View makePreloginCovidStatusWidget(Context context, FragmentActivity activity) {
        IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        WebServer org = MyChartManager.getOrganization();

        if (org == null) {
            org = WebServer.loadServer(context);
            MyChartManager.setOrganization(org);
        }

        if (infectionControlComponentAPI != null && org != null) {
            if (authenticationComponentAPI.hasRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, org.getOrgId())) {
                return infectionControlComponentAPI.createInfectionControlActivityView(context, activity, org, org, null);
            }
        }

        return null;
    }

    private WPAPIInfectionControl() {
    }

    /**
     * The Authentication component is required here, as in the widget methods; with no
     * organization loaded the feature is reported as disabled.
     */
    public static boolean isPreloginCovidStatusEnabled(Context context) {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        WebServer org = MyChartManager.getOrganization();

        if (org == null) {
            org = WebServer.loadServer(context);
            MyChartManager.setOrganization(org);
        }

        // Returns before the token lookup, since getOrgId needs an organization.
        if (org == null) {
            return false;
        }

        // A true result does not ensure a widget. The widget methods also return null when the
        // Infection Control component is not registered.
        return authenticationComponentAPI.hasRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, org.getOrgId());
    }
}
