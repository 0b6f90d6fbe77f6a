/*
 * Stand-in for the device's web view (android.webkit.WebView, Chromium on a phone), whose Robolectric
 * shadow loads no page and runs no script: a Robolectric shadow that fetches each page it is given (and
 * keeps it as the page shown), tells the app's clients the page has loaded, with its title, and runs the
 * app's scripts ("javascript:" addresses and evaluateJavascript) as a page that has none of what they ask
 * about would: no elements of the class counted, no objects or functions of its own. So a count is 0, a
 * check of the window's objects gives its last return, a try fails and its catch runs, the page's calls of
 * the app's interfaces (Android.findElement(…), Android.closeWindow()) are made with those values, and a
 * script that reaches for anything else fails (its answer is null). Installed for every start
 * (robolectric.properties).
 */
package epic.mychart.android.start;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    private static final Pattern WRAPPED = Pattern.compile("^\\(function\\(\\)\\s*\\{(.*)\\}\\)\\(\\);?$", Pattern.DOTALL);
    private static final Pattern CAUGHT = Pattern.compile("catch\\s*\\(\\w+\\)\\s*\\{\\s*return\\s*([^;}]*)");
    private static final Pattern COUNTED = Pattern.compile("\\.length;?\\s*(\\}\\)\\(\\);?)?$");
    private static final Pattern GUARDED = Pattern.compile("^(\\(function\\(\\)\\s*\\{)?\\s*if\\s*\\(window\\.\\w+[^&]*&&.*return\\s*(\"?\\w+\"?)\\s*;?\\s*(\\}\\)\\(\\);?)?$", Pattern.DOTALL);
    private static final Pattern CATCH = Pattern.compile("\\s*catch\\s*\\(\\w+\\)\\s*");
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\(");
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>");

    @RealObject
    private WebView real;
    /** The HTML of the page shown ("" before one loads or when it can't be had), and its title. */
    private String page = "";
    private String title;

    public String page() {
        return page;
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url.startsWith("javascript:")) {
            // A script runs in the page shown; no page loads.
            evaluateJavascript(url.substring("javascript:".length()), null);
            return;
        }
        // The headers passed in are not sent with this fetch, whereas a real web view sends them.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The page's own error: the web view still finishes with it.
            page = "";
        }
        super.loadUrl(url, headers);
        // The page's title, or its address where it has none.
        Matcher titled = TITLE.matcher(page);
        title = titled.find() ? titled.group(1) : url;
        // Only these callbacks fire, all at once after the fetch, and a failed fetch still ends in
        // onPageFinished; a real web view also reports intermediate progress and calls
        // onReceivedError.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getWebViewClient() != null) {
                getWebViewClient().onPageStarted(real, url, null);
            }
            if (getWebChromeClient() != null) {
                getWebChromeClient().onReceivedTitle(real, title);
                getWebChromeClient().onProgressChanged(real, 100);
            }
            if (getWebViewClient() != null) {
                getWebViewClient().onPageCommitVisible(real, url);
                getWebViewClient().onPageFinished(real, url);
            }
        });
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title;
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        new Handler(Looper.getMainLooper()).post(() -> {
            run(script.trim());
            if (callback != null) {
                callback.onReceiveValue(answer(script.trim()));
            }
        });
    }

    /** The script's value as JSON; "null" where it fails. */
    private static String answer(String script) {
        // Scripts of any other shape answer "null" here, even where a real page's JavaScript
        // engine would return a value.
        Matcher caught = CAUGHT.matcher(script);
        if (caught.find()) {
            return caught.group(1).trim().replace('\'', '"');
        }
        Matcher guarded = GUARDED.matcher(script);
        return COUNTED.matcher(script).find() ? "0" : guarded.find() ? guarded.group(2) : "null";
    }

    /** Makes the script's calls of the app's interfaces, statement by statement, until one fails. */
    private void run(String script) {
        Matcher wrapped = WRAPPED.matcher(script);
        String rest = (wrapped.matches() ? wrapped.group(1) : script).trim();
        while (!rest.isEmpty()) {
            Matcher call = CALL.matcher(rest);
            if (rest.startsWith("try")) {
                // The try reaches for what the page lacks: its catch runs, then what follows it.
                int tried = end(rest, rest.indexOf('{'));
                Matcher caught = CATCH.matcher(rest).region(tried, rest.length());
                if (!caught.lookingAt()) {
                    return;
                }
                int handled = end(rest, caught.end());
                rest = rest.substring(caught.end() + 1, handled - 1) + rest.substring(handled);
            } else if (call.lookingAt() && getJavascriptInterface(call.group(1)) != null) {
                int called = end(rest, call.end() - 1);
                String argument = rest.substring(call.end(), called - 1).trim();
                String value = argument.isEmpty() ? null : answer(argument);
                if ("null".equals(value)) {
                    return;
                }
                // The interface method runs here on the main looper, whereas a real web view calls
                // JavascriptInterface methods on its own background thread.
                call(getJavascriptInterface(call.group(1)), call.group(2), value == null ? null : value.replace("\"", ""));
                rest = rest.substring(called);
            } else {
                return;
            }
            rest = rest.replaceFirst("^\\s*;", "").trim();
        }
    }

    /** The page calls the app's interface method (no argument when the value is null). */
    private static void call(Object bridge, String name, String value) {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)
                    && method.getParameterCount() == (value == null ? 0 : 1)) {
                try {
                    method.invoke(bridge, value == null ? new Object[0] : new Object[] {value});
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    /** The index just after the bracket that closes the one at this index. */
    private static int end(String script, int open) {
        int depth = 0;
        for (int i = open; i < script.length(); i++) {
            char c = script.charAt(i);
            depth += c == '(' || c == '{' || c == '[' ? 1 : c == ')' || c == '}' || c == ']' ? -1 : 0;
            if (depth == 0) {
                return i + 1;
            }
        }
        return script.length();
    }
}
