package epic.mychart.android.library.utilities;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.IPEUser;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.sharedmodel.Department;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * LocationUtil class to handle location permissions and arrival prerequisites.
 */
public class LocationUtil {

    /**
     * Each value is the first unmet prerequisite found by getLocationPermissionStatus, which
     * checks them in a fixed order.
     */
    public enum LocationPermissionStatus {
        /** Permissions, location services enabled and prerequisites are suitable */
        ALL_PREREQUISITE_MET,
        /** GENERAL and BACKGROUND location are missing */
        MISSING_MULTIPLE_LOCATION_PERMISSIONS,
        /** Background location is missing */
        MISSING_BACKGROUND_LOCATION_PERMISSION,
        /** Precise location is missing for Android 12 +*/
        MISSING_PRECISE_LOCATION_PERMISSION,
        /** General location is missing for pre-Android 12 */
        MISSING_GENERAL_LOCATION_PERMISSION,
        /** Device location services are not turned on*/
        MISSING_LOCATION_SERVICE
    }

    /**
     * Returns whether arrival related permissions are granted.
     * @param context Context
     * @return boolean
     */
    public static boolean hasArrivalPermissions(Context context) {
        // Without Bluetooth beacons no extra arrival permissions apply, so this is always true.
        if (!Session.isUsingBluetoothBeacons()) {
            return true;
        }

        // Bluetooth permission is checked first. Exact-alarm ability is also required here, not
        // only in isArrivalReady.
        return PermissionUtil.hasAllPermissions(context, PermissionGroup.BLUETOOTH)
                && isBluetoothEnabled(context)
                && canScheduleAlarms(context);
    }

    /**
     * Returns whether the arrival prerequisites are met.
     * @param context
     * @return boolean
     */
    public static boolean isArrivalReady(Context context) {
        return getLocationPermissionStatus(context) == LocationPermissionStatus.ALL_PREREQUISITE_MET
                && canScheduleAlarms(context);
    }

