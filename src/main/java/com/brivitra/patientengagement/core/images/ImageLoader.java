package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.util.Size;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.utilities.BitmapUtil.DecodedBitmap;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.utilities.documents.IBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Manages loading of images for the application (URL images, provider photos, local images, person photos).
 * <ul>
 *   <li>LRU in-memory bitmap cache keyed by {@link #buildCacheKey}.</li>
 *   <li>Redundant-request coalescing: concurrent callers for the same source queue listeners
 *       instead of firing duplicate fetches.</li>
 *   <li>Failure caches: failed URLs and provider IDs are remembered so a load that previously
 *       failed isn't retried.</li>
 *   <li>Dispatched fetch paths: URL image, provider blob image (+ optional blob resource ticket),
 *       and person-photo blob resource.</li>
 * </ul>
 */
public class ImageLoader
{

    /**
     * This size is applied only to provider photos, as the requested decode size.
     */
    private static final Size defaultSize;
    static
    {
        defaultSize = new Size(400, 400);
    }

    private static final int maxMemoryKb;
    static {
        final long maxMemoryLong = Runtime.getRuntime().maxMemory();
        // Max heap in KB. For example, a 256 MB heap gives 262144 KB, so the cache gets 32768 KB
        // (one eighth).
        maxMemoryKb = (int) (maxMemoryLong / 1024);
    }
    /**
     * The LruCache counts kilobytes, because sizeOf returns each bitmap's size in KB. This value
     * therefore caps the memory used by cached drawables.
     */
    private static final int cacheSize = maxMemoryKb / 8;

    private static URLImageWebServiceAPI urlImageApi = URLImageWebServiceAPI.getInstance();
    private static IBlobImageWebServiceAPI blobImageApi = GeneratedBlobImageWebServiceAPI.getInstance();
    private final static IBlobResourceWebServiceAPI blobResourceApi = GeneratedBlobResourceWebServiceAPI.getInstance();
    /* Bitmap cache */
    private static LruCache bitmapCache = new LruCache<String, BitmapDrawable>(cacheSize) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            Bitmap bitmap = value.getBitmap();
            return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
        }
    };
    /* Image URLs that failed to load */
    private static HashSet<String> failedUrls = new HashSet<>();
    /* Provider IDs whose blob image failed to load */
    private static HashSet<String> failedProviderIds = new HashSet<>();
    /* Pending requests list used for redundant image requests*/
    private static final List<RedundantCachedImageRequest> pendingRequests = new ArrayList<>();

    /**
     * @return Whether or not the feature which uses organization context to logos should be used based on the feature flag key
     */
    public static boolean shouldUseOrgLogo(OrganizationContext context) {
        if (context != null && context.getOrganization() != null) {
            return context.getOrganization().isFeatureAvailable(SupportedFeature.SHOULD_USE_ORG_LOGO_CE);
        }
        return false;
    }

    /**
     * @return Bitmap cache used for caching images
     */
    static LruCache getBitmapCache() { return bitmapCache; }

    /**
     * @return Set of Provider Ids that failed to load from blob store
     */
    static HashSet getFailedProviderIds() { return failedProviderIds; }

    /**
     * @return Set of image Urls that have previously failed to load
     */
    static HashSet getFailedUrls() { return failedUrls; }

    /**
     * @return Pending image requests list used for redundant image requests.
     */
    static List getPendingRequests() { return pendingRequests; }

    public static boolean canLoadImage(@NonNull IImageDataSource imageDataSource, @Nullable PatientContext patientContext)
    {
        // The patient context is passed where an OrganizationContext is expected, so the
        // provider-photo feature check runs against that patient context's organization.
        return isLoadable(imageDataSource, patientContext);
    }

    /**
     * Callers must hold the pendingRequests lock; the ArrayList itself is not synchronized.
     */
    private static RedundantCachedImageRequest addPendingRequest(ICacheableImageDataSource dataSource, ILoadingListener listener) {
        final RedundantCachedImageRequest redundantCachedImageRequest = new RedundantCachedImageRequest(dataSource, listener);
        pendingRequests.add(redundantCachedImageRequest);
        return redundantCachedImageRequest;
    }

    /**
     * Puts the image into a circle view using {@link CircularBitmapDrawable}.
     * Shows the default logo if the image could not be loaded.
     */
    public static void loadCircularPortrait(@NonNull final Context context, @NonNull final ICacheableImageDataSource dataSource, @NonNull ImageView imageView)
    {
        Resources resources = context.getResources();
        // The background color is resolved once, outside the callback, and reused for every
        // drawable built by this loader.
        final int backgroundColor = resources.getColor(R.color.wp_portrait_default_background);
        loadImage(context, dataSource, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(final BitmapDrawable drawable, IImageDataSource imageDataSource)
            {
                Bitmap roundedImage = drawable.getBitmap();
                CircularBitmapDrawable roundedBitmapDrawable = new CircularBitmapDrawable(context, roundedImage, ' ', backgroundColor, 1.0f);
                imageView.setImageDrawable(roundedBitmapDrawable);
            }

            @Override
            public void onImageLoadFailed(IImageDataSource failedDataSource)
            {
                imageView.setImageResource(R.drawable.wp_external_data_default_logo);
            }
        });
    }

    /**
     * Loads an image without a patient context.
     */
    public static void loadImage(@NonNull Context context, @NonNull IImageDataSource dataSource, @NonNull IImageLoaderListener listener)
    {
        loadImageForPatient(context, dataSource, listener, null);
    }

    /**
     * Loads an image from the provided data source.
     * <p>
     * When the data source is a {@link ICacheableImageDataSource}, the loaded image is stored
     * in the bitmap cache under the key built by {@link #buildCacheKey}.
     * @param patientContext Patient context used for provider blob images
     */
    public static void loadImageForPatient(@NonNull final Context context, @NonNull final IImageDataSource dataSource, @NonNull final IImageLoaderListener listener, @Nullable PatientContext patientContext)
    {
        // Rejected sources fail synchronously on the caller's thread, before any cache lookup or
        // network call.
        if(!canLoadImage(dataSource, patientContext))
        {
            listener.onImageLoadFailed(dataSource);
            return;
        }

        Bitmap bitmap = getCachedBitmap(dataSource);
        if (bitmap != null)
        {
            // A cache hit is delivered synchronously and never reaches fetchImage or the
            // pending-request queue.
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), bitmap), dataSource);
            return;
        }

        ILoadingListener loadingListener = new ILoadingListener() {
            @Override
            public void onLoaded(BitmapDrawable bitmapDrawable) {
                // Only cacheable sources with a non-blank key are stored. The key is recomputed
                // here, so an organization change in the middle of a load stores the image under
                // the new organization's key.
                if (dataSource instanceof ICacheableImageDataSource) {
                    ICacheableImageDataSource cacheable = ((ICacheableImageDataSource) dataSource);
                    String key = buildCacheKey(cacheable);
                    if (!StringUtils.isBlank(key)) {
                        getBitmapCache().put(key, bitmapDrawable);
                    }
                }
                listener.onImageLoaded(bitmapDrawable, dataSource);
            }

            @Override
            public void onFailure() {
                // Failures are remembered so that isLoadable rejects later attempts. Blob
                // providers are recorded by ID, and everything else by URL. A null URL can be
                // added to failedUrls here.
                if (dataSource instanceof IProviderImageDataSource
                        && ((IProviderImageDataSource) dataSource).hasImageOnBlob()) {
                    getFailedProviderIds()
                            .add(((IProviderImageDataSource) dataSource).getProviderID());
                } else { /* All other types are URL based, so most will resolve to URL fetch */
                    getFailedUrls().add(dataSource.getImageURL());
                }
                listener.onImageLoadFailed(dataSource);
            }
        };

        fetchImage(context, dataSource, loadingListener, patientContext);
    }

    /**
     * Fetches the image for the data source and reports the result to the listener
     */
    private static void fetchImage(@NonNull final Context context, @NonNull IImageDataSource dataSource, @NonNull ILoadingListener listener, @Nullable PatientContext patientContext)
    {
        Size requestedSize = null;
        final boolean isProvider = dataSource instanceof IProviderImageDataSource;
        if(isProvider)
        {
            /* Only provider photos are downsized */
            requestedSize = defaultSize;
        }

        // If this should be stored in cache
        if (dataSource instanceof ICacheableImageDataSource)
        {
            // The lookup and the registration happen under one lock, so two concurrent callers for
            // the same source cannot both start a fetch.
            synchronized (getPendingRequests())
            {
                RedundantCachedImageRequest pendingRequest = findPendingRequest((ICacheableImageDataSource) dataSource);
                if (pendingRequest != null)
                {
                    pendingRequest.getListeners().add(listener);
                    // A matching request is already pending; it will notify this listener
                    return;
                }

                // Register this request so later matching requests join it
                RedundantCachedImageRequest pendingRequestListener = addPendingRequest((ICacheableImageDataSource) dataSource, listener);
                // From here on, results go through the shared request, which notifies the first
                // listener, then the joined ones, and then unregisters itself.
                listener = pendingRequestListener;
            }
        }

        // Fetch provider photos from blob storage if they are being sourced from blob
        if(isProvider && (((IProviderImageDataSource) dataSource).hasImageOnBlob()))
        {
            // A blob photo needs the patient context to build the service. Without it the load
            // fails and the provider ID is marked as failed.
            if(patientContext != null)
            {
                fetchProviderImageFromBlob(context, (IProviderImageDataSource) dataSource, patientContext, listener);
            }
            else
            {
                listener.onFailure();
            }
            return;
        }

        if (dataSource instanceof PersonPhotoDataSource
                && ((PersonPhotoDataSource) dataSource).hasImageOnBlob())
        {
            String blobResourceTicket = ((PersonPhotoDataSource) dataSource)
                    .getBlobResourceTicket();
            // A person photo marked as on blob but with no ticket fails immediately. Its blank URL
            // is then added to failedUrls.
            if (StringUtils.isBlank(blobResourceTicket))
            {
                listener.onFailure();
                return;
            }
            loadPersonPhoto(context, blobResourceTicket, listener);
            return;
        }

        final String imageURL = dataSource.getImageURL();
        if(StringUtils.isBlank(imageURL))
        {
            listener.onFailure();
            return;
        }

        final WebService<DecodedBitmap> imageWebService = urlImageApi.createImageService(imageURL, requestedSize);

        final ILoadingListener requestListener = listener;
        // The requested size is captured for the second pass, because handleUrlBitmap reruns the
        // same service with a sampling processor.
        final Size crushedSize = requestedSize;
        imageWebService.setCompleteListener(decodedBitmap -> handleUrlBitmap(requestListener, context, imageWebService, crushedSize, decodedBitmap));
        imageWebService.setErrorListener(wse -> reportUrlImageError(requestListener, wse));

        imageWebService.run();
    }

    private static void fetchProviderImageFromBlob(@NonNull Context context, @NonNull final IProviderImageDataSource dataSource, @NonNull PatientContext patientContext, @NonNull final ILoadingListener listener)
    {
        final IOrganizationInfo organizationInfo = dataSource.getOrganization();
        final String organizationId = organizationInfo == null ? null : organizationInfo.getOrganizationID();
        final boolean isExternal = organizationInfo != null && organizationInfo.isExternal();
        // The final argument, true, always asks for a blob resource ticket. The photo bytes may
        // then arrive in a second call, made in handleProviderPhotoResponse.
        final IWebService<ProviderBlobPhotoResponse> providerService = blobImageApi.buildService(patientContext, dataSource.getProviderID(), organizationId, isExternal, dataSource.isProviderIdEncrypted(), true);

        providerService.setCompleteListener(response -> handleProviderPhotoResponse(listener, organizationInfo, patientContext, context, response));
        providerService.setErrorListener(wse -> reportBlobImageError(listener, wse));
        providerService.run();
    }

    private static void handleProviderPhotoResponse(@NonNull final ILoadingListener listener, @Nullable final IOrganizationInfo organizationInfo, @Nullable final PatientContext patientContext, @NonNull final Context context, @Nullable final ProviderBlobPhotoResponse providerPhotoResponse)
    {
        if(providerPhotoResponse == null)
        {
            listener.onFailure();
            return;
        }
        // The second request runs only when there is no inline photo and a ticket is present.
        // Otherwise the inline photo is used, or the load fails.
        if(!providerPhotoResponse.hasPhoto() && !StringUtils.isBlank(providerPhotoResponse.getBlobResourceTicket()))
        {
            // The organization ID is sent only for external organizations, matching how
            // buildCacheKey chooses an organization.
            String organizationId = (organizationInfo != null && organizationInfo.isExternal()) ? organizationInfo.getOrganizationID() : null;
            final IWebService<byte []> photoService = GeneratedBlobResourceWebServiceAPI.getInstance().buildBlobResourceService(patientContext,providerPhotoResponse.getBlobResourceTicket(), organizationId);
            photoService.setCompleteListener(photoBytes -> handleProviderPhotoBytes(providerPhotoResponse, context, listener, photoBytes));
            photoService.setErrorListener(wse -> reportResourceImageError(listener, wse));
            photoService.run();
        }
        else
        {
            BitmapDrawable bitmapDrawable = providerPhotoResponse.getPhotoDrawable(context);
            if (bitmapDrawable != null)
            {
                listener.onLoaded(bitmapDrawable);
            } else
            {
                listener.onFailure();
            }
        }
    }

    private static void loadPersonPhoto(@NonNull final Context context, @NonNull String blobResourceTicket, @NonNull final ILoadingListener listener)
    {
        ComponentAPIProvider componentAPIProvider = ComponentAPIProvider.getDefaultInstance();
        // Person photos use the application-level user context. Without the Application API there
        // is no user to fetch them for.
        IApplicationComponentAPI applicationAPI = (IApplicationComponentAPI) componentAPIProvider.getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI == null)
        {
            listener.onFailure();
            return;
        }

        final UserContext userContext = applicationAPI.getUserContext();
        final IWebService<byte[]> personPhotoResourceService = blobResourceApi.buildBlobResourceServiceForUser(userContext, blobResourceTicket, null);

        personPhotoResourceService.setCompleteListener(photoBytes -> handlePersonPhotoBytes(listener, context, photoBytes));
        personPhotoResourceService.setErrorListener(wse -> reportFetchError(listener, wse));
        personPhotoResourceService.run();
    }

    private static void handlePersonPhotoBytes(@NonNull ILoadingListener listener, @NonNull Context context, byte[] photoBytes)
    {
        if (photoBytes == null)
        {
            listener.onFailure();
            return;
        }

        // Any bytes that do not decode, including an empty array, come back as null and are
        // reported as a failure.
        final Bitmap photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
        if (photoBitmap != null)
        {
            listener.onLoaded(new BitmapDrawable(context.getResources(), photoBitmap));
        }
        else
        {
            listener.onFailure();
        }
    }

    private static void reportFetchError(@NonNull ILoadingListener listener, @Nullable WebServiceFailedException exception)
    {
        listener.onFailure();
    }

    private static void reportUrlImageError(@NonNull ILoadingListener listener, @Nullable WebServiceFailedException exception)
    {
        listener.onFailure();
    }

    private static void reportBlobImageError(@NonNull ILoadingListener listener, @Nullable WebServiceFailedException exception)
    {
        listener.onFailure();
    }

    private static void reportResourceImageError(@NonNull ILoadingListener listener, @Nullable WebServiceFailedException exception)
    {
        listener.onFailure();
    }
    /**
     * Callback for the result of an image load
     */
    private interface ILoadingListener
    {
        void onLoaded(BitmapDrawable bitmapDrawable);

        void onFailure();
    }

    static String buildCacheKey(ICacheableImageDataSource dataSource)
    {
        // The key is scoped by the current organization, so identical URLs or provider IDs from
        // different organizations do not collide.
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        String organizationID = null;
        if(organizationContext != null && organizationContext.getOrganization() != null)
        {
            organizationID = organizationContext.getOrganization().getIdentifier();
        }

        /* If it is a provider image that exists on blob, key it by provider ID */
        if ((dataSource instanceof IProviderImageDataSource) && (((IProviderImageDataSource) dataSource).hasImageOnBlob()))
        {
            IProviderImageDataSource providerDataSource = (IProviderImageDataSource) dataSource;
            String providerID = providerDataSource.getProviderID();
            if(StringUtils.isBlank(providerID))
            {
                return null;
            }

            IOrganizationInfo organizationInfo = providerDataSource.getOrganization();
            // External providers are keyed by their own organization ID instead of the current
            // one. For example, this gives "ORG|ext1|Provider|42".
            if (organizationInfo != null && organizationInfo.isExternal())
            {
                organizationID = organizationInfo.getOrganizationID();
            }

            // A blob provider cannot be keyed without an organization. A null key also makes
            // isLoadable reject the source.
            if(StringUtils.isBlank(organizationID))
            {
                return null;
            }

            return orgPrefix(organizationID) + "Provider|" + providerID;
        }

        // Default URL based fetch
        String url = dataSource.getImageURL();
        if(StringUtils.isBlank(url))
        {
            return null;
        }

        if (StringUtils.isBlank(organizationID))
        {
            // With no current organization, the bare URL is used as the key.
            return url;
        }
        else
        {
            return orgPrefix(organizationID) + url;
        }
    }

    private static String orgPrefix(@NonNull String organizationID)
    {
        return "ORG|" + organizationID + "|";
    }

    public static Bitmap getCachedBitmap(@NonNull IImageDataSource dataSource)
    {
        // Local drawables are re-rendered into a new ARGB_8888 bitmap on every call and are never
        // cached. A drawable with zero intrinsic size makes createBitmap throw.
        if (dataSource instanceof LocalImageDataSource)
        {
            BitmapDrawable drawable = ((LocalImageDataSource) dataSource).getDrawable();

            // Convert drawable to bitmap
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }

        if (dataSource instanceof PersonPhotoDataSource)
        {
            // A locally held person photo wins over the cache. If there is none, the source falls
            // through to the cacheable lookup when it is cacheable.
            Bitmap photoBitmap = ((PersonPhotoDataSource) dataSource).getLocalResource();
            if (photoBitmap != null)
            {
                return photoBitmap;
            }
        }

        /* If it is cacheable, key it appropriately */
        if (dataSource instanceof ICacheableImageDataSource)
        {
            ICacheableImageDataSource cacheable = (ICacheableImageDataSource) dataSource;
            String key = buildCacheKey(cacheable);
            if(!StringUtils.isBlank(key))
            {
                /* The cache has the Drawable*/
                BitmapDrawable bitmap = (BitmapDrawable) getBitmapCache()
                        .get(key);
                if (bitmap == null)
                {
                    return null;
                }
                return bitmap.getBitmap();
            }
        }

        /* If we made it here, we couldn't find a bitmap */
        return null;
    }

    /**
     * Callers must hold the pendingRequests lock. The first match wins, and match rules come from
     * the source's matchesDataSource.
     */
    private static RedundantCachedImageRequest findPendingRequest(ICacheableImageDataSource dataSource) {
        for(RedundantCachedImageRequest request : pendingRequests)
        {
            if(request.getDataSource().matchesDataSource(dataSource))
            {
                return request;
            }
        }

        return null;
    }

    /**
     * Evict a cacheable image source from the image cache.
     * @param dataSource dataSource
     */
    /**
     * Same as {@link #getCachedBitmap(IImageDataSource)}.
     */
    public static Bitmap getCachedImage(@NonNull IImageDataSource dataSource)
    {
        return getCachedBitmap(dataSource);
    }

    /**
     * Same as {@link #evictFromCache(ICacheableImageDataSource)}.
     */
    public static void removeCachedImage(@NonNull ICacheableImageDataSource dataSource) {
        evictFromCache(dataSource);
    }

    public static void evictFromCache(@NonNull ICacheableImageDataSource dataSource) {
        String key = buildCacheKey(dataSource);
        if (!StringUtils.isBlank(key)) {
            getBitmapCache().remove(key);
        }
    }

    private static boolean isLoadable(@Nullable IImageDataSource dataSource, @Nullable OrganizationContext organizationContext)
    {
        if(dataSource == null)
        {
            return false;
        }

        if(dataSource instanceof  LocalImageDataSource)
        {
            return (((LocalImageDataSource) dataSource).getDrawable() != null);
        }

        /* Presumably a blob resource ticket already exists */
        if (dataSource instanceof PersonPhotoDataSource) {
            PersonPhotoDataSource ppds = (PersonPhotoDataSource) dataSource;
            return (ppds.getLocalResource() != null || ppds.hasImageOnBlob());
        }

        /* If it should be cached but can't be cached let's never use it */
        if (dataSource instanceof ICacheableImageDataSource)
        {
            ICacheableImageDataSource cacheable = (ICacheableImageDataSource)dataSource;
            String key = buildCacheKey(cacheable);
            if(StringUtils.isBlank(key))
            {
                return false;
            }
        }

        if(dataSource instanceof IProviderImageDataSource)
        {
            IProviderImageDataSource providerImageDataSource = (IProviderImageDataSource)dataSource;
            if(providerImageDataSource.hasImageOnBlob())
            {
                // Blob provider photos require the PROVIDER_PHOTOS feature. The URL path is
                // skipped entirely for them.
                if(organizationContext == null || organizationContext.getOrganization() == null || !organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.PROVIDER_PHOTOS))
                {
                    return false;
                }
                return !StringUtils.isBlank(providerImageDataSource.getProviderID()) && !getFailedProviderIds().contains(providerImageDataSource.getProviderID());
            }
        }

        String imageURL = dataSource.getImageURL();
        // A URL that failed once stays rejected for the life of the process, because nothing here
        // clears failedUrls.
        if(StringUtils.isBlank(imageURL) || !URLUtil.isValidUrl(imageURL) || getFailedUrls().contains(imageURL))
        {
            return false;
        }
        return true;
    }

    private static void handleProviderPhotoBytes(@NonNull final ProviderBlobPhotoResponse providerPhotoResponse, @NonNull final Context context, @NonNull final ILoadingListener listener, byte[] photoBytes)
    {
        // The fetched bytes are stored on the response, so getPhotoDrawable decodes them the same
        // way as an inline photo.
        providerPhotoResponse.setProviderPhoto(photoBytes);
        BitmapDrawable bitmapDrawable = providerPhotoResponse.getPhotoDrawable(context);
        if (bitmapDrawable != null)
        {
            listener.onLoaded(bitmapDrawable);
        }
        else
        {
            listener.onFailure();
        }
    }

    private static void handleDecodedBitmap(@NonNull final Context context, @NonNull final ILoadingListener listener, @Nullable final DecodedBitmap decodedBitmap)
    {
        if(decodedBitmap == null || !decodedBitmap.hasBitmap())
        {
            listener.onFailure();
            return;
        }
        listener.onLoaded(new BitmapDrawable(context.getResources(), decodedBitmap.getBitmap()));
    }

    private static void handleUrlBitmap(final ILoadingListener listener, final @NonNull Context context, final @NonNull WebService<DecodedBitmap> imageWebService, final Size crushedSize, final @Nullable DecodedBitmap decodedBitmap)
    {
        /* This should never happen */
        if(decodedBitmap == null)
        {
            listener.onFailure();
            return;
        }

        /* The response already contains a decoded bitmap */
        if(decodedBitmap.hasBitmap())
        {
            listener.onLoaded(new BitmapDrawable(context.getResources(), decodedBitmap.getBitmap()));
            return;
        }

        /* Otherwise, we got back a sampled size */
        if(decodedBitmap.isSampled())
        {
            // The first pass returned only a sampling decision. The same service is re-run with a
            // processor carrying that result, so the second download decodes at the sampled size.
            imageWebService.setResponseProcessor(new ImageResponseProcessor(decodedBitmap, crushedSize));
            imageWebService.setCompleteListener(bitmap -> handleDecodedBitmap(context, listener, bitmap));
            imageWebService.run();
            return;
        }

        /* It was neither sampled nor was there a bitmap, that implies an error */
        listener.onFailure();

    }

    /**
     * Contains one request and all listeners subscribed to that request.
     * Once the request is fulfilled, the loaded drawable is passed to each listener in the list.
     */
    private static class RedundantCachedImageRequest implements ILoadingListener {
        private final List<ILoadingListener> listeners = new ArrayList<>();
        private final ICacheableImageDataSource dataSource;
        private final ILoadingListener listener;

        /**
         * Create a new CachedImageRequest
         * @param listener The listener responsible for the first load of the request
         */
        public RedundantCachedImageRequest(ICacheableImageDataSource dataSource, ILoadingListener listener) {
            this.dataSource = dataSource;
            this.listener = listener;
        }

        /**
         * @return All the listeners subscribed to this request
         */
        List<ILoadingListener> getListeners() {
            return listeners;
        }

        ICacheableImageDataSource getDataSource() {
            return dataSource;
        }

        /**
         * Called when this Request is completed.
         * @param bitmapDrawable the loaded drawable
         */
        @Override
        public void onLoaded(BitmapDrawable bitmapDrawable) {
            // Notification happens under the lock, so a new caller cannot join this request after
            // its listeners have already been notified.
            synchronized (getPendingRequests()) {
                listener.onLoaded(bitmapDrawable);

                // Listeners that joined are notified after the one that started the request. The
                // starting one is the loader callback that writes the cache.
                for (ILoadingListener listener : listeners) {
                    listener.onLoaded(bitmapDrawable);
                }

                getPendingRequests().remove(this);
            }
        }

        @Override
        public void onFailure() {
            synchronized (getPendingRequests()) {
                listener.onFailure();

                for (ILoadingListener listener : listeners) {
                    listener.onFailure();
                }

                getPendingRequests().remove(this);
            }
        }
    }
}
