/*
 * Checks how the web view client decides what to do with each URL a page tries to open. setUp
 * wraps the client around a proxy Client that records every callback as its name plus up to two
 * arguments, and registers a fake deep link manager when none is registered yet. open feeds one
 * URL to shouldOverrideUrlLoading and requires exactly one recorded callback, which it returns for
 * comparison. The After method removes the fake manager again through the registry's apiMap field.
 * The last test covers WebViewDeepCache removing an empty config file when it is configured.
 */
package com.brivitra.patientengagement.core.mychartweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.cache.WebCachableResource;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * How the web view client sorts the links a MyChart page opens: deep links, MyChart pages, other
 * apps, and links rewritten into driving directions deep links by the registered deep link manager.
 */
@RunWith(RobolectricTestRunner.class)
public class MyChartWebViewClientTest {
    /**
     * Each entry looks like "openExternalApp tel:5551234 true"; open clears the list before every
     * URL.
     */
    private final List<String> calls = new ArrayList<>();
    private MyChartWebViewClient client;
    private WebView webView;
    /**
     * Non-null only when this class registered the fake, so the cleanup leaves a manager
     * registered elsewhere alone.
     */
    private IDeepLinkComponentAPI registeredDeepLinkManager;

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    @Before
    public void setUp() throws Exception {
        client = new MyChartWebViewClient(fake(MyChartWebViewClient.Client.class, (proxy, method, args) -> {
            // isAllowedUri answers false before anything is recorded, so it never counts toward
            // the single call open expects.
            if (method.getName().equals("isAllowedUri")) return false;
            // The entry is the name, then the first and second arguments when present, e.g.
            // openPdf gives the URL and then the mime type.
            calls.add(method.getName() + (args == null ? "" : " " + args[0] + (args.length > 1 ? " " + args[1] : "")));
            // Boolean callbacks answer true and all others null.
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        }));
        // Every https URL in these tests uses this host, so each is treated as one of the site's
        // own pages.
        client.setHost("mychart.example.org");
        webView = new WebView(RuntimeEnvironment.getApplication());

        // A deep link manager that builds "epichttp://<feature>?<query>" links.
        if (ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class) == null) {
            registeredDeepLinkManager = fake(IDeepLinkComponentAPI.class, (proxy, method, args) -> {
                if (!method.getName().equals("createDeepLink")) return null;
                // args[0] is the feature identifier and args[1] the map of query parameters. Each
                // value is appended encoded, so an address with spaces survives being parsed back.
                Uri.Builder builder = new Uri.Builder().scheme("epichttp").authority(((DeepLinkFeatureIdentifier) args[0]).getFeatureString());
                for (Map.Entry<?, ?> e : ((Map<?, ?>) args[1]).entrySet()) builder.appendQueryParameter((String) e.getKey(), (String) e.getValue());
                String url = builder.build().toString();
                // The returned deep link answers only getUrl; every other method gives null.
                return fake(IDeepLink.class, (p, m, a) -> m.getName().equals("getUrl") ? url : null);
            });
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.DeepLinkManager, registeredDeepLinkManager);
        }
    }

    /**
     * The registry has no way to unregister, and other test classes share it.
     */
    @After
    public void unregisterDeepLinkManager() throws Exception {
        if (registeredDeepLinkManager != null) {
            // Only the DeepLinkManager entry is removed, so other registrations in the shared
            // registry stay.
            Field apiMap = ComponentAPIProvider.class.getDeclaredField("apiMap");
            apiMap.setAccessible(true);
            ((Map<?, ?>) apiMap.get(ComponentAPIProvider.getDefaultInstance())).remove(ComponentAPIKey.DeepLinkManager);
        }
    }

    private String open(String url) {
        calls.clear();
        // The return value is not checked; only the recorded callbacks are.
        client.shouldOverrideUrlLoading(webView, url);
        // The failure message lists every recorded call, so an unexpected extra callback is
        // visible.
        assertEquals(calls.toString(), 1, calls.size());
        return calls.get(0);
    }

    @Test
    public void linksGoWhereTheirKindBelongs() {
        // A link in the custom epichttp scheme goes straight to handleEpicHttpUri unchanged.
        assertEquals("handleEpicHttpUri epichttp://appointments?csn=12", open("epichttp://appointments?csn=12"));
        // A page on the configured host is loaded in the view; true is the callback's recorded
        // second argument.
        assertEquals("loadWebsite https://mychart.example.org/MyChart/inside.asp?mode=visits true",
                open("https://mychart.example.org/MyChart/inside.asp?mode=visits"));
        // Schemes other than web ones, such as tel, go to another app.
        assertEquals("openExternalApp tel:5551234 true", open("tel:5551234"));
        // A .pdf path on the host goes to openPdf with the application/pdf type.
        assertEquals("openPdf https://mychart.example.org/MyChart/letter.pdf application/pdf", open("https://mychart.example.org/MyChart/letter.pdf"));
        // err.asp on the host shows the error page instead of loading it.
        assertEquals("showErrorPage", open("https://mychart.example.org/MyChart/err.asp"));
    }

    @Test
    public void loginAndLogoutRedirectsAreRecognized() {
        // The login path is recognized, so the login screen is shown instead of loading the page.
        assertEquals("showLogin", open("https://mychart.example.org/MyChart/Authentication/Login"));
        // A logout action in the query ends the session through onLogout.
        assertEquals("onLogout", open("https://mychart.example.org/MyChart/bye.asp?action=logout"));
        // A default page with a token is a normal MyChart page.
        assertEquals("loadWebsite https://mychart.example.org/MyChart/default.asp?token=t true",
                open("https://mychart.example.org/MyChart/default.asp?token=t"));
    }

    @Test
    public void destinationLinkBecomesDrivingDirectionsDeepLink() {
        // A destination query on a page of the host is rewritten, through the registered manager,
        // into a driving directions deep link.
        String call = open("https://mychart.example.org/MyChart/Clinic?destination=1%20Main%20St");

        // Everything after the callback name and its space is the deep link the manager built.
        Uri deepLink = Uri.parse(call.substring("handleEpicHttpUri ".length()));
        assertEquals("handleEpicHttpUri", call.substring(0, call.indexOf(' ')));
        assertEquals(DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS.getFeatureString(), deepLink.getHost());
        // The address parameter holds the destination decoded, 1 Main St.
        assertEquals("1 Main St", deepLink.getQueryParameter("address"));
    }

    @Test
    public void anEmptyCacheConfigLeftByAnInterruptedWriteIsDroppedAtStart() throws Exception {
        // The WebCache folder under the permanent external storage path, where the cache keeps its
        // config files.
        File cacheDir = new File(FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(RuntimeEnvironment.getApplication()), "WebCache");
        File config = new File(cacheDir, "interrupted.config");
        cacheDir.mkdirs();
        // An empty config file, as an interrupted write would leave behind.
        config.createNewFile();

        // As MyChartManager configures the cache when the app starts.
        WebViewDeepCache.configure(Arrays.asList(WebCachableResource.Javascript, WebCachableResource.CSS, WebCachableResource.Bundle), 100 * 1000 * 1000, true);

        // configure deleted the empty file rather than reading it.
        assertFalse(config.exists());
    }
}
