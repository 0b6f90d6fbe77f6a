package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.StreamWritable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.customobjects.TlsSocketFactory;
import epic.mychart.android.library.general.CustomStrings;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * An object used to make web service calls and retrieve their results.
 */
public final class MyChartHttpClient {

    // Holds all server response data from the call
    private final ServerResponse state = new ServerResponse();

    /**
     * Creates a web service call for the given server path.
     *
     * @param serverPath The URL of the server to load the web service from.
     */
    public MyChartHttpClient(String serverPath) {
        // The URL is kept only as the response's URL; it is not used to build any request in this
        // class.
        state.setUrl(serverPath);
    }

    /**
     * Posts XML to the specified URL.
     *
     * @param url The URL to post to
     * @param xmlString The XML body to post to the webPath
     * @param useSessionTicket True if the existing session ticket should be inserted into the header, false if only
     * the common headers should be used.
     * @param headerProperties An optional map used to insert manual custom headers into the request header
     * @param timeout The timeout in milliseconds for the post operation.
     */
    private void post(URL url, String xmlString, boolean useSessionTicket, Map headerProperties, int timeout) {
        // A null connection means openConnection already recorded the exception in state, so
        // nothing more is sent.
        HttpURLConnection urlConnection = openConnection(url, useSessionTicket, timeout);
        if (urlConnection != null) {
            DataOutputStream outStream = null;
            try {
                // Start to write the official XML
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "text/xml");

                if (headerProperties != null) {
                    // The raw map is cast to String entries; a non-String key or value fails here
                    // with a ClassCastException, which the catch records in state.
                    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>)headerProperties.entrySet()) {
                        // These custom headers are set after Content-Type, so a map entry named
                        // Content-Type replaces the text/xml value.
                        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                // The method must be set before getOutputStream, which opens the request for
                // writing.
                urlConnection.setRequestMethod("POST");
                outStream = new DataOutputStream(urlConnection.getOutputStream());
                // If encodeUtf8 returns null, write throws and the exception is recorded in state
                // instead of an empty body being sent.
                outStream.write(StringValidator.encodeUtf8(xmlString));
                // Reading the response only after the body is written makes the request complete
                // before processResponse inspects it.
                recordConnection(urlConnection);
            } catch(Throwable th) {
                state.setException(th);
            } finally {
                StreamUtils.closeQuietly(outStream);
                // The connection is released on every path, including after a failed write.
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Applies the app's SSL socket factory to HTTPS connections, if one is available.
     */
    private void applySslSocketFactory(HttpURLConnection urlConnection) {
        // Plain HTTP connections are left unchanged; the custom socket factory only applies to
        // HTTPS.
        if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
            TlsSocketFactory sslSocketFactory = TlsSocketFactory.getInstance();

            // With no factory instance, the platform default SSL socket factory stays in effect.
            if (sslSocketFactory != null) {
                httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
            }
        }
    }

    /**
     * Opens a connection to the specified URL
     *
     * @param url The URL to open
     * @param useSessionTicket True if the header should contain the session ticket, false if it should not
     */
    private HttpURLConnection openDefaultConnection(URL url, boolean useSessionTicket) {
        // The default is 30000 ms, or 30 seconds, for both connecting and reading.
        return openConnection(url, useSessionTicket, 30000);
    }

    /**
     * Opens a connection to the specified URL with the specified timeout
     *
     * @param url The URL to open
     * @param useSessionTicket True if the header should contain the session ticket, false if it should not
     * @param timeout The timeout in milliseconds
     * @return The connection, or null if it could not be opened
     */
    private HttpURLConnection openConnection(URL url, boolean useSessionTicket, int timeout) {
        // Any failure while opening or configuring is recorded in state and yields null, so
        // callers must check for null.
        HttpURLConnection urlConnection = null;
        try {
            // Open a connection
            urlConnection = (HttpURLConnection) url.openConnection();
            applySslSocketFactory(urlConnection);

            // Set timeouts
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);

            // Without a session ticket, only the common headers are sent and the request carries
            // no Authorization header.
            if (useSessionTicket) {
                applyRequestHeaders(urlConnection);
            } else {
                addCommonHeaders(urlConnection);
            }

            // Accept is set last, so it is sent on both the authenticated and the unauthenticated
            // path.
            urlConnection.setRequestProperty("Accept", "*/*");
        } catch (Throwable th) {
            state.setException(th);
            urlConnection = null;
        }
        return urlConnection;
    }

