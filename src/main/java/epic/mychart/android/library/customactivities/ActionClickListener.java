/*
 * Handles the negative answer to the activity's download prompt by clearing the activity's
 * isDownloading flag and closing the dialog.
 */
package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;

/**
 * "No" on the download prompt of {@link JavaScriptWebViewActivity}: nothing is downloaded, and load
 * errors are handled normally again.
 */
class ActionClickListener implements DialogInterface.OnClickListener {

    private final JavaScriptWebViewActivity activity;

    ActionClickListener(JavaScriptWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Writes the activity's package-visible field directly.
        activity.isDownloading = false;
        dialog.dismiss();
    }
}
