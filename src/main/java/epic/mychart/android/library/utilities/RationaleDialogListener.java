package epic.mychart.android.library.utilities;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.AlertDialogs;

/**
 * TwoButtonCallback for handling actions taken on the rationale dialog.
 */
class RationaleDialogListener implements AlertDialogs.TwoButtonCallback
{
    final ProminentDisclosureHandler handler;
    /**
     * Shared with the direct request path, so the result is handled the same whether or not the
     * rationale was shown.
     */
    final PermissionRetryCallback retryCallback;

    RationaleDialogListener(final ProminentDisclosureHandler handler, final PermissionRetryCallback retryCallback)
    {
        this.handler = handler;
        this.retryCallback = retryCallback;
    }

    /**
     * Requests only the permissions still missing, not the full list the rationale was checked
     * against.
     */
    @Override
    public void onPositiveClick( DialogInterface dialog, int which )
    {
        //If the "Allow Permissions" button was pressed on the rationale prompt, show the permission request
        handler.activity.requestPermissions(handler.requestedPermissions, retryCallback);
    }

    @Override
    public void onNegativeClick( DialogInterface dialog, int which )
    {
        //If the "Nevermind" button was pressed on the rationale prompt, report the cancellation
        handler.callback.onCancelled();
    }

    @Override
    public void onDismiss( DialogInterface di )
    {
        handler.callback.onDismissed();
    }

}
