package epic.mychart.android.library.images;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

/**
 * In-memory cache for loaded images.
 */
public class ImageCache {
    // Use a maximum of 1/8th the available memory for images
    private final static int maxCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * The LruCache is sized in kilobytes, so maxMemory is divided by 1024. With a 256 MB heap this
     * gives 262144 KB, and an eighth of that is 32768.
     */
    private static final int cacheSize = maxCacheSize / 8;

    /**
     * sizeOf gives each entry's bitmap size in kilobytes, so cacheSize caps memory, not entries.
     */
    private static LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(cacheSize) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            return value.getBitmap() == null ? 1 : Math.max(1, value.getBitmap().getByteCount() / 1024);
        }
    };

    // --- organization key helpers ---
    private static String orgPrefix(String orgId) { return "ORG|" + orgId + "|"; }

    /**
     * Gets the image stored in the cache for the given key (or null if not contained).
     * @param key the cache key
     * @return a {@link BitmapDrawable} or null
     */
    public static BitmapDrawable getDrawable(String key) {
        return cache.get(key);
    }

    /**
     * Builds organization-specific cache key for imageKey.
     */
    public static String getOrgKey(String imageKey) {
        if (TextUtils2.isEmpty(imageKey)) {
            return null;
        }

        // With no server session the key is returned without an org prefix, so it can collide
        // across organizations.
        if (Session.getServer() == null) {
            return imageKey;
        }

        return ImageCache.orgPrefix(Session.getServer().getOrgId()) + imageKey;
    }

    // --- provider key helpers ---
    private static String providerKey(String orgId) {
        return ImageCache.orgPrefix(orgId) + "PROVIDER|";
    }

    /**
     * Builds organization-based provider cache key for providerId.
     */
    public static String providerKeyFor(String providerId, OrganizationInfo organization) {
        // Returns null when there is no session, because the org id comes from the server.
        if (TextUtils2.isEmpty(providerId) || Session.getServer() == null) {
            return null;
        }

        String orgId = Session.getServer().getOrgId();
        // External organizations use their own id, so the same providerId under different orgs
        // maps to different keys. Example: "ORG|x|PROVIDER|123".
        if (organization != null && organization.isExternal() && !TextUtils2.isEmpty(orgId)) {
            orgId = organization.getOrganizationID();
        }

        return ImageCache.providerKey(orgId) + providerId;
    }

    /**
     * Returns true when the given key is already contained in the cache.
     * @param key the cache key
     * @return true if the image is in the cache, false otherwise
     */
    public static boolean contains(String key) {
        return cache.get(key) != null;
    }

    /**
     * Places the given image in the cache.
     * @param key the cache key corresponding to the image
     * @param image a {@link BitmapDrawable}
     */
    public static void put(String key, BitmapDrawable image) {
        // NOTE: we could attempt to avoid redundancy by checking if the image exists for this key
        // but since loads are managed against the ImageCache:contains() - this check is wasteful.
        if (!StringUtils.isBlank(key)) {
            // Blank keys are silently dropped, so the image is delivered but never cached.
            cache.put(key, image);
        }
    }
}
