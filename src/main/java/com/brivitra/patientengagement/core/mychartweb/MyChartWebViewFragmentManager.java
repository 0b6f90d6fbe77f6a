package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.WebViewCrasher;

import java.util.List;

/**
 * Parent class for all MyChart Web View fragment managers.
 */
public class MyChartWebViewFragmentManager implements IRemoteOrganizationSupport {
    
    private Bundle _savedState;

    /**
     * Maps the moworkflow step of a URL to a callback. NONE and any unrecognized value do nothing,
     * so plain navigation URLs pass through without effect.
     */
    private void handleWorkflowStep(MyChartWebViewFragment fragment, Uri uri) {
        MyChartWebWorkflowStep step = MyChartWebWorkflowStep.fromUrl(uri);
        switch (step) {
            case COMPLETE:
                onWorkflowComplete(fragment);
                break;
            case COMPLETE_AND_CLOSE:
                completeWorkflowAndClose(fragment);
                break;
            default:
                break;
        }
    }

    /**
     * Only the moworkflow query parameter is checked, case-insensitively. A link without it yields
     * null, which never equals the literal, so it is not treated as complete-and-close.
     */
    private boolean isCompleteAndCloseLink(IDeepLink deepLink) {
        return MyChartWebWorkflowStep.fromUrl(Uri.parse(deepLink.getUrl())) == MyChartWebWorkflowStep.COMPLETE_AND_CLOSE;
    }

