/*
 * Runs a web-portal workflow inside a WebView and steers it from native code by injecting
 * JavaScript, with results coming back through the bridge registered as "Android". Startup waits
 * for the web session manager to go idle before initWebView builds that bridge. startWebSession
 * first tries to reuse a valid session through a URL web service and falls back to
 * fetchLoginToken; both paths end in loadSession, which sets baseUrl, allowed hosts and post data.
 * Back, close and continue-later requests run as chains of find-element probes that end in a
 * logout script or finish(). Page start, progress and finish callbacks drive a 20-second timeout
 * and a one-second loading indicator, while workflow query parameters decide when to log out.
 */
package epic.mychart.android.library.customactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.mychartweb.GetMyChartUrlResponse;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionWebServiceAPI;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.UrlUtil;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.webapp.GetLoginTokenResponse;
import epic.mychart.android.library.webapp.LoginTokenHelper;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppBridge;
import epic.mychart.android.library.webapp.WebSessionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/** A titled WebView activity that drives MyChart web workflows through JavaScript. */
public class JavaScriptWebViewActivity extends TitledWebViewActivity implements WebAppBridge.TitleListener
{
    /**
     * Assigned in initWebView, so it stays null until the web session goes idle;
     * onAppBarOffsetChanged checks for that null.
     */
    protected RelativeLayout webViewContainer;
    /**
     * Looked up in onInitialize, shown by the loading timer and hidden when progress reaches 100.
     */
    protected View loadingContainer;
    /**
     * Full URL of the last overridden load whose moworkflow parameter was "start"; this class only
     * writes it.
     */
    protected String workflowStartUrl;
    /**
     * Created in initWebView, so anything that sets a listener on it must run after the session
     * goes idle. Each probe method replaces the single find-element listener, so a result reported
     * through Android.findElement goes to the probe that was set last.
     */
    protected WebAppBridge webAppBridge;

    private String baseUrl2; // Scheme and host of the first loaded page, used to clear cookies on exit
    /**
     * Toggled by setupBackNavigation when buttonType is 2, and read by the base class through
     * isMenuEnabled().
     */
    protected boolean isMenuEnabled = true;
    /**
     * True when startWebSession reuses a valid session. logoutAndExit then finishes without
     * running the logout script, and onDestroy restarts the web session instead of clearing
     * cookies.
     */
    private boolean isInternalLaunch;
    /**
     * Set when the download prompt is shown; while it is true, onReceivedErrorCode only logs and
     * shows no error.
     */
    protected boolean isDownloading;
    /** Set when "Yes" is chosen on the download prompt, so its dismissal keeps isDownloading. */
    boolean downloadConfirmed;

    /**
     * back, finishLater and the exit chain use getAndSet(true), so only the first request starts a
     * chain until loadUrlInWebView or goBackOrExit clears the flag. For example, two quick back
     * presses: the first sets it and checks popups, and the second sees true and does nothing.
     */
    protected final AtomicBoolean backPending = new AtomicBoolean(false);

    // Org Info
    protected OrganizationInfo orgInfo = new OrganizationInfo();
    private ImageView orgIconView;
    private TextView orgNameView;
    private LinearLayout orgInfoView;

    private WebSessionManager.IWebSessionEventListener sessionListener;
    private WebSessionManager.IWebSessionEventListener loginListener;

