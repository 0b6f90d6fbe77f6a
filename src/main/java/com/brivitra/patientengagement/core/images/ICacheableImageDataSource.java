/*
 * Adds URL-based matching to an image source; implementers may override matchesDataSource for
 * another rule.
 */
package com.brivitra.patientengagement.core.images;

/**
 * An image source whose loaded image {@link ImageLoader} keeps in its cache, and whose requests
 * are shared with the pending request of a matching source.
 */
public interface ICacheableImageDataSource extends IImageDataSource
{
    /**
     * @return Whether the other source names the same image, so that one request serves both.
     * Sources match when they have the same image URL.
     */
    default boolean matchesDataSource(ICacheableImageDataSource otherSource)
    {
        String url = getImageURL();
        // Uses exact, case-sensitive String.equals. A null URL on either side gives false, even
        // for a source compared with itself.
        return otherSource != null && url != null && url.equals(otherSource.getImageURL());
    }
}
