/*
 * Single-method callback, so callers can supply it as a lambda.
 */
package epic.mychart.android.library.custominterfaces;

/**
 * Told when the images of a loaded page or section have finished loading.
 */
public interface ImagesLoadedListener {
    void onImagesLoaded();
}
