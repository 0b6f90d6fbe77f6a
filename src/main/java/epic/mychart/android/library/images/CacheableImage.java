package epic.mychart.android.library.images;

/**
 * Used to describe an image source that is cacheable.
 */
public interface CacheableImage extends ImageSource {
    /**
     * Key under which the loaded image is stored in ImageCache.
     */
    String getCacheKey();
}
