package epic.mychart.android.library.utilities;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for interacting with the runtime permissions system
 */
public final class PermissionUtil
{
    private static final String REQUESTED_PREFIX = "epic.mychart.utilities.PermissionUtil#requested_";

    // Private constructor to prevent instances
    private PermissionUtil()
    {
        return;
    }

    // Package-level access to the settings prompt for the permission request handlers
    static void showSettingsDialog(final Context ctx, @StringRes int promptTitleRes, @StringRes int promptMessageRes, @StringRes int allowResId, @StringRes int cancelResId, boolean showSettings, final PermissionCallback2 callback)
    {
        showSettingsPrompt(ctx, promptTitleRes, promptMessageRes, allowResId, cancelResId, showSettings, callback);
    }

    // Package-level access to the rationale check for the permission request handlers
    static boolean shouldShowRationale(MyChartActivity activity, String[] permissions)
    {
        return anyShouldShowRationale(activity, permissions);
    }

    /**
     * Requests only the group's permissions that aren't granted yet. The never-ask-again option is
     * always off on this path.
     */
    public static void requestGroup(final MyChartActivity act, PermissionGroup permissionGroup, @StringRes int promptTitleRes, @StringRes int promptMessageRes, DeniedPermissionBehaviorEnum deniedBehavior, @StringRes int deniedTitleRes, @StringRes int deniedMessageRes, @StringRes int allowAccessButtonRes, @StringRes int cancelButtonRes, PermissionCallback2 callback)
    {
        requestPermissions(act, permissionGroup.getPermissions(), promptTitleRes, promptMessageRes, deniedBehavior, deniedTitleRes, deniedMessageRes, allowAccessButtonRes, cancelButtonRes, false, callback);
    }

    @SuppressWarnings("SameParameterValue")
    public static void requestGroupWithOption(final MyChartActivity act, PermissionGroup permissionGroup, @StringRes int promptTitleRes, @StringRes int promptMessageRes, DeniedPermissionBehaviorEnum deniedBehavior, @StringRes int deniedTitleRes, @StringRes int deniedMessageRes, @StringRes int allowAccessButtonRes, @StringRes int cancelButtonRes, boolean showNeverAskAgainOption, PermissionCallback2 callback)
    {
        requestPermissions(act, permissionGroup.getPermissions(), promptTitleRes, promptMessageRes, deniedBehavior, deniedTitleRes, deniedMessageRes, allowAccessButtonRes, cancelButtonRes, showNeverAskAgainOption, callback);
    }

    /**
     * Uses the default settings and cancel button texts. They serve both the rationale dialog and
     * the settings prompt.
     */
    public static void requestGroupWithDefaults(final MyChartActivity act, PermissionGroup permissionGroup, @StringRes int promptTitleRes, @StringRes int promptMessageRes, DeniedPermissionBehaviorEnum deniedBehavior, @StringRes int deniedTitleRes, @StringRes int deniedMessageRes, PermissionCallback2 callback)
    {
        requestGroup(act, permissionGroup, promptTitleRes, promptMessageRes, deniedBehavior, deniedTitleRes, deniedMessageRes, R.string.wp_utils_permission_set_permissions, R.string.wp_utils_permission_nevermind, callback);
    }

    @SuppressWarnings("SameParameterValue")
    public static void requestGroupWithDefaultsOption(final MyChartActivity act, PermissionGroup permissionGroup, @StringRes int promptTitleRes, @StringRes int promptMessageRes, DeniedPermissionBehaviorEnum deniedBehavior, @StringRes int deniedTitleRes, @StringRes int deniedMessageRes, boolean showNeverAskAgainOption, PermissionCallback2 callback)
    {
        requestGroupWithOption(act, permissionGroup, promptTitleRes, promptMessageRes, deniedBehavior, deniedTitleRes, deniedMessageRes, R.string.wp_utils_permission_set_permissions, R.string.wp_utils_permission_nevermind, showNeverAskAgainOption, callback);
    }

