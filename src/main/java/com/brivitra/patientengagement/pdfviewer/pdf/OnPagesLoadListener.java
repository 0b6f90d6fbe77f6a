package com.brivitra.patientengagement.pdfviewer.pdf;

import android.graphics.Bitmap;

/**
 * Receives the pages that {@link PdfFile#getPages(int, int, OnPagesLoadListener)} rendered.
 */
public interface OnPagesLoadListener {

    /**
     * @param pages The rendered pages in order; a page that failed to render is null.
     */
    void onPagesLoaded(Bitmap[] pages);
}
