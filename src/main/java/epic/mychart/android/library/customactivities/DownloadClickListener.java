/*
 * Holds the download arguments and organization context for one prompt. On the positive answer it
 * marks the download as confirmed, queues the request with the system DownloadManager and shows a
 * short toast.
 */
package epic.mychart.android.library.customactivities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.session.OrganizationContext;

import epic.mychart.android.library.R;

/**
 * "Yes" on the download prompt of {@link JavaScriptWebViewActivity}: hands the file to the system
 * download manager, with the organization's session, and says so.
 */
class DownloadClickListener implements DialogInterface.OnClickListener {

    private final JavaScriptWebViewActivity activity;
    private final FileDownloadArgs args;
    private final OrganizationContext organizationContext;

    DownloadClickListener(JavaScriptWebViewActivity activity, FileDownloadArgs args, OrganizationContext organizationContext) {
        this.activity = activity;
        this.args = args;
        this.organizationContext = organizationContext;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set before the dismiss, so DismissListener, which runs on dismissal, leaves
        // isDownloading set.
        activity.downloadConfirmed = true;
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // When the download service is unavailable, nothing is queued and no toast is shown, but
        // the dialog still closes.
        if (downloadManager != null) {
            // The request is built from the file arguments with this activity and the organization
            // context.
            downloadManager.enqueue(args.createDownloadRequest(activity, organizationContext));
            Toast.makeText(activity, R.string.wp_core_mychartweb_download_toast, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
