package epic.mychart.android.library.appointments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.customobjects.ServerResponse;

public class VisitGuideLoadingDialog extends DialogFragment implements AppointmentService.VisitGuideListener {

    public interface VisitGuideCallback {
        void onVisitGuideReady(GetVisitGuideResponse response);
    }

    private VisitGuideCallback listener;
    /**
     * Counts requests repeated after an in-progress reply; it is never reset within one dialog.
     */
    private int retryCount = 0;
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    private void handleVisitGuideResponse(GetVisitGuideResponse response) {

        // Change the loading icon.
        Context context = getContext();
        Drawable errorIcon = null;
        // A detached fragment has no context, so the error icon stays null and the spinner
        // drawable is replaced with null.
        if (context != null) {
            errorIcon = ContextCompat.getDrawable(context, R.drawable.wp_icon_cancel);
        }
        if (errorIcon != null) {
            errorIcon.clearColorFilter();
            UiUtil.applyColorFilter(errorIcon, Color.GRAY);
        }

        // FAILED and INVALID both show the failure message and error icon; any status not listed
        // here leaves the dialog as it is.
        switch (response.getFileStatus()) {
            case FAILED:
            case INVALID:
                showLoadingMessage(getString(R.string.wp_pvg_loading_failed));

                ((ProgressDialog)getDialog()).setIndeterminateDrawable(errorIcon);

                if (errorIcon != null) {
                    // The drawable needs bounds set from its own size before the progress dialog
                    // can draw it.
                    errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
                }
                break;
            case SUCCESS:
                // A listener set through setListener takes priority; otherwise the host activity
                // must implement VisitGuideCallback.
                if (listener != null) {
                    listener.onVisitGuideReady(response);
                    dismiss();
                    break;
                }
                try {
                    // A host that does not implement the callback throws ClassCastException, and
                    // the catch below turns that into the failure display.
                    VisitGuideCallback activityListener = (VisitGuideCallback) getActivity();
                    activityListener.onVisitGuideReady(response);

                    dismiss();
                }
                catch (ClassCastException e) {
                    showLoadingMessage(getString(R.string.wp_pvg_loading_failed));

                    ((ProgressDialog)getDialog()).setIndeterminateDrawable(errorIcon);

                    if (errorIcon != null) {
                        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
                    }
                }
                break;

            case INPROGRESS:
                // Retry the API call up to 30 times, then give up if the file has not finished processing.
                if (retryCount < 30) {
                    // After 15 retries, tell the user that loading is taking longer than expected.
                    if (retryCount > 15) {
                        // For example, retries 16 through 29 show the longer-wait text, and
                        // retries 0 through 15 show the initial text.
                        showLoadingMessage(getString(R.string.wp_pvg_loading_longer));
                    } else {
                        showLoadingMessage(getString(R.string.wp_pvg_loading_initialtext));
                    }

                    // Wait briefly before the next request.
                    retryHandler.postDelayed(this::retryLoad, 300);
                    break;
                }
                showLoadingMessage(getString(R.string.wp_pvg_loading_failed));

                ((ProgressDialog)getDialog()).setIndeterminateDrawable(errorIcon);

                if (errorIcon != null) {
                    errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts the retry and requests the Visit Guide again.
     */
    private void retryLoad() {
        // The count goes up before each new request, so at most 30 extra requests are made after
        // the first.
        retryCount++;
        requestVisitGuide();
    }

    /**
     * Called when the cancel button is clicked on this dialog. Closes this dialog.
     */
    private void onCancelClicked(DialogInterface dialogInterface, int whichButton) {
        dismiss();
    }

    /**
     * However the dialog goes away (its button, back or a tap outside), a delayed retry already
     * scheduled is cancelled.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        retryHandler.removeCallbacksAndMessages(null);
    }

    public static VisitGuideLoadingDialog newInstance() {
        return new VisitGuideLoadingDialog();
    }

    /**
     * Requests the Visit Guide from the {@link AppointmentService}.
     */
    private void requestVisitGuide() {
        AppointmentService.fetchVisitGuide(this);
    }

    /**
     * Helper to show a message in the progress dialog.
     *
     * @param errorMessage - The message to show.
     */
    private void showLoadingMessage(String errorMessage) {
        ((ProgressDialog)getDialog()).setMessage(errorMessage);
    }

    public void setListener(VisitGuideCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onVisitGuideLoaded(GetVisitGuideResponse response) {
        handleVisitGuideResponse(response);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The request is sent as soon as the dialog is built, so a response cannot arrive before
        // the dialog exists.
        ProgressDialog dialog = new ProgressDialog(getActivity(), 0);
        dialog.setTitle(R.string.wp_pvg_loading_title);
        dialog.setMessage(getString(R.string.wp_pvg_loading_initialtext));
        // The only button just dismisses the dialog; onDismiss cancels any delayed retry.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.wp_pvg_loading_dismiss),
                this::onCancelClicked);

        // Fire off the request to load the Visit Guide.
        requestVisitGuide();

        return dialog;
    }

    @Override
    public void onVisitGuideFailed(ServerResponse response) {
        // Unlike a failed file status, a server failure keeps the loading icon and only changes
        // the message.
        showLoadingMessage(getString(R.string.wp_pvg_loading_failed));
    }
}
