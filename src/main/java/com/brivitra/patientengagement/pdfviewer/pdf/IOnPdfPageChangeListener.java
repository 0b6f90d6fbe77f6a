package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Told when another page becomes the first visible one.
 */
public interface IOnPdfPageChangeListener {

    /**
     * @param page     The zero-based index of the page now at the top.
     * @param pageCount The number of pages in the document.
     */
    void atPage(int page, int pageCount);
}
