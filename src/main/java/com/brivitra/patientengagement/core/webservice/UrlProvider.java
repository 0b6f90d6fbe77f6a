package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.HashMap;
import java.util.Map;

// Provides urls to the generated code.
public class UrlProvider {

    /**
     * Keyed by UrlType and kept only in memory.
     */
    private final Map urls;

    private static UrlProvider instance;

    /**
     * Create the UrlProvider.
     */
    private UrlProvider() {
        urls = new HashMap<UrlType, String>();
    }

    /**
     * Get a singleton instance of the UrlProvider.
     * @return The singleton instance.
     */
    public static UrlProvider getInstance() {
        // Lazy creation is not synchronized.
        if (instance == null) {
            instance = new UrlProvider();
        }
        return instance;
    }

    /**
     * Gets the URl from the provider. Returns null if it has not been set.
     * @param urlType The Url to get from the provider.
     * @return The url that has been set for the provided url type.
     */
    public String getUrl(UrlType urlType) {
        // Returns null when no URL has been set for the type.
        return (String)urls.get(urlType);
    }

    /**
     * Sets the url for a string to be obtained.
     * @param urlType The Url to set.
     * @param url The value of the URL.
     */
    public void setUrl(UrlType urlType, String url){
        urls.put(urlType, url);
    }
}
