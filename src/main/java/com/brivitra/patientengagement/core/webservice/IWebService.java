package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

/**
 * Setters return the service itself so calls can be chained.
 */
public interface IWebService<T> {

    /**
     * Sets the parameter, address, and base URL of the Web Service.
     * @param url The URL to be used for the Web Service.
     * @return The WebService so fluent calls can be made.
     */
    IWebService<T> setUrl(String url);

    /**
     * Adds a key/value pair to the parameter map for the Web Service request.
     * @param paramName The key of the parameter
     * @param paramValue The value of the parameter
     * @return The WebService so fluent calls can be made.
     */
    IWebService<T> putParameter(String paramName, Object paramValue);

    /**
     * Sets a header key/value pair to be sent along with the request.
     * @param headerName The name of the header. e.g. "Authorization"
     * @param headerValue The value of the header. e.g. "Bearer {token value}"
     * @return The WebService so fluent calls can be made.
     */
    IWebService<T> addHeader(String headerName, String headerValue);

    /**
     * Sets the Authorization header.
     * @param authorization The value that will be assigned to the non-API Auth header.
     * @return The WebService so fluent calls can be made.
     */
    IWebService<T> setAuthorization(String authorization);

    /**
     * Sets the user agent header.
     * @param userAgent The value that will be assigned for the user agent.
     * @return The WebService so fluent calls can be made.
     */
    IWebService<T> setUserAgent(String userAgent);

    /**
     * Sets the parameter processor used to generate the body of the request.
     * @param requestProcessor The Request Processor.
     * @return The WebService so fluent calls can be made.
     */
    IWebService<T> setRequestProcessor(IWebRequestProcessor requestProcessor);

    /**
     * Sets the response processor used to parse a successful response. This processor is then
     * sent to the onSuccess callback to allow for the data extraction.
     * @param responseProcessor The response processor.
     * @return The WebService so fluent calls can be made.
     */
    IWebService<T> setResponseProcessor(IWebResponseProcessor responseProcessor);

    /**
     * Sets the error listener callback that will be called when a non-200 response is received.
     * @param errorListener The listener.
     * @return The WebService so fluent calls can be made.
     */
    IWebService<T> setErrorListener(OnWebServiceErrorListener errorListener);

    /**
     * Sets the completed listener callback that will be called after a successful request is made.
     * All runtime parsing and analysis of information should occur in this callback.
     * @param completeListener The listener.
     * @return The WebService so fluent calls can be made.
     */
    IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> completeListener);

    /**
     * Builds the WebService and Executes it.
     */
    void run();

    /**
     * Same as {@link #setCompleteListener(OnWebServiceCompleteListener)}.
     */
    default IWebService<T> onComplete(OnWebServiceCompleteListener<T> completeListener) {
        return setCompleteListener(completeListener);
    }

    /**
     * Same as {@link #setCompleteListener(OnWebServiceCompleteListener)}.
     */
    default IWebService<T> setOnCompleteListener(OnWebServiceCompleteListener<T> completeListener) {
        return setCompleteListener(completeListener);
    }

    /**
     * Same as {@link #setCompleteListener(OnWebServiceCompleteListener)}.
     */
    default IWebService<T> setOnWebServiceCompleteListener(OnWebServiceCompleteListener<T> completeListener) {
        return setCompleteListener(completeListener);
    }

    /**
     * Same as {@link #setCompleteListener(OnWebServiceCompleteListener)}.
     */
    default IWebService<T> onSuccess(OnWebServiceCompleteListener<T> completeListener) {
        return setCompleteListener(completeListener);
    }

    /**
     * Same as {@link #setErrorListener(OnWebServiceErrorListener)}.
     */
    default IWebService<T> onError(OnWebServiceErrorListener errorListener) {
        return setErrorListener(errorListener);
    }

    /**
     * Same as {@link #setErrorListener(OnWebServiceErrorListener)}.
     */
    default IWebService<T> setFailureListener(OnWebServiceErrorListener errorListener) {
        return setErrorListener(errorListener);
    }

    /**
     * Same as {@link #setErrorListener(OnWebServiceErrorListener)}.
     */
    default IWebService<T> setOnErrorListener(OnWebServiceErrorListener errorListener) {
        return setErrorListener(errorListener);
    }

    /**
     * Same as {@link #setErrorListener(OnWebServiceErrorListener)}.
     */
    default IWebService<T> setOnWebServiceErrorListener(OnWebServiceErrorListener errorListener) {
        return setErrorListener(errorListener);
    }


}
