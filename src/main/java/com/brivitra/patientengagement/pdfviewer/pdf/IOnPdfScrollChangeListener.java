package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Told as the document scrolls.
 */
public interface IOnPdfScrollChangeListener {

    /**
     * @param totalScrolled How far, in pixels, the document is scrolled from its top.
     */
    void onScrollChanged(int totalScrolled);
}
