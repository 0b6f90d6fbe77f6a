package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

/**
 * Interface for image data sources that represent providers images
 */
public interface IProviderImageDataSource extends ICacheableImageDataSource
{

    /**
     * @return Provider Identifier for the profile photo
     */
    String getProviderID();

    /**
     * @return True if the provider id is encrypted, otherwise false
     */
    boolean isProviderIdEncrypted();

    /**
     * @return Indicates if the image is on blob or not
     */
    boolean hasImageOnBlob();

    /**
     * @return Organization information for the provider
     */
    IOrganizationInfo getOrganization();

    /**
     * @param otherSource The image source we are comparing against
     * @return If the two image sources represent the same image. Used to check in the caching if they have implemented it
     */
    @Override
    default boolean matchesDataSource(ICacheableImageDataSource otherSource)
    {

        // A non-provider source never matches, so URL-based sources never join a provider request.
        if (!(otherSource instanceof IProviderImageDataSource))
        {
            return false;
        }

        // getProviderID is called without a null check, so a null ID on this source throws.
        // Callers filter blank IDs out before sources get here.
        IProviderImageDataSource iProviderImageDataSource = (IProviderImageDataSource)otherSource;
        /* They have different provider IDs */
        if(!getProviderID().equals(iProviderImageDataSource.getProviderID()))
        {
            return false;
        }

        /* If they are not from the same org, they don't match */
        if((getOrganization() != null) && (iProviderImageDataSource.getOrganization() != null))
        {
            // The organization comparison runs only when both sides have an organization. If
            // either is null, this check does not prevent a match.
            if(!getOrganization().getOrganizationID().equals(iProviderImageDataSource.getOrganization().getOrganizationID()))
            {
                return false;
            }
        }

        /* If they are not from the same source, then they don't match */
        if(hasImageOnBlob() != iProviderImageDataSource.hasImageOnBlob())
        {
            // A blob-backed and a URL-backed source with the same ID are fetched differently, so
            // they must not share a pending request.
            return false;
        }

        /* If the IDs are encrypted differently, then they are not matching */
        if(isProviderIdEncrypted() != iProviderImageDataSource.isProviderIdEncrypted())
        {
            return false;
        }

        return true;
    }
}
