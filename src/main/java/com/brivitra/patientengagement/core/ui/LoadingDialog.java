package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Dialog that provides feedback on loading. Is set to not be cancelable.
 */

public class LoadingDialog extends DialogFragment {

    //region Static fields

    private static String cancelableKey = "LoadingDialog$Cancel";
    /**
     * These keys name the values stored in the arguments Bundle.
     */
    private static String messageKey = "LoadingDialog$Message";
    private static String positiveKey = "LoadingDialog$Positive";
    private static String negativeKey = "LoadingDialog$Negative";
    /**
     * Also used as the fragment tag, so each manager tracks one loading dialog through it.
     */
    private static String tagKey = "LoadingDialog$Tag";

    /**
     * Listener for the LoadingDialog
     */
    public interface LoadingDialogListener{
        void onPositiveClick();
        void onNegativeClick();
        void onDismiss();
        void onCancel();
    }

    //endregion

    //region Private fields

    /**
     * The listener for this {@link LoadingDialog}.
     */
    private LoadingDialogListener listener;

    //endregion

    //region Accessors

    /**
     * Dismiss a {@link LoadingDialog} from the specified {@link Fragment}.
     *
     * @param fragment The {@link Fragment} in which the {@link LoadingDialog} is being shown.
     */
    public static void dismissFromFragment(@NonNull Fragment fragment){
        // Looks the dialog up by tag. Does nothing if none is shown.
        LoadingDialog previousLoadingDialog = (LoadingDialog) fragment.getFragmentManager().findFragmentByTag(tagKey);
        if (previousLoadingDialog != null) {
            previousLoadingDialog.dismiss();
        }
    }

    /**
     * Dismiss a {@link LoadingDialog} from a {@link FragmentManager}.
     *
     * @param manager The {@link FragmentManager} in which the {@link LoadingDialog} is being shown.
     */
    public static void dismissFromManager(@NonNull FragmentManager manager) {
        LoadingDialog previousLodaingDialog = (LoadingDialog) manager.findFragmentByTag(tagKey);
        if (previousLodaingDialog != null) {
            previousLodaingDialog.dismiss();
        }
    }

    /**
     * Creates a new {@link LoadingDialog} instance that is not cancelable and has no message and no buttons.
     *
     * @return A new {@link LoadingDialog} instance with default arguments.
     */
    public static LoadingDialog create() {
        // Not cancelable, with no message and no buttons.
        return createWithArguments(false, null, null, null);
    }

    /**
     * Creates a new {@link LoadingDialog} instance with specified operators.
     *
     * @param cancelable          Will specify if it is possible to cancel the loading.
     * @param message       The message to display to the user during the loading.
     * @param positiveAction  The positive button's text. If blank, this will not be displayed.
     * @param negativeAction  The negative button's text. If blank, this will not be displayed.
     * @return A new {@link LoadingDialog} instance with specified operators.
     */
    public static LoadingDialog createWithArguments(boolean cancelable, String message, String positiveAction, String negativeAction) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putBoolean(cancelableKey, cancelable);
        // Blank strings are not stored, so onCreateDialog hides the message and leaves out those
        // buttons.
        if (!StringUtils.isBlank(message)){
            args.putString(messageKey, message);
        }
        if (!StringUtils.isBlank(positiveAction)) {
            args.putString(positiveKey, positiveAction);
        }
        if (!StringUtils.isBlank(negativeAction)) {
            args.putString(negativeKey, negativeAction);
        }
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Sets the listener for this {@link LoadingDialog}.
     *
     * @param listener The listener for this {@link LoadingDialog}.
     */
    private void setListener(LoadingDialogListener listener) {
        this.listener = listener;
    }

    //endregion

    //region View events

    /**
     * Sets cancel and dismiss listeners on the dialog that forward to the given listener.
     */
    private void attachDismissListeners(Dialog dialog, LoadingDialogListener listener){
        // A null listener is allowed. Each callback checks it before forwarding.
        final LoadingDialogListener dialogListener = listener; // give listener scope inside anonymous inner class
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LoadingDialog.this.onCancel(dialog);
                if (dialogListener != null) {
                    dialogListener.onCancel();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LoadingDialog.this.onDismiss(dialog);
                if (dialogListener != null) {
                    dialogListener.onDismiss();
                }
            }
        });
    }

    /**
     * Creates a {@link LoadingDialog} and shows it in the {@link Fragment}'s window.
     *
     * @param fragment The {@link Fragment} in which the dialog should be shown.
     */
    public static void showFromFragment(@NonNull Fragment fragment) {
        // Dismisses any earlier tagged dialog first, so only one is shown.
        dismissFromFragment(fragment);
        LoadingDialog addEditAppointmentDialog = LoadingDialog.create();
        addEditAppointmentDialog.show(fragment.getFragmentManager(), tagKey);
    }
    /**
     * Creates a {@link LoadingDialog} and shows it with the given {@link FragmentManager}, setting the given listener to the dialog.
     *
     * @param fragmentManager The {@link FragmentManager} to add the dialog to.
     * @param listener        The {@link LoadingDialogListener} for this dialog.
     */
    public static void showWithListener(@NonNull FragmentManager fragmentManager, @NonNull LoadingDialogListener listener) {
        // Dismisses any earlier tagged dialog first, so only one is shown.
        dismissFromManager(fragmentManager);
        LoadingDialog addEditAppointmentDialog = LoadingDialog.create();
        // The listener is set before show(). onAttach runs later and replaces it if the host
        // context implements LoadingDialogListener. The listener is not stored in the arguments.
        addEditAppointmentDialog.setListener(listener);
        addEditAppointmentDialog.show(fragmentManager, tagKey);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        // The listeners are attached here because getDialog() returns the dialog built in
        // onCreateDialog.
        attachDismissListeners(dialog, listener);

        // A missing key or missing arguments mean the dialog is not cancelable.
        if(getArguments() != null && getArguments().containsKey(cancelableKey) && getArguments().getBoolean(cancelableKey)) {
            setCancelable(true);
        } else {
            setCancelable(false);
        }
        // Touching outside never closes the dialog, even when it is cancelable.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoadingDialogListener) {
            this.listener = (LoadingDialogListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView;

        dialogView  = inflater.inflate(R.layout.wp_loading_dialog,null);

        TextView messageTextView = (TextView) dialogView.findViewById(R.id.wp_loading_message);
        // Arguments are expected to be set, as every factory method here sets them.
        if (getArguments().containsKey(messageKey) && !StringUtils.isBlank(getArguments().getString(messageKey))) {
            messageTextView.setText(getArguments().getString(messageKey));
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        android.widget.ProgressBar progressBar = (android.widget.ProgressBar) dialogView.findViewById(R.id.Loading_Progress);
        progressBar.setIndeterminate(true);
        builder.setView(dialogView);

        // The positive button is added only when non-blank text was given.
        if (getArguments().containsKey(positiveKey) && !StringUtils.isBlank(getArguments().getString(positiveKey))) {
            builder.setPositiveButton(getArguments().getString(positiveKey), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                }
            });
        }

        // The negative button is added only when non-blank text was given.
        if (getArguments().containsKey(negativeKey) && !StringUtils.isBlank(getArguments().getString(negativeKey))) {
            builder.setNegativeButton(getArguments().getString(negativeKey), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                }
            });
        }

        return builder.create();
    }

    //endregion
}
