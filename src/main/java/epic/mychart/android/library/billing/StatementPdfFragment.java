package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Presents the PDF viewer for billing statement PDFs
 *
 */
public class StatementPdfFragment extends HostedFragment implements IOnPdfLoadListener {
    /**
     * Set only when the hosting context implements PdfViewListener; otherwise no readiness notice
     * is sent.
     */
    private PdfViewListener listener;

    private Statement statement;
    /**
     * Saved across recreation so a rotation does not fetch the PDF from the server again.
     */
    private boolean pdfLoaded;
    /**
     * Guards against adding or reloading the viewer fragment more than once per fragment instance.
     */
    private boolean viewerShown;
    /**
     * Temp file in the cache; it is not saved in state, so after recreation it is null and the PDF
     * is fetched again.
     */
    private File pdfFile;

    private View loadingView;

    private String accountId;
    private BillSummary.BillingAccountType accountType;

    public interface PdfViewListener {
        /**
         * Called once the statement PDF has been saved and is ready to display.
         */
        void onViewerReady();
    }

    /**
     * Lets StoragePermissionHandler reach the temp file; the result may be null or already
     * deleted.
     */
    static File getPdfFile(StatementPdfFragment fragment) {
        return fragment.pdfFile;
    }

    /**
     * Creates a new StatementPdfFragment for displaying the PDF for the specified statement
     *
     * @param statement the statement to display
     * @return A new StatementPdfFragment
     */
    /* package */ static StatementPdfFragment newInstance(Statement statement) {
        StatementPdfFragment fragment = new StatementPdfFragment();
        Bundle args = new Bundle();

        // Pass along the statement being displayed to the fragment
        if (statement != null) {
            // The key must match the one read back in onViewCreated.
            args.putParcelable("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement", statement);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PdfViewListener) {
            listener = (PdfViewListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.wp_pdf_viewer, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.wp_pdf_display_loading);

        // Retrieve the Statement to be displayed
        Bundle args = getArguments();
        if (args != null) {
            statement = args.getParcelable("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement");
            if (statement != null) {
                accountId = statement.getAccountId();
                accountType = statement.getAccountType();
            }
        }

        // Set the statement date as the title
        if (statement != null && getActivity() != null) {
            String date = DateUtil.formatDate(getActivity(), statement.getDate());
            getActivity().setTitle(date);
        }

        // Load statement bytes
        if (savedInstanceState != null) {
            // Since this fragment (easily) handles its own state, we need to track if the PDF has been loaded already.
            // Otherwise, something like a screen rotation will trigger another server call.
            pdfLoaded = savedInstanceState.getBoolean("epic.mychart.loaded_pdf", false);
        }

        // Three cases: never loaded, loaded with the file still held, or loaded but the file
        // reference lost through recreation.
        if (!pdfLoaded) {
            loadStatementPdf();
        } else if (pdfFile != null) {
            notifyPdfDisplayed();
        } else {
            // The fragment has been recreated, as we've lost our reference to the file that should be displayed, reload it.
            loadStatementPdf();
        }
    }

    @Override
    public void onDestroy() {
        // Clean up the PDF file in the cache
        deleteFile(pdfFile);
        super.onDestroy();
    }

    /**
     * The viewer has finished reading the file, so the cached copy is deleted at once rather than
     * on destroy.
     */
    @Override
    public void onLoaded() {
        // Clean up the PDF file in the cache
        deleteFile(pdfFile);
    }

    @Override
    public void onError(final PdfErrorCode error) {
        View v = getView();
        if (v != null) {
            if (error == PdfErrorCode.VERSION_NOT_SUPPORTED) {
                Snackbar.make(v, com.brivitra.patientengagement.pdfviewer.R.string.wp_pdf_viewer_version_error, Snackbar.LENGTH_INDEFINITE).show();
            } else {
                Snackbar.make(v, com.brivitra.patientengagement.pdfviewer.R.string.wp_pdf_viewer_load_error, Snackbar.LENGTH_INDEFINITE).show();
            }
        }

        // The download offer is made only for an unsupported PDF version and only while a file
        // reference is held.
        if (error == PdfErrorCode.VERSION_NOT_SUPPORTED && pdfFile != null) {
            AlertUtil.AlertDialogFragment alert = AlertUtil.createForOrganization(getContext(), ContextProvider.getInstance().getOrganizationContext(), getString(R.string.wp_pdf_download_title), getString(R.string.wp_pdf_download_message, MyChartManager.getApplicationName(getContext())), true);
            // Permission is requested first; the copy to Downloads happens only in
            // StoragePermissionHandler.onGranted.
            alert.setPositiveButton(getString(R.string.wp_pdf_yes_download), (dialogInterface, i) -> requestStoragePermission(dialogInterface, i));
            alert.setNegativeButton(getString(R.string.wp_generic_cancel), (dialogInterface, i) -> onCancelDownloadClicked(dialogInterface, i));

            alert.show(getParentFragmentManager(), null);
        }
    }

    /**
     * Callback when "cancel" is clicked from a custom dialog that appears when a PDF is unable to load
     *
     * @param dialog the dialog
     * @param which  the click ID
     */
    private static void onCancelDownloadClicked(DialogInterface dialog, int which) {
        // No op
    }

    private void deleteFile(File file) {
        if (file != null && file.exists()) {
            // noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("epic.mychart.loaded_pdf", pdfLoaded);
    }

    /**
     * Requests needed permission in order to perform the save PDF functionality
     *
     * @param dialog the dialog that called this
     * @param which  the click ID of the button that called this
     */
    private void requestStoragePermission(DialogInterface dialog, int which) {
        // Launch the requester and callback to handle denied, granted and user dismissed cases
        PermissionUtil.requestPermission((MyChartActivity) getActivity(), PermissionGroup.STORAGE, new StoragePermissionHandler(this));
    }

    private void showPdfViewer() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Looks for an existing viewer by tag first so a restored child fragment is reused rather
        // than duplicated.
        PdfViewerFragment fragment = (PdfViewerFragment) fragmentManager.findFragmentByTag("BillingStatementPdfFragment#PDFVIEWER");
        if (fragment == null) {
            fragment = PdfViewerFragment.newInstance(Uri.fromFile(pdfFile));
        }

        if (!fragment.isAdded()) {
            // Adds the viewer into the wp_pdf_viewer container under the same tag searched above
            // and commits.
            fragmentManager.beginTransaction().add(R.id.wp_pdf_viewer, fragment, "BillingStatementPdfFragment#PDFVIEWER").commit();
        } else {
            fragment.reloadPdfFile(Uri.fromFile(pdfFile));
        }
    }

    /**
     * Fetches a PDF of the specified bill from the server and stores it locally
     */
    private void loadStatementPdf() {
        // Does nothing without a statement or without a MyChartActivity host, which the task and
        // the error handling need.
        if (statement != null && getActivity() instanceof MyChartActivity) {
            CustomAsyncTask task = new CustomAsyncTask((MyChartActivity) getActivity(), new XmlObjectHandler() {
                @Override
                public void writeObject(Object object) {
                    handleResponse((String) object);
                }

                @Override
                public void onError(ServerResponse serverResponse) {
                    if (StatementPdfFragment.this.getActivity() instanceof MyChartActivity) {
                        ((MyChartActivity) StatementPdfFragment.this.getActivity()).onDeviceLoadFailed(serverResponse, true);
                    }
                }

                public void handleResponse(String responseString) {
                    BillingStatementResponse response = XmlUtil.parseSingle(responseString, "BillingStatementResponse", BillingStatementResponse.class);
                    // Assumes the response parsed; a null parse result throws here.
                    StatementPdfFragment.onPdfBytesReceived(StatementPdfFragment.this, response.getStatementBlob());
                }
            });

            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
            String requestText = buildStatementRequest(statement);
            task.post("billing/statement", requestText, -1);
        }
    }

    /**
     * Builds the request for the PDF of the given statement.
     *
     * @return A String containing the SOAP request that must be sent to the server
     */
    private String buildStatementRequest(Statement statement) {
        String soapRequestString = "";
        try {
            SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2012_Service);
            final String rootElement = "BillingStatementRequest";
            builder.startDocument();
            builder.startTag(rootElement);
            builder.writeElement("BillingAccountID", accountId);
            // accountType comes from the statement in onViewCreated and must be set before this
            // call, or it throws.
            builder
                    .writeElement("BillingAccountType", Integer.toString(accountType.ordinal()));
            builder
                    .writeElement("BillingPatientIndex", (Session.isSelfAccount() ? "" : Integer.toString(Session
                            .getCurrentUserIndex())));
            builder.writeElement("BillNumber",
                    statement.getBillNumber());
            builder.endTag(rootElement);
            builder.endDocument();
            soapRequestString = builder.toString();
        } catch (IOException ignored) {

        }

        return soapRequestString;
    }

