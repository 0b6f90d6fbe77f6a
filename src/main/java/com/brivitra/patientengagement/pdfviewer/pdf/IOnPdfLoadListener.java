/*
 * Callback contract for a PdfView's load outcome: PdfView calls onLoaded or onError for a document
 * it is given, with PdfErrorCode naming the failure.
 */
package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Told when the document in a PdfView has loaded, or why it could not be shown.
 */
public interface IOnPdfLoadListener {

    /**
     * Why a document could not be shown.
     */
    enum PdfErrorCode {
        /** The document opened, but its pages could not be rendered on this device. */
        VERSION_NOT_SUPPORTED,
        /** The document needs a password to open. */
        PASSWORD_PROTECTED,
        /** The file is not a readable PDF. */
        INVALID_FILE,
        /** The file could not be fetched. */
        DOWNLOAD_FAILED
    }

    /**
     * Called once the first page of the document is ready.
     */
    void onLoaded();

    /**
     * PdfView reports INVALID_FILE when the first page can't be requested, and
     * VERSION_NOT_SUPPORTED when that page comes back unrendered.
     */
    void onError(PdfErrorCode errorType);
}
