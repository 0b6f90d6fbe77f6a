/*
 * Counts the list's loadable images, then starts each one through ImageLoader2 with a single
 * shared callback. That callback lowers the count on success or failure alike, and the listener
 * hears onLoadFinished when the count reaches zero. The count lives in pending, which loadImages,
 * isReady and the callback all share. Both Listener pairs are chained defaults, so a listener
 * overrides whichever name it uses.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import epic.mychart.android.library.images.CacheableImage;
import epic.mychart.android.library.images.ImageLoadListener;
import epic.mychart.android.library.images.ImageLoader2;
import epic.mychart.android.library.images.ImageSource;

import java.util.List;

/**
 * Loads the images of a list of features, and tells its listener once all have loaded or failed.
 */
public class StatementListAdapter {

    /**
     * Told when the images are loaded. A listener implements one method of each pair; the default
     * of the first passes the call on to the second.
     */
    public interface Listener {
        default void onLoadFinished() {
            onRetry();
        }

        default void onRetry() {
        }

        /**
         * @return Whether the screen waiting for the images is closing, so loading can stop.
         */
        default boolean isHostFinishing() {
            return isActivityFinishing();
        }

        default boolean isActivityFinishing() {
            return false;
        }
    }

    private final Listener listener;
    /**
     * Number of started loads that have not reported back yet. Zero means ready, which is also the
     * state before any load.
     */
    private int pending = 0;

    public StatementListAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * @return Whether no image is still loading.
     */
    public boolean isReady() {
        return pending == 0;
    }

    /**
     * Loads the image of each item that has one into the image cache.
     */
    public void loadImages(Context context, List items) {
        // All items are counted in a first pass before any load starts. Because of that, a load
        // that reports back at once cannot bring pending to zero and fire onLoadFinished early.
        int toLoad = 0;
        for (Object item : items) {
            if (item instanceof CacheableImage && ImageLoader2.canLoad((CacheableImage) item)) {
                toLoad++;
            }
        }
        pending = toLoad;
        if (toLoad == 0) {
            // With nothing to load the listener is told at once, without checking whether the host
            // is finishing.
            listener.onLoadFinished();
            return;
        }
        ImageLoadListener imageListener = new ImageLoadListener() {
            @Override
            public void onLoaded(BitmapDrawable result, ImageSource source) {
                onImageDone();
            }

            @Override
            public void onFailed(ImageSource source) {
                onImageDone();
            }
        };
        for (Object item : items) {
            if (item instanceof CacheableImage && ImageLoader2.canLoad((CacheableImage) item)) {
                // Once the host is finishing, no further loads start. Loads never started never
                // lower pending, so isReady stays false and onLoadFinished is not called.
                if (listener.isHostFinishing()) {
                    return;
                }
                ImageLoader2.loadImage(context, (CacheableImage) item, imageListener);
            }
        }
    }

    public void populate(Context context, List items) {
        loadImages(context, items);
    }

    private void onImageDone() {
        pending--;
        // The count still falls while the host is finishing, but the listener is not told about a
        // screen that is closing.
        if (pending == 0 && !listener.isHostFinishing()) {
            listener.onLoadFinished();
        }
    }
}
