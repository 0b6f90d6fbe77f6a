/*
 * Lets the user choose between previewing and downloading the document named by a deep link's
 * dcsId. onCreate shows a loading layout, parses the query parameters, and shows a dialog with
 * Download and Preview buttons and a cancel listener. Preview builds a TIFF-attachment deep link,
 * starts a generic component activity with it, and finishes. Download fetches the attachment
 * through AttachmentLoader, caches it, and passes its bytes to DeviceUtil.downloadFile.
 * handleActivityResult shares the attachment field and finishOnDownload, writes the bytes to a
 * chosen URI on request code 733, and finishes only when the flag is set. The remaining base-class
 * hooks are empty, so all work starts from onCreate and the dialog buttons.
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

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

// Asks the user to choose to either preview or download the tiff attachment. If preview is picked, open the
// attachment through a generic deep link. If download is picked, download the document just like DocumentLauncherActivity.
public class TiffLauncherActivity extends TitledMyChartActivity {

    private String dcsId = "";
    private String dcsExt = "";
    private String orgId = "";
    private Context context;
    private View loadingContainer;
    private Attachment attachment;
    private boolean useSourceEncryption = false;
    /**
     * Set only by DeviceUtil's success callback and read by handleActivityResult to decide whether
     * to finish after writing.
     */
    private boolean finishOnDownload;

    /**
     * Extraction of deep link parameters
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set and the loading views are looked up first, so loadingContainer already
        // exists for every early finish() below, since finish() hides it without a null check.
        setContentView(R.layout.wp_loading_dialog);
        loadingContainer = findViewById(R.id.Loading_Container);
        TextView tv = findViewById(R.id.wp_loading_message);
        tv.setText(R.string.wp_document_loading_title);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Assigned before the parameter checks, because the dialog and download callbacks use it
        // as the activity.
        context = this;

        ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
        if (params == null) {
            finish();
            return;
        }

        for (Parameter p : params) {
            if ("dcsId".equalsIgnoreCase(p.getName())) {
                dcsId = p.getValue();
                // Spaces become plus signs, so "ab c" becomes "ab+c", which restores a + that
                // query decoding turned into a space.
                dcsId = dcsId.replaceAll(" ", "+");
            } else if ("org".equalsIgnoreCase(p.getName()) ||
                    "orgId".equalsIgnoreCase(p.getName())) {
                orgId = p.getValue();
            } else if ("useSourceEncryption".equalsIgnoreCase(p.getName())) {
                useSourceEncryption = Boolean.parseBoolean(p.getValue());
            }
        }

        // Only dcsId is required. Without it the choice dialog is never shown.
        if (StringUtils.isBlank(dcsId)) {
            finish();
            return;
        }

        loadingContainer.setVisibility(View.VISIBLE);
        // The download label is lowercased before it is formatted into the prompt text.
        String choices = getString(R.string.wp_generic_preview_or_download_document, getString(R.string.wp_generic_download).toLowerCase());
        AlertUtil.AlertDialogFragment f = AlertUtil.create(this, Session.getServer(), "",
                choices, true);
        // Download is the positive button and Preview the neutral one, while cancelling the dialog
        // finishes the activity through onDialogDismissed.
        f.setPositiveButton(getString(R.string.wp_generic_download),
                (dialog, which) -> onDownloadChosen(dialog, which));
        f.setNeutralButton(getString(R.string.wp_generic_preview),
                (dialog, which) -> onPreviewChosen(dialog, which));
        f.setCancelListener(dialog -> onDialogDismissed(dialog));
        f.show(getSupportFragmentManager(), null);
    }

    private void onDownloadChosen(DialogInterface dialog, int which) {
        loadDocument();
    }

    private void onPreviewChosen(DialogInterface dialog, int which) {
        openDeepLinkComponent();
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        finish();
    }

    private void openDeepLinkComponent() {
            PatientContext patientContext = Session.getPatientContext();
            HashMap<String, String> params = new HashMap<>();
            params.put("dcsId", dcsId);
            if (!StringUtils.isBlank(orgId)) {
                params.put("org", orgId);
            }
            Intent intent = BaseFeatureType.GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
            ComponentActivity.putFragmentArgument(intent, "KEY_GENERIC_LINK", DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.TIFF_ATTACHMENT, params));
            if (loadingContainer.getVisibility() == View.VISIBLE) {
                loadingContainer.setVisibility(View.GONE);
            }
            startActivity(intent);

            // Reports the view with the link's dcsId, because no attachment is fetched on this
            // path.
            TextViewUtil.reportDocumentViewed(dcsId);

            // Finishing after startActivity removes this activity from the back stack beneath the
            // component.
            finish();
    }

    private void loadDocument() {
        // The view is shown again because the choice comes after onCreate, and the fetch callbacks
        // use VISIBLE to tell whether the activity is still active.
        loadingContainer.setVisibility(View.VISIBLE);
        AttachmentLoader.fetchDocumentAttachment(dcsId, orgId, useSourceEncryption, new AttachmentLoader.AttachmentCallback() {
            @Override
            public void onFailure(WebServiceFailedException e) {
                // A view that is not VISIBLE means finish() already ran, so the failure opens no
                // dialog.
                if (loadingContainer.getVisibility() != View.VISIBLE) {
                    return;
                }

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

                loadingContainer.setVisibility(View.GONE);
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
                // The cache write happens before the bytes are handed to DeviceUtil.downloadFile.
                attachment.saveToCacheFile(getApplicationContext());

                if (loadingContainer.getVisibility() == View.VISIBLE) {
                    loadingContainer.setVisibility(View.GONE);
                }

                // context holds this activity, which extends TitledMyChartActivity, so the cast to
                // MyChartActivity succeeds. The file is named from the attachment's label and
                // extension.
                DeviceUtil.downloadFile((MyChartActivity)context, null, a.getLabel(), a.getExtension(), a.getData(),
                        new DeviceUtil.DownloadCallback() {
                            @Override
                            public void onCancel() {
                                finish();
                            }

                            @Override
                            public void onFailure() {
                                // A failure only shows a toast and leaves the activity open.
                                ToastUtil.makeToastFromResource(context, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess() {
                                TextViewUtil.reportDocumentDownloaded(a.getDcsId());

                                // Success here only sets the flag, and handleActivityResult
                                // finishes the activity when it sees the flag after a write.
                                finishOnDownload = true;
                            }
                        });
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void onSaveContent(Bundle outState) {
        // not used
    }

    @Override
    protected void onRestoreContent(Bundle retainedInstanceState) {
        // not used
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected boolean onRetainedState(@Nullable Object retainedState) {
        // not used
        return false;
    }

    @Override
    protected void onInitialize() {
        // not used
    }

    @Override
    public void finish() {
        // Relies on loadingContainer having been found at the very start of onCreate.
        super.finish();

        // Hide the loading view when the activity finishes
        loadingContainer.setVisibility(View.GONE);
    }


    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Only request code 733 with RESULT_OK is handled, and the returned URI is opened in write
        // mode for the attachment bytes.
        if (requestCode == 733 &&
                resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }

            // Returns without any message when the data intent, URI, attachment or byte array is
            // missing.
            if (uri == null || attachment == null || attachment.getData() == null) {
                return;
            }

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
                // The activity finishes only after a successful write with the flag set. A failed
                // write or any other request code leaves it open.
                if (finishOnDownload) {
                    finish();
                }
            } catch (FileNotFoundException e) {
                // If the URI cannot be opened for writing, the user sees an error toast and no
                // notification.
                ToastUtil.makeToastFromResource(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
            }
        }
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
        // not used
    }

    @Override
    protected void onNoContent() {
        // not used
    }
}
