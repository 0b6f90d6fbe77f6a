package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.OutputStream;
import java.util.HashMap;

/**
 * Interface which defines a class which can process requests to web services. That
 * is, take the parameters and convert them to a query string or a body which can
 * be sent to the web server.
 */
public interface IWebRequestProcessor {
    /**
     * Returns whether the request has a body.
     */
    boolean hasBody();

    /**
     * Returns the content length required.
     */
    long getContentLength();

    /**
     * Returns the query string to append to the web request.
     */
    String getQueryString();

    /**
     * Writes the content to the provided stream which will be sent to the web
     * service web method configured. Implementations should close the provided
     * stream.
     */
    void writeBody(OutputStream stream) throws WebServiceFailedException;

    /**
     * Receives the arguments from the calling method so that they may be
     * processed.
     */
    void setParameters(HashMap parameters);

    /**
     * Returns the mime type of the request being sent to the web service.
     */
    String getMimeType();
}
