/*
 * Image view that first shows an avatar built from the name alone, then asks ImageLoader2 for the
 * provider's photo and swaps in an avatar built from the photo once it arrives. The source field
 * remembers the latest request, so a late result for an earlier provider is dropped. The static
 * checks and extra setters are aliases that all lead to isLoadable and loadImage.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.images.ImageLoadListener;
import epic.mychart.android.library.images.ImageLoader2;
import epic.mychart.android.library.images.ImageSource;
import epic.mychart.android.library.images.ProviderImageSource;

/**
 * Shows a provider's photo, with the initial of the provider's name until the photo has loaded
 * or when there is none.
 */
public class ProviderImageView extends AppCompatImageView {

    /**
     * Holds the most recent request only. The load callback compares by identity against this to
     * decide whether its result still applies.
     */
    private ProviderImageSource source;

    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return Whether the provider has a photo that can be loaded.
     */
    public static boolean isLoadable(ProviderImageSource source) {
        // The null check comes first, so ImageLoader2.canLoad is never asked about a null source.
        return source != null && ImageLoader2.canLoad(source);
    }

    /**
     * Alias of isLoadable, so the same answer comes from every name.
     */
    public static boolean hasImage(ProviderImageSource source) {
        return isLoadable(source);
    }

    public static boolean hasProviderImage(ProviderImageSource source) {
        return isLoadable(source);
    }

    /**
     * Shows the initial of the name, then the provider's photo once it has loaded.
     */
    public void loadImage(ProviderImageSource providerSource, String name) {
        // Stored before loading starts. For example, if provider A is requested and then provider
        // B before A's photo arrives, A's callback sees loaded A but source B and ignores the
        // photo.
        source = providerSource;
        // The name-only avatar is set before the loadability check, so a reused view drops a
        // previous provider's photo even when the new provider has none.
        setImageDrawable(AvatarDrawable.createFromString(getContext(), null, name));
        if (!isLoadable(providerSource)) {
            return;
        }
        ImageLoader2.loadProviderImage(getContext(), providerSource, new ImageLoadListener() {
            @Override
            public void onLoaded(BitmapDrawable result, ImageSource loaded) {
                // The view may have been given another provider while this one loaded.
                if (loaded == source && result != null) {
                    // The same name is passed again so the avatar built from the photo keeps the
                    // text used for the placeholder.
                    setImageDrawable(AvatarDrawable.createFromString(getContext(), result.getBitmap(), name));
                }
            }

            // A failed load leaves the name-only avatar in place.
            @Override
            public void onFailed(ImageSource failed) {
            }
        });
    }

    /**
     * Alias of loadImage, as are setProvider and setProviderImage below.
     */
    public void loadProviderImage(ProviderImageSource providerSource, String name) {
        loadImage(providerSource, name);
    }

    public void setProvider(ProviderImageSource providerSource, String name) {
        loadImage(providerSource, name);
    }

    public void setProviderImage(ProviderImageSource providerSource, String name) {
        loadImage(providerSource, name);
    }
}
