/*
 * Shows a patient web page in a WebView inside a component host, and drives the page's session,
 * login-token and redirect requests. With MyChartWebArgs, startSession waits on WebSessionManager,
 * asks the mobile jump service for a URL, and falls back to requestWebService and
 * onLoginTokenReceived; with DirectUrlArgs, onCreateView calls loadPageUrl directly. loadPageUrl
 * classifies each URL and either loads it, hands it to a deep link, browser, external app or
 * download, or shows the manager's error page. A MyChartWebViewFragmentManager rebuilt from the
 * arguments receives lifecycle and page events, and close requests ask the page through the
 * JavaScript bridge before onLogout closes the component. onCreate must run before onCreateView,
 * because the view code uses the manager and arguments it reads.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.IntentCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IComponentHostPopup;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.broadcast.WebViewReloadBroadcastReceiver;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.web.MimeType;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager;
import com.brivitra.patientengagement.core.webview.WebViewGlobals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * A Fragment inner content of which is a mobile optimized MyChart web page that is accessed with appropriate MyChart
 * credentials.
 */
public class MyChartWebViewFragment extends Fragment implements IComponentFragment, MyChartWebViewClient.Client, MyChartJavascriptInterface.Listener,
        ExternalJumpDialogFragment.Listener, FileUtil.FileChooserTypeSelectionListener, WebActivityListener, IRemoteOrganizationSupport {
    /**
     * Generic epichttp links for which alerts and the home page feed are not refreshed.
     **/
    private static final String[] epicHttpLinks = {
            "epichttp://medicalhistory",
            "epichttp://coveragedetails",
            "epichttp://insurance/coveragecard",
            "epichttp://insurance",
            "epichttp://app/implants",
            "epichttp://accountmanagement/sharemyrecord",
            "epichttp://continuingcare/viewlist",
            "epichttp://recordaccessed",
            "epichttp://authentication/oauth/review",
            "epichttp://app/immunization-details",
            "epichttp://growthcharts",
            "epichttp://app/community-resources",
            "epichttp://dayataglance"
    };
    /**
     * Overlay toggled by showLoading and hideLoading; its touch listener consumes every touch, so
     * the page underneath cannot be tapped while the overlay is visible.
     */
    private View loadingView;
    /**
     * The close or finish-later item found in onCreateOptionsMenu; it is null for the NONE style
     * and before the menu exists, which is why updateMenuButton returns early on null.
     */
    private MenuItem menuButton;
    /**
     * Written only by setPrintEnabled; onCreateOptionsMenu inflates the print item only while this
     * is true, so a change needs invalidateOptionsMenu to take effect.
     */
    private boolean printable;
    /**
     * Saved and restored with the instance state, but onCreateOptionsMenu resets it per style,
     * false for CLOSE and true for FINISH_LATER, before applying it to the item.
     */
    private boolean buttonHidden;
    /**
     * True from the moment onMyChartUrlReceived starts loading a redirect until the next page
     * load, navigation away or login-token request. While it is true, showLogin starts a new
     * login-token request instead of showing the error page.
     */
    private boolean pendingLoginRedirect;
    /**
     * Set by onNavigatedAway and cleared when loadInternalUrl loads a page; the decline, dismiss
     * and launch paths check it so the component stays open when the page has moved on.
     */
    private boolean navigatedAway;
    /**
     * The last URL accepted by loadPageUrl. loadInternalUrl and loadPostOrUrl load it,
     * clearCookies and loadRelativePath take its scheme and host, and onDetach records it as the
     * session URL.
     */
    private String currentUrl;
    /**
     * Reset to false by loadPageUrl and set by onPageLoaded; onDetach records currentUrl as the
     * session URL only when this is true.
     */
    private boolean pageLoaded;
    /**
     * newInstance sets this directly, but readArguments replaces it with a new instance built from
     * the class stored in the arguments, so manager state must travel through getSavedState and
     * setSavedState.
     */
    protected MyChartWebViewFragmentManager webViewManager;
    /**
     * Set by openInBrowser when the page went to a browser without navigating away. onResume then
     * closes the component, and because it is saved in the instance state, a recreated view skips
     * configuring and loading the WebView.
     */
    private boolean closeOnResume;
    /**
     * Set once onLogout begins; after that showErrorPage does nothing and the print item is
     * ignored, so no error page or print job starts during a close.
     */
    private boolean closeRequested;
    /**
     * Read by onLogout; readArguments clears it when the arguments carry a generic link that
     * matches a listed prefix.
     */
    private boolean shouldRefreshAlerts;
    /**
     * Read by onLogout to reload every WebView in the app through WebViewUtil.
     */
    private boolean shouldRefreshWebViews;
    /**
     * A non-null value selects the session path; with only directUrlArgs set, the fragment loads a
     * fixed URL and has no JavaScript bridge, printing or org bar.
     */
    private MyChartWebArgs webArgs;
    private DirectUrlArgs directUrlArgs;
    /**
     * Set to null in onDetach after being destroyed, which is why every method that touches it
     * checks for null first.
     */
    protected WebView webView;
    private MyChartWebViewClient webViewClient;
    private MyChartWebChromeClient webChromeClient;
    /**
     * Created only when webArgs is set, and added to the page under the name "Android". Close and
     * finish-later queries go through it; when it is null, requestClose logs out directly.
     */
    protected MyChartJavascriptInterface javascriptInterface;
    /**
     * Keeps the session listener passed to WebSessionManager.waitForSession in a field for the
     * life of the fragment.
     */
    private WebSessionManager.IWebSessionEventListener sessionListener;
    protected CoreWebViewDownloadManager downloadManager;
    private LinearLayout orgInfoView;
    private ImageView orgIconView;
    private TextView orgNameView;

    /**
     * An empty placeholder so getOrganizationInfo returns a value before any arguments are read;
     * refreshOrgInfo and onLoginTokenReceived replace it.
     */
    private PEOrganizationInfo organizationInfo = new PEOrganizationInfo("", "", "", 0, false);
    /**
     * Set by onBlobFileLoaded and returned by isEmbedded.
     */
    private boolean embedded = false;
    /**
     * When true, onDetach leaves the recorded web session as it is, even when a user session
     * exists.
     */
    private boolean skipSessionCleanup = false;
    /**
     * Filled from the activity intent's "queryparameters" extra in registerReceivers; the first
     * value seen for a name wins.
     */
    private Map<String, String> queryParams = new HashMap<>();

    /**
     * Given the WebView in onCreateView and registered for the app-wide reload filter, so a reload
     * broadcast acts on this page.
     */
    private final WebViewReloadBroadcastReceiver reloadReceiver = new WebViewReloadBroadcastReceiver();
    /**
     * Registered only when the manager lists reload actions; it forwards the intent's action so
     * the manager can decide how to reload.
     */
    private final BroadcastReceiver managerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (webViewManager != null && intent != null) {
                webViewManager.onReloadRequested(MyChartWebViewFragment.this, intent.getAction());
            }
        }
    };

    /**
     * Updates the organization info from the web args and the query parameters.
     */
    private void refreshOrgInfo() {
        // The organization from webArgs is the starting point; with remote organizations enabled,
        // a non-empty h2g_org_id query parameter overrides it.
        if (webArgs != null) {
            organizationInfo = webArgs.getOrganizationInfo();
        }
        if (webViewManager.isRemoteOrganizationEnabled() && !StringUtils.isNullOrEmpty(queryParams.get("h2g_org_id"))) {
            // The name, logo URL and payer flag all come from query parameters. A missing
            // isPayviderPayer reads as false, because Boolean.parseBoolean returns false for null.
            organizationInfo = new PEOrganizationInfo(queryParams.get("h2g_org_id"), queryParams.get("remoteOrgName"),
                    queryParams.get("remoteOrgLogoUrl"), 0, true, Boolean.parseBoolean(queryParams.get("isPayviderPayer")));
        } else {
            // Keeps the current value, but replaces a null from webArgs with an empty placeholder,
            // so callers never see null here.
            organizationInfo = organizationInfo == null ? new PEOrganizationInfo("", "", "", 0, false) : organizationInfo;
        }
    }

    /**
     * Called when the "finish later" button is pressed in the toolbar.
     */
    private void onFinishLaterRequested() {
        // A fragment without webArgs has no JavaScript bridge to ask, so finish later simply
        // closes the component.
        if (webArgs == null) {
            if (getComponentHost() != null) {
                getComponentHost().closeComponent(getId());
            }
            return;
        }

        if (javascriptInterface == null) {
            return;
        }
        // Starts a page dialogue: if the page allows a mobile close it is called; otherwise the
        // page is asked for a continue-later count, which leads to clickContinueLater or to
        // onLogout.
        javascriptInterface.queryMobileCloseAvailable((Boolean isRegistered)-> onCloseAnswer(isRegistered));
    }

    /**
     * Checks whether the bundle contains one of the listed generic links.
     */
    private boolean isGenericLinkSupported(Bundle args) {
        if (args == null || !args.containsKey("KEY_GENERIC_LINK")) {
            return false;
        }

        // A missing or null link becomes an empty string, so the stream below never receives null.
        final String genericLink = Optional.ofNullable(args.getString("KEY_GENERIC_LINK")).orElse("");
        return Arrays.stream(MyChartWebViewFragment.epicHttpLinks).anyMatch(link -> matchesLinkPrefix(genericLink, link));
    }

    private void applyQueryParameters(final List<Parameter> queryParameters) {
        if (queryParameters == null) {
            return;
        }

        for (final Parameter parameter : queryParameters) {
            // h2g_org_id is dropped unless remote organizations are enabled; every other name
            // passes through.
            if (!Objects.equals(parameter.getName(), "h2g_org_id") || webViewManager.isRemoteOrganizationEnabled()) {
                // keepFirstValue makes the merge keep the earlier value; if the intent lists
                // h2g_org_id as "A" and then "B", the map keeps "A".
                queryParams.merge(parameter.getName(), parameter.getValue(), MyChartWebViewFragment::keepFirstValue);
            }
        }
        // Org info is rebuilt after every batch, because an accepted h2g_org_id changes which
        // organization is shown.
        refreshOrgInfo();
    }

    private boolean isWebViewSupported() {
        // Direct URLs never get printing, whatever the application setting says.
        if (webArgs == null && directUrlArgs != null) { // Direct URL
            return false;
        }

        IApplicationComponentAPI appApi = (IApplicationComponentAPI) ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appApi == null) {
            return false;
        }

        // Otherwise the answer is the application's web-print flag, and false when no application
        // API is registered.
        return appApi.isWebPrintEnabled();
    }

    private void onLoginTokenReceived(boolean isExternalOrg, boolean isFromErrorPage, @NonNull GetLoginTokenResponse response) {
        // The response can arrive after the fragment has detached; without a context there are no
        // dialogs or toasts to show, so the response is ignored.
        if (getContext() == null) {
            return;
        }

        // The URL's prefix is registered with the deep cache before any branch, so it is kept even
        // when the page ends up opening in a browser or the component closes.
        WebViewDeepCache.addCacheablePrefixForUrl(response.getRedirectUrl());

        // Printing starts from the application flag and can only be turned off below.
        boolean enablePrint = isWebViewSupported();

        if (response.getOrganizationInfo() != null) {
            // The primary flag of the current organization is copied onto the organization from
            // the response, so replacing the object does not lose it.
            boolean isPayviderPayer = organizationInfo.isPrimary();
            organizationInfo = response.getOrganizationInfo();
            organizationInfo.setPrimary(isPayviderPayer);
            updateOrgInfoView();
            // An external organization that does not support mobile printing turns printing off
            // even when the app allows it.
            if (organizationInfo != null && organizationInfo.isExternal() && !response.getSupportMobilePrinting()) {
                enablePrint = false;
            }
        }

        // The server asks for the page to open outside the app, and the manager permits a browser.
        if(response.getLaunchOutsideApp() && webViewManager.allowsExternalBrowser()) {
            // The current organization is external but this request was not made as one, so the
            // token is requested again with isExternalOrg set to true.
            if (getOrganizationInfo() != null && getOrganizationInfo().isExternal() && !isExternalOrg) {
                requestWebService(true, false);
            } else {
                webViewManager.refreshFragment(MyChartWebViewFragment.this);
                // An SSO POST cannot be handed to a browser, so the user sees a toast and the
                // component closes.
                if (response.isSsoPost()) {
                    ToastUtil.makeText(getContext(), R.string.wp_webview_not_supported, Toast.LENGTH_SHORT).show();
                    if (getComponentHost() != null) {
                        getComponentHost().closeComponent(getId());
                    }
                } else if (getActivity() != null) {
                    // A first response arrives with both flags false, so it calls
                    // requestWebService(false, true). That second response has isFromErrorPage set
                    // and goes to blockWebsite, so the retry happens once.
                    if (isExternalOrg || isFromErrorPage) {
                        blockWebsite(Uri.parse(response.getRedirectUrl()), response);
                    } else {
                        requestWebService(false, true);
                    }
                }
            }
        } else {
            // In-app path: print is set up before the load, so an onboarding screen and the print
            // item can appear as the page opens.
            setPrintEnabled(enablePrint);

            webViewManager.refreshFragment(MyChartWebViewFragment.this);
            // The redirect URL goes through the same classification as any other URL, with the
            // server's allowed hosts and SSO POST data.
            loadPageUrl(response.getRedirectUrl(), response.getAllowedHosts(), response.isSsoPost(), response.getSsoQuery());
        }
    }

    private void updateOrgInfoView() {
        // The bar is shown only for an external organization on the session path; orgInfoView must
        // already be inflated, which holds for the callers inside the view lifecycle.
        if (getOrganizationInfo() == null || !getOrganizationInfo().isExternal() || getContext() == null || webArgs == null) {
            orgInfoView.setVisibility(View.GONE);
        } else {
            // The org info bar is only shown when the webArgs are set, not for direct URLs.
            orgInfoView.setVisibility(View.VISIBLE);

            orgInfoView.setOnClickListener(this::onOrgInfoClicked);
            orgInfoView.setContentDescription(getOrganizationInfo().getOrganizationName());
            orgNameView.setText(getOrganizationInfo().getOrganizationName());
            // The icon loads asynchronously; a failed load leaves the icon view as it was.
            ImageLoader.loadImage(getContext(),
                    getOrganizationInfo(),
                    new IImageLoaderListener() {
                        @Override
                        public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource imageDataSource) {
                            orgIconView.setImageDrawable(bitmapDrawable);
                        }

                        @Override
                        public void onImageLoadFailed(IImageDataSource imageDataSource) {

                        }
                    });
        }
    }

    private void showH2GDialog() {
        if (getOrganizationInfo() == null) {
            return;
        }

        // The dialog lists only the current organization.
        DialogFragment fragment = H2GDataSourceFragment.newInstanceWithUpToDate(new ArrayList<>(CollectionUtils.singletonList(getOrganizationInfo())), getResources().getString(R.string.wp_generic_h2g_info_for), true, false);
        FragmentManager manager = null;
        if (getActivity() != null) {
            manager = getActivity().getSupportFragmentManager();
        }

        // Without an attached activity there is no fragment manager, so the dialog is not shown.
        if (manager != null) {
            fragment.show(manager, "h2g2_pop_up");
        }
    }

    private static boolean matchesLinkPrefix(final String genericLink, final String siteLink) {
        // The link is lowercased, but the listed entry is not; entries must therefore be written
        // in lower case.
        return StringUtils.isPrefixOf(siteLink, genericLink.toLowerCase());
    }

    /**
     * Called when host clicks yes on the dialog asking to open external browser.
     * @param uri The uri we are trying to launch in an external browser.
     */
    private void onExternalLinkConfirmed(final Uri uri, final DialogInterface dialogInterface, final int i) {
        // openInBrowser also sets closeOnResume, which the dismiss listener relies on when it runs
        // after this callback.
        openInBrowser(uri.toString());
    }

    private void onExternalLinkDenied(final DialogInterface dialogInterface, final int i) {
        // Declining the browser closes the component unless the page has already navigated
        // elsewhere.
        if (getComponentHost() != null && !navigatedAway) {
            getComponentHost().closeComponent(getId());
        }
    }

    private void setPrintEnabled(final boolean enabled) {
        printable = enabled;
        // Only the session path has a user context for the onboarding screen, so direct URLs never
        // show it.
        if (printable && webArgs != null) {
            setHasOptionsMenu(true);
            Fragment fragment = PrintUtil.Companion.createOnboardingFragment(webArgs.getUserContext());
            // The onboarding component opens as a new workflow unless the manager disables
            // auto-launch; a null fragment is skipped.
            if (fragment != null && getComponentHost() != null && !webViewManager.isAutoLaunchDisabled()) {
                getComponentHost().launchComponent(fragment, NavigationType.NEW_WORKFLOW);
            }
        }

        if (getActivity() != null) {
            // Rebuilds the menu so onCreateOptionsMenu sees the new printable value.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Called when user dismisses dialog asking to open external browser. It is not possible to tell why the dialog
     * got dismissed so we need to check the closeOnResume, navigatedAway in the case that user clicked yes.
     * @param dialogInterface The dismissed dialog.
     */
    private void onExternalDialogDismissed(DialogInterface dialogInterface) {
        // Dismissal also follows a "yes" choice; in that case openInBrowser has already set
        // closeOnResume, so this check leaves the close to onResume.
        if (getComponentHost() != null && !closeOnResume && !navigatedAway) {
            getComponentHost().closeComponent(getId());
        }
    }

    private void loadInternalUrl(Uri uri, boolean shouldDestroyFragment, boolean isTokenized, String token) {
        // The manager gets the first chance to take the URI as a workflow. shouldDestroyFragment
        // is true for the main website case and false for other allowed sites.
        if (!webViewManager.handleWorkflowUri(MyChartWebViewFragment.this, uri, shouldDestroyFragment) && webView != null) {
            navigatedAway = false;

            if (webArgs == null) {
                // Direct URLs load plainly with no session wait, headers or POST.
                webView.loadUrl(currentUrl);
                return;
            }

            webViewManager.reloadPage(MyChartWebViewFragment.this);
            // Session pages wait until the web session is idle, so the load does not race a
            // session update.
            WebSessionManager.waitForSessionIdle((boolean sessionIdle) -> loadPostOrUrl(isTokenized, token, sessionIdle));
        }
    }

    private void handleExternalDialog(@NonNull Uri uri, final boolean isTokenized) {
        if (isTokenized) {
            // A tokenized jump reported by the org-to-org jump manager ends here with no dialog.
            return;
        }

        final String host = Optional.ofNullable(webViewClient).map(MyChartWebViewClient::getHost).orElse("");
        // An unknown client host, or a URI on the same host, gets the browser choice; a different
        // host is launched as an external app with confirmation.
        if (StringUtils.isNullOrEmpty(host) || host.equalsIgnoreCase(uri.getHost())) {
            MyChartWebViewFragment.showBrowserChoiceDialog(
                    getContext(),
                    (DialogInterface dialogInterface, int i) -> onExternalLinkConfirmed(uri, dialogInterface, i),
                    (DialogInterface dialogInterface, int i) -> onExternalLinkDenied(dialogInterface, i),
                    (DialogInterface dialogInterface) -> onExternalDialogDismissed(dialogInterface));
        } else {
            openExternalApp(uri, false);
        }
    }

    private void onNetworkErrorOk(DialogInterface dialogInterface, int i) {
        // Without a network the fragment cannot work, so both OK and dismissal close the
        // component.
        if (getComponentHost() != null) {
            getComponentHost().closeComponent(getId());
        }
    }

    private void onNetworkErrorDismissed(DialogInterface dialogInterface) {
        if (getComponentHost() != null) {
            getComponentHost().closeComponent(getId());
        }
    }

    private void configureWebView() {
        // Before an activity or WebView exists there is nothing to configure; loadPageUrl then
        // returns early because webViewClient is still null.
        if (getActivity() == null || webView == null) {
            return;
        }

        // Both clients call back into this fragment, which implements their listener interfaces,
        // so they must be attached before any URL loads.
        webChromeClient = new MyChartWebChromeClient(MyChartWebViewFragment.this);
        webView.setWebChromeClient(webChromeClient);
        webViewClient = new MyChartWebViewClient(MyChartWebViewFragment.this);
        webView.setWebViewClient(webViewClient);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Compatibility mode lets a secure page load some insecure subresources instead of
        // blocking them all.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        // Media can start without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (webArgs != null && getContext() != null) {
            // The null check keeps the bridge from being added twice when setWebArgs has already
            // created it.
            if (javascriptInterface == null) {
                javascriptInterface = new MyChartJavascriptInterface(getActivity(), webView, MyChartWebViewFragment.this);
                webView.addJavascriptInterface(javascriptInterface, "Android");
            }
        }

        if (directUrlArgs != null) {
            // For direct URLs the trusted hosts and optional host come from the arguments here,
            // because loadPageUrl sets a host only on the session path.
            webViewClient.setTrustedHosts(directUrlArgs.getAllowedHosts());
            if (directUrlArgs.getHost() != null) {
                webViewClient.setHost(directUrlArgs.getHost());
            }
        }

        // Refreshes the org bar now that the view and arguments are available.
        updateOrgInfoView();
    }

    /**
     * Handle the my chart URL response
     *
     * @param response can contain the URL and skip redirect flag to load in the webview.
     */
    private void onMyChartUrlReceived(GetMyChartUrlResponse response) {
        webViewManager.refreshFragment(MyChartWebViewFragment.this);

        // An empty redirect, or one meant for outside the app, falls back to the login-token
        // request instead of loading.
        if (StringUtils.isNullOrEmpty(response.getRedirectURL()) || response.getLaunchOutsideApp()) {
            loadFallbackPage();
        } else {
            if (isWebViewSupported()) {
                setPrintEnabled(true);
            }
            // Marks the load as a redirect, so a login page hit during it triggers a fresh token
            // request in showLogin.
            pendingLoginRedirect = true;
            loadPageUrl(response.getRedirectURL(), response.getAllowedHosts(), false, "");
        }
    }

    private void onMyChartUrlFailed(WebServiceFailedException error) {
        loadFallbackPage();
    }

    /**
     * Execute the my chart URL request.
     */
    private void onSessionEstablished(boolean success) {
        // An unknown organization counts as not external.
        Boolean isExternalOrg = Optional.ofNullable(getOrganizationInfo())
                .map(PEOrganizationInfo::isExternal)
                .orElse(Boolean.FALSE);
        // webArgs is non-null here because only startSession registers this listener. A failed
        // session, or one no longer matching these user, patient and encounter contexts, falls
        // back to the login-token request.
        boolean sessionCurrent = WebSessionManager.isSessionCurrent(webArgs.getUserContext(), webArgs.getPatientContext(), webArgs.getEncounterContext(), isExternalOrg);
        if (!success || !sessionCurrent) {
            loadFallbackPage();
            return;
        }
        // check for MyChart redirect
        IWebService<GetMyChartUrlResponse> wsMyChartUrl = WebSessionWebServiceAPI.createMobileJumpWebService(webArgs);
        // When no service can be built, the fragment stays as it is, with no fallback.
        if (wsMyChartUrl == null) {
            return;
        }

        wsMyChartUrl
                .setCompleteListener(this::onMyChartUrlReceived)
                .setFailureListener(this::onMyChartUrlFailed)
                .run();
    }

    private void completeFinish() {
        // The manager runs its async step first; then the session must be ready before
        // onCompleteClosed closes the component.
        webViewManager.runAsyncAction(MyChartWebViewFragment.this, this::onAsyncFinish);
    }

    private void onCompleteClosed(Void result) {
        if (getComponentHost() != null) {
            getComponentHost().closeComponent(getId());
        }
    }

    private void onAsyncFinish(Void result) {
        whenSessionReady(this::onCompleteClosed);
    }

    private void loadRelativePath(OnAsyncActionCompleteListener<Void> callback, String relativePath) {
        // Keeps only the scheme and host of currentUrl and appends the path returned by the page,
        // so the page's own path and query are dropped.
        if (webView != null && !StringUtils.isNullOrEmpty(relativePath) && !StringUtils.isNullOrEmpty(currentUrl)) {
            Uri uri = Uri.parse(currentUrl);
            webView.loadUrl(uri.getScheme() + "://" + uri.getHost() + relativePath);
        }
        // The callback runs even when nothing was loaded, so the close chain always continues.
        callback.onComplete(null);
    }

    private void runScriptForPath(OnAsyncActionCompleteListener<Void> onScriptComplete) {
        // Asks the page's logout script for a relative path and loads it on the same origin before
        // continuing.
        javascriptInterface.logout((String path) -> loadRelativePath(onScriptComplete, path));
    }

    private static ArrayList<Parameter> getQueryParameters(final Intent intent) {
        // IntentCompat reads the typed parcelable list in a way that works across platform
        // versions.
        return IntentCompat.getParcelableArrayListExtra(intent, "queryparameters", Parameter.class);
    }

    private void registerReceivers(final @NonNull FragmentActivity activity) {
        //Set receiver to reload all pages
        BroadcastManager.register(activity, reloadReceiver, WebViewReloadBroadcastReceiver.getIntentFilter());
        List<String> reloadActions = this.webViewManager.getReloadActions();
        // A manager with no reload actions gets no receiver; unregisterReceivers applies the same
        // test.
        if (reloadActions != null && !reloadActions.isEmpty()) {
            IntentFilter intentFilter = BroadcastGlobalsKt.createIntentFilter(webViewManager.getReloadActions());
            BroadcastManager.register(activity, managerReceiver, intentFilter);
        }
        // check for query params in the intent
        Optional.ofNullable(activity.getIntent())
                .map(MyChartWebViewFragment::getQueryParameters)
                .ifPresent(this::applyQueryParameters);
    }

    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        // Returning true marks the event as consumed, so it never reaches the WebView under the
        // loading overlay.
        return true;
    }

    private void unregisterReceivers(@NonNull final Context context) {
        BroadcastManager.unregister(context, reloadReceiver);
        List<String> reloadActions = this.webViewManager.getReloadActions();
        // Unregisters only when registration happened, assuming the manager returns the same
        // action list both times.
        if (reloadActions != null && !reloadActions.isEmpty()) {
            BroadcastManager.unregister(context, managerReceiver);
        }
    }

    private static void saveAlwaysLaunchPreference(final @NonNull Context context, final @NonNull DialogInterface.OnClickListener callback, final DialogInterface dialogInterface, final int i) {
        final SharedPreferences preferences = context.getSharedPreferences(MyChartWebViewFragment.Preferences.SHARED_PREFS_KEY, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MyChartWebViewFragment.Preferences.ALWAYS_LAUNCH, true);
        // commit writes synchronously, so the preference is stored before the callback opens the
        // browser; later dialogs then skip straight to "yes".
        editor.commit();
        callback.onClick(dialogInterface, i);
    }

    /**
     * Callback for IMyChartJavascriptInterface
     *
     * @param visible if MyChart is configured to disable the finish later button the web page will return false
     */
    private void setMenuVisible(Boolean visible) {
        // The page returns false when its configuration disables the finish-later button.
        buttonHidden = !visible.booleanValue();
        menuButton.setVisible(visible);
    }

    /**
     * Utility for handling optional callbacks from evaluateScript(). This is so that evaluateScript() can be called
     * with a null callback.
     */
    private static void notifyListener(final OnAsyncActionCompleteListener<String> listener, final String result) {
        // A null listener means the caller does not want the script result.
        if (listener != null) {
            listener.onComplete(result);
        }
    }

    private void onFinishLaterAnswer(Boolean answer) {
        // Callback for IMyChartJavascriptInterface
        if(answer) {
            javascriptInterface.clickContinueLater();
        } else {
            onLogout();
        }
    }

    /**
     * Callback for IMyChartJavascriptInterface
     *
     * @param answer whether the page can be closed
     */
    private void onCloseAnswer(Boolean answer) {
        // Callback for IMyChartJavascriptInterface
        if (answer) {
            // The page allows a mobile close, so the page performs it.
            javascriptInterface.callMobileClose();
        } else {
            // When the page cannot close itself, the continue-later question decides between
            // saving the work for later and logging out.
            javascriptInterface.queryContinueLaterCount((Boolean confirmed)-> onFinishLaterAnswer(confirmed));
        }
    }

    private static String keepFirstValue(final String existing, final String newer) {
        // Used as the merge function in applyQueryParameters, so an existing value is never
        // replaced.
        return existing;
    }

    private void setTitleFromPage(String pageTitle) {
        // An empty page title falls back to the title stored in the arguments, which setTitle
        // keeps up to date.
        if (!StringUtils.isNullOrEmpty(pageTitle)) {
            setTitleOf(pageTitle);
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                setTitleOf(arguments.getString(MyChartWebViewFragment.ArgumentKeys.TITLE_KEY));
            }
        }
    }

    private void onOrgInfoClicked(View orgInfoView) {
        showH2GDialog();
    }

    // region Public interface

    /**
     * Puts the parameter arguments needed for a MyChartWebViewFragmentManager into a Bundle.
     *
     * @param args             A Bundle of fragment arguments.
     * @param manager          The MyChartWebViewFragmentManager.
     * @param title            A title for the view.
     * @param buttonStyle      A button style.
     * @param shouldRefreshAlerts A boolean for whether or not to refresh alerts and the home page feed.
     * @param shouldRefreshWebViews A boolean for whether to reload all the WebViews in the app.
     */
    protected static void putManagerArgs(@NonNull Bundle args, @NonNull MyChartWebViewFragmentManager manager, String title,
                                         @NonNull ButtonStyle buttonStyle, boolean shouldRefreshAlerts, boolean shouldRefreshWebViews) {
        // Stores the manager's class rather than the instance, because arguments must survive
        // recreation; readArguments rebuilds it with the no-argument constructor and restores this
        // saved state.
        args.putSerializable(ArgumentKeys.MANAGER_KEY, manager.getClass());
        args.putBundle(ArgumentKeys.MANAGER_ARGS_KEY, manager.getSavedState());
        args.putString(ArgumentKeys.TITLE_KEY, title);
        // Stored as its int value; getButtonStyle maps it back.
        args.putInt(ArgumentKeys.BUTTON_STYLE_KEY, buttonStyle.getValue());
        args.putBoolean(ArgumentKeys.SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED, shouldRefreshAlerts);
        args.putBoolean(ArgumentKeys.SHOULD_REFRESH_WEBVIEWS, shouldRefreshWebViews);
    }

    private void loadPostOrUrl(boolean isTokenized, String token, boolean isSessionIdle) {
        webViewManager.refreshFragment(MyChartWebViewFragment.this);
        // A tokenized load POSTs the token to currentUrl using the platform default charset; any
        // other load is a GET with the shared extra headers.
        if (isTokenized) {
            webView.postUrl(currentUrl, token.getBytes());
        } else {
            webView.loadUrl(currentUrl, HttpHeaderFieldsManager.getInstance().getHeaders());
        }
    }

    /**
     * Extracts argument values from the arguments Bundle.
     */
    private void readArguments() {
        // Extract values from args Bundle
        if (getArguments() != null) {
            // Manager args
            if (getArguments().containsKey(ArgumentKeys.MANAGER_KEY)) {
                // A class that cannot be created is only logged, and the default manager below
                // takes its place.
                Class<?> managerClass = (Class<?>) getArguments().getSerializable(ArgumentKeys.MANAGER_KEY);
                if (managerClass != null) {
                    try {
                        // The no-argument constructor is used, so every manager subclass needs
                        // one.
                        webViewManager = (MyChartWebViewFragmentManager) managerClass.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (webViewManager != null) {
                        if (getArguments().containsKey(ArgumentKeys.MANAGER_ARGS_KEY)) {
                            // State stored by putManagerArgs or setManager is handed to the new
                            // instance.
                            webViewManager.setSavedState(getArguments().getBundle(ArgumentKeys.MANAGER_ARGS_KEY));
                        }
                    }
                }
            }

            // webArgs restored by restoreState take precedence over the ones in the arguments.
            if (webArgs == null) {
                // Web args
                webArgs = getArguments().getParcelable(ArgumentKeys.WEBVIEW_ARGS_KEY);
            }

            if (getArguments().containsKey("KEY_GENERIC_LINK") && webArgs != null) {
                // A generic link is passed to the page as an "epichttp" parameter on the web args.
                webArgs.addParameter(new Parameter("epichttp", getArguments().getString("KEY_GENERIC_LINK")));
            }

            // Direct Url args
            directUrlArgs = getArguments().getParcelable(ArgumentKeys.DIRECTURL_ARGS_KEY);

            // Refresh is off when the caller did not ask for it, or when the generic link starts
            // with a listed prefix; for example, a coverage-card link never refreshes alerts.
            shouldRefreshAlerts = getArguments().getBoolean(ArgumentKeys.SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED)
                    && !isGenericLinkSupported(getArguments());
            shouldRefreshWebViews = getArguments().getBoolean(ArgumentKeys.SHOULD_REFRESH_WEBVIEWS);
            setTitleOf(getArguments().getString(ArgumentKeys.TITLE_KEY));
        }
        // Guarantees a manager, since most methods call it without a null check.
        if (webViewManager == null) {
            webViewManager = new MyChartWebViewFragmentManager();
        }

        if (getComponentHost() != null) {
            if(webViewManager != null) {
                // Host options are applied once, when the fragment is created.
                getComponentHost().setHostOptions(webViewManager.getHostOptions());
            }
        }
        refreshOrgInfo();
    }

    /**
     * Callback for JavascriptInterface
     *
     * @param answer whether the page can be closed
     */
    private void onCloseConfirmed(Boolean answer) {
        // Same decision as onCloseAnswer without the continue-later step: close via the page, or
        // log out.
        if (answer) {
            javascriptInterface.callMobileClose();
        } else {
            onLogout();
        }
    }

    private void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs before readArguments, so these saved web args win over the arguments.
            webArgs = savedInstanceState.getParcelable(ArgumentKeys.WEBVIEW_ARGS_KEY);
            buttonHidden = savedInstanceState.getBoolean(ArgumentKeys.HIDE_BUTTON_KEY);
            closeOnResume = savedInstanceState.getBoolean(ArgumentKeys.CLOSE_ON_RESUME_KEY, false);
            shouldRefreshAlerts = savedInstanceState.getBoolean(ArgumentKeys.SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED, false);
            shouldRefreshWebViews = savedInstanceState.getBoolean(ArgumentKeys.SHOULD_REFRESH_WEBVIEWS);
        } else {
            // With no saved state the button starts visible; onCreateOptionsMenu may still change
            // it.
            buttonHidden = false;
        }
    }

    /**
     * Opens a URI in an external browser.
     *
     * @param uri The URI to open.
     */
    private void openInBrowser(String uri) {
        IApplicationComponentAPI appApi = (IApplicationComponentAPI) ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // An audit entry is written only when a user is signed in.
        if(appApi != null && appApi.getCurrentUser() != null){
            AuditUtil.sendAuditEntry(AuditUtil.createAuditLogEntry(AuditUtil.E1MEntryType.ACTIVITY_OPENED_IN_BROWSER));
        }
        WebUtil.openExternalLink(getActivity(), uri);

        // Close on resume unless we are navigating to another page.
        closeOnResume = !navigatedAway;
    }

    /**
     * Handles a user requested action on external jumping. The method is designed to intercept this if needed.
     *
     * @param action  The action that we are requesting.
     * @param uri     The uri to be acted upon.
     * @param dlInfo  The download info
     * @param confirm Whether we can skip confirmation
     */
    private void handleExternalAction(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs dlInfo, boolean confirm) {
        if (confirm) {
            // With confirm set, the action runs at once with no dialog.
            onJumpConfirmed(action, uri, dlInfo);
        } else {
            FragmentManager fragmentManager = null;
            if (this.isAdded()) {
                fragmentManager = getParentFragmentManager();
            }
            // A fragment that is not added has no manager to show the dialog, so the request is
            // dropped.
            if (fragmentManager == null) {
                return;
            }

            ExternalJumpDialogFragment dialogFragment = ExternalJumpDialogFragment.newInstance(action, uri, dlInfo);
            // The target fragment lets the dialog report back through onJumpConfirmed or
            // onLaunchDeclined.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(fragmentManager, null);
        }
    }

    private void clearCookies() {
        if (StringUtils.isNullOrEmpty(currentUrl)) {
            return;
        }

        Uri uri = Uri.parse(currentUrl);
        // Cookies are read and cleared for the scheme and host of currentUrl only.
        String origin = uri.getScheme() + "://" + uri.getHost();
        if (StringUtils.isNullOrEmpty(origin)) {
            return;
        }

        Set<String> allowedCookies = CookieAllowListManager.getInstance().getCookies();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(origin);
        if (!StringUtils.isNullOrEmpty(cookieString)) {
            String[] cookies = cookieString.split(";");
            for (String cookie : cookies) {
                // For "a=1; SESSION=2" with only "a" allowed, SESSION is rewritten empty with a
                // past expiry and "a" is kept. An entry with no "=" gives a single part and is
                // skipped.
                String[] parts = cookie.split("=");
                if (parts.length > 1) {
                    String name = parts[0].trim();
                    if (!allowedCookies.contains(name)) {
                        // An empty value with an expiry date in the past makes the cookie store
                        // drop the cookie.
                        String clearCookieString = name + "=; expires=Wed, 30 Dec 2015 23:59:59 GMT;";
                        cookieManager.setCookie(origin, clearCookieString);
                    }
                }
            }

            // flush writes the cleared cookies to storage at once, not on the store's own
            // schedule.
            cookieManager.flush();
        }
    }

    /**
     * Sends an Intent to open the browser application
     *
     * @param uri The URI to open the browser to display.
     */
    private void launchBrowserIntent(Uri uri) {
        if (uri == null || getActivity() == null) {
            return;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        // This flag lets the browser start in its own task. If no app
        // can handle it, a toast is shown and the fragment stays open.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getActivity().startActivity(browserIntent);
        } catch (Exception e) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Initiate a download manager transaction to download the requested file.
     *
     * @param dlInfo DownloadInfo object containing all necessary information for download
     */
    private void startFileDownload(FileDownloadArgs dlInfo) {
        // The user comes from webArgs when present, otherwise from the direct URL args; with
        // neither, or with no context, nothing downloads.
        UserContext user = null;
        if (webArgs != null) {
            user = webArgs.getUserContext();
        } else if (directUrlArgs != null) {
            user = directUrlArgs.getUserContext();
        }
        if (user != null && getContext() != null) {
            DownloadManager.Request request = dlInfo.createDownloadRequest(getContext(), user);
            DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

            if (downloadManager != null) {
                // The system DownloadManager runs the download outside the fragment, so it
                // continues after the fragment closes.
                downloadManager.enqueue(request);
                Toast.makeText(getActivity(), getString(R.string.wp_core_mychartweb_download_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Attempts to load the page URL identified by the parameter.
     */
    private void loadPageUrl(String url, List allowedHosts, boolean isTokenized, String token) {
        // Attempt to load the link unless it's invalid.
        if (StringUtils.isNullOrEmpty(url)) {
            showErrorPage();
            return;
        }

        // Uri.parse does not throw on unusual strings, so this null check is a guard that the page
        // error also covers.
        Uri uri = Uri.parse(url);
        if (uri == null) {
            showErrorPage();
            return;
        }

        // currentUrl changes before the client check, so it holds the new URL even if loading
        // stops for lack of a client.
        currentUrl = url;
        pageLoaded = false;
        WebUtil.setMobileOptimizedCookieForUri(uri);

        if (webViewClient == null) {
            return;
        }

        // Only the session path takes the host from the URL; direct URLs keep the host set in
        // configureWebView.
        if (uri.getHost() != null && webArgs != null) {
            webViewClient.setHost(uri.getHost());
        }

        if (allowedHosts != null) {
            webViewClient.setTrustedHosts(allowedHosts);
        }

        // The client decides where the URI belongs, and each case below routes it to the matching
        // handler.
        switch (webViewClient.classifyDestination(uri)) {
            case MyChartWebsite:
                loadInternalUrl(uri, true, isTokenized, token);
                break;
            case EpicHttp:
                handleEpicHttpUri(uri);
                break;
            case OtherAllowedWebsite:
                loadInternalUrl(uri, false, isTokenized, token);
                break;
            case DisallowedWebsite:
                blockWebsite(uri, null);
                break;
            case AllowedPdf:
                openPdf(uri, MimeType.PDF.getRawValue());
                // When the WebView has no URL, the PDF was the first thing opened and nothing
                // remains to show, so the fragment asks to close.
                if (webView != null && webView.getUrl() == null) {
                    requestClose();
                }
                break;
            case DisallowedPdf:
            // A PDF that is not allowed in-app is handed to an external app, the same way as any
            // app link.
            case ExternalApp:
                openExternalApp(uri, false);
                break;
            case TrustedExternalApp:
                openExternalApp(uri, true);
                break;
            case Error:
                showErrorPage();
                break;
            case LoginRedirect:
                showLogin();
                break;
            case LoginRedirectAbandonCurrent:
                // The page asked to drop the current login; a fresh login token is requested.
                onLoginRedirectAbandon();
                break;
        }
    }

    private void loadFallbackPage() {
        // The fallback is a plain login-token request with neither the external nor the error-page
        // flag.
        requestWebService(false, false);
    }
    // endregion

    // region Internal
    private void startSession() {
        // Only the session path has contexts to establish a session with.
        if (webArgs == null || getContext() == null) {
            return;
        }

        // Tells the manager a load is starting before the network check, so its loading state is
        // up even if the error dialog shows.
        webViewManager.reloadPage(MyChartWebViewFragment.this);

        if (!WebUtil.isNetworkAvailable(getContext())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

            alert.setTitle(R.string.wp_generic_networkerrortitle)
                    .setMessage(R.string.wp_generic_networkerror)
                    .setPositiveButton(R.string.wp_generic_ok, this::onNetworkErrorOk)
                    .setOnDismissListener(this::onNetworkErrorDismissed);

            Dialog dialog = alert.create();
            // A failed show, such as one made while the window is going away, cancels the dialog
            // instead of crashing.
            try {
                dialog.show();
            } catch (Exception e) {
                dialog.cancel();
            }

            return;
        }

        // Resets the jump requester before queueing, so a new jump can be created for this
        // session.
        WebSessionManager.unlockJumpCreation(); // reset the requester
        WebSessionManager.queueSessionUpdate(getActivity(), webArgs.getUserContext(), webArgs.getPatientContext(), webArgs.getEncounterContext());
        sessionListener = this::onSessionEstablished;
        // onSessionEstablished runs once the queued session update completes.
        WebSessionManager.waitForSession(sessionListener);
    }

    private void requestWebService(boolean isExternalOrg, boolean isErrorPage) {
        // The manager is notified even on the direct URL path, where no request follows.
        webViewManager.onLoginTokenRequested(MyChartWebViewFragment.this);

        if (webArgs == null) {
            return;
        }

        webViewManager.reloadPage(MyChartWebViewFragment.this);

        // Cleared before the request, so a login page reached through this token shows the error
        // page instead of looping back here.
        pendingLoginRedirect = false;
        IWebService<GetLoginTokenResponse> service = WebSessionWebServiceAPI.createWebServiceWithOptions(webArgs, getOrganizationInfo(), isExternalOrg, isErrorPage);
        if (service != null) {
            // Both flags are captured for the response handler, which uses them to choose between
            // retrying and blocking.
            service
                    .setCompleteListener((@NonNull GetLoginTokenResponse response) -> onLoginTokenReceived(isExternalOrg, isErrorPage, response))
                    .setFailureListener((@NonNull WebServiceFailedException error) -> onLoginTokenFailed(error))
                    .run();
        }
    }

    private void onLoginTokenFailed(@NonNull WebServiceFailedException error) {
        webViewManager.refreshFragment(MyChartWebViewFragment.this);
        // Any token failure ends in the manager's error page.
        showErrorPage();
    }
    // endregion

    // region MyChartWebViewFragmentManager requests

    /**
     * Runs the listener once the session is ready, or immediately if there is no page session to wait for.
     *
     * @param onReady An OnAsyncActionCompleteListener to execute when the session is ready
     */
    private void whenSessionReady(@NonNull final OnAsyncActionCompleteListener<Void> onReady) {
        // An existing user session needs no page logout, so the listener runs at once.
        if (webArgs != null && WebSessionManager.hasUserSession()) {
            onReady.onComplete(null);
            return;
        }

        // Without a bridge, activity or session args there is no page to ask, so the listener also
        // runs at once.
        if (javascriptInterface == null || getActivity() == null || webArgs == null) {
            onReady.onComplete(null);
            return;
        }

        // The page logout script must run on the UI thread; the listener runs after the returned
        // path is loaded.
        getActivity().runOnUiThread(() -> runScriptForPath(onReady));
    }
    // endregion

    // region Public constructor-like methods

    /**
     * Creates a new instance of MyChartWebViewFragment configured with a DirectUrlArgs.
     *
     * @param directUrlArgs  A DirectUrlArgs object configured with appropriate values.
     * @return A MyChartWebViewFragment instance.
     */
    public static MyChartWebViewFragment newInstance(@NonNull DirectUrlArgs directUrlArgs) {
        // Defaults: the default manager, no title and a close button.
        return newInstance(directUrlArgs, null, null, ButtonStyle.CLOSE);
    }

    /**
     * Creates a new instance of MyChartWebViewFragment configured with a DirectUrlArgs.
     *
     * @param directUrlArgs A DirectUrlArgs object configured with appropriate values.
     * @param manager       The MyChartWebViewFragmentManager to supply to the MyChartWebViewFragment.
     * @param title         A title to display onscreen.
     * @param buttonStyle   A ButtonStyle to configure the button.
     * @return A MyChartWebViewFragment instance.
     */
    public static MyChartWebViewFragment newInstance(
            @NonNull DirectUrlArgs directUrlArgs, MyChartWebViewFragmentManager manager, String title, @NonNull ButtonStyle buttonStyle) {
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ArgumentKeys.DIRECTURL_ARGS_KEY, directUrlArgs);

        if (manager == null) {
            manager = new MyChartWebViewFragmentManager();
        }
        // Direct URL fragments never refresh alerts or WebViews on close.
        putManagerArgs(args, manager, title, buttonStyle, false, false);

        fragment.setArguments(args);
        // Setting the manager directly makes it available before onCreate, though readArguments
        // later replaces it with a copy built from the arguments.
        fragment.webViewManager = manager;
        return fragment;
    }

    private ButtonStyle getButtonStyle() {
        if (getArguments() == null) {
            // A fragment built without arguments gets no toolbar button.
            return MyChartWebViewFragment.ButtonStyle.NONE;
        }
        // A missing key reads as 0, which maps to NONE.
        return MyChartWebViewFragment.ButtonStyle.fromInt(getArguments().getInt(MyChartWebViewFragment.ArgumentKeys.BUTTON_STYLE_KEY));
    }


    /**
     * Creates a new instance of MyChartWebViewFragment configured with a MyChartWebArgs.
     *
     * @param webArgs     A MyChartWebArgs object configured with appropriate values.
     * @param manager     The MyChartWebViewFragmentManager to supply to the MyChartWebViewFragment.
     * @param title       A title to display onscreen.
     * @param buttonStyle A ButtonStyle to configure the button.
     * @return A MyChartWebViewFragment instance.
     */
    public static MyChartWebViewFragment newInstance(
            @NonNull MyChartWebArgs webArgs, MyChartWebViewFragmentManager manager, String title, @NonNull MyChartWebViewFragment.ButtonStyle buttonStyle) {
        // Neither alerts nor WebViews are refreshed on close with this overload.
        return newInstance(webArgs, manager, title, buttonStyle, false);
    }

    /**
     * Creates a new instance of MyChartWebViewFragment configured with a MyChartWebArgs.
     *
     * @param webArgs     A MyChartWebArgs object configured with appropriate values.
     * @param manager     The MyChartWebViewFragmentManager to supply to the MyChartWebViewFragment.
     * @param title       A title to display onscreen.
     * @param buttonStyle A ButtonStyle to configure the button.
     * @param shouldRefreshAlerts boolean for whether to refresh alerts and the home page feed
     * @return A MyChartWebViewFragment instance.
     */
    public static MyChartWebViewFragment newInstance(
            @NonNull MyChartWebArgs webArgs, MyChartWebViewFragmentManager manager, String title, @NonNull MyChartWebViewFragment.ButtonStyle buttonStyle, boolean shouldRefreshAlerts) {
        return newInstance(webArgs, manager, title, buttonStyle, shouldRefreshAlerts, false);
    }

    /**
     * Creates a new instance of MyChartWebViewFragment configured with a MyChartWebArgs.
     *
     * @param webArgs     A MyChartWebArgs object configured with appropriate values.
     * @param manager     The MyChartWebViewFragmentManager to supply to the MyChartWebViewFragment.
     * @param title       A title to display onscreen.
     * @param buttonStyle A ButtonStyle to configure the button.
     * @param shouldRefreshAlerts boolean for whether to refresh alerts and the home page feed
     * @param shouldRefreshWebViews boolean for whether to reload all the WebViews in the app
     * @return A MyChartWebViewFragment instance.
     */
    public static MyChartWebViewFragment newInstance(
                 @NonNull MyChartWebArgs webArgs, MyChartWebViewFragmentManager manager, String title, @NonNull MyChartWebViewFragment.ButtonStyle buttonStyle, boolean shouldRefreshAlerts, boolean shouldRefreshWebViews) {
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ArgumentKeys.WEBVIEW_ARGS_KEY, webArgs);

        if (manager == null) {
            manager = new MyChartWebViewFragmentManager();
        }
        // The same argument layout as the direct URL factory, with only the args key different.
        putManagerArgs(args, manager, title, buttonStyle, shouldRefreshAlerts, shouldRefreshWebViews);

        fragment.setArguments(args);
        fragment.webViewManager = manager;
        return fragment;
    }

    // endregion

    /**
     * Print the open page.
     */
    private void printPage() {
        Activity activity = getActivity();
        // Printing needs the WebView, an activity title and a brand name; if any is missing, an
        // error toast is shown instead.
        if (webView == null || activity == null || activity.getTitle() == null || StringUtils.isNullOrEmpty(getOrgBrandName())) {
            Context context = getContext();
            if (context != null) {
                PrintUtil.Companion.showPrintErrorToast(context);
            }

            return;
        }

        // Get print title.
        // 1) Web args title, if set
        // 2) Activity title
        CharSequence pageTitle = activity.getTitle();
        // A title in the web args overrides the activity title.
        if (webArgs != null && !StringUtils.isNullOrEmpty(webArgs.getTitle())) {
            pageTitle = webArgs.getTitle();
        }
        // The job name is built from the brand name and the page title through a string resource.
        String title = getString(R.string.wp_webview_print_job_name, getOrgBrandName(), pageTitle);
        PrintUtil.Companion.printWebViewAsync(activity, webView, title);
    }

    private String getOrgBrandName() {
        // An empty string marks a missing brand, which printPage treats as "cannot print".
        if (webArgs == null || webArgs.getUserContext().getOrganization() == null || StringUtils.isNullOrEmpty(webArgs.getUserContext().getOrganization().getMyChartBrandName())) {
            return "";
        }

        return webArgs.getUserContext().getOrganization().getMyChartBrandName();
    }

    /**
     * Invokes the positive callback immediately if the user chose to always launch or accessibility mode is not
     * enabled; otherwise pops up an alert dialog to ask whether the user wishes to open the current URL in a browser.
     * @param context The context for creating UI elements.
     * @param yesCallback The callback for the 'yes' option.
     * @param noCallback The callback for the 'no' option.
     * @param dismissListener The callback for the window being dismissed for any reason.
     */
    public static void showConfirmationDialog(@Nullable Context context,
                                              @NonNull DialogInterface.OnClickListener yesCallback,
                                              @NonNull DialogInterface.OnClickListener noCallback,
                                              @NonNull DialogInterface.OnDismissListener dismissListener) {
        // Delegates unchanged to showBrowserChoiceDialog.
        showBrowserChoiceDialog(context, yesCallback, noCallback, dismissListener);
    }

    /**
     * Same as {@link #showConfirmationDialog}.
     */
    public static void showBrowserChoiceDialog(@Nullable Context context,
                                               @NonNull DialogInterface.OnClickListener yesCallback,
                                               @NonNull DialogInterface.OnClickListener noCallback,
                                               @NonNull DialogInterface.OnDismissListener dismissListener) {
        if (context == null) {
            return;
        }

        final SharedPreferences preferences = context.getSharedPreferences(MyChartWebViewFragment.Preferences.SHARED_PREFS_KEY, 0);
        // A saved "always launch" choice skips the dialog; the callback then gets a null dialog
        // and 0.
        if (preferences.contains(MyChartWebViewFragment.Preferences.ALWAYS_LAUNCH)
                && preferences.getBoolean(MyChartWebViewFragment.Preferences.ALWAYS_LAUNCH, false)) {
            yesCallback.onClick(null, 0);
        } else if (!AccessibilityUtil.isAccessibilityEnabled(context)) {
            yesCallback.onClick(null, 0);
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setTitle(R.string.wp_mychart_feature_to_browser_title)
                    .setMessage(R.string.wp_mychart_feature_to_browser_message)
                    .setPositiveButton(R.string.wp_mychart_feature_to_browser_yes, yesCallback);

            // The neutral choice stores "always launch" and then acts as "yes".
            alertBuilder.setNeutralButton(R.string.wp_mychart_feature_to_browser_yes_always,
                    (DialogInterface dialogInterface, int i) -> saveAlwaysLaunchPreference(context, yesCallback, dialogInterface, i));

            alertBuilder.setNegativeButton(R.string.wp_mychart_feature_to_browser_no, noCallback);

            alertBuilder.setOnDismissListener(dismissListener);

            alertBuilder.show();
        }
    }

    void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Evaluate the script against the web view. The result will be given to callback.
     */
    public void evaluateScript(final String script, final OnAsyncActionCompleteListener<String> callback) {
        if (webView != null) {
            // Without a WebView the script is not run and the callback is never called.
            webView.evaluateJavascript(script, (String result) -> notifyListener(callback, result));
        }
    }

    @Override
    public void onWebViewTitleChanged(String pageTitle) {
        Activity activity = getActivity();
        if (activity != null) {
            // The host title is set on the UI thread, whatever thread reports the page title.
            activity.runOnUiThread(() -> setTitleFromPage(pageTitle));
        }
    }

    public void setTitle(String title) {
        if (getArguments() != null) {
            // Keeps the title in the arguments so it survives recreation and serves as the
            // fallback in setTitleFromPage.
            getArguments().putString(ArgumentKeys.TITLE_KEY, title);
        }
        setTitleOf(title);
    }

    /**
     * Sets the title on the host.
     *
     * @param title The title to set.
     */
    public void setTitleOf(String title) {
        IComponentHost host = getComponentHost();
        // A null title leaves the host title unchanged; others are sanitized first.
        if (host != null && title != null) {
            host.setComponentTitle(StringUtils.sanitizeTitle(title));
        }
    }

    /**
     * Requests permission to close the UI. The page can prompt to confirm if there is pending data.
     */
    protected void requestClose() {
        // Without a bridge the page cannot object, so the component logs out and closes at once.
        if (javascriptInterface == null) {
            onLogout();
        } else {
            javascriptInterface.queryMobileCloseAvailable((answer) -> onCloseConfirmed(answer));
        }
    }

    @Override
    public void onCloseRequested() {
        onLogout();
    }

    @Override
    public void onPageLoadTimeout() {

        // A timed-out load shows the same error page as a failed one.
        webViewManager.showCommunityDeepLinkError(MyChartWebViewFragment.this);
    }

    @Override
    public void onLoadStarted(String url) {
        webViewManager.onPageStarted(MyChartWebViewFragment.this);
    }

    @Override
    public void onLogout() {
        // The Activity could be null if the user navigates away from the Fragment before the request completes.
        if (getActivity() == null) {
            return;
        }

        closeRequested = true;
        // Alert refresh runs before the close so the list is current when the user lands back in
        // the app.
        if (shouldRefreshAlerts) {
            IMyChartRefComponentAPI mcRefComponentAPI = (IMyChartRefComponentAPI) ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (mcRefComponentAPI != null) {
                mcRefComponentAPI.refreshAlerts(getActivity());
            }
        }
        if (shouldRefreshWebViews) {
            Optional.ofNullable(getContext()).ifPresent(WebViewUtil::reloadWebViews);
        }
        // Close the web view.
        Activity activity = getActivity();
        // The close runs on the UI thread because this can be reached from page callbacks.
        activity.runOnUiThread(this::completeFinish);
    }

    @Override
    public void onRenderProcessCrashed(final WebView crashedWebView) {
        // Only a crash of this fragment's WebView closes it; crashes of other WebViews are
        // ignored.
        if (crashedWebView != webView) {
            return;
        }

        onLogout();
        final Context context = getContext();
        if (context != null) {
            WebViewGlobals.showGenericCrashToast(context);
        }
    }

    @Override
    public void openPdf(Uri uri, String extraData) {
        // A PDF goes through the same download path as any file, with the given MIME type.
        MyChartWebViewFragmentKt.onDownloadStart(MyChartWebViewFragment.this, uri.toString(), null, null, extraData, -1L);
    }

    @Override
    public void openExternalApp(Uri uri, boolean confirm) {
        // External apps always go through handleExternalAction, which may show a confirmation
        // dialog.
        handleExternalAction(ExternalJumpDialogFragment.Action.LAUNCH_APP, uri, null, confirm);
    }

    @Override
    public void onWebViewStateChanged(final String state) {
        if (webViewManager != null) {
            webViewManager.onUrlChanged(this, state);
        }
    }

    public boolean isCustomNavigationEnabled() {
        if (webViewManager != null) {
            // Without a manager, custom navigation is off.
            return webViewManager.allowsNavigation();
        }
        return false;
    }

    @Override
    public void onNavigatedAway(String url) {
        // Leaving the page cancels any pending redirect, so a later login page shows the error
        // page.
        navigatedAway = true;
        pendingLoginRedirect = false;
    }

    @Override
    public void onPageLoaded(String urlLoaded) {
        pageLoaded = true;
        pendingLoginRedirect = false;
        IComponentHost host = getComponentHost();
        // Direct URL pages have no given title, so the page's own title is shown.
        if (webArgs == null && host != null && webView != null) {
            getComponentHost().setComponentTitle(webView.getTitle());
        }
        webViewManager.onPageFinished(MyChartWebViewFragment.this);
    }

    @Override
    public void onLoadError() {
        // The manager gets the URL that failed.
        webViewManager.onPageError(MyChartWebViewFragment.this, currentUrl);
    }

    @Override
    public void onDisableCloseButton() {
        // Only popup hosts react; any other host ignores the request.
        if (getComponentHost() instanceof IComponentHostPopup) {
            IComponentHostPopup popup = (IComponentHostPopup) getComponentHost();
            popup.dismissPopup();
        }
    }

    @Override
    public void onWebViewActive() {
        // Page activity counts as user activity for the app's session handling.
        IApplicationComponentAPI applicationComponentAPI = (IApplicationComponentAPI) ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            applicationComponentAPI.onUserActivity();
        }
    }

    @Override
    public void onEnableCloseButton() {
        if (getComponentHost() instanceof IComponentHostPopup) {
            IComponentHostPopup popup = (IComponentHostPopup) getComponentHost();
            popup.showPopup();
        }
    }

    @Override
    public boolean isAllowedUri(Uri uri) {
        // The manager decides which URIs the client may handle.
        return webViewManager.shouldHandleUri(uri);
    }

    public void setWebArgs(MyChartWebArgs webArgs) {
        this.webArgs = webArgs;
        // Lets the session path start on a fragment created without web args, and adds the bridge
        // if the view already exists.
        if (getActivity() != null && webView != null && javascriptInterface == null) {
            javascriptInterface = new MyChartJavascriptInterface(getActivity(), webView, this);
            webView.addJavascriptInterface(javascriptInterface, "Android");
        }

        updateOrgInfoView();
        // Changing the web args always starts a new session.
        startSession();
    }

    // region Paradigm methods
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (webChromeClient == null) {
            return;
        }

        // The request code is the FileChooserType value passed to startActivityForResult. An
        // unknown code or a non-OK result cancels the upload, so the page's file chooser still
        // gets an answer.
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type != null && resultCode == Activity.RESULT_OK) {
            webChromeClient.onFileReceived(type, data);
        } else {
            webChromeClient.cancelUpload();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Remote WebView debugging is turned on only for debuggable builds.
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored before the arguments are read, so saved web args are not replaced, and
        // receivers are registered last, because they need the manager.
        restoreState(savedInstanceState);
        readArguments();
        Optional.ofNullable(getActivity()).ifPresent(this::registerReceivers);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is built again after invalidateOptionsMenu, so each item is inflated only when
        // it is not already there.
        if (printable && menu.findItem(R.id.wp_mychartweb_print) == null) {
            menuInflater.inflate(R.menu.wp_mychart_print, menu);
        }

        switch (getButtonStyle()) {
            case CLOSE:
                if (menu.findItem(R.id.wp_mychartweb_close) == null) {
                    menuInflater.inflate(R.menu.wp_mychart_close, menu);
                }

                menuButton = menu.findItem(R.id.wp_mychartweb_close);
                buttonHidden = false;
                break;
            case FINISH_LATER:
                if (menu.findItem(R.id.wp_mychartweb_finishlater) == null) {
                    menuInflater.inflate(R.menu.wp_mychart_finishlater, menu);
                }

                menuButton = menu.findItem(R.id.wp_mychartweb_finishlater);
                // The finish-later button starts hidden until updateMenuButton gets the page's
                // answer.
                buttonHidden = true;
                break;
            case NONE:
            default:
                menuButton = null;
                break;
        }

        if (menuButton != null) {
            menuButton.setVisible(!buttonHidden);
        }

        UiUtil.tintMenuIcons(getContext(), menu, ContextProvider.getCurrentTheme());
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.wp_mychart_webview_fragment, container, false);

        webView = returnView.findViewById(R.id.wp_mychart_webview);
        // The download manager is set up as soon as the WebView exists, before any page can start
        // a download.
        MyChartWebViewFragmentKt.initializeDownloadManager(this, requireContext(), webView);
        // The reload receiver needs the view before any broadcast arrives.
        reloadReceiver.setView(webView);
        // Prevent the touch events from propagating through the loading view.
        loadingView = returnView.findViewById(R.id.wp_mychart_loading);
        loadingView.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));

        // The org views must be found before configureWebView calls updateOrgInfoView.
        orgInfoView = returnView.findViewById(R.id.wp_mychart_orgInfoView);
        orgIconView = returnView.findViewById(R.id.wp_mychart_orgIcon);
        orgNameView = returnView.findViewById(R.id.wp_mychart_orgName);

        // Only styles with a button add to the toolbar menu; print may add it later through
        // setPrintEnabled.
        if (getButtonStyle() != MyChartWebViewFragment.ButtonStyle.NONE) {
            setHasOptionsMenu(true);
        }

        // If closeOnResume is true, the web view is not configured or loaded.
        if (!closeOnResume) {
            // With closeOnResume restored, nothing is loaded, because onResume is about to close
            // the component.
            configureWebView();

            if (webArgs != null) {
                startSession();
            } else if (directUrlArgs != null) {
                loadPageUrl(directUrlArgs.getUrl(), directUrlArgs.getAllowedHosts(), false, null);
            }
        }

        // The manager always hears about start, even when nothing was loaded.
        webViewManager.onStart(MyChartWebViewFragment.this);

        if (this.webView != null) {
            this.webView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        private void collapseHeaderIfScrolled() {
                            if (getComponentHost() == null) {
                                return;
                            }
                            // Scrolling down collapses the host header; nothing here expands it
                            // again.
                            if (webView.getScrollY() > 0) {
                                getComponentHost().setHeaderExpanded(false);
                            }
                        }

                        @Override
                        public void onGlobalLayout() {
                            View webViewView = webView;
                            if (webViewView == null) {
                                return;
                            }
                            ViewTreeObserver viewTreeObserver = webViewView.getViewTreeObserver();
                            // The listener removes itself on the first layout, so the scroll
                            // listener is added only once.
                            viewTreeObserver.removeOnGlobalLayoutListener(this);
                            viewTreeObserver.addOnScrollChangedListener(this::collapseHeaderIfScrolled);
                        }
                    });
        }

        return returnView;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (webArgs != null) {
            // Web sessions are suspended whenever a session-path fragment detaches.
            WebSessionManager.suspendWebSessions();
            // With no user session left, cookies not on the allow list are cleared from the page's
            // origin.
            if (!WebSessionManager.hasUserSession()) {
                clearCookies();
            } else if (!skipSessionCleanup) {
                // A fully loaded page is recorded as the current session, with its URL, so it can
                // be resumed; otherwise the recorded session is cleared.
                if (pageLoaded) {
                    WebSessionManager.setCurrentSession(getContext(), webArgs.getUserContext(), webArgs.getPatientContext(), webArgs.getEncounterContext(), currentUrl);
                } else {
                    WebSessionManager.setCurrentSession(getContext(), null, null, null, null);
                }
            }
        }

        webViewManager.onStop(MyChartWebViewFragment.this);

        if (webViewClient != null) {
            // The page-load timer is stopped so no timeout fires after detach.
            webViewClient.cancelTimer();
            webViewClient = null;
        }

        Optional.ofNullable(getContext()).ifPresent(this::unregisterReceivers);

        // Destroy the WebView.
        if (webView != null) {
            // The WebView is destroyed here and the field cleared, so later callbacks find null.
            webView.destroy();
        }
        webView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_mychartweb_finishlater) {
            onFinishLaterRequested();
            return true;
        } else if (item.getItemId() == R.id.wp_mychartweb_close) {
            requestClose();
            return true;
        } else if (item.getItemId() == R.id.wp_mychartweb_print) {
            // Printing is ignored once a close has started.
            if (!closeRequested) {
                printPage();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        webViewManager.onPause(MyChartWebViewFragment.this);

        if (webView != null) {
            // When the activity is finishing, loading a blank page stops the page's scripts and
            // media; otherwise the WebView is only paused.
            if (getActivity() != null && getActivity().isFinishing()) {
                webView.loadUrl("about:blank");
            } else {
                webView.onPause();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UserContext userContext = null;
        if (directUrlArgs != null) {
            userContext = directUrlArgs.getUserContext();
        }
        // The web args' user context replaces the direct URL one when both exist; with neither,
        // the result is ignored.
        if (webArgs != null) {
            userContext = webArgs.getUserContext();
        }
        if (userContext == null) {
            return;
        }
        FileUtil.onRequestPermissionsResultForFragment(requestCode, permissions, grantResults, this, userContext);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }

        // The manager is told about resume before any close caused by closeOnResume.
        webViewManager.onResume(MyChartWebViewFragment.this);

        if (closeOnResume) {
            // Only session pages close here; the home page is refreshed first, since the browser
            // may have changed data.
            if (webArgs != null) {
                Context context = getContext();
                IHomePageComponentAPI homePageComponentAPI = (IHomePageComponentAPI) ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if (homePageComponentAPI != null && context != null) {
                    homePageComponentAPI.refreshHomePage(context);
                }

                if (getComponentHost() != null) {
                    getComponentHost().closeComponent(getId());
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the web args, button visibility and close-on-resume flag are saved; everything else
        // is rebuilt from the arguments.
        outState.putParcelable(ArgumentKeys.WEBVIEW_ARGS_KEY, webArgs);
        outState.putBoolean(ArgumentKeys.HIDE_BUTTON_KEY, buttonHidden);
        outState.putBoolean(ArgumentKeys.CLOSE_ON_RESUME_KEY, closeOnResume);
    }
    // endregion

    // region FileUtil.FileChooserTypeSelectionListener

    @Override
    public void onUserCanceledTypeSelection() {
        if (webChromeClient != null) {
            // Cancelling makes sure the page's file chooser gets an answer.
            webChromeClient.cancelUpload();
        }
    }

    @Override
    public void onUserChoseType(FileChooserType type) {
        if (webChromeClient == null) {
            return;
        }

        Intent intent = webChromeClient.getUploadIntent(type);
        if (intent != null) {
            try {
                // The type's value is used as the request code, which onActivityResult maps back
                // to the type.
                startActivityForResult(intent, type.getValue());
            } catch (Exception e) {
                // If the intent fails to launch for whatever reason, just consider this a cancel
            }
        }
    }
    // endregion


    // region Callbacks

    @Override
    public void onLoginRedirectAbandon() {
        // A fresh login token is requested with neither flag set.
        requestWebService(false, false);
    }

    @Override
    public void onLaunchDeclined(Uri uri) {
        // Close unless we are navigating to another page.
        if (!navigatedAway && getComponentHost() != null) {
            getComponentHost().closeComponent(getId());
        }
    }

    @Override
    public void onJumpConfirmed(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs dInfo) {
        switch (action) {
            case LAUNCH_APP:
                // After handing the URI to another app, the component closes unless the page has
                // moved on.
                launchBrowserIntent(uri);
                if (!navigatedAway && getComponentHost() != null) {
                    getComponentHost().closeComponent(getId());
                }
                break;
            case DOWNLOAD_FILE:
                // Downloads leave the page open.
                startFileDownload(dInfo);
                break;
        }
    }

    /**
     * Returns the cookie allow list of the web view client.
     * @return Cookie allow list.
     */
    public Set<String> getCookieAllowList() {
        if (webViewClient != null) {
            // Returns the client's trusted hosts, or null when no client exists.
            return webViewClient.getTrustedHosts();
        }

        return null;
    }

    // endregion

    public interface OnAsyncActionCompleteListener<T> {
        /**
         * Single-method callback used for the async close steps and for script results.
         */
        void onComplete(T result);
    }

    /**
     * Defines a style for the standard toolbar button.
     */
    public enum ButtonStyle {
        /**
         * The int values are stored in the fragment arguments, so they must stay stable.
         */
        NONE(0),
        CLOSE(1),
        FINISH_LATER(2);

        private final int _value;
        ButtonStyle(int value) {
            _value = value;
        }

        static ButtonStyle fromInt(int value) {
            // Any value other than 0, 1 or 2 returns null.
            return fromValue(value);
        }

        private static ButtonStyle fromValue(int value){
            switch (value) {
                case 0:
                    return NONE;
                case 1:
                    return CLOSE;
                case 2:
                    return FINISH_LATER;
            }
            return null;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Keys for the fragment arguments and the saved instance state.
     */
    private static class ArgumentKeys {
        // Manager keys
        static final String MANAGER_KEY = "MyChartWebViewFragment.KEY_MANAGER_CLASS";
        static final String MANAGER_ARGS_KEY = "MyChartWebViewFragment.KEY_MANAGER_ARGS";
        static final String TITLE_KEY = "MyChartWebViewFragment.KEY_TITLE";
        static final String BUTTON_STYLE_KEY = "MyChartWebViewFragment.KEY_BUTTON_STYLE";
        static final String SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED = "MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED";
        static final String SHOULD_REFRESH_WEBVIEWS = "MyChartWebViewFragment.KEY_SHOULD_REFRESH_WEBVIEWS";
        // Web view keys
        private static final String WEBVIEW_ARGS_KEY = "MyChartWebViewFragment.KEY_WEBVIEW_ARGS";
        // Direct URL keys
        private static final String DIRECTURL_ARGS_KEY = "MyChartWebViewFragment.KEY_DIRECTURL_ARGS";
        // Restoring state
        private static final String HIDE_BUTTON_KEY = "MyChartWebViewFragment.KEY_HIDE_BUTTON";
        /**
         * Key under which closeOnResume is saved and restored.
         */
        private static final String CLOSE_ON_RESUME_KEY = "KEY_CLOSE_ON_RESUME";
    }

    /**
     * Names of the shared preferences file and of the "always launch" flag that
     * showBrowserChoiceDialog reads.
     */
    private static class Preferences {
        private static final String SHARED_PREFS_KEY = "MyChartWebViewFragment.Preferences";
        private static final String ALWAYS_LAUNCH = "MyChartWebViewFragment.Preferences_Always_Launch";
    }

    /**
     * Passes the deep link for an epichttp uri to the manager.
     * @param uri The epichttp uri.
     */
    @Override
    public void handleEpicHttpUri(Uri uri) {
        IDeepLinkComponentAPI deepLinkComponentAPI = (IDeepLinkComponentAPI) ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI != null) {
            // The deep link is built from the epichttp URI; a URI with no deep link is ignored,
            // and the manager gets the current organization with the link.
            IDeepLink httpDeepLink = deepLinkComponentAPI.getDeepLink(uri);
            if (httpDeepLink != null) {
                webViewManager.handleDeepLink(MyChartWebViewFragment.this, httpDeepLink, organizationInfo);
            }
        }
    }

    public MyChartWebArgs getWebArgs() {
        return webArgs;
    }

    protected IComponentHost getComponentHost() {
        // A host parent fragment is preferred over the activity; with neither, the result is null
        // and callers skip the host call.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getActivity() instanceof IComponentHost) {
            return (IComponentHost) getActivity();
        }

        return null;
    }

    public Uri getCurrentUri() {
        // Reflects what the WebView shows, which can differ from currentUrl after in-page
        // navigation.
        if (webView != null && webView.getUrl() != null) {
            return Uri.parse(webView.getUrl());
        }
        return null;
    }

    public MyChartWebViewFragmentManager getManager() {
        return webViewManager;
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void showLogin() {
        // A login page reached while a redirect is pending means the token no longer works, so a
        // new one is requested; otherwise the error page is shown.
        if (pendingLoginRedirect) {
            loadFallbackPage();
        } else {
            webViewManager.showCommunityDeepLinkError(MyChartWebViewFragment.this);
        }
    }

    @Override
    public void showErrorPage() {
        // No error page once the fragment is closing.
        if (!closeRequested) {
            webViewManager.showCommunityDeepLinkError(MyChartWebViewFragment.this);
        }
    }

    @Override
    public void prepareUnload() {
    }

    public WebView getWebView() {
        return webView;
    }

    void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    public void setManager(MyChartWebViewFragmentManager manager) {
        if (getArguments() != null) {
            // Also updates the arguments, so a recreated fragment rebuilds the same manager class
            // with its current state.
            getArguments().putSerializable(ArgumentKeys.MANAGER_KEY, manager.getClass());
            getArguments().putBundle(ArgumentKeys.MANAGER_ARGS_KEY, manager.getSavedState());
        }
        this.webViewManager = manager;
    }

    @Override
    public void onBlobFileLoaded(final boolean embedded) {
        this.embedded = embedded;
    }

    void updateMenuButton() {
        if (menuButton == null) {
            return;
        }

        MyChartWebViewFragment.ButtonStyle buttonStyle = getButtonStyle();
        // Finish-later visibility depends on the page's continue-later answer, which needs the
        // bridge; close is always shown.
        if (buttonStyle == MyChartWebViewFragment.ButtonStyle.FINISH_LATER) {
            if (javascriptInterface == null) {
                return;
            }
            javascriptInterface.queryContinueLaterCount((Boolean enableFinishLater) -> setMenuVisible(enableFinishLater));
        } else if (buttonStyle == MyChartWebViewFragment.ButtonStyle.CLOSE) {
            buttonHidden = false;
            menuButton.setVisible(true);
        }
    }

    @Override
    public boolean hasPendingChanges() {
        // Back navigation goes to the manager and then to the WebView's history, and true is
        // always returned, so the host never handles back itself.
        webViewManager.onBackPressed(this);
        MyChartWebViewFragmentKt.tryGoBack(this);
        return true;
    }

    /**
     * Returns whether the activity intent has an h2g_org_id query parameter.
     */
    public boolean hasHost2GParameter() {
        if (getActivity() == null || getActivity().getIntent() == null || !getActivity().getIntent().hasExtra("queryparameters")) {
            return false;
        }

        List<Parameter> parameters = getActivity().getIntent().getParcelableArrayListExtra("queryparameters");
        if (parameters != null) {
            for (Parameter param : parameters) {
                // The name check ignores case here, while applyQueryParameters compares names
                // exactly.
                if (param.getName().equalsIgnoreCase("h2g_org_id")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setNavigationEnabled(final boolean open) {
        if (webViewClient == null) {
            return;
        }

        // Toggles the client's URL override flag; nothing happens before the client exists.
        webViewClient.overrideEnabled = open;
    }

    @Override
    public boolean loadWebsite(Uri uri, boolean confirm) {
        // The confirm flag is passed to the manager as its destroy-fragment argument.
        return webViewManager.handleWorkflowUri(MyChartWebViewFragment.this, uri, confirm);
    }

    @Override
    public void blockWebsite(final Uri uri, final GetLoginTokenResponse response) {
        Context context = getContext();
        // A URI without a host, or a detached fragment, is ignored.
        if (uri == null || StringUtils.isNullOrEmpty(uri.getHost()) || context == null) {
            return;
        }

        // The org-to-org jump manager tries a jump to the remote organization first; its callback
        // reports whether the launch was tokenized, and handleExternalDialog acts on that.
        MyChartOrgToOrgJumpManager.tryToJumpToRemoteOrg(context, response, webArgs, (isTokenized) -> handleExternalDialog(uri, isTokenized));
    }

    public boolean isEmbedded() {
        return this.embedded;
    }

}
