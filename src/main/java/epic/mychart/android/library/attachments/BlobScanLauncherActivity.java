/*
 * Reads deep-link query parameters from the launching intent, fetches the referenced scanned
 * document as raw bytes, and hands them to the PDF viewer activity. onCreate parses and validates
 * the parameters into fields, onInitialize shows the loading container, and onNoContent starts the
 * fetch through AttachmentLoader. The container's visibility is shared state: finish() sets it to
 * GONE, and both fetch callbacks return early when it is GONE, so a result that arrives after the
 * activity has finished is dropped. A failed fetch shows a one-button dialog, and either clicking
 * it or dismissing it finishes the activity.
 */
package epic.mychart.android.library.attachments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * Takes incoming Blob Scan links and brings up the Document viewer activity
 */

public class BlobScanLauncherActivity extends TitledMyChartActivity {
    private String blobKey;
    private String eordId;
    private String displayName;
    /**
     * Defaults to the empty string so the fetch still receives a value when the link has no
     * h2g_org_id parameter.
     */
    private String orgId = "";
    /**
     * Assigned only after the parameters pass validation in onCreate, and used later as the
     * failure dialog's context.
     */
    private Context context;
    private View loadingContainer;

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void onSaveContent(Bundle outState) {
    }

    @Override
    protected void onRestoreContent(Bundle retainedInstanceState) {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Parameters arrive as a parcelable list under the queryparameters extra, and a missing
        // list ends the activity at once.
        ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
        if (params == null) {
            finish();
            return;
        }

        // Names are compared case-insensitively, so blobKey and BLOBKEY both match. If a name
        // repeats, the later value wins, and unknown names are ignored.
        for (Parameter p : params) {
            String paramName = p.getName();
            if ("blobKey".equalsIgnoreCase(paramName)) {
                blobKey = p.getValue();
            } else if ("eordId".equalsIgnoreCase(paramName)) {
                eordId = p.getValue();
            } else if ("displayName".equalsIgnoreCase(paramName)) {
                displayName = p.getValue();
            } else if ("h2g_org_id".equalsIgnoreCase(paramName)) {
                orgId = p.getValue();
            }
        }
        // blobKey and eordId are required, while displayName and orgId may be absent. Returning
        // right after finish() leaves context unassigned.
        if (StringUtils.isBlank(blobKey) || StringUtils.isBlank(eordId)) {
            finish();
            return;
        }

        context = this;
    }

    @Override
    protected void onNoContent() {
        fetchDocumentAttachment();
    }

    @Override
    public void finish() {
        // loadingContainer is still null if finish runs before onInitialize has looked it up, for
        // example on an early exit from onCreate.
        super.finish();

        // Hide the loading view when the activity finishes
        if (loadingContainer != null) {
            hideLoadingView();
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
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        return true;
    }

    private void fetchDocumentAttachment() {
        AttachmentLoader.ByteArrayCallback callback = new AttachmentLoader.ByteArrayCallback() {
            @Override
            public void onFailure(WebServiceFailedException e) {

                // A GONE container means finish() has already run, so a late failure opens no
                // dialog.
                if (loadingContainer == null || loadingContainer.getVisibility() == View.GONE) {
                    return;
                }

                showLoadingFailureMessage();

            }

            @Override
            public void onSuccess(byte[] result) {
                if (loadingContainer == null || loadingContainer.getVisibility() == View.GONE) {
                    return;
                }

                hideLoadingView();

                // The fetched bytes go straight to the PDF viewer along with displayName, which
                // stays null if the link did not supply it.
                Intent attachmentIntent = PdfViewerActivity.createIntent(getBaseContext(), result,
                        displayName, true, true, "");
                startActivity(attachmentIntent);
                TextViewUtil.reportDocumentViewed("");

                // Finishing after starting the viewer removes this loading screen from the back
                // stack.
                finish();
            }
        };
        AttachmentLoader.fetchAttachmentBytes(blobKey, eordId, orgId, callback);
    }

    /**
     * Hides the loading view before showing the dialog. Both the OK click and a dismissal finish
     * the activity, so the empty loading screen never remains.
     */
    private void showLoadingFailureMessage() {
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

    private void hideLoadingView() {
        loadingContainer.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        loadingContainer.setVisibility(View.VISIBLE);
    }
}
