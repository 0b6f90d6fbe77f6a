/*
 * Supplies the localized strings and small yes/no checks for an appointment-arrival permissions
 * screen covering location, background location, precise location, Bluetooth and exact alarms. The
 * checks combine the OS version (many are gated on Android 12, S), whether exact alarms are
 * enabled, the given LocationPermissionStatus and live PermissionUtil queries. The text getters
 * resolve string resources, some formatted with the app name or with the localized "always" or
 * "while using" label, and some choosing wording by OS version or status. Learn-more texts join
 * their paragraphs with a blank line between them. Nothing is cached, so every call reads the
 * context and the build version again.
 */
package epic.mychart.android.library.location.fragments

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import epic.mychart.android.library.R
import epic.mychart.android.library.utilities.LocationUtil
import epic.mychart.android.library.utilities.LocationUtil.LocationPermissionStatus
import epic.mychart.android.library.utilities.PermissionUtil

/**
 * Static functions for getting locale-specific text and making small determinations about the permission state
 */
object ArrivalPermissionTexts {

    /**
     * Whether or not the user has satisfied [PermissionGroup.BACKGROUND_LOCATION] and we're in a
     * state where the background location permission is no longer relevant.
     *
     * @param context The context where we'll be checking for permissions.
     */
    fun isBackgroundLocationSatisfied(
        context: Context,
        isAlarmEnabled: Boolean,
        status: LocationPermissionStatus
    ): Boolean {

        // ALL_PREREQUISITE_MET returns true on any OS version. Otherwise the result is true only
        // on S or later, with exact alarms off and background location granted. For example, with
        // status MISSING_PRECISE_LOCATION_PERMISSION on Android 11 the result is false. With
        // alarms enabled and the status not met, both this and needsBackgroundLocationPermission
        // return false.
        return if (status == LocationPermissionStatus.ALL_PREREQUISITE_MET) {
            true
        } else {
            // the permission is only checked on Android 12 (S) and later
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isAlarmEnabled && PermissionUtil.hasPermission(context,
                PermissionGroup.BACKGROUND_LOCATION)
        }
    }

    /**
     * Whether or not the user needs to proactively act on the return and grant
     * for the [PermissionGroup.BACKGROUND_LOCATION]
     *
     * @param context The context where we'll be checking for permissions.
     */
    fun needsBackgroundLocationPermission(
        context: Context,
        isAlarmEnabled: Boolean,
        status: LocationPermissionStatus
    ): Boolean {
        // only on Android 12 (S) and later
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                status != LocationPermissionStatus.ALL_PREREQUISITE_MET &&
                !isAlarmEnabled &&
                !PermissionUtil.hasPermission(context, PermissionGroup.BACKGROUND_LOCATION)
    }

