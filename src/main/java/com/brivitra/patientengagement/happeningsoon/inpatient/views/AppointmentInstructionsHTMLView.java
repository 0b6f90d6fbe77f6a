/*
 * Shows inpatient appointment instructions as HTML inside a WebView that is added to this layout
 * on first use. loadInstructions creates the WebView once and then reuses it on later calls. It
 * converts the instruction text to HTML with the current layout direction and loads the result as
 * page data. The WebView fills the width, wraps its height, disables scroll bars and zoom, and
 * swallows link navigation.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.HtmlUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

/**
 * Provides a webview used for displaying html instructions for inpatient appointments.
 */
public class AppointmentInstructionsHTMLView extends LinearLayout {

    /**
     * Replaced on every loadInstructions call; not read elsewhere in this class.
     */
    EncounterContext encounterContext;
    WebView webView;


    public AppointmentInstructionsHTMLView(Context context) {
        super(context);
    }

    /**
     * Builds the WebView, attaches it as a child and stores it in the field, so later loads skip
     * this step.
     */
    private void setupWebView() {
        WebView webView = new WebView(this.getContext());
        this.addView(webView);
        this.webView = webView;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(layoutParams);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(false);

        webView.setWebViewClient(new CoreWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links inside the instructions are not followed
                return true;
            }
        });
    }

    public void loadInstructions(String instructions, EncounterContext encounterContext){
        this.encounterContext = encounterContext;

        // Lazily created so the constructor stays cheap and repeat loads reuse one WebView.
        if (webView == null) {
            setupWebView();
        }

        // RTL is true only when resources exist and the layout direction is right-to-left, so
        // HtmlUtil can lay the HTML out in that direction.
        boolean isRTL = getResources() != null && getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The converted HTML replaces the raw instructions string before loading.
        instructions = HtmlUtil.toHtml(getContext(), instructions, isRTL);
        // Hash characters are escaped before loadData, where an unescaped '#' in the data would be
        // read as the start of a URL fragment.
        webView.loadData(WebUtil.escapeHash(instructions),"text/html", null);
    }
}