    /**
     * Evaluates to 1 when any visible previous-step button is not display:none, and to 0 otherwise
     * or on a script error. It is the argument handlePreviousStep passes to Android.findElement.
     */
    protected final String PreviousStepVisibleScript = "(function(){try{var n=0;$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')!=='none'){n=1;return;}});return n;}catch(err){return 0;}})()";
    /**
     * Clicks the first visible, displayed previous-step button; returning false stops the jQuery
     * each loop after that click. A script error asks the bridge to close the window.
     */
    protected final String ClickPreviousStepScript = "try{$('.button.previousstep').filter(':visible').each(function(){"
        + "if($(this).css('display')==='none'){"
        + "return;"
        + "}"
        + "$(this).click();"
        + "return false;"
        + "});"
        + "}catch(err){"
        + "Android.closeWindow();"
        + "}";
    /**
     * Number of cancel-workflow buttons; handleCancelWorkflow reports it through
     * Android.findElement.
     */
    protected final String CancelWorkflowCountScript = "document.getElementsByClassName('button cancelworkflow').length";
    /**
     * Clicks the first cancel-workflow button; if none exists the index throws, and the catch
     * closes the window.
     */
    protected final String ClickCancelWorkflowScript = "try{document.getElementsByClassName('button cancelworkflow')[0].click();}catch(err){Android.closeWindow();}";
    /**
     * Number of continue-later buttons; it decides both the continue-later exit and whether the
     * menu is enabled.
     */
    protected final String ContinueLaterCountScript = "document.getElementsByClassName('button continuelater').length";
    protected final String ClickContinueLaterScript = "try{document.getElementsByClassName('button continuelater')[0].click();}catch(err){Android.closeWindow();}";
    /**
     * Popup count. checkForPopup reads it directly, and checkForChildOrgPopup reports it through
     * Android.findElement.
     */
    protected final String PopupCountScript = "document.getElementsByClassName('Popup').length";
    /**
     * checkForChildOrgPopup compares this count with the string "1" exactly, so two matching
     * popups take the same path as none.
     */
    protected final String ChildOrgPopupCountScript = "document.querySelectorAll('.childOrgPopup, .editrelpopup').length";
    /**
     * Clicks every visible lightbox overlay, which is used to close an open popup.
     */
    protected final String ClickLightboxOverlayScript = "try{$(\".lightbox_overlay:visible\").each(function(index){$(this).click();});}catch(err){Android.closeWindow();}";
    protected final String LogoutSafeScript = "try{makeLink('Home/Logout?skipCommunityLogout=1');}catch(err){Android.closeWindow();}";
    /**
     * An expression rather than a statement: logoutAndExit passes its value to Android.getUriPath,
     * which feeds the URI path listener.
     */
    protected final String LogoutScript = "makeLink('Home/Logout?skipCommunityLogout=1')";
    /**
     * Fires the page's mobile_back event through its jQuery instance; checkForChildOrgPopup uses
     * it when exactly one child-org popup is open.
     */
    protected final String TriggerMobileBackScript = "$afe.jq(window).trigger(\"mobile_back\");";
    /**
     * Returns the string "true" when the window has a mobile_back jQuery handler; otherwise it
     * returns undefined.
     */
    protected final String HasMobileBackHandlerScript = "(function"
            + "(){if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']"
            + ") {return \"true\"}})();";
    /**
     * Returns the string "true" or "false" depending on whether the page exposes an onMobileBack
     * hook.
     */
    protected final String HasOnMobileBackScript = "(function() {if(window.EpicPx != null && window.EpicPx.MobileIntegration != null && window.EpicPx.MobileIntegration.onMobileBack) {return \"true\"}return \"false\";})();";
    protected final String CallOnMobileBackScript = "window.EpicPx.MobileIntegration.onMobileBack();";
    /**
     * Pushes an entry for wallet 2 marked as supported. enableDigitalWallets wraps this in a
     * function, which makes the return inside the catch legal.
     */
    private final String EnableDigitalWalletScript = "try {"
            + "if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {"
            + "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: true});}"
            + "} catch(err) { return String(err); }";
    /**
     * Same as the enable script, but marks wallet 2 as unsupported.
     */
    private final String DisableDigitalWalletScript = "try {"
            + "if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {"
            + "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: false});}"
            + "} catch(err) { return String(err); }";
    /**
     * Set by the first successful onPageLoaded. Until then, back, close and finishLater simply
     * finish; onWorkflowComplete clears it again.
     */
    protected boolean hasStartedLoad = false;
    /**
     * Set when a back, close or continue-later exit starts, and cleared when a valid page finishes
     * loading.
     */
    protected boolean isLoggingOut = false;
    /**
     * Set from isLogoutUrl for each overridden load. Once true, the next overridden load finishes,
     * onPageStarted2 skips the timeout, and onPageLoaded hides the view and finishes.
     */
    protected boolean isLogoutPage = false;
    /**
     * Set when the session goes idle in startWebSession and cleared once fetchLoginToken starts
     * its task; while null, fetchLoginToken shows an error and finishes.
     */
    private PendingWebLoad pendingLoad;
    private Timer pageTimeoutTimer = null;
    /**
     * Non-null while a loading-indicator delay or the indicator itself is pending; progress 100
     * cancels it and sets it back to null.
     */
    private Timer loadingTimer = null;
    /**
     * Set when a reused-session redirect is loaded. If that redirect lands on a login page,
     * handleRedirect retries once with a login token instead of failing.
     */
    private boolean awaitingTokenRefresh;

