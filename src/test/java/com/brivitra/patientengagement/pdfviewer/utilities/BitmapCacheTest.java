/*
 * Checks two parts of the PDF viewer. The bitmap cache must evict the least recently used page
 * once it is full. Jumping a PdfView to a page must report the resulting scroll offset through its
 * scroll listener.
 */
package com.brivitra.patientengagement.pdfviewer.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.pdfviewer.view.PdfView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    /** 16 x 16 pixels of 4 bytes: one kilobyte. */
    private static Bitmap oneKb() {
        return Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void dropsThePageUsedLongestAgoWhenFull() {
        // Sized so that two of the one-kilobyte bitmaps fit and a third forces one out.
        BitmapCache cache = new BitmapCache(2);
        Bitmap first = oneKb();
        cache.put("PdfPage0000", first);
        cache.put("PdfPage0001", oneKb());
        // Reading the first page makes the second the one used longest ago.
        assertSame(first, cache.get("PdfPage0000"));
        cache.put("PdfPage0002", oneKb());

        assertNotNull(cache.get("PdfPage0000"));
        // The order of use was page 1, then page 0 on the read, so page 1 is evicted when page 2
        // is added.
        assertNull(cache.get("PdfPage0001"));
        assertNotNull(cache.get("PdfPage0002"));
    }

    @Test
    public void aJumpToAPageTellsHowFarTheViewIsScrolled() {
        PdfView view = new PdfView(RuntimeEnvironment.getApplication());
        // Five pages of 100 pixels each.
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View page = new View(parent.getContext());
                page.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(page) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // A one-slot array so the lambda can write to it; the starting -1 makes the assertion fail
        // if the listener never fires.
        int[] told = {-1};
        view.setonPdfScrollChangeListener(total -> told[0] = total);
        int exactly100 = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(exactly100, exactly100);
        // The first measure and layout give the view its 100 pixel viewport before the jump.
        view.layout(0, 0, 100, 100);

        view.jumpToPage(3);
        view.measure(exactly100, exactly100);
        view.layout(0, 0, 100, 100);
        // Page 3 starts after pages 0 to 2, so the offset is 3 x 100 = 300 pixels; it is checked
        // only after a second measure and layout pass.
        assertEquals(300, told[0]);
    }
}
