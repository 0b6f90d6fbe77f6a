/*
 * Shows a PDF named by a Uri in this fragment's arguments and handles the cases where it cannot be
 * shown. onCreate hands the Uri to a PdfViewModel scoped to this fragment. The view model
 * publishes a local File for file Uris, downloads http or https Uris into the internal cache, or
 * publishes null on failure. This fragment observes that value and, once its view exists, adds a
 * child PdfViewerFragment or reloads the one found by tag. Load, error and scroll callbacks return
 * through the listener interfaces. Errors hide the spinner and may offer to save the file to the
 * device or to open the Uri in another app, and a successful load can delete the cached file.
 */
package com.brivitra.patientengagement.core.pdfviewer;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Observes the view model's File value. The view model outlives configuration changes and ignores
 * a repeated Uri, so an earlier download is not restarted.
 */
public class PdfFragment extends Fragment implements IComponentFragment, IOnPdfLoadListener, IOnPdfScrollChangeListener, Observer<File> {
    private static final String KEY_PDF_URI = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_PDF_URI";
    private static final String KEY_TITLE = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_TITLE";
    /**
     * When true, onLoaded deletes the cached file once the viewer has loaded it.
     */
    private static final String KEY_DELETE_AFTER_DISPLAY = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_DELETE_AFTER_DISPLAY";
    /**
     * Tag of the child viewer, used to find and reuse it rather than add a second one.
     */
    private static final String TAG_PDF_VIEWER = "com.brivitra.patientengagement.core.pdf.PdfFragment#TAG_PDF_VIEWER";

    private View loadingView;
    /**
     * Local file Uri last handed to the viewer. It stays null until a load gets past the view
     * check, and the save-to-device prompt is skipped while it is null.
     */
    private Uri pdfUri;
    /**
     * The original argument Uri as text, which may be a web address. The download-failed dialog
     * shows and opens it, and that dialog is skipped while this is null.
     */
    private String pdfUriString;

    /**
     * Return the component host to be used by this fragment: the parent fragment if it is one,
     * otherwise the activity if it is one, otherwise null.
     */
    @Nullable
    private IComponentHost getComponentHost() {

        IComponentHost componentHost = null;

        if(getParentFragment()!=null && getParentFragment() instanceof IComponentHost) {
            //Parent Fragment
            componentHost = (IComponentHost)getParentFragment();
        } else if(getActivity()!=null && getActivity() instanceof IComponentHost) {
            //Activity
            componentHost = (IComponentHost)getActivity();
        }

        return componentHost;
    }

    @Override
    public boolean hasPendingChanges() {
        return false;
    }

    private PdfViewModel getViewModel() {
        // ViewModelProvider returns the same instance for this fragment on every call, including
        // after recreation, so repeated calls share one state.
        return new ViewModelProvider(this).get(PdfViewModel.class);
    }

    private PdfViewerFragment findPdfViewerFragment() {
        return (PdfViewerFragment) getChildFragmentManager().findFragmentByTag(TAG_PDF_VIEWER);
    }

    /**
     * Set the PDF file that is to be displayed.
     * @param pdfFile - The file containing the pdf contents, or null if file could not be downloaded
     */
    public void setPdfFile(File pdfFile) {
        // Null is how the view model reports an unsupported scheme, a malformed URL or a failed
        // request or copy, so each of these is shown as a download failure.
        if (pdfFile == null) {
            onError(PdfErrorCode.DOWNLOAD_FAILED);
            return;
        }

        Uri pdfFileUri = Uri.fromFile(pdfFile);
        if (pdfFileUri != null) {
            loadPdf(pdfFileUri);
        }
    }