    /**
     * Returns true, which consumes the load, only for http or https URLs that isLoginRedirect
     * accepts. Any other scheme, including javascript:, returns false.
     */
    protected boolean handleRedirect(String uri) {
        Uri url = Uri.parse(uri);
        if (url == null) {
            return false;
        }
        String scheme = url.getScheme();
        if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
            if (isLoginRedirect(url)) {
                // Clearing the flag before the retry means a second login redirect goes to the
                // else branch, which shows an error toast and finishes.
                if (awaitingTokenRefresh) {
                    awaitingTokenRefresh = false;
                    fetchLoginToken();
                } else {
                    Toast.makeText(JavaScriptWebViewActivity.this, getResources().getString(R.string.wp_generic_servererror), Toast.LENGTH_SHORT).show();
                    finish();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a last path segment of "login" in any case, with an action other than logout and a
     * blank token. A login path with action=logout or with a non-blank token is rejected. The
     * reversed equalsIgnoreCase call treats a missing action as allowed.
     */
    private boolean isLoginTokenUrl(Uri uri)
    {
        String lastSegment = uri.getLastPathSegment();
        if (TextUtils2.isEmpty(lastSegment)) return false;
        String token = uri.getQueryParameter("token");
        String action = uri.getQueryParameter("action");
        return lastSegment.equalsIgnoreCase("login") && !"logout".equalsIgnoreCase(action)
                && StringUtils.isBlank(token);
    }

    /**
     * Same rules as isLoginTokenUrl, but for a last segment of default.asp.
     */
    private boolean isDefaultTokenUrl(Uri uri)
    {
        String lastSegment = uri.getLastPathSegment();
        if (TextUtils2.isEmpty(lastSegment)) return false;
        String token = uri.getQueryParameter("token");
        String action = uri.getQueryParameter("action");
        return lastSegment.equalsIgnoreCase("default.asp") && !"logout".equalsIgnoreCase(action)
                && StringUtils.isBlank(token);
    }

    /**
     * Login and default pages count only on the host of baseUrl, compared case-insensitively. An
     * ErrorDuringLogin status counts on any host and also when baseUrl is null.
     */
    private boolean isLoginRedirect(Uri uri)
    {
        if (baseUrl != null)
        {
            Uri baseUri = Uri.parse(baseUrl);
            if (baseUri != null && baseUri.getHost().equalsIgnoreCase(uri.getHost()))
            {
                if (isLoginTokenUrl(uri))
                {
                    return true;
                }
                if (isDefaultTokenUrl(uri))
                {
                    return true;
                }
            }
        }
        return isLoginErrorStatus(uri);
    }

    /**
     * Checks every status value, so a URL with status=ok and status=ErrorDuringLogin still returns
     * true.
     */
    private boolean isLoginErrorStatus(Uri uri)
    {
        List<String> statuses = uri.getQueryParameters("status");
        if (statuses == null)
        {
            return false;
        }
        for (String status : statuses)
        {
            if (!StringUtils.isBlank(status) && "ErrorDuringLogin".equalsIgnoreCase(status))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_web_view_with_loader;
    }

    /**
     * Resets stored web sessions and launches one for getPatientIndex() before the base class
     * creates the activity; subclasses that override getPatientIndex change which patient is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WebSessionManager.resetWebSessions();
        WebSessionUtil.launchWebSession(this, getPatientIndex());

        super.onCreate(savedInstanceState);
    }

    /**
     * super.onInitialize() is not called here; initWebView calls it after the session goes idle,
     * so the base WebView setup waits for the session.
     */
    @Override
    protected void onInitialize() {
        loadingContainer = findViewById(R.id.Loading_Container);

        // Before initializing the WebView Site, wait for the web session to be idle
        registerSessionListener();
    }

    /**
     * Each call replaces sessionListener and runs initWebView once the session is idle.
     * loadSession also calls it, so initWebView runs again, with a new bridge, for every session
     * that is loaded.
     */
    protected final void registerSessionListener() {
        sessionListener = new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onComplete(boolean success) {
                initWebView();
            }
        };

        WebSessionManager.waitForSessionIdle(sessionListener);
    }

    protected void initWebView()
    {
        // Runs first because the rest of this method uses webView.
        super.onInitialize();

        bindOrgInfoViews();

        webViewContainer = findViewById(R.id.wp_web_view_container);

        // Used only when no list exists yet: with a baseUrl whose host is h, allowedHosts becomes
        // [h]. The host is added as parsed, without the lowercasing done in addAllowedHost.
        if (allowedHosts == null) {
            // Make sure we have the allowed hosts list
            Uri uri = Uri.parse(baseUrl);
            if (uri != null)
            {
                String host = uri.getHost();
                if (!TextUtils2.isEmpty(host))
                {
                    allowedHosts = new ArrayList<>();
                    allowedHosts.add(host);
                }
            }
        }

        // Registered below under the name "Android", which every injected script uses for
        // findElement, getUriPath and closeWindow.
        webAppBridge = new WebAppBridge(this);

        if (supportsDownloads()) {
            webView.setDownloadListener(createDownloadListener());
            webAppBridge.setDownloadEnabled(true);
        }

        // The bridge reports wallet support as a boolean, which is turned into the enable or
        // disable script.
        webAppBridge.setGooglePayListener(this::applyDigitalWalletSupport);

        webAppBridge.setTitleListener(this);
        webView.addJavascriptInterface(webAppBridge, "Android");
    }

    private void applyDigitalWalletSupport(boolean supported)
    {
        if (supported)
        {
            enableDigitalWallets();
        }
        else
        {
            disableDigitalWallets();
        }
    }

    /**
     * Returns false for a blank host and otherwise stores it lowercased with Locale.US, creating
     * the list if needed. Duplicates are not checked, so the same host can appear more than once.
     */
    protected boolean addAllowedHost(String host)
    {
        if (StringUtils.isBlank(host))
        {
            return false;
        }
        if (allowedHosts == null)
        {
            allowedHosts = new ArrayList<>();
        }
        allowedHosts.add(host.toLowerCase(Locale.US));
        return true;
    }

    /**
     * Subclasses can return false to skip both the download listener and the bridge's download
     * flag.
     */
    protected boolean supportsDownloads() {
        return true;
    }

    protected DownloadListener createDownloadListener() {
        return (url, userAgent, contentDisposition, mimeType, contentLength) -> handleDownload(url, userAgent, contentDisposition, mimeType, contentLength);
    }

    @Override
    protected boolean isMenuEnabled()
    {
        return isMenuEnabled;
    }

    /**
     * By default, a completeandclose workflow and a finished cancel both log out and exit.
     */
    protected void onWorkflowCompleteAndClose(Uri uri)
    {
        logoutAndExit();
    }

    protected void onCancelWorkflowDone()
    {
        logoutAndExit();
    }

    /**
     * With hasStartedLoad cleared, a later back or close finishes at once instead of running the
     * exit chain.
     */
    protected void onWorkflowComplete(Uri url)
    {
        // Mark that we are done with Start for the time being
        hasStartedLoad = false;
    }

    /**
     * Only the moworkflow parameter is read, and its values are compared case-insensitively.
     * Values other than complete, completeandclose and start are ignored.
     */
    protected void handleWorkflowUrl(String url)
    {
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameterNames().contains("moworkflow"))
        {
            String workflow = uri.getQueryParameter("moworkflow");
            if (workflow.equalsIgnoreCase("complete"))
            {
                onWorkflowComplete(uri);
            }
            else if (workflow.equalsIgnoreCase("completeandclose"))
            {
                onWorkflowCompleteAndClose(uri);
            }
            else if (workflow.equalsIgnoreCase("start"))
            {
                workflowStartUrl = uri.toString();
            }
        }
    }

    /**
     * Installs the URI path listener before running the script so that the getUriPath result has a
     * receiver. The listener builds scheme, "://", baseUrl's host and the returned path; for
     * example, a path of /Home/Logout on host h gives h/Home/Logout under baseUrl's scheme. An
     * empty path finishes the activity.
     */
    protected void logoutAndExit()
    {
        if (webAppBridge != null)
        {
            webAppBridge.setUriPathListener(new WebAppBridge.UriPathListener() {
                @Override
                public void onUriPath(String path)
                {
                    // Load the logout path on the host of the base URL
                    Uri uri = Uri.parse(baseUrl);
                    String landingUrl = uri.getScheme() + "://" + uri.getHost() + path;
                    // evaluateScript loads any URL, so here it navigates the WebView to the logout
                    // page rather than running script.
                    evaluateScript(landingUrl);
                }

                @Override
                public void onEmptyUriPath()
                {
                    finish();
                }
            });
        }

        if (isInternalLaunch)
        {
            finish();
        }
        else
        {
            // makeLink is called inside try/catch, closing the window on error; the LogoutScript
            // value is then passed to Android.getUriPath.
            evaluateScript("javascript:(function(){try{makeLink('Home/Logout?skipCommunityLogout=1');}catch(err){Android.closeWindow();}" +
                    "Android.getUriPath(" + LogoutScript + ");" +
                    "})()");
        }
    }

    protected void enableDigitalWallets()
    {
        // The script is wrapped in an immediately invoked function, which its return statement
        // needs.
        evaluateScript("javascript:(function(){" + EnableDigitalWalletScript + "})()");
    }

    protected void disableDigitalWallets()
    {
        evaluateScript("javascript:(function(){" + DisableDigitalWalletScript + "})()");
    }

    public boolean isJavaScriptEnabled()
    {
        return true;
    }

    /**
     * Makes the WebView visible, fully opaque when shown or dimmed while loading.
     */
    protected void setWebViewVisible(boolean shouldAnimateIn)
    {
        if (webView.getVisibility() != View.VISIBLE)
        {
            webView.setVisibility(View.VISIBLE);
        }
        // Loading dims the view to half opacity; a finished load restores full opacity.
        webView.setAlpha(shouldAnimateIn ? 1 : 0.5f);
    }

    /**
     * A history step clears backPending at once. Otherwise the previous-step chain starts, and it
     * clears the flag only when its next script load runs.
     */
    protected void goBackOrExit()
    {
        if(webView.canGoBack())
        {
            webView.goBack();
            backPending.set(false);
        }
        else
        {
            handlePreviousStep();
        }
    }

    /**
     * Subclasses can override this and getCancelWorkflowCountScript to change how
     * handleCancelWorkflow finds and clicks the cancel control.
     */
    protected String getCancelWorkflowClickScript()
    {
        return ClickCancelWorkflowScript;
    }

    protected String getCancelWorkflowCountScript()
    {
        return CancelWorkflowCountScript;
    }

    /**
     * The bottom margin is the app bar's measured height plus verticalOffset, which is zero when
     * expanded and negative while collapsing. For example, height 168 gives a margin of 168 at
     * offset 0 and 0 at offset -168.
     */
    @Override
    public void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        super.onAppBarOffsetChanged(appBarLayout, verticalOffset);
        View container = webViewContainer;
        if (container != null && appBarLayout != null)
        {
            // Keep the bottom of the content above the collapsed toolbar area
            ((ViewGroup.MarginLayoutParams) container.getLayoutParams())
                    .setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).setMargins(0, 0, 0, 0);
            webViewContainer.requestLayout();
        }
    }

