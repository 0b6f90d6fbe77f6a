/*
 * Reports whether the current session has the provider-photos 2016 feature; isEnabled and
 * isProviderPhotosEnabled give the same answer.
 */
package epic.mychart.android.library.images;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;

/**
 * Used to check for {@link AuthenticateResponse.Available2016Features#PROVIDER_PHOTOS} feature.
 */
public final class ProviderPhotoFeature {
    private ProviderPhotoFeature() {
        // NO-OP
    }

    public static boolean isEnabled() {
        return isProviderPhotosEnabled();
    }

    public static boolean isProviderPhotosEnabled() {
        return Session.hasFeatures2016(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
    }
}