    /**
     * Applies necessary SessionTicket headers to web service calls that need to be authenticated.
     */
    private void applyRequestHeaders(HttpURLConnection urlConnection) {
        // Authorization is skipped when no session ticket exists, but the common headers are
        // always added.
        addAuthorizationHeader(urlConnection);
        addCommonHeaders(urlConnection);
    }

    /**
     * Appends the user's Authorization header to the specified HttpURLConnection if a session ticket exists.
     */
    private void addAuthorizationHeader(HttpURLConnection urlConnection) {
        if(SessionState.getSessionTicket() != null) {
            // The value has the form "MyChart <user>:<ticket>:<method>", built by getAuthToken.
            String authToken = String.format("MyChart %s", getAuthToken());
            urlConnection.setRequestProperty("Authorization", authToken);
        }
    }

    /**
     * Appends common headers such as "User-Agent" to the specified HttpURLConnection
     */
    private void addCommonHeaders(HttpURLConnection urlConnection) {
        urlConnection.setRequestProperty("User-Agent", StreamUtils.getUserAgent());
        urlConnection.setRequestProperty("X-Epic-Copyright", "The contents of this message are copyrighted and confidential. Any use or reproduction of this message other than with Epic's MyChart is strictly prohibited.");
        urlConnection.setRequestProperty("X-Epic-Locale", LocaleUtil.getDisplayLocale().getCommandCode());
        urlConnection.setRequestProperty("X-Epic-WebsiteName", SessionState.getWebsiteName());
    }

    /**
     * Concatenates an array of web service path segments into a single URL token.
     */
    private String joinPathSegments(String[] pathSegments) {
        // A null array adds nothing to the URL, and so does an empty one.
        if (pathSegments == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String pathSegment : pathSegments) {
            // Empty segments are skipped, so {"a", "", "b"} becomes "/a/b" rather than "/a//b". A
            // null element throws here.
            if (pathSegment.length() > 0) {
                builder.append("/");
                builder.append(pathSegment);
            }
        }
        return builder.toString();
    }

    /**
     * Assuming the user is logged in, returns a value used for authenticating web service calls.
     * Format: '[Username]:[SessionTicket]:[EncryptionMethod]'
     */
    public static String getAuthToken() {
        SessionTicket sessionTicket = SessionState.getSessionTicket();
        if(sessionTicket == null) {
            return null;
        }
        // The result is null only when there is no ticket; the username is inserted as it is, even
        // if it is null.
        return String.format("%s:%s:%s", SessionState.getPatientUsername(), sessionTicket.getValue(), sessionTicket.getEncryptionMethod().getValue());
    }

    /**
     * Opens the provided URL and records the response in the ServerResponse object. If the request fails with an
     * exception, that exception will be in the ServerResponse object.
     *
     * @param url The URL to connect to
     * @param useSessionTicket Add the authorization header information
     * @param timeout The timeout value to set for the URL connection; a negative value uses the default timeout
     */
    private void sendGet(URL url, boolean useSessionTicket, int timeout) {
        // A null URL means buildUrl already recorded a MalformedURLException, so this returns
        // without touching state.
        if (url == null) {
            return;
        }

        // Any negative timeout becomes 30000 ms. Zero is passed through, and for HttpURLConnection
        // zero means no timeout.
        if (timeout < 0) {
            timeout = 30000;
        }

        HttpURLConnection connection = openConnection(url, useSessionTicket, timeout);
        if (connection != null) {
            try {
                connection.setDoInput(true);
                // A GET sends no body, so output stays disabled.
                connection.setDoOutput(false);
                recordConnection(connection);
            } catch(Throwable th) {
                state.setException(th);
            } finally {
                connection.disconnect();
            }
        }
    }

    /**
     * Loads an image using the BitmapDecoder.
     * @param url The url of the image to be loaded.
     * @param screenWidth The width of the screen.
     * @param screenHeight The height of the screen.
     * @param partialResult A partial result from a progressive jpeg decode that will be added to if it is the same image.
     *                      Will be null if there is no partial result to add this decode on to.
     */
    private void loadImageWithDecoder(String url, int screenWidth, int screenHeight, BitmapDecoder.DecodeResult partialResult) {
        loadImageWithRetry(url, screenWidth, screenHeight, partialResult, false);
    }

