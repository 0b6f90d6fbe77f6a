package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A DialogFragment that retains its instance across configuration changes and forwards cancel and
 * dismiss events of its dialog to a listener.
 */
public class RetainedDialogFragment extends DialogFragment {

    private AlertDialog.Builder dialogBuilder;
    private OnDialogDismissListener cancelListener;

    public interface OnDialogDismissListener {
        void onDismiss(DialogInterface dialog);

        default void onCancel (DialogInterface dialog) {
        }
    }

    /**
     * Instantiates a new retained fragment for a dialog with this fragment set to "always" retain instance when
     * a configuration change occurs.
     * @return - A new RetainedDialogFragment.
     */
    public static RetainedDialogFragment newInstance() {
        return new RetainedDialogFragment();
    }

    /**
     * Default constructor for this class.
     */
    public RetainedDialogFragment(){
        // Retaining the instance keeps the builder and listener, which are not saved to a Bundle,
        // alive across configuration changes.
        this.setRetainInstance(true);
    }

    /**
     * Sets the dialog builder to be created and displayed for fragments view.
     * @param dialogBuilder - The dialog builder to display in the view.
     */
    public void setDialogBuilder(AlertDialog.Builder dialogBuilder){
        this.dialogBuilder = dialogBuilder;
    }

    /**
     * Sets a listener to be notified when this fragment's dialog is canceled or dismissed.
     * @param cancelListener - The listener for cancel and dismiss events on this fragments dialog
     */
    public void setCancelListener(OnDialogDismissListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null)
            cancelListener.onCancel (dialog);
        super.onCancel(dialog);
    }

    /**
     * Create the dialog to be displayed and set it to not be canceled on a touch event outside of the dialog.
     * @param savedInstanceState - Passed in Bundle if present otherwise null.
     * @return - The built Dialog object to display.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a builder, the plain DialogFragment dialog is used. After process death the
        // builder is gone, so this fallback is what gets shown.
        Dialog dialog = dialogBuilder != null ? dialogBuilder.create() : super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroyView () {
        Dialog dialog = getDialog();
        // If dialog is not null and fragment is retained instance, clear dialog's dismiss
        // message to prevent dismiss being called, which would remove this fragment from
        // parent.

        if (dialog != null && getRetainInstance()) {
            // A retained fragment's dialog is destroyed on rotation. Clearing its dismiss message
            // stops that from firing onDismiss and removing the fragment.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Fires the listener onDismiss event handler, then calls the super (DialogFragment's) onDismiss().
     * If the listener is null then only the super method is invoked.
     * @param dialog - The dismissed dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

}
