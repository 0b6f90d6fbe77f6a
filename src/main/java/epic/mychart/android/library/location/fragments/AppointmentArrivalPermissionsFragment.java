/*
 * Shows a screen where the user turns on the device settings that appointment arrival depends on,
 * then records whether they accept or decline. There are three sections: location, Bluetooth
 * (shown only when beacons are in use) and exact alarms (shown only on Android 12 and later). Each
 * section has an update method that reads live system state, switches its views between
 * confirmation and action states, and then recomputes whether the final enable button can be
 * pressed. Those updates run when the view is built, when system permission, settings or
 * resolution flows return, and when a broadcast receiver hears a settings change; that receiver
 * lives from onCreate to onDestroy. Accepting or declining saves the device registration, then
 * finishes the host activity with OK or CANCELED.
 */
package epic.mychart.android.library.location.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionProminentDisclosure;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.common.api.ResolvableApiException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.DeviceRegistrationUtil;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.location.LocationGoogleApiBridge;
import epic.mychart.android.library.location.interfaces.GoogleLocationCallbacks;
import epic.mychart.android.library.location.interfaces.LocationAvailabilityListener;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.Optional;

/**
 * A {@link Fragment} subclass that shows permissions required to enable appointment arrival.
 */
public class AppointmentArrivalPermissionsFragment extends Fragment {

    /**
     * Selects which explanatory text showLearnMoreDialog shows; each section's learn-more button
     * maps to one constant.
     */
    private enum LearnMoreType {
        BLUETOOTH,
        EXACT_ALARM,
        LOCATION
    }

    /**
     * View references bound in onCreateView. They stay null until then, so the update methods
     * below depend on the view having been inflated.
     */
    private TextView locationTextView;
    private TextView locationConfirmationTextView;
    private TextView locationWarningTextView;
    private ImageView locationImageView;
    private TextView preciseConfirmationTextView;
    private TextView preciseWarningTextView;
    private LinearLayout alwaysPermissionWarningContainer;
    private TextView alwaysPermissionInstructionView;
    private View locationConfirmationView;
    private View locationWarningView;
    private View preciseConfirmationView;
    private View preciseWarningView;
    private CoreButton turnOnLocationButton;
    private CoreButton locationLearnMoreButton;
    private TextView bluetoothTextView;
    private TextView bluetoothConfirmationTextView;
    private View bluetoothCard;
    private ImageView bluetoothImageView;
    private CoreButton turnOnBluetoothButton;
    private View bluetoothConfirmationView;
    private CoreButton bluetoothLearnMoreButton;
    private TextView exactAlarmTextView;
    private TextView exactAlarmConfirmationTextView;
    private View exactAlarmCard;
    private ImageView exactAlarmImageView;
    private CoreButton turnOnExactAlarmButton;
    private View exactAlarmConfirmationView;
    private CoreButton exactAlarmLearnMoreButton;
    private TextView instructionsTextView;
    private TextView alwaysPermissionWarningMessage;
    private ImageView alwaysPermissionWarningIcon;
    /**
     * Disabled until every prerequisite tracked by updateEnableButton is met; pressing it runs
     * enableLocation.
     */
    private CoreButton enableButton;
    private CoreButton declineButton;