    private static void showToast(final Context context, final String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private static void showServerErrorToast(final Context context) {
        Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called with a URL from the MyChartWebView. Does nothing by default.
     *
     * @param fragment The manager's MyChartWebViewFragment
     * @param url      The URL
     */
    public void onUrlChanged(MyChartWebViewFragment fragment, String url) {
    }

    /**
     * Runs an async action and notifies the listener when it completes.
     * This implementation completes immediately.
     *
     * @param fragment      The current MyCharWebViewFragment
     * @param onCompleteListener    Action to be executed upon completion of the async action
     */
    public void runAsyncAction(MyChartWebViewFragment fragment,
                               MyChartWebViewFragment.OnAsyncActionCompleteListener<Void> onCompleteListener) {
        // Completes synchronously on the caller's thread with a null result. Subclasses that do
        // real work must still call the listener exactly once, or the fragment waits forever.
        onCompleteListener.onComplete(null);
    }

    /**
     * Callback for when the current flow in the MyChartWebView is complete.
     */
    protected void onWorkflowComplete(MyChartWebViewFragment fragment) {
    }

    /**
     * Callback for terminating the MyChartWebView workflow and cleaning up.
     */
    protected void completeWorkflowAndClose(MyChartWebViewFragment fragment) {
        // In this base class, closing the workflow is the same as logging out the fragment.
        fragment.onLogout();
    }

    /**
     * This is used to save any state from the WebView or WebView container.
     *
     * @param savedState    The fragment's savedInstanceState bundle
     */
    public void setSavedState(Bundle savedState) {
        _savedState = savedState;
    }

    /**
     * Checks whether or not this is a MyChart web URL. This implementation returns false.
     *
     * @param uri The Uri to check
     */
    public boolean shouldHandleUri(Uri uri) {
        return false;
    }

    /**
     * Handles the workflow step given by the URL's moworkflow parameter.
     *
     * @param fragment The manager's MyChartWebViewFragment
     * @param uri      The Uri to check
     * @param isCrash  Unused by this implementation.
     * @return always false
     */
    public boolean handleWorkflowUri(MyChartWebViewFragment fragment, Uri uri, boolean isCrash) {
        // The false return is independent of the step that was handled, so the caller keeps its
        // own handling of the URL.
        handleWorkflowStep(fragment, uri);
        return false;
    }

    /**
     * If true, the user can navigate to different pages in the WebView.
     */
    public boolean allowsNavigation() {
        return false;
    }

    /**
     * Reloads the current page in the WebView.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    protected void reloadPage(MyChartWebViewFragment fragment) {
        fragment.showLoading();
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        return true;
    }

    /**
     * If true, a fragment that printing would launch automatically is not launched.
     */
    public boolean isAutoLaunchDisabled() {
        return false;
    }

    /**
     * If true, a page that must open outside the app may be handed to the browser.
     */
    public boolean allowsExternalBrowser() {
        return true;
    }

    /**
     * Options for the component host of the MyChartWebView. None by default.
     */
    public Bundle getHostOptions() {
        return null;
    }

    /**
     * Called when the MyChartWebView requests a login token. Does nothing by default.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    public void onLoginTokenRequested(MyChartWebViewFragment fragment) {
    }

    /**
     * Called when back is pressed in the MyChartWebView, before it goes back. Does nothing by default.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    public void onBackPressed(MyChartWebViewFragment fragment) {
    }

    /**
     * If false, the WebView should make every effort to reload the page when asked.
     */
    public boolean isCacheEnabled() {
        return true;
    }

    /**
     * If true, the user can navigate to different pages in the WebView.
     */
    public boolean isNavigationAllowed() {
        return true;
    }

    /**
     * Returns the WebView saved instance state bundle.
     */
    public Bundle getSavedState() {
        // Created on demand so callers never get null and can write into the bundle directly.
        // Later calls return the same instance until setSavedState replaces it.
        if (_savedState == null) {
            _savedState = new Bundle();
        }
        return _savedState;
    }

    /**
     * Returns the broadcast actions that make the MyChartWebView reload.
     *
     * @return null in this implementation
     */
    public List getReloadActions() {
        return null;
    }

    /**
     * Refreshes the web content in the MyChartWebView.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    protected void refreshFragment(MyChartWebViewFragment fragment) {
        fragment.hideLoading();
    }

    /**
     * Called when the WebView begins loading a page.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    public void onPageStarted(MyChartWebViewFragment fragment) {
    }

    /**
     * Called when a WebView page fails to load.
     *
     * @param fragment   MyChartWebViewFragment associated with the error
     * @param url     URL for the WebView page that failed to load
     */
    public void onPageError(MyChartWebViewFragment fragment, String url) {
        // A page load error triggers a reload. A page that keeps failing will keep reloading,
        // because no retry limit is kept here.
        fragment.reloadPage();
    }

    /**
     * Called when the MyChartWebView requests to close.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    public void onCloseRequested(MyChartWebViewFragment fragment) {
        closeFragment(fragment);
    }

    /**
     * Called when the WebView finishes loading a page.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    public void onPageFinished(MyChartWebViewFragment fragment) {}

    /**
     * Called when the WebView resumes.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    public void onResume(MyChartWebViewFragment fragment) {
    }

    /**
     * Handle a deep link. If the deep link contains moworkflow=completeandclose, the workflow is
     * completed and the fragment is closed.
     *
     * @param fragment         The current MyChartWebViewFragment
     * @param deepLink         The IDeepLink to open
     * @param organizationInfo The org of the deep link.
     */
    public void handleDeepLink(MyChartWebViewFragment fragment, IDeepLink deepLink,
                               PEOrganizationInfo organizationInfo) {
        // A crash URL is honored only while a WebView exists. Otherwise the link falls through and
        // is opened like any other deep link.
        WebView webView = fragment.getWebView();
        if (webView != null && WebViewCrasher.isCrashUrl(deepLink.getUrl())) {
            WebViewCrasher.crashWebView(webView);
            return;
        }

        // If this deep link indicates the workflow is complete, then close out the fragment.
        if (isCompleteAndCloseLink(deepLink)) {
            // This does not return, so the link is still forwarded to the deep-link manager after
            // the fragment is closed.
            completeWorkflowAndClose(fragment);
        }


        // Without a registered deep-link manager, the link is dropped silently. Any close above
        // has already happened.
        IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkAPI != null) {
            // moworkflow is removed before forwarding so the receiving feature does not act on the
            // same workflow step again.
            IDeepLink modifiedDeepLink = deepLink.withUrl(WebUtil.removeQueryParam(deepLink.getUrl(), "moworkflow"));
            // The check is a lowercase substring match on the whole link text. Any link that
            // mentions the logout feature string logs out, and it is still opened afterwards.
            if (modifiedDeepLink.toString().toLowerCase().contains(DeepLinkFeatureIdentifier.LOGOUT.getFeatureString())) {
                logout(fragment);
            }
            // The options list must be mutable, because a person-context switch is added to every
            // forwarded link.
            modifiedDeepLink.getOptions2().add(DeepLinkOption.SwitchPersonContext);
            modifiedDeepLink.setOrganizationInfo(organizationInfo);

            deepLinkAPI.openDeepLink(fragment.getContext(), modifiedDeepLink);
        }
    }

    /**
     * Called when the WebView pauses.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    public void onPause(MyChartWebViewFragment fragment) {
    }

    /**
     * The order is: clear the fragment session, send the app to its root path, then finish the
     * host activity with result code 10001 so the caller can tell a logout happened.
     */
    public void logout(MyChartWebViewFragment fragment) {
        fragment.onLogout();
        IApplicationComponentAPI componentApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (componentApi != null) {
            componentApi.navigateToPath(fragment.getContext(), null, false, false);
        }
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.setResult(10001);
            activity.finish();
        }
    }

