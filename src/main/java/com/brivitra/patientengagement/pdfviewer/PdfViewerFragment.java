/*
 * Shows a local PDF in a PdfView and keeps track of which page is being read. onCreate builds a
 * PdfFile from the Uri that newInstance stores in the arguments and restores any saved page index.
 * onViewCreated then finds the views and binds the file, making this fragment the view's page,
 * load and scroll listener. Load errors are shown to the user before they are passed on, and load
 * results and scroll offsets are also passed on, to a parent fragment or host context chosen in
 * onAttach. currentPage is updated on every page change, saved with the instance state and used by
 * onLoaded to jump back after recreation.
 */
package com.brivitra.patientengagement.pdfviewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfPageChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.PdfFile;
import com.brivitra.patientengagement.pdfviewer.view.PdfView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * A fragment representing a PDF Viewer. All this fragment needs is a Uri.
 */
public class PdfViewerFragment
        extends Fragment
        implements IOnPdfLoadListener, IOnPdfPageChangeListener, IOnPdfScrollChangeListener {

    /**
     * Bundle keys: the first holds the file Uri in the arguments, the second holds the zero-based
     * page index in the saved state.
     */
    private static final String KEY_PDF_FILE = "com.brivitra.patientengagement.pdfviewer.PdfViewerFragment#KEY_PDF_FILE";
    private static final String KEY_PDF_PAGE_NUMBER = "com.brivitra.patientengagement.pdfviewer.PdfViewerFragment#KEY_PDF_PAGE_NUMBER";

    /**
     * Stays null if the argument Uri has no path, names a file that does not exist, or no context
     * is available; bindPdfFile then does nothing.
     */
    private PdfFile pdfFile;
    /**
     * Zero-based page index; the value 0 makes onLoaded skip the jump.
     */
    private int currentPage;

    private boolean snackbarDisabled = false;

    /**
     * Assigned in onAttach and null when neither the parent fragment nor the context implements
     * the interface.
     */
    private IOnPdfLoadListener loadListener;
    private IOnPdfScrollChangeListener scrollListener;

    private PdfView pdfView;
    private TextView pageNumberView;
    /**
     * The running fade of the page label, kept so the next page change can cancel it and start a
     * fresh fade from full opacity.
     */
    private AlphaAnimation pageNumberAnimation;

    /**
     * A Snackbar needs a view to anchor to, so a Toast is used instead before the view exists or
     * after it is gone.
     */
    private void showMessage(final int resource) {
        View view = getView();

        if (snackbarDisabled || view == null) {
            Toast.makeText(getContext(), resource, Toast.LENGTH_LONG).show();
        } else {
            Snackbar.make(view, resource, Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    /**
     * Runs only once both the file and the view exist, so whichever of onViewCreated or
     * reloadPdfFile comes last does the binding. Listeners are registered before setPdfFile so
     * that callbacks from loading reach this fragment. Password protection is checked only after
     * isValid fails, because a protected file reports zero pages.
     */
    private void bindPdfFile() {
        if (pdfFile != null && pdfView != null) {

            if (pdfFile.isValid()) {
                pdfView.setOnPdfPageChangeListener(this);
                pdfView.setOnPdfLoadListener(this);
                pdfView.setonPdfScrollChangeListener(this);
                pdfView.setPdfFile(pdfFile);
            } else if (pdfFile.isPasswordProtected()) {
                onError(IOnPdfLoadListener.PdfErrorCode.PASSWORD_PROTECTED);
            } else {
                onError(IOnPdfLoadListener.PdfErrorCode.INVALID_FILE);
            }
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameter.
     * <p>
     * Point an existing viewer at a different file via reloadPdfFile(Uri).
     *
     * @param pdfFileUri the Uri of the pdf file to view.
     * @return A new instance of fragment PdfViewerFragment.
     */
    public static PdfViewerFragment newInstance(Uri pdfFileUri) {
        // The Uri is kept in the arguments so that onCreate can read it again after the fragment
        // is recreated.
        PdfViewerFragment fragment = new PdfViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PDF_FILE, pdfFileUri);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void atPage(int page, int pageCount) {
        if (pageNumberAnimation != null) {
            pageNumberAnimation.cancel();
            pageNumberAnimation = null;
        }

        // Stored before the context check, so the page saved in onSaveInstanceState stays current
        // even while detached.
        currentPage = page;

        Context context = getContext();
        if (context == null) {
            return;
        }

        // The label is one-based: page 0 of a five-page file reads as 1 and 5.
        String pageNumber = context.getString(R.string.wp_pdf_viewer_page_number, String.valueOf(currentPage + 1), String.valueOf(pageCount));

        pageNumberView.setText(pageNumber);
        pageNumberView.setVisibility(View.VISIBLE);
        // Fades from opaque to transparent over 3000 ms, and fillAfter keeps the label transparent
        // afterwards even though it is marked VISIBLE.
        pageNumberAnimation = new AlphaAnimation(1, 0);
        pageNumberAnimation.setDuration(TimeUnit.SECONDS.toMillis(3));
        pageNumberAnimation.setFillAfter(true);
        pageNumberView.startAnimation(pageNumberAnimation);
    }

    /**
     * Disable the snackbar that pops up at the bottom of the screen when an error occurs.
     * <p>
     * Errors are then shown as a Toast instead.
     */
    public void disableSnackbar() {
        this.snackbarDisabled = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that implements the interface wins over the host context.
        if (getParentFragment() instanceof IOnPdfLoadListener) {
            loadListener = (IOnPdfLoadListener) getParentFragment();
        } else if (context instanceof IOnPdfLoadListener) {
            loadListener = (IOnPdfLoadListener) context;
        }

        if (getParentFragment() instanceof IOnPdfScrollChangeListener) {
            scrollListener = (IOnPdfScrollChangeListener) getParentFragment();
        } else if (context instanceof IOnPdfScrollChangeListener) {
            scrollListener = (IOnPdfScrollChangeListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            Uri uri = args.getParcelable(KEY_PDF_FILE);
            // Only the Uri's path is used, read as a local file path; PdfFile then copies that
            // file into the cache directory.
            if (uri != null && uri.getPath() != null) {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    if (getContext() != null) {
                        pdfFile = new PdfFile(getContext(), file);
                    }
                }
            }
        }

        // The restored index is applied later, by onLoaded.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(KEY_PDF_PAGE_NUMBER, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_pdf_viewer_fragment, container, false);

        return view;
    }

    @Override
    public void onError(IOnPdfLoadListener.PdfErrorCode errorType) {
        // INVALID_FILE and any code not listed here share the generic load error message.
        switch (errorType) {
            case VERSION_NOT_SUPPORTED:
                showMessage(R.string.wp_pdf_viewer_version_error);
                break;
            case PASSWORD_PROTECTED:
                showMessage(R.string.wp_pdf_viewer_password_error);
                break;
            case INVALID_FILE:
            default:
                showMessage(R.string.wp_pdf_viewer_load_error);
                break;
        }

        // allow chaining of PdfLoadListeners
        if (loadListener != null) {
            loadListener.onError(errorType);
        }
    }

    @Override
    public void onLoaded() {
        // Restores the reading position after recreation; page 0 needs no jump.
        if (currentPage != 0) {
            pdfView.jumpToPage(currentPage);
        }

        // allow chaining of PdfLoadListeners
        if (loadListener != null) {
            loadListener.onLoaded();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PDF_PAGE_NUMBER, currentPage);
    }

    @Override
    public void onScrollChanged(int totalScrolled) {
        // allow chaining of PdfScrollChangeListeners
        if (scrollListener != null) {
            scrollListener.onScrollChanged(totalScrolled);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pdfView = view.findViewById(R.id.pdf_view);
        pageNumberView = view.findViewById(R.id.pdf_page_number);
        // Binding happens here because pdfView is still null during onCreate.
        bindPdfFile();
    }

    /**
     * Refreshes the PDF view.
     */
    public void refreshView() {
        // Valid only after onViewCreated has assigned pdfView.
        pdfView.refresh();
    }

    /**
     * Points the fragment at a different file.
     * <p>
     * This method replaces the PdfFile object and binds it to the associated PdfView again.
     * <p>
     * If the new Uri can't resolve to a file, then the fragment will finish its parent activity.
     *
     * @param fileUri the Uri of the new file.
     */
    public void reloadPdfFile(Uri fileUri) {
        // Unlike onCreate, a missing file here closes the host activity instead of leaving the
        // viewer empty.
        File file = new File(fileUri.getPath());
        if (file.exists() && getContext() != null) {
            // currentPage is not reset, so if the view reports onLoaded for the new file, onLoaded
            // jumps to the old index when it is nonzero.
            pdfFile = new PdfFile(getContext(), file);
            bindPdfFile();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
