/*
 * Runs on every dismissal of the download prompt. It reads downloadConfirmed, which
 * DownloadClickListener sets before it dismisses the dialog.
 */
package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;

/**
 * The download prompt of {@link JavaScriptWebViewActivity} went away. Unless "Yes" was chosen
 * (cancelled, or "No"), nothing is downloading and load errors are handled normally again.
 */
class DismissListener implements DialogInterface.OnDismissListener {

    private final JavaScriptWebViewActivity activity;

    DismissListener(JavaScriptWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!activity.downloadConfirmed) {
            activity.isDownloading = false;
        }
        // Reset every time, so the next prompt starts unconfirmed.
        activity.downloadConfirmed = false;
    }
}
