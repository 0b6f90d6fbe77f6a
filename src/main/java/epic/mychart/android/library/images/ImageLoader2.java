/*
 * Decides whether an image source can be loaded, serves cacheable images from the in-memory
 * ImageCache when present, and otherwise starts an asynchronous load whose handler reports back
 * through ImageLoadListener. Plain and cacheable sources, and provider images loaded by key, are
 * fetched as bitmaps by CustomAsyncTask and handled by BitmapResultHandler, which caches the
 * result when asked and records failed image keys in a shared static set. Provider images marked
 * as blob tickets, when the provider-photos feature is on, go through a SOAP request whose XML
 * reply ProviderBlobHandler parses, following a blob ticket for the bytes if the reply has no
 * inline photo. Each public load method checks canLoad first and calls onFailed synchronously when
 * it is false.
 */
package epic.mychart.android.library.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Size;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads a remote or local image, optionally using the memory cache.
 *
 * Results are reported back in the ImageLoadListener responses.
 */
public class ImageLoader2 {
    /**
     * Requested decode size for provider images loaded by image key; the other bitmap loads pass 0
     * by 0.
     */
    private static final Size defaultSize = new Size(400, 400);
    /**
     * Image keys whose bitmap load failed, shared by all loads; canLoad rejects any key-based
     * source whose key is here, and nothing in this class removes entries, so a failed key stays
     * blocked for the life of the process.
     */
    private static final Set<String> failedKeys = new HashSet<>();
    /**
     * Package-level accessor through which BitmapResultHandler records failures.
     */
    static Set<String> getFailedKeys() { return ImageLoader2.failedKeys; }

    /** Whether the item has an image that can be loaded; same as {@link #canLoad}. */
    public static boolean hasImage(ImageSource image) {
        return canLoad(image);
    }

    /**
     * Returns true if the given image can be async loaded.
     * @param image the ImageSource to check for loads
     * @return true if it can be load - false otherwise
     */
    public static boolean canLoad(ImageSource image) {
        if (image == null) {
            return false;
        } else if (image instanceof ProviderImageSource) {
            return ImageLoader2.canLoadProviderImage((ProviderImageSource) image);
        } else if (image instanceof CacheableImage) {
            return ImageLoader2.canLoadCacheable((CacheableImage) image);
        } else {
            return ImageLoader2.canLoadSource(image);
        }
    }

    private static boolean canLoadCacheable(CacheableImage image) {
        // A cacheable image needs a non-empty cache key and also a non-empty image key that is not
        // in failedKeys.
        if (TextUtils2.isEmpty(image.getCacheKey())) {
            return false;
        } else {
            return !TextUtils2.isEmpty(image.getImageKey()) && !ImageLoader2.failedKeys.contains(image.getImageKey());
        }
    }

    private static boolean canLoadSource(ImageSource image) {
        return !TextUtils2.isEmpty(image.getImageKey()) && !ImageLoader2.failedKeys.contains(image.getImageKey());
    }

    private static boolean canLoadProviderImage(ProviderImageSource image) {
        if (TextUtils2.isEmpty(image.getCacheKey())) {
            return false;
        } else if (image.isBlobTicket()) {
            return !TextUtils2.isEmpty(image.getProviderId());
        } else {
            return !TextUtils2.isEmpty(image.getImageKey()) && !ImageLoader2.failedKeys.contains(image.getImageKey());
        }
    }

    /**
     * Loads an image with the given parameters using the memory cache.
     * @param context the Context of the caller
     * @param image the ImageSource needing cached
     * @param listener a callback to be invoked on completion
     */
    public static void loadImage(Context context, CacheableImage image, ImageLoadListener listener) {
        if (!ImageLoader2.canLoad(image)) {
            if (listener != null) {
                listener.onFailed(image);
            }
        } else if (ImageCache.contains(image.getCacheKey())) {
            BitmapDrawable drawable = ImageCache.getDrawable(image.getCacheKey());
            if (listener != null) {
                listener.onLoaded(drawable, image);
            }
        } else {
            // Passing cacheResult true relies on image being a CacheableImage, because
            // BitmapResultHandler casts to it when caching.
            ImageLoader2.loadAsync(context, image, listener, true);
        }
    }

