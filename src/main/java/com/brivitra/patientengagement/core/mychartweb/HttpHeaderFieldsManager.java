package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton manager of HTTP header fields that can be added to requests.
 */
public class HttpHeaderFieldsManager {
    /**
     * Eagerly created single instance; the private constructor keeps callers on getInstance().
     */
    private static final HttpHeaderFieldsManager INSTANCE = new HttpHeaderFieldsManager();
    /**
     * Keys are stored exactly as given, so names differing only in case or surrounding spaces are
     * kept as separate entries.
     */
    private final Map headers = new HashMap();

    /**
     * Returns a copy of the current map of HTTP header key->value pairs.
     */
    public Map getHeaders() {
        // A copy, so callers can iterate or change the result without touching the shared map.
        return new HashMap(headers);
    }

    /**
     * Returns true if the provided {@code headerKey} is not on the prohibited fields list.
     */
    public boolean isAllowedHeader(String headerKey) {
        if (StringUtils.isBlank(headerKey)){
            return false;
        }
        // Lower-cased with a fixed locale and trimmed, so " X-Epic-Foo" and "EPIC" are caught;
        // Locale.US keeps the case mapping from depending on the device language.
        String fieldCheck = headerKey.toLowerCase(Locale.US).trim();
        boolean isAllowedHeader = true;
        // Any key starting with "x-epic" or "epic", or exactly "user-agent", is refused.
        if ( fieldCheck.startsWith("x-epic") || fieldCheck.startsWith("epic") ||
                fieldCheck.equals("user-agent")){
            isAllowedHeader = false;
        }
        return isAllowedHeader;
    }

    /**
     * Remove all header fields from the list.
     */
    public void clear(){
        headers.clear();
    }

    /**
     * Remove the specified header from the list if it's there.
     *
     * @param headerKey The name of the header field to remove.
     */
    public void removeHeader( String headerKey ){
        // Removal uses the exact key, so it only matches a header added with identical spelling
        // and case.
        if ( !StringUtils.isBlank(headerKey)){
            headers.remove(headerKey);
        }
    }

    /**
     * Add an HTTP header to be sent on future web service requests.
     *
     * @param headerKey The name of the HTTP header field to send with requests.
     * @param value The value of the HTTP header field to send with requests.
     * @return True if the header was added or updated. False if it was not added because it was on
     * the prohibited list or the key or value is blank.
     */
    public boolean addHeader( String headerKey, String value){
        // Blank key or value is refused before the prohibited-list check; an existing key is
        // overwritten.
        if ( !StringUtils.isBlank(headerKey) && !StringUtils.isBlank(value)){
            if ( isAllowedHeader(headerKey)){
                headers.put(headerKey, value );
                return true;
            }
            return false;
        }
        return false;
    }

    public static HttpHeaderFieldsManager getInstance() {
        return INSTANCE;
    }

    private HttpHeaderFieldsManager() {
    }
}