    /**
     * Loads an image using the BitmapDecoder. If the decode is a progressive JPEG decode that is not yet complete,
     * it will attempt to decode the image once more.
     * @param url The url of the image to be loaded.
     * @param screenWidth The width of the screen.
     * @param screenHeight The height of the screen.
     * @param partialResult A partial result from a progressive jpeg decode that will be added to if it is the same image.
     *                      Will be null if there is no partial result to add this decode on to.
     * @param isRetry True if this is a retry due to the partial result not being complete. This will prevent an infinite loop.
     */
    private void loadImageWithRetry(String url, int screenWidth, int screenHeight, BitmapDecoder.DecodeResult partialResult, boolean isRetry) {
        // Set the title to the url used
        state.setTitle(url);
        // The title is set before parsing, so it holds the URL even when the URL is malformed.
        URL imageURL;
        // Set up the URL from the String
        try {
            imageURL = new URL(url);
        } catch (MalformedURLException malex) {
            state.setException(malex);
            return;
        }

        HttpURLConnection connection = null;
        InputStream is = null;
        // This starts as the partial result, so if the connection fails, the retry check below
        // still sees the earlier partial decode.
        BitmapDecoder.DecodeResult decodedImage = partialResult;
        try {
            connection = (HttpURLConnection) imageURL.openConnection();
            applySslSocketFactory(connection);

            connection.setDoInput(true);

            // Only the connect timeout is set here; the read has no explicit timeout, unlike
            // openConnection.
            connection.setConnectTimeout(30000);

            // Image requests send only the common headers and never the Authorization header.
            addCommonHeaders(connection);

            // Now connect to open up a stream for reading
            connection.connect();

            // Make the input stream large.
            is = new BufferedInputStream(connection.getInputStream(), 16384);
            // The partial result is passed in so the decoder can continue the same progressive
            // image rather than start over.
            decodedImage = BitmapDecoder.decodeSampled(is, screenWidth, screenHeight, partialResult);
            if (decodedImage == null) {
                throw new Exception("Image could not be decoded");
            }

            // An incomplete decode leaves the body unset and goodResult unset, so callers do not
            // receive a half-decoded bitmap.
            if (decodedImage.hasBitmap()) {
                //Only set the bitmap if we have a completed image.
                state.setBody(decodedImage.getBitmap());
                state.setContent("goodResult", true);
            }
        } catch(Exception ex) {
            state.setException(ex);
        } finally {
            StreamUtils.closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }

        // At most one retry is made for an unfinished progressive decode. A second incomplete
        // result is recorded as an exception.
        if (decodedImage != null && decodedImage.isValid() && !decodedImage.hasBitmap()) {
            //If we decoded a partial result and we don't have a complete image yet then decode again to try to finish the image.
            if (isRetry) {
                //If we already retried to decode again then we don't want to end up in an infinite loop so we will just record the exception
                state.setException(new Exception("Image could not be decoded"));
            } else {
                loadImageWithRetry(url, screenWidth, screenHeight, decodedImage, true);
            }
        }
    }

    /**
     * Returns a built URL string using the given web service name, namespace, and optional custom access id.
     *
     * @param currentWebPath The provided current web path to replace default values.
     * @param webNamespace The namespace to use when formatting the url
     */
    private String buildUrlString(String currentWebPath, String webServiceName, int customAccessId, final CustomAsyncTask.Namespace webNamespace) {
        String urlString;
        // An id of 0 or more adds an extra path segment. For example, id 3 gives
        // "<base><ns>/3/<service>", and -1 gives "<base><ns>/<service>".
        if (customAccessId > -1) {
            // Locale.US keeps %d as ASCII digits whatever the device locale is.
            urlString = String.format(Locale.US, "%s%s/%d/%s", currentWebPath, webNamespace.get(), customAccessId, webServiceName);
        } else {
            urlString = String.format(Locale.US, "%s%s/%s", currentWebPath, webNamespace.get(), webServiceName);
        }
        return urlString;
    }

    /**
     * Returns a built URL using the given web service name, namespace, and optional custom access id.
     *
     * @param webServiceName The string name of the web service to load.
     * @param customAccessId The optional custom access id.
     * @param pathTokens The optional token to append to the web service url.
     * @param webNamespace The namespace to use when formatting the url
     */
    private URL buildUrl(String webServiceName, int customAccessId, String[] pathTokens, final CustomAsyncTask.Namespace webNamespace) {
        // A null base means the default web service path is used.
        return buildUrlWithBase(null, webServiceName, customAccessId, pathTokens, webNamespace);
    }

