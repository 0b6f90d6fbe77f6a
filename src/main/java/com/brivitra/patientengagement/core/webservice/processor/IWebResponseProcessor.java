package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Interface which defined a class which can process responses from web services. The implementing
 * class should be able to determine the response type.
 */
public interface IWebResponseProcessor<T> {

    /**
     * Returns the content type that this response processor supports.
     */
    default String getMimeType() {
        return "*/*";
    }

    /**
     * Reads the stream provided in the method arguments and returns the parsed response
     * object.
     */
    default Object getResponse(InputStream stream, Map<String, List<String>> headers) throws IOException, WebServiceFailedException {
        return null;
    }
}
