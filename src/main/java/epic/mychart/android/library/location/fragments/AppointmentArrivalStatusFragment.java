/*
 * Shows the result of an arrival check-in and offers the patient one next step. The check-in data
 * and server response come from the fragment arguments. The arrival status and eCheckIn
 * availability decide the icon, the texts and what the button does. The button either opens
 * eCheckIn through a deep link, or resumes arrival monitoring and broadcasts a status change; both
 * then finish the host activity. The actionTaken flag lets onDestroy resume monitoring for a
 * patient who leaves without tapping. hasAnimated is saved with the instance state so the pin
 * animation plays only once.
 */
package epic.mychart.android.library.location.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.Optional;

public class AppointmentArrivalStatusFragment extends AppointmentArrivalInfoFragment {
    /**
     * True once the overlay animation has played; kept across recreation through
     * onSaveInstanceState.
     */
    private boolean hasAnimated;
    /**
     * Set when the button is tapped, so onDestroy does not resume monitoring a second time.
     */
    private boolean actionTaken;

    private void finishHost() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private CheckInData getCheckInData() {
        // Without arguments, the host is asked to show an error code built from this fragment's
        // id, and null is returned.
        if (getArguments() == null) {
            componentHost.showErrorCode(getId());
            return null;
        }
        return getArguments().getParcelable("checkInData");
    }

    private CheckInAppointmentResponse getCheckInResponse() {
        if (getArguments() == null) {
            componentHost.showErrorCode(getId());
            return null;
        }
        return getArguments().getParcelable("checkInResponse");
    }

    /**
     * The argument keys must match those read by getCheckInData and getCheckInResponse.
     */
    public static AppointmentArrivalStatusFragment newInstance(UserContext userContext, CheckInData checkInData, CheckInAppointmentResponse checkInResponse) {
        AppointmentArrivalStatusFragment statusFragment = new AppointmentArrivalStatusFragment();

        Bundle args = AppointmentArrivalInfoFragment.createArguments(userContext);
        args.putParcelable("checkInData", checkInData);
        args.putParcelable("checkInResponse", checkInResponse);

        statusFragment.setArguments(args);
        return statusFragment;
    }

    private static void broadcastStatusChanged(Context context) {
        BroadcastManager.sendBroadcast(context,
            "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED");
    }

    @SuppressWarnings("UnusedParameters")
	private void onActionClicked(boolean beginECheckin, View view) {
        handleNextStep(beginECheckin);
    }

    private void handleNextStep(boolean beginECheckin) {
        // Set first so the onDestroy that follows finishHost skips its own resume and broadcast.
        actionTaken = true;

        // This button was pressed to start eCheckin.  Build the deep link to start it.
        if (beginECheckin && getCheckInData() != null && getContext() != null) {
            WPAPIActivityIdentifier echeckInDeepLinkIdentifier = new WPAPIActivityIdentifier.EcheckIn(getCheckInData().getCsn(),false);
            // The patientIndex query parameter tells the eCheckIn screen which patient the
            // appointment belongs to.
            DeepLink echeckInDeepLink = new DeepLink(echeckInDeepLinkIdentifier.deepLinkUrl()).addQueryParam("patientIndex", String.valueOf(getCheckInData().getPatient().getPatientIndex()));
            DeepLinkManager.openDeepLink(getContext(), echeckInDeepLink);
        } else {
            // We either don't/can't offer eCheckIn. Resume monitoring & go back to the current activity.
            // Notify app that monitoring has resumed.
            AppointmentLocationManager.resumeMonitoring(getContext());
            // The broadcast is skipped when the fragment is no longer attached to a context.
            Optional.ofNullable(getContext()).ifPresent(context -> broadcastStatusChanged(context));
        }
        // The host finishes in both branches.
        finishHost();
    }