    public static void requestGroupWithBehavior(final MyChartActivity act, PermissionGroup permissionGroup, DeniedPermissionBehaviorEnum deniedBehavior, @StringRes int deniedTitleRes, @StringRes int deniedMessageRes, PermissionCallback2 callback)
    {
        // Zero rationale resources mean no rationale dialog is shown, so declining the disclosure
        // goes straight to the system request.
        requestGroupWithDefaults(act, permissionGroup, 0, 0, deniedBehavior, deniedTitleRes, deniedMessageRes, callback);
    }

    @SuppressWarnings("SameParameterValue")
    public static void requestGroupWithBehaviorOption(final MyChartActivity act, PermissionGroup permissionGroup, DeniedPermissionBehaviorEnum deniedBehavior, @StringRes int deniedTitleRes, @StringRes int deniedMessageRes, boolean showNeverAskAgainOption, PermissionCallback2 callback)
    {
        requestGroupWithDefaultsOption(act, permissionGroup, 0, 0, deniedBehavior, deniedTitleRes, deniedMessageRes, showNeverAskAgainOption, callback);
    }

    public static void requestGroupWithDefaultBehavior(final MyChartActivity act, PermissionGroup permissionGroup, PermissionCallback2 callback)
    {
        // With NEVER_SHOW_ERROR and no denied texts, a denial never opens the settings prompt; the
        // caller gets onCancelled instead.
        requestGroupWithDefaults(act, permissionGroup, 0, 0, DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR, 0, 0, callback);
    }

    /**
     * Filters out granted permissions and hands the rest to the prominent disclosures. The rest of
     * the flow runs in ProminentDisclosureHandler and its callbacks.
     */
    private static void requestPermissions(final MyChartActivity act, final String[] requestedPermissions,
                                          final @StringRes int rationaleTitleRes, final @StringRes int rationaleMessageRes,
                                          final DeniedPermissionBehaviorEnum deniedBehavior, final @StringRes int deniedTitleRes, final @StringRes int deniedMessageRes,
                                           final @StringRes int allowAccessButtonRes, final @StringRes int cancelButtonRes, final boolean showNeverAskAgainOption,
                                          final PermissionCallback2 callback)
    {
        //Collect the permissions that haven't been granted yet into a new list so we don't ask for permissions that are already granted
        final List<String> permissionList = new ArrayList<>();
        for (String requestedPermission : requestedPermissions)
        {
            if (!com.brivitra.patientengagement.core.permissions.PermissionUtil.isPermissionGranted(act, requestedPermission))
            {
                permissionList.add(requestedPermission);
            }
        }

        //If permissionList is empty, all permissions are already granted
        if (permissionList.size() == 0)
        {
            // An empty permission array also lands here. No UI is shown, and onGranted runs before
            // this method returns.
            callback.onGranted();
            return;
        }

        //Otherwise, we're gonna request some permissions. Copy the list into a fresh array and pass it into the PermissionUtil
        final String[] deniedPermissions = permissionList.toArray(new String[0]);
        for (String permission : deniedPermissions)
        {
            AppPreferences.putBoolean(REQUESTED_PREFIX + permission, true);
        }
        // The handler gets both arrays: the full list decides whether a rationale is shown, and
        // the filtered list is what gets requested. Example: with camera and microphone requested
        // and camera already granted, both are checked for a rationale but only the microphone is
        // requested.
        com.brivitra.patientengagement.core.permissions.PermissionUtil.Companion.showProminentDisclosures(act, deniedPermissions, showNeverAskAgainOption, new ProminentDisclosureHandler(callback, deniedTitleRes, deniedMessageRes, deniedBehavior, act, allowAccessButtonRes, cancelButtonRes, rationaleTitleRes, rationaleMessageRes, requestedPermissions, deniedPermissions));
    }

