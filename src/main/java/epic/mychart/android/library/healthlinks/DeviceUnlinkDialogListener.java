/*
 * Confirmation callback for unlinking a device: the positive button passes the stored fragment,
 * activity, device and layout to HealthLinksFragment.callUnlinkDevice, while the negative button
 * and dismissal do nothing and leave the device linked.
 */
package epic.mychart.android.library.healthlinks;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import epic.mychart.android.library.dialogs.AlertDialogs;

/**
 * Callback for confirming device unlink request
 */
class DeviceUnlinkDialogListener implements AlertDialogs.TwoButtonCallback {
    final HealthLinksFragment fragment;
    final Activity activity;
    final LinkedDevice device;
    final LinearLayout layout;

    DeviceUnlinkDialogListener(HealthLinksFragment fragment, Activity activity, LinkedDevice device, LinearLayout layout){
        this.fragment = fragment;
        this.activity = activity;
        this.device = device;
        this.layout = layout;
    }

    @Override public void onPositiveClick(DialogInterface dialog, int i) {
        HealthLinksFragment.callUnlinkDevice(fragment, activity, device, layout);
    }

    /**
     * Declining makes no unlink call; the stored references are simply dropped with the listener.
     */
    @Override
    public void onNegativeClick(DialogInterface dialog, int i) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
