/*
 * Hosts a WebView that loads one address taken from the launching Intent, either by GET with login
 * headers or by POST with supplied form data, and referees everything the page tries to do.
 * parseIntent fills the URL, host list, title, menu button and mode flags, and onInitialize then
 * configures the WebView, installs the two clients and the script bridge, and starts the load. The
 * WebViewClient decides, for each navigation and each resource, whether it stays in the WebView or
 * goes to a deep link, an outside app, a browser prompt or the PDF viewer. The WebChromeClient
 * routes page requests for permissions, location, titles and files to dialogs and activity
 * launches. State such as the pending file callback, the geolocation callback and the shared
 * document connection lives in fields between those callbacks. Empty protected hooks let
 * subclasses react to errors, progress and loads.
 */
package epic.mychart.android.library.customactivities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartJavascriptInterface;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.DeviceRegistrationUtil;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.LocationGoogleApiBridge;
import epic.mychart.android.library.location.interfaces.GoogleLocationCallbacks;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.IntentFactory;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.UrlUtil;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

//Class provides constructs and callbacks necessary to display web pages and handle their interaction lifecycle
public class TitledWebViewActivity extends TitledMyChartActivity implements FileUtil.FileChooserTypeSelectionListener, GoogleLocationCallbacks, MyChartJavascriptInterface.Listener
{
    /**
     * Remembered so that setCacheMode2 can be called before the WebView exists; onInitialize
     * pushes this value into the WebView settings once the view is found.
     */
    private int cacheMode = WebSettings.LOAD_NO_CACHE;

    /**
     * Connection whose input stream is handed to the WebView as an HTML document body by
     * interceptDocumentRequest. It stays open while the WebView reads from it, and is closed
     * either by the next intercept or by onPageFinished.
     */
    private HttpURLConnection resourceConnection;

    /**
     * Null until onInitialize looks it up, and it stays null when onInitialize finishes early or
     * hands the URL to a browser, which is why later methods check it before use.
     */
    protected WebView webView = null;
    protected String baseUrl;
    /**
     * Address offered in the open-in-browser dialog; the three alert handlers read or discard it
     * and reset it to "".
     */
    protected String outUrl;

    /**
     * Set by onPageLoaded and by any navigation that shouldOverrideLoad keeps in the WebView.
     * While it is still false, every alert handler finishes the activity, so answering the browser
     * prompt before anything has loaded closes the screen.
     */
    protected boolean didLoadOnce = false;
    /**
     * Raw host list from the Intent. It is null when the extra is missing or empty, and it is
     * passed as is to WebUtil.isHostAllowed.
     */
    protected ArrayList allowedHosts = null;
    /**
     * When non-empty, the first load is a POST of these bytes instead of a GET with login headers.
     */
    protected String postData = null;

    /**
     * When set, it is used as the fixed title, and page titles reported by the WebChromeClient are
     * ignored.
     */
    protected String titleOverride = null;

    /**
     * Pending WebView geolocation request, stored when the location permission is granted; the
     * location callbacks below answer it later.
     */
    protected String geoOrigin = null;
    protected GeolocationPermissions.Callback geoCallback = null;

    /**
     * Chooses the extra menu item: 1 close, 2 finish later, 3 help, 4 back, anything else none.
     * parseIntent defaults it to 0, and createIntent sets 1.
     */
    protected int buttonType;

    protected boolean printable = false;

    /**
     * Read by shouldOverrideUrlLoading. When an override happens while this is set, the flag is
     * cleared and stopLoading is skipped that one time.
     */
    protected boolean skipNextLoad = false;

    protected boolean pageReady = false;

    /**
     * Guard shared by answerWebRequest so that each PermissionRequest is granted or denied once,
     * even if several of the permission outcomes fire. It is reset at the start of every
     * onPermissionRequest.
     */
    private boolean permissionGranted = false;

    /**
     * Set from the "is WebRTC" extra. It turns off standard-web-view mode, enables the leave-call
     * checks when showWebRtcWarning is also set, and triggers an application state reset in
     * onDestroy.
     */
    private boolean isWebRtc = false;
    private boolean showWebRtcWarning = false;
    /**
     * When set, links opened by a user gesture go through the continue dialog to an outside app,
     * and page beforeunload prompts are confirmed automatically.
     */
    private boolean openLinksExternally = false;

    /**
     * Pending answer for the page's file input. It is held from startFileChooser until a result
     * handler or cancelFileChooser answers it exactly once and clears it.
     */
    private ValueCallback filePathCallback;
    /**
     * Output location for camera capture. The capture result handler reads the file from here
     * rather than from the returned Intent.
     */
    private Uri mediaUri;
    /**
     * Accept types saved from the page, for the image and video chooser intents.
     */
    private String[] acceptTypes;