    /**
     * Checks all of the given permissions are already granted
     * @param ctx {@link Context} to use when checking permissions
     * @param group The PermissionGroup to check permissions for
     * @return true if this app has all of the permissions in the given permission group
     */
    public static boolean hasAllPermissions(Context ctx, PermissionGroup group)
    {
        // An empty group counts as fully granted.
        for (String permission : group.getPermissions())
        {
            if (!com.brivitra.patientengagement.core.permissions.PermissionUtil.isPermissionGranted(ctx, permission))
            {
                return false;
            }
        }

        //If we had all the permissions, return true
        return true;
    }

    /**
     * Checks to see if any permission of the group is granted
     * @param ctx {@link Context} to use when checking permissions
     * @param group The PermissionGroup to check permissions for
     * @return true if at least one permission in the group is granted
     */
    public static boolean hasAnyPermission(Context ctx, PermissionGroup group)
    {
        // An empty group returns false.
        for (String permission : group.getPermissions())
        {
            if (ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED)
            {
                // If any permission is granted then return true
                return true;
            }
        }
        return false;
    }

    /**
     * Displays a Prompt that takes the user to the Android Settings app for this app so they can enable any relevant permissions, and calls the callback
     * @param ctx {@link Context} in which to display the dialog
     * @param promptTitleRes The title to display in the prompt
     * @param promptMessageRes The message to display in the prompt
     * @param allowResId The handle to a string that will be interpreted as the text of the button that opens system settings (syncs with context)
     * @param cancelResId The handle to a string that will be interpreted as the text of the button that dismisses the settings menu (syncs with context)
     * @param showNeverShowAgainOption Whether the positive button opens the system settings; otherwise it reports a denial
     * @param callback The callback to notify
     */
    private static void showSettingsPrompt(final Context ctx, @StringRes int promptTitleRes, @StringRes int promptMessageRes, @StringRes int allowResId, @StringRes int cancelResId, boolean showNeverShowAgainOption, final PermissionCallback2 callback)
    {
        final boolean showSettings = showNeverShowAgainOption;
        AlertDialogs.showYesNoDialogRes(ctx, promptTitleRes, promptMessageRes, allowResId, cancelResId, new AlertDialogs.TwoButtonCallback()
        {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which)
            {
                if(showSettings)
                {
                    // onDismissed is reported before Settings opens. No granted or denied result
                    // follows from this path, so a caller must recheck the permission state
                    // itself.
                    callback.onDismissed();
                    Intent destIntent = createAppSettingsIntent(ctx);
                    // Only an Activity can receive a result, so request code 3101 is used only
                    // there; a plain Context just starts Settings.
                    if(ctx instanceof Activity)
                    {
                        ((Activity)ctx).startActivityForResult(destIntent, 3101);
                    }
                    else
                    {
                        ctx.startActivity(destIntent);
                    }
                }
                else
                {
                    // With the settings option off, the positive button reports a denial instead
                    // of opening Settings.
                    callback.onDenied();
                }
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which)
            {
                callback.onCancelled();
            }

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                callback.onDismissed();
            }
        });
    }

    public static Intent createAppSettingsIntent(Context ctx)
    {
        Intent openSettings = new Intent();
        openSettings.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the details screen at this app's own package.
        Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
        openSettings.setData(uri);
        return openSettings;
    }

    /**
     * Checks if a prompt should be shown for all permissions in the PermissionGroup
     * @param activity {@link Activity} instance for this Activity
     * @param group The PermissionGroup in which to check all permissions
     * @return True if all the permissions in the PermissionGroup should show a rationale
     */
    public static boolean shouldShowRationaleForGroup(Context activity, PermissionGroup group)
    {
        // Returns true only if every permission wants a rationale, and also for an empty group.
        // The context must be an Activity or the cast throws ClassCastException.
        for (String permission : group.getPermissions())
        {
            if (!((Activity)activity).shouldShowRequestPermissionRationale(permission))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if a prompt should be shown for any of these permissions
     * @param activity {@link MyChartActivity} instance for this Activity
     * @param permissions The set of permission handles to check
     * @return True if any of the specified permissions should show a rationale
     */
    private static boolean anyShouldShowRationale(MyChartActivity activity, String[] permissions)
    {
        // One permission is enough here, unlike shouldShowRationaleForGroup, which needs all of
        // them.
        for (String permission : permissions)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests permission with a more specific message for "never requested" state
     * @param activity          The activity requesting permission
     * @param permissions       The permissions to request
     * @param permissionCallback    The callback that contains permission result
     */
    public static void requestPermissionsWithNeverRequestedMessage(final MyChartActivity activity,
                                                                   final String[] permissions,
                                                                   final PermissionCallback2 permissionCallback)
    {
        final List<String> permissionList = com.brivitra.patientengagement.core.permissions.PermissionUtil.getAndroidPermissions(permissions);
        int errorMessage = 0;
        int errorTitle = R.string.wp_permissions_never_requested_error_title;

        // Camera and microphone together take precedence over either one alone.
        if (permissionList.contains(Manifest.permission.RECORD_AUDIO) &&
                permissionList.contains(Manifest.permission.CAMERA))
        {
            errorMessage = R.string.wp_permissions_never_requested_camera_and_microphone_message;
        }
        else if (permissionList.contains(Manifest.permission.RECORD_AUDIO))
        {
            errorMessage = R.string.wp_permissions_never_requested_microphone_message;
        }
        else if (permissionList.contains(Manifest.permission.CAMERA))
        {
            errorMessage = R.string.wp_permissions_never_requested_camera_message;
        }
        else
        {
            // Without camera or microphone, both denied texts stay 0, so a permanent denial
            // reports onCancelled instead of showing a settings prompt.
            errorTitle = 0;
        }

        // No rationale texts, so declining the disclosure requests directly. The settings prompt
        // appears only on a permanent denial.
        PermissionUtil.requestPermissions(activity, permissionList.toArray(new String[0]),
                0, 0,
                DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                errorTitle, errorMessage,
                R.string.wp_utils_permission_set_permissions,
                R.string.wp_utils_permission_nevermind,
                false,
                permissionCallback);
    }

    /**
     * Used only when a denied title or message is set. NEVER_SHOW_ERROR reports onCancelled for
     * every denial. SHOW_IF_NEVER_ASK_AGAIN shows the settings prompt only on a permanent denial.
     * ALWAYS_SHOW_ERROR also shows it on cancellation, but there the positive button reports
     * onDenied.
     */
    public enum DeniedPermissionBehaviorEnum
    {
        NEVER_SHOW_ERROR,
        SHOW_IF_NEVER_ASK_AGAIN,
        ALWAYS_SHOW_ERROR
    }

    /**
     * Interface that can be returned from requests to the PermissionUtil. Only a grant and a
     * denial must be handled; the other events have defaults.
     */
    public interface PermissionCallback2
    {
        /**
         * Callback that is triggered when a permission is granted
         */
        void onGranted();

        /**
         * Callback that is triggered when a permission is denied.
         */
        void onDenied();

        /**
         * Callback that will be triggered when the prompt to request permissions has been dismissed in some way.
         */
        default void onDismissed()
        {
        }

        /**
         * Callback that is triggered when a permission request is cancelled. By default a
         * cancellation is handled as a denial.
         */
        default void onCancelled()
        {
            onDenied();
        }

        /**
         * The permission was denied and the system will not ask again. By default handled as a
         * denial.
         */
        default void onNeverAskAgain()
        {
            onDenied();
        }

        /**
         * The permission is held, but the service behind it (Bluetooth) is switched off. By
         * default handled as a grant.
         */
        default void onServiceDisabled()
        {
            onGranted();
        }

        /**
         * The rationale prompt was shown, before the system request.
         */
        default void onRationaleShown()
        {
        }
    }

    /**
     * PermissionCallback2 interface that also reports permanently denied permissions.
     */
    public interface PermissionCallback extends PermissionCallback2
    {
        /**
         * Callback that is triggered when a permission is permanently denied.
         */
        void onPermanentlyDenied();
    }

    //region Names callers use
    /** Requests the group with the default behavior (no texts, errors never shown). */
    public static void requestPermission(MyChartActivity act, PermissionGroup permissionGroup, PermissionCallback2 callback)
    {
        requestGroupWithDefaultBehavior(act, permissionGroup, callback);
    }

    public static void requestPermissions(MyChartActivity act, PermissionGroup permissionGroup, PermissionCallback2 callback)
    {
        requestGroupWithDefaultBehavior(act, permissionGroup, callback);
    }

    /** Same as {@link #requestGroupWithBehavior}. */
    public static void requestPermission(MyChartActivity act, PermissionGroup permissionGroup, DeniedPermissionBehaviorEnum deniedBehavior,
                                         @StringRes int deniedTitleRes, @StringRes int deniedMessageRes, PermissionCallback2 callback)
    {
        requestGroupWithBehavior(act, permissionGroup, deniedBehavior, deniedTitleRes, deniedMessageRes, serviceAware(act, permissionGroup, callback));
    }

    /** Same as {@link #requestGroupWithBehaviorOption}. */
    public static void requestPermission(MyChartActivity act, PermissionGroup permissionGroup, DeniedPermissionBehaviorEnum deniedBehavior,
                                         @StringRes int deniedTitleRes, @StringRes int deniedMessageRes, boolean showNeverAskAgainOption,
                                         PermissionCallback2 callback)
    {
        requestGroupWithBehaviorOption(act, permissionGroup, deniedBehavior, deniedTitleRes, deniedMessageRes, showNeverAskAgainOption,
                serviceAware(act, permissionGroup, callback));
    }

    /**
     * For the Bluetooth group, a grant while the adapter is off is reported as
     * {@link PermissionCallback2#onServiceDisabled()}.
     */
    private static PermissionCallback2 serviceAware(final Context context, final PermissionGroup group, final PermissionCallback2 callback)
    {
        if (group != PermissionGroup.BLUETOOTH)
        {
            return callback;
        }
        return new PermissionCallback2()
        {
            @Override
            public void onGranted()
            {
                android.bluetooth.BluetoothManager manager = (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                android.bluetooth.BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
                if (adapter != null && !adapter.isEnabled())
                {
                    callback.onServiceDisabled();
                }
                else
                {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied()
            {
                callback.onDenied();
            }

            @Override
            public void onDismissed()
            {
                callback.onDismissed();
            }

            @Override
            public void onCancelled()
            {
                callback.onCancelled();
            }

            @Override
            public void onNeverAskAgain()
            {
                callback.onNeverAskAgain();
            }

            @Override
            public void onRationaleShown()
            {
                callback.onRationaleShown();
            }
        };
    }

    /**
     * Asks for the Android permissions behind a web page's request (camera, microphone), with
     * the "never requested" texts.
     */
    public static void requestWebPermissions(MyChartActivity activity, String[] webkitResources, PermissionCallback2 callback)
    {
        requestPermissionsWithNeverRequestedMessage(activity, webkitResources, callback);
    }

    /** Whether any permission of the group has been asked for through this class before. */
    public static boolean hasRequestedPermission(Context ctx, PermissionGroup group)
    {
        for (String permission : group.getPermissions())
        {
            if (AppPreferences.getBooleanOrDefault(REQUESTED_PREFIX + permission, false))
            {
                return true;
            }
        }
        return false;
    }

    public static Intent getAppSettingsIntent(Context ctx)
    {
        return createAppSettingsIntent(ctx);
    }

    /** Whether every permission of the group is granted. */
    public static boolean hasPermission(Context ctx, PermissionGroup group)
    {
        return hasAllPermissions(ctx, group);
    }

    public static boolean isPermissionGranted(Context ctx, PermissionGroup group)
    {
        return hasAllPermissions(ctx, group);
    }

    public static boolean isPermissionAllowed(Context ctx, PermissionGroup group)
    {
        return hasAllPermissions(ctx, group);
    }
    //endregion
}