    static void onPdfBytesReceived(StatementPdfFragment fragment, byte[] bytes) {
        fragment.savePdfFile(bytes);
    }

    /**
     * Saves the PDF file to a temp file in the cache
     *
     * @param pdfBytes the bytes of the PDF
     */
    private void savePdfFile(byte[] pdfBytes) {
        // Marked loaded before writing, so a failed write still counts as loaded and a rotation
        // will not retry the download.
        pdfLoaded = true;
        loadingView.setVisibility(View.GONE);

        OutputStream outputStream = null;
        try {
            if (pdfFile == null) {
                // The temp file is reused when it already exists, so a second download overwrites
                // it.
                pdfFile = PdfViewerActivity.createTempFile(getContext());
            }

            outputStream = new FileOutputStream(pdfFile);
            outputStream.write(pdfBytes);
            outputStream.flush();

            notifyPdfDisplayed();
        } catch (OutOfMemoryError e) {
            displayOkAlertForFragment(R.string.wp_billing_insufficientmemoryerror, 0, true, new Object[0]);
        } catch (Exception e) {
            displayOkAlertForFragment(R.string.wp_billing_statementloadingerror, 0, true, new Object[0]);
        } finally {
            TextViewUtil.closeQuietly(outputStream);
        }
    }

    /**
     * Displays the PDF that was just downloaded
     */
    private void notifyPdfDisplayed() {
        if (listener != null) {
            listener.onViewerReady();
        }

        // The listener is told every time, but the viewer is set up only once.
        if (!viewerShown) {
            showPdfViewer();
            viewerShown = true;
        }
    }
}
