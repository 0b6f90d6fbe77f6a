/*
 * Describes what a task needs to send one request and deliver its outcome: URL, query, headers and
 * body writing, response parsing, and then either a failure callback or a success callback with
 * the typed result.
 */
package com.brivitra.patientengagement.core.webservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * An interface for common WebServiceTask operations.
 */
interface IWebServiceTaskDescriptor<T> {

    long getContentLength();

    String getUrl();

    String getQueryString();

    boolean hasBody();

    HashMap getHeaders();

    void writeBody(OutputStream outputStream) throws WebServiceFailedException;

    Object parseResponse(InputStream inputStream, Map headerFields) throws IOException, WebServiceFailedException;

    void onFailed(WebServiceFailedException e);

    void onSuccess(T result);
}
