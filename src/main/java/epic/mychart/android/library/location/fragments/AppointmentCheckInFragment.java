package epic.mychart.android.library.location.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Optional;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * AppointmentCheckInFragment asks the patient whether to check in to an appointment and submits the check-in
 */
public class AppointmentCheckInFragment extends AppointmentArrivalInfoFragment {

    @Override
    public int getAnnouncementResId() {
        return R.string.wp_appointment_arrival_checkin_announcement;
    }

    /**
     * Apply the result of the check-in request, and switch to the appropriate status view.
     */
    private void showCheckInResult(CheckInAppointmentResponse response) {
        AppointmentArrivalStatusFragment fragment = AppointmentArrivalStatusFragment.newInstance(getUserContext(), getCheckInData(), response);
        // Replaces this prompt rather than stacking on it, so back navigation does not return to a
        // check-in that was already submitted.
        componentHost.pushFragment(fragment, NavigationType.REPLACEMENT);
    }

    /**
     * Try to check in to the appointment
     *
     * @param checkInData An object holding the appointment, the csn, the self-arrival mechanism, etc.
     * @param listener  An object to pass back the results of the attempted check-in
     */
    public static void submitCheckIn(final CheckInData checkInData, final epic.mychart.android.library.appointments.Services.ResultListener listener) {
        // A successful payload reaches listener.onSuccess
        // as raw XML, and a failed request reaches listener.onFailure with the ServerResponse.
        CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler()
        {
            @Override
            public void writeObject(Object oPayload)
            {
                handleResponseText((String) oPayload);
            }

            @Override
            public void onError(ServerResponse error)
            {
                if (listener != null)
                {
                    listener.onFailure(error);
                }
            }

            // Not an override; writeObject calls it, and it hands the raw response text on to the
            // listener unparsed.
            public void handleResponseText(String xml)
            {
                if(listener != null)
                {
                    listener.onSuccess(xml);
                }
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

        try
        {
            // If building or posting throws IOException, the failure is reported through onFailure,
            // the same path as a server error, but only when a listener was supplied.
            task.post("Visits/CheckInAppointment", buildCheckInRequest(checkInData));
        }
        catch(IOException e)
        {
            if(listener != null)
            {
                Log.d("Geofence Test", "IO Exception");
                listener.onFailure(new ServerResponse(e));
            }
        }
    }

    private void finishActivity()
    {
        if(getActivity() != null)
        {
            getActivity().finish();
        }
    }

    /**
     * Get the arrival check in object necessary to check in to this appointment
     */
    private CheckInData getCheckInData() {
        Bundle bundle = getArguments();

        // Without arguments there is no check-in data, so the host shows an error and the method
        // returns null; every caller must handle null.
        if (bundle == null) {
            componentHost.showErrorCode(this.getId());
            return null;
        }

        return bundle.getParcelable("checkInData");
    }

    /**
     * Return a new instance of this fragment
     *
     * @param userContext      The user context, so we can have the org info
     * @param checkInData An object holding the available information on the appointment and the necessary info for checking in
     */
    public static AppointmentCheckInFragment newInstance(UserContext userContext, CheckInData checkInData) {
        AppointmentCheckInFragment fragment = new AppointmentCheckInFragment();

        Bundle bundle = createArguments(userContext);
        bundle.putParcelable("checkInData", checkInData);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void onPositiveClick(View button) {
        performCheckIn();
    }

    private void onNegativeClick(View button) {
        declineVisit();
    }

    private void onNeutralClick(boolean fromOnboarding, View button) {
        snoozeOrDecline(fromOnboarding);
    }

    /**
     * Records the visit as declined when the negative button is pressed
     */
    private void declineVisit()
    {
        // Nothing is recorded or declined unless the CSN, the patient and a context are all
        // present, and the activity then stays open.
        CheckInData data = getCheckInData();
        if(data != null && data.getCsn() != null && data.getPatient() != null && getContext() != null)
        {
            AppointmentArrivalEventTracker.Companion.recordArrivalEvent(getContext(), AppointmentArrivalEventTracker.ArrivalEventType.VISIT_DECLINED, data.getCsn(), data.getPatient().getPatientIndex(), data.getSelfArrivalMechanism());

            // Inform listener that the check in workflow was cancelled
            AppointmentLocationManager.CheckInListener listener = AppointmentLocationManager.getCheckInListener();
            if(listener != null)
            {
                listener.didCancelCheckInWorkflow();
            }
            // Reads the arguments a second time; it gives the same CSN that the guard above
            // already checked.
            AppointmentLocationManager.blacklistAppointment(getContext(), getCheckInData().getCsn());

            finishActivity();
        }
    }

    /**
     * Snoozes the visit if "remind me later" is pressed, and sets it to declined otherwise
     *
     * @param remindMeLater  Determines if the button pressed was "remind me later" or "no"
     */
    private void snoozeOrDecline(boolean remindMeLater)
    {
        // With any required field missing, the button does nothing at all: no event, no listener
        // call, no finish.
        CheckInData data = getCheckInData();
        if(data != null && data.getCsn() != null && data.getPatient() != null && getContext() != null)
        {
            AppointmentArrivalEventTracker.ArrivalEventType eventType = AppointmentArrivalEventTracker.ArrivalEventType.VISIT_DECLINED;

            // Snoozing keeps the check-in workflow alive, so the cancel callback only fires on the
            // decline branch.
            if(remindMeLater)
            {
                AppointmentArrivalMonitoringManager.snoozeAppointment(getContext(), getCheckInData().getMonitoredAppointment());
                eventType = AppointmentArrivalEventTracker.ArrivalEventType.VISIT_SNOOZED;
            }
            else
            {
                // Inform listener that the check in workflow was cancelled
                AppointmentLocationManager.CheckInListener listener = AppointmentLocationManager.getCheckInListener();
                if(listener != null)
                {
                    listener.didCancelCheckInWorkflow();
                }
            }

            AppointmentArrivalEventTracker.Companion.recordArrivalEvent(getContext(), eventType, data.getCsn(), data.getPatient().getPatientIndex(), data.getSelfArrivalMechanism());

            finishActivity();
        }
    }

    /**
     * Show the loading dialog, and then check the user into the appointment by making a web service call
     */
    private void performCheckIn() {
        // getCheckInData() is not null-checked here; this relies on configureContent having
        // already finished the activity when the data was missing.
        if(!getCheckInData().isUserInitiated())
        {
            // Automatic check-ins stop arrival monitoring before the request goes out, so the same
            // arrival is not raised again while it is in flight. Manual check-ins leave monitoring
            // running.
            AppointmentArrivalMonitoringManager.stopAllMonitoring(getContext());
        }

        // Display the loading indicator
        LoadingDialog.showFromFragment(this);
        // Retains the instance so the pending callback and the loading dialog survive a
        // configuration change during the request.
        setRetainInstance(true);

        // Captured before the request because the fragment may be detached when the callback runs,
        // and getActivity() would then return null.
        final FragmentActivity hostActivity = this.getActivity();
        // Check the user into the appointment
        submitCheckIn(getCheckInData(), new epic.mychart.android.library.appointments.Services.ResultListener()
        {

            // Request-level failure, such as a network or server error. It ends the workflow with
            // ERROR and closes the screen.
            public void onFailure(ServerResponse error)
            {
                // Tell the check-in manager that the check-in failed
                AppointmentLocationManager.CheckInListener listener = AppointmentLocationManager.getCheckInListener();
                if(listener != null)
                {
                    listener.didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus.ERROR);
                }

                // Hide the loading dialog
                LoadingDialog.dismissFromFragment(AppointmentCheckInFragment.this);

                AppointmentArrivalMonitoringManager.refreshMonitoring(getContext(), getCheckInData().getCsn());

                // Show a toast informing the user what happened if they're logged out
                if(WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED)
                {
                    Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                }

                finishActivity();
            }

            // The success path; xml is the raw
            // CheckInAppointmentResponse text.
            public void onSuccess(String xml)
            {
                // Notify the home page component
                IHomePageComponentAPI homePageApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if(homePageApi != null)
                {
                    homePageApi.registerHomePage(getContext());
                }
                LoadingDialog.dismissFromFragment(AppointmentCheckInFragment.this);
                try
                {
                    // Parse the check-in response
                    CheckInAppointmentResponse response = new CheckInAppointmentResponse();
                    response.parseXml(XmlUtil.createPullParser(xml), "CheckInAppointmentResponse");

                    // If the response is an error, show them that we couldn't check them in
                    if (response.getArrivalStatus() == CheckInAppointmentResponse.ArrivalStatus.ERROR) {

                        // Add this appointment to the arrival blacklist
                        Set<String> blacklist = AppPreferences.getStringSet("wp_arrival_blacklist");
                        // Saves the CSN in the arrival blacklist. The set returned by
                        // AppPreferences is changed and then written back.
                        blacklist.add(getCheckInData().getCsn());
                        AppPreferences.putStringSet("wp_arrival_blacklist", blacklist);

                        // Inform listener that the check-in failed
                        AppointmentLocationManager.CheckInListener listener = AppointmentLocationManager.getCheckInListener();
                        if(listener != null)
                        {
                            listener.didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus.ERROR);
                        }

                        String message = response.getPatientNextStepInstructions();

                        // If we don't have a reason for the failure, set the error message to be a generic error
                        if (StringUtils.isNullOrEmpty(message))
                        {
                            message = getString(R.string.wp_appointment_arrival_check_in_error);
                        }

                        // Show the error message
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.wp_appointment_arrival_check_in_error_title))
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.wp_generic_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();

                        // Even on a failed arrival the appointment lists are refreshed, and the
                        // fragment stays on screen so the dialog remains visible.
                        Optional.ofNullable(hostActivity).ifPresent(activity -> refreshAppointmentLists(activity));
                        return;
                    }
                    else
                    {
                        AppointmentLocationManager.CheckInListener listener = AppointmentLocationManager.getCheckInListener();
                        if(listener != null)
                        {
                            // Any other non-error status leaves the listener without a callback,
                            // but the status screen is still shown.
                            if(response.getArrivalStatus() == CheckInAppointmentResponse.ArrivalStatus.FRONT_DESK)
                            {
                                listener.didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus.SIGNED_IN);
                            }
                            else if(response.getArrivalStatus() == CheckInAppointmentResponse.ArrivalStatus.SIT_DOWN)
                            {
                                listener.didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus.CHECKED_IN);
                            }
                        }
                    }

                    showCheckInResult(response);
                }
                catch(XmlPullParserException | IOException e)
                {
                    AppointmentLocationManager.CheckInListener listener = AppointmentLocationManager.getCheckInListener();
                    if(listener != null)
                    {
                        listener.didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus.ERROR);
                    }

                    AppointmentArrivalMonitoringManager.refreshMonitoring(getContext(), getCheckInData().getCsn());

                    // Show a toast informing the user what happened if they're logged out
                    if(WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED)
                    {
                        Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                    }

                    finishActivity();
                }
            }

            private void refreshAppointmentLists(FragmentActivity activity) {
                // Now refresh the appointment lists
                BroadcastManager.sendBroadcast(activity,
                        "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS");
                BroadcastManager.sendBroadcast(activity,
                        "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED");
            }

        });
    }

    private static String buildCheckInRequest(CheckInData checkInData) throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);

        builder.beginRequest();
        builder.startElement("CheckInAppointmentRequest");
        // A null CSN is sent as an empty string, but getPatient() is not null-guarded here.
        builder.addParameter("CSN", checkInData.getCsn() == null ? "" : checkInData.getCsn());
        builder.addParameter("PatientIndex", String.valueOf(checkInData.getPatient().getPatientIndex()));
        // The mechanism codes use this precedence: manual is "3", from a notification is "2",
        // anything else is "1". Manual wins even when the check-in also came from a notification.
        builder.addParameter("SelfArrivalMechanism", checkInData.isUserInitiated() ? "3" : checkInData.isCheckInValid() ? "2" : "1");
        builder.endElement("CheckInAppointmentRequest");
        builder.endRequest();

        return builder.toString();
    }

    /**
     * Prepare the primary content views of the fragment, and generate the button listeners.
     */
    @Override
    void configureContent() {
        CheckInData checkInData = getCheckInData();
        // All of these are dereferenced below, so if any is missing the screen closes before any
        // content is shown.
        if (checkInData == null ||
                StringUtils.isNullOrEmpty(checkInData.getCsn()) ||
                checkInData.getCheckInTime() == null ||
                checkInData.getPatient() == null ||
                getContext() == null) {
            // Finish since we don't have an appointment object to use!
            if (getActivity() != null)
            {
                getActivity().finish();
            }
            return;
        }

        boolean canSelectDeclineForLoction = checkInData.getMonitoredAppointment() != null && LocationUtil.isGeofenceAppointment(checkInData.getMonitoredAppointment());
        boolean fromOnboarding = checkInData.isSelfArrivalConfirmed();

        // Construct the localized text for this request
        String title = getString(R.string.wp_appointment_arrival_notification_title);
        String message;

        String accountId = checkInData.getPatient().getAccountId();
        String timeOccurrence = DateUtil.formatDate(getContext(), checkInData.getCheckInTime(), DateUtil.DateFormatType.TIME);
        String positiveLabel;

        // Uses self wording when the patient belongs to the signed-in account or is the user's own
        // record, and otherwise names the patient by nickname.
        if(SessionState.getCurrentAccountId().equals(accountId) || checkInData.getPatient().isSelf()) {
            // Uses the no-time variant when formatting gives an empty string, so the message has
            // no blank placeholder.
            message = StringUtils.isNullOrEmpty(timeOccurrence) ?
                    getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long_no_time) :
                    getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long, timeOccurrence);
            positiveLabel = getString(R.string.wp_appointment_arrival_alert_yes);
        }
        else {
            message = StringUtils.isNullOrEmpty(timeOccurrence) ?
                    getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long_other_no_time, checkInData.getPatient().getNickname()) :
                    getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long_other, checkInData.getPatient().getNickname(), timeOccurrence);
            positiveLabel = getString(R.string.wp_appointment_arrival_alert_subject_yes, checkInData.getPatient().getNickname());
        }

        // The decline button label is either "remind me later" or "no"
        String declineButtonLabel = fromOnboarding == true ? getString(R.string.wp_appointment_arrival_remind_me_later_button)
                                                           : getString(R.string.wp_appointment_arrival_alert_no);
        // A null label hides that button, so "don't ask" only appears for appointments that allow
        // declining for the location.
        String neutralLabel = canSelectDeclineForLoction ? getString(R.string.wp_appointment_arrival_dont_ask_button) : null;

        // Display the localized text
        setTextContent(title, message, positiveLabel, neutralLabel, declineButtonLabel);

        setPrimaryImage(R.drawable.calendar_with_shadow);
        setOverlayImage(R.drawable.locationpin_with_shadow);

        // Set the listeners for the buttons
        setButtonListeners(
                button -> onPositiveClick(button),
                button -> onNegativeClick(button),
                button -> onNeutralClick(fromOnboarding, button)
        );

        // Record the event
        AppointmentArrivalEventTracker.Companion.recordArrivalEvent(requireContext(), AppointmentArrivalEventTracker.ArrivalEventType.VISIT_PROMPTED, checkInData.getCsn(), checkInData.getPatient().getPatientIndex(), checkInData.getSelfArrivalMechanism());
    }
}