    /**
     * Loads an image with the given parameters, no caching used.
     * @param context the Context of the caller
     * @param source the ImageSource to load
     * @param listener a callback to be invoked on completion
     */
    public static void loadSource(Context context, ImageSource source, ImageLoadListener listener) {
        if (!ImageLoader2.canLoad(source)) {
            if (listener != null) {
                listener.onFailed(source);
            }
        } else {
            // With cacheResult false the result is not cached, so the source need not be a
            // CacheableImage.
            ImageLoader2.loadAsync(context, source, listener, false);
        }
    }

    private static void loadAsync(Context context, ImageSource image, ImageLoadListener listener, boolean cacheResult) {
        ImageLoader2.executeTask(context, image, listener, cacheResult, new Size(0, 0));
    }

    private static void executeTask(Context context, ImageSource image, ImageLoadListener listener, boolean cacheResult, Size targetSize) {
        // The handler receives the task's result; the image key is the only detail of the source
        // handed to the task itself.
        CustomAsyncTask task = new CustomAsyncTask(new BitmapResultHandler(context, image, listener, cacheResult));
        task.loadImage(image.getImageKey(), targetSize.getWidth(), targetSize.getHeight(), true);
    }

    /**
     * Loads a provider image asynchronously.
     * @param image the ProviderImageSource representing the provider image
     * @param listener a callback to be invoked on completion
     */
    public static void loadProviderImage(Context context, ProviderImageSource image, ImageLoadListener listener) {
        if (!ImageLoader2.canLoad(image)) {
            if (listener != null) {
                listener.onFailed(image);
            }
        } else if (ImageCache.contains(image.getCacheKey())) {
            BitmapDrawable drawable = ImageCache.getDrawable(image.getCacheKey());
            if (listener != null) {
                listener.onLoaded(drawable, image);
            }
        } else {
            boolean providerPhotosEnabled = Session.hasFeatures2016(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
            // The blob request is used only when the source is marked as a blob ticket and the
            // session has the provider-photos feature; otherwise the image is loaded by key at 400
            // by 400 and cached.
            if (image.isBlobTicket() && providerPhotosEnabled) {
                ImageLoader2.loadProviderBlob(context, image, listener);
            } else {
                ImageLoader2.executeTask(context, image, listener, true, ImageLoader2.defaultSize);
            }
        }
    }

    private static void loadProviderBlob(Context context, ProviderImageSource image, ImageLoadListener listener) {
        CustomAsyncTask task = new CustomAsyncTask(new ProviderBlobHandler(context, image, listener));
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        ProviderBlobRequest request = new ProviderBlobRequest(image.getProviderId(), image.getOrganization());

        try {
            // Failures while building or posting the request become onFailed; unlike bitmap
            // failures they are not added to failedKeys, so a later call tries again.
            task.post("Shared/GetProviderBlobPhoto", request.buildRequest(), Session.getCurrentUserIndex(), true);
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailed(image);
            }
        }
    }

    /**
     * Handles interpreting the web service response or executing additional calls as needed.
     */
    private static class ProviderBlobHandler implements XmlObjectHandler {
        private Context context;
        private ImageLoadListener listener;
        private ProviderImageSource image;

        private ProviderBlobHandler(Context context, ProviderImageSource image, ImageLoadListener listener) {
            this.context = context;
            this.image = image;
            this.listener = listener;
        }

        @Override
        public void writeObject(Object result) {
            // The task delivers the raw XML reply as a String here.
            this.handleResponse((String) result);
        }

        @Override
        public void onError(ServerResponse response) {
            if (this.listener != null) {
                this.listener.onFailed(this.image);
            }
        }

