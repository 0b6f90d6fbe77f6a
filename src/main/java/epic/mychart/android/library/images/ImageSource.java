package epic.mychart.android.library.images;

/**
 * Used to describe an image source that may be remote or local.
 */
public interface ImageSource {
    /**
     * Key handed to the loader to fetch the image.
     */
    String getImageKey();
}
