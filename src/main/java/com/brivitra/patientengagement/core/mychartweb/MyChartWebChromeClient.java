/*
 * Lets full-screen content take over the host activity's window. It also tears the fragment's web
 * view down through its webViewManager when a page title looks like an HTTP error or a page closes
 * its window. customView and customViewCallback hold the single full-screen view currently shown:
 * onShowCustomView sets them and onHideCustomView clears them.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Chrome client for the MyChart web view fragment: shows full screen custom views and reacts to error titles.
 */
class MyChartWebChromeClient extends MyChartChromeClient {
    private MyChartWebViewFragment clientFragment;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;


    /**
     * initializes client
     *
     * @param fragment for the webview
     */
    MyChartWebChromeClient(MyChartWebViewFragment fragment) {
        super(fragment);
        this.clientFragment = fragment;
    }

    @Override
    public Bitmap getDefaultVideoPoster(){
        // A blank 50 by 50 bitmap gives a video without a poster image something to draw.
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // allows web pages to be closed from JavaScript
        clientFragment.webViewManager.onCloseRequested(clientFragment);
    }

    @Override
    public void onHideCustomView() {
        // Nothing to hide if no view is showing, and with no activity there is no window to
        // restore.
        if (customView == null || clientFragment.getActivity() == null) {
            return;
        }
        clientFragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ViewGroup) customView.getParent()).removeView(customView);
        customView = null;
        // The callback is invoked once and then dropped, so a repeated hide does nothing more.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The pattern needs a three-digit number starting with 4 or 5 that is not part of a longer
        // run of digits. "404 Not Found" and "Error 503" match; "1404" and "4040" do not.
        if (title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || title.equalsIgnoreCase("Service Unavailable")) {
            //Title contains a 4xx or 5xx status code or reports the service as unavailable
            clientFragment.webViewManager.onDestroy(clientFragment);
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        // Any view already shown is removed first, so at most one custom view sits in the window.
        if (customView != null) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }

        Activity activity = clientFragment.getActivity();
        if (activity == null) {
            return;
        }
        this.customViewCallback = customViewCallback;
        this.customView = view;

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addContentView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }
}