    @Override
    public void onChanged(File pdfFile) {
        setPdfFile(pdfFile);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the fragment's lifecycle rather than its view's, so values are delivered only
        // while the fragment is started. onViewCreated also reads the current value directly.
        getViewModel().getPdfFileLiveData().observe(this, this);

        Bundle args = getArguments();
        if (args != null) {
            Uri uri = args.getParcelable(KEY_PDF_URI);
            // Repeating this on recreation does not restart work, because the view model ignores a
            // Uri equal to the one it already holds. A null argument Uri clears any cached value.
            getViewModel().loadPdf(uri, getContext());
            if (uri!=null) {
                pdfUriString = uri.toString();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_pdf_fragment, container, false);
    }

    @Override
    public void onError(PdfErrorCode errorCode) {
        //Disable progress bar
        if ( isAdded() && loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // A null code only hides the spinner, and so does any code without a case below.
        if (errorCode == null) {
            return;
        }
        switch (errorCode) {
            case VERSION_NOT_SUPPORTED:
            case PASSWORD_PROTECTED:
                // Saving to the device reads the local file at pdfUri, so without it there is
                // nothing to offer.
                if (pdfUri == null) {
                    return;
                }
                // Version not supported so offer the alternative of downloading
                Context context = getContext();
                if (context == null) {
                    return;
                }

                // Get app name
                IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(
                        ComponentAPIKey.Application, IApplicationComponentAPI.class);
                // Without the application API, the app name in the message is left empty.
                String appName = applicationComponentAPI != null ? applicationComponentAPI.getAppLabel(context) : "";

                // Create the download dialog to prompt the user
                AlertUtil.AlertDialogFragment downloadDialogFragment = AlertUtil.createForOrganization(
                        context,
                        ContextProvider.getInstance().getOrganizationContext(),
                        getString(R.string.wp_pdf_download_title),
                        getString(R.string.wp_pdf_download_message, appName),
                        true);
                // Confirming saves the already loaded file to the device. Cancelling does nothing,
                // leaving the fragment as it is.
                downloadDialogFragment.setPositiveButton(getString(R.string.wp_pdf_yes_download), this::onDownloadConfirmed);
                downloadDialogFragment.setNegativeButton(getString(R.string.wp_generic_cancel), PdfFragment::onCancelDialog);
                downloadDialogFragment.show(getParentFragmentManager(), null);
                break;
            case DOWNLOAD_FAILED:
                // Without the original Uri there is nothing to open elsewhere, so no dialog
                // appears.
                if (pdfUriString == null) {
                    return;
                }
                Context newContext = getContext();
                if (newContext == null) {
                    return;
                }
                // Every outcome ends the hosting activity. Accepting first opens the Uri
                // externally, while declining or cancelling the dialog just finishes.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(newContext);

                alertDialogBuilder.setTitle(newContext.getString(R.string.wp_pdf_download_error))
                        .setMessage(newContext.getString(R.string.wp_core_mychartweb_opennewapp, pdfUriString))
                        .setPositiveButton(newContext.getString(R.string.wp_core_mychartweb_opennewapp_yes), this::onOpenInNewAppConfirmed)
                        .setNegativeButton(newContext.getString(R.string.wp_core_mychartweb_opennewapp_no), this::onOpenInNewAppDeclined)
                        .setOnCancelListener(this::onOpenInNewAppDismissed);

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
                break;
        }
    }

    /**
     * User has declined to open the pdf in a new app.
     */
    private void onOpenInNewAppDeclined(DialogInterface dialog, int which){
        if (getActivity()!=null) {
            getActivity().finish();
        }
    }

    /**
     * User has dismissed the prompt to open the pdf in a new app.
     */
    private void onOpenInNewAppDismissed(DialogInterface dialog){
        if (getActivity()!=null) {
            getActivity().finish();
        }
    }

    /**
     * User has confirmed to open the pdf in a new app.
     */
    private void onOpenInNewAppConfirmed(DialogInterface dialog, int which) {
        WebUtil.openExternalLink(getActivity(), pdfUriString);
        if (getActivity()!=null) {
            getActivity().finish();
        }
    }

    /**
     * User has declined confirmation to download the PDF
     */
    private static void onCancelDialog(DialogInterface dialog, int which) { }

    /**
     * User has confirmed the confirmation to download the PDF
     */
    private void onDownloadConfirmed(DialogInterface dialog, int which) {
        downloadPdf();
    }

    @Override
    public void onLoaded() {
        if (isAdded()) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            // The viewer has already loaded the file, so the cached copy is deleted. The view
            // model deletes whatever File it currently holds, which for a file Uri is the
            // argument's own file.
            if (getArguments() != null &&
                    getArguments().getBoolean(KEY_DELETE_AFTER_DISPLAY, false)) {
                getViewModel().deleteCachedFile();
            }
        }
    }

    @Override
    public void onScrollChanged(int positionY) {
        // Without a component host, scroll positions are forwarded to the activity when it listens
        // for them. With a host, scrolling below the top (positionY above 0) hides its progress
        // indicator, and returning to 0 does not show it again.
        if (getComponentHost() == null) {
            if  (getActivity() instanceof IOnPdfScrollChangeListener) {
                ((IOnPdfScrollChangeListener) getActivity()).onScrollChanged(positionY);
            }
            return;
        }

        //On scrolled check
        if (positionY > 0) {
            getComponentHost().setProgressVisible(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.wp_pdf_display_loading);
        // The title is shown through the host only when a host exists and the title is not blank.
        if (getArguments() != null) {
            IComponentHost componentHost = getComponentHost();
            if (componentHost != null) {

                String pdfTitle = getArguments().getString(KEY_TITLE);
                if (!StringUtils.isBlank(pdfTitle)) {
                    getComponentHost().showMessage(pdfTitle);
                }
            }
        }

        // A file already resolved, for example before a configuration change, loads here without
        // waiting for the observer. A missing or non-existent file keeps the spinner visible until
        // onChanged or onError.
        File pdfFile = getViewModel().getPdfFileLiveData().getValue();
        if (pdfFile != null && pdfFile.exists()) {
            loadPdf(Uri.fromFile(pdfFile));
        } else if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepareUnload() {
        // Lets the child viewer refresh before this fragment is unloaded. Nothing happens when no
        // viewer was added.
        PdfViewerFragment pdfViewerFragment = findPdfViewerFragment();
        if (pdfViewerFragment != null) {
            pdfViewerFragment.refreshView();
        }
    }

    public static PdfFragment newInstanceFromBytes(@Nullable Context context,
                                                   @NonNull byte[] pdfBytes,
                                                   String title,
                                                   boolean deleteAfterDisplay) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(pdfBytes);
        File cacheDir = FileUtil.getOrCreateDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE);
        // The bytes are written synchronously on the calling thread to a temporary file with the
        // PDF_ prefix in the internal cache. copyToTempFile returns null if any step fails.
        Uri pdfFileUri = PdfViewModel.copyToTempFile(new ByteArrayInputStream(pdfBytes), cacheDir);
        try {
            inputStream.close();
        } catch (IOException e) {}

        PdfFragment retVal = PdfFragment.newInstance(pdfFileUri, title, deleteAfterDisplay);
        return retVal;
    }

    /**
     * The Uri may use the file, http or https scheme. Other schemes fail in the view model and
     * reach onError as a download failure.
     */
    public static PdfFragment newInstance(@NonNull Uri pdfFileUri, String title, boolean deleteAfterDisplay) {
        PdfFragment retVal = new PdfFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PDF_URI, pdfFileUri);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_DELETE_AFTER_DISPLAY, deleteAfterDisplay);
        retVal.setArguments(args);
        return retVal;
    }

    private void downloadPdf() {
        // Reached only from the save prompt, which is shown only when pdfUri is set.
        String filePath = pdfUri.getPath();
        FragmentActivity activity = getActivity();
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(
                ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null && filePath != null && activity != null) {
            try {
                File pdfFile = new File(filePath);
                String fileName = pdfFile.getName();
                // Drops the extension so the saved copy ends in .pdf instead. For example, a cache
                // file named PDF_123.tmp is saved as PDF_123.pdf.
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                // The whole file is read into memory and passed as bytes. Only a failure produces
                // feedback, as a short toast.
                myChartRefComponentAPI.downloadFileToDevice(activity,
                        null,
                        fileName,
                        ".pdf",
                        Files.readAllBytes(pdfFile.toPath()),
                        true,
                        new IOnDownloadFileListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure() {
                                ToastUtil.makeToastFromResource(getContext(),
                                        R.string.wp_pdf_download_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            } catch (IOException ignore) {
                // A read failure shows the same toast as a failed save.
                ToastUtil.makeToastFromResource(getContext(),
                        R.string.wp_pdf_download_error,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // A missing API, path or activity also ends in the error toast.
            ToastUtil.makeToastFromResource(getContext(),
                    R.string.wp_pdf_download_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void loadPdf(Uri pdfUri)
    {
        // If the view has not been created, then we shouldn't attempt to load the file
        if (getView() == null) {
            return;
        }

        // Recorded only after the view check, so pdfUri reflects a file actually handed to the
        // viewer.
        this.pdfUri = pdfUri;
        PdfViewerFragment pdfViewerFragment = findPdfViewerFragment();
        // A viewer added earlier, or restored by the child fragment manager after recreation, is
        // found by tag and reloaded rather than adding another one.
        if (pdfViewerFragment == null) {
            addPdfViewerFragment(pdfUri);
        } else {
            pdfViewerFragment.reloadPdfFile(pdfUri);
        }
    }

    private void addPdfViewerFragment(@NonNull Uri pdfFileUri) {
        PdfViewerFragment pdfToDisplay = PdfViewerFragment.newInstance(pdfFileUri);
        // commitAllowingStateLoss lets the add proceed even after state has been saved, in which
        // case the add may be missing on restore.
        getChildFragmentManager().beginTransaction()
                .add(R.id.wp_pdf_viewer, pdfToDisplay, TAG_PDF_VIEWER)
                .commitAllowingStateLoss();
    }
}