        /**
         * Handles the xml response from CustomAsyncTask.
         * @param response the xml response
         */
        public void handleResponse(String response) {
            // A null reply is treated the same as a server error.
            if (response == null) {
                this.onError(null);
                return;
            }

            ProviderBlobImageResponse imageResponse = new ProviderBlobImageResponse();
            try {
                XmlPullParser xpp = XmlUtil.createPullParser(response);
                // Reads only the fields inside GetProviderPhotoBlobResponse; a parse failure is
                // reported as onFailed.
                imageResponse.parseXml(xpp, "GetProviderPhotoBlobResponse");
            } catch (XmlPullParserException | IOException e) {
                this.onError(null);
                return;
            }

            // An inline photo, or no ticket to follow, is delivered directly; only a ticket
            // without an inline photo triggers the second, blob resource request.
            if (imageResponse.hasImage() || StringUtils.isBlank(imageResponse.getTicket())) {
                this.deliver(imageResponse);
            } else {
                // invoke blobs to retrieve bytes
                String externalOrgId = null;
                // The organization id is sent only for external organizations; otherwise it stays
                // null.
                if (this.image.getOrganization() != null && this.image.getOrganization().isExternal()) {
                    externalOrgId = this.image.getOrganization().getOrganizationID();
                }
                GeneratedBlobResourceWebServiceAPI.getInstance().buildBlobResourceService(Session.getPatientContext(), imageResponse.getTicket(), externalOrgId)
                    .onSuccess(bytes -> this.onImageBytes(imageResponse, bytes))
                    .onError(error -> this.onImageError(imageResponse, error)).run();
            }
        }

        /**
         * Stores the fetched bytes on the parsed response so toBitmapDrawable decodes them.
         */
        private void onImageBytes(ProviderBlobImageResponse response, byte[] bytes) {
            response.setImageBytes(bytes);
            this.deliver(response);
        }

        private void onImageError(ProviderBlobImageResponse response, WebServiceFailedException ex) {
                this.deliver(response);
        }

        /**
         * Final step after every successful parse: decodes, caches under the provider cache key,
         * then notifies; ImageCache.put skips blank keys, and canLoad already required a non-empty
         * one.
         */
        private void deliver(ProviderBlobImageResponse response) {
            BitmapDrawable result = response.toBitmapDrawable(this.context);

            ImageCache.put(this.image.getCacheKey(), result);
            if (this.listener != null) {
                this.listener.onLoaded(result, this.image);
            }
        }
    }

    /**
     * Receives a decoded Bitmap from CustomAsyncTask for key-based loads; cacheResult must be
     * false unless image is a CacheableImage, since caching casts to it.
     */
    private static class BitmapResultHandler implements XmlObjectHandler {
        private Context context;
        private ImageSource image;
        private ImageLoadListener listener;
        private boolean cacheResult;

        private BitmapResultHandler(Context context, ImageSource image, ImageLoadListener listener, boolean cacheResult) {
            this.context = context;
            this.image = image;
            this.listener = listener;
            this.cacheResult = cacheResult;
        }

        @Override
        public void writeObject(Object result) {
            this.onBitmap((Bitmap) result);
        }

        @Override
        public void onError(ServerResponse response) {
            // Don't initiate further attempts to load any images that have previously failed
            ImageLoader2.getFailedKeys().add(this.image.getImageKey());
            if (this.listener != null) {
                this.listener.onFailed(this.image);
            }
        }

        /**
         * Handles the bitmap response from CustomAsyncTask.
         * @param result a Bitmap
         */
        public void onBitmap(Bitmap result) {
            // A null bitmap counts as a failure, so its key is also added to failedKeys.
            if (result == null) {
                this.onError(null);
            } else {
                BitmapDrawable resultDrawable = new BitmapDrawable(this.context.getResources(), result);
                if (this.cacheResult) {
                    ImageCache.put(((CacheableImage) this.image).getCacheKey(), resultDrawable);
                }

                if (this.listener != null) {
                    this.listener.onLoaded(resultDrawable, this.image);
                }
            }
        }
    }
}