    /**
     * The launchers are registered in field initializers, which run during construction, so
     * registration happens before the activity starts as androidx requires. This one resolves
     * location settings problems, and its result goes to handleSettingsResult.
     */
    private final ActivityResultLauncher<IntentSenderRequest>
            intentSenderLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
            result -> this.handleSettingsResult(result));
    /**
     * Launches the PDF viewer for intercepted documents; when the viewer returns,
     * handleCloseResult finishes this activity if a user is still logged in.
     */
    private final ActivityResultLauncher<Intent> pdfLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> this.handleCloseResult(result));
    /**
     * One launcher per FileChooserType, each of which forwards to handleFileChooserActivityResult
     * with its own type.
     */
    private final ActivityResultLauncher<Intent> imageTakerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> this.handleImageTakerResult(result));
    private final ActivityResultLauncher<Intent> imageChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> this.handleImageChooserResult(result));
    private final ActivityResultLauncher<Intent> videoTakerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> this.handleVideoTakerResult(result));
    private final ActivityResultLauncher<Intent> videoChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> this.handleVideoChooserResult(result));
    private final ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> this.handleFileChooserResult(result));

    /**
     * Retained state is neither produced nor used; getRetainedState returns null to match.
     */
    @Override
    protected boolean onRetainedState(Object retainedState)
    {
        return false;
    }


    @Override
    protected void onContentReady()
    {
    }

    /**
     * True only for WebRTC sessions whose branding resource flag is set. When true, onInitialize
     * hides the toolbar and title, and the scroll listener no longer collapses the app bar.
     */
    public boolean shouldShowEpicLogo() {
        return isWebRtc && getApplicationContext().getResources().getBoolean(R.bool.Branding_ShowEpicLogo);
    }

    /**
     * parseIntent fills the fields that onInitialize and the menu code read. With no Intent they
     * keep their defaults, and an empty baseUrl then makes onInitialize finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null)
        {
            parseIntent(intent);
        }
    }

    /**
     * Yes/no dialog shown during a live call, and only when the given context is an Activity.
     * "Leave" tears the WebView down and then performs the requested exit: a null item finishes,
     * the logout item logs out, and the server-select item switches organization; any other item
     * only destroys the WebView. "Stay" and dismissal do nothing.
     */
    private void showLeaveVideoWarning(final Context context, final MenuItem item){
        if(context != null) {
            if (context instanceof Activity) {
                AlertDialogs.showYesNoDialog(context,
                        getString(R.string.wp_leaving_video_visit_warning_title),
                        getString(R.string.wp_leaving_video_visit_warning_message),
                        getString(R.string.wp_leaving_video_visit_warning_leave_button), getString(R.string.wp_leaving_video_visit_warning_stay_button), new AlertDialogs.TwoButtonCallback() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog, int which) {
                                // The page is stopped and destroyed before the activity finishes
                                // or the session changes.
                                webView.stopLoading();
                                webView.destroy();
                                if (item == null) {
                                    ((Activity)context).finish();
                                } else if (item.getItemId() == R.id.myc_postloginmenu_logout) {
                                    logout();
                                } else if (item.getItemId() == R.id.LoginMenu_ServerSelect) {
                                    switchOrganization();
                                }
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog, int which) {
                            }

                            @Override
                            public void onDismiss(DialogInterface which) {

                            }
                        }
                );
            }
        }
    }

    /**
     * Asks the server for headers only and returns Content-Type, but only on a 200 response. Any
     * other status or any IOException gives null. The finally block disconnects the connection on
     * every path, including the early return.
     */
    private String fetchContentType(Uri url) {
        HttpURLConnection urlConnection = null;
        try {
            try {
                urlConnection = (HttpURLConnection) new URL(url.toString()).openConnection();
                // use HEAD request to only download the document's header
                urlConnection.setRequestMethod("HEAD");
                urlConnection.connect();
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return urlConnection.getContentType();
                }
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    // Pre-fetches the HTTP headers of possible document requests. A PDF yields a WebResourceResponse with an
    // empty InputStream, an HTML page is loaded again and returned with its InputStream.
    // Otherwise the response is null and the original URL is loaded into the WebView
    private WebResourceResponse interceptDocumentRequest(WebResourceRequest request) {
        // The URL is lowercased so the markers match in any case: for example ".../Report.PDF?x=1"
        // contains ".pdf". URLs with neither marker skip the network probe entirely.
        Uri url = request.getUrl();
        String uriString = url.toString().toLowerCase();
        if(uriString.contains("webblobfile.asp?") || uriString.contains(".pdf")) {
            String contentType = fetchContentType(url);
            // An unknown type makes the caller return null, and the WebView then loads the URL
            // itself.
            if(contentType == null) return null;
            if(isPdfMimeType(contentType)) {
                // An empty body with no MIME type; shouldInterceptRequest treats any non-HTML
                // response as a PDF and opens the native viewer. Types are compared whole, so
                // "application/pdf; name=a" matches neither test and falls through to null.
                return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
            } else if(isHtmlMimeType(contentType)) {
                // close any previous connection before opening a new one
                if (resourceConnection != null) {
                    resourceConnection.disconnect();
                }
                try {
                    // A second, full GET for the HTML page. Its stream becomes the response body
                    // with the probed content type and no encoding. A non-200 status or an
                    // IOException returns null, and the connection stays in the field.
                    resourceConnection = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
                    resourceConnection.setRequestMethod("GET");
                    resourceConnection.connect();
                    if(resourceConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        return new WebResourceResponse(contentType, null, resourceConnection.getInputStream());
                    }
                } catch(IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Asks the page whether a call is active. evaluateJavascript delivers the result as JSON text,
     * so a script false arrives as the string "false" and allows an immediate exit. Anything else,
     * including "null" when the function is missing, shows the leave warning.
     */
    private void confirmLeaveIfVideoCall(final MenuItem item) {
        // If user is connected to video call, show warning prompting user to confirm leaving
        webView.evaluateJavascript("window.IsConnectedToVideoCall()",
                new ValueCallback<String>() {
                    public void onReceiveValue(String value) {
                        if (value != null && value.equals("false")) {
                            webView.stopLoading();
                            webView.destroy();
                            if (item == null) {
                                finish();
                            } else if (item.getItemId() == R.id.myc_postloginmenu_logout) {
                                logout();
                            } else if (item.getItemId() == R.id.LoginMenu_ServerSelect) {
                                switchOrganization();
                            }
                        }else{
                            showLeaveVideoWarning(webView.getContext(), item);
                        }
                    }
                });
    }

    private boolean isHtmlMimeType(String mimeType)
    {
        return mimeType != null && mimeType.equalsIgnoreCase("text/html");
    }


    private boolean isPdfMimeType(String mimeType)
    {
        return mimeType != null && mimeType.equalsIgnoreCase("application/pdf");
    }

    /**
     * Compares the request host with the baseUrl host, ignoring case. A missing request, URL or
     * host counts as a different host.
     */
    private boolean isSameHostRequest(WebResourceRequest request) {
        if(request == null) return false;
        if(request.getUrl() == null) return false;
        if(request.getUrl().getHost() == null) return false;
        return request.getUrl().getHost().equalsIgnoreCase(Uri.parse(baseUrl).getHost());
    }


    //Customized Web Client implementation for the WebView
    protected WebViewClient createWebViewClient()
    {
        return new CoreWebViewClient()
        {
            // This older callback forwards every error it receives, whereas the resource-based
            // overload below filters by URL.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                TitledWebViewActivity.this.onReceivedErrorCode(view, errorCode, description, failingUrl);
            }

            /*
            Dispatch information about error notifications raised back to the WebView client
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);

                // Only failures of the main document, whose URL equals baseUrl ignoring case,
                // reach onReceivedErrorCode; a failed image or script on the page does not.
                if (baseUrl != null && request.getUrl() != null &&
                        request.getUrl().toString().equalsIgnoreCase(baseUrl))
                {

                    TitledWebViewActivity.this.onReceivedErrorCode(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }


            // Same-host pages that end the web session. For example, ".../inside.asp" with no
            // query gives true, while ".../inside.asp?mode=x" gives false; ".../home" gives true,
            // while ".../home?moworkflow=completeandclose" gives false.
            private boolean isCloseTarget(Uri uri) {
                // Only check for the close target if it is the same host
                if (!isSameHost(uri)) {
                    return false;
                }

                String tail = uri.getLastPathSegment();
                String mode = null;
                String action = null;
                String workflow = null;
                // getQueryParameter throws on opaque URIs such as "mailto:a", so the query
                // parameters are only read for hierarchical URIs.
                if (uri.isHierarchical()) {
                    mode = uri.getQueryParameter("mode");
                    action = uri.getQueryParameter("action");
                    workflow = uri.getQueryParameter("moworkflow");
                }

                if (StringUtils.isBlank(tail)) {
                    return false;
                }

                // A plain "inside.asp" page or a "home" page (unless the workflow is "completeandclose")
                // closes the webview.
                boolean onborading = tail.equalsIgnoreCase("inside.asp") && mode == null && action == null && workflow == null;
                boolean postEncounter = tail.equalsIgnoreCase("home") && (workflow == null || !workflow.equalsIgnoreCase("completeandclose"));
                return onborading || postEncounter;
            }

            private boolean isSameHost(Uri uri) {
                if (uri == null) {
                    return false;
                }
                if (uri.getHost() == null) {
                    return false;
                }
                return uri.getHost().equalsIgnoreCase(Uri.parse(baseUrl).getHost());
            }

            // Order matters here. onPageLoaded marks didLoadOnce first, then the document
            // connection is closed, and last a close-target URL shows the server error toast and
            // finishes the activity.
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                onPageLoaded(view, url);

                // close the connection opened while intercepting a document request
                if(resourceConnection != null) {
                    try {
                        // The stream is closed before the disconnect; an IOException here is only
                        // printed and does not stop the disconnect.
                        resourceConnection.getInputStream().close();
                    } catch(IOException ex) {
                        ex.printStackTrace();
                    }
                    resourceConnection.disconnect();
                }

                if (isCloseTarget(Uri.parse(url))) {
                    showServerError();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // Forwards to the overridable hook after the base client has run.
                onPageStarted2(view, url, favicon);
            }

            //Notify the host application that an HTTP error has been received
            // from the server while loading a resource.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);

                // As with onReceivedError, only an HTTP error on the baseUrl document itself is
                // forwarded to the hook.
                if (baseUrl != null && request.getUrl() != null &&
                        request.getUrl().toString().equalsIgnoreCase(baseUrl))
                {
                    TitledWebViewActivity.this.onReceivedHttpErrorCode(view, request, errorResponse);
                }
            }

            //Method called when an SSL error occurs while loading a resource
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Delegates to onSslError, whose default body here is empty.
                TitledWebViewActivity.this.onSslError(view, handler, error);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event)
            {
                // On the enter key, close the keyboard and move the focus to the webview.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    // Hide keyboard
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the window's decor view token, and then focus
                    // moves into the page.
                    if (manager != null)
                    {
                        manager.hideSoftInputFromWindow(TitledWebViewActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                    }

                    // Focus WebView
                    webView.requestFocus(View.FOCUS_DOWN);
                }

                super.onUnhandledKeyEvent(view, event);
            }

            // trying to avoid loading iframe content, and instead, display the URI as a PDF
            // otherwise, if we can resolve to an Epic deeplink, open that
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The WebView calls this method off the main thread, which is why the network
                // probes can run here and why stopLoading is posted to the main looper. The checks
                // run in this order: for same-host requests, the document probe and then the
                // customer-service link; for every request, the deep cache and then the default.
                if(isSameHostRequest(request)) {
                    // if we think this could be an iframe that serves document content, intercept it and decide what to do
                    WebResourceResponse response = interceptDocumentRequest(request);
                    final Uri url = request.getUrl();

                    // if response isn't null, we'll try to use the InputStream, or pop up a native pdf
                    if(response != null) {
                        // An HTML document found by the probe is served from the open connection.
                        if(isHtmlMimeType(response.getMimeType())) {
                            // assign the response to the WebView
                            return response;
                        } else {
                            // a ready response could be a pdf, in which case, stop loading this resource on the webview and open a pdf fragment
                                new Handler(getMainLooper()).post(() -> {
                                    // stop the webview from navigating to the document URL
                                view.stopLoading();
                            });
                            // The probe returned the empty PDF response. The document URL opens in
                            // the PDF viewer through pdfLauncher, and the WebView receives an
                            // empty body.
                            final Fragment fragment = PdfFragment.newInstance(url, null, true);
                            pdfLauncher.launch(ComponentActivity.createIntent(TitledWebViewActivity.this, fragment));
                            return response;
                        }
                    }

                    // if request is to open the customer service feature, run it as a deep link
                    // and return a blank response instead.

                    if(DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString().equalsIgnoreCase(url.getQueryParameter("mode"))) {

                        final String deepLink = "epichttp://" + DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString() + "?" + url.getQuery();

                        WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeDeepLink(TitledWebViewActivity.this, deepLink);

                        // Only a successful deep link stops the WebView and blanks the resource;
                        // any other result lets the request continue to the cache and the default
                        // load.
                        if(result == WPAPIDeepLinkExecuteResult.ExecuteSuccess) {

                            new Handler(getMainLooper()).post(() -> {
                                // stop the webview from navigating to the URL on the main thread
                                view.stopLoading();
                            });

                            return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
                        }
                    }
                }

                // Consulted for requests to any host, including those that failed the same-host
                // check.
                WebResourceResponse cacheResponse = WebViewDeepCache.getCachedResponse(request, true);
                if (cacheResponse != null) {
                    return cacheResponse;
                }

                return super.shouldInterceptRequest(view, request);
            }

            // under certain conditions, we should not override url loading controlled by the webview
            // example, we should override url loading in the webview if user has selected
            // to open every page outside of MyChart
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String url = request.getUrl().toString();

                // Links opened by a user gesture go to an external application when `openLinksExternally` is set
                if (request.hasGesture() && openLinksExternally) {
                    // Only navigations with a user gesture are sent out, so redirects and script
                    // navigations still load in place. The dialog has an empty title, and true
                    // cancels the WebView navigation.
                    TitledWebViewActivity.showContinueDialog(
                            url,
                            (FragmentActivity) view.getContext(),
                            "",
                            view.getContext().getString(R.string.wp_web_gotobrowser, url, MyChartManager.getApplicationName(view.getContext()))
                    );
                    return true;
                }

                // shouldOverrideLoad has already dispatched the URL. Returning true cancels this
                // navigation, and stopLoading also halts any load in progress unless skipNextLoad
                // asks to spare it once.
                if (shouldOverrideLoad(view, url)) {
                    if (skipNextLoad) {
                        skipNextLoad = false;
                    } else {
                        view.stopLoading();
                    }

                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Factory for the chrome client; onInitialize skips installing it when a subclass returns
     * null.
     */
    protected WebChromeClient createWebChromeClient()
    {
        return new WebChromeClient()
        {

            //This function is called when JavaScript calls "window.close()"; it closes the activity hosting the webview
            @Override
            public void onCloseWindow(WebView window)
            {
                // The activity is finished after the base handling runs.
                super.onCloseWindow(window);
                finish();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
            {
                // The answer is not given here; requestLocationPermission and the location
                // callbacks invoke the callback later.
                requestLocationPermission(TitledWebViewActivity.this, origin, callback);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result)
            {
                // Confirms the page's beforeunload prompt without showing it, so the navigation
                // goes ahead.
                if (openLinksExternally) {
                    result.confirm();
                    return true;
                }

                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request)
            {
                permissionGranted = false; // Make sure to reset the permission granted flag
                // The granted, denied and dismissed outcomes all route to answerWebRequest, which
                // lets the core PermissionUtil grant or deny the page's resources based on the
                // permissions held at that moment.
                PermissionUtil.requestWebPermissions(TitledWebViewActivity.this, request.getResources(), new PermissionUtil.PermissionCallback2()
                {
                    @Override
                    public void onGranted()
                    {
                        answerWebRequest();
                    }

                    @Override
                    public void onDenied()
                    {
                        answerWebRequest();
                    }

                    @Override
                    public void onDismissed()
                    {
                        answerWebRequest();
                    }

                    /**
                     * The page gets what is held now: the resources whose permissions are
                     * granted, or a denial. It is answered once.
                     */
                    private void answerWebRequest()
                    {
                        // The flag turns any second outcome into a no-op, so the request is
                        // answered at most once.
                        if (!permissionGranted)
                        {
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.grantOrDenyWebkitRequest(TitledWebViewActivity.this, request);
                        }
                        permissionGranted = true;
                    }
                });
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                TitledWebViewActivity.this.onProgressChanged2(view, newProgress);
            }

            //Override the resultant icon for actionbar titles
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon)
            {
                super.onReceivedIcon(view, icon);
                // The action bar can be absent, in which case the page icon is dropped.
                if (actionBar != null)
                {
                    actionBar.setIcon(new BitmapDrawable(getResources(), icon));
                }
            }

            //Method to retrieve the web page title. Applications can handle the event to change the titles in the action
            //bar
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);

                // Check if the page is an error page. This code checks to see if the title contains "4xx" or "5xx",
                // or is "Service Unavailable". If so, an error toast will be displayed and the WebView will be closed.
                String regex = "(^|.*\\D)[45]\\d\\d(\\D.*|$)";
                // Titles with a standalone three-digit 4xx or 5xx number count as errors: for
                // example, "404 Not Found" and "Error 503" match, while "Page 1234" and "Room 300"
                // do not. A match shows the toast and finishes the activity.
                if (title.matches(regex) || title.equalsIgnoreCase("Service Unavailable"))
                {
                    showServerError();
                }
                else
                {
                    // Page titles update the screen only when no override title was supplied.
                    if (TextUtils2.isEmpty(titleOverride))
                    {
                        TitledWebViewActivity.this.setTitle(title);
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
                // With no accept types, false is returned and the WebView applies its default
                // handling; otherwise this activity owns the callback until it answers it.
                return startFileChooser(filePathCallback, fileChooserParams.getAcceptTypes());
            }
        };
    }


    // Function to determine whether JavaScript features should be enabled by default
    protected boolean isJavaScriptEnabled()
    {
        // Read once in onInitialize to set JavaScript in the WebView settings.
        return true;
    }

    //Function to determine whether the menu features should be enabled in the webview activity
    // override if the webview itself handles the menu options
    protected boolean isMenuEnabled()
    {
        // Subclasses return false when the page supplies its own menu; only the button-type item
        // depends on this, and the print item does not.
        return true;
    }

    //Function to determine whether zoom features should be enabled in the webview activity
    protected boolean isZoomEnabled()
    {
        // Enables pinch zoom; the on-screen zoom buttons are always hidden.
        return true;
    }

    /**
     * Show a general server error message.
     */
    protected void showServerError()
    {
        // Shared by the error-title check and the close-target check. It shows a short toast and
        // then finishes the activity.
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        finish();
    }

    // Fired when a Http Error is received from the received resource
    protected void onReceivedHttpErrorCode(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
    }

    // Fired whenever an error occurs loading the url
    protected void onReceivedErrorCode(WebView view, int errorCode, String description, String failingUrl)
    {
    }

    //Callback to Notifies the host application that the WebView is starting to load the page.
    protected void onPageStarted2(WebView view, String url, Bitmap favicon)
    {
    }

    // Notifies the host application that the WebView is giving
    // progress updates on the current page load
    protected void onProgressChanged2(WebView view, int progress)
    {
    }

    /**
     * Handles the finish-later menu item (button type 2).
     */
    protected void finishLater()
    {
        // By default, just finish the activity
        finish();
    }

    // Callback called when a page finishes loading
    protected void onPageLoaded(WebView view, String url)
    {
        // Overrides that skip this call leave didLoadOnce false, which makes the alert handlers
        // finish the activity.
        didLoadOnce = true;
    }

    protected boolean shouldOverrideLoad(WebView view, String url)
    {
        final Uri uri = Uri.parse(url);

        boolean shouldOverride = false;

        if (uri != null)
        {
            String scheme = uri.getScheme();
            if (scheme == null || (!scheme.equals("http") && !scheme.equals("https")))
            {
                if (scheme != null && scheme.startsWith("epichttp"))
                {
                    // If the deep link API is unavailable, the link is dropped but the navigation
                    // is still overridden.
                    IDeepLinkComponentAPI api = ComponentAPIProvider.getDefaultInstance()
                            .getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                    if (api != null)
                    {
                        api.handleDeepLink(view.getContext(), url);
                    }
                }
                else
                {
                    TextViewUtil.launchExternalIntent(this, IntentFactory.createViewIntent(uri, null), "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
                }
                shouldOverride = true;
            }
            else if (isExternalUrl(url))
            {
                // Saved so that onAlertPositiveClicked knows what to open.
                outUrl = url;
                showOptionsDialog(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, url, getString(R.string.app_name));
                shouldOverride = true;
            }
            else if (openPdfIfNeeded(uri)) // handle if pdf
            {
                shouldOverride = true;
            }
        }

        if (!shouldOverride)
        {
            // Any navigation kept in the WebView counts as loaded before the page finishes.
            didLoadOnce = true;
        }

        return shouldOverride;
    }

    /**
     * Empty by default; subclasses receive the SslErrorHandler and decide what to do with it.
     */
    protected void onSslError(WebView view, SslErrorHandler handler, SslError error)
    {
    }

    // Opens the url in a PdfFragment if it has the document extension '.pdf'.
    // Should return true if the url was PDF, otherwise false.
    protected boolean openPdfIfNeeded(Uri pdfUri)
    {

            // Only the end of the full string is tested: "doc.PDF" matches, while "doc.pdf?x=1"
            // does not. It launches through startActivity, not pdfLauncher, so returning from this
            // viewer does not close the page.
            String urlString = pdfUri.toString();
            if (urlString.toLowerCase().endsWith(".pdf"))
            {
                Fragment fragment = PdfFragment.newInstance(pdfUri, null, true);
                startActivity(ComponentActivity.createIntent(getBaseContext(), fragment));

                return true;
            }

            return false;
    }


    // Returns whether the URL should be offered to an external browser
    protected boolean isExternalUrl(String url)
    {
        // True when WebUtil.isHostAllowed accepts the URL for allowedHosts, or when the URL ends
        // in ".txt" in any case, for example "notes.TXT".
        return WebUtil.isHostAllowed(url, allowedHosts) || url.toLowerCase().endsWith(".txt");
    }


    // Prints the current page
    protected void printPage()
    {
        // A missing WebView or a blank title shows the print error toast.
        if (webView == null || StringUtils.isBlank(getTitle()))
        {
            PrintUtil.showPrintErrorToast(this);
        }

        // The job name is the print string resource formatted with the organization name and then
        // the page title.
        String jobName = getString(R.string.wp_webview_print_job_name, Session.getOrganizationName(), getTitle());
        PrintUtil.printWebViewAsync(this, webView, jobName);
    }

    // Updates whether the print menu item is shown
    protected void setPrintable(boolean printable)
    {
        this.printable = printable;

        // Each time printing is enabled while a patient context exists, the print onboarding
        // screen is launched if one is provided.
        if (printable && Session.getPatientContext() != null)
        {
            Fragment fragment = PrintUtil.createOnboardingFragment(Session.getPatientContext());
            if (fragment != null)
            {
                startActivity(ComponentActivity.createIntent(this, fragment));
            }
        }

        // Rebuilds the menu, so onCreateOptionsMenu runs again and adds the print item only while
        // printable is true.
        invalidateOptionsMenu();
    }


    // Initializes variables, preferences, and associated views
    @Override
    protected void onInitialize()
    {
        // Just finish if no base URL is found
        if(TextUtils2.isEmpty(baseUrl))
        {
            // Nothing to load, so the activity closes at once.
            finish();
            return;
        }

        // If the host is not allowed in the WebView, offer to open an external browser to display the page instead
        if (WebUtil.isHostAllowed(baseUrl, allowedHosts))
        {
            // When WebUtil.isHostAllowed accepts baseUrl, the page goes to the browser prompt
            // instead, and the WebView is never set up. The alert handlers then finish the
            // activity because didLoadOnce is still false.
            outUrl = baseUrl;
            showOptionsDialog(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, baseUrl, getString(R.string.app_name));
            return;
        }

        // Set potentially overriden title if needed
        if (!TextUtils2.isEmpty(titleOverride))
        {
            setTitle(titleOverride);
        }

        // The view comes from the wp_web_view_with_toolbar layout returned by getLayoutResId.
        webView = (WebView)findViewById(R.id.WebView_WebView);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(isJavaScriptEnabled());
        settings.setBuiltInZoomControls(isZoomEnabled());
        settings.setDisplayZoomControls(false);
        // Compatibility mode lets a secure page load some insecure subresources, as the platform
        // chooses.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setDomStorageEnabled(true);

        // Allow media to play without a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(false);

        // The cache mode stored earlier is applied now that the WebView exists.
        setCacheMode2(cacheMode);

        MyChartJavascriptInterface interfaze = new MyChartJavascriptInterface(this, webView, this);
        // Page script sees the bridge as "Android", and this activity is passed as its listener.
        webView.addJavascriptInterface(interfaze, "Android");

        // Both clients are installed before the first load, so the initial navigation already
        // passes through the override and intercept logic.
        WebChromeClient webClient = createWebChromeClient();
        if (webClient != null)
        {
            webView.setWebChromeClient(webClient);
        }

        WebViewClient client = createWebViewClient();
        if (client != null)
        {
            webView.setWebViewClient(client);
        }

        // GET sends the login token headers; POST sends postData encoded with the platform default
        // charset, which is UTF-8 on Android.
        if (TextUtils2.isEmpty(postData))
        {
            Map<String, String> httpHeaders = LoginTokenHelper.getHttpHeaderFields();
            webView.loadUrl(baseUrl, httpHeaders);
        }
        else
        {
            webView.postUrl(baseUrl, postData.getBytes());
        }

        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            private void checkScrolled()
            {
                // Collapses the app bar once, on the first scroll below the top. The inherited
                // suppressErrors flag serves as the one-time marker, and the collapse is skipped
                // while the toolbar is hidden for the logo.
                if (appBarLayout != null && toolbar != null && webView.getScrollY() > 0 && !suppressErrors && !shouldShowEpicLogo())
                {
                    suppressErrors = true;
                    appBarLayout.setExpanded(false, true);
                }
            }

            @Override
            public void onGlobalLayout()
            {
                // The layout listener removes itself on the first layout, so only one scroll
                // listener is ever added.
                ViewTreeObserver observer = webView.getViewTreeObserver();
                observer.removeOnGlobalLayoutListener(this);

                observer.addOnScrollChangedListener(this::checkScrolled);
            }
        });

        // When the logo is shown, the toolbar and title container are hidden.
        if (shouldShowEpicLogo()) {
            toolbar.setVisibility(View.GONE);
            titleContainer.setVisibility(View.GONE);
        }
    }


    //Updates the given cache mode for the WebView instance
    protected void setCacheMode2(int cacheMode)
    {
        // Callable before onInitialize: the value is stored now and applied to the settings once
        // the WebView is present.
        this.cacheMode = cacheMode;

        if (webView != null)
        {
            webView.getSettings().setCacheMode(this.cacheMode);
        }
    }

    /*
     Adds the print menu and the menu item for the button type, if they are not created yet.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // The findItem checks keep an item from being added twice if the menu already holds it;
        // the print item comes before the button item.
        if (menu.findItem(R.id.wp_mychartweb_print) == null && printable)
        {
            getMenuInflater().inflate(R.menu.wp_mychart_print, menu);
        }

        if (isMenuEnabled())
        {
            // Each case adds only the menu resource for its button type; onOptionsItemSelected
            // dispatches the resulting item IDs.
            switch (buttonType)
            {
                case 1:
                    if (menu.findItem(R.id.wp_webview_close) == null)
                    {
                        getMenuInflater().inflate(R.menu.wp_web_view_close, menu);
                    }
                    break;
                case 2:
                    if (menu.findItem(R.id.wp_webview_finishlater) == null)
                    {
                        getMenuInflater().inflate(R.menu.wp_web_view_finish_later, menu);
                    }
                    break;
                case 3:
                    if (menu.findItem(R.id.wp_webview_help) == null)
                    {
                        getMenuInflater().inflate(R.menu.wp_web_view_help, menu);
                    }
                    break;
                case 4:
                    if (menu.findItem(R.id.wp_webview_back) == null)
                    {
                        getMenuInflater().inflate(R.menu.wp_web_view_back, menu);
                    }
                    break;
                default:
                    break;
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // For WebRTC sessions, the application state is reset through the component API when
        // available, and then any WebView is stopped and destroyed.
        super.onDestroy();

        if (isWebRtc) {
            IApplicationComponentAPI appApi = ComponentAPIProvider.getDefaultInstance()
                    .getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (appApi != null) {
                appApi.resetState();
            }
        }

        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item runs its action and still falls through to the base class, whose
        // return value is returned.
        int id = item.getItemId();
        if (id == R.id.wp_webview_close)
        {
            onCloseClicked();
        }
        else if (id == R.id.wp_webview_finishlater)
        {
            finishLater();
        }
        else if (id == R.id.wp_webview_help)
        {
            showHelp();
        }
        else if (id == R.id.wp_webview_back)
        {
            // The back item runs the same inherited back callback as the system back button.
            backPressedCallback.handleOnBackPressed();
        }
        else if (item.getItemId() == R.id.wp_mychartweb_print)
        {
            printPage();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean shouldFinishOnBack() {
        // Back first walks WebView history one page at a time and returns true. At the start of
        // history in a WebRTC session with the warning on, it runs the video-call check and
        // returns true. Otherwise the base class decides.
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        else
        {
            if (isWebRtc && webView != null && showWebRtcWarning)
            {
                confirmLeaveIfVideoCall(null);
                return true;
            } else {
                return super.shouldFinishOnBack();
            }
        }
    }

    /**
     * Handles the close menu item (button type 1); during a warning-enabled WebRTC session it asks
     * the page before closing.
     */
    protected void onCloseClicked()
    {
        // Confirms before leaving an active video call
        if (isWebRtc && webView != null && showWebRtcWarning)
        {
            confirmLeaveIfVideoCall(null);
        } else {
            finish();
        }
    }



    /* Function to show help */
    protected void showHelp() {

    }

    @Override
    public void onWebViewStateChanged(String about)
    {

    }

    @Override
    protected void onUnhandledMenuItem(final MenuItem item)
    {
       // the unhandled menu option selected for web rtc so confirm user leaving where they want
        if(isWebRtc && webView != null && showWebRtcWarning)
        {
            confirmLeaveIfVideoCall(item);
        }

    }

    @Override
    protected boolean isStandardWebView()
    {
        // WebRTC pages are not treated as standard web views by the base activity.
        return !isWebRtc;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touch down and up on the activity are consumed and move focus to the WebView;
        // runOnUiThread runs the action immediately because touch events arrive on the UI thread.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                runOnUiThread(() -> focusWebView());
                return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onCloseRequested()
    {
        // The page's close request finishes the activity directly, with no video-call check.
        finish();
    }

    /** The page reports it is in use: that counts as user activity. */
    @Override
    public void onWebViewActive()
    {
        // Page activity is reported to the application component, when present, as user activity.
        IApplicationComponentAPI componentApi = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (componentApi != null)
        {
            componentApi.onUserActivity();
        }
    }

    @Override
    public void onDisableCloseButton()
    {

    }

    @Override
    public void onWebViewTitleChanged(String title)
    {

    }

    @Override
    public void onEnableCloseButton()
    {

    }

    @Override
    public void onAlertPositiveClicked()
    {
        // Opens the pending URL, clears it, and closes the screen if nothing has loaded yet.
        WebUtil.openExternalLink(this, outUrl);
        outUrl = "";
        if (!didLoadOnce)
        {
            finish();
        }
    }

    @Override
    public void onAlertNegativeClicked()
    {
        // Declining keeps the user in place if a page has loaded; otherwise the empty screen is
        // finished.
        outUrl = "";
        if (!didLoadOnce)
        {
            finish();
        }
    }

    @Override
    protected void onAlertCancelled()
    {
        // Same as declining: the pending URL is cleared, and the activity finishes if nothing has
        // loaded yet.
        outUrl = "";
        if (!didLoadOnce)
        {
            finish();
        }
    }

    @Override
    protected boolean hasRequiredData()
    {
        return true;
    }


    //Requests location permission from the given activity
    public void requestLocationPermission(MyChartActivity activity, final String origin, final GeolocationPermissions.Callback callback)
    {
        // The origin's callback is answered on every path: immediately on denial or when Play
        // Services are missing, and otherwise later through the location callbacks.
        PermissionUtil.requestPermission(activity, PermissionGroup.LOCATION, PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, 0, 0, new PermissionUtil.PermissionCallback2()
        {
            /**
             * With the permission held, location tracking starts; the origin is answered when
             * the first location arrives (see onLocationChanged / the Google callbacks).
             */
            @Override
            public void onGranted()
            {
                // Stored for the location callbacks, which answer the request once tracking
                // reports back.
                geoCallback = callback;
                geoOrigin = origin;

                // If the current device supports Google Play Services, then initialize and start
                // location tracking.
                if (DeviceRegistrationUtil.checkPlayServices(TitledWebViewActivity.this, true))
                {
                    // Call into the API to start updating the devices' location
                    LocationGoogleApiBridge locationMgr = LocationGoogleApiBridge.getInstance(TitledWebViewActivity.this);
                    // This activity serves as both the context and the GoogleLocationCallbacks
                    // receiver for tracking.
                    locationMgr.startTracking(TitledWebViewActivity.this, TitledWebViewActivity.this);
                }
                else
                {
                    // Without Play Services, the origin is denied and the answer is not
                    // remembered.
                    callback.invoke(origin, false, false);
                }
            }

            /** The web origin is denied, and the answer is not remembered. */
            @Override
            public void onDenied()
            {
                callback.invoke(origin, false, false);
            }
        });



    }

    @Override
    public void onConnected()
    {
        // Denies the pending geolocation request of the webView.
        if (geoCallback != null && geoOrigin != null)
        {
            geoCallback.invoke(geoOrigin, false, false);
        }
    }

    @Override
    public void onConnectionSuspended() {
        try {
            // Grants the pending origin without remembering it, then refreshes the location. Any
            // exception from either step is swallowed.
            if (geoCallback == null || geoOrigin == null) {
                return;
            }
            geoCallback.invoke(geoOrigin, true, false);
            LocationGoogleApiBridge.getInstance(this).refreshLocation(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConnectionFailed(ResolvableApiException exception)
    {
        // Launches the Play Services resolution screen; its result reaches handleSettingsResult,
        // which grants on RESULT_OK and denies otherwise.
        IntentSenderRequest request = new IntentSenderRequest.Builder(exception.getResolution().getIntentSender()).build();
        intentSenderLauncher.launch(request);
    }

    @Override
    public void onLocationChanged(Location location)
    {

    }

    /** Same as {@link #createIntent(Context, String, ArrayList)}. */
    public static Intent makeIntent(Context context, String url, ArrayList allowedHosts)
    {
        return createIntent(context, url, allowedHosts);
    }

    public static Intent createIntent(Context context, String url, ArrayList allowedHosts)
    {
        // Returns null for a missing context or an empty URL, so callers must check the result
        // before starting it.
        if (context == null || TextUtils2.isEmpty(url))
        {
            return null;
        }

        Intent intent = new Intent(context, TitledWebViewActivity.class);
        // These keys must match the ones parseIntent reads; button type 1 gives the close item.
        intent.putExtra("titled web url", url);
        intent.putExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#button", 1);
        if (allowedHosts != null)
        {
            intent.putExtra("titled web allowed hosts", allowedHosts);
        }

        return intent;
    }

    //Parses the intent used to create the activity
    protected void parseIntent(Intent intent)
    {
        // The URL is normalized before use; every later host comparison works from this value.
        this.baseUrl = UrlUtil.normalizeServerUrl(intent.getStringExtra("titled web url"));
        this.titleOverride = intent.getStringExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title");
        this.buttonType = intent.getIntExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#button", 0);
        this.showWebRtcWarning = intent.getBooleanExtra("show popup warning for embedded WebRTC", false);

        // The list is copied into a new ArrayList only when it has entries, so an empty list
        // behaves like no list.
        ArrayList<String> arrayListAllowedHosts = intent.getStringArrayListExtra("titled web allowed hosts");
        if (arrayListAllowedHosts != null && !arrayListAllowedHosts.isEmpty())
        {
            this.allowedHosts = new ArrayList(arrayListAllowedHosts.size());
            this.allowedHosts.addAll(arrayListAllowedHosts);
        }

        // Absent post data stays null, which gives a GET in onInitialize.
        this.postData = intent.getStringExtra("titled web post data");

        // Opening a WebRTC page logs the application out through the component API, when that API
        // is available.
        if (intent.getBooleanExtra("is WebRTC", false)) {
            this.isWebRtc = true;
            IApplicationComponentAPI appApi = ComponentAPIProvider.getDefaultInstance()
                    .getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (appApi != null) {
                appApi.logout();
            }
        }
        if (intent.getBooleanExtra("open links externally", false)) {
            this.openLinksExternally = true;
        }
    }


    @Override
    public void onOffsetChanged(AppBarLayout layout, int offset)
    {
        super.onOffsetChanged(layout, offset);

        // Update frame to keep web view aligned with the footer
        if (webView != null && layout != null)
        {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)webView.getLayoutParams();
            // The bottom margin equals the app bar's measured height plus its offset, which is
            // negative while collapsing: with a height of 168, an offset of 0 gives a margin of
            // 168, and an offset of -168 gives 0.
            params.setMargins(0, 0, 0, layout.getMeasuredHeight() + offset);
            webView.requestLayout();
        }
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_web_view_with_toolbar;
    }

    @Override
    protected boolean isContentReady()
    {
        return true;
    }

    @Override
    protected void onNoContent()
    {
    }

    @Override
    protected void onSaveContent(Bundle outState)
    {
        // Only the URL, the pending browser URL, the load flag, the post data and the hosts are
        // saved. The title, button type and mode flags come back from the Intent through
        // parseIntent in onCreate.
        outState.putString("epic.mychart.android.library.customactivities.TitledWebViewActivity#baseurl", baseUrl);
        outState.putString("epic.mychart.android.library.customactivities.TitledWebViewActivity#outurl", outUrl);
        outState.putBoolean("epic.mychart.android.library.customactivities.TitledWebViewActivity#didloadonce", didLoadOnce);

        // Post data is written only when present, so restoring a state without it reads null.
        if (postData != null)
        {
            outState.putString("epic.mychart.android.library.customactivities.TitledWebViewActivity#postdata", postData);
        }

        // Stored as a Serializable, and this may be null.
        outState.putSerializable("epic.mychart.android.library.customactivities.TitledWebViewActivity#allowedhosts", allowedHosts);
    }

    @Override
    protected void onRestoreContent(Bundle inState)
    {
        // Overwrites the values parseIntent set from the Intent with the saved ones, including a
        // null host list.
        baseUrl = inState.getString("epic.mychart.android.library.customactivities.TitledWebViewActivity#baseurl");
        outUrl = inState.getString("epic.mychart.android.library.customactivities.TitledWebViewActivity#outurl");
        didLoadOnce = inState.getBoolean("epic.mychart.android.library.customactivities.TitledWebViewActivity#didloadonce");
        postData = inState.getString("epic.mychart.android.library.customactivities.TitledWebViewActivity#postdata");
        allowedHosts = (ArrayList)inState.getSerializable("epic.mychart.android.library.customactivities.TitledWebViewActivity#allowedhosts");
    }

    @Override
    protected Object getRetainedState()
    {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to FileUtil only when a user context can be built for
        // the current organization and user.
        UserContext userCtx = ContextProvider.getInstance().createUserContext(Session.getCurrentOrganization(), Session.getCurrentUser());
        if (userCtx != null)
        {
            FileUtil.onRequestPermissionsResultForActivity(requestCode, permissions, grantResults, this, userCtx);
        }
    }


    @Override
    public void onUserChoseType(FileChooserType type)
    {
        // A null type leaves the pending callback as it is.
        if (type == null)
        {
            return;
        }

        switch (type)
        {
            case ImageTaker:
                // Capture types first create a temporary output URI; if that fails, the page's
                // callback is answered empty at once.
                mediaUri = FileUtil.createTempImageUri(this);
                if (mediaUri != null)
                {
                    imageTakerLauncher.launch(FileUtil.createImageCaptureIntent(mediaUri));
                }else{
                    cancelFileChooser();
                }
                break;

            case ImageChooser:
                // The chooser intents use the accept types saved by startFileChooser; the generic
                // file chooser ignores them.
                imageChooserLauncher.launch(FileUtil.createImageChooserIntent(acceptTypes));
                break;

            case VideoTaker:
                mediaUri = FileUtil.createTempVideoUri(this);
                if (mediaUri != null)
                {
                    videoTakerLauncher.launch(FileUtil.createVideoCaptureIntent(mediaUri));
                }else{
                    cancelFileChooser();
                }
                break;

            case VideoChooser:
                videoChooserLauncher.launch(FileUtil.createVideoChooserIntent(acceptTypes));
                break;

            case FileChooser:
                fileChooserLauncher.launch(FileUtil.createLocalFileIntent());
                break;
        }
    }

    @Override
    public void onUserCanceledTypeSelection()
    {
        // Closing the type picker answers the page with no files.
        cancelFileChooser();
    }



    private void handleImageTakerResult(ActivityResult result)
    {
        // Each launcher callback tags its result with the source type, which decides where the
        // file URI is read from.
        handleFileChooserActivityResult(FileChooserType.ImageTaker, result);
    }

    private void handleImageChooserResult(ActivityResult result)
    {
        handleFileChooserActivityResult(FileChooserType.ImageChooser, result);
    }

    private void handleVideoTakerResult(ActivityResult result)
    {
        handleFileChooserActivityResult(FileChooserType.VideoTaker, result);
    }

    private void handleVideoChooserResult(ActivityResult result)
    {
        handleFileChooserActivityResult(FileChooserType.VideoChooser, result);
    }

    private void handleFileChooserResult(ActivityResult result)
    {
        handleFileChooserActivityResult(FileChooserType.FileChooser, result);
    }

    // create a dialog to prompt user that they are leaving MyChart and can choose to stay in MyChart
    // or leave MyChart to display the webpage
    public static void showContinueDialog(final String url, final FragmentActivity context, final String title, final String message)
    {
        // Create an intent to view the url
        final Intent viewIntent = IntentUtil.createViewIntentWithFlags(Uri.parse(url));

        // Shows a dialog whose "continue" button opens the URL in an outside app; "stay here" has
        // no listener, so it only dismisses. The dialog is shown through the activity's support
        // fragment manager.
        AlertUtil.AlertDialogFragment dialogFragment = AlertUtil.create(
                context,
                ContextProvider.getCurrentTheme(),
                title,
                message,
                true);

        dialogFragment.setPositiveButton(
                context.getString(R.string.wp_generic_continue),
                (dialog, which) -> startIntentFromDialog(context, viewIntent, dialog, which));
        dialogFragment.setNegativeButton(context.getString(R.string.wp_generic_stay_here), null);
        dialogFragment.show(context.getSupportFragmentManager(), null);
    }

    // Start the intent from the dialog's context.
    private static void startIntentFromDialog(FragmentActivity activity, Intent intent, DialogInterface dialog, int which)
    {
        // Starts the view intent from the activity that hosts the dialog.
        activity.startActivity(intent);
    }

    // Function checks for Settings Activity results.
    private void handleSettingsResult(ActivityResult result)
    {
        // If session isn't valid, ignore the result.
        if (Session.getCurrentUser() == null || !Session.getCurrentUser().isLoggedIn())
        {
            // Without a logged-in user, the settings result is dropped.
            return;
        }

        // OK grants the pending location request and refreshes the location; any other result
        // denies it.
        if (result.getResultCode() == RESULT_OK)
        {
            onConnectionSuspended();
        }
        else
        {
            onConnected();
        }
    }

    // Close upon checking if current session is valid.
    private void handleCloseResult(ActivityResult result)
    {
        // If session isn't valid, ignore the result.
        if (Session.getCurrentUser() == null || !Session.getCurrentUser().isLoggedIn())
        {
            // A PDF viewer result closes this screen only while a user is still logged in.
            return;
        }

        finish();
    }

    //  Focuses on the web view, if it exists.
    private void focusWebView()
    {
        if (webView != null)
        {
            // Focus moves to the page only when the WebView exists.
            webView.requestFocus();
        }
    }

    private void handleFileChooserActivityResult(FileChooserType type, ActivityResult result)
    {
        // Without a logged-in user, the result is dropped entirely.
        if (Session.getCurrentUser() == null || !Session.getCurrentUser().isLoggedIn())
        {
            return;
        }

        // A canceled or failed activity answers the page with an empty selection.
        if (type == null || result.getResultCode() != RESULT_OK)
        {
            cancelFileChooser();
            return;
        }

        // With no pending callback, there is nothing to answer, so only an error toast is shown.
        if (filePathCallback == null)
        {
            Toast.makeText(this, R.string.wp_attachment_generic_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = null;
        // Capture intents write to mediaUri, so for those types the file is read from there;
        // chooser types read the returned data URI.
        if (type == FileChooserType.ImageTaker || type == FileChooserType.VideoTaker)
        {
            uri = mediaUri;
        }
        else if (result.getData() != null)
        {
            uri = result.getData().getData();
        }

        // The page always gets an answer, either one URI or an empty array, and then the chooser
        // state is cleared for the next request.
        if (uri != null)
        {
            filePathCallback.onReceiveValue(new Uri[] { uri });
        } else {
            filePathCallback.onReceiveValue(new Uri[] { });
        }

        filePathCallback = null;
        acceptTypes = null;
    }

    // Function to start file chooser with the given file path callback and accepted types.
    private boolean startFileChooser(final ValueCallback filePathCallback, String[] acceptedIntent)
    {
        // Returns false with nothing stored when the page gives no accept types.
        if (acceptedIntent == null || acceptedIntent.length == 0)
        {
            return false;
        }

        this.filePathCallback = filePathCallback;
        acceptTypes = acceptedIntent;

        // Maps the page's MIME types to the sources offered to the user; the choice comes back
        // through onUserChoseType or onUserCanceledTypeSelection.
        Set<FileChooserType> allowedTypes = FileUtil.getChooserTypesForMimeTypes(acceptedIntent);
        if (allowedTypes.isEmpty())
        {
            // No matching source: a toast is shown, and true is still returned.
            Toast.makeText(this, R.string.wp_no_attachment_allowed_error, Toast.LENGTH_SHORT).show();
        }
        else
        {
            FileUtil.showFileChooserTypeSelectionForActivity(this, allowedTypes);
        }

        return true;
    }

    private void cancelFileChooser()
    {
        if (filePathCallback != null)
        {
            // An empty array tells the WebView the selection was canceled, and the callback is
            // cleared so it is answered only once.
            filePathCallback.onReceiveValue(new Uri[] { });
            filePathCallback = null;
        }

        acceptTypes = null;
    }


}