    /**
     * Returns a built URL using the given web service name, namespace, and optional custom access id.
     *
     * @param currentWebPath The provided current web path to replace default values.
     * @param webServiceName The string name of the web service to load.
     * @param customAccessId The optional custom access id.
     * @param pathTokens The optional token to append to the web service url.
     * @param webNamespace The namespace to use when formatting the url
     */
    private URL buildUrlWithBase(String currentWebPath, String webServiceName, int customAccessId, String[] pathTokens, final CustomAsyncTask.Namespace webNamespace) {
        // Fall back to the default web service path when no web path is given
        if(StringValidator.isEmpty(currentWebPath)) {
            // When an explicit base path is given, the access id still changes the URL format but
            // does not choose the server.
            if (customAccessId > -1) {
                currentWebPath = MyChartManager.getUrlForWebServices(SessionState.getPatientAccess(customAccessId));
            } else {
                currentWebPath = MyChartManager.getUrlForWebServices();
            }
        }
        // The title is recorded before the path tokens are appended, so it lacks the token
        // segments.
        String urlString = buildUrlString(currentWebPath, webServiceName, customAccessId, webNamespace);

        // Set the title to the url used
        state.setTitle(urlString);

        // If pathTokens were specified, add them to the URI.
        if (pathTokens != null)
            urlString += joinPathSegments(pathTokens);

        // A malformed result is recorded in state and null is returned; sendGet and post treat
        // null differently, and post would throw on it.
        URL url;
        // Set up the url from the string
        try {
            url = new URL(urlString);
        } catch (MalformedURLException malex) {
            state.setException(malex);
            return null;
        }
        return url;
    }

    /**
     * Parses the loaded content into the response body if the call succeeded.
     *
     * @param dictionaryType The dictionary type to be passed into the parsing routine.
     * @param customKey The custom key to use to retrieve any custom strings that don't match in the parser.
     */
    private void cacheResult(Class dictionaryType, String customKey) {
        String content = state.getContent();
        // Parsing happens only on success with non-blank content; otherwise any body set earlier
        // is left as it is.
        if(state.isSuccess() && !StringUtils.isBlank(content)) {
            Object dictionary = DictionaryCache.parseSingle(content, customKey, dictionaryType);
            state.setBody(dictionary);
        }
    }

    /**
     * Processes the response of the given connection into the ServerResponse object.
     *
     * @param connection The open connection that will be recorded
     */
    private void recordConnection(HttpURLConnection connection) {
        // The second argument is passed as true on every path in this class.
        state.processResponse(connection, true);
    }

    /**
     * Will post the provided xmlString to the web service at the specified 'url'. This should only be used when
     * needing to set custom properties. This will set those custom headers and the "Content-Type" of "text/xml".
     *
     * @param url The URL to post to.
     * @param xmlString The body to post to the provided URL.
     * @param headerProperties The headers to modify in the post request.
     */
    private void postWithHeaders(URL url, String xmlString, boolean useSessionTicket, Map headerProperties) {
        // The 30000 ms timeout applies to both connecting and reading.
        post(url, xmlString, useSessionTicket, headerProperties, 30000);
    }

    /**
     * Sets the logging flag of the response.
     *
     * @param showLogging True if logging should be shown
     */
    public void setLogging(boolean showLogging) {
        // The logging flag is stored through the response's setSecure call.
        state.setSecure(showLogging);
    }

    /**
     * Returns the ServerResponse object containing the result information
     */
    public ServerResponse getState() {
        return state;
    }

    /**
     * Gets the latest custom strings file.
     * @param key The key to validate the strings.
     */
    void loadCustomStrings(String key) {
        // Get the locale key
        String localeKey = LocaleUtil.getDisplayLocale().getCode();

        // Load the dictionary
        loadDictionary("customStrings", key, CustomAsyncTask.Namespace.MyChart_2011_Service, new String[]{localeKey});
    }

