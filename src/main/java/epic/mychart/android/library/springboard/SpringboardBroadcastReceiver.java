/*
 * Clears cached springboard data in response to broadcasts. A campaigns refresh removes the
 * SpringboardDataCache campaigns for the patient index carried in the intent, and either of two
 * component-API actions clears the cached care team. getIntentFilter lists exactly the actions
 * onReceive handles, so the two must be kept in step.
 */
package epic.mychart.android.library.springboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;

import java.util.ArrayList;
import java.util.List;

public class SpringboardBroadcastReceiver extends BroadcastReceiver {
    private static final String ACTION_PATIENT_CAMPAIGNS_REFRESH = "epic.mychart.android.library.broadcast.SpringboardBroadcastReceiver#ACTION_PATIENT_CAMPAIGNS_REFRESH";

    /**
     * Extra identifying the index for which patient campaigns should be refreshed
     */
    private static final String EXTRA_PATIENT_INDEX = "SpringboardBroadcastReceiver#EXTRA_PATIENT_INDEX";

    /**
     * Returns the Intent Filter to be used with this receiver
     */
    public static IntentFilter getIntentFilter() {
        List<String> supportedActions = new ArrayList<>();

        supportedActions.add(ACTION_PATIENT_CAMPAIGNS_REFRESH);
        // These literals must match the case labels in onReceive character for character, or the
        // broadcast is received but ignored.
        supportedActions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_RELOAD_CARE_TEAM_WIDGET");
        supportedActions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");

        return BroadcastGlobalsKt.createIntentFilter(supportedActions);
    }

    /**
     * Handles the content of the Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = BroadcastGlobalsKt.getBroadcastAction(intent);
        switch (action) {
            case ACTION_PATIENT_CAMPAIGNS_REFRESH:
                // Without the index extra nothing is removed; the default 0 is never used because
                // the extra is checked first.
                if (intent.hasExtra(EXTRA_PATIENT_INDEX)) {
                    int patientIndex = intent.getIntExtra(EXTRA_PATIENT_INDEX, 0);
                    SpringboardDataCache.removeCampaigns(patientIndex);
                }
                break;

            // Both actions fall through to the same care-team clear.
            case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE":
            case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_RELOAD_CARE_TEAM_WIDGET":
                SpringboardDataCache.clearCareTeam();
                break;
        }
    }
}
