package epic.mychart.android.library.utilities;

import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogs;

/**
 * Handler that responds to the prominent disclosure messages.
 * It either reports the dismissal to the callback, or requests the permissions via the {@link MyChartActivity},
 * showing a rationale prompt first where one should be shown.
 */
class ProminentDisclosureHandler implements IOnProminentDisclosuresCompleted
{
    final PermissionUtil.PermissionCallback2 callback;
    final @StringRes int deniedTitleRes;
    final @StringRes int deniedMessageRes;
    final PermissionUtil.DeniedPermissionBehaviorEnum deniedBehavior;
    final MyChartActivity activity;
    final @StringRes int settingsButtonRes;
    final @StringRes int cancelButtonRes;
    final @StringRes int rationaleTitleRes;
    final @StringRes int rationaleMessageRes;
    /**
     * Every permission of the request, including those already granted. It only decides whether a
     * rationale is shown.
     */
    final String[] allPermissions;
    /**
     * Only the permissions still missing; these are what the system request asks for.
     */
    final String[] requestedPermissions;

    ProminentDisclosureHandler(PermissionUtil.PermissionCallback2 callback, @StringRes int deniedTitleRes,
                               @StringRes int deniedMessageRes,
                               PermissionUtil.DeniedPermissionBehaviorEnum deniedBehavior, MyChartActivity activity,
                               @StringRes int settingsButtonRes, @StringRes int cancelButtonRes,
                               @StringRes int rationaleTitleRes, @StringRes int rationaleMessageRes,
                               String[] allPermissions, String[] requestedPermissions)
    {
        this.callback = callback;
        this.deniedTitleRes = deniedTitleRes;
        this.deniedMessageRes = deniedMessageRes;
        this.deniedBehavior = deniedBehavior;
        this.activity = activity;
        this.settingsButtonRes = settingsButtonRes;
        this.cancelButtonRes = cancelButtonRes;
        this.rationaleTitleRes = rationaleTitleRes;
        this.rationaleMessageRes = rationaleMessageRes;
        this.allPermissions = allPermissions;
        this.requestedPermissions = requestedPermissions;
    }

    /**
     * Respond to the prominent disclosure message being accepted
     */
    @Override
    public void onAccepted()
    {
        // Accepting only reports onDismissed; no system permission request is made from this path.
        callback.onDismissed();
    }

    /**
     * Respond to the prominent disclosure message being declined
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDeclined()
    {
        // A new retry callback is made for each decline. It routes the system result back to the
        // caller's callback.
        PermissionRetryCallback retryCallback = new PermissionRetryCallback(this);
        // A rationale needs a title or message, plus at least one permission whose rationale
        // Android says should be shown. Its buttons reuse the settings and cancel texts.
        if ((rationaleTitleRes != 0 || rationaleMessageRes != 0) && PermissionUtil
                .shouldShowRationale(activity, allPermissions))
        {
            AlertDialogs.showYesNoDialogRes(activity, rationaleTitleRes, rationaleMessageRes, settingsButtonRes,
                    cancelButtonRes, new RationaleDialogListener(this, retryCallback));
            callback.onRationaleShown();
        }
        else
        {
            //If there is no rationale, or none should be shown, request the permissions directly
            activity.requestPermissions(requestedPermissions, retryCallback);
        }
    }
}
