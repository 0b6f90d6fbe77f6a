/*
 * Two-button dialog callback tied to a switch: confirming calls
 * HealthLinksFragment.callSignOutAndReconnect with the stored fragment and activity, declining
 * unchecks the stored switch, and dismissing does nothing.
 */
package epic.mychart.android.library.healthlinks;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Switch;

import epic.mychart.android.library.dialogs.AlertDialogs;

/**
 * Dialog callback that retries sign-in on confirm and unchecks the switch on decline.
 */
class SwitchResetDialogListener implements AlertDialogs.TwoButtonCallback {

    final HealthLinksFragment fragment;
    final Activity activity;
    final Switch resetSwitch;

    SwitchResetDialogListener(HealthLinksFragment fragment, Activity activity, Switch resetSwitch) {
        this.fragment = fragment;
        this.activity = activity;
        this.resetSwitch = resetSwitch;
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int i) {
        HealthLinksFragment.callSignOutAndReconnect(fragment, activity);
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int i) {
        // Turns the switch back off after the user declines; dismissing the dialog without a
        // choice leaves it as it is.
        resetSwitch.setChecked(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