    /**
     * Shared text and visibility-rule helper. The location section asks it both what to display
     * and which warning or confirmation views apply to a given LocationPermissionStatus.
     */
    private final ArrivalPermissionTexts strings = ArrivalPermissionTexts.INSTANCE;
    /**
     * Activity result launchers are registered as field initializers so that registration happens
     * before the fragment is created, which AndroidX requires. This one receives the result of a
     * Play services resolution dialog started from onConnectionFailed.
     */
    private final ActivityResultLauncher<IntentSenderRequest> locationResolutionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    (ActivityResult result) -> {
                        onLocationResolutionResult(result);
                    }
            );

    /**
     * Receives the result of the system request to turn the Bluetooth adapter on; the result code
     * is ignored and the section is re-read from live state.
     */
    private final ActivityResultLauncher<Intent> bluetoothEnableLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> {
                        onBluetoothEnableResult(result);
                    }
            );

    /**
     * Receives the return from the app settings screen opened when the user declines the prominent
     * disclosure.
     */
    private final ActivityResultLauncher<Intent> locationSettingsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> {
                        onLocationSettingsResult(result);
                    }
            );

    /**
     * Keeps the sections current while the user changes settings outside this screen. Its action
     * set must match createSettingsReceiverFilter, because any action not registered there never
     * reaches this switch.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after the fragment has detached, and requireContext() in the
            // update methods would throw then, so those are dropped here.
            if (getContext() == null) {
                return;
            }

            // A null action yields the default branch rather than an exception in the switch.
            String intentAction = BroadcastGlobalsKt.getActionOrEmpty(intent);
            switch (intentAction) {
                // The app's own permission-changed broadcast can affect both location and
                // Bluetooth, so both sections are refreshed.
                case "epic.mychart.android.library.broadcast.AppointmentArrivalSetupActivity#ACTION_PERMISSION_SETTING_CHANGED":
                    updateLocationSection(false);
                    updateBluetoothSection();
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    updateLocationSection(false);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    updateBluetoothSection();
                    break;
                case AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED:
                    updateExactAlarmSection();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set only if the attached context implements the interface. When null, the title, learn-more
     * dialogs and nothing else that needs a host are shown.
     */
    private IComponentHost componentHost;
    /**
     * Optional listener taken from the attached context and told the final outcome in
     * finishWithResult.
     */
    private LocationAvailabilityListener arrivalListener;

    /**
     * Called once from onCreateView after every button has been looked up; calling it earlier
     * would dereference null fields.
     */
    private void bindClickListeners() {
        turnOnBluetoothButton.setOnClickListener(this::onBluetoothEnableClicked);
        bluetoothLearnMoreButton.setOnClickListener(this::onBluetoothLearnMoreClicked);
        turnOnExactAlarmButton.setOnClickListener(this::onExactAlarmEnableClicked);
        exactAlarmLearnMoreButton.setOnClickListener(this::onExactAlarmLearnMoreClicked);
        turnOnLocationButton.setOnClickListener(this::onLocationPermissionClicked);
        locationLearnMoreButton.setOnClickListener(this::onLocationLearnMoreClicked);
        enableButton.setOnClickListener(this::onLocationEnableClicked);
        declineButton.setOnClickListener(this::onLocationDeclineClicked);
    }

    /**
     * Shows or hides the Bluetooth card from live adapter and permission state, then recomputes
     * the enable button. Bluetooth counts as satisfied only when the adapter is on and the
     * Bluetooth permission group is granted; either one missing shows the turn-on button.
     */
    private void updateBluetoothSection() {
        // Show or hide the whole Bluetooth card based on environment.
        if (!Session.isUsingBluetoothBeacons()) {
            bluetoothCard.setVisibility(View.GONE);
        } else {
            bluetoothCard.setVisibility(View.VISIBLE);

            // Show either the confirmation view or the enable button.
            if (LocationUtil.isBluetoothEnabled(requireContext())
                    && PermissionUtil.hasPermission(requireContext(), PermissionGroup.BLUETOOTH)) {
                bluetoothConfirmationView.setVisibility(View.VISIBLE);
                turnOnBluetoothButton.setVisibility(View.GONE);
            } else {
                // The button label is re-applied on every refresh rather than only in
                // setViewStrings.
                turnOnBluetoothButton.setText(strings.getBluetoothButtonText(requireContext()));
                turnOnBluetoothButton.setVisibility(View.VISIBLE);
                bluetoothConfirmationView.setVisibility(View.GONE);
            }
        }

        // Runs even when the card is hidden, so the enable button still reflects the other two
        // sections.
        updateEnableButton();
    }

    /**
     * Combines the three prerequisites into a bitmask: 0x2 location, 0x1 Bluetooth, 0x4 exact
     * alarms. The enable button is enabled only when all three bits are set (0x7).
     */
    private void updateEnableButton() {
        boolean isLocationStatusNormal = LocationUtil.getLocationPermissionStatus(requireContext())
                == LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET;
        // Bluetooth counts as met whenever beacons are not in use. Example: location fully met,
        // beacons unused, exact alarms not allowed gives 0x2 | 0x1 = 0x3, so the button stays
        // disabled.
        int readiness = (isLocationStatusNormal ? 0x2 : 0)
                | (!Session.isUsingBluetoothBeacons() ||
                    (LocationUtil.isBluetoothEnabled(requireContext())
                    && PermissionUtil.hasPermission(requireContext(), PermissionGroup.BLUETOOTH)) ? 0x1 : 0)
                | (LocationUtil.canScheduleExactAlarms(requireContext()) ? 0x4 : 0);

        // The same bitmask is passed to the text helper so the accessibility description can name
        // which items are still missing.
        enableButton.setContentDescription(strings.getEnableButtonWithMissingItems(requireContext(), readiness));
        enableButton.setDisabled(readiness != 0x7);
    }

    /**
     * Hides the exact-alarm card below Android 12 (S); otherwise it shows either the confirmation
     * or the turn-on button, depending on whether exact alarms can currently be scheduled.
     */
    private void updateExactAlarmSection() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            exactAlarmCard.setVisibility(View.GONE);
        } else {
            exactAlarmCard.setVisibility(View.VISIBLE);

            if (LocationUtil.canScheduleExactAlarms(requireContext())) {
                exactAlarmConfirmationView.setVisibility(View.VISIBLE);
                turnOnExactAlarmButton.setVisibility(View.GONE);
            } else {
                turnOnExactAlarmButton.setVisibility(View.VISIBLE);
                exactAlarmConfirmationView.setVisibility(View.GONE);
            }
        }
        // The readiness bit for exact alarms is read from LocationUtil regardless of whether the
        // card is visible.
        updateEnableButton();
    }

    /**
     * Runs after the user accepts, whether or not the device save succeeded. It notifies other
     * listeners, asks the location bridge to refresh availability, then closes the screen with
     * success.
     */
    private void completeLocationSetup() {
        // We should send any clients listening for changes for the setup complete event.
        Optional.ofNullable(getContext()).ifPresent(AppointmentArrivalPermissionsFragment::broadcastSettingsChanged);

        // We also instruct the google api bridge to refresh location availability
        LocationGoogleApiBridge.getInstance(getContext()).refreshLocation(this);
        // Finishes the activity, so this must come after the broadcast and the refresh request.
        finishWithResult(true);
    }

    /**
     * Rebuilds the location section from the current permission status. Every optional view is
     * first hidden, and each one is then re-shown only if its helper predicate matches. The flag
     * is true only on the first render from onCreateView; every later refresh passes false, and
     * the flag is forwarded unchanged to the helper predicates.
     */
    private void updateLocationSection(boolean shouldShowPromptToAllow) {
        // Update location statuses.
        LocationUtil.LocationPermissionStatus locationPermissionStatus =
                LocationUtil.getLocationPermissionStatus(requireContext());
        // The warning text and button label depend on the status, so they are refreshed here as
        // well as in setViewStrings.
        alwaysPermissionWarningMessage.setText(strings.getLocationWarningText(requireContext(), locationPermissionStatus));
        turnOnLocationButton.setText(strings.getLocationButtonText(requireContext(), locationPermissionStatus));

        // Reset the views before checking them.
        alwaysPermissionInstructionView.setVisibility(View.GONE);
        // Hiding everything first means a view shown on a previous refresh cannot stay visible
        // after its condition stops holding.
        alwaysPermissionWarningContainer.setVisibility(View.GONE);
        locationConfirmationView.setVisibility(View.GONE);
        preciseConfirmationView.setVisibility(View.GONE);
        locationWarningView.setVisibility(View.GONE);
        preciseWarningView.setVisibility(View.GONE);
        turnOnLocationButton.setVisibility(View.GONE);

        // These checks are independent rather than else-if, so several warning and confirmation
        // views can be visible together.
        if (strings.needsPreciseLocationSettings(
                shouldShowPromptToAllow, locationPermissionStatus)) {
            alwaysPermissionInstructionView.setVisibility(View.VISIBLE);
        }

        if (strings.shouldShowLocationServicePrompt(
                shouldShowPromptToAllow, locationPermissionStatus)) {
            alwaysPermissionWarningContainer.setVisibility(View.VISIBLE);
        }

        if (strings.isBackgroundLocationSatisfied(
                requireContext(), shouldShowPromptToAllow, locationPermissionStatus)) {
            locationConfirmationView.setVisibility(View.VISIBLE);
        }

        if (strings.isLocationPermissionSatisfied(
                requireContext(), shouldShowPromptToAllow, locationPermissionStatus)) {
            preciseConfirmationView.setVisibility(View.VISIBLE);
        }

        if (strings.needsBackgroundLocationPermission(
                requireContext(), shouldShowPromptToAllow, locationPermissionStatus)) {
            locationWarningView.setVisibility(View.VISIBLE);
        }

        if (strings.needsLocationPermission(
                requireContext(), shouldShowPromptToAllow, locationPermissionStatus)) {
            preciseWarningView.setVisibility(View.VISIBLE);
        }

        // The turn-on button appears only when the helper reports a missing prerequisite;
        // requestLocationPermission then picks the fix based on the status.
        if (strings.isLocationPrerequisiteMissing(locationPermissionStatus)) {
            turnOnLocationButton.setVisibility(View.VISIBLE);
        }

        // Called last so the enable button sees the same status that the views were built from.
        updateEnableButton();
    }

    /**
     * Applies organization branding. It returns without changes if the user context, its
     * organization or the theme is missing, leaving the layout's own colors.
     */
    private void applyBrandingTheme(View view) {
        // getUserContext() reads the argument bundle again on each call; it is null when the
        // fragment was created without newInstance.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        view.setBackgroundColor(theme.getBrandedColor(getContext(),
                IPETheme.BrandedColor.BACKGROUND_COLOR));
        // The three section icons share the theme's tint color.
        UiUtil.applyColorFilter(bluetoothImageView.getDrawable(),
                theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        UiUtil.applyColorFilter(exactAlarmImageView.getDrawable(),
                theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        UiUtil.applyColorFilter(locationImageView.getDrawable(),
                theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        // The warning icon is set to black regardless of theme.
        alwaysPermissionWarningIcon.setColorFilter(Color.BLACK);
    }

    /**
     * Tries to get device location services turned on through Play services. If Play services is
     * unavailable, it returns without refreshing the section. Otherwise every tracking callback
     * except onLocationChanged ends in a location refresh, either directly or through the
     * resolution launcher.
     */
    private void resolveLocationServices() {
        // Check status of Google Services
        if (!DeviceRegistrationUtil.checkPlayServices(getContext(), true)) {
            return;
        }

        // Now that we know Google Play Services is available, attempt to resolve Location Services on the device
        LocationGoogleApiBridge.getInstance(getContext())
                .startTracking(this, new GoogleLocationCallbacks() {
                    // Once connected the service state may have changed, so the section is
                    // rebuilt.
                    @Override
                    public void onConnected() {
                        updateLocationSection(false);
                    }

                    // Individual location updates are not needed on this screen.
                    @Override
                    public void onLocationChanged(Location location) { }

                    @Override
                    public void onConnectionSuspended() {
                        updateLocationSection(false);
                    }

                    // Launches the system resolution flow carried by the exception; its result
                    // returns through locationResolutionLauncher, which refreshes the section.
                    @Override
                    public void onConnectionFailed(ResolvableApiException connectionResult) {
                        try {
                            // Attempt to start an activity to resolve any connection issues
                            IntentSenderRequest senderRequest = new IntentSenderRequest.Builder(
                                    connectionResult.getResolution().getIntentSender()
                            ).build();
                            // Any failure building or launching the request falls back to a plain
                            // refresh, so the screen still shows the current state.
                            locationResolutionLauncher.launch(senderRequest);
                        } catch (Exception e) {
                            // Resolution failed. Call on connected to refresh everything
                            onConnected();
                        }
                    }
                });
    }

    /**
     * Notifies the listener and the owning activity of the completion state of this
     * fragment, then finishes the activity.
     *
     * @param isComplete Whether or not to indicate setup completion.
     */
    private void finishWithResult(boolean isComplete) {
        // Without an activity nothing can be finished, and the listener is not notified either.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The listener is told before the activity result is set and the activity finishes.
        LocationAvailabilityListener listener = arrivalListener;
        if (listener != null) {
            listener.onAvailabilityChanged(isComplete);
        }

        // true maps to RESULT_OK and false to RESULT_CANCELED for whoever started the activity.
        activity.setResult(isComplete ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
    }

    /**
     * Builds the action set for settingsReceiver, and it must stay in step with that switch. The
     * filter is built once, at registration in onCreate, so the beacon setting and SDK level are
     * read only then.
     */
    private IntentFilter createSettingsReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("epic.mychart.android.library.broadcast.AppointmentArrivalSetupActivity#ACTION_PERMISSION_SETTING_CHANGED");
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

        // The Bluetooth state action is registered only when beacons are used, matching the card
        // being hidden otherwise.
        if (Session.isUsingBluetoothBeacons()) {
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }

        // The exact-alarm permission broadcast exists only from Android 12. It is how the card
        // refreshes after requestExactAlarmPermission, which starts settings without a result
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            filter.addAction(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED);
        }

        return filter;
    }

    /**
     * Factory that stores the user context under "userContext", the same key getUserContext reads
     * back.
     */
    public static AppointmentArrivalPermissionsFragment newInstance(UserContext userContext) {
        AppointmentArrivalPermissionsFragment fragment = new AppointmentArrivalPermissionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when arguments are absent or lack the key, so callers must handle a missing
     * context.
     */
    private UserContext getUserContext() {
        return (getArguments() != null && getArguments().containsKey("userContext")) ?
                getArguments().getParcelable("userContext") : null;
    }

    /**
     * The result code is ignored; success and dismissal both just re-read the status.
     */
    private void onLocationResolutionResult(ActivityResult result) {
        //if the user dismissed the Google Play Services dialog, we will still call updateLocationSection to refresh the
        //permission errors
        updateLocationSection(false);
    }

    /**
     * Handles the return from app settings after a declined disclosure. The result code is ignored
     * and the status is re-read instead.
     */
    private void onLocationSettingsResult(ActivityResult activityResult) {
        // Clears the precise-location instruction, which is only meant to be visible before this
        // round trip.
        if (alwaysPermissionInstructionView.getVisibility() == View.VISIBLE) {
            alwaysPermissionInstructionView.setVisibility(View.GONE);
        }

        // If device location is still off, the flow moves on to resolving it; any other status
        // simply redraws the section.
        if (LocationUtil.getLocationPermissionStatus(requireContext())
                == LocationUtil.LocationPermissionStatus.MISSING_LOCATION_SERVICE) {
            // Attempt to resolve, which will restart this location check once resolved.
            resolveLocationServices();
        } else {
            // If resolving is successful, or location services already enabled, we can present the main permissions table for location.
            updateLocationSection(false);
        }
    }

    /**
     * Re-reads adapter and permission state, so a refused enable request leaves the turn-on button
     * showing.
     */
    private void onBluetoothEnableResult(ActivityResult activityResult) {
        updateBluetoothSection();
    }

    /**
     * Paired with unregisterSettingsReceiver in onDestroy; both must use the same receiver
     * instance.
     */
    private void registerSettingsReceiver(Context context) {
        BroadcastManager.registerReceiver(
                context, settingsReceiver, createSettingsReceiverFilter());
    }

    private void unregisterSettingsReceiver(Context context) {
        BroadcastManager.unregisterReceiver(
                context,
                settingsReceiver);
    }

    private void onLocationLearnMoreClicked(View view) {
        showLearnMoreDialog(LearnMoreType.LOCATION);
    }

    private void onLocationEnableClicked(View view) {
        enableLocation();
    }

    private void onLocationDeclineClicked(View view) {
        declineLocation();
    }

    private void onBluetoothEnableClicked(View view) {
        requestBluetoothPermission();
    }

    private void onBluetoothLearnMoreClicked(View view) {
        showLearnMoreDialog(LearnMoreType.BLUETOOTH);
    }

    private void onExactAlarmEnableClicked(View view) {
        requestExactAlarmPermission();
    }

    private void onExactAlarmLearnMoreClicked(View view) {
        showLearnMoreDialog(LearnMoreType.EXACT_ALARM);
    }

    private void onLocationPermissionClicked(View view) {
        requestLocationPermission();
    }

    /**
     * Announces a change in the arrival setup to other components; static because it needs only a
     * context.
     */
    private static void broadcastSettingsChanged(Context context) {
        BroadcastManager.sendBroadcast(context,
                "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED");
    }

    /**
     * Fills in all static labels once, after the views are bound. The location warning and button
     * text set here are replaced on every updateLocationSection call.
     */
    private void setViewStrings() {
        // The screen title is shown through the host, so it is skipped when the context does not
        // implement IComponentHost.
        if (componentHost != null) {
            componentHost.showMessage(strings.getTitleText(requireContext()));
        }

        instructionsTextView.setText(strings.getInstructionsText(requireContext()));

        bluetoothTextView.setText(strings.getBluetoothTitle(requireContext()));
        bluetoothTextView.setTypeface(null, Typeface.BOLD);
        bluetoothTextView.setContentDescription(strings.getBluetoothAccessibilityTitle(requireContext()));
        turnOnBluetoothButton.setText(strings.getBluetoothButtonText(requireContext()));
        bluetoothConfirmationTextView.setText(strings.getBluetoothConfirmationText(requireContext()));
        bluetoothLearnMoreButton.setText(strings.getLearnMoreButtonText(requireContext()));

        exactAlarmTextView.setText(strings.getExactAlarmTitle(requireContext()));
        exactAlarmTextView.setTypeface(null, Typeface.BOLD);
        turnOnExactAlarmButton.setText(strings.getExactAlarmButtonText(requireContext()));
        exactAlarmConfirmationTextView.setText(strings.getExactAlarmConfirmationText(requireContext()));
        exactAlarmLearnMoreButton.setText(strings.getLearnMoreButtonText(requireContext()));

        // The status is read once here for the two status-dependent labels.
        LocationUtil.LocationPermissionStatus locationPermissionStatus
                = LocationUtil.getLocationPermissionStatus(requireContext());
        locationTextView.setText(strings.getLocationTitle(requireContext()));
        locationTextView.setTypeface(null, Typeface.BOLD);
        alwaysPermissionInstructionView.setText(strings.getLocationPreciseInstructions(requireContext()));
        alwaysPermissionWarningMessage.setText(strings.getLocationWarningText(requireContext(), locationPermissionStatus));
        locationConfirmationTextView.setText(strings.getLocationConfirmationText(requireContext()));
        preciseConfirmationTextView.setText(strings.getLocationPreciseConfirmationText(requireContext()));
        locationWarningTextView.setText(strings.getLocationErrorText(requireContext()));
        preciseWarningTextView.setText(strings.getLocationPreciseConfirmationErrorText(requireContext()));
        turnOnLocationButton.setText(strings.getLocationButtonText(requireContext(), locationPermissionStatus));
        locationLearnMoreButton.setText(strings.getLearnMoreButtonText(requireContext()));

        enableButton.setText(strings.getEnableButtonText(requireContext()));
        declineButton.setText(strings.getDeclineButtonText(requireContext()));
    }

    /**
     * Records a decline and then closes with RESULT_CANCELED.
     */
    private void declineLocation() {
        // If the user has already disabled the feature there is nothing to save, so the screen
        // closes at once.
        if (LocationUtil.getArrivalFeatureStatus()
                == LocationUtil.ArrivalFeatureStatus.FEATURE_USER_DISABLED) {
            finishWithResult(false);
            return;
        }

        // Every outcome of the save, whether success, local failure or server error, finishes with
        // false, so a decline always closes the screen.
        DeviceRegistrationUtil.saveDevice(
                ThisDevice.getDevice(),
                false,
                new DeviceRegistrationUtil.SaveDeviceListener() {
                    @Override
                    public void onSave() {
                        finishWithResult(false);
                    }

                    @Override
                    public void onFailSave() {
                        finishWithResult(false);
                    }

                    @Override
                    public void OnServerError(ServerResponse response) {
                        finishWithResult(false);
                    }
                });
    }

    /**
     * Marks the feature as user-enabled before saving the device, so the local flag is set even if
     * the save fails.
     */
    private void enableLocation() {
        LocationUtil.setArrivalUserEnabled(true);
        // All three save outcomes call completeLocationSetup, so the screen closes with success
        // whether or not the server accepted the save.
        DeviceRegistrationUtil.saveDevice(
                ThisDevice.getDevice(),
                false,
                new DeviceRegistrationUtil.SaveDeviceListener() {
                    @Override
                    public void onSave() {
                        completeLocationSetup();
                    }

                    @Override
                    public void onFailSave() {
                        completeLocationSetup();
                    }

                    @Override
                    public void OnServerError(ServerResponse response) {
                        completeLocationSetup();
                    }
                });
    }

    /**
     * Shows the explanation for one section in an organization-styled alert. It does nothing
     * without a context, and shows nothing when there is no component host to push the dialog to.
     */
    private void showLearnMoreDialog(LearnMoreType learnMoreType) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Every enum constant has a case, so the empty initial value is replaced before use.
        String learnMoreMessage = "";
        switch (learnMoreType) {
            case BLUETOOTH:
                learnMoreMessage = strings.getBluetoothLearnMoreText(requireContext());
                break;
            case EXACT_ALARM:
                learnMoreMessage = strings.getExactAlarmLearnMoreText(requireContext());
                break;
            case LOCATION:
                learnMoreMessage = strings.getLocationLearnMoreText(requireContext());
                break;
        }

        AlertUtil.AlertDialogFragment dialogFragment = AlertUtil.createForOrganization(context, getUserContext(), null, learnMoreMessage, true);
        dialogFragment.setOkButton(context, null);
        // The dialog is shown only through the host; without one, the built dialog is discarded.
        if (componentHost != null) {
            componentHost.pushFragment(dialogFragment, NavigationType.ALERT);
        }
    }

    /**
     * Requests the Bluetooth permission group. The permission helper needs the host to be that
     * activity type, so any other host makes this a no-op.
     */
    private void requestBluetoothPermission() {
        if (!(getActivity() instanceof MyChartActivity)) {
            return;
        }

        // Uses the SHOW_IF_NEVER_ASK_AGAIN behavior with the location error title and a
        // Bluetooth-specific message.
        PermissionUtil.requestPermission(
                (MyChartActivity) getActivity(),
                PermissionGroup.BLUETOOTH,
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                R.string.wp_permissions_location_error_title,
                R.string.wp_appointment_arrival_permissions_activity_bluetooth_error_android,
                false,
                new PermissionUtil.PermissionCallback2() {
                    @Override
                    public void onGranted() {
                        updateBluetoothSection();
                    }

                    // Denied and dismissed leave the section as it is; a later broadcast or result
                    // refreshes it.
                    @Override
                    public void onDenied() {

                    }

                    @Override
                    public void onDismissed() {

                    }

                    // The permission is held but the adapter is off, so the system enable request
                    // is launched and its result is handled by onBluetoothEnableResult.
                    @Override
                    public void onServiceDisabled() {
                        Intent btIntent =
                                new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        bluetoothEnableLauncher.launch(btIntent);
                    }
                });
    }

    /**
     * Opens the system screen for the exact-alarm permission; below Android 12 that setting does
     * not exist, so it returns.
     */
    private void requestExactAlarmPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }

        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // No result callback is used here; the card updates when the permission-state broadcast
        // reaches settingsReceiver.
        startActivity(intent);
    }

    /**
     * Picks a fix from the current status. If device location is off, it resolves services. If
     * only precise location is missing, it requests the permission directly. Otherwise it shows
     * the prominent disclosure on Android 11 and later, or requests the permission directly on
     * older versions.
     */
    private void requestLocationPermission() {

        LocationUtil.LocationPermissionStatus locationPermissionStatus
                = LocationUtil.getLocationPermissionStatus(requireContext());
        if (locationPermissionStatus
                == LocationUtil.LocationPermissionStatus.MISSING_LOCATION_SERVICE) {
            // Restart process of requesting location services by attempting to resolve the issue
            resolveLocationServices();
        } else if (locationPermissionStatus
                == LocationUtil.LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION) {
            // Precise location is missing simply call to request it.
            requestPreciseLocationPermission();
        } else {
            // From Android 11 (R), the disclosure flow comes first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                com.brivitra.patientengagement.core.permissions.PermissionUtil.Companion.showProminentDisclosures(
                        requireActivity(),
                        PermissionProminentDisclosure.LOCATION.getPermissions(),
                        false,
                        new IOnProminentDisclosuresCompleted() {
                            // Nothing is done here when the user accepts; the location section is
                            // refreshed only by other paths such as the settings receiver.
                            @Override
                            public void onAccepted() {
                            }

                            // Declining sends the user to the app settings page; the return goes
                            // through onLocationSettingsResult, which re-checks the status.
                            @Override
                            public void onDeclined() {
                                Intent intent =
                                        PermissionUtil.getAppSettingsIntent(
                                                AppointmentArrivalPermissionsFragment.this.requireContext()
                                        );
                                locationSettingsLauncher.launch(intent);
                            }
                        });
            } else {
                requestPreciseLocationPermission();
            }
        }
    }

    /**
     * Requests the appointment-arrival location permission group. Like the Bluetooth request, it
     * is a no-op unless the host is that activity type.
     */
    private void requestPreciseLocationPermission() {
        if (!(getActivity() instanceof MyChartActivity)) {
            return;
        }

        // On Android 12 (S) and later the error message is the variant that covers precise
        // location, since users can grant approximate location only there.
        int errorMessageId =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? R.string
                        .wp_appointment_arrival_permissions_activity_location_error_android_precise
                        : R.string
                        .wp_appointment_arrival_permissions_activity_location_error_android;
        // Request the system permission necessary to support appointment arrival.
        PermissionUtil.requestPermission(
                (MyChartActivity) getActivity(),
                PermissionGroup.APPOINTMENT_ARRIVAL_LOCATION,
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                R.string.wp_permissions_location_error_title,
                errorMessageId,
                false,
                new PermissionUtil.PermissionCallback2() {
                    // Granted, denied and dismissed all rebuild the section, so it always reflects
                    // whatever the user chose.
                    @Override
                    public void onGranted() {
                        updateLocationSection(false);
                    }

                    @Override
                    public void onDenied() {
                        updateLocationSection(false);
                    }

                    @Override
                    public void onDismissed() {
                        updateLocationSection(false);
                    }

                    // The permission is present but device location is off, so the flow continues
                    // with Play services resolution.
                    @Override
                    public void onServiceDisabled() {
                        resolveLocationServices();
                    }
                });
    }

    /**
     * Captures optional host interfaces from the attached context; a context that implements
     * neither leaves both fields null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }

        if (context instanceof LocationAvailabilityListener) {
            arrivalListener = (LocationAvailabilityListener) context;
        }
    }

    /**
     * The receiver is registered here rather than in onCreateView, so it outlives any single view
     * and stays registered until onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is skipped when getContext() returns null.
        Optional.ofNullable(getContext()).ifPresent(this::registerSettingsReceiver);
    }

    /**
     * Binds every view reference before anything reads them, then wires clicks, applies the theme
     * and labels, and draws the three sections. Each section update ends by recomputing the enable
     * button, so the last call leaves it consistent with all three.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.wp_apt_arrival_permissions_fragment, container, false);
        instructionsTextView = view.findViewById(R.id.wp_instructions_text_view);
        bluetoothCard = view.findViewById(R.id.wp_bluetooth_card);
        bluetoothImageView = view.findViewById(R.id.wp_bluetooth_image_view);
        bluetoothTextView = view.findViewById(R.id.wp_bluetooth_text_view);
        turnOnBluetoothButton = view.findViewById(R.id.wp_turn_on_bluetooth_button);
        bluetoothConfirmationView = view.findViewById(R.id.wp_bluetooth_confirmation_view);
        bluetoothConfirmationTextView = view.findViewById(R.id.wp_bluetooth_confirmation_text_view);
        bluetoothLearnMoreButton = view.findViewById(R.id.wp_bluetooth_learn_more_button);

        exactAlarmCard = view.findViewById(R.id.wp_exact_alarm_card);
        exactAlarmImageView = view.findViewById(R.id.wp_exact_alarm_image_view);
        exactAlarmTextView = view.findViewById(R.id.wp_exact_alarm_text_view);
        turnOnExactAlarmButton = view.findViewById(R.id.wp_turn_on_exact_alarm_button);
        exactAlarmConfirmationView = view.findViewById(R.id.wp_exact_alarm_confirmation_view);
        exactAlarmConfirmationTextView =
                view.findViewById(R.id.wp_exact_alarm_confirmation_text_view);
        exactAlarmLearnMoreButton = view.findViewById(R.id.wp_exact_alarm_learn_more_button);

        locationImageView = view.findViewById(R.id.wp_location_image_view);
        locationTextView = view.findViewById(R.id.wp_location_text_view);
        turnOnLocationButton = view.findViewById(R.id.wp_turn_on_location_button);
        locationConfirmationView = view.findViewById(R.id.wp_location_confirmation_view_location);
        locationConfirmationTextView =
                view.findViewById(R.id.wp_location_confirmation_location_text_view);
        preciseConfirmationView = view.findViewById(R.id.wp_location_confirmation_view_precise);
        preciseConfirmationTextView =
                view.findViewById(R.id.wp_location_confirmation_precise_text_view);
        locationWarningView = view.findViewById(R.id.wp_location_warning_view_location);
        locationWarningTextView = view.findViewById(R.id.wp_location_warning_location_text_view);
        preciseWarningView = view.findViewById(R.id.wp_location_warning_view_precise);
        preciseWarningTextView = view.findViewById(R.id.wp_location_warning_precise_text_view);
        locationLearnMoreButton = view.findViewById(R.id.wp_location_learn_more_button);
        alwaysPermissionInstructionView =
                view.findViewById(R.id.wp_location_always_permission_instruction_view);
        alwaysPermissionWarningContainer =
                view.findViewById(R.id.wp_location_always_permission_warning_container);
        alwaysPermissionWarningIcon =
                view.findViewById(R.id.wp_location_always_permission_warning_icon);
        alwaysPermissionWarningMessage =
                view.findViewById(R.id.wp_location_always_permission_warning_message);

        enableButton = view.findViewById(R.id.wp_enable_button);
        declineButton = view.findViewById(R.id.wp_decline_button);

        // These calls must come after every findViewById above, since they use the bound fields.
        bindClickListeners();
        applyBrandingTheme(view);
        setViewStrings();
        updateBluetoothSection();
        updateExactAlarmSection();
        // The only call that passes true; all refreshes after the first render pass false.
        updateLocationSection(true);

        return view;
    }

    /**
     * Unregisters before super.onDestroy() while the context is normally still available; with no
     * context, the receiver is left as it is.
     */
    @Override
    public void onDestroy() {
        Optional.ofNullable(getContext()).ifPresent(this::unregisterSettingsReceiver);
        super.onDestroy();
    }
}
