package com.brivitra.patientengagement.pdfviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfPageChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.PdfFile;

/**
 * Shows the pages of a {@link PdfFile} one under the other, full width, rendering each page as it
 * scrolls into view. Listeners hear when the document has loaded (or failed to), which page is on
 * top and how far the document has scrolled.
 */
public class PdfView extends RecyclerView {

    private PdfFile pdfFile;
    private IOnPdfLoadListener loadListener;
    private IOnPdfPageChangeListener pageChangeListener;
    private IOnPdfScrollChangeListener scrollChangeListener;
    private int totalScrolled;
    private int currentPage = NO_POSITION;

    public PdfView(@NonNull Context context) {
        this(context, null);
    }

    public PdfView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A jump or other layout change reports no delta, so the total is then read from
                // the layout.
                totalScrolled = dy == 0 ? recyclerView.computeVerticalScrollOffset() : totalScrolled + dy;
                if (scrollChangeListener != null) {
                    scrollChangeListener.onScrollChanged(totalScrolled);
                }
                updateCurrentPage();
            }
        });
    }

    public void setOnPdfLoadListener(IOnPdfLoadListener listener) {
        loadListener = listener;
    }

    public void setOnPdfPageChangeListener(IOnPdfPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setonPdfScrollChangeListener(IOnPdfScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    /**
     * Shows the document from its first page. The load listener hears once the first page has
     * rendered, or an error if it can't be.
     */
    public void setPdfFile(PdfFile file) {
        pdfFile = file;
        totalScrolled = 0;
        currentPage = NO_POSITION;
        setAdapter(new PageAdapter(file));
        if (file.getPages(0, 1, this::onFirstPageLoaded) == null) {
            notifyError(IOnPdfLoadListener.PdfErrorCode.INVALID_FILE);
        }
    }

    private void onFirstPageLoaded(Bitmap[] pages) {
        if (pages == null || pages[0] == null) {
            // The document opened but its pages can't be drawn here.
            notifyError(IOnPdfLoadListener.PdfErrorCode.VERSION_NOT_SUPPORTED);
            return;
        }
        if (loadListener != null) {
            loadListener.onLoaded();
        }
        updateCurrentPage();
    }

    private void notifyError(IOnPdfLoadListener.PdfErrorCode errorCode) {
        if (loadListener != null) {
            loadListener.onError(errorCode);
        }
    }

    /**
     * Scrolls so that the page (zero-based) is at the top.
     */
    public void jumpToPage(int page) {
        scrollToPosition(page);
        post(this::updateCurrentPage);
    }

    /**
     * Draws every page again.
     */
    public void refresh() {
        Adapter<?> adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateCurrentPage() {
        if (pdfFile == null) {
            return;
        }
        int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        if (first != NO_POSITION && first != currentPage) {
            currentPage = first;
            if (pageChangeListener != null) {
                pageChangeListener.atPage(first, pdfFile.getPageCount());
            }
        }
    }

    private static final class PageHolder extends ViewHolder {
        private final ImageView pageView;

        PageHolder(ImageView pageView) {
            super(pageView);
            this.pageView = pageView;
        }
    }

    private final class PageAdapter extends Adapter<PageHolder> {
        private final PdfFile file;

        PageAdapter(PdfFile file) {
            this.file = file;
        }

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView pageView = new ImageView(parent.getContext());
            pageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pageView.setAdjustViewBounds(true);
            pageView.setBackgroundColor(Color.WHITE);
            return new PageHolder(pageView);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            Bitmap page = file.getPage(position, false);
            if (page != null) {
                show(holder, page);
                return;
            }
            // Until it is rendered, a page takes the view's height so that only the pages in view
            // are rendered.
            holder.pageView.setImageBitmap(null);
            holder.pageView.setMinimumHeight(getHeight());
            file.getPages(position, position + 1, pages -> {
                if (holder.getBindingAdapterPosition() == position && pages != null && pages[0] != null) {
                    show(holder, pages[0]);
                }
            });
        }

        private void show(PageHolder holder, Bitmap page) {
            holder.pageView.setMinimumHeight(0);
            holder.pageView.setImageBitmap(page);
        }

        @Override
        public int getItemCount() {
            return file.getPageCount();
        }
    }
}
