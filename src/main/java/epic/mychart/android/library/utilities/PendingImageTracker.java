package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import epic.mychart.android.library.images.ImageLoadListener;
import epic.mychart.android.library.images.ImageLoader2;
import epic.mychart.android.library.images.ImageSource;
import epic.mychart.android.library.springboard.CustomFeature;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps track of pending images to load when setting up Custom Features.
 *
 * Loads images and their respective results into a {@link Callback}.
 */

public class PendingImageTracker {
    /**
     * Callback used to process and handle errored/completed results of loading images.
     */
    public interface Callback {
        /**
         * Called by this tracker when all images have completed loading.
         */
        void onComplete();
        /**
         * Called by this tracker to determine if it should stop counting loaded images.
         *
         * @return True if this tracker should stop counting loaded images, otherwise false.
         */
        boolean isCancelled();
    }

    /**
     * remaining is the batch size and completed counts finished loads, whether they succeeded or
     * failed. Counting happens inside the synchronized incrementAndNotify.
     */
    private int remaining = 0;
    private AtomicInteger completed = new AtomicInteger(0);
    private Callback callback;

    public PendingImageTracker(Callback callback) {
        this.callback = callback;
    }

    /**
     * Load the images of the given features within a given context.
     *
     * @param context The Android Context to use for loading the source.
     * @param sources A list of features to load. If this list is null or empty, {@link Callback#onComplete()} is immediately called and {@link #isComplete()} returns {@code true}.
     */
    public void loadFeatureImages(Context context, final ArrayList<CustomFeature> sources) {
        if (sources == null || sources.size() == 0) {
            remaining = 0;
            // For null or empty input, onComplete runs synchronously, before this method returns.
            callback.onComplete();
            return;
        }

        // Set before any load starts, so results delivered immediately are counted against the
        // right total.
        remaining = sources.size();

        for (ImageSource source : sources) {
            ImageLoader2.loadSource(context, source, imageListener);
        }
    }

    private synchronized void incrementAndNotify() {
        // After a batch finishes, reset() makes this true, so late or extra results are ignored
        // and onComplete fires once per batch.
        if (isComplete()) {
            return;
        }

        // Once cancelled, results stop counting and onComplete never fires for this batch.
        if (callback == null || callback.isCancelled()) {
            return;
        }

        if (completed.incrementAndGet() >= remaining) {
            // Reset runs before onComplete, so isComplete() already returns true inside the
            // callback.
            reset();
            callback.onComplete();
        }
    }

    private void reset() {
        remaining = 0;
        completed.set(0);
    }

    /**
     * Called to determine if image loading is complete.
     *
     * @return True if no images are pending, otherwise false.
     */
    public boolean isComplete() {
        return remaining == 0 || completed.get() >= remaining;
    }

    private ImageLoadListener imageListener = new ImageLoadListener() {
        @Override
        public void onLoaded(BitmapDrawable bitmap, ImageSource source) {
            if (source instanceof CustomFeature) {
                CustomFeature customFeature = (CustomFeature) source;
                customFeature.setImage(bitmap.getBitmap());

                // Standard features also hand their bitmap to their activity type as its web icon.
                if (customFeature.getFeatureType() == CustomFeature.WPFeatureType.STANDARD) {
                    customFeature.getActivityType().putWebIcon(bitmap.getBitmap());
                }
            }

            incrementAndNotify();
        }

        @Override
        public void onFailed(ImageSource source) {
            // A failed load counts toward completion the same way a loaded one does.
            incrementAndNotify();
        }
    };
}
