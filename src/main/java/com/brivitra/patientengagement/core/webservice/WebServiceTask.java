/*
 * Runs one web request as an AsyncTask. doInBackground takes a single descriptor, picks timeouts
 * from its URL and calls performRequest. performRequest builds the URL with the descriptor's query
 * string, adds headers, writes any body, connects, and turns the status code into a
 * WebServiceResponse holding either a parsed value or a WebServiceFailedException; redirects over
 * plain HTTP are followed by recursing with the Location URL. onPostExecute then calls the
 * descriptor's onSuccess or onFailed on the main thread.
 */
package com.brivitra.patientengagement.core.webservice;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/*package*/ class WebServiceTask<T> extends AsyncTask<IWebServiceTaskDescriptor<T>, Void, WebServiceTask.WebServiceResponse<T>>
{
    private WebServiceResponse parseSuccessResponse(HttpURLConnection connection, IWebServiceTaskDescriptor descriptor) throws IOException, WebServiceFailedException {
        // Reads the body and all header fields through the descriptor; a null result is wrapped as
        // ResponseParsingError so onPostExecute routes it to onFailed with a non-null exception.
        Object value = descriptor.parseResponse(connection.getInputStream(), connection.getHeaderFields());
        WebServiceResponse response = (value == null) ? new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, connection))
                : new WebServiceResponse<T>(descriptor, value);
        return response;
    }

    private WebServiceResponse executeWithDefaultUrl(IWebServiceTaskDescriptor descriptor, int connectTimeout, int readTimeout) {
        // A null url makes performRequest use the descriptor's own URL.
        return this.performRequest(descriptor, null, connectTimeout, readTimeout);
    }

    private WebServiceResponse performRequest(IWebServiceTaskDescriptor descriptor, String url, int connectTimeout, int readTimeout) {
        HttpURLConnection connection = null;
        try {
            // The descriptor's query string is attached on every attempt, including each redirect
            // that is followed.
            URL urlObject = new URL((url != null) ? buildUrl(url, descriptor) : buildUrl(descriptor.getUrl(), descriptor));
            connection = (HttpURLConnection) urlObject.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Headers and body are set before connect because request properties and fixed-length
            // streaming mode cannot be changed once the connection is open.
            addRequestHeaders(connection, descriptor);
            writeRequestBody(connection, descriptor);
            connection.connect();

            int resultCode = connection.getResponseCode();

            WebServiceResponse response;
            // For example, 204 is not in the success group and falls to the default branch as
            // WebUnknownError; 404 gives WebClientConnectionError; 503 gives WebServerError.
            switch (resultCode)
            {
                case HttpURLConnection.HTTP_OK: // 200
                case HttpURLConnection.HTTP_CREATED: // 201
                case HttpURLConnection.HTTP_ACCEPTED: // 202

                    response = parseSuccessResponse(connection, descriptor);
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM: // 301
                case HttpURLConnection.HTTP_MOVED_TEMP: // 302
                case HttpURLConnection.HTTP_SEE_OTHER: // 303
                case 307:
                case 308:
                    // On HTTPS connections a redirect is not followed and is reported as a failure
                    // instead.
                    if (connection instanceof HttpsURLConnection) {
                        response = new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.WebClientConnectionError, "Bad redirect", connection));
                    } else {
                        String newUrl = connection.getHeaderField("Location");
                        // A relative Location is resolved against the current request URL; the
                        // recursive result is returned directly, and finally still disconnects
                        // this connection.
                        URL newUrlObject = new URL(urlObject, newUrl);
                        return performRequest(descriptor, newUrlObject.toExternalForm(), connectTimeout, readTimeout);
                    }
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    response = new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.WebClientBadRequestError, connection));
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    response = new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.WebClientUnauthorizedError, connection));
                    break;
                case 429: // Too many requests
                    response = new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.TooManyRequestsError, connection));
                    break;
                default:
                    if (resultCode >= 402 && resultCode < 500)
                    {
                        response = new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.WebClientConnectionError, connection));
                    }
                    else if (resultCode >= 500 && resultCode < 600)
                    {
                        response = new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.WebServerError, connection));
                    }
                    else
                    {
                        response = new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, connection));
                    }
                    break;
            }

            return response;

        }
        catch (SSLException sslEx)
        {
            // SSLException is an IOException subclass, so this clause must stay above the
            // IOException clause for TLS failures to map to WebSecurityError.
            return new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.WebSecurityError, sslEx, connection));
        }
        catch (MalformedURLException|RuntimeException|VirtualMachineError webEx)
        {
            // Runtime exceptions and VM errors such as OutOfMemoryError become a WebClientError
            // response instead of propagating out of the background thread.
            return new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.WebClientError, webEx, connection));
        }
        catch (UnknownHostException e) {
            // UnknownHostException is also an IOException; caught here, it maps to
            // NoNetworkConnectionError.
            return new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.NoNetworkConnectionError, e, connection));
        }
        catch (IOException ioEx)
        {
            return new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.WebClientConnectionError, ioEx, connection));
        }
        catch (WebServiceFailedException failedException)
        {
            // Thrown by the body writer or the response processor
            return new WebServiceResponse<T>(descriptor, failedException);
        }
        catch (Throwable throwable)
        {
            // Only Throwables not matched by the clauses above reach this point, and they
            // propagate unchanged.
            throw throwable;
        }
        finally
        {
            // Runs on every path, including returns from followed redirects and from caught
            // failures.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    private String buildUrl(String baseUrl, IWebServiceTaskDescriptor descriptor) {
        // The whole base URL is set as an already-encoded path and the query as an already-encoded
        // query, so neither is re-encoded and the descriptor must supply both encoded.
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(baseUrl);
        builder.encodedQuery(descriptor.getQueryString());
        return builder.build().toString();
    }

    private void writeRequestBody(HttpURLConnection connection, IWebServiceTaskDescriptor descriptor) throws IOException, WebServiceFailedException {
        if (descriptor.hasBody())
        {
            // Output must be enabled before getOutputStream, or the connection refuses to provide
            // a stream.
            connection.setDoOutput(true);
            // See WebService.getContentLength.
            connection.setFixedLengthStreamingMode(descriptor.getContentLength());
            descriptor.writeBody(connection.getOutputStream());
        }
    }

    private void addRequestHeaders(HttpURLConnection connection, IWebServiceTaskDescriptor descriptor) {
        // addRequestProperty appends rather than replaces, so a descriptor header with the same
        // name as a fixed one adds a second value.
        connection.addRequestProperty("X-Requested-With", "Android");
        connection.addRequestProperty("X-Epic-Copyright",
                "The contents of this message are copyrighted and confidential. Any use or reproduction of this message other than with Northwind's PatientPortal is strictly prohibited");
        HashMap headers = descriptor.getHeaders();
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                connection.addRequestProperty(key, (String) headers.get(key));
            }
        }
    }

    @Override
    protected final WebServiceResponse doInBackground(IWebServiceTaskDescriptor... taskDescriptors)
    {
        // Exactly one descriptor is accepted; any other count logs an error and yields a null
        // result.
        if (taskDescriptors.length != 1)
        {
            Log.e("WebServiceTask", "Invalid number of parameters passed, must be 1.");
            return null;
        }

        IWebServiceTaskDescriptor descriptor = taskDescriptors[0];

        String url = descriptor.getUrl();
        if (StringUtils.isBlank(url))
        {
            Log.e("WebServiceTask", "URL was not set on the request");
            // A blank URL fails before any connection is opened, so the failure carries a null
            // connection.
            return new WebServiceResponse<T>(descriptor, new WebServiceFailedException(WebServiceExceptionType.WebClientError, "URL was not set on the request", null));
        }

        // endsWith matches only these exact path endings, case-sensitively; these document
        // downloads get 600000 ms (10 minutes) for both connect and read.
        if (url.endsWith("Document/getDocument")
                || url.endsWith("TestResults/getBlobScan") || url.endsWith("Billing/getBillingDocument")) {
            return executeWithDefaultUrl(descriptor, 600000, 600000);
        }
        else if (url.contains("homepage/getmixeditemfeed")
                || url.contains(("homepage/getmenus"))) {
            // Homepage feed and menu URLs, matched anywhere in the URL, get 300000 ms (5 minutes).
            return executeWithDefaultUrl(descriptor, 300000, 300000);
        }
        else
        {
            // All other requests get 15000 ms (15 seconds) for connect and for read.
            return executeWithDefaultUrl(descriptor, 15000, 15000);
        }

    }

    /**
     * Runs on the main thread; success is decided by a non-null value, and because each response
     * holds only one of value or exception, the other branch receives the exception.
     */
    @Override
    protected void onPostExecute(WebServiceResponse<T> responseObject)
    {
        IWebServiceTaskDescriptor descriptor = responseObject.getDescriptor();
        Object responseValue = responseObject.getValue();

        if(responseValue != null)
        {
            descriptor.onSuccess(responseValue);
        }
        else
        {
            descriptor.onFailed(responseObject.getException());
        }
    }

    /*package*/ static class WebServiceResponse<T> {
        private final IWebServiceTaskDescriptor descriptor;
        private Object value;
        private WebServiceFailedException exception;

        /**
         * Each constructor sets only one of value and exception; passing a
         * WebServiceFailedException selects this constructor because it is more specific than
         * Object.
         */
        WebServiceResponse(IWebServiceTaskDescriptor descriptor, WebServiceFailedException failedException) {
            this.descriptor = descriptor;
            this.exception = failedException;
        }

        WebServiceResponse(IWebServiceTaskDescriptor descriptor, Object responseValue) {
            this.descriptor = descriptor;
            this.value = responseValue;
        }

        public WebServiceFailedException getException() {
            return exception;
        }

        Object getValue() {
            return value;
        }

        IWebServiceTaskDescriptor getDescriptor() {
            return descriptor;
        }
    }

}
