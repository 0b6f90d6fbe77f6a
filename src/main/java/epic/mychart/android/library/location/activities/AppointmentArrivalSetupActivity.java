package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.LocationGoogleApiBridge;
import epic.mychart.android.library.location.fragments.AppointmentArrivalOnboardingFragment;
import epic.mychart.android.library.location.fragments.AppointmentArrivalPermissionsFragment;
import epic.mychart.android.library.location.interfaces.LocationAvailabilityListener;
import epic.mychart.android.library.utilities.LocationUtil;

/// Host activity for the Appointment Arrival Setup and Onboarding workflow.
public class AppointmentArrivalSetupActivity extends AppointmentArrivalActivity
        implements LocationAvailabilityListener {
    private UserContext userContext;

    /**
     * Creates and returns a new intent for launching AppointmentArrivalSetupActivity.
     * Null is returned if the given context is insufficient for presenting Appointment Arrival
     */
    public static Intent createIntent(Context context, UserContext userContext) {
        // Returns null unless access is allowed, disabled only by the feature setting, or missing
        // only the app permission. In those last two cases setup can still lead the user to enable
        // the feature.
        AccessResult result = AppointmentLocationManager.checkArrivalAccess(context);

        // Setup activity should be started in these scenarios only; in all others the workflow shouldn't launch
        if (result != AccessResult.ACCESS_ALLOWED && result != AccessResult.FEATURE_SETTING_DISABLED
                && result != AccessResult.MISSING_APP_PERMISSION) {
            return null;
        }
        Intent intent = new Intent(context, AppointmentArrivalSetupActivity.class);
        intent.putExtra("userContext", userContext);
        return intent;
    }

    @Override
    protected void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        // Notify the app that the permission setting may have changed when returning from the app's settings screen
        if (requestCode == 3101) {
            BroadcastManager.sendBroadcast(this,
                "epic.mychart.android.library.broadcast.AppointmentArrivalSetupActivity#ACTION_PERMISSION_SETTING_CHANGED");
        }
        super.onActivityResultHandled(requestCode, resultCode, data);
    }

    @Override
    public Fragment createFragment() {
        // Onboarding is skipped when LocationUtil says so, and the workflow starts directly at the
        // permissions step.
        if (LocationUtil.shouldSkipOnboarding()) {
            return AppointmentArrivalPermissionsFragment.newInstance(userContext);
        } else {
            return AppointmentArrivalOnboardingFragment.newInstance(userContext);
        }
    }

    @Override
    public void readIntentExtras(Intent intent) {
        // No hasExtra check is made here, so a missing extra leaves userContext null and the
        // header theme is skipped.
        userContext = intent.getParcelableExtra("userContext");
    }

    @Override
    public UserContext getUserContext() {
        return userContext;
    }

    @Override
    public void onWorkflowCancelled() {
        // Defer to the default decline handling for the permissions.
        onAvailabilityChanged(false);
    }

    @Override
    public void onAvailabilityChanged(boolean permissionGranted) {
        if (permissionGranted) {
            // Request setup.
            LocationGoogleApiBridge.getInstance(this).refreshLocationWithListener(this, AppointmentLocationManager.getLocationCallback(this));
        } else {
            // Monitoring is reset when the permission is denied.
            AppointmentLocationManager.resetMonitoring(this, null);

            // Show a message indicating that reminders were not setup.
            Toast toast = ToastUtil.makeToastFromResource(this, R.string.wp_appointment_arrival_decline_reminder, Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
