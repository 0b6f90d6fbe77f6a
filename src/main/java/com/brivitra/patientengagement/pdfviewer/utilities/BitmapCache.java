/*
 * Wraps an LruCache of bitmaps keyed by name and sized in kilobytes. sizeOf charges each bitmap
 * its byte count in KB, so the cache evicts by memory rather than by entry count.
 */
package com.brivitra.patientengagement.pdfviewer.utilities;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps rendered pages by name, up to an eighth of the memory the app may use. When a new page
 * does not fit, the pages used longest ago are dropped.
 */
public class BitmapCache {
    private final LruCache<String, Bitmap> cache;

    public BitmapCache() {
        // maxMemory is in bytes: dividing by 1024 gives KB and dividing by 8 takes the eighth,
        // e.g. a 256 MB limit gives 32768 KB.
        this((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    /**
     * @param maxSizeKb The most the cached bitmaps may take together, in kilobytes.
     */
    public BitmapCache(int maxSizeKb) {
        cache = new LruCache<String, Bitmap>(maxSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * @return The bitmap kept under the name, or null.
     */
    public Bitmap get(String name) {
        return cache.get(name);
    }

    public void put(String name, Bitmap bitmap) {
        cache.put(name, bitmap);
    }
}
