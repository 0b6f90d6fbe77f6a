/*
 * Shows HTML text in a WebView inside an OK dialog and routes each tapped link to one of two
 * places. http or https URLs that end in .txt, or that WebUtil.isHostAllowed accepts for the
 * allowed-host list, get a confirmation alert offering the external browser. All other URLs open
 * in PreloginInternalWebViewActivity along with the hosts, org id and theme. The text, host list,
 * org id and theme are stored as fragment arguments by getInstance and reread on each use. The
 * WebView client from webViewClient does this routing and then stops the WebView's own load, so
 * the dialog's page never navigates.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.authentication.login.models.LoginTheme;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LongTextDialogFragment extends DialogFragment {
    private static final String LONG_TEXT_KEY = "long_text_key";
    private static final String ALLOWED_HOST_KEY = "allowed_host_key";
    private static final String ORG_ID_KEY = "org_id_key";
    private static final String LOGIN_THEME_KEY = "LOGIN_THEME_KEY";

    public static LongTextDialogFragment getInstance(String longText, String[] allowedHosts, String orgId, LoginTheme loginTheme) {
        LongTextDialogFragment fragment = new LongTextDialogFragment();
        Bundle args = new Bundle();
        args.putString(LONG_TEXT_KEY, longText);
        args.putStringArray(ALLOWED_HOST_KEY, allowedHosts);
        args.putString(ORG_ID_KEY, orgId);
        // putSerializable is used for the theme, so LoginTheme travels through the Bundle as a
        // Serializable and is cast back in getLoginTheme.
        args.putSerializable(LOGIN_THEME_KEY, loginTheme);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindView(View view) {
        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.setWebViewClient(webViewClient());
        String doc = StringUtils.wrapInHtmlDocument(getContext(), getLongText());
        // The text is first wrapped into a full HTML document, then loaded as UTF-8 HTML with no
        // base URL.
        webView.loadDataWithBaseURL(null, doc, "text/html", "UTF-8", null);
    }

    private String getLongText() {
        return getArguments().getString(LONG_TEXT_KEY);
    }

    private String[] getAllowedHosts() {
        return getArguments().getStringArray(ALLOWED_HOST_KEY);
    }

    private String getOrgId() {
        return getArguments().getString(ORG_ID_KEY);
    }

    private LoginTheme getLoginTheme() {
        return (LoginTheme) getArguments().getSerializable(LOGIN_THEME_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.wp_login_long_text, null);
        bindView(view);

        builder.setView(view)
                .setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        LongTextDialogFragment.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    protected boolean shouldLaunchExternalPage(String url) {
        // Requires a non-null allowed-hosts array, since Arrays.asList is applied to it directly.
        // The .txt test lowercases the URL first, so "NOTES.TXT" also counts.
        List<String> allowedHostLists = new ArrayList<>(Arrays.asList(getAllowedHosts()));

        //.txt links always go outside
        if (url.toLowerCase().endsWith(".txt")) {
            return true;
        } else {
            return WebUtil.isHostAllowed(url, allowedHostLists);
        }
    }

    protected boolean overrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            // Relative URLs have no scheme, and those, like any non-http scheme, fall through to
            // false, which sends them to the internal web view activity.
            String scheme = uri.getScheme();
            if (scheme != null) {
                // http or https + external page - shows alert to "launch in browser?"
                if (scheme.equals("http") || scheme.equals("https")) {
                    // Only http and https URLs reach the external-page test.
                    if (shouldLaunchExternalPage(url)) return true;
                }
            }
        }
        return false;
    }

    private void launchOutsideUrl(String url) {
        AlertUtil.AlertDialogFragment alert;

        // The message is the browser prompt text formatted with the URL being opened.
        alert = AlertUtil.create(
                getContext(), null,
                null,
                getResources().getString(R.string.wp_login_web_gotobrowser, url), Boolean.FALSE);


        // A null listener on "no" just dismisses the alert and leaves the user in the dialog.
        alert.setNegativeButton(getResources().getString(R.string.wp_login_web_no), null);
        alert.setPositiveButton(getResources().getString(R.string.wp_login_web_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent browserIntent = IntentUtil.createViewIntentFromString(url);
                // NEW_TASK lets the browser activity be started from this context as a separate
                // task.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        });
        // Using the child fragment manager ties the alert's lifecycle to this dialog fragment.
        alert.show(getChildFragmentManager(), null);
    }

    protected WebViewClient webViewClient() {
        return new CoreWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A true result means the external-browser prompt; false opens the URL inside the
                // app's prelogin web view activity.
                if (overrideUrlLoading(view, url)) {
                    launchOutsideUrl(url);
                } else {
                    startActivity(PreloginInternalWebViewActivity.getWebViewIntent(getContext(), url, getAllowedHosts(), false, getOrgId(), getLoginTheme()));
                }

                // Stopping the load and returning true keeps the WebView from navigating itself;
                // the alert or the activity handles the URL instead.
                view.stopLoading();
                return true;
            }
        };
    }

}
