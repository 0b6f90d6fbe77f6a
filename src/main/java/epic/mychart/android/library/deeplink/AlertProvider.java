/*
 * Shows the mismatched-organization message through AlertDialogs and reports two moments to the
 * caller through optional Runnables. onShown runs right after the show call returns, on the same
 * thread. onDismissed runs from the dialog's dismiss callback. DeepLinkManager finds an instance
 * in a deep link's AlertProvider parameter when the link names another organization than the
 * session's. organizationId is only held for callers to read.
 */
package epic.mychart.android.library.deeplink;

import android.content.Context;


import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.AlertDialogs;

/**
 * Tells the user that a deep link is for an organization other than the one logged in to.
 */
public class AlertProvider {
    private final String organizationId;
    private final Runnable onShown;
    private final Runnable onDismissed;

    /**
     * @param onShown     Run when the alert is shown; may be null.
     * @param onDismissed Run when the alert is closed; may be null.
     */
    public AlertProvider(String organizationId, Runnable onShown, Runnable onDismissed) {
        this.organizationId = organizationId;
        this.onShown = onShown;
        this.onDismissed = onDismissed;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void showMismatchedOrganizationAlert(Context context) {
        AlertDialogs.showMessageWithCallback(context, R.string.wp_deeplink_mismatched_organization, new AlertDialogs.SingleButtonCallback() {
            @Override
            public void onPositiveClick(android.content.DialogInterface dialog, int which) {
            }

            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                // Both callbacks are optional, so each is checked for null before it runs.
                if (onDismissed != null) {
                    onDismissed.run();
                }
            }
        });
        if (onShown != null) {
            onShown.run();
        }
    }
}
