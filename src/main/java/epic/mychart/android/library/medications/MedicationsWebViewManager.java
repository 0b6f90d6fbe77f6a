/*
 * Intercepts link navigation from the medications web page and turns certain links into new
 * screens. handleWorkflowUri tests three cases in order. A provider-mode link opens provider
 * details, a link carrying orgID opens that organization's medication list, and a community update
 * link opens account management; anything else goes to the base manager. Each new web page opens
 * in its own ComponentActivity. closeFragment broadcasts a medications refill before closing, and
 * MedicationsActivity listens for it to reload its page.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class MedicationsWebViewManager extends MyChartWebViewFragmentManager {

    @Override
    public boolean handleWorkflowUri(final MyChartWebViewFragment fragment, Uri destinationUri, boolean isExternalDomain) {
        Set<String> queryParams = destinationUri.getQueryParameterNames();
        // Treats a missing name set as empty, so every contains check below simply fails.
        if (queryParams == null) {
            queryParams = new HashSet<>();
        }

        // Checked before orgID, so a link carrying both mode=provider and orgID takes this branch.
        // The comparison ignores case, so mode=Provider also matches.
        if (queryParams.contains("mode") && "provider".equals(destinationUri.getQueryParameter("mode").toLowerCase())) {
            List<Parameter> additionalParams = new ArrayList<>();
            try {
                // Values are URL-encoded before being passed on; a missing widgetmode or id is
                // left out.
                if (destinationUri.getQueryParameter("widgetmode") != null) {
                    additionalParams.add(new Parameter("widgetmode", URLEncoder.encode(destinationUri.getQueryParameter("widgetmode"), "UTF-8")));
                }
                if (destinationUri.getQueryParameter("id") != null) {
                    additionalParams.add(new Parameter("id", URLEncoder.encode(destinationUri.getQueryParameter("id"), "UTF-8")));
                }
            } catch (UnsupportedEncodingException ignore) {
            }

            MyChartWebArgs webArgs = fragment.getWebArgs();
            if (webArgs != null) {
                PEOrganizationInfo orgInfo = fragment.getOrganizationInfo();
                // The mode goes to the new page as it appears in the link, not lowercased.
                String mode = destinationUri.getQueryParameter("mode");
                // If webArgs or orgInfo is null nothing opens, yet the link is still reported as
                // handled.
                if (orgInfo != null && mode != null) {
                    MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                            new MyChartWebArgs(webArgs.getUserContext(), webArgs.getPatientContext(), mode, additionalParams, orgInfo),
                            null,
                            fragment.getString(R.string.wp_medications_provider_details),
                            MyChartWebViewFragment.ButtonStyle.CLOSE);
                    fragment.startActivity(ComponentActivity.createIntent(fragment.getContext(), webViewFragment));
                }
            }
            return true;
        } else if (queryParams.contains("orgID")) {
            String orgId = destinationUri.getQueryParameter("orgID");
            // Each space becomes a plus sign, so an orgID of ab c becomes ab+c.
            if (orgId != null && orgId.contains(" ")) {
                orgId = orgId.replace(' ', '+');
            }
            String orgName;
            // Missing orgName and orgLogo fall back to empty strings.
            if (queryParams.contains("orgName")) {
                orgName = destinationUri.getQueryParameter("orgName");
            } else {
                orgName = "";
            }

            String orgLogoData;
            if (queryParams.contains("orgLogo")) {
                orgLogoData = destinationUri.getQueryParameter("orgLogo");
            } else {
                orgLogoData = "";
            }

            List<Parameter> medicationParameters = new ArrayList<>();
            try {
                medicationParameters.add(new Parameter("rx", "1"));
                medicationParameters.add(new Parameter("mode", "medslist"));
                medicationParameters.add(new Parameter("context", "5"));
                // Copied from the link as is; it is null when the link has no
                // selectedPrescriptionIDs.
                medicationParameters.add(new Parameter("selectedPrescriptionIDs", destinationUri.getQueryParameter("selectedPrescriptionIDs")));
            } catch (Exception e) {
                // ignore
            }

            MyChartWebArgs webArgs = fragment.getWebArgs();
            if (webArgs != null) {
                PEOrganizationInfo orgInfo = new PEOrganizationInfo(orgId, orgName, orgLogoData, 0, true);
                // A new MedicationsWebViewManager is attached, so links in the other
                // organization's page get the same handling, and orgName becomes the title.
                MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                        new MyChartWebArgs(webArgs.getUserContext(), webArgs.getPatientContext(), "custommode", medicationParameters, orgInfo),
                        new MedicationsWebViewManager(),
                        orgName,
                        MyChartWebViewFragment.ButtonStyle.CLOSE);
                fragment.startActivity(ComponentActivity.createIntent(fragment.getContext(), webViewFragment));
            }
            return true;
        } else if (destinationUri.toString().contains("/Community/UpdateData")) {
            fragment.startActivity(CommunityUtil.createManageAccountsIntent(fragment.getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MEDICATION));
            return true;
        }
        return super.handleWorkflowUri(fragment, destinationUri, isExternalDomain);
    }

    @Override
    public boolean isRemoteOrganizationEnabled() {
        // Always enabled here, unlike MedicationsActivity, whose answer follows the web
        // medications flag.
        return true;
    }

    @Override
    public void closeFragment(MyChartWebViewFragment webViewFragment) {
        // The broadcast is sent only while the fragment still has a context, and before the base
        // close runs.
        Optional.ofNullable(webViewFragment.getContext()).ifPresent(context -> sendMedicationsRefillBroadcast(context));
        super.closeFragment(webViewFragment);
    }

    private static void sendMedicationsRefillBroadcast(Context context) {
        BroadcastManager.sendBroadcast(context, "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_COMMUNITY_MEDICATIONS_REFILL");
    }
}
