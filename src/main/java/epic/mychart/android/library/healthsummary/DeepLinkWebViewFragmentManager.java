package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Reloads the web view once it starts again after it handled a deep link.
 */
public class DeepLinkWebViewFragmentManager extends MyChartWebViewFragmentManager {
    /**
     * Set before the deep link is handled and cleared on the next start, so each deep link causes
     * exactly one reload.
     */
    private boolean deepLinkPending = false;

    @Override
    public void handleDeepLink(MyChartWebViewFragment fragment, IDeepLink deepLink,
                               PEOrganizationInfo organizationInfo) {
        deepLinkPending = true;
        super.handleDeepLink(fragment, deepLink, organizationInfo);
    }

    @Override
    public void onStart(MyChartWebViewFragment fragment) {
        // The reload happens before super.onStart so the base start logic runs against the
        // reloaded page.
        if (deepLinkPending) {
            // Reloads the page during onStart() after a deep link was handled
            fragment.reloadPage();
            deepLinkPending = false;
        }
        super.onStart(fragment);
    }
}
