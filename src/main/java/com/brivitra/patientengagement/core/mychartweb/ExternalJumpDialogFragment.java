package com.brivitra.patientengagement.core.mychartweb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;

/**
 * A DialogFragment with a message asking the user to confirm they want to open an external app or download a file.
 * The dialog will have a yes and no button for the user to confirm or decline.
 *
 */
public class ExternalJumpDialogFragment extends DialogFragment {

    /**
     * Restored in onCreate from saved state or the fragment arguments, and not set any other way.
     */
    private Action action;
    private Uri targetUri;
    private FileDownloadArgs fileArgs;
    /**
     * Not saved across recreation. onCreate restores it only when the target fragment implements
     * Listener.
     */
    private Listener listener;

    /**
     * The action to confirm.
     */
    public enum Action {
        /**
         * The int values are what is stored in the bundle, so changing them breaks restoring saved
         * state.
         */
        LAUNCH_APP(0), DOWNLOAD_FILE(1);

        private int value;

        Action(int value) {
            this.value = value;
        }

        static int toValue(Action action) {
            // Throws NullPointerException for a null action, so newInstance needs a non-null
            // action.
            return action.value;
        }

        static Action actionForValue(int value) {
            return fromValue(value);
        }

        private static Action fromValue(int value) {
            switch (value) {

                case 0: {
                    return LAUNCH_APP;
                }

                case 1: {
                    return DOWNLOAD_FILE;
                }

                default: {
                    // An unknown value yields null, and onCreateDialog then shows no message or
                    // button text.
                    return null;
                }

            }
        }
    }

    /**
     * A listener for when the user has approved or declined to download and/or open a file.
     *
     */
    public interface Listener {
        /**
         * Called when the user has approved either download or opening a file.
         *
         * @param confirmedAction The action that the user has confirmed.
         * @param uri The URI to act upon.
         * @param fileDownloadArgs the file arguments to be used for download.
         */
        void onJumpConfirmed(Action confirmedAction, Uri uri, FileDownloadArgs fileDownloadArgs);

        /**
         * Called when the user declines download or opening a file.
         *
         * @param uri The URI to act upon.
         */
        void onLaunchDeclined(Uri uri);
    }

    private static final String ACTION_KEY = "ExternalJumpDialogFragment.ACTION_KEY";
    private static final String TARGET_URI_KEY = "ExternalJumpDialogFragment.TARGET_URI_KEY";
    private static final String FILE_ARGS_KEY = "ExternalJumpDialogFragment.FILE_ARGS_KEY";

    /**
     * Creates a new instance of ExternalJumpDialogFragment.
     *
     * @param action The action that the user is attempting to confirm.
     * @param uriToOpen The target URI that this dialog is helping validate.
     * @param fileArgs The file arguments used in case of a download.
     * @return A new instance of ExternalJumpDialogFragment.
     */
    public static ExternalJumpDialogFragment newInstance(Action action, Uri uriToOpen, FileDownloadArgs fileArgs) {
        Bundle bundle = new Bundle();
        // Stored as an int because Bundle cannot hold the enum directly.
        bundle.putInt(ACTION_KEY, Action.toValue(action));
        bundle.putParcelable(TARGET_URI_KEY, uriToOpen);
        bundle.putParcelable(FILE_ARGS_KEY, fileArgs);

        ExternalJumpDialogFragment dialogFragment = new ExternalJumpDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Sends a message to the listener that the user has declined the external jump attempt.
     * Dismisses the dialog if there is no set listener.
     *
     */
    private void notifyDeclined() {
        if (listener != null) {
            listener.onLaunchDeclined(targetUri);
        } else {
            // With no listener the dialog closes here. With a listener set, closing it is left to
            // the listener.
            dismiss();
        }
    }

    /**
     * Sends a message to the listener that the user has confirmed the external jump attempt.
     * Dismisses the dialog if there is no set listener.
     *
     */
    private void notifyConfirmed() {
        if (listener != null) {
            listener.onJumpConfirmed(action, targetUri, fileArgs);
        } else {
            dismiss();
        }
    }

    /**
     * Sets dialog listener.
     *
     * @param listener The listener to notify.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            action = Action.actionForValue(savedInstanceState.getInt(ACTION_KEY));
            targetUri = savedInstanceState.getParcelable(TARGET_URI_KEY);
            fileArgs = savedInstanceState.getParcelable(FILE_ARGS_KEY);
        }
        // When either the uri or the file args is missing from saved state, all three values are
        // reloaded from the arguments. A launch created with null file args therefore always
        // reloads from the arguments.
        if (targetUri == null || fileArgs == null) {
            if (getArguments() != null) {
                action = Action.actionForValue(getArguments().getInt(ACTION_KEY));
                targetUri = getArguments().getParcelable(TARGET_URI_KEY);
                fileArgs = getArguments().getParcelable(FILE_ARGS_KEY);
            }
        }

        // Gives the listener again after recreation, since the listener field itself is not saved.
        if (getTargetFragment() instanceof Listener) {
            listener = (Listener)getTargetFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the user must choose yes or no and a callback always fires.
        setCancelable(false);

        // Zero is passed to the button setters when the action is null.
        int positiveBtnString = 0;
        int negativeBtnString = 0;
        if(action != null) {
            switch (action) {
                case DOWNLOAD_FILE : {
                    adb.setMessage(R.string.wp_core_mychartweb_download);
                    positiveBtnString = R.string.wp_core_mychartweb_download_yes;
                    negativeBtnString = R.string.wp_core_mychartweb_download_no;
                    break;
                }
                // LAUNCH_APP and any future action fall through to the open-app text.
                default: {
                    // Set the alert dialog's text.
                    if(targetUri != null) {
                        // The format string takes the target uri as its argument, so the user sees
                        // where they are going.
                        adb.setMessage(getString(R.string.wp_core_mychartweb_opennewapp, targetUri.toString()));
                    }
                    positiveBtnString = R.string.wp_core_mychartweb_opennewapp_yes;
                    negativeBtnString = R.string.wp_core_mychartweb_opennewapp_no;
                }
            }
        }

        // Set the "yes" button's listener, which will notify us of the okay to jump.
        adb.setPositiveButton(positiveBtnString, (dialog, id) -> notifyConfirmed());
        // Set the "no" button's listener, which will notify us of the user declining the open action.
        adb.setNegativeButton(negativeBtnString, (dialog, which) -> onNegativeButtonClick(dialog, which));

        return adb.create();
    }

    private void onNegativeButtonClick(DialogInterface dialog, int which) {
        notifyDeclined();
    }
}
