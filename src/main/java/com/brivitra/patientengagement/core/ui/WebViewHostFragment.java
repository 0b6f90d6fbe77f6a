/*
 * Shows one web page in a WebView that fills the fragment's inflated layout. onCreate reads the
 * page's WebUrl from the fragment arguments, and onCreateView builds the WebView, installs a
 * CoreWebViewClient and may forward a message to the host. onViewCreated then configures the
 * settings and loads the URL, so it depends on both earlier steps. The host is found again on each
 * use: a parent fragment implementing IComponentHost wins over the activity. Scrolling away from
 * the top asks the host to hide its progress indicator.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

/**
 * WebViewHostFragment provides a basic implementation of a webpage that fills the content of the fragment.
 */
public class WebViewHostFragment extends Fragment
{
    /**
     * Argument key under which the WebUrl parcelable is expected; onCreate reads it and
     * onViewCreated loads it.
     */
    private static final String KEY_WEB_URL = "WebViewHostFragment.KEY_WEB_URL";

    private WebView webView;
    /**
     * Stays null when the fragment has no arguments, which makes the load in onViewCreated fail.
     */
    private WebUrl webUrl;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            webUrl = getArguments().getParcelable(KEY_WEB_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.wp_simple_webview_host_fragment, container, false);
        webView = view.findViewById(R.id.wp_simplewebviewhost_webview);
        CoreWebViewClient webViewClient = new CoreWebViewClient();
        webView.setWebViewClient(webViewClient);
        Bundle extras = getArguments();
        if(extras != null)
        {
            // The message reaches the host only when both a host exists and the string is not
            // blank; a missing host or blank text is silently ignored.
            IComponentHost componentHost = findComponentHost();
            String message = extras.getString(null);
            if(componentHost != null && !StringUtils.isBlank(message))
            {
                componentHost.showMessage(message);
            }
        }
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                ViewTreeObserver vto = getWebView().getViewTreeObserver();
                // The listener removes itself on the first layout pass, so the scroll listener
                // below is added exactly once instead of once per layout.
                vto.removeOnGlobalLayoutListener(this);
                vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
                {
                    @Override
                    public void onScrollChanged()
                    {
                        // The host is resolved on each scroll event, and events are dropped while
                        // neither the parent fragment nor the activity implements IComponentHost.
                        if (getComponentHost() == null)
                        {
                            return;
                        }

                        // Only report to the host once the WebView is scrolled away from the top
                        boolean showProgressBar = getWebView().getScrollY() == 0;
                        if(!showProgressBar)
                        {
                            // The value passed is always false, so scrolling only hides the
                            // progress indicator and returning to the top does not show it again.
                            getComponentHost().setProgressVisible(showProgressBar);
                        }
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        webView = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Runs after onCreateView, so webView is already assigned here; webUrl must have come from
        // the arguments or the load below throws.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // LOAD_NO_CACHE makes every load fetch from the network instead of reusing cached
        // responses.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(webUrl.getUrl());
    }

    private WebView getWebView()
    {
        return webView;
    }

    private IComponentHost getComponentHost()
    {
        return findComponentHost();
    }

    /**
     * Returns the parent fragment if it implements IComponentHost, otherwise the activity if it
     * does, otherwise null.
     */
    private IComponentHost findComponentHost()
    {
        if (getParentFragment() instanceof IComponentHost)
        {
            return (IComponentHost) getParentFragment();
        }
        else if (getActivity() instanceof IComponentHost)
        {
            return (IComponentHost) getActivity();
        }
        return null;
    }
}
