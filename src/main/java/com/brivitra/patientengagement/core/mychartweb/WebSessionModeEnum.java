/*
 * Lists session modes, each with a mode string, two arrays of path segments and a flag that allows
 * a cached direct URL. A static map shared by all constants stores one direct URL per mode string,
 * so INIT_MODE and KEEP_ALIVE, both "keepalive", write and read the same entry.
 */
package com.brivitra.patientengagement.core.mychartweb;

import java.util.HashMap;
import java.util.Map;

enum WebSessionModeEnum {
    INIT_MODE("keepalive", new String[]{"inside.asp", "keepalive"}, false, "communityCookieCheck.asp", "mobilepassthrough"),
    LOGOUT("logout", new String[]{"default.asp"}, false, "bye.asp"),
    KEEP_ALIVE("keepalive", new String[]{"keepalive"}, true),
    KEEP_ALIVE_ASP("keepaliveasp", new String[]{"keepalive.asp"}, true);

    private final boolean _canCacheDirectUrl;
    private final String _mode;
    private final String[] _ignorePathSegments;
    private final String[] _lastPathSegments;

    /**
     * Trailing strings become ignorePathSegments; KEEP_ALIVE passes none, which leaves an empty
     * array rather than null.
     */
    WebSessionModeEnum(String mode,
                       String[] lastPathSegments,
                       boolean canCacheDirectUrl,
                       String... ignorePathSegments) {
        _mode = mode;
        _lastPathSegments = lastPathSegments;
        _canCacheDirectUrl = canCacheDirectUrl;
        _ignorePathSegments = ignorePathSegments;
    }

    private static Map<String, String> _cachedDirectUrls = new HashMap<>();
    public static void clearCachedDirectUrls() {
        _cachedDirectUrls.clear();
    }

    public void cacheDirectUrl(String directUrl) {
        // Stores the URL whatever the flag is, because only hasCachedDirectUrl checks it; a URL
        // stored by INIT_MODE is therefore returned by KEEP_ALIVE but not by INIT_MODE.
        _cachedDirectUrls.put(_mode, directUrl);
    }

    public String getCachedRedirectURL() {
        return hasCachedDirectUrl() ? _cachedDirectUrls.get(_mode) : null;
    }

    public String[] getIgnorePathSegments() {
        return _ignorePathSegments;
    }

    public String[] getLastPathSegments() {
        return _lastPathSegments;
    }

    public String getMode() {
        return _mode;
    }

    public boolean hasCachedDirectUrl() {
        return _canCacheDirectUrl && _cachedDirectUrls.containsKey(_mode);
    }
}
