/*
 * Checks that BitmapCache drops the least recently used page once a new one would pass its limit,
 * and that a get counts as use.
 */
package com.brivitra.patientengagement.pdfviewer.utilities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    /** 16 x 16 pixels of 4 bytes: one kilobyte. */
    private static Bitmap oneKb() {
        // 16 × 16 pixels at 4 bytes each is 1024 bytes.
        return Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void dropsThePageUsedLongestAgoWhenFull() {
        // The test expects two of these 1 KB bitmaps to fill a cache made with 2, so the third put
        // must drop one.
        BitmapCache cache = new BitmapCache(2);
        Bitmap first = oneKb();
        cache.put("PdfPage0000", first);
        cache.put("PdfPage0001", oneKb());
        // Reading the first page makes the second the one used longest ago.
        assertSame(first, cache.get("PdfPage0000"));
        cache.put("PdfPage0002", oneKb());

        assertNotNull(cache.get("PdfPage0000"));
        assertNull(cache.get("PdfPage0001"));
        assertNotNull(cache.get("PdfPage0002"));
    }
}
