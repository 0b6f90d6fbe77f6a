/*
 * Shows the update-my-accounts page by reusing the manage activity with its own parseIntent, which
 * opens the communityrefresh web session with a single canShowLinkMyAccountsJump parameter. It
 * adds a second receiver that reloads the web view on the refresh-page broadcast, alongside the
 * banner receiver the parent registers. Logging out also broadcasts a connection update and, when
 * the workflow update setting is on, a data refresh.
 */
package epic.mychart.android.library.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * Displays a webpage for Update My Accounts activities that all organizations are synced
 */
public class WebCommunityUpdateMyAccountsActivity extends WebCommunityManageMyAccountsActivity {

    /**
     * Reloads the page when a refresh broadcast is received
     */
    private final BroadcastReceiver refreshReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = BroadcastGlobalsKt.getBroadcastAction(intent);
            if ("epic.mychart.android.library.broadcast.CommunityUtil#ACTION_REFRESH_R2D2_PAGE".equals(actionName)) {
                webView.reload();
            }
        }
    };

    /**
     * Create an intent for a new instance of this activity.
     * @param callingActivity The activity that will start the new instance.
     * @return The intent for a new instance of this activity.
     */
    public static Intent createUpdateIntent(Context callingActivity, IH2GManageMyAccountComponentAPI.CommunityUpdateContext communityContext){
        // No linkOrg or toast extras are set, and parseIntent here ignores them anyway.
        Intent intent = new Intent(callingActivity, WebCommunityUpdateMyAccountsActivity.class);
        intent.putExtra("communityUpdateContextURL", communityContext.getValue());
        return intent;
    }

    @Override
    protected void logoutAndExit() {
        super.logoutAndExit();
        // The parent's onWorkflowCompleteAndClose also sends a connection update before calling
        // this method, so on completion the broadcast goes out from both places.
        CommunityUtil.sendConnectionUpdateBroadcast(this);

        if(CommunityUtil.isH2GWorkflowUpdateEnabled()){
            CommunityUtil.sendRefreshH2GDataBroadcast(this);
        }
    }

    /**
     * Replaces the parent's parsing entirely. The intent must be non-null, caller query parameters
     * and showToastWhenClose are ignored, and buttonType is fixed at 1.
     */
    @Override
        protected void parseIntent(Intent intent) {
            buttonType = 1;
            loadingContainer = this.findViewById(R.id.Loading_Container);
            titleOverride = getString(R.string.wp_community_update_my_account_title);

            communityUpdateContextUrl = (DeepLinkFeatureIdentifier) intent.getSerializableExtra("communityUpdateContextURL");
            if(communityUpdateContextUrl == null){
                communityUpdateContextUrl = IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT.getValue();
            }

            ArrayList<Parameter> params = new ArrayList<>();
            params.add(new Parameter("canShowLinkMyAccountsJump", "1"));
            loadWebSessionForOrg("communityrefresh", params, true,  this.getPatientIndex());
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate also registers the parent's banner receiver, so both receivers are
        // active.
        super.onCreate(savedInstanceState);
        //register refreshReceiver2 for the refresh page broadcast
        BroadcastManager.registerReceiver(this, refreshReceiver2, "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_REFRESH_R2D2_PAGE");
    }

    @Override
    protected void onDestroy() {
        // This receiver is removed after the parent's teardown, whereas the parent removes its own
        // receiver first.
        super.onDestroy();
        //unregister refreshReceiver2
        BroadcastManager.unregisterReceiver(this, refreshReceiver2);
    }
}
