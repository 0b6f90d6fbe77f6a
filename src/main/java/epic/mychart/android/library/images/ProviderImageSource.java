package epic.mychart.android.library.images;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * Used to describe an image source for a provider.
 */
public interface ProviderImageSource extends CacheableImage {
    String getProviderId();
    OrganizationInfo getOrganization();
    /**
     * When true, the photo is fetched through the blob-ticket service rather than by image key.
     */
    boolean isBlobTicket();
}