    /**
     * Loads the specified web service that returns a dictionary
     *
     * @param service The string name of the web service to load.
     * @param key The key of the custom strings the downloaded data is parsed into.
     * @param namespace The namespace of the service
     * @param pathTokens The tokens to be appended to the URL path when accessing the service
     */
    void loadDictionary(String service, String key, CustomAsyncTask.Namespace namespace, String[] pathTokens) {
        // Open the service
        loadXml(service, -1, pathTokens, namespace);

        // Get the content from the result
        String xml = state.getContent();

        // If the call was successful, parse the content into the custom strings for the key
        if(state.isSuccess() && !StringUtils.isBlank(xml)) {
            // The parsed strings are merged into the map registered for this key, not into the
            // response body.
            Map dic = CustomStrings.getCustomStringsForKey(key);
            DictionaryCache.parseStringMap("dict", "key", "string", xml, dic);
        }
    }

    /**
     * Loads the contents of the specified web service
     *
     * @param webService The string name of the web service to load.
     * @param customAccessId The optional custom access id.
     * @param pathTokens The tokens to be appended to the URL path when accessing the service
     * @param webNamespace The namespace to use when formatting the url
     */
    void loadXml(String webService, int customAccessId, String[] pathTokens, final CustomAsyncTask.Namespace webNamespace) {
        // These requests always carry the session ticket when one exists.
        URL url = buildUrl(webService, customAccessId, pathTokens, webNamespace);

        // Actually connect
        openUrl(url, true);
    }

    /**
     * Loads the raw string from a given URL
     *
     * @param url The String URL to load
     * @param timeout The timeout value for the connection
     */
    void fetchUrl(String url, int timeout) {
        // A malformed URL is recorded in state and no request is made.
        URL urlObj;
        try {
            // This fetch is unauthenticated; the session ticket is never sent.
            urlObj = new URL(url);
        } catch (MalformedURLException malex) {
            state.setException(malex);
            return;
        }

        // Actually connect
        sendGet(urlObj, false, timeout);
    }

    /**
     * Opens the url provided with the default timeout.
     *
     * @param url The URL to connect to
     * @param useSessionTicket True if the authorization header should be sent
     */
    public void openUrl(URL url, boolean useSessionTicket) {
        // This always uses the 30000 ms default timeout.
        sendGet(url, useSessionTicket, 30000);
    }

    /**
     * Makes a request for an image and downloads the data
     *
     * @param url The URL pointing to the image
     * @param screenWidth The width of the screen
     * @param screenHeight The height of the screen
     */
    void loadImage(String url, int screenWidth, int screenHeight) {
        // Null means there is no earlier partial decode to continue.
        loadImageWithDecoder(url, screenWidth, screenHeight, null);
    }

    /**
     * Loads the contents of the specified web service and then caches the result.
     *
     * @param webService The string name of the web service to load.
     * @param pathTokens Any path tokens to add to the path.
     * @param dictionaryType The dictionary type expected from the result.
     * @param customKey The custom key to use if parsing fails due to mismatched keys.
     * @param webNamespace The namespace to use when formatting the url
     * @param customAccessId The optional custom access id.
     */
    public void loadAndCache(String webService, String[] pathTokens, Class dictionaryType, String customKey, final CustomAsyncTask.Namespace webNamespace, int customAccessId) {
        loadXml(webService, customAccessId, pathTokens, webNamespace);

        String xml = state.getContent();
        // Blank content returns early, even when the call succeeded.
        if(StringUtils.isBlank(xml)) {
            // nothing to do
            return;
        }
        if (state.isSuccess()) {
            // This uses parseResult, while loadAndCacheResult parses through parseSingle.
            Object dic = DictionaryCache.parseResult(xml, customKey, dictionaryType);
            state.setBody(dic);
        }
    }

    /**
     * Loads the contents of the specified web service and then caches the result.
     *
     * @param webService The string name of the web service to call.
     * @param pathTokens Any path tokens to add to the url.
     * @param dictionaryType The dictionary type expected from the result.
     * @param customKey The custom key to use when parsing.
     * @param customAccessId The optional custom access id.
     * @param webNamespace The namespace to use when formatting the url
     * @param currentWebPath The web path to use instead of the default web service path, if any.
     */
    public void loadAndCacheResult(String webService, String[] pathTokens, Class dictionaryType, String customKey, int customAccessId, final CustomAsyncTask.Namespace webNamespace, String currentWebPath) {
        openUrl(buildUrlWithBase(currentWebPath, webService, customAccessId, pathTokens, webNamespace), true);

        // Parse the result into the response body
        cacheResult(dictionaryType, customKey);
    }