    @Override
    void configureContent() {
        CheckInData checkInData = getCheckInData();
        CheckInAppointmentResponse response = getCheckInResponse();

        // Without both values nothing can be shown, so the host is closed.
        if (checkInData == null || response == null) {
            finishHost();
            return;
        }

        int checkMark = 0, primaryText = 0, secondaryText = 0, actionText = 0;
        // eCheckIn is offered only when the server asks for it, the feature is on for this
        // patient, a login token is available and the patient is not already seated.
        boolean showECheckIn = response.isPromptForCheckIn() && Session.isFeatureAvailable("ECHECKIN", checkInData.getPatient().getPatientIndex()) &&
                LoginTokenHelper.isAvailable() && ( response.getArrivalStatus() != CheckInAppointmentResponse.ArrivalStatus.SIT_DOWN);  /*we can't  offer eCheckin if we're already checked in */

        switch (response.getArrivalStatus()) {
            // SIT_DOWN always makes showECheckIn false, so it pairs the green check with an OK
            // button.
            case SIT_DOWN:
                checkMark = R.drawable.greencheck_with_shadow;
                primaryText = R.string.wp_appointment_arrival_nextstep_checkedin_message;
                actionText = R.string.wp_generic_ok;
                secondaryText = R.string.wp_appointment_arrival_nextstep_title;
                break;
            // Extra Steps Required (with eCheckIn Y/N)
            default:
                checkMark = R.drawable.bluearrow_with_shadow;
                secondaryText = R.string.wp_appointment_arrival_next_step_extra_steps_title;
                // For example, when the server asks for check-in, the feature is on, a token is
                // available and the status is not SIT_DOWN, the button reads as the eCheckIn
                // choice and opens the deep link when tapped.
                if (showECheckIn) {
                    primaryText = R.string.wp_appointment_arrival_next_step_echeckin_message;
                    actionText = R.string.wp_appointment_arrival_echeckin_yes;
                } else { //not ECheckin Capable
                    primaryText = R.string.wp_appointment_arrival_nextstep_default_message;
                    actionText = R.string.wp_generic_ok;
                }
                break;
        }

        // Text Content
        String secondaryTextString = getString(secondaryText);
        String primaryTextString;
        String actionTextString;
        // Only the eCheckIn texts take the custom eCheckIn name as a format argument
        if (showECheckIn) {
            // Only the eCheckIn strings take the organization's custom eCheckIn name as a format
            // argument.
            primaryTextString = getString(primaryText, CustomStrings.resolveString(getContext(), CustomStrings.StringType.ECHECKIN));
            actionTextString = getString(actionText, CustomStrings.resolveString(getContext(), CustomStrings.StringType.ECHECKIN));
        } else {
            primaryTextString = getString(primaryText);
            actionTextString = getString(actionText);
        }

        // It's possible that the backend will have a text to use in place of the text that we've constructed.
        if (!StringUtils.isBlank(response.getPatientNextStepInstructions())) {
            // Server instructions replace only the primary text; the title and button text stay
            // local.
            primaryTextString = response.getPatientNextStepInstructions();
        }

        setTextContent(secondaryTextString, primaryTextString, actionTextString, null, null);

        // Images
        setPrimaryImage(R.drawable.calendar_with_shadow);

        // After recreation, the check mark is set directly instead of replaying the pin-to-check
        // animation.
        if (hasAnimated) {
            setOverlayImage(checkMark);
        } else {
            animateOverlayImage(R.drawable.locationpin_with_shadow, checkMark);
            hasAnimated = true;
        }

        // Button Setup
        setButtonListeners(v -> onActionClicked(showECheckIn, v), null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the animation state
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_HAS_ANIMATED)) {
            hasAnimated = savedInstanceState.getBoolean(KEY_HAS_ANIMATED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Don't resume monitoring if an action was taken or the screen is only being recreated
        if (!actionTaken && !(getActivity() != null && getActivity().isChangingConfigurations())) {
            Optional.ofNullable(getContext()).ifPresent(context -> {
                AppointmentLocationManager.resumeMonitoring(context);
                BroadcastManager.sendBroadcast(context,
                    "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED");
            });
        }
    }

    /**
     * The bundle key under which hasAnimated is saved and restored.
     */
    private static final String KEY_HAS_ANIMATED = "hasAnimatedKey";
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the animation state
        outState.putBoolean(KEY_HAS_ANIMATED, hasAnimated);
    }
}
