/*
 * Hosts the check-in step of appointment arrival, opening the check-in fragment for one patient
 * and one set of check-in data. createIntent stores both values as parcelable extras, and
 * readIntentExtras reads them back under the same keys. The activity finishes at once when either
 * value is missing. On cancellation it notifies the manager's check-in listener, if one is set. On
 * destroy it clears the manager's workflow and update flags.
 */
package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.AppointmentCheckInFragment;
import epic.mychart.android.library.location.models.CheckInData;

/// Host activity for the Appointment Arrival Check In workflow.
public class AppointmentArrivalCheckInActivity extends AppointmentArrivalActivity {
    private PatientContext patientContext;
    private CheckInData checkInData;

    /// Creates and returns a new intent for launching AppointmentArrivalCheckInActivity.
    public static Intent createIntent(Context context, PatientContext patientContext, CheckInData checkInData) {
        Intent intent = new Intent(context, AppointmentArrivalCheckInActivity.class);
        intent.putExtra("patientContext", patientContext);
        intent.putExtra("checkInData", checkInData);
        return intent;
    }

    @Override
    public Fragment createFragment() {
        return AppointmentCheckInFragment.newInstance(patientContext, checkInData);
    }

    @Override
    public void readIntentExtras(Intent intent) {
        // A missing extra leaves its field null, which makes onCreate finish the activity.
        if (intent.hasExtra("patientContext")) {
            patientContext = intent.getParcelableExtra("patientContext");
        }
        if (intent.hasExtra("checkInData")) {
            checkInData = intent.getParcelableExtra("checkInData");
        }
    }

    @Override
    public UserContext getUserContext() {
        // The patient context also serves as the user context for header theming.
        return patientContext;
    }

    @Override
    public void onWorkflowCancelled() {
        AppointmentLocationManager.CheckInListener listener = AppointmentLocationManager.getCheckInListener();
        // With no listener registered, cancellation goes unreported.
        if (listener != null) {
            listener.didCancelCheckInWorkflow();
        }
    }

    @Override
    public boolean canNavigateBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This check runs after the base onCreate, which has already read the extras and, on a
        // fresh start, asked createFragment for the first screen.
        if (patientContext == null || checkInData == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the host clears the workflow-started flag and the update-in-progress
        // flag, whether the workflow completed or was cancelled.
        AppointmentLocationManager.setWorkflowStarted(false);
        AppointmentLocationManager.setUpdateInProgress(false);
    }
}
