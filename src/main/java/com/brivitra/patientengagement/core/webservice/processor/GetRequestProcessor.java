/*
 * Describes a GET request with no body, zero content length and no mime type; the parameters map
 * passed to setParameters is turned into a URL query string only when getQueryString is called.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import android.net.Uri;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class GetRequestProcessor implements IWebRequestProcessor {

    private final Uri.Builder uriBuilder = new Uri.Builder();

    private Map parameters;

    @Override
    public boolean hasBody() {
        return false;
    }

    @Override
    public long getContentLength() {
        return 0;
    }

    @Override
    public String getQueryString() {
        if (parameters == null) {
            return "";
        }
        //noinspection unchecked
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) parameters).entrySet()) {
            // A null parameter value is left out of the query string.
            if (entry.getValue() == null) {
                continue;
            }
            // Each value is turned into text with toString and added through Uri.Builder, which
            // encodes keys and values for the query.
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
        }
        return uriBuilder.build().getQuery();
    }

    @Override
    public void writeBody(OutputStream stream) { }

    @Override
    public void setParameters(HashMap parameters) {
        this.parameters = parameters;
    }

    @Override
    public String getMimeType() {
        return null;
    }
}
