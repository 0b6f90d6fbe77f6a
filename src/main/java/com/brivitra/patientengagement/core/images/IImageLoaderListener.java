package com.brivitra.patientengagement.core.images;

import android.graphics.drawable.BitmapDrawable;

/**
 * A listener for when an image has been loaded
 */

public interface IImageLoaderListener {

    /**
     * Called when the image is loaded or restored from cache
     * @param drawable The loaded bitmap drawable
     */
    void onImageLoaded(BitmapDrawable drawable, IImageDataSource dataSource);

    /**
     * Called when the image could not be loaded
     */
    void onImageLoadFailed(IImageDataSource dataSource);

}
