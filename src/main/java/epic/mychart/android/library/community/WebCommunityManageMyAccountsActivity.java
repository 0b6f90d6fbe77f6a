/*
 * Hosts the manage-linked-accounts web workflow in a JavaScript web view. parseIntent builds the
 * query parameters and opens the communitymanage web session. shouldOverrideLoad then routes each
 * navigation through redirects, async-update tracking, epichttp deep links, logout detection,
 * workflow handling and launch-in-browser links. A receiver registered in onCreate and removed in
 * onDestroy reloads the page when the refresh banner reports a non-loading state. On workflow
 * completion the activity broadcasts updates, shows the community alert, logs out, enables logout
 * detection and optionally shows a toast. Both patient index and access mode depend on whether the
 * organization offers the home page feature.
 */
package epic.mychart.android.library.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.IntentCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Displays a webpage for Link My Accounts activities that aren't the initial setup.
 */
public class WebCommunityManageMyAccountsActivity extends JavaScriptWebViewActivity {
    /**
     * Becomes true only in onWorkflowCompleteAndClose, after logoutAndExit; isLogoutUrl returns
     * false before that.
     */
    private boolean initialLoadDone = false;
    // Flag to determine whether to show a toast when the activity window is finished and closing.
    private boolean showToastOnClose = false;
    /**
     * Set in parseIntent from the intent, defaulting to the manage-my-account context; used to
     * build the deep link recorded when an org starts updating.
     */
    protected DeepLinkFeatureIdentifier communityUpdateContextUrl;

    // Reloads the page when the community refresh banner is updated
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        // Acts only on URLs without a query. A URL ending in /Community/Manage becomes
        // /Community/Manage?showDXROrgInMO=1&tab=linked&canLaunchLinkInBrowser=1, a
        // /Community/UpdateData page is reloaded as is, and any URL with a query is left alone.
        private void reloadForUrl(final String url) {
            Uri uri = Uri.parse(url);
            if (url.contains("/Community/Manage") && uri.getQuery() == null) {
                webView.loadUrl(url + "?showDXROrgInMO=1&tab=linked&canLaunchLinkInBrowser=1");
            }
            else if (url.contains("/Community/UpdateData") && uri.getQuery() == null) {
                webView.reload();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = BroadcastGlobalsKt.getBroadcastAction(intent);
            if ("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER".equals(actionName)) {
                CommunityDataSourceRefreshView.CommunityDataRefreshInfo refreshInfo = IntentCompat.getParcelableExtra(intent, "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO", CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);
                // A missing info object counts as finished, so only a LOADING status skips the
                // reload; a null current URL also skips it.
                if (refreshInfo == null || refreshInfo.getStatus() != CommunityDataSourceRefreshView.CommunityDataRefreshStatus.LOADING) {
                    Optional.ofNullable(webView.getUrl()).ifPresent(s -> reloadForUrl(s));
                }
            }
        }
    };

    /**
     * Create an intent for a new instance of this activity.
     * @param callingActivity The activity that will start the new instance.
     * @return The intent for a new instance of this activity.
     */
    public static Intent createIntent(@NonNull final Context callingActivity) {
        return new Intent(callingActivity, WebCommunityManageMyAccountsActivity.class);
    }

    /**
     * Create an intent for a new instance of this activity.
     * @param callingActivity The activity that will start the new instance.
     * @param showToastOnClose Whether to show a toast when the activity closes.
     * @return The intent for a new instance of this activity.
     */
    public static Intent createIntentWithToast(@NonNull final Context callingActivity,
                                               boolean showToastOnClose) {
        Intent intent = createIntent(callingActivity);
        // Read back in parseIntent, with false as the default.
        intent.putExtra("showToastWhenClose", showToastOnClose);
        return intent;
    }

    /**
     * Creates the intent for when the user is trying to add an Org
     * @param context The context that will start the new instance.
     * @param communityContext the context from which the Community functionality is launched
     * @return the Intent created
     */
    public static Intent createLinkOrgIntent(Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext communityContext){
        // communityContext must be non-null. Its value is stored as a Serializable and cast back
        // to DeepLinkFeatureIdentifier in parseIntent, and the linkOrg flag adds tab=linked to the
        // page request.
        Intent intent = new Intent(context, WebCommunityManageMyAccountsActivity.class);
        intent.putExtra("linkOrg", true);
        intent.putExtra("communityUpdateContextURL", communityContext.getValue());
        return intent;
    }

