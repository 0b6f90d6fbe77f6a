/*
 * Opens the document named by a deep link's dcsId. onCreate parses the query parameters,
 * onNoContent fetches the attachment through AttachmentLoader, and onContentReady then either
 * downloads it or opens it through AttachmentHelper, depending on the SKIP_PREVIEW intent extra. A
 * successful fetch stores the attachment, fills in a missing extension from dcsExt, and caches it
 * to a file before continuing. handleActivityResult shares the attachment field and writes its
 * bytes to a user-chosen URI when request code 733 returns RESULT_OK. finishAfterDownload is set
 * by the helper callbacks and makes the next activity result finish the activity, while a false
 * callback result finishes it immediately.
 */
package epic.mychart.android.library.attachments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.messages.AttachmentHelper;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Takes incoming Document links and brings up the Document viewer activity
 *
 */

public class DocumentLauncherActivity extends TitledMyChartActivity {

    /**
     * Empty defaults let onCreate detect a missing dcsId with isBlank, and let the optional values
     * pass as empty strings.
     */
    private String dcsId = "";
    private String dcsExt = "";
    private String orgId = "";
    private Context context;
    private View loadingContainer;
    private Attachment attachment;
    /**
     * Stays false unless Boolean.parseBoolean reads the link's value as true, which means a
     * case-insensitive "true". Any other value, such as "yes" or "1", gives false.
     */
    private boolean useSourceEncryption = false;
    private boolean skipPreview;
    /**
     * Set once a helper callback reports that a download or open is underway, so that the next
     * handleActivityResult finishes the activity.
     */
    private boolean finishAfterDownload;

    /**
     * Extraction of deep link parameters
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
        if (params == null) {
            finish();
            return;
        }

        for (Parameter p : params) {
            if ("dcsId".equalsIgnoreCase(p.getName())) {
                dcsId = p.getValue();
                // Turns spaces back into plus signs, so "ab c" becomes "ab+c". This restores a +
                // that form-style query decoding would have turned into a space.
                dcsId = dcsId.replaceAll(" ", "+");
            } else if ("dcsExt".equalsIgnoreCase(p.getName())) {
                dcsExt = p.getValue();
            } else if ("org".equalsIgnoreCase(p.getName()) ||
                       "orgId".equalsIgnoreCase(p.getName())) {
                orgId = p.getValue();
            } else if ("useSourceEncryption".equalsIgnoreCase(p.getName())) {
                useSourceEncryption = Boolean.parseBoolean(p.getValue());
            }
        }

        // Only dcsId is required, because nothing can be fetched without it.
        if (StringUtils.isBlank(dcsId)) {
            finish();
            return;
        }

        context = this;

        // The extra defaults to false, so the normal path opens or previews the attachment rather
        // than downloading it.
        skipPreview = getIntent().getBooleanExtra("DocumentLauncherActivity.SKIP_PREVIEW", false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void onSaveContent(Bundle outState) {
        // Not used
    }

    @Override
    protected void onRestoreContent(Bundle retainedInstanceState) {
        // Not used
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected boolean onRetainedState(@Nullable Object retainedState) {
        return false;
    }

    @Override
    protected void onInitialize() {
        loadingContainer = findViewById(R.id.Loading_Container);
        TextView tv = findViewById(R.id.wp_loading_message);
        tv.setText(R.string.wp_document_loading_title);

        showLoadingView();
    }

    @Override
    public void finish() {
        super.finish();

        // Hide the loading view when the activity finishes
        if (loadingContainer != null) {
            hideLoadingView();
        }
    }

    private void hideLoadingView() {
        loadingContainer.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNoContent() {
        // The request carries dcsId, orgId and the encryption flag. Its callbacks run later, so
        // they check the loading view before acting.
        AttachmentLoader.fetchDocumentAttachment(dcsId, orgId, useSourceEncryption, new AttachmentLoader.AttachmentCallback() {
            @Override
            public void onFailure(WebServiceFailedException e) {
                // Any state other than VISIBLE means finish() has already hidden the view, so a
                // finished activity gets no dialog.
                if (loadingContainer.getVisibility() != View.VISIBLE) {
                    return;
                }
                hideLoadingView();

                AlertDialogs.showOneButtonDialog(context, null,
                        getString(R.string.wp_document_center_load_Failed, Session.getAppDisplayName()),
                        getString(R.string.wp_generic_ok),
                        new AlertDialogs.SingleButtonCallback() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog, int modifier) {
                                finish();
                            }

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }

            @Override
            public void onSuccess(Attachment a) {
                attachment = a;

                // If the extension was returned empty but the dcsExt was supplied,
                // use the supplied extension.
                if (TextUtils2.isEmpty(attachment.getExtension()) &&
                        !TextUtils2.isEmpty(dcsExt)) {
                    attachment.setExtension(dcsExt);
                }
                // The cache write finishes before onContentReady hands the attachment to
                // AttachmentHelper.
                attachment.saveToCacheFile(getApplicationContext());

                onContentReady();
            }
        });
    }

    @Override
    protected boolean isContentReady() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected void onContentReady() {
        // Reports the view using the fetched attachment's own dcsId.
        TextViewUtil.reportDocumentViewed(attachment.getDcsId());

        // A GONE view means finish() has run, so neither a download nor the viewer is started.
        if (loadingContainer == null || loadingContainer.getVisibility() == View.GONE) {
            return;
        }

        hideLoadingView();

        // Each helper reports back through a boolean callback that decides whether to wait for an
        // activity result or to finish now.
        if (skipPreview) {
            AttachmentHelper.downloadAttachment(attachment, context, result-> DocumentLauncherActivity.this.onSkipPreviewResult(result));
        } else {
            AttachmentHelper.openAttachment(attachment, context, result-> DocumentLauncherActivity.this.onPreviewResult(result));
        }
    }

    // When download is selected and download is successful, finish the activity when writing the file is complete
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Only request code 733 with RESULT_OK is handled here. The returned URI is opened in
        // write mode and receives the attachment bytes.
        if (requestCode == 733 &&
                resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }

            // A missing data intent, URI, attachment or byte array skips the write without any
            // message.
            if (uri != null && attachment != null && attachment.getData() != null) {
                try {
                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
                    FileUtil.writeBytesToDescriptor(pfd, attachment.getData());
                    ToastUtil.makeToastFromResource(this, R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();
                    Intent click = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    String ticker = getString(R.string.wp_file_download_success_message);
                    String title = getString(R.string.app_name);
                    NotificationUtil.showNotificationWithIntent(this,
                            50002, click,
                            PendingIntent.FLAG_UPDATE_CURRENT, title, ticker);
                } catch (FileNotFoundException e) {
                    ToastUtil.makeToast(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // This check runs for every activity result, not only 733, once a helper callback has set
        // the flag.
        if (finishAfterDownload) {
            finish();
        }
    }

    /**
     * False means no download started, so there is nothing to wait for and the activity finishes
     * now.
     */
    private void onSkipPreviewResult(boolean downloading) {
        if (downloading) {
            finishAfterDownload = true;
        } else {
            finish();
        }
    }

    /**
     * False means nothing was opened, so the activity finishes rather than waiting for a result.
     */
    private void onPreviewResult(boolean opening) {
        if (opening) {
            finishAfterDownload = true;
        } else {
            finish();
        }
    }
}
