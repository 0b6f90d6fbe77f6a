package epic.mychart.android.library.location.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.DeviceRegistrationUtil;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.location.interfaces.LocationAvailabilityListener;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.ThisDevice;

/**
 * A fragment we use to onboard users for self-arrival with an informational view
 */
public class AppointmentArrivalOnboardingFragment extends AppointmentArrivalInfoFragment {
    private LocationAvailabilityListener listener;

    @Override
    public int getAnnouncementResId() {
        return R.string.wp_appointment_arrival_onboarding_announcement;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so the location state is current when the user returns from system
        // settings.
        LocationUtil.refreshLocationState();
    }

    /**
     * Keep the host as a {@link LocationAvailabilityListener} if it is one, so it can be told the result of the onboarding
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof LocationAvailabilityListener) {
            listener = (LocationAvailabilityListener) context;
        }
    }

    private void finishWithResult(boolean canReceiveLocationPerms) {
        Activity activity = getActivity();
        // With no activity to finish, the listener is not notified either.
        if(activity == null) {
            return;
        }
        if(listener != null) {
            listener.onAvailabilityChanged(canReceiveLocationPerms);
        }
        // The result code mirrors the availability flag: RESULT_OK only when location can be
        // received.
        activity.setResult(canReceiveLocationPerms ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
    }

    /**
     * Return a new instance of this fragment
     *
     * @param userContext The user context, so we can have the org info
     */
    public static AppointmentArrivalOnboardingFragment newInstance(UserContext userContext) {
        AppointmentArrivalOnboardingFragment fragment = new AppointmentArrivalOnboardingFragment();

        Bundle bundle = createArguments(userContext);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Prepare the primary content views of the fragment and set up the necessary button listeners
     */
    @Override
    void configureContent() {
        // Construct the localized text for this request
        Object[] myChartBrandName = {getUserContext().getOrganization().getMyChartBrandName()};
        String title = getString(R.string.wp_appointment_arrival_onboarding_activity_title);
        String message = getString(R.string.wp_appointment_arrival_onboarding_activity_explanation, myChartBrandName);
        String positiveLabel = getString(R.string.wp_appointment_arrival_begin_button);
        // A null label hides negativeButton, which is why its listener below is null.
        String negativeLabel = null;
        String declineButtonLabel = getString(R.string.wp_appointment_arrival_decline_button);

        // Display the newly localized text
        setTextContent(title, message, positiveLabel, negativeLabel, declineButtonLabel);
        setPrimaryImage(R.drawable.appointmentarrival_onboardingimage);

        setButtonListeners(view -> onPositiveClick(view), null, view -> onNegativeClick(view));
    }

    //onclick method for the positive button
    private void onPositiveClick(View v) {
        openPermissionsScreen();
    }

    //onclick method for the decline button
    private void onNegativeClick(View v) {
        saveDeclineAndFinish();
    }

    /**
     * Show the arrival permissions screen
     */
    private void openPermissionsScreen() {
        if(componentHost == null) {
            return;
        }
        AppointmentArrivalPermissionsFragment fragment = AppointmentArrivalPermissionsFragment.newInstance(getUserContext());
        componentHost.pushFragment(fragment, NavigationType.DRILLDOWN);
    }

    /**
     * Save this device's declined setting and close the self-arrival workflow
     */
    private void saveDeclineAndFinish() {
        // Every outcome, including a successful save, finishes with false, because declining means
        // location arrival is not available.
        DeviceRegistrationUtil.saveDevice(ThisDevice.getDevice(), false, new DeviceRegistrationUtil.SaveDeviceListener(){

            public void OnServerError(ServerResponse error)
            {
                finishWithResult(false);
            }

            public void onFailSave()
            {
                finishWithResult(false);
            }

            public void onSave()
            {
                finishWithResult(false);
            }
        });
    }
}
