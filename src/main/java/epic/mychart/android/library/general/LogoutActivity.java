/*
 * Shows a logout screen in the current brand background color and stays open until a broadcast
 * tells it to close. On create it registers a receiver for the finish action and then announces
 * its own launch with a broadcast. The receiver either finishes the activity at once or sets
 * delayFinish, in which case the next onResume clears the logout state and finishes. The static
 * factories build the intent that starts the activity and the broadcast intent that closes it, and
 * onDestroy unregisters the receiver.
 */
package epic.mychart.android.library.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.utilities.TextViewUtil;

public class LogoutActivity extends MyChartActivity
{
    /**
     * Acts only on the finish action. Depending on the boolean extra, it either defers the finish
     * to onResume or closes the activity right away.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_FINISH_LOGOUT_ACTIVITY.equals(BroadcastGlobalsKt.getBroadcastAction(intent))) {
                if (intent.getBooleanExtra(FINISH_ACTIVITY_EXTRA, false)) //Finish on the next resume instead of right away.
                {
                    delayFinish = true;
                } else {
                    LogoutActivity.this.finish();
                }
            }
        }
    };

    /**
     * The factories and the receiver share these strings; the finish action and extra must match
     * on both sides.
     */
    private static final String ACTION_FINISH_LOGOUT_ACTIVITY = "epic.mychart.android.library.broadcast.LogoutActivity#ACTION_FINISH_LOGOUT_ACTIVITY";
    private static final String ACTION_LOGOUT_ACTIVITY_LAUNCHED = "epic.mychart.android.library.broadcast.LogoutActivity#ACTION_LOGOUT_ACTIVITY_LAUNCHED";
    private static final String FINISH_ACTIVITY_EXTRA = "LogoutActivity#EXTRA_DELAY_LOGOUT_ACTIVITY_FINISH";
    /**
     * Set by the receiver and checked in onResume, which clears the logout state and then
     * finishes.
     */
    private boolean delayFinish = false;

    /**
     * The argument is stored under the extra the receiver reads: true makes the activity wait for
     * its next resume, and false finishes it right away.
     */
    public static Intent createFinishIntent(boolean shouldFinishImmediately) {
        Intent intent = new Intent(ACTION_FINISH_LOGOUT_ACTIVITY);
        intent.putExtra(FINISH_ACTIVITY_EXTRA, shouldFinishImmediately);

        return intent;
    }

    /**
     * Uses FLAG_ACTIVITY_CLEAR_TOP, so if a LogoutActivity is already in the task, the activities
     * above it are removed.
     */
    public static Intent createLogoutIntent(Context context) {
        Intent intent = new Intent(context, LogoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_logout;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected boolean onRetainedState(Object nonConfigurationInstance) {
        return false;
    }

    @Override
    protected void onInitialize() {}

    @Override
    protected void onNoContent() {}

    @Override
    protected void onContentReady() {}

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {}

    @Override
    protected void onSaveContent(Bundle outState) {}

    @Override
    protected boolean isContentReady() {
        return false;
    }

    @Override
    public boolean shouldFinishOnBack() {
        return true;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_logout);

        View logoutBackground = findViewById(R.id.wp_logout_background);
        IPETheme currentTheme = ContextProvider.getCurrentTheme();

        // Either value may be null; in that case the background keeps the layout's own color.
        if (logoutBackground != null && currentTheme != null) {
            logoutBackground.setBackgroundColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Registered on the application context, and onDestroy unregisters it from that same
        // context.
        BroadcastManager.registerReceiver(getApplicationContext(), logoutReceiver, ACTION_FINISH_LOGOUT_ACTIVITY);

        // Sent only after the receiver is registered, so a finish broadcast sent in reply reaches
        // this activity.
        BroadcastManager.sendBroadcast(this, ACTION_LOGOUT_ACTIVITY_LAUNCHED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BroadcastManager.unregisterReceiver(getApplicationContext(), logoutReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (delayFinish) {
            // The logout state is cleared only on the deferred path; an immediate finish from the
            // receiver skips this.
            TextViewUtil.clearLogoutState();
            finish();
        }
    }
}