    /**
     * Will post the provided 'xmlString' to the web service at the specified 'urlString'. This will send the
     * device id as a header value.
     *
     * @param currentWebPath The current web path to use. Pass null to use the default web service path on the web path.
     * @param deviceId The device id to send as a header.
     * @param urlString The web service to post to.
     * @param xmlString The body to post to the provided URL.
     * @param namespace The namespace to use when building the url for the provided webService.
     */
    public void postWithDeviceId(String currentWebPath, String deviceId, String urlString, String xmlString, final CustomAsyncTask.Namespace namespace) {
        // Passing -1 means the access-id segment is never added here.
        URL url = buildUrlWithBase(currentWebPath, urlString, -1, null, namespace);
        Map<String, String> headerProperties = new HashMap<>();
        headerProperties.put("X-Epic-DeviceID", deviceId);
        // Uses a 300000 ms, or 5 minute, timeout and sends no session ticket; the device id header
        // is the only custom header.
        post(url, xmlString, false, headerProperties, 300000);
    }

    /**
     * Posts data to the specified URL as a streamed request.
     *
     * @param webService The string name of the web service to call.
     * @param writable The contents of the post body.
     * @param access The optional custom access id.
     * @param webNamespace The namespace to use when formatting the url
     */
    void postStreamedBody(String webService, StreamWritable writable, int access, final CustomAsyncTask.Namespace webNamespace) {
        URL url;
        try {
            // buildUrl reports malformed URLs by returning null, which openConnection turns into a
            // recorded exception and a null connection.
            url = buildUrl(webService, access, null, webNamespace);
        }
        catch (Exception ex) {
            state.setException(ex);
            return;
        }
        HttpURLConnection connection = openDefaultConnection(url, true);
        if (connection != null) {
            DataOutputStream stream = null;
            try {
                // Start to write the official XML
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // A chunk size of 0 selects the default chunk length, so the body is streamed
                // without first buffering it to learn its length.
                connection.setChunkedStreamingMode(0);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "text/xml");

                try {
                    // A failed write is recorded, but the response is still read below, so state
                    // can hold both the write error and the server reply.
                    stream = new DataOutputStream(connection.getOutputStream());
                    writable.writeTo(stream);
                } catch (Throwable th) {
                    state.setException(th);
                } finally {
                    StreamUtils.closeQuietly(stream);
                }
                recordConnection(connection);
            } catch (Throwable th) {
                state.setException(th);
            } finally {
                connection.disconnect();
            }
        }
    }

    /**
     * Will post the provided xmlString to the web service at the specified 'urlString'. This should only be used when
     * needing to set custom properties. This will set those custom headers and the "Content-Type" of "text/xml".
     *
     * @param urlString The URL to post to.
     * @param xmlString The body to post to the provided URL.
     * @param headerProperties The headers to modify in the post request.
     */
    public void postWithMap(String urlString, String xmlString, HashMap<String, String> headerProperties) {
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            state.setException(e);
            return;
        }
        // These posts never send the session ticket.
        postWithHeaders(url, xmlString, false, headerProperties);
    }

    /**
     * Posts a message with a given string and alters the url based on a cache access id.
     * @param webService The web service to post to.
     * @param xmlString The xml string containing the contents of the message to post.
     * @param currentWebPath The current webPath of the app.
     * @param customAccessId The optional customAccessId to use to load a specific server.
     * @param webNamespace The namespace of the web service to load.
     */
    void postToService(String webService, String xmlString, String currentWebPath, int customAccessId, final CustomAsyncTask.Namespace webNamespace) {
        URL url = buildUrlWithBase(currentWebPath, webService, customAccessId, null, webNamespace);
        // Posts to a service are authenticated and use the 30000 ms timeout.
        postWithHeaders(url, xmlString, true, null);
    }

    /**
     * A post to a service that is sent later, on another thread, with the address and session ticket of now: the
     * session may be gone by the time it leaves (the logout).
     */
    Runnable postToServiceLater(String webService, String xmlString, int customAccessId, final CustomAsyncTask.Namespace webNamespace) {
        URL url = buildUrl(webService, customAccessId, null, webNamespace);
        Map<String, String> authorization = new HashMap<>();
        authorization.put("Authorization", String.format("MyChart %s", getAuthToken()));
        return () -> postWithHeaders(url, xmlString, false, authorization);
    }
}
