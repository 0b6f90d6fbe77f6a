/*
 * Builds GET web services for image URLs through one lazily created shared instance; each service
 * sends the app user agent and passes the response to an image processor configured with a minimum
 * size.
 */
package com.brivitra.patientengagement.core.images;

import android.util.Size;

import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;

/**
 * Provide the WebService object for an image
 */

class URLImageWebServiceAPI {

    private static URLImageWebServiceAPI instance = null;

    static URLImageWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new URLImageWebServiceAPI();
        }
        return instance;
    }

    /**
     * Returns a new, unsent service on each call; the caller starts the request and gets the
     * decoded image through ImageResponseProcessor.
     */
    WebService createImageService(String url, Size minimumImageSize) {
        WebService service = new WebService<>(true);
        service.setUrl(url);
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        service.setRequestProcessor(new GetRequestProcessor());
        service.setResponseProcessor(new ImageResponseProcessor(minimumImageSize));
        return service;
    }
}