    @Override
    protected void onWorkflowCompleteAndClose(@Nullable Uri urlParsed) {
        // The order is: optional refresh broadcast, connection update broadcast, alert, then
        // logout. Only after that does initialLoadDone turn on, and the toast, if requested, comes
        // last.
        if(CommunityUtil.isH2GWorkflowUpdateEnabled()) {
            CommunityUtil.sendRefreshR2D2Broadcast(this);
        }
        CommunityUtil.sendConnectionUpdateBroadcast(this);
        CommunityUtil.showCommunityActiveAlert(this);
        this.logoutAndExit();
        initialLoadDone = true;
        if (this.showToastOnClose) {
            Toast.makeText(this, getString(R.string.wp_community_onboarding_go_to_link_my_accounts), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void handleWorkflowUrl(String url)
    {
        super.handleWorkflowUrl(url);
        // Each call reports a true result after the base handling, whatever the URL.
        finishWithResult(true);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected int getPatientIndex()
    {
        OrganizationContext userContext = ContextProvider.getInstance().getOrganizationContext();

        // The home page feature selects the base patient index; otherwise it falls back to -1 for a
        // self account or 0.
        if (userContext != null && userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            return super.getPatientIndex();
        }

        return Session.isSelfAccount() ? -1 : 0;
    }

    @Override
    protected boolean isPatientAccessMode()
    {
        // Returns true exactly when getPatientIndex does not take the base patient index.
        OrganizationContext userContext = ContextProvider.getInstance().getOrganizationContext();

        // Like getPatientIndex, a missing organization counts as lacking the home page feature.
        return userContext == null || userContext.getOrganization() == null || !userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
    }

    @Override
    protected void showHelp() {
        // Passing 0 as the description makes onboarding skip setting its subtitle.
        Intent myIntent = CommunityOnboardingActivity.createOnboardingIntent(this,
                R.string.wp_community_onboarding_title_generic, 0);
        this.startActivity(myIntent);
    }

    @Override
    protected void onSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.wp_community_untrusted_ssl_certificate_title)
                .setMessage(R.string.wp_community_untrusted_ssl_certificate_body_text)
                .setPositiveButton(R.string.wp_generic_close, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int which)
                    {
                        // Only closes the dialog.
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected boolean isExternalUrl(String url) {
        return false;
    }

    @Override
    protected boolean isLogoutUrl(String url)
    {
        return initialLoadDone && super.isLogoutUrl(url);
    }

    @Override
    protected void onInitialize() {
        this.setTitle(titleOverride);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed in onDestroy, so the receiver lives as long
        // as the activity.
        BroadcastManager.registerReceiver(this, refreshReceiver, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
    }

    @Override
    protected void onDestroy() {
        BroadcastManager.unregisterReceiver(this, refreshReceiver);
        IAuthenticationComponentAPI authComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authComponentAPI != null) {
            // When the authentication component is registered, asks it to fetch full feature
            // access information with no callback before teardown.
            authComponentAPI.getFullFeatureAccessInformation(this.getApplicationContext(), null);
        }
        super.onDestroy();
    }

    @Override
    protected void parseIntent(Intent intent) {
        // A null intent leaves the page unloaded and every field at its default.
        if (intent == null) {
            return;
        }

        // Without the 2019 new-connection-alert feature the button type becomes 3; otherwise it
        // keeps the inherited value.
        if(!Session.hasFeatures2019(AuthenticateResponse.Available2019Features.NewCommunityConnectionAlert)) {
            buttonType = 3;
        }

        showToastOnClose = intent.getBooleanExtra("showToastWhenClose", false);
        titleOverride = getString(R.string.wp_community_link_my_accounts_title);

        loadingContainer = this.findViewById(R.id.Loading_Container);
        boolean linkNewOrg = intent.getBooleanExtra("linkOrg", false);

        communityUpdateContextUrl = (DeepLinkFeatureIdentifier) intent.getSerializableExtra("communityUpdateContextURL");
        if(communityUpdateContextUrl == null){
            communityUpdateContextUrl = IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT.getValue();
        }

        ArrayList<Parameter> params;
        // Incoming parameters are kept, each value replaced by its encoded form. The fixed
        // parameters below are always appended, even when a caller already supplied the same name.
        if(intent.hasExtra("queryparameters") && (params = intent.getParcelableArrayListExtra("queryparameters")) !=null && !params.isEmpty()){
            for (Parameter param: params) {
                param.setValue(param.getEncodedValue());
            }
        } else {
            params = new ArrayList<>();
        }
        params.add(new Parameter("showDXROrgInMO", "1"));
        params.add(new Parameter("canLaunchLinkInBrowser", "1"));
        if (linkNewOrg) {
            params.add(new Parameter("tab", "linked"));
        }

        IMyChartRefComponentAPI refComponent = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // Set to 1 only when the MyChartRef component exists and reports a passcode; otherwise it
        // stays 0. For example, linkOrg with a passcode sends showDXROrgInMO=1,
        // canLaunchLinkInBrowser=1, tab=linked and mobileHasDynamicAccessList=1 after any caller
        // parameters.
        String isPassCodeSet = "0";
        if (refComponent != null && refComponent.isPasscodeSet(this)) {
            isPassCodeSet = "1";
        }

        params.add(new Parameter("mobileHasDynamicAccessList",isPassCodeSet));
        loadWebSessionForOrg("communitymanage", params, true,  this.getPatientIndex());
    }

    @Override
    protected boolean shouldOverrideLoad(WebView view, String url) {
        if (url == null) {
            return false;
        }

        // A handled redirect consumes the navigation before any other check runs.
        if(handleRedirect(url)){
            return true;
        }

        Uri uri = Uri.parse(url);

        // With async loading enabled, a linkedFhirOrgId in the URL marks that org as updating,
        // stores a deep link back to this context, starts the status manager if it is idle and
        // resets its last update ID to -1.
        if(Session.hasFeatures2019(AuthenticateResponse.Available2019Features.H2GPP_ASYN_LOADING)){
            String linkedFhirOrgId = uri.getQueryParameter("linkedFhirOrgId");

            if(!StringUtils.isBlank(linkedFhirOrgId)){

                String deepLink =  CommunityUtil.buildCommunityDeepLink(communityUpdateContextUrl, Session.getCurrentAccountId(), Session.getServer().getOrgId());

                CommunityUtil.updateUpdatingPref(this, true, linkedFhirOrgId, deepLink);

                //start CommunityStatusManager if needed
                CommunityStatusManager.refreshIfIdle(this);
                CommunityStatusManager.getInstance().setLastUpdateId("-1");
            }
        }

        // The scheme check ignores case. Without a deep-link component, the URL falls through to
        // normal handling.
        if (url.toLowerCase().startsWith("epichttp://")){
            IDeepLinkComponentAPI deepLinkComponent = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if(deepLinkComponent != null){
                deepLinkComponent.handleDeepLink(this, url);
                return true;
            }
        }

        didLoadOnce = true;
        // After a logout URL has been seen, the next navigation finishes the activity; workflow
        // handling runs only otherwise.
        if(isLogoutPage){
            this.finish();
        }
        else {
            isLogoutPage = isLogoutUrl(url);
            handleWorkflowUrl(url);
        }

        // if the url has a parameter launchInBrowser and it's set to 1, then we will open the URL in a browser
        // instead of loading the URL within the WebView
        String launchInBrowser = uri.getQueryParameter("launchInBrowser");
        // Only the exact value 1 opens the URL externally. This check runs after the workflow
        // handling above, so that handling still sees the URL.
        if(!StringUtils.isBlank(launchInBrowser) && "1".equals(launchInBrowser)) {
            WebUtil.openExternalLink(this, url);
            return true;
        }
        // Returning false lets the web view load the URL itself.
        return false;

    }

    @Override
    protected boolean isValidPage(String url)
    {
        return (CommunityUtil.isErrorUrl(url));
    }
}
