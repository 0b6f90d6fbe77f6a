/*
 * Dialog callback that resumes the permission flow: dismissing the dialog passes the stored
 * fragment, permission set and activity to HealthLinksFragment.callOnPermissionsGranted, while the
 * positive button does nothing by itself.
 */
package epic.mychart.android.library.healthlinks;

import android.app.Activity;
import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.AlertDialogs;

import java.util.Set;

/**
 * Continues connecting to Health Connect once the dialog is dismissed.
 */
class ConnectionDismissListener implements AlertDialogs.SingleButtonCallback {
    /**
     * Held only to be passed unchanged to HealthLinksFragment when the dialog closes.
     */
    final HealthLinksFragment fragment;
    final Set<String> permissions;
    final Activity activity;

    ConnectionDismissListener(HealthLinksFragment fragment, Set<String> permissions, Activity activity) {
        this.fragment = fragment;
        this.permissions = permissions;
        this.activity = activity;
    }

    /**
     * Left empty, so any follow-up runs from onDismiss.
     */
    @Override
    public void onPositiveClick(DialogInterface dialog, int i) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        HealthLinksFragment.callOnPermissionsGranted(fragment, permissions, activity);
    }
}
