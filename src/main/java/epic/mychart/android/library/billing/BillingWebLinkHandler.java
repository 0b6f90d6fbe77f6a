/*
 * Intercepts billing workflow links opened in the MyChart web view and routes them to native
 * screens. A mode query parameter selects the route. Paperless and customer-service modes become
 * deep links passed to the base manager's handler, and statement and account-detail modes open
 * RecentStatementActivity. Anything else falls back to the base workflow handling.
 */
package epic.mychart.android.library.billing;

import android.net.Uri;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;

public class BillingWebLinkHandler extends MyChartWebViewFragmentManager
{
    @Override
    public boolean handleWorkflowUri(MyChartWebViewFragment webView, Uri uri, boolean isFromMyChartRedirectBar)
    {
        String mode = uri.getQueryParameter("mode");
        if (!StringUtils.isBlank(mode))
        {
            // Lowercasing makes matching case-insensitive, so mode=CustSvc reaches the custsvc
            // branch.
            mode = mode.toLowerCase();
            switch (mode)
            {
                case "paperless":
                    String deepLinkString = new WPAPIActivityIdentifier.PaperlessBilling().deepLinkUrl();
                    super.handleDeepLink(webView, new DeepLink(deepLinkString), webView.getOrganizationInfo());
                    return true;
                // "Custsvc": Convert the Customer Service workflow link into a workflow-style deep link that can be processed normally like those from other sources.
                case "custsvc":
                    // Every query parameter of the incoming URI is carried into the built deep
                    // link, so the customer-service screen receives the same values the web link
                    // had.
                    deepLinkString = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE, WebUtil.getQueryParams(uri));
                    super.handleDeepLink(webView, new DeepLink(deepLinkString), webView.getOrganizationInfo());
                    return true;
                // The following statement modes each have some parameters that we want to pull out and pass on.
                case "sbostatementimage":
                case "hbstatementimage":
                case "accountdetail":
                case "sbostatementdetail":
                case "hbstatementdetail":
                    String statementId = uri.getQueryParameter("id");
                    String billingAccountType = uri.getQueryParameter("context");
                    // Both id and context must be non-blank; if either is missing the method
                    // returns false directly and does not fall back to the base handler.
                    if (!StringUtils.isBlank(statementId) && !StringUtils.isBlank(billingAccountType)) {
                        webView.startActivity(RecentStatementActivity.createIntent(webView.getContext(), statementId, billingAccountType));
                        return true;
                    }

                    // Operation didn't have the necessary parameters, so the link is not handled.
                    return false;
            }
        }

        // Reached for a blank mode or a mode not listed above.
        return super.handleWorkflowUri(webView, uri, isFromMyChartRedirectBar);
    }

    @Override
    public boolean isRemoteOrganizationSupported()
    {
        return true;
    }

    @Override
    public void onStart(MyChartWebViewFragment webView)
    {
        // Clears the device's always-finish flag, when set, before the base class starts.
        if (com.brivitra.patientengagement.core.utilities.DeviceUtil.isAlwaysFinish()) {
            com.brivitra.patientengagement.core.utilities.DeviceUtil.setAlwaysFinish(false);
        }
        super.onStart(webView);
    }
}