    /**
     * Called when the WebView is being destroyed.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    public void onDestroy(MyChartWebViewFragment fragment) {
    }

    /**
     * Handles errors that occur trying to open a Community deep link.
     */
    public void showCommunityDeepLinkError(MyChartWebViewFragment fragment) {
        final Context context = fragment.getContext();
        final Activity activity = fragment.getActivity();
        if (context != null && activity != null) {
            // Counts as direct-connect only when every step of the chain is non-null. This guard
            // is what keeps the name lookups below from throwing.
            boolean isDirectConnectUser = fragment.getOrganizationInfo() != null && fragment.getWebArgs() != null &&
                    fragment.getWebArgs().getUserContext() != null && fragment.getWebArgs().getUserContext().getOrganization() != null;

            // With the 2G host parameter and known organizations, show an error naming the organizations.
            if (fragment.hasHost2GParameter() && isDirectConnectUser) {
                String organizationName = fragment.getOrganizationInfo().getOrganizationName();
                String mychartBrandName = fragment.getWebArgs().getUserContext().getOrganization().getMyChartBrandName();

                // If the organization name is blank, the message that names only the brand is
                // used. Otherwise both the brand and the organization are named.
                String message = StringUtils.isBlank(organizationName) ?
                        context.getString(R.string.wp_community_deeplink_error_message_no_org_name, mychartBrandName) :
                        context.getString(R.string.wp_community_deeplink_error_message, mychartBrandName, organizationName);

                // Posted to the UI thread because this method may be called from a WebView
                // callback on another thread.
                activity.runOnUiThread(() -> MyChartWebViewFragmentManager.showToast(context, message));
            } else {
                activity.runOnUiThread(() -> MyChartWebViewFragmentManager.showServerErrorToast(context));
            }
        }

        // Runs even when context or activity is null, so the fragment is always logged out after a
        // community link error.
        fragment.onLogout();
    }

    /**
     * Closes the MyChartWebViewFragment.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    public void closeFragment(MyChartWebViewFragment fragment) {
        fragment.onLogout();
    }

    /**
     * Called when a refresh is requested.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    public void onRefreshRequested(MyChartWebViewFragment fragment) {
        // The menu button is updated first, so it reflects the current state before subclasses
        // refresh the content.
        fragment.updateMenuButton();
        refreshFragment(fragment);
    }

    /**
     * Called when a reload is requested.
     *
     * @param fragment The manager's MyChartWebViewFragment
     * @param action The action of the broadcast that requested the reload
     */
    public void onReloadRequested(MyChartWebViewFragment fragment, String action) {
        reloadPage(fragment);
    }

    /**
     * Called when the WebView's parent Activity is stopped.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    public void onStop(MyChartWebViewFragment fragment) {
    }

    /**
     * Called when the WebView's parent Activity is started.
     *
     * @param fragment The manager's MyChartWebViewFragment
     */
    public void onStart(MyChartWebViewFragment fragment) {
    }

    /**
     * An enum of different workflows to handle, including completion of a flow and closing of the MyChartWebViewFragment.
     */
    public enum MyChartWebWorkflowStep {
        /**
         * The empty raw value matches only an empty moworkflow parameter. An absent parameter
         * gives null, which equalsIgnoreCase never matches, so it also falls back to NONE.
         */
        NONE(""),
        COMPLETE("complete"),
        COMPLETE_AND_CLOSE("completeandclose");

        private final String _rawValue;

        MyChartWebWorkflowStep(String rawValue) {
            _rawValue = rawValue;
        }

        public static MyChartWebWorkflowStep fromUrl(Uri uri) {
            // getQueryParameter throws on opaque URIs such as mailto:, so those are treated as
            // having no step.
            if (uri == null || uri.isOpaque()) {
                return MyChartWebWorkflowStep.NONE;
            }

            String workflowValue = uri.getQueryParameter("moworkflow");

            MyChartWebWorkflowStep result = MyChartWebWorkflowStep.NONE;
            for (MyChartWebWorkflowStep step : values()) {
                if (step._rawValue.equalsIgnoreCase(workflowValue)) {
                    result = step;
                    break;
                }
            }
            return result;
        }
    }
}
