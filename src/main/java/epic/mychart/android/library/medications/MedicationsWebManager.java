/*
 * Routes URIs loaded in a medications web view. It closes on a completion or logout URI, and opens
 * provider details, community account management or another organization's medication list in new
 * web-view activities. After a workflow has started, it opens further links in a new web view
 * managed by MedicationsListWebManager. The checks run in order and the first match returns. The
 * only state is startedWorkflow, which is set by moworkflow=start and cleared on close and on
 * pause.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.components.ComponentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MedicationsWebManager extends MyChartWebViewFragmentManager {
    private boolean startedWorkflow = false;

    @Override
    public boolean handleWorkflowUri(@NonNull MyChartWebViewFragment webViewFragment,
                                     @NonNull Uri uri,
                                     boolean isNavigatingBack) {

        Context context = webViewFragment.getContext();
        if (context == null) {
            return false;
        }

        // Parameter names are matched exactly against this set, while the workflow and mode values
        // are lowercased. A missing moworkflow becomes an empty string, and a missing mode stays
        // null, so the mode checks below fail safely.
        Set<String> paramNames= uri.getQueryParameterNames();

        String workflow = paramNames.contains("moworkflow")
                ? uri.getQueryParameter("moworkflow") : "";
        if (workflow != null) {
            workflow = workflow.toLowerCase();
        }
        String mode = paramNames.contains("mode")
                ? uri.getQueryParameter("mode") : null;
        if (mode != null) {
            mode = mode.toLowerCase();
        }

        // Check for a workflow end
        if ("completeandclose".equalsIgnoreCase(workflow)
                || (uri.toString().contains("/Home/Logout") || uri.toString().contains("bye.asp")))
        {
            // Bye page (post-workflow), we're outta here
            completeWorkflowAndClose(webViewFragment);
            // Resetting the flag here means a later URI in this view is not sent to a new web view
            // until another start is seen.
            startedWorkflow = false;
            return false;
        }

        // Open provider details page
        if ("provider".equals(mode)) {
            ArrayList<Parameter> parameters = new ArrayList<>();
            try {
                // A missing widgetmode or id is left out, since URLEncoder.encode throws on null.
                if (uri.getQueryParameter("widgetmode") != null) {
                    parameters.add(new Parameter("widgetmode"
                            , URLEncoder.encode(uri.getQueryParameter("widgetmode"), "UTF-8")));
                }
                if (uri.getQueryParameter("id") != null) {
                    parameters.add(new Parameter("id"
                            , URLEncoder.encode(uri.getQueryParameter("id"), "UTF-8")));
                }
            } catch (UnsupportedEncodingException e) {;}

            MyChartWebArgs webArgs = webViewFragment.getWebArgs();
            if (webArgs != null) {
                PEOrganizationInfo orgInfo = webViewFragment.getOrganizationInfo();
                if (orgInfo == null) {
                    orgInfo = new PEOrganizationInfo();
                }

                // The provider page keeps the current user and patient context and uses the mode
                // value provider. When the fragment has no organization, an empty
                // PEOrganizationInfo is used.
                MyChartWebArgs args = new MyChartWebArgs(webArgs.getUserContext(), webArgs.getPatientContext(), mode, parameters, orgInfo);
                MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(args,
                        null
                        ,webViewFragment.getString(R.string.wp_medications_provider_details)
                        ,MyChartWebViewFragment.ButtonStyle.CLOSE);
                webViewFragment.startActivity(ComponentActivity.createIntent(context, fragment));
            }

            // Returns true even when there are no web args and nothing was opened.
            return true;
        }

        // Open community account management
        if (uri.toString().contains("/Community/Manage")) {
            webViewFragment.startActivity(WebCommunityManageMyAccountsActivity.createIntent(context));
            return true;
        }

        // Once the workflow has started, open links in a new web view
        if (startedWorkflow && !("start".equalsIgnoreCase(workflow)) && !isNavigatingBack) {
            // The start URI itself and back navigation are excluded from this rule. The new view
            // gets a copy of the cookie allow list, or an empty list, plus a
            // MedicationsListWebManager, so reaching the Medications List page closes it.
            MyChartWebArgs webArgs =  webViewFragment.getWebArgs();
            if (webArgs != null) {
                ArrayList<String> cookies = webViewFragment.getCookieAllowList() != null
                        ? new ArrayList<>(webViewFragment.getCookieAllowList()) : new ArrayList<String>();

                webViewFragment.startActivity(ComponentActivity.createIntent(context,
                        MyChartWebViewFragment.newInstance(new DirectUrlArgs(
                                uri.toString(), cookies, null, webArgs.getUserContext()
                        ),
                        new MedicationsListWebManager(),
                        null,
                        MyChartWebViewFragment.ButtonStyle.CLOSE)));
            }
            return true;
        }

        String orgId = paramNames.contains("orgID")
                ? uri.getQueryParameter("orgID")
                : null;

        // Open the organization's medications in a new web view
        if (paramNames.contains("orgID")) {
            // getQueryParameter decodes '+' as a space, so spaces are turned back into plus signs.
            // For example, a decoded value "ab c" becomes "ab+c".
            if (orgId != null && orgId.contains(" ")) {
                orgId = orgId.replace(' ', '+');
            }
            // orgName and orgLogo default to empty strings when absent. orgName is also used as
            // the new view's title.
            String orgName = paramNames.contains("orgName")
                    ? uri.getQueryParameter("orgName")
                    : "";
            String orgLogo = paramNames.contains("orgLogo")
                    ? uri.getQueryParameter("orgLogo")
                    : "";

            ArrayList<Parameter> parameters = new ArrayList<>();
            try {
                parameters.add(new Parameter("rx", "1"));
                parameters.add(new Parameter("mode", "medslist"));
                parameters.add(new Parameter("context", "5"));
                // selectedPrescriptionIDs is passed on as received and may be null when the URI
                // lacks it.
                parameters.add(new Parameter("selectedPrescriptionIDs"
                        , uri.getQueryParameter("selectedPrescriptionIDs")));
            } catch (Exception e) { }

            MyChartWebArgs webArgs = webViewFragment.getWebArgs();
            if (webArgs != null) {
                // The organization is built from the URI values. The new view gets its own
                // MedicationsWebManager, so its workflow flag starts false.
                PEOrganizationInfo orgInfo = new PEOrganizationInfo(orgId, orgName, orgLogo, 0, true);
                MyChartWebArgs args = new MyChartWebArgs(webArgs.getUserContext(), webArgs.getPatientContext(), "custommode", parameters, orgInfo);
                MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(args,
                        new MedicationsWebManager(),
                        orgName,
                        MyChartWebViewFragment.ButtonStyle.CLOSE);
                webViewFragment.startActivity(ComponentActivity.createIntent(webViewFragment.getContext(), fragment));
            }

            return true;
        }

        // Check for a workflow start
        if ("start".equalsIgnoreCase(workflow)) {
            // This URI still returns false. Only later URIs, other than a start or a back
            // navigation, are sent to a new web view.
            startedWorkflow = true;
        }

        return false;
    }

    @Override
    public void onPause(@NonNull MyChartWebViewFragment webViewFragment) {
        super.onPause(webViewFragment);
        // After a pause, URIs are no longer redirected by the started-workflow rule until a new
        // start URI arrives.
        startedWorkflow = false;
    }
}