    /**
     * Public method to get the current status of the Arrival Feature
     * @return ArrivalFeatureStatus object that contains the status of the arrival feature
     */
    public static ArrivalFeatureStatus getArrivalFeatureStatus() {
        // An enabled arrival setting wins regardless of the location setting.
        if (isArrivalSettingOn()) { // User has accepted arrival and it is enabled
            return ArrivalFeatureStatus.FEATURE_ENABLED;
        } else if (isLocationSettingOn()) { // User has met location prerequisites
            String arrivalSettingKey;

            // The key choice by SDK level must match the one used in setArrivalSetting, or a
            // stored value would not be found.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // SDK Version 29+
                arrivalSettingKey = StreamUtils.getArrivalSettingKey();
            } else {
                arrivalSettingKey = StreamUtils.getArrivalSettingKeyLegacy();
            }

            // A stored false is told apart from a never-stored value: stored means the user turned
            // it off, absent means they declined.
            if (AppPreferences.hasPreference(arrivalSettingKey)) {
                // An arrival setting is stored but it is turned off
                return ArrivalFeatureStatus.FEATURE_USER_DISABLED;
            } else { // No arrival setting is stored
                return ArrivalFeatureStatus.FEATURE_DECLINED;
            }

        } else {
            // User has not accepted location EULA
            return ArrivalFeatureStatus.FEATURE_NOT_SETUP;
        }
    }

    /**
     * Enum for each possible state of the Arrival feature
     */
    public enum ArrivalFeatureStatus {
        /**
         * Never returned by getArrivalFeatureStatus. The explicit ints are what getValue exposes
         * and do not depend on declaration order.
         */
        FEATURE_UNKNOWN(0), // The status of feature is unknown
        FEATURE_NOT_SETUP(1), // User has not accepted the location EULA
        FEATURE_DECLINED(2), // User has declined arrival
        FEATURE_USER_DISABLED(3), // User has accepted EULA but is turned off
        FEATURE_ENABLED(4); // Arrival is ready and working

        private int _value;

        ArrivalFeatureStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    public static LocationPermissionStatus getLocationPermissionStatus(Context context) {
        boolean hasBackgroundLocationPermission = PermissionUtil.hasAllPermissions(context, PermissionGroup.BACKGROUND_LOCATION);
        boolean hasLocationPermission = PermissionUtil.hasAllPermissions(context, PermissionGroup.LOCATION);

        // Order matters here. Both missing is reported before either one alone, and background
        // before general location.
        if (!hasBackgroundLocationPermission && !hasLocationPermission) {
            return LocationPermissionStatus.MISSING_MULTIPLE_LOCATION_PERMISSIONS;
        } else if (!hasBackgroundLocationPermission) {
            return LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION;
        } else if (!hasLocationPermission) {
            // Precise location on pre Android 12 uses general location permission in the settings screen since there is no precise location toggle
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION :
                    LocationPermissionStatus.MISSING_GENERAL_LOCATION_PERMISSION;
        } else if (!com.brivitra.patientengagement.core.utilities.LocationUtil.isLocationEnabled(context)) {
            return LocationPermissionStatus.MISSING_LOCATION_SERVICE;
        } else {
            return LocationPermissionStatus.ALL_PREREQUISITE_MET;
        }
    }

    /**
     * Utility method to check for ability to schedule alarms
     * @return boolean
     */
    public static boolean canScheduleAlarms(Context context) {
        // Before Android 12 exact alarms need no grant, so this is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ((AlarmManager)(context.getSystemService(Context.ALARM_SERVICE))).canScheduleExactAlarms();
    }

    /**
     * A util method to get the status of this app's "location" setting
     * @return Whether the user has met location prerequisites
     */
    public static boolean isLocationSettingOn() {
        String locationSettingKey;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            locationSettingKey = StreamUtils.getLocationSettingKey();
        } else {
            locationSettingKey = StreamUtils.getLocationSettingKeyLegacy();
        }
        // An unset key counts as off.
        return AppPreferences.getBooleanOrDefault(locationSettingKey, false);
    }

    /**
     *
     * @return boolean on whether this patient can use the arrival feature
     */
    public static boolean canUseArrivalFeature(Context context) {
        // A null context always gives false instead of being passed to the checks below.
        if (context == null) {
            return false;
        }
        // All three must hold: user consent, location and alarm readiness, and beacon permissions
        // when beacons are used.
        return isArrivalSettingOn() && isArrivalReady(context) && hasArrivalPermissions(context);
    }

    /**
     * A util method to get the status of this app's "arrival" setting
     * @return Whether the user has consented to use the arrival feature
     */
    public static boolean isArrivalSettingOn() {
        String arrivalSettingKey;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // SDK Version 29+
            arrivalSettingKey = StreamUtils.getArrivalSettingKey();
        } else {
            arrivalSettingKey = StreamUtils.getArrivalSettingKeyLegacy();
        }

        return AppPreferences.getBooleanOrDefault(arrivalSettingKey, false);
    }

    /**
     * Check if there is any arrival eligible patient
     * @return True if there is arrival eligible patients, otherwise false
     */
    public static boolean hasArrivalEligiblePatient() {
        // Stops at the first eligible patient access.
        for (PatientAccess access : (List<PatientAccess>) Session.getPatientAccesses()) {
            if (isAccessArrivalEligible(access)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the input patient access is arrival eligible
     * @param access Input patient access
     * @return True if the input is arrival eligible, otherwise false
     */
    public static boolean isAccessArrivalEligible(PatientAccess access) {
        return isAccessEligible(access, Session.getAuthenticateResponse());
    }

    /**
     * Check if the input patient access is eligible with the provided arrival feature prerequisites.
     * @param access Patient access
     * @param user the current user
     * @return True if the input access matches the specified prerequisites. Otherwise, it returns false.
     *         If the patient access is null, it returns false.
     */
    public static boolean isAccessEligible(PatientAccess access, IPEUser user) {
        if (access == null || user == null) {
            return false;
        }

        // Proxy-restricted users are never eligible, whatever the patient's account flags.
        if (user.isRestrictedToProxySubjectAccess()) {
            // Not available for proxy login
            return false;
        }

        // Both keys must be enabled for this patient index.
        return Session.isAccountAt("GEOLOCATIONSELFARRIVAL", access.getPatientIndex()) &&
            Session.isAccountAt("APPTREVIEW", access.getPatientIndex());
    }

    /**
     * @param context Context
     * @return True if the bluetooth permissions are granted and a bluetooth adapter exists on the device.
     * Otherwise, it returns false.
     */
    public static boolean isBluetoothAvailable(Context context) {
        // Permission is checked first, so the adapter is never queried without the Bluetooth
        // permissions.
        if (!PermissionUtil.hasAllPermissions(context, PermissionGroup.BLUETOOTH_ALL)) {
            return false;
        }
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * @param context Context
     * @return True if the bluetooth permissions are granted and the bluetooth adapter exists and is enabled.
     *         Otherwise, it returns false.
     */
    public static boolean isBluetoothEnabled(Context context) {
        if (!PermissionUtil.hasAllPermissions(context, PermissionGroup.BLUETOOTH_ALL)) {
            return false;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Check if the input appointment is eligible to be monitored for arrival
     * @param appt Input appointment
     * @return True if the appointment is arrival eligible, otherwise false
     */
    public static boolean isEligibleForArrivalMonitoring(Appointment appt) {
        // The checks run cheapest and most decisive first. Any single failure makes the
        // appointment ineligible.
        if (appt.hasComponentAppointments()) {
            return false;
        }

        // Utilizing the Department Check-In Status flag
        if (appt.isAppointmentArrivalDisabled()) {
            return false;
        }

        // Arrival status already captured
        if (appt.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT) {
            return false;
        }

        // Appointment doesn't allow self arrival
        if (appt.getSelfArrivalMechanism() != 0) {
            return false;
        }

        // Telemedicine visit
        if (appt.isTelemedicine()) {
            return false;
        }

        // The appointment is an external appt
        if (Session.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) &&
                appt.getPrimaryOrganizationInfo().isExternal()) {
            return false;
        }

        // Appointment Time is "all day" and has no time. Self arrival is predicated on the appointment having a time.
        if (appt.isTimeTbd() || appt.isTimeNull()) {
            return false;
        }

        // Appointment doesn't have location/address information
        if (!hasAppointmentCoordinates(appt) && !hasAppointmentLocation(appt)) {
            return false;
        }

        // Make sure these appointments have adjusted date times
        if (appt.getAdjustedDateTime() == null) {
            // Checked before the arrival window and schedulable date, which are both derived from
            // the adjusted date time.
            return false;
        }

        // Appointment's arrival period has passed
        if (appt.getArrivalWindowEnd().before(Calendar.getInstance().getTime())) {
            return false;
        }

        // Eligible if the appointment is before the latest schedulable date or currently in the arrival window
        Date latestSchedulableDate = AppointmentService.getLatestSchedulableDate();

        // User index 0 is used here only to evaluate the arrival window.
        MonitoredForArrivalAppointment monitoredAppt = new MonitoredForArrivalAppointment(appt, 0);
        // Either condition is enough: before the latest schedulable date, or already inside the
        // arrival window.
        return appt.getAdjustedDateTime().before(latestSchedulableDate) || monitoredAppt.isInArrivalWindow();
    }

    /**
     * Returns whether or not the passed-in appointment is in the list of appointments being monitored for arrival.
     */
    public static boolean isMonitoredForArrival(Appointment appt, Context context) {
        // Composite appointments shouldn't have their geofences updated.
        if (appt.hasComponentAppointments()) {
            return false;
        }

        MonitoredForArrivalAppointment originalValues = AppointmentArrivalMonitoringManager.getCurrentAppointment(context);
        if (originalValues == null) {
            // Appointment wasn't being monitored
            return false;
        }

        // Built with the current user index so its fields are comparable to the stored monitored
        // appointment.
        MonitoredForArrivalAppointment newValues = new MonitoredForArrivalAppointment(appt, Session.getCurrentUserIndex());

        // Make sure it is the same appt.
        if (!originalValues.getCsn().equals(newValues.getCsn())) {
            return false;
        }

        // Start dates should always match.
        if (!originalValues.getAppointmentStartTime().equals(newValues.getAppointmentStartTime())) {
            return false;
        }

        // If the monitored appointment has coordinates, both should have them and they should match.
        if (hasMonitoredCoordinates(originalValues)) {
            if (newValues.getGeofence() == null || originalValues.getGeofence() == null) {
                return false;
            }
            // If the coordinates match, this is the appointment we're looking for.
            double originalLat = originalValues.getGeofence().getLatitude();
            double originalLng = originalValues.getGeofence().getLongitude();
            double newLat = newValues.getGeofence().getLatitude();
            double newLng = newValues.getGeofence().getLongitude();
            // Exact double comparison, so any change in coordinates counts as a different
            // appointment.
            return originalLat == newLat && originalLng == newLng;
        }

        // If we don't have coordinates, we MUST have an iBeaconId, so if we don't, this doesn't match the appt.
        if (!hasAppointmentAddress(originalValues)) {
            return false;
        }

        // We just need to check UUID, major, and minor
        String existingBeaconId = originalValues.getIBeaconUuid();
        String newBeaconId = newValues.getIBeaconUuid();
        if (StringValidator.isEmpty(existingBeaconId)) {
            return false;
        }
        if (StringValidator.isEmpty(newBeaconId)) {
            return false;
        }
        // The UUID comparison ignores case.
        if (!existingBeaconId.equalsIgnoreCase(newBeaconId)) {
            return false;
        }
        String existingBeaconMajor = originalValues.getIBeaconMajor();
        String newBeaconMajor = newValues.getIBeaconMajor();
        // Matching UUIDs with no major on either side count as a match without looking at minor.
        if (StringValidator.isEmpty(existingBeaconMajor) && StringValidator.isEmpty(newBeaconMajor)) {
            return true;
        }
        // A stored major that the new values lack means the beacon no longer matches.
        if (!StringValidator.isEmpty(existingBeaconMajor) && StringValidator.isEmpty(newBeaconMajor)) {
            return false;
        }
        // A stored appointment without a major places no constraint, so any new major matches.
        if (StringValidator.isEmpty(existingBeaconMajor) && !StringValidator.isEmpty(newBeaconMajor)) {
            return true;
        }
        if (!existingBeaconMajor.equalsIgnoreCase(newBeaconMajor)) {
            return false;
        }
        String existingBeaconMinor = originalValues.getIBeaconMinor();
        String newBeaconMinor = newValues.getIBeaconMinor();
        // Minor follows the same rules as major: an empty stored value matches anything, while an
        // empty new value fails against a stored one.
        if (StringValidator.isEmpty(existingBeaconMinor) && StringValidator.isEmpty(newBeaconMinor)) {
            return true;
        }
        if (!StringValidator.isEmpty(existingBeaconMinor) && StringValidator.isEmpty(newBeaconMinor)) {
            return false;
        }
        if (StringValidator.isEmpty(existingBeaconMinor) && !StringValidator.isEmpty(newBeaconMinor)) {
            return true;
        }
        return existingBeaconMinor.equalsIgnoreCase(newBeaconMinor);
    }

    public static void setArrivalSetting(boolean value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // SDK Version 29+
            // The key must match the one read in isArrivalSettingOn for this SDK level.
            AppPreferences.putBoolean(StreamUtils.getArrivalSettingKey(), value);
        } else {
            AppPreferences.putBoolean(StreamUtils.getArrivalSettingKeyLegacy(), value);
        }
    }

    /*
     * Function that will enable the user's location arrival setting. Requires the user to have enabled location permissions already.
     */
    public static void enableLocationSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // SDK Version 29+
            // This only ever sets true. Location permissions are expected to be granted already.
            AppPreferences.putBoolean(StreamUtils.getLocationSettingKey(), true);
        } else {
            AppPreferences.putBoolean(StreamUtils.getLocationSettingKeyLegacy(), true);
        }
    }

    /*
     * Methods to determine the correct mechanism of appointment location
     */

    /**
     * Check if the input appointment has address information to associate with it
     * @param appt Input appointment
     * @return True if the input appointment's primary department has an address; otherwise, false
     */
    public static boolean hasAppointmentLocation(Appointment appt) {
        // Don't show department information if department visible hidden flag is set
        if (appt.isGeolocationAppointmentArrivalExcluded()) {
            // When this flag is set, the department address is never used.
            return false;
        }

        // A null department or an empty address both count as having no location.
        return (appt.getPrimaryDepartment() != null && appt.getPrimaryDepartment().getAddress() != null
                && !StringValidator.isEmpty(appt.getPrimaryDepartment().getAddress().toString()));
    }

    /**
     * Get if the appointment has an address (UUID)
     * @param appt Appointment
     * @return boolean
     */
    public static boolean hasAppointmentAddress(MonitoredForArrivalAppointment appt) {
        return !StringValidator.isEmpty(appt.getIBeaconUuid());
    }

    /**
     * Get if the appointment has coordinates (Latitude and Longitude non-zero)
     * @param appt Appointment
     * @return boolean
     */
    public static boolean hasAppointmentCoordinates(Appointment appt) {
        // Don't use coordinates if they are flagged as hidden
        if (appt.isTelemedicineOrHomeVisit()) {
            return false;
        }

        if (appt.getLatLng() == null) {
            return false;
        }

        // Only (0, 0) counts as missing. For example, (0, 45.2) still counts as coordinates.
        if (appt.getLatLng().latitude != 0 || appt.getLatLng().longitude != 0) {
            return true;
        }

        return false;
    }

    /**
     * Get if the monitored appointment has a geofence with a center and non-zero coordinates
     * @param appt Appointment
     * @return boolean
     */
    public static boolean hasMonitoredCoordinates(MonitoredForArrivalAppointment appt) {
        // The geofence needs a center, and its coordinates must not both be zero.
        if (appt.getGeofence() != null && appt.getGeofence().getCenter() != null &&
                (appt.getGeofence().getLatitude() != 0 || appt.getGeofence().getLongitude() != 0)) {
            return true;
        }

        return false;
    }

    //region Names callers use
    /**
     * An appointment is watched by beacon when beacons are in use and its department has a beacon
     * (a UUID) and is not excluded from beacon arrival.
     */
    public static boolean isBeaconEligible(Appointment appt) {
        if (appt == null || !Session.isUsingBluetoothBeacons()) {
            return false;
        }
        Department department = appt.getPrimaryDepartment();
        return department != null && !department.isBeaconsAppointmentArrivalExcluded()
                && !StringValidator.isEmpty(department.getIbeaconUuid());
    }

    /**
     * An appointment is watched by geofence when it has coordinates and its department is not
     * excluded from geolocation arrival.
     */
    public static boolean isGeofenceEligible(Appointment appt) {
        if (appt == null || !hasAppointmentCoordinates(appt)) {
            return false;
        }
        Department department = appt.getPrimaryDepartment();
        return department == null || !department.isGeolocationAppointmentArrivalExcluded();
    }

    public static boolean usesBluetoothMonitoring(Appointment appt) {
        return isBeaconEligible(appt);
    }

    public static boolean usesGeoMonitoring(Appointment appt) {
        return !isBeaconEligible(appt) && isGeofenceEligible(appt);
    }

    public static boolean isAppointmentEligible(Appointment appt) {
        return isEligibleForArrivalMonitoring(appt);
    }

    /** A monitored appointment is watched by beacon when it has a beacon UUID. */
    public static boolean isBeaconMonitored(MonitoredForArrivalAppointment appt) {
        return appt != null && hasAppointmentAddress(appt);
    }

    /** A monitored appointment is watched by geofence when it has a geofence with coordinates. */
    public static boolean isGeofenceMonitored(MonitoredForArrivalAppointment appt) {
        return appt != null && hasMonitoredCoordinates(appt);
    }

    public static boolean isBeaconAppointment(MonitoredForArrivalAppointment appt) {
        return isBeaconMonitored(appt);
    }

    public static boolean isIBeaconEnabled(MonitoredForArrivalAppointment appt) {
        return isBeaconMonitored(appt);
    }

    public static boolean isGeofenceAppointment(MonitoredForArrivalAppointment appt) {
        return isGeofenceMonitored(appt);
    }

    public static boolean isGeofenceEnabled(MonitoredForArrivalAppointment appt) {
        return isGeofenceMonitored(appt);
    }

    public static boolean isGeofenceArrival(MonitoredForArrivalAppointment appt) {
        return isGeofenceMonitored(appt);
    }

    /** The user agreed to arrival and every prerequisite is met. */
    public static boolean isArrivalMonitoringEnabled(Context context) {
        return canUseArrivalFeature(context);
    }

    /** The user's arrival switch (see {@link #isArrivalSettingOn()}). */
    public static boolean isAppointmentArrivalEnabled() {
        return isArrivalSettingOn();
    }

    public static boolean isFeatureSettingEnabled() {
        return isArrivalSettingOn();
    }

    public static boolean isMonitoringEnabled() {
        return isArrivalSettingOn();
    }

    public static void setArrivalMonitoringEnabled(boolean enabled) {
        setArrivalSetting(enabled);
    }

    public static void setAppointmentArrivalEnabled(boolean enabled) {
        setArrivalSetting(enabled);
    }

    public static void setArrivalUserEnabled(boolean enabled) {
        setArrivalSetting(enabled);
    }

    /** The arrival onboarding counts as shown once it has been on the screen (see refreshLocationState) or the location prerequisites were accepted. */
    public static boolean hasShownOnboarding() {
        return isLocationSettingOn() || AppPreferences.getBooleanOrDefault(StreamUtils.getLocationSettingKey() + "#onboardingShown", false);
    }

    public static boolean shouldSkipOnboarding() {
        return hasShownOnboarding();
    }

    /**
     * Brings the stored location prerequisite up to date: once the app holds location
     * permission (for example after the user returns from system settings) it counts as met.
     */
    public static void refreshLocationState() {
        // The onboarding calls this when it shows.
        AppPreferences.putBoolean(StreamUtils.getLocationSettingKey() + "#onboardingShown", true);
        Context context = MyChartManager.applicationContext;
        if (context != null && hasLocationPermission(context)) {
            enableLocationSetting();
        }
    }

    public static boolean supportsBluetoothBeacons(Context context) {
        return isBluetoothAvailable(context);
    }

    /** Whether the device is protected by a PIN, pattern, password or biometric. */
    public static boolean hasDeviceSecurity() {
        Context context = MyChartManager.applicationContext;
        if (context == null) {
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }

    public static boolean hasLocationPermission(Context context) {
        return PermissionUtil.hasAllPermissions(context, PermissionGroup.LOCATION);
    }

    public static boolean hasFineLocationPermission(Context context) {
        return PermissionUtil.hasAllPermissions(context, PermissionGroup.LOCATION);
    }

    public static boolean hasBackgroundLocationPermission(Context context) {
        return PermissionUtil.hasAllPermissions(context, PermissionGroup.BACKGROUND_LOCATION);
    }

    public static boolean hasArrivalAccess(PatientAccess access) {
        return isAccessArrivalEligible(access);
    }

    public static boolean isGeoMonitoringSupported(PatientAccess access) {
        return isAccessArrivalEligible(access);
    }

    public static boolean canScheduleExactAlarms(Context context) {
        return canScheduleAlarms(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasAddress(Appointment appt) {
        return hasAppointmentLocation(appt);
    }

    public static boolean hasCoordinates(Appointment appt) {
        return hasAppointmentCoordinates(appt);
    }

    /** Whether some app can show places on a map. */
    public static boolean isMapsAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=0,0"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Whether some app can show this appointment's place: its coordinates, else its address. */
    public static boolean canOpenMap(Appointment appt, Context context) {
        Uri uri = getMapUri(appt);
        return uri != null && new Intent(Intent.ACTION_VIEW, uri).resolveActivity(context.getPackageManager()) != null;
    }

    /** A geo: URI of the appointment's coordinates, else of its department's address; null if neither. */
    public static Uri getMapUri(Appointment appt) {
        if (hasAppointmentCoordinates(appt)) {
            return Uri.parse("geo:0,0?q=" + appt.getLatLng().latitude + "," + appt.getLatLng().longitude);
        }
        if (hasAppointmentLocation(appt)) {
            return Uri.parse("geo:0,0?q=" + Uri.encode(String.valueOf(appt.getPrimaryDepartment().getAddress())));
        }
        return null;
    }
    //endregion
}
