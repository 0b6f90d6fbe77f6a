/*
 * Two-way bridge between a WebView page and native code. Methods marked @JavascriptInterface are
 * called by the page's script and mostly forward to the Listener or show a toast. The
 * package-private methods go the other way, building script snippets that read or click page
 * elements. Every snippet passes through evaluateOnUiThread, which posts to the activity's UI
 * thread, and evaluateScript, which wraps it in a function so bare return statements are legal.
 * Query methods turn the returned string into a Boolean with isTruthy before calling the caller's
 * callback, which runs after the query method has returned.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.GooglePayUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class MyChartJavascriptInterface {
    /**
     * Receives the page's requests, which arrive from the bridge methods; WebView runs those on
     * its own background thread, not the UI thread.
     */
    public interface Listener {
        void onDisableCloseButton();
        void onEnableCloseButton();
        void onCloseRequested();

        void onWebViewActive();
        void onWebViewStateChanged(String state);
        void onWebViewTitleChanged(String title);
    }
    private final Activity activity;
    private final WebView webView;
    private final Listener listener;

    /**
     * Reports true to any page that asks.
     */
    @JavascriptInterface
    public boolean webViewDownloadEnabled() { return true; }

    @JavascriptInterface
    public void displayToast(String message){
        // Blank or null messages show no toast.
        if (!StringUtils.isBlank(message))
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void closeWindow() {
        // Delegates with null, so the blank check skips the toast and only the close request is
        // sent; the two overloads let the page call closeWindow with or without a message.
        closeWindow(null);
    }

    @JavascriptInterface
    public void closeWindow(String message) {
        if (!StringUtils.isBlank(message))
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

        // Close is requested whether or not a message was shown.
        listener.onCloseRequested();
    }

    @JavascriptInterface
    public void webViewIsActive() {
        listener.onWebViewActive();
    }

    @JavascriptInterface
    public void setWebViewStateChanged(String navState) {
        listener.onWebViewStateChanged(navState);
    }

    @JavascriptInterface
    public void setWebViewTitle(String title) {
        listener.onWebViewTitleChanged(title);
    }

    @JavascriptInterface
    public void disableCloseButton() {
        listener.onDisableCloseButton();
    }

    @JavascriptInterface
    public void reenableCloseButton() {
        listener.onEnableCloseButton();
    }

    @JavascriptInterface
    public void checkDigitalWalletSupport() {
        // The check is asynchronous; its answer reaches onDigitalWalletChecked, which writes it
        // into the page.
        GooglePayUtil.checkReadyToPay(activity, this::onDigitalWalletChecked);
    }

    private void onDigitalWalletChecked(boolean isSupported) {
        if (isSupported)
            enableDigitalWallet();
        else
            disableDigitalWallet();
    }

    void enableDigitalWallet() {
        // Enable and disable push the same id; only isSupported differs.
        final int googlePayId = 2;
        // The push runs only when the page has the payments list, and any error is caught. Because
        // the callback is null, the returned error text is discarded.
        String script =
                "try {" +
                "if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {" +
                    "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: " + googlePayId + ", isSupported: true});" +
                "}" +
                "} catch(err) { return String(err); }";

        evaluateOnUiThread(script, null);
    }

    void disableDigitalWallet() {
        final int googlePayId = 2;
        String script =
                "try {" +
                        "if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {" +
                        "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: " + googlePayId + ", isSupported: false});" +
                        "}" +
                        "} catch(err) { return String(err); }";
        evaluateOnUiThread(script, null);
    }

    public MyChartJavascriptInterface(
            final Activity activity,
            final WebView webView,
            final Listener listener
    ) {
        this.activity = activity;
        this.webView = webView;
        this.listener = listener;
    }

    /// <summary>
    /// Queries the JavaScript environment for the logout link in the current web view.
    /// </summary>
    /// <param name="callback">A callback to handle the result of the query. If the query
    /// results in an empty string, the logout link could not be retrieved for some reason. If the
    /// result is non-empty, this is the logout link.</param>
    void logout(ValueCallback<String> callback) {
        // A thrown error, such as a missing makeLink, returns an empty string rather than failing
        // the evaluation.
        String script = "try { return makeLink('Home/Logout'); } catch(err) { return ''; }";
        evaluateOnUiThread(script, callback);
    }

    void callMobileBack() {
        // Calls the page's back handler directly; queryMobileBackAvailable checks that it exists.
        String script = "window.EpicPx.MobileIntegration.onMobileBack()";
        evaluateOnUiThread(script, null);
    }

    void callMobileClose() {
        // Calls the page's close handler directly; queryMobileCloseAvailable checks that it
        // exists.
        String script = "window.EpicPx.MobileIntegration.onMobileClose()";
        evaluateOnUiThread(script, null);
    }

    void triggerMobileBack() {
        // Fires a jQuery mobile_back event on window; queryMobileBackEventBound reports whether
        // any handler listens for it.
        String script = "$afe.jq(window).trigger(\"mobile_back\");";
        evaluateOnUiThread(script, null);
    }

    void queryContinueLaterCount(ValueCallback<Boolean> callback) {
        // With two class names, getElementsByClassName matches elements having both. For example,
        // a count of 2 arrives as "2" and is truthy, while 0 arrives as "0" and is not.
        String script = "return document.getElementsByClassName('button continuelater').length;";
        // The cast fixes the lambda's parameter type to String, matching what evaluateJavascript
        // delivers.
        evaluateOnUiThread(script, (ValueCallback<String>) result -> notifyContinueLaterAvailable(callback, result));
    }

    void clickContinueLater() {
        // Clicks only the first matching button. With none, the index gives undefined and the
        // click throws, so false is returned, but the result is discarded.
        String script =
                "try {" +
                "document.getElementsByClassName('button continuelater')[0].click();" +
                "} catch(err) {" +
                "return false;" +
                "}" +
                "return true;";
        evaluateOnUiThread(script, null);
    }

    void queryCancelWorkflowVisible(ValueCallback callback) {
        // n becomes 1 when any visible cancel button's display is not 'none'. The inner return
        // ends only that one callback, and a thrown error yields 0.
        String script =
                "try {" +
                "var n=0;" +
                "$('.button.cancelworkflow').filter(':visible').each( function() {" +
                    "if($(this).css('display')!=='none') {" +
                        "n=1;" +
                        "return;" +
                    "}" +
                "});" +
                "return n;" +
                "} catch(err) {" +
                "return 0;" +
                "}";

        evaluateOnUiThread(script, (ValueCallback<String>) result -> notifyCancelWorkflowVisible(callback, result));
    }
    void clickCancelWorkflow() {
        // Clicks only the first element having both classes, like clickContinueLater.
        String script =
                "try {" +
                "document.getElementsByClassName('button cancelworkflow')[0].click();" +
                "} catch(err) {" +
                "return false;" +
                "}" +
                "return true;";
        evaluateOnUiThread(script, null);
    }

    void queryMobileBackEventBound(ValueCallback callback) {
        // $._data reads the handlers jQuery has bound to window, so this is true only when
        // something listens for the event triggerMobileBack fires.
        String script =
                "if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {" +
                    "return true;" +
                "}" +
                "return false;";
        evaluateOnUiThread(script, (ValueCallback<String>) result -> notifyMobileBackEventBound(callback, result));
    }

    void queryMobileBackAvailable(ValueCallback callback) {
        // Each level of the path is checked in turn, so a missing object yields false instead of
        // an error.
        String script =
                "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onMobileBack) { " +
                    "return true" +
                " } " +
                "return false";
        evaluateOnUiThread(script, (ValueCallback<String>) result -> notifyMobileBackAvailable(callback, result));
    }

    void queryMobileCloseAvailable(ValueCallback<Boolean> callback) {
        String script =
                "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onMobileClose) { " +
                    "return true" +
                " } " +
                "return false";
        evaluateOnUiThread(script, (ValueCallback<String>) result -> notifyMobileCloseAvailable(callback, result));
    }

    void queryPopupCount(ValueCallback callback) {
        // Any count above 0 is truthy, so the callback gets true when at least one Popup element
        // exists.
        String script = "return document.getElementsByClassName('Popup').length;";

        evaluateOnUiThread(script,
                (ValueCallback<String>) result -> notifyPopupShown(callback, result));
    }

    void queryPreviousStepVisible(ValueCallback callback) {
        // Same visibility test as queryCancelWorkflowVisible, applied to previous-step buttons.
        String script =
                "try {" +
                "var n=0;" +
                "$('.button.previousstep').filter(':visible').each( function() {" +
                        "if($(this).css('display')!=='none') {" +
                            "n=1;" +
                            "return;" +
                        "}" +
                "});" +
                "return n;" +
                "} catch(err) {" +
                "return 0;" +
                "}";

        evaluateOnUiThread(script,
                (ValueCallback<String>) result -> notifyPreviousStepVisible(callback, result));
    }


    void clickPreviousStep() {
        // Buttons hidden by display 'none' are skipped. Returning false after the first click
        // stops jQuery's each, so at most one button is clicked.
        String script =
                "try {" +
                "$('.button.previousstep').filter(':visible').each( function() {" +
                        "if($(this).css('display')==='none') {" +
                            "return;" +
                        "}" +
                        "$(this).click();" +
                        "return false;" +
                "});" +
                "} catch(err) {" +
                "return false;" +
                "}" +
                "return true;";

        evaluateOnUiThread(script, null);
    }

    void closeLightboxes() {
        // Every visible overlay is clicked first, then the first cancel button. If that button is
        // missing, the throw skips only that last click, not the overlay clicks already made.
        String script =
                "try {" +
                "$('.lightbox_overlay:visible').each(function(index) {" +
                    "$(this).click();" +
                "});" +
                "document.getElementsByClassName('button cancel')[0].click();" +
                "} catch(err) { return false;" +
                "}" +
                "return true;";

        evaluateOnUiThread(script, null);
    }

    /**
     * Each notify method converts the raw result with isTruthy and passes a Boolean to the
     * caller's callback.
     */
    private void notifyMobileBackAvailable(ValueCallback callback, String script_result) {
        callback.onReceiveValue(isTruthy(script_result));
    }

    private void notifyMobileCloseAvailable(ValueCallback callback, String script_result) {
        callback.onReceiveValue(isTruthy(script_result));
    }

    private void notifyMobileBackEventBound(final ValueCallback valueCallback, String script_result){
        valueCallback.onReceiveValue(isTruthy(script_result));
    }

    private void notifyPopupShown(ValueCallback callback, String script_result) {
        callback.onReceiveValue(isTruthy(script_result));
    }

    private void notifyContinueLaterAvailable(ValueCallback callback, String script_result) {
        callback.onReceiveValue(isTruthy(script_result));
    }

    private void notifyPreviousStepVisible(ValueCallback callback, String script_result) {
        callback.onReceiveValue(isTruthy(script_result));
    }

    private void notifyCancelWorkflowVisible(ValueCallback callback, String script_result) {
        callback.onReceiveValue(isTruthy(script_result));
    }

    private void evaluateScript(String script, ValueCallback callback) {
        // The result of the script will always be a String!
        script = "(function(){" + script + "})();";
        webView.evaluateJavascript(script, callback);
    }

    private void evaluateOnUiThread(final String script, final ValueCallback callback) {
        // WebView must be driven from the UI thread while the bridge methods run on a background
        // thread, so every evaluation is posted there.
        activity.runOnUiThread(() -> evaluateScript(script, callback));
    }

    private boolean isTruthy(String script_result) {
        // evaluateJavascript delivers values JSON-encoded, so false, 0 and null arrive as those
        // words. For example, "0" gives false, "3" and "true" give true, and a null input gives
        // false.
        return script_result != null &&
                !script_result.equals("false") &&
                !script_result.equals("0") &&
                !script_result.equals("null") &&
                !script_result.equals("");
    }
}
