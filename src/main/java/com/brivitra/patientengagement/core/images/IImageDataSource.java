package com.brivitra.patientengagement.core.images;

import androidx.annotation.Nullable;

/**
 * Something that {@link ImageLoader} can load an image for.
 */
public interface IImageDataSource
{
    /**
     * @return The address of the image, or null when the image is not loaded from an address.
     */
    @Nullable
    String getImageURL();
}