    protected int getPatientIndex()
    {
        return Session.getCurrentUserIndex();
    }

    @Override
    protected void parseIntent(Intent intent)
    {
        super.parseIntent(intent);

        // Only the first parameter named h2g_org_id (case-insensitive) is used, because the loop
        // breaks after it. A missing or empty list leaves the default orgInfo.
        if (intent.hasExtra("queryparameters"))
        {
            List<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            if (parameters != null && !parameters.isEmpty())
            {
                for (Parameter p : parameters)
                {
                    if ("h2g_org_id".equalsIgnoreCase(p.getName()))
                    {
                        orgInfo = new OrganizationInfo(p.getValue(), "", true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Records success or failure through setResultCode with no return intent.
     */
    protected void finishWithResult(boolean success) {
        setResultCode(success, null);
    }

    /**
     * Also copies success into pageReady. The code is RESULT_OK or RESULT_CANCELED, and the intent
     * is attached only when it is not null.
     */
    protected void setResultCode(boolean success, Intent returnIntent)
    {
        pageReady = success;

        int code;
        if (success)
        {
            code = Activity.RESULT_OK;
        }
        else
        {
            code = Activity.RESULT_CANCELED;
        }

        if (returnIntent == null)
        {
            setResult(code);
        }
        else
        {
            setResult(code, returnIntent);
        }
    }

    /**
     * Login redirects are checked first, then the base class rules. Only when neither consumes the
     * URL does it check for logout and workflow. Because isLogoutPage is updated here, the load
     * that follows a logout URL finishes the activity.
     */
    @Override
    protected boolean shouldOverrideLoad(WebView webView, String url)
    {
        boolean result = handleRedirect(url);

        if (!result)
        {
            result = super.shouldOverrideLoad(webView, url);
        }

        if (!result)
        {
            if (isLogoutPage)
            {
                finish();
            }
            else
            {
                isLogoutPage = isLogoutUrl(url);
                handleWorkflowUrl(url);
            }
        }

        return result;
    }

    /**
     * True for a last segment of bye.asp, or for a cleaned URL containing action=logout. An empty
     * last segment returns false first, so a root URL carrying action=logout is not treated as
     * logout.
     */
    protected boolean isLogoutUrl(String uri)
    {
        Uri url = Uri.parse(uri);
        String lastSegment = url.getLastPathSegment();
        if (TextUtils2.isEmpty(lastSegment)) return false;
        if (lastSegment.equalsIgnoreCase("bye.asp")) return true;
        String urlString = TextUtils2.cleanString(uri);
        return urlString.contains("action=logout");
    }

    /**
     * Before the first page load it finishes directly. After that, the first caller while no chain
     * is pending starts the continue-later exit, and later callers do nothing.
     */
    @Override
    protected void finishLater()
    {
        if (!hasStartedLoad)
        {
            finish();
        }
        else
        {
            boolean isAlreadyPending = backPending.getAndSet(true);
            if (!isAlreadyPending)
            {
                isLoggingOut = true;
                handleContinueLater();
            }
        }
    }

    /**
     * Always returns true. It either finishes now or starts the popup check, which can walk
     * through popup, previous step and cancel before logging out.
     */
    @Override
    public boolean shouldFinishOnBack()
    {
        if (!hasStartedLoad)
        {
            finish();
        }
        else
        {
            boolean isAlreadyPending = backPending.getAndSet(true);
            if (!isAlreadyPending)
            {
                isLoggingOut = true;
                checkPopupsOnBack();
            }
        }

        return true;
    }

    private void checkPopupsOnBack()
    {
        runOnUiThread(this::checkForPopup);
    }

    /**
     * Handles closing of the WebViewActivity.
     */
    @Override
    protected void onCloseClicked() {
        // Unlike back and finishLater, close does not check backPending, so repeated clicks each
        // run logoutAndExit.
        if(!hasStartedLoad)
        {
            finish();
        }
        else
        {
            isLoggingOut = true;

            logoutAndExit();
        }
    }

    @Override
    protected void onReceivedErrorCode(WebView view, int errorCode, String description, String failingUrl)
    {
        // Errors raised during a download are only logged, so the activity stays open.
        if (isDownloading)
        {
            Log.d("JavaScriptWebView", "ReceivedError called while downloading:" + description);
        }
        else
        {
            // A host lookup failure shows a network error built from an empty ServerResponse;
            // every other error code shows a server error and logs out.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP)
            {
                // Hostname lookup failed.
                ServerResponse serverResponse = new ServerResponse();
                showNetworkError(true, serverResponse, false);
            }
            else
            {
                showServerError();
            }
        }
    }

    @Override
    protected void onReceivedHttpErrorCode(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        // Any HTTP error on any resource shows a server error, which also starts the logout.
        showServerError();
    }

    @Override
    protected void showServerError() {
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        // This override logs out after the toast. The timeout and blank-URL paths call
        // super.showServerError and skip that logout.
        logoutAndExit();
    }

    @Override
    protected void onProgressChanged2(WebView webView, int newProgress)
    {
        // At 100 percent, the pending indicator timer is cancelled, the loading view is hidden if
        // shown, the WebView regains opacity, and clicks are re-enabled.
        if(newProgress == 100)
        {
            if (loadingTimer != null)
            {
                loadingTimer.cancel();
                loadingTimer = null;
            }

            if (loadingContainer.getVisibility() == View.VISIBLE)
            {
                loadingContainer.setVisibility(View.GONE);

                setWebViewVisible(true);
            }

            webView.setClickable(true);
        }
        else if(loadingTimer == null)
        {
            webView.setClickable(false);
            loadingTimer = new Timer();
            loadingTimer.schedule(new TimerTask() {
                private void showLoadingIndicator()
                {
                    // Dim the WebView and show the loading indicator while the page keeps loading
                    setWebViewVisible(false);
                    loadingContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void run()
                {
                    // TimerTask runs on the timer's own thread, so the view changes are posted to
                    // the UI thread.
                    runOnUiThread(this::showLoadingIndicator);
                }
            }, 1000);
        }
    }

    @Override
    protected void onPageStarted2(WebView view, String url, Bitmap favicon)
    {
        // Each page start replaces the previous timer, so only the latest page can time out.
        // Logout pages get no timeout.
        if(!isLogoutPage)
        {
            if(pageTimeoutTimer != null)
            {
                pageTimeoutTimer.cancel();
            }

            pageTimeoutTimer = new Timer();
            pageTimeoutTimer.schedule(new TimerTask() {
                private void showTimeoutError()
                {
                    // Calls the base showServerError, so a 20000 ms timeout shows the error
                    // without this class's logout.
                    JavaScriptWebViewActivity.super.showServerError();
                }

                @Override
                public void run()
                {
                    runOnUiThread(this::showTimeoutError);
                }
            }, 20000);
        }
    }

    @Override
    protected void onPageLoaded(WebView view, String url)
    {
        // The timer is cancelled but not set to null; onPageStarted2 cancels it again harmlessly
        // before replacing it.
        if(pageTimeoutTimer != null)
        {
            pageTimeoutTimer.cancel();
        }

        if (StringUtils.isBlank(url))
        {
            super.showServerError();
        }
        else if(isLogoutPage)
        {
            // We should just finish at this point
            webView.setVisibility(View.GONE);
            finish();
        }
        else
        {
            // didLoadOnce is set and hasStartedLoad becomes true even when the page is invalid, so
            // later back presses take the exit chain.
            if(!hasStartedLoad)
            {
                hasStartedLoad = true;
            }

            didLoadOnce = true;
            if(!isValidPage(url))
            {
                showServerError();
            }
            else
            {
                // A valid page ends any exit in progress and re-checks the continue-later button
                // for the menu.
                isLoggingOut = false;
                setupBackNavigation();
                // Only the first valid page sets this, so cookies are cleared for that page's
                // scheme and host even if later pages move elsewhere.
                if (TextUtils2.isEmpty(baseUrl2))
                {
                    Uri uri = Uri.parse(url);
                    baseUrl2 = uri.getScheme() + "://" + uri.getHost();
                }
            }
        }
    }

    /**
     * Returns the application component's isTabletLayout value, or false when no application API
     * is registered; callers use it to decide printing.
     */
    protected boolean isAppSessionActive()
    {
        IApplicationComponentAPI hostAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (hostAPI == null)
        {
            return false;
        }
        return hostAPI.isTabletLayout();
    }

    /**
     * Rules, checked in order: err.asp is invalid; default.asp with neither mode nor action is
     * invalid; inside.asp whose first comma-separated mode is "error" (for example mode=error,x)
     * is invalid. Every other page, including one with an empty last segment, is valid.
     */
    protected boolean isValidPage(String url)
    {
        Uri uri = Uri.parse(url);
        String lastSegment = uri.getLastPathSegment();
        if (TextUtils2.isEmpty(lastSegment)) return true; //An empty lastSegment is valid.

        String mode = uri.getQueryParameter("mode");
        String action = uri.getQueryParameter("action");

        if(lastSegment.equalsIgnoreCase("err.asp"))
        {
            // Error page
            return false;
        }
        if(lastSegment.equalsIgnoreCase("default.asp")
                && mode == null
                && action == null)
        {
            // Default page without a mode or action is treated as an error
            return false;
        }
        if(lastSegment.equalsIgnoreCase("inside.asp"))
        {
            if(mode != null)
            {
                // split on an empty mode yields one empty element, so length is at least 1 and the
                // error check safely sees "".
                String[] modes = mode.split(",");
                if(modes.length > 0)
                {
                    String baseMode = modes[0];
                    if(baseMode.equalsIgnoreCase("error"))
                    {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    protected String getContinueLaterCountScript()
    {
        return ContinueLaterCountScript;
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Prevent html issues
        super.setTitle(com.brivitra.patientengagement.core.utilities.StringUtils.stripHtml(title.toString()));
    }

    /**
     * Called by the bridge from a non-UI thread, so the title is posted to the UI thread before
     * being set.
     */
    @Override
    public void setTitle2(String jsTitle)
    {
        final String theTitle = jsTitle;

        runOnUiThread(() -> applyTitle(theTitle));
    }

    private void applyTitle(String title)
    {
        setTitle(title);
    }

    private void bindOrgInfoViews()
    {
        orgInfoView = findViewById(R.id.webview_orgInfoView);
        orgIconView = findViewById(R.id.webview_orgIconView);
        orgNameView = findViewById(R.id.webview_orgNameView);

        // Views are only made visible here and never hidden again, so once an external org is
        // shown its banner stays visible across later sessions.
        if (orgInfo.isExternal())
        {
            orgInfoView.setVisibility(View.VISIBLE);
            CommunityUtil.loadOrganizationLogo(this, orgInfo, orgIconView);
            orgNameView.setText(orgInfo.getOrganizationName());
        }
    }

    // Sets up the landing URL, allowed hosts and post data, then initializes the WebView once the session is idle.
    protected void loadSession(String landingUrl, List<String> allowedHosts, boolean isPostRequest, String postData, OrganizationInfo organizationInfo) {
        if (organizationInfo != null)
        {
            orgInfo = organizationInfo;
        }

        if(allowedHosts != null)
        {
            for (String host : allowedHosts)
            {
                addAllowedHost(host);
            }
        }

        // baseUrl is replaced by the landing URL; login-redirect checks, downloads and logout
        // paths all use its host from now on.
        baseUrl = landingUrl;
        Uri uri = Uri.parse(landingUrl);

        String host = uri.getHost();
        addAllowedHost(host);

        if (isPostRequest)
        {
            // Only allow it to be set in this manner on a post request
            this.postData = postData;
        }

        // The mobile-optimized cookie is set for the landing URI before the WebView loads it.
        WebUtil.setMobileOptimizedCookieForUri(uri);

        // An invalid landing URL goes straight to showServerError, which logs out, and never
        // initializes the WebView.
        if (URLUtil.isValidUrl(baseUrl)) {
            registerSessionListener();
        } else {
            showServerError();
        }
    }

    /**
     * Third step of the back chain, after popups and previous step. The count script reports
     * through Android.findElement: if found, the cancel button is clicked; otherwise
     * onCancelWorkflowDone runs on the UI thread.
     */
    protected void handleCancelWorkflow()
    {
        webAppBridge.setFindElementListener(new WebAppBridge.ElementFindListener() {
            @Override
            public void onElementFound()
            {
                evaluateScript("javascript:(function(){" + getCancelWorkflowClickScript() + "})()");
            }

            @Override
            public void onElementNotFound()
            {
                runOnUiThread(this::finishCancelWorkflow);
            }

            private void finishCancelWorkflow()
            {
                onCancelWorkflowDone();
            }
        });

        evaluateScript("javascript:(function(){Android.findElement(" + getCancelWorkflowCountScript() + ");})()");
    }

    /**
     * Clicks the continue-later button when the page has one; otherwise it logs out and exits on
     * the UI thread.
     */
    protected void handleContinueLater()
    {
        webAppBridge.setFindElementListener(new WebAppBridge.ElementFindListener() {
            @Override
            public void onElementFound()
            {
                evaluateScript("javascript:(function(){" + ClickContinueLaterScript + "})()");
            }

            @Override
            public void onElementNotFound()
            {
                runOnUiThread(this::finishContinueLater);
            }

            private void finishContinueLater()
            {
                logoutAndExit();
            }
        });

        evaluateScript("javascript:(function(){Android.findElement(" + ContinueLaterCountScript + ");})()");
    }

    private void checkForPopup()
    {
        // The popup count goes to MobileBackCallback, which receives this activity to continue the
        // back handling.
        webView.evaluateJavascript(PopupCountScript, new MobileBackCallback(this));
    }

    protected void checkForChildOrgPopup()
    {
        webView.evaluateJavascript(ChildOrgPopupCountScript, new ValueCallback() {
            public void handleResult(String value)
            {
                // Exactly one child-org or relationship popup triggers the page's mobile_back
                // event. Otherwise it probes for generic popups and closes them through their
                // overlay, or moves on to the previous step.
                if (!TextUtils2.isEmpty(value) && value.equals("1"))
                {
                    evaluateScript("javascript:(function(){" + TriggerMobileBackScript + "})()");
                }
                else
                {
                    webAppBridge.setFindElementListener(new WebAppBridge.ElementFindListener() {
                        @Override
                        public void onElementFound()
                        {
                            evaluateScript("javascript:(function(){" + ClickLightboxOverlayScript + "})()");
                        }

                        @Override
                        public void onElementNotFound()
                        {
                            handlePreviousStep();
                        }
                    });

                    evaluateScript("javascript:(function(){Android.findElement(" + PopupCountScript + ");})()");
                }
            }

            @Override
            public void onReceiveValue(Object value)
            {
                // evaluateJavascript delivers a JSON-encoded result string; the raw ValueCallback
                // passes it as Object, so it is cast back here.
                handleResult((String) value);
            }
        });
    }

    /**
     * If a visible previous-step button exists it is clicked; otherwise the chain moves on to
     * cancelling the workflow.
     */
    protected void handlePreviousStep()
    {
        webAppBridge.setFindElementListener(new WebAppBridge.ElementFindListener() {
            @Override
            public void onElementFound()
            {
                evaluateScript("javascript:(function(){" + ClickPreviousStepScript + "})()");
            }

            @Override
            public void onElementNotFound()
            {
                handleCancelWorkflow();
            }
        });

        evaluateScript("javascript:(function(){Android.findElement(" + PreviousStepVisibleScript + ");})()");
    }

    /**
     * Accepts both javascript: URLs and page URLs and loads them on the UI thread, so it is safe
     * to call from bridge or timer threads.
     */
    protected void evaluateScript(String url)
    {
        final String pageUrl = url;
        runOnUiThread(() -> JavaScriptWebViewActivity.this.loadUrlInWebView(pageUrl));
    }

    private void loadUrlInWebView(String pageUrl)
    {
        if (webView != null)
        {
            webView.loadUrl(pageUrl);
        }

        // Every load clears backPending, which makes the next back request start a new chain.
        backPending.set(false);
    }

    protected void setupBackNavigation()
    {
        // Only for buttonType 2 is the menu tied to the page: it is enabled exactly when a
        // continue-later button exists. The menu is refreshed only when that state changes.
        if(buttonType == 2)
        {
            webAppBridge.setFindElementListener(new WebAppBridge.ElementFindListener() {
                @Override
                public void onElementFound()
                {
                    if (!isMenuEnabled)
                    {
                        isMenuEnabled = true;
                        refreshOptionsMenu();
                    }
                }

                @Override
                public void onElementNotFound()
                {
                    if (isMenuEnabled)
                    {
                        isMenuEnabled = false;
                        refreshOptionsMenu();
                    }
                }
            });

            evaluateScript("javascript:(function(){Android.findElement(" + getContinueLaterCountScript() + ");})()");
        }
    }

    protected void refreshOptionsMenu()
    {
        invalidateOptionsMenu();
    }

    private void handleDownload(String sUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (sUrl == null)
        {
            return;
        }

        Uri url = Uri.parse(sUrl);
        if (url == null)
        {
            return;
        }

        // Make sure we aren't trying to handle a deep link
        String linkMode = url.getQueryParameter("mode");
        // A download URL that is a customer-service deep link is ignored here and not offered as a
        // file.
        if (DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString().equalsIgnoreCase(linkMode))
        {
            return;
        }

        String host = url.getHost();
        // Only downloads from the host of baseUrl, compared case-insensitively, are offered;
        // others are ignored without a prompt.
        if (TextUtils2.isEmpty(host) || !host.equalsIgnoreCase(Uri.parse(baseUrl).getHost()))
        {
            return;
        }

        // Set before the prompt is shown so that errors raised by the aborted navigation are only
        // logged.
        isDownloading = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        FileDownloadArgs args = new FileDownloadArgs(url, userAgent, contentDisposition, mimetype, contentLength);

        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();

        builder.setMessage(getString(R.string.wp_webview_download_prompt)).setPositiveButton(getString(R.string.wp_generic_yes), new DownloadClickListener(this, args, organizationContext))
                .setNegativeButton(getString(R.string.wp_generic_no), new ActionClickListener(this)).setOnDismissListener(new DismissListener(this));

        builder.show();
    }

    /**
     * Snapshot of a session request kept so that fetchLoginToken can repeat it with a login token.
     */
    private class PendingWebLoad
    {
        private final String url;
        private final List parameters;
        private final boolean postRequest;
        private final int contextIndex;
        private final boolean skipReuse;
        private final String orgId;

        public PendingWebLoad(String url, List parameters, boolean postRequest, int contextIndex,
                              boolean skipReuse, String orgId)
        {
            this.url = url;
            this.parameters = parameters;
            this.postRequest = postRequest;
            this.contextIndex = contextIndex;
            this.skipReuse = skipReuse;
            this.orgId = orgId;
        }

        public String getUrl()
        {
            return this.url;
        }

        public List getParameters()
        {
            return this.parameters;
        }

        public boolean isPostRequest()
        {
            return this.postRequest;
        }

        public int getContextIndex()
        {
            return this.contextIndex;
        }

        public boolean shouldSkipReuse()
        {
            return this.skipReuse;
        }

        public String getOrgId() { return this.orgId; }
    }

    protected void loadWebSession(String url, List parameters, boolean postRequest)
    {
        loadWebSessionForOrg(url, parameters, postRequest, getPatientIndex());
    }

    /**
     * When orgInfo has an organization ID, skipReuse is true, so the request always goes through a
     * new login token.
     */
    protected void loadWebSessionForOrg(String url, List parameters, boolean postRequest, int index)
    {
        if (orgInfo == null || TextUtils2.isEmpty(orgInfo.getOrganizationID()))
        {
            startWebSession(url, parameters, postRequest, index, false, "");
        }
        else
        {
            startWebSession(url, parameters, postRequest, index, true, orgInfo.getOrganizationID());
        }
    }

    protected void startWebSessionWithOrg(String url, List parameters, boolean postRequest,
                                          boolean skipReuse, String orgId)
    {
        startWebSession(url, parameters, postRequest, getPatientIndex(), skipReuse, orgId);
    }

    /**
     * Nothing runs until the web session manager is idle. The listener then records pendingLoad,
     * decides whether the existing session can be reused, and either asks the URL service for a
     * redirect or fetches a login token.
     */
    protected void startWebSession(final String url,
                                   final List parameters,
                                   final boolean postRequest,
                                   final int contextIndex,
                                   final boolean skipReuse,
                                   final String orgId)
    {
        // Store details on how to handle the request when ready
        pendingLoad = null;

        loginListener = new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onComplete(boolean success)
            {
                // If the webservice session information for this patient and organization are valid, try to use them
                pendingLoad = new PendingWebLoad(url, parameters, postRequest, contextIndex, skipReuse, orgId);
                // Reuse requires skipReuse to be false and a valid web session.
                // isWebSessionReusable also requires a user session and the same patient index.
                isInternalLaunch = !skipReuse && WebSessionUtil.isWebSessionValid();

                if (isWebSessionReusable(skipReuse) && isInternalLaunch)
                {
                    // Request the URL through the existing session, otherwise fetch the token again
                    UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getAuthenticateResponse());
                    PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getPatientAccess(contextIndex));

                    List<com.brivitra.patientengagement.core.mychartweb.Parameter> webParams = null;
                    if (parameters != null)
                    {
                        webParams = new ArrayList<>();
                        // Each element must be a library Parameter; its name and value are copied
                        // into the core Parameter type that the web service expects.
                        for (Object p : parameters)
                        {
                            webParams.add(new com.brivitra.patientengagement.core.mychartweb.Parameter(((Parameter) p).getName(), ((Parameter) p).getValue()));
                        }
                    }

                    IWebService<GetMyChartUrlResponse> service = WebSessionWebServiceAPI.createWebService(
                            new MyChartWebArgs(userContext, patientContext, url, webParams));

                    //If we can't build a webservice, or it otherwise fails, launch a new LoginToken request.
                    if (service != null) {
                        service
                                .setCompleteListener(this::handleUrlResponse)
                                .setErrorListener(this::handleServiceFailure)
                                .run();
                    } else {
                        fetchLoginToken();
                    }
                }
                else
                {
                    fetchLoginToken();
                }
            }

            private void handleUrlResponse(GetMyChartUrlResponse getMyChartUrlResponse)
            {
                // If the app session is active, everything is "printable"
                if (isAppSessionActive())
                {
                    setPrintable(true);
                }
                boolean hasError = StringUtils.isBlank(getMyChartUrlResponse.getRedirectURL());

                // Fetch the login token and try again, if there is no redirect URL returned.
                if (hasError)
                {
                    fetchLoginToken();
                }
                else
                {
                    // If the reused-session redirect lands on a login page, handleRedirect sees
                    // this flag and retries with a login token instead of failing.
                    awaitingTokenRefresh = true;
                    loadSession(getMyChartUrlResponse.getRedirectURL(), getMyChartUrlResponse.getAllowedHosts(), false, "", null);
                }
            }

            private void handleServiceFailure(WebServiceFailedException exception)
            {
                fetchLoginToken();
            }
        };

        WebSessionManager.waitForSessionIdle(loginListener);
    }

    /**
     * True only when reuse is not skipped, the web session is valid, a user session exists, and
     * the session's patient index matches this activity's index.
     */
    private boolean isWebSessionReusable(boolean skipReuse)
    {
        if (!skipReuse && WebSessionUtil.isWebSessionValid() && WebSessionManager.hasUserSession()
                && WebSessionUtil.getPatientIndex2() == getPatientIndex())
        {
            return true;
        }

        return false;
    }

    private void clearBaseUrlCookies()
    {
        // Uses the scheme and host recorded from the first valid page, which is null if no valid
        // page loaded.
        UrlUtil.clearCookies(baseUrl2, true);
    }

    private void fetchLoginToken()
    {
        // With nothing left to retry, the user sees a generic server error and the activity
        // closes.
        if (pendingLoad == null)
        {
            // No pending load to retry, just exit
            Toast.makeText(JavaScriptWebViewActivity.this, getResources().getString(R.string.wp_generic_servererror), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        awaitingTokenRefresh = false;
        try
        {
            LoginTokenHelper.LoginTokenCallback callback = new LoginTokenHelper.LoginTokenCallback() {
                @Override
                public void onError(ServerResponse response)
                {
                    onDeviceLoadFailed(response, true);
                }

                @Override
                public void onSuccess(String response, boolean fromServer)
                {
                    GetLoginTokenResponse loginTokenResponse = XmlUtil.parseSingle(response, "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);

                    // If the app session is active, everything is "printable"
                    // Otherwise external orgs allow printing only if the response says so
                    boolean isPrintable = isAppSessionActive();
                    if (loginTokenResponse.getOrganizationInfo() != null)
                    {
                        orgInfo = loginTokenResponse.getOrganizationInfo();
                        bindOrgInfoViews();

                        // Allow print on external orgs only if the org allows it
                        if (orgInfo != null && orgInfo.isExternal() && !loginTokenResponse.isSupportMobilePrinting())
                        {
                            isPrintable = false;
                        }
                    }
                    setPrintable(isPrintable);
                    // The redirect URL is registered as a cacheable prefix before the session
                    // loads it.
                    WebViewDeepCache.addCacheablePrefixForUrl(loginTokenResponse.getRedirectUrl());

                    // Load the session with the redirect URL and allowed hosts
                    loadSession(loginTokenResponse.getRedirectUrl(), loginTokenResponse.getAllowedHosts(),
                            loginTokenResponse.isSsoPost(), loginTokenResponse.getUriEncodedSsoPostData(), loginTokenResponse.getOrganizationInfo());
                }
            };

            // Request a new login token for the pending load
            LoginTokenHelper.startLoginTokenTaskWithOptions(null, pendingLoad.getUrl(), pendingLoad.getParameters(),
                    pendingLoad.isPostRequest(), pendingLoad.getContextIndex(), callback,
                    pendingLoad.shouldSkipReuse(), pendingLoad.getOrgId());
            // Cleared after the task starts, so a later fetchLoginToken without a new
            // startWebSession shows an error and finishes.
            pendingLoad = null;
        }
        catch (IOException e)
        {
            // Report the failure if the token fetch fails
            ServerResponse serverResponse = new ServerResponse();
            serverResponse.setException(e);
            // An IOException while starting the token task is wrapped in a ServerResponse and
            // reported as a failed device load.
            onDeviceLoadFailed(serverResponse, true);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Only the page timeout is cancelled here; a loading timer that has not fired yet still
        // posts its indicator task.
        super.onDestroy();

        // Cancel any pending timeout timers
        if (pageTimeoutTimer != null)
        {
            pageTimeoutTimer.cancel();
        }

        WebSessionManager.unlockJumpCreation();
        // A session that was not reused has its cookies cleared. A reused session is started again
        // for the patient and baseUrl so that it stays available.
        if (!isInternalLaunch)
        {
            clearBaseUrlCookies();
        }
        else
        {
            WebSessionUtil.startWebSession(getApplicationContext(), getPatientIndex(), baseUrl);
        }

        IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePageAPI != null)
        {
            homePageAPI.registerHomePage(this);
        }
    }

    @Override
    protected void onResume()
    {
        // Turn off the always finish setting now that this activity is resumed
        if (DeviceUtil.isAlwaysFinish())
        {
            DeviceUtil.setAlwaysFinish(false);
        }

        super.onResume();
    }
}
