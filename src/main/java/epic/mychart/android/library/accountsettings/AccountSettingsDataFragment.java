package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A retained fragment that loads the data needed by {@link AccountSettingsActivity}: the devices associated
 * with the user's account, the user's preferences and the two factor information. The listener is called
 * back when each part has finished loading.
 */
public class AccountSettingsDataFragment extends BaseFragment {
    /**
     * Each data set has its own loaded flag. A failed load still sets the flag, so isDataLoaded
     * can become true even when the value is null.
     */
    private GetPatientPreferencesResponse preferences;
    private boolean preferencesLoaded;
    private Device device;
    /**
     * This list holds every account device except this one, which is kept in the device field.
     */
    private List otherDevices = new ArrayList<Device>();
    private boolean devicesLoaded;
    private IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInfo;
    private boolean twoFactorLoaded;

    /**
     * The listener is set in onAttach and cleared in onDetach. Callbacks that arrive while
     * detached are dropped, and the host reads the loaded state again through the getters.
     */
    private DataListener listener;

    /**
     * Interface definition for a callback to be invoked when loading operations have completed.
     */
    public interface DataListener {
        /**
         * Indicates that getting the list of the user's devices has completed.
         *
         * @param thisDevice The device object for this device, if it is registered with the user. Null device indicates no device is registered.
         * @param otherDevices The list of other devices associated with the user's account
         */
        void onDevicesLoaded(@Nullable Device thisDevice, @NonNull List<Device> otherDevices);

        /**
         * Indicates that getting the list of the loaded devices has not been completed.
         *
         * @param error The error that occurred or null.
         * @param showErrorMessage Whether an error dialog should be shown or not
         */
        void onDevicesNotLoaded(@Nullable ServerResponse error, boolean showErrorMessage);

        /**
         * Indicates that loading the user's preference info has been completed.
         *
         * @param preferences The patient's preference info, or null in case of error.
         */
        void onPreferencesLoaded(@Nullable GetPatientPreferencesResponse preferences);

        /**
         * Indicates that loading the user's two factor info has been completed.
         *
         * @param twoFactorInfo The patient's two factor info, or null in case of error.
         */
        void onTwoFactorInformationLoaded(@Nullable IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInfo);
    }

    /**
     * Starts getting the preferences of the logged-in user.
     */
    private void loadPreferences() {
        DeviceRegistrationUtil.getPatientPreferences(new DeviceRegistrationUtil.GetPreferencesListener() {
            @Override
            public void onError(ServerResponse error) {
                // The load is marked complete even on error, so isDataLoaded does not wait forever
                // on a failed request.
                AccountSettingsDataFragment.setPreferencesLoaded(AccountSettingsDataFragment.this, true);
                if (AccountSettingsDataFragment.this.getListener() != null) {
                    AccountSettingsDataFragment.this.getListener().onPreferencesLoaded(null);
                }
            }

            @Override
            public void onLoaded(GetPatientPreferencesResponse response) {
                AccountSettingsDataFragment.setPreferences(AccountSettingsDataFragment.this, response);
                AccountSettingsDataFragment.setPreferencesLoaded(AccountSettingsDataFragment.this, true);
                if (AccountSettingsDataFragment.this.getListener() != null) {
                    AccountSettingsDataFragment.this.getListener().onPreferencesLoaded(peekPreferences(AccountSettingsDataFragment.this));
                }
            }

        });
    }

    /**
     * Returns the user's preferences without getting them from the server
     */
    static GetPatientPreferencesResponse peekPreferences(AccountSettingsDataFragment fragment) {
        return fragment.preferences;
    }

