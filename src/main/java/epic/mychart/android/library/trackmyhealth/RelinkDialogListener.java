package epic.mychart.android.library.trackmyhealth;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.AlertDialogs;

/**
 * A two-button-callback listener to be invoked depending on
 * the user's alert dialog response when reconciling linked account info.
 */
class RelinkDialogListener implements AlertDialogs.TwoButtonCallback {
    final ExternalAccountCallback callback;

    /**
     * Create a new alert dialog listener.
     *
     * @param callback the associated ExternalAccountCallback
     */
    RelinkDialogListener(ExternalAccountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNegativeClick(DialogInterface dialogInterface, int i) {
        // Only the flag changes here; the continuation happens in onDismiss, which runs after
        // either button.
        callback.fragment.setTrySignIn(false);
    }

    @Override
    public void onPositiveClick(DialogInterface dialogInterface, int i) {
        callback.fragment.setTrySignIn(true);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Passes the callback's invokeListener value, not the sign-in flag that the buttons just
        // set.
        callback.fragment.onConnectionChecked(callback.invokeListener);
    }
}
