package epic.mychart.android.library.images;

import android.graphics.drawable.BitmapDrawable;

/**
 * Interface definition for a callback to be invoked when the image has been retrieved.
 */
public interface ImageLoadListener {
    /**
     * Called when the image has been loaded.
     * @param result the {@link BitmapDrawable} result of the load, or null
     * @param source the {@link ImageSource} representing the original source of the image, or null
     */
    void onLoaded(BitmapDrawable result, ImageSource source);

    /**
     * Called when the load has failed.
     * @param source the {@link ImageSource} representing the original source of the image, or null
     */
    void onFailed(ImageSource source);
}
