/*
 * Runs the first account-link web workflow in a JavaScript web view. parseIntent starts a web
 * session for the communityinitial page, and shouldOverrideLoad passes each navigated URL to
 * workflow handling. When the workflow completes, the activity either opens onboarding or shows a
 * toast, then broadcasts a connection update and logs out. The initialLoadDone flag gates logout
 * detection, so no URL counts as a logout page until completion.
 */
package epic.mychart.android.library.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

/**
 * Displays a webpage for the initial Link My Accounts connection.
 */
public class WebCommunityInitialConnectionActivity extends JavaScriptWebViewActivity {

    /**
     * Set only after workflow completion; until then isLogoutUrl returns false for every URL.
     */
    private boolean initialLoadDone = false;

    @Override
    protected void onWorkflowCompleteAndClose(@Nullable Uri urlParsed) {
        super.onWorkflowCompleteAndClose(urlParsed);

        // The onboarding screen is shown on workflow completion if the url has nextstep=true.
        String isWorkflowNextStepExist = urlParsed.getQueryParameter("nextstep");
        // Only the exact value true opens onboarding; a missing, empty or different value such as
        // TRUE shows the toast instead.
        if (!TextUtils2.isEmpty(isWorkflowNextStepExist) && isWorkflowNextStepExist.equals("true")) {
            Intent myIntent = CommunityOnboardingActivity.createOnboardingIntent(this, R.string.wp_community_onboarding_title_connection_update, R.string.wp_community_onboarding_go_to_link_my_accounts);
            CommunityUtil.showCommunityActiveAlert(this);
            this.startActivity(myIntent);
        }else {
            Toast.makeText(this, getString(R.string.wp_community_onboarding_go_to_link_my_accounts), Toast.LENGTH_LONG).show();
        }
        // Sent on both branches, before logout.
        CommunityUtil.sendConnectionUpdateBroadcast(this);

        this.logoutAndExit();
        initialLoadDone = true;
    }

    @Override
    protected int getPatientIndex()
    {
        // -1 for a self account; otherwise the current user index.
        return Session.isSelfAccount() ? -1 : Session.getCurrentUserIndex();
    }

    @Override
    protected boolean isPatientAccessMode()
    {
        return true;
    }

    @Override
    protected void onSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.wp_community_untrusted_ssl_certificate_title)
            .setMessage(R.string.wp_community_untrusted_ssl_certificate_body_text)
            .setPositiveButton(R.string.wp_generic_close, new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialogInterface, int which)
                {
                    // Cancelling the handler stops the load that hit the certificate error.
                    handler.cancel();
                }
            })
            .create();
        dialog.show();
    }

    @Override
    protected boolean isExternalUrl(String url) {
        return false;
    }

    @Override
    protected boolean isLogoutUrl(String url)
        {
            return initialLoadDone && super.isLogoutUrl(url);
        }

    @Override
    protected void onInitialize()
    {
        // Uses the single-space titleOverride assigned in parseIntent.
        this.setTitle(titleOverride);
    }

    @Override
    protected void parseIntent(Intent intent)
    {
        super.parseIntent(intent);
        this.buttonType = 0;
        this.titleOverride = " ";

        loadingContainer = this.findViewById(R.id.Loading_Container);
        // No extra query parameters are sent, and the page opens for the patient index chosen by
        // getPatientIndex.
        loadWebSessionForOrg("communityinitial", null, true, this.getPatientIndex());
    }

    /**
     * Once a logout URL has been seen, the next navigation closes the activity instead of being
     * handled. Returning false lets the web view load every URL itself.
     */
    @Override
    protected boolean shouldOverrideLoad(WebView view, String url) {
        didLoadOnce = true;

        if(isLogoutPage){
            this.finish();
        }
        else {
            isLogoutPage = isLogoutUrl(url);
            handleWorkflowUrl(url);
        }
        return false;
    }

    @Override
    protected boolean isValidPage(String url)
    {
        return (CommunityUtil.isErrorUrl(url));
    }
}