    /**
     * Starts the process of loading all data needed for the Account settings view (device, preferences, etc.)
     */
    private void loadData(){
        loadDevices();

        // This condition must match the one in isPreferencesLoaded; if preferences are skipped
        // here, that method reports them as already loaded.
        if (DeviceRegistrationUtil.shouldShowPreferences() || DeviceRegistrationUtil.isPreferencesAvailable()) {
            loadPreferences();
        }

        // No null check is done on authApi here, unlike clearRestrictedToken; this code requires
        // the authentication component to be registered.
        IAuthenticationComponentAPI authApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        UserContext context = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getAuthenticateResponse());
        if (context != null && authApi.supportsTwoFactorOptIn(context)) {
            loadTwoFactorInformation(authApi, context);
        }
    }

    /**
     * Starts the process of loading all of the user's devices
     */
    private void loadDevices() {
        DeviceRegistrationUtil.loadDevices(new DeviceRegistrationUtil.DeviceListener() {
            @Override
            public void onDeviceLoaded(ServerList result) {
                // store the list of devices in the fragment so that we don't have to reload it every time the devices
                // list view is created
                for (Device d : (ArrayList<Device>)result.getItems()) {
                    // The matching entry is merged into the shared ThisDevice object, not stored
                    // separately, so this device appears only in the device field and never in
                    // otherDevices.
                    if (d.equals(ThisDevice.getDevice())) { // this is the current device
                        ThisDevice.getDevice().copyFrom(d); // update other device fields locally
                        AccountSettingsDataFragment.setDevice(AccountSettingsDataFragment.this, ThisDevice.getDevice());

                        // Save the push notification status of this device
                        Device.savePnStatus(AccountSettingsDataFragment.getDevice(AccountSettingsDataFragment.this).getPnStatus());
                    } else {
                        // Items are appended to the existing list, so a repeated load without
                        // reset would add duplicates. reset replaces the list first.
                        AccountSettingsDataFragment.getOtherDevices(AccountSettingsDataFragment.this).add(d);
                    }
                }

                AccountSettingsDataFragment.setDevicesLoaded(AccountSettingsDataFragment.this, true);
                if (AccountSettingsDataFragment.this.getListener() != null) {
                    AccountSettingsDataFragment.this.getListener()
                            .onDevicesLoaded(AccountSettingsDataFragment.getDevice(AccountSettingsDataFragment.this), AccountSettingsDataFragment.getOtherDevices(AccountSettingsDataFragment.this));
                }
            }

            @Override
            public void onDeviceNotLoaded(ServerResponse error) {
                // On failure devicesLoaded stays false, so isDataLoaded stays false and reset will
                // not run.
                if (AccountSettingsDataFragment.this.getListener() != null) {
                    AccountSettingsDataFragment.this.getListener().onDevicesNotLoaded(error, true);
                }
            }

        });
    }

    /**
     * Returns the list of other devices currently loaded.
     */
    static List getOtherDevices(AccountSettingsDataFragment fragment) {
        return fragment.otherDevices;
    }

    /**
     * Gets a reference to the current device.
     */
    static Device getDevice(AccountSettingsDataFragment fragment) {
        return fragment.device;
    }

    private void loadTwoFactorInformation(IAuthenticationComponentAPI authApi, UserContext context) {
        authApi.loadTwoFactorInformation(
                context,
                new OnWebServiceCompleteListener() {
                    @Override public void onWebServiceComplete(Object deserializedResponse) {
                        onInformationLoaded((IAuthenticationComponentAPI.ITwoFactorInformation) deserializedResponse);
                    }

                    public void onInformationLoaded(IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation) {
                        AccountSettingsDataFragment.setTwoFactorInfo(AccountSettingsDataFragment.this, twoFactorInformation);
                        AccountSettingsDataFragment.setTwoFactorLoaded(AccountSettingsDataFragment.this, true);

                        if (AccountSettingsDataFragment.this.getListener() != null) {
                            AccountSettingsDataFragment.this.getListener().onTwoFactorInformationLoaded(AccountSettingsDataFragment.this.getTwoFactorInfo());
                        }
                    }
                },
                new OnWebServiceErrorListener() {
                    @Override public void onWebServiceError(WebServiceFailedException wsfe) {
                        AccountSettingsDataFragment.setTwoFactorLoaded(AccountSettingsDataFragment.this, true);
                        if (AccountSettingsDataFragment.this.getListener() != null) {
                            AccountSettingsDataFragment.this.getListener().onTwoFactorInformationLoaded(null);
                        }
                    }
                });
    }

    /**
     * Returns the two factor information loaded
     */
    static IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInfo(AccountSettingsDataFragment fragment) {
        return fragment.twoFactorInfo;
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of {@link AccountSettingsDataFragment}.
     */
    public static AccountSettingsDataFragment newInstance() {
        return new AccountSettingsDataFragment();
    }

    /**
     * The hosting activity has to implement DataListener; any other host fails fast at attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof DataListener)) {
            throw new ClassCastException(context.toString() + " must implement " + DataListener.class.getName());
        }

        listener = (DataListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained, so loadData runs only once across configuration changes and
        // the loaded data survives activity recreation.
        setRetainInstance(true);
        loadData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void clearRestrictedToken(){
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider
                .getDefaultInstance()
                .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponentAPI != null){
            authenticationComponentAPI.removeRestrictedAccessTokenFromDevice(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        }
    }

    /**
     * Marks the device as having PNs on/off
     */
    public void togglePushNotifications() {
        // A null device means this device is not registered with the account, so the first toggle
        // adopts ThisDevice and turns notifications on.
        if (device == null) {
            device = ThisDevice.getDevice();
            device.setPnStatus(Device.PnStatus.ON);
        } else if (device.getPnStatus() == Device.PnStatus.ON) {
            device.setPnStatus(Device.PnStatus.OFF);
        } else {
            device.setPnStatus(Device.PnStatus.ON);
        }

        // The new status is saved every time, so the stored status always matches the device
        // object.
        Device.savePnStatus(device.getPnStatus());
    }

    /**
     * Returns the loaded preferences of the user
     */
    @Nullable
    public GetPatientPreferencesResponse getPreferences() {
        return preferences;
    }

    /**
     * Returns the list of other devices
     */
    @NonNull
    public List getOtherDevices() {
        return otherDevices;
    }

    /**
     * Gets a reference to the current device, falling back to this device.
     */
    public Device getDevice() {
        // This lazily falls back to ThisDevice, so unlike the static getDevice it never returns
        // null, assuming ThisDevice.getDevice never does.
        if (device == null) {
            device = ThisDevice.getDevice();
        }
        return device;
    }

    /**
     * Returns the two factor information loaded
     */
    @Nullable
    public IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInfo() {
        return twoFactorInfo;
    }

    /**
     * Gets the {@link DataListener} for this fragment.
     *
     * @return The {@link DataListener} for this fragment.
     */
    private DataListener getListener() {
        return listener;
    }

    /**
     * Gets whether or not all of the data has been loaded
     */
    public boolean isDataLoaded() {
        // This is true only when all three parts are finished, or not needed, whether they
        // succeeded or failed.
        return isDevicesLoaded() && isPreferencesLoaded() && isTwoFactorLoaded();
    }

    public boolean isPreferencesLoaded() {
        // Preferences that are neither shown nor available are never requested, so they count as
        // loaded.
        return (!DeviceRegistrationUtil.shouldShowPreferences() && !DeviceRegistrationUtil.isPreferencesAvailable()) || preferencesLoaded;
    }

    static void setPreferences(AccountSettingsDataFragment fragment, GetPatientPreferencesResponse response) {
        fragment.preferences = response;
    }

    static void setPreferencesLoaded(AccountSettingsDataFragment fragment, boolean preferencesLoaded) {
        fragment.preferencesLoaded = preferencesLoaded;
    }

    public boolean isDevicesLoaded() {
        return devicesLoaded;
    }

    static void setDevicesLoaded(AccountSettingsDataFragment fragment, boolean devicesLoaded) {
        fragment.devicesLoaded = devicesLoaded;
    }

    public boolean isTwoFactorLoaded() {
        IAuthenticationComponentAPI component = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        UserContext context = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getAuthenticateResponse());
        // The context is not null-checked here, unlike loadData.
        if (!component.supportsTwoFactorOptIn(context)) {
            return true;
        }
        else return twoFactorLoaded;
    }
    static void setTwoFactorLoaded(AccountSettingsDataFragment fragment, boolean twoFactorLoaded) {
        fragment.twoFactorLoaded = twoFactorLoaded;
    }

    static void setDevice(AccountSettingsDataFragment fragment, Device device) {
        fragment.device = device;
    }

    static void setTwoFactorInfo(AccountSettingsDataFragment fragment, IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInfo) {
        fragment.twoFactorInfo = twoFactorInfo;
    }

    /**
     * Resets all user data and causes a reload from the web service
     */
    public void reset() {
        // Resetting is ignored while a load is still in progress, which avoids starting
        // overlapping requests and filling the lists twice.
        if (!isDataLoaded()) return;

        device = null;
        // A fresh list is created rather than cleared, so any list reference handed out earlier
        // keeps its old contents.
        otherDevices = new ArrayList<Device>();
        devicesLoaded = false;
        preferences = null;
        preferencesLoaded = false;
        twoFactorInfo = null;
        twoFactorLoaded = false;

        loadData();
    }

    /**
     * Removes all devices from the list and clears the stored login data.
     */
    public void clearDevices() {
        otherDevices.clear();
        device = null;
        // Clearing devices also turns push notifications off and removes the stored secondary
        // login data and the restricted token.
        Device.savePnStatus(Device.PnStatus.OFF);
        Optional.ofNullable(getContext())
                .ifPresent(SecondaryLoginUtil::clearAllLoginData);
        clearRestrictedToken();
    }

    /**
     * Removes the specified device from this list
     */
    public void removeDevice(Device device) {
        // Removing this device is treated as unregistering it: push notifications go off and the
        // stored login data is cleared.
        if (device.equals(ThisDevice.getDevice())) {
            this.device = null;
            device.setPnStatus(Device.PnStatus.OFF);
            Device.savePnStatus(Device.PnStatus.OFF);
            Optional.ofNullable(getContext())
                    .ifPresent(SecondaryLoginUtil::clearAllLoginData);
            clearRestrictedToken();
        } else {
            // Remove in reverse so that the remaining indices stay valid
            for (int i = otherDevices.size() - 1; i >= 0; i--) {
                if (device.equals(otherDevices.get(i))) {
                    otherDevices.remove(i);
                }
            }
        }
    }

    /**
     * Ensures that a device is always set, falling back to this device
     */
    public void ensureDevice() {
        // Same fallback as getDevice, without returning the value.
        if (device == null) {
            device = ThisDevice.getDevice();
        }
    }
}
