/*
 * Decides where each navigation and intercepted request in a MyChart web view should go.
 * classifyDestination maps a Uri to a Destination using the stored host and trusted hosts.
 * handleUrl then turns that Destination into at most one call on the Client, which does the actual
 * loading, blocking or hand-off. shouldInterceptRequest also fetches MyChart blob files over
 * OkHttp to learn their type, and serves cached responses from WebViewDeepCache. A 20-second timer
 * started on each page start reports a timeout to the Client unless the page finishes first.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.extensions.uri.Uri_BlobSchemeKt;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.web.MimeType;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class MyChartWebViewClient extends CoreWebViewClient {
    /**
     * When false, handleUrl reports every URL as handled without classifying it.
     * shouldOverrideUrlLoading then cancels all navigation, and shouldInterceptRequest answers
     * main-frame and redirect requests with an empty response.
     */
    public boolean overrideEnabled = true;
    /**
     * Timeout timer for the current load. onPageStarted replaces it; onPageFinished and
     * cancelTimer cancel it.
     */
    private Timer timer;

    private final Client client;
    private String host = "";
    /**
     * Host list handed to WebUtil.isHostAllowed. setTrustedHosts replaces its contents and
     * getTrustedHosts returns a copy.
     */
    private final List trustedHosts = new ArrayList<>();

    MyChartWebViewClient(Client client) {
        this.client = client;
    }

    /**
     * Rewrites a MyChart link with a destination parameter into a driving directions deep link.
     *
     * @return rewritten deep link
     */
    private Uri rewriteDestinationUri(Uri uri) {
        // Only MyChart-host URLs with a destination query parameter are rewritten. URLs containing
        // askfrompatientinitiated?destination, in any case, are left alone.
        if (isMyChartHost(uri) && uri.getQueryParameterNames().contains("destination")) {
            if (StringUtils.isBlank(uri.toString()) || !uri
                    .toString()
                    .toLowerCase()
                    .contains("askfrompatientinitiated?destination")) {
                String destinationAddress = uri.getQueryParameter("destination");
                if (destinationAddress != null) {
                    // With no deep link component registered, the uri is returned unchanged.
                    // Otherwise the decoded destination value becomes the address of a driving
                    // directions deep link.
                    IDeepLinkComponentAPI componentApi =
                            ComponentAPIProvider.getDefaultInstance()
                                    .getApi(
                                            ComponentAPIKey.DeepLinkManager,
                                            IDeepLinkComponentAPI.class);
                    if (componentApi != null) {
                        uri = Uri.parse(componentApi.createDeepLink(
                                DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS,
                                new HashMap<String, String>() {
                                    {
                                        put("address", destinationAddress);
                                    }
                                }
                        ).getUrl());
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Replays the WebView request as a plain GET through the shared OkHttp client with the same
     * URL and headers, blocking until it answers. Gives null on IOException; a non-null Response
     * must be closed by the caller.
     */
    private Response fetchResource(@NonNull WebResourceRequest request) {
        Response okResponse = null;
        try {
            Request.Builder requestBuilder = new Request.Builder()
                    .url(request.getUrl().toString());
            for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
            okResponse =
                    OkHttpClientSingleton.getClient().newCall(requestBuilder.build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return okResponse;
    }

    /**
     * Gives the full Content-Type value only for a 200 response with a body. Any other status, a
     * missing body or a missing Content-Type gives null.
     */
    private String getMediaType(@Nullable Response response) {
        if (response == null)
            return null;

        int statusCode = response.code();
        ResponseBody body = response.body();

        if (statusCode == 200) {
            if (body != null) {
                if (body.contentType() != null)
                    return Objects.requireNonNull(body.contentType()).toString();
            }
        }

        return null;
    }

    /**
     * Returns whether the uri is the MyChart bye page with skipAbandonCurrent set.
     */
    private boolean isAbandonCurrentRedirect(@NonNull Uri uri) {
        if (!isMyChartHost(uri)) {
            return false;
        }

        String page = uri.getLastPathSegment();
        if (StringUtils.isBlank(page)) {
            return false;
        }

        boolean skipAbandonCurrent = false;
        if (uri.isHierarchical()) {
            // getBooleanQueryParameter treats false and 0 as false, any other present value as
            // true, and a missing one as the default false.
            skipAbandonCurrent = uri.getBooleanQueryParameter("skipAbandonCurrent", false);
        }

        // Example: bye.asp?skipAbandonCurrent=1 on the MyChart host returns true; bye.asp alone
        // returns false and is then caught by isLoginRedirect.
        return page.equalsIgnoreCase("bye.asp") && skipAbandonCurrent;
    }

    /**
     * Returns whether the uri carries a post-logout mode that is still loaded as a MyChart page.
     */
    private boolean isPostLogoutRedirect(Uri uri) {
        // classifyDestination checks this before isLoginRedirect, so such a URL loads as a MyChart
        // page even when its page would otherwise count as a login redirect.
        String mode = uri.getQueryParameter("postlogoutmode");
        return mode != null && (mode.equalsIgnoreCase("intentredirect") || mode.equalsIgnoreCase("welcomewizardoverview"));
    }

    private boolean isOutsideTrustedHosts(@NonNull Uri uri) {
        // The MyChart host always passes; any other URL passes only when WebUtil.isHostAllowed
        // accepts it against trustedHosts.
        if (isMyChartHost(uri)) {
            return true;
        } else {
            String url = uri.toString();
            return WebUtil.isHostAllowed(url, trustedHosts);
        }
    }

    private boolean isLoginRedirect(@NonNull Uri uri) {
        if (!isMyChartHost(uri)) {
            return false;
        }

        String page = uri.getLastPathSegment();
        if (StringUtils.isBlank(page)) {
            return false;
        }

        String token = null;
        String action = null;
        if (uri.isHierarchical()) {
            token = uri.getQueryParameter("token");
            action = uri.getQueryParameter("action");
        }

        // The first hit wins. bye.asp or action=logout always counts; a non-blank token then rules
        // the URL out; only after that do login and default.asp count. Example:
        // default.asp?token=abc gives false, default.asp alone gives true.
        if (page.equalsIgnoreCase("bye.asp")) {
            return true;
        }

        // Check if it's a logout page
        if ("logout".equalsIgnoreCase(action)) {
            return true;
        }

        // Check the default page
        if (!StringUtils.isBlank(token)) {
            return false;
        }

        if (page.equalsIgnoreCase("login")) {
            return true;
        }

        return page.equalsIgnoreCase("default.asp");
    }

    /**
     * Compares the whole string ignoring case, so only a value equal to text/html counts;
     * isPdfMimeType does the same for application/pdf.
     */
    private boolean isHtmlMimeType(@Nullable String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("text/html");
    }

    private boolean isPdfMimeType(@Nullable String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("application/pdf");
    }

    private boolean isErrorPage(@NonNull Uri uri) {
        String page = uri.getLastPathSegment();

        String mode = null;
        if (uri.isHierarchical()) {
            mode = uri.getQueryParameter("mode");
        }

        if (page == null) {
            return false;
        }

        if (page.equalsIgnoreCase("err.asp")) {
            return true;
        }

        if (page.equalsIgnoreCase("inside.asp") && mode != null) {
            // Only the first comma-separated mode counts: mode=error,timeout is an error page,
            // mode=timeout,error is not. A mode of just "," splits into an empty array, hence the
            // length check.
            String[] modes = mode.split(",");
            return modes.length > 0 && modes[0].equalsIgnoreCase("error");
        }
        return false;
    }

    private boolean isHomePage(@NonNull Uri uri) {
        if (!isMyChartHost(uri)) {
            return false;
        }

        String page = uri.getLastPathSegment();
        String mode = null;
        String action = null;
        MyChartWebViewFragmentManager.MyChartWebWorkflowStep redirectStep = MyChartWebViewFragmentManager.MyChartWebWorkflowStep.NONE;
        if (uri.isHierarchical()) {
            mode = uri.getQueryParameter("mode");
            action = uri.getQueryParameter("action");
            redirectStep = MyChartWebViewFragmentManager.MyChartWebWorkflowStep.fromUrl(uri);
        }
        if (StringUtils.isBlank(page))
            return false;

        boolean isPostCloseRedirectPage = false;
        // inside.asp with no mode, no action and no workflow step is taken as the page reached
        // after a workflow closes; home counts unless the step is COMPLETE_AND_CLOSE.
        if (page.equalsIgnoreCase("inside.asp") && mode == null && action == null && redirectStep == MyChartWebViewFragmentManager.MyChartWebWorkflowStep.NONE) {
            isPostCloseRedirectPage = true;
        }

        boolean isHomePage = false;
        if (page.equalsIgnoreCase("home") && redirectStep != MyChartWebViewFragmentManager.MyChartWebWorkflowStep.COMPLETE_AND_CLOSE) {
            isHomePage = true;
        }

        return isPostCloseRedirectPage || isHomePage;
    }

    private boolean isMyChartHost(@Nullable Uri uri) {
        if (uri == null)
            return false;
        if (uri.getHost() == null)
            return false;
        return uri.getHost().equalsIgnoreCase(host);
    }

    private boolean isPdfUrl(@NonNull Uri uri) {
        // The whole URL is tested, so a query after .pdf stops the match: file.pdf?x=1 is not a
        // PDF URL here.
        String url = uri.toString().toLowerCase();
        return url.endsWith(".pdf");
    }

    private boolean isAllowedSite(Uri uri) {
        return isOutsideTrustedHosts(uri) ||
                client.isAllowedUri(uri);
    }

    @Override
    public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String uriString) {
        // Both overloads pass stopLoading true. Returning true tells the WebView not to load the
        // URL itself, because the Client took it over.
        return handleUrl(view, Uri.parse(uriString), true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
        return handleUrl(view, request.getUrl(), true);
    }

    private boolean handleUrl(@NonNull WebView view, @NonNull Uri uri, boolean stopLoading) {
        if (!overrideEnabled) {
            return true;
        }
        // success starts true, so each branch that does not assign it still counts as handled.
        // Only loadWebsite results and the default branch can make it false.
        boolean success = true;
        // Rewriting comes before classification, so a MyChart destination link is classified as
        // the resulting deep link.
        uri = rewriteDestinationUri(uri);
        Destination destination = classifyDestination(uri);
        switch (destination) {
            case MyChartWebsite:
                success = client.loadWebsite(uri, true);
                break;
            case EpicHttp:
                client.handleEpicHttpUri(uri);
                break;
            case OtherAllowedWebsite:
                success = client.loadWebsite(uri, false);
                break;
            case DisallowedWebsite:
                client.blockWebsite(uri, null);
                break;
            case AllowedPdf:
                client.openPdf(uri, MimeType.PDF.getRawValue());
                break;
            case DisallowedPdf:
            case ExternalApp:
                client.openExternalApp(uri, false);
                break;
            case TrustedExternalApp:
                client.openExternalApp(uri, true);
                break;
            case Error:
                client.showErrorPage();
                break;
            case LoginRedirect: {
                String page = uri.getLastPathSegment();
                String token = uri.getQueryParameter("token");
                String action = uri.getQueryParameter("action");

                // action=logout logs out, and default.asp without a token loads as a MyChart page.
                // Every other login redirect, such as bye.asp or login, shows the login screen.
                boolean isLogout = !StringUtils.isBlank(action) && "logout".equalsIgnoreCase(action);
                boolean isDefaultPage = !StringUtils.isBlank(page) && "default.asp".equalsIgnoreCase(page);

                if (isLogout) {
                    client.onLogout();
                } else if (isDefaultPage && StringUtils.isBlank(token)) {
                    success = client.loadWebsite(uri, true);
                } else {
                    client.showLogin();
                }
                break;
            } case LoginRedirectAbandonCurrent:
                client.onLoginRedirectAbandon();
                break;
            default:
                success = false;
                break;
        }

        // shouldInterceptRequest passes false, so only the shouldOverrideUrlLoading path stops the
        // current load.
        if (success && stopLoading) {
            view.stopLoading();
        }

        return success;
    }

    Set getTrustedHosts() {
        return new HashSet<>(trustedHosts);
    }

    String getHost() {
        return host;
    }

    @Override
    public void onPageCommitVisible(@NonNull WebView view, String url) {
        super.onPageCommitVisible(view, url);
        client.onNavigatedAway(url);
    }

    @Override
    public void onPageFinished(@NonNull WebView view, @NonNull String urlString) {
        super.onPageFinished(view, urlString);

        if (timer != null) {
            timer.cancel();
        }
        Uri uri = Uri.parse(urlString);
        // Error pages and the MyChart home or post-close page are both reported through
        // showErrorPage; only other URLs count as loaded.
        if (isErrorPage(uri) || isHomePage(uri)) {
            client.showErrorPage();
        } else {
            client.onPageLoaded(urlString);
        }
    }

    @Override
    public void onPageStarted(@NonNull WebView view, @NonNull String url, @Nullable Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so the Client call is posted to the view's
                // thread. 20000 ms is 20 seconds.
                view.post(client::onPageLoadTimeout);
            }
        }, 20000L);
        client.onLoadStarted(url);
    }

    @Override
    public void onReceivedError(WebView view,
            WebResourceRequest request,
            WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failures of sub-resources are ignored; only a failed main document is reported.
        if (request.isForMainFrame()) {
            client.onLoadError();
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (view == null) {
            return super.onRenderProcessGone(null, detail);
        }
        // The Client is told before destroy, while the view is still intact.
        client.onRenderProcessCrashed(view);
        view.destroy();
        // We want to keep app alive, therefore we are returning true here.
        return true;
    }

    void setTrustedHosts(Collection collection) {
        // Replaces rather than merges, so an empty collection clears every trusted host.
        trustedHosts.clear();
        trustedHosts.addAll(collection);
    }

    void setHost(String host) {
        this.host = host;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
            WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Main-frame loads and redirects are classified here too, with stopLoading false. If the
        // Client took the URL, an empty response with no MIME type keeps the WebView from showing
        // anything for it.
        if ((request.isForMainFrame() || request.isRedirect()) && handleUrl(view,
                uri,
                false)) {
            return new WebResourceResponse(null,
                    null,
                    new ByteArrayInputStream(new byte[]{}));
        }

        // MyChart blob file requests are first fetched only to read their Content-Type, and that
        // response is closed at once. An HTML blob is therefore requested from the server twice.
        if (isMyChartHost(uri) && uri.toString()
                .toLowerCase()
                .contains("webblobfile.asp?")) {
            Response typeResponse = fetchResource(request);
            String mimeType = getMediaType(typeResponse);
            if (typeResponse != null) {
                typeResponse.close();
            }

            if (isPdfMimeType(mimeType)) {
                // stopLoading is posted to the view's thread rather than called here. The empty
                // response keeps the WebView from rendering the PDF bytes itself.
                view.post(view::stopLoading);
                client.openPdf(request.getUrl(), mimeType);

                return new WebResourceResponse(null,
                        null,
                        new ByteArrayInputStream(new byte[]{}));
            } else if (isHtmlMimeType(mimeType)) {
                // The body stream is handed to the WebView unclosed, because the WebView reads it
                // after this method returns. A non-200 or bodiless response, or a blob that is
                // neither PDF nor HTML, falls through to the cache lookup.
                Response response = fetchResource(request);
                if (response != null) {
                    int statusCode = response.code();
                    ResponseBody body = response.body();
                    if (statusCode == 200 && body != null) {
                        client.onBlobFileLoaded(true);
                        return new WebResourceResponse(mimeType,
                                null,
                                body.byteStream());
                    }
                    response.close();
                }
            }
        }

        // Anything not handled above is looked up in WebViewDeepCache; on a miss the default
        // interception applies.
        WebResourceResponse webResourceResponse =
                WebViewDeepCache.getCachedResponse(request, true);
        if (webResourceResponse != null) {
            return webResourceResponse;
        }

        return super.shouldInterceptRequest(view, request);
    }

    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    Destination classifyDestination(@NonNull Uri uri) {
        // Order matters: the epichttp scheme is checked first, then other non-HTTP schemes, then
        // blob URLs, all before any network URL test.
        if (uri.toString().toLowerCase().startsWith("epichttp://")) {
            return Destination.EpicHttp;
        } else if (WebUtil.startsWithNonHttpScheme(uri.toString())) {
            return Destination.TrustedExternalApp;
        } else if (Uri_BlobSchemeKt.isBlobUri(uri)) {
            Uri strippedUri = Uri_BlobSchemeKt.stripBlobUriPath(uri);
            if (strippedUri != null) {
                if (isAllowedSite(strippedUri))
                    return Destination.OtherAllowedWebsite;
            }
        }
        if (!URLUtil.isNetworkUrl(uri.toString())) {
            return Destination.ExternalApp;
        } else if (uri.toString().toLowerCase().endsWith(".txt")) {
            return Destination.DisallowedWebsite;
        } else if (isMyChartHost(uri)) {
            // On the MyChart host, error pages win over every redirect check, abandon-current over
            // post-logout, and post-logout over login. For example,
            // bye.asp?skipAbandonCurrent=true is LoginRedirectAbandonCurrent, not LoginRedirect.
            if (isErrorPage(uri)) {
                return Destination.Error;
            } else if (isAbandonCurrentRedirect(uri)) {
                return Destination.LoginRedirectAbandonCurrent;
            } else if (isPostLogoutRedirect(uri)) {
                return Destination.MyChartWebsite;
            } else if (isLoginRedirect(uri)) {
                return Destination.LoginRedirect;
            } else if (isPdfUrl(uri)) {
                return Destination.AllowedPdf;
            } else {
                return Destination.MyChartWebsite;
            }
        } else if (isAllowedSite(uri)) {
            if (isPdfUrl(uri)) {
                return Destination.AllowedPdf;
            } else {
                return Destination.OtherAllowedWebsite;
            }
        } else {
            return Destination.DisallowedWebsite;
        }
    }

    /**
     * Results of classifyDestination; handleUrl gives DisallowedPdf the same handling as
     * ExternalApp.
     */
    enum Destination {
        MyChartWebsite,
        OtherAllowedWebsite,
        DisallowedWebsite,
        AllowedPdf,
        DisallowedPdf,
        ExternalApp,
        TrustedExternalApp,
        LoginRedirect,
        LoginRedirectAbandonCurrent,
        Error,
        EpicHttp
    }

    /**
     * Receives each decision and page-load event from this client. isAllowedUri feeds
     * classification, and loadWebsite's result becomes handleUrl's return value; the other methods
     * carry out actions or report events.
     */
    interface Client {

        boolean isAllowedUri(@NonNull Uri uri);

        boolean loadWebsite(@NonNull Uri uri, boolean isMyChart);

        void openExternalApp(@NonNull Uri uri, boolean isTrusted);

        void handleEpicHttpUri(@NonNull Uri uri);

        void showErrorPage();

        void showLogin();

        void blockWebsite(@NonNull Uri uri, @Nullable GetLoginTokenResponse loginTokenResponse);

        void onLoginRedirectAbandon();

        void onLogout();

        void openPdf(@NonNull Uri uri, @NonNull String mimeType);

        void onBlobFileLoaded(boolean embedded);

        void onLoadError();

        void onLoadStarted(String uri);

        void onPageLoadTimeout();

        void onPageLoaded(String uri);

        void onNavigatedAway(String uri);

        void onRenderProcessCrashed(WebView view);
    }
}