    /**
     * Whether or not the user has satisfied [PermissionGroup.LOCATION] and we're in a state where the location set or services are
     * relevant.
     *
     * @param context The context where we'll be checking for permissions.
     */
    fun isLocationPermissionSatisfied(
        context: Context,
        isAlarmEnabled: Boolean,
        status: LocationPermissionStatus
    ): Boolean {
        // Unlike the background check, ALL_PREREQUISITE_MET does not skip the version check here,
        // so below S this always returns false. Because && binds tighter than ||, the inner test
        // reads: status met, or (alarm off and LOCATION granted).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (status == LocationPermissionStatus.ALL_PREREQUISITE_MET ||
                        !isAlarmEnabled && PermissionUtil.hasPermission(context, PermissionGroup.LOCATION))
    }

    /**
     * If the [PermissionGroup.LOCATION] section is needed and being presented, whether we need to present the user with an option to grant the
     * [PermissionGroup.LOCATION] set or enable location turn on services.
     *
     * @param context The context where we'll be checking for permissions.
     */
    fun needsLocationPermission(
        context: Context,
        isAlarmEnabled: Boolean,
        status: LocationPermissionStatus
    ): Boolean {
        // only on Android 12 (S) and later
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                status != LocationPermissionStatus.ALL_PREREQUISITE_MET &&
                !isAlarmEnabled && !PermissionUtil.hasPermission(context, PermissionGroup.LOCATION)
    }

    /**
     *  Whether the user needs to enable precise location settings
     */
    fun needsPreciseLocationSettings(
        isAlarmEnabled: Boolean,
        status: LocationPermissionStatus
    ): Boolean {
        // The precise-location gate starts at Android 12 (S). A missing location service
        // hides it, because the service must be turned on first.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !isAlarmEnabled &&
                status != LocationPermissionStatus.ALL_PREREQUISITE_MET &&
                status != LocationPermissionStatus.MISSING_LOCATION_SERVICE
    }

    fun getBluetoothAccessibilityTitle(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_title_accessibility)
    }

    fun getBluetoothButtonText(context: Context): String {
        // If any permission in BLUETOOTH_ALL is missing, the permissions wording is used. The
        // later branches run only when all of them are held: the plain turn-on wording is chosen
        // if BLUETOOTH is granted or has already been requested, and the permissions wording
        // otherwise.
        return if (!PermissionUtil.hasAllPermissions(context, PermissionGroup.BLUETOOTH_ALL)) {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android_permissions)
        } else if (PermissionUtil.hasPermission(
                context,
                PermissionGroup.BLUETOOTH
            ) || PermissionUtil.hasRequestedPermission(
                context,
                PermissionGroup.BLUETOOTH
            )
        ) {
            // needs to enable setting
            context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android)
        } else {
            // needs to request permission
            context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android_permissions)
        }
    }

    fun getBluetoothConfirmationText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_confirmation_android)
    }

    fun getBluetoothLearnMoreText(context: Context): String {
        val appName = context.getString(R.string.app_name)
        // The first and third paragraphs are formatted with the app name; the second has no
        // arguments.
        val p1 = context.getString(
            R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p1,
            appName
        )
        val p2 = context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p2)
        val p3 = context.getString(
            R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p3,
            appName
        )

        // The three paragraphs are joined with two newlines, giving one blank line between each
        // pair.
        return TextUtils.join("\n\n", arrayOf(p1, p2, p3))
    }

    fun getBluetoothTitle(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_title)
    }

    fun getDeclineButtonText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_decline_button)
    }

    /**
     * missingItems is a code from 0 to 6 that picks an accessibility suffix; by resource name, 0
     * is location, Bluetooth and alarm, 1 is location and alarm, 2 is alarm and Bluetooth, 3 is
     * alarm, 4 is location and Bluetooth, 5 is Bluetooth and 6 is location. Any other value, such
     * as 7 or -1, returns the bare enable text.
     */
    fun getEnableButtonWithMissingItems(context: Context, missingItems: Int): String {
        // The suffix is appended directly to the enable-button text, with no separator added.
        val builder = StringBuilder(context.getString(R.string.wp_appointment_arrival_enable_button))
        when(missingItems) {
            0 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_bluetooth_alarm_missing),)
            1 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_alarm_missing),)
            2 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_alarm_bluetooth_missing),)
            3 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_alarm_missing),)
            4 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_bluetooth_missing),)
            5 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_bluetooth_missing),)
            6 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_missing),)
        }
        return builder.toString()
    }

    fun getEnableButtonText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_enable_button)
    }

    fun getExactAlarmButtonText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_exact_alarm_button_android)
    }

    fun getExactAlarmConfirmationText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_confirmation_android)
    }

    fun getExactAlarmLearnMoreText(context: Context): String {
        // Only the first paragraph is formatted with the app name.
        val p1 = context.getString(
            R.string.wp_appointment_arrival_permissions_activity_exact_alarm_learnmore_p1,
            context.getString(R.string.app_name)
        )
        val p2 = context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_learnmore_p2)

        return TextUtils.join("\n\n", arrayOf(p1, p2))
    }

    fun getExactAlarmTitle(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_title)
    }

    fun getLearnMoreButtonText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_learnmore_button)
    }

    fun getLocationButtonText(context: Context, status: LocationPermissionStatus): String {
        // The "always" label is resolved on every call, but only the pre-S branches for the two
        // multi-permission statuses use it.
        val always = context.getString(R.string.wp_permissions_location_Android_always)

        return when (status) {
            // MISSING_MULTIPLE_LOCATION_PERMISSIONS and MISSING_BACKGROUND_LOCATION_PERMISSION
            // produce identical text: the "all" wording on S or later, and otherwise the button
            // wording formatted with the "always" label.
            LocationPermissionStatus.MISSING_MULTIPLE_LOCATION_PERMISSIONS -> {
                // There's different text if we're on Android 12 or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_all_button_android)
                } else {
                    context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_always,
                        always
                    )
                }
            }
            LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION -> {
                // There's different text if we're on Android 12 or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_all_button_android)
                } else {
                    context.getString(
                        R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_always,
                        always
                    )
                }
            }
            LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION -> {
                context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_precise_button_android)
            }
            LocationPermissionStatus.MISSING_LOCATION_SERVICE -> {
                context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_service_button_android)
            }
            else -> {
                // Every status without its own case, including ALL_PREREQUISITE_MET, gets the
                // generic turn-on-location wording.
                context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android)
            }
        }
    }

    fun getLocationPreciseInstructions(context: Context): String {
        // The instructions are formatted with the localized "always" label.
        return context.getString(
            R.string.wp_appointment_arrival_permissions_activity_location_instructions_android_precise,
            context.getString(
                R.string.wp_permissions_location_Android_always
            )
        )
    }

    fun getLocationLearnMoreText(context: Context): String {
        val always = context.getString(R.string.wp_permissions_location_Android_always)
        val appName = context.getString(R.string.app_name)
        // There are three tiers for the first paragraph. S or later gets the precise wording, Q or
        // later gets the "always" wording, and older versions get a version without the label. For
        // example, Android 11 (API 30) takes the Q branch. The second paragraph is the same on
        // every version.
        val p1 = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getString(
                R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1_precise,
                always, appName
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getString(
                R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1_always,
                always, appName
            )
        } else {
            context.getString(
                R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1,
                appName
            )
        }

        val p2 = context.getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_p2, appName)
        return TextUtils.join("\n\n", arrayOf(p1, p2))
    }

    fun getLocationConfirmationText(context: Context): String {
        val always = context.getString(R.string.wp_permissions_location_Android_always)
        // From Q on, the confirmation includes the "always" label; before Q, a plain confirmation
        // is used.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getString(
                R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android_always,
                always
            )
        } else {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android)
        }
    }

    fun getLocationErrorText(context: Context): String {
        // The same "always"-formatted error text is returned on every OS version.
        return context.getString(
            R.string.wp_appointment_arrival_permissions_activity_location_error_android_always,
            context.getString(
                R.string.wp_permissions_location_Android_always
            )
        )
    }

    fun getLocationPreciseConfirmationText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android_precise)
    }

    fun getLocationPreciseConfirmationErrorText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_error_android_precise)
    }

    fun getLocationTitle(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_location_title_android)
    }

    fun getLocationWarningText(context: Context, status: LocationPermissionStatus): String {
        val whileUsing = context.getString(R.string.wp_permissions_location_Android_while_using)
        // The branches are checked in order, so on S or later the "all" warning wins whatever the
        // status. Below S, a missing background permission gets the warning formatted with the
        // "while using" label, and every other status gets the permission-denied warning.
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                context.getString(R.string.wp_appointment_arrival_permissions_activity_location_warning_android_all)
            status == LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION ->
                context.getString(R.string.wp_appointment_arrival_permissions_activity_location_warning_android, whileUsing)
            else -> context.getString(R.string.wp_appointment_arrival_permissions_activity_location_permission_denied_warning_android)
        }
    }

    fun getInstructionsText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_instructions)
    }

    fun getTitleText(context: Context): String {
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_title)
    }

    fun isLocationPrerequisiteMissing(status: LocationPermissionStatus): Boolean {
        // This is true for every status except ALL_PREREQUISITE_MET, with no OS-version or alarm
        // check.
        return status != LocationPermissionStatus.ALL_PREREQUISITE_MET
    }

    fun shouldShowLocationServicePrompt(isAlarmEnabled: Boolean, status: LocationPermissionStatus): Boolean {
        // This takes the same status and version conditions as needsPreciseLocationSettings but
        // requires exact alarms to be enabled, where that check requires them off. So on S or
        // later, for a status other than ALL_PREREQUISITE_MET and MISSING_LOCATION_SERVICE,
        // exactly one of the two is true, chosen by isAlarmEnabled.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            isAlarmEnabled &&
            status != LocationPermissionStatus.ALL_PREREQUISITE_MET &&
            status != LocationPermissionStatus.MISSING_LOCATION_SERVICE
    }

}
