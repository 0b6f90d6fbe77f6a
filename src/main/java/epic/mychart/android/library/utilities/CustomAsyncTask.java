package epic.mychart.android.library.utilities;

import android.os.AsyncTask;

import com.brivitra.patientengagement.core.webservice.WebService;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.custominterfaces.StreamWritable;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.SelectionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Web Service task that handles getting data from the MyChart server.
 */
public class CustomAsyncTask<T> extends AsyncTask {

    /**
     * Each constant's string is given to MyChartHttpClient when the call starts, and names the
     * kind of call.
     */
    private enum RequestMethod {
        GET_OBJECT {
            @Override
            String getMethodString() {
                return "getObject";
            }
        },
        GET_LIST {
            @Override
            String getMethodString() {
                return "getList";
            }
        },
        GET {
            @Override
            String getMethodString() {
                return "get";
            }
        },
        POST {
            @Override
            String getMethodString() {
                return "post";
            }
        },
        POST_BACKGROUND {
            @Override
            String getMethodString() {
                return "postBackground";
            }
        },
        GET_IMAGE_FROM_URL {
            @Override
            String getMethodString() {
                return "getImageFromUrl";
            }
        },
        GET_CUSTOM_STRINGS {
            @Override
            String getMethodString() {
                return "getCustomStrings";
            }
        },
        POST_DATA_STREAM {
            @Override
            String getMethodString() {
                return "postDataStream";
            }
        },
        POST_URL {
            @Override
            String getMethodString() {
                return "postUrl";
            }
        },
        GET_URL_WITH_TIMEOUT {
            @Override
            String getMethodString() {
                return "getUrlWithTimeout";
            }
        },
        DOWNLOAD_FILE {
            @Override
            String getMethodString() {
                return "downloadFile";
            }
        };

        abstract String getMethodString();
    }

    /**
     * Suffix that selects the service version. The 2010 service uses the empty suffix and is the
     * default.
     */
    public enum Namespace {
        MyChart_2010_Service(""),
        MyChart_2011_Service("_2011"),
        MyChart_2012_Service("_2012"),
        MyChart_2013_Service("_2013"),
        MyChart_2014_Service("_2014"),
        MyChart_2015_Service("_2015"),
        MyChart_2016_Service("_2016"),
        MyChart_2017_Service("_2017"),
        MyChart_2018_Service("_2018"),
        MyChart_2019_Service("_2019"),
        MyChart_2021_Service("_2021"),;

        private String _value;

        private Namespace(String val) {
            _value = val;
        }

        public String get() {
            return _value;
        }
    }

    /**
     * Each starter method sets the fields it needs and then starts the task. An AsyncTask can run
     * only once, so one instance serves one request.
     */
    private MyChartActivity activity;
    private String rootElement;
    private RequestMethod requestMethod;
    private final ResponseHandler<T> callback;
    private Class responseType;
    private Class resultType;
    private String endpoint;
    private String body;
    private int customAccessId;
    private int timeoutMs;
    private String[] params;
    private int imageWidth;
    private int imageHeight;
    private String webPath;
    private String dataKey;
    private String imageUrl;
    /**
     * Controls both showing the dialog in onPreExecute and dismissing it in onPostExecute.
     */
    private boolean showProgress = true;
    /**
     * An empty message is replaced by the general loading string in onPreExecute. It must not be
     * null.
     */
    private String loadingMessage = "";
    private StreamWritable dataStream;
    private Namespace namespace = Namespace.MyChart_2010_Service;
    private HashMap urlParams;
    /**
     * A matching header appends to this list without clearing it first, while other header values
     * clear it.
     */
    private List communityLinks = new ArrayList();
    private boolean skipIfNoSession = false;
    private boolean blockingDialog = true;

    /**
     * Instruct this task to not make any requests when no session ticket exists or requests
     * are being skipped.
     *
     * @param skip True if requests should not be made if no session exists, otherwise false.
     */
    public void setSkipIfNoSession(boolean skip) {
        skipIfNoSession = skip;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Construct a CustomAsyncTask which does not control displaying any kind of progress dialog.
     */
    public CustomAsyncTask(ResponseHandler<T> callback) {
        this.callback = callback;
    }

    /**
     * Construct a CustomAsyncTask and an associated progress dialog to this MyChartActivity.
     *
     * @param activity The activity with which to work in.
     */
    public CustomAsyncTask(MyChartActivity activity, ResponseHandler<T> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Construct a CustomAsyncTask and an associated progress dialog to this MyChartActivity.
     *
     * @param activity        The activity with which to work in.
     * @param loadingMessage  The message to appear on the loading dialog.
     * @param callback        Callback handler to handle the response.
     */
    public CustomAsyncTask(MyChartActivity activity, String loadingMessage, ResponseHandler<T> callback) {
        this.activity = activity;
        this.callback = callback;
        this.loadingMessage = loadingMessage;
    }

    /**
     * Construct a CustomAsyncTask and an associated progress dialog to this MyChartActivity.
     *
     * @param activity        The activity with which to work in.
     * @param loadingMessage  The message to appear on the loading dialog.
     * @param useBlockingDialog Whether or not to show a blocking dialog while the task runs.
     * @param callback        Callback handler to handle the response.
     */
    public CustomAsyncTask(MyChartActivity activity, String loadingMessage, boolean useBlockingDialog, ResponseHandler<T> callback) {
        this.activity = activity;
        this.callback = callback;
        this.loadingMessage = loadingMessage;
        this.blockingDialog = useBlockingDialog;
    }

    /**
     * Expected form: "X-Epic-H2G-CommunityLinkHeader~a~b" yields two OrganizationInfo entries
     * built from "a" and "b". An empty header, a header without "~", or any other name clears the
     * list.
     */
    private void parseCommunityLinkHeader(String headerValue) {
        if (TextUtils2.isEmpty(headerValue)) {
            communityLinks.clear();
            return;
        }
        String[] split = headerValue.split("~", 2);
        if (split.length < 2) {
            communityLinks.clear();
            return;
        }
        if (split[0].equals("X-Epic-H2G-CommunityLinkHeader")) {
            String[] linkArray = split[1].split("~");
            for (String linkname : linkArray) {
                communityLinks.add(new OrganizationInfo(linkname));
            }
        } else {
            communityLinks.clear();
        }
    }

    /**
     * Starts the task, on the web service executor if requested.
     */
    private static void startTask(CustomAsyncTask async, boolean useExecutor) {
        // The shared web service executor allows parallel runs; plain execute() uses AsyncTask's
        // default executor.
        if (useExecutor) {
            async.executeOnExecutor(WebService.getExecutor());
        } else {
            async.execute();
        }
    }

    private MyChartHttpClient webServiceCall;

    /**
     * This flag is static, so it affects every task, but only tasks with skipIfNoSession set check
     * it.
     */
    static public boolean skipRequests = false;

    @Override
    protected Object doInBackground(Object... params) {
        // The client is created before the skip check, so onPostExecute always has a state to
        // read.
        webServiceCall = new MyChartHttpClient(requestMethod.getMethodString());
        // A skipped call sends nothing and leaves the client in its initial state, which then goes
        // to the callbacks.
        if (skipIfNoSession && (Session.getSessionTicket() == null || skipRequests)) {
            webServiceCall.setLogging(true);
            return null;
        }

        // Each case reads only the fields set by its own starter method. A request method with no
        // case sends nothing.
        switch (requestMethod) {
            case GET:
                webServiceCall.loadXml(this.endpoint, this.customAccessId, this.params, namespace);
                break;
            case GET_LIST:
                webServiceCall.loadAndCache(this.endpoint, this.params, this.resultType,
                        this.rootElement, namespace, customAccessId);
                break;
            case GET_OBJECT: {
                webServiceCall.loadAndCacheResult(this.endpoint, this.params, this.resultType, this.rootElement, this.customAccessId, namespace, this.webPath);
                break;
            }
            case GET_IMAGE_FROM_URL:
                webServiceCall.loadImage(this.imageUrl, imageWidth, imageHeight);
                break;
            case POST_BACKGROUND: {
                webServiceCall.postWithDeviceId(this.webPath, this.dataKey, this.endpoint, this.body, namespace);
                break;
            }
            case POST: {
                webServiceCall.postToService(this.endpoint, this.body, this.webPath, customAccessId, namespace);
                break;
            }
            case POST_DATA_STREAM: {
                webServiceCall.postStreamedBody(this.endpoint, this.dataStream, this.customAccessId, namespace);
                break;
            }
            case GET_CUSTOM_STRINGS: {
                webServiceCall.loadCustomStrings(body);
                break;
            }
            case POST_URL: {
                webServiceCall.postWithMap(imageUrl, body, urlParams);
                break;
            }
            case GET_URL_WITH_TIMEOUT: {
                webServiceCall.fetchUrl(imageUrl, timeoutMs);
                break;
            }
        }
        // The result is always null. The outcome is read from webServiceCall in onPostExecute.
        return null;
    }

    public void getCustomStrings(String organizationId) {
        requestMethod = RequestMethod.GET_CUSTOM_STRINGS;
        // The organization id is carried in the body field.
        body = organizationId;
        startTask(this, false);
    }

    /**
     * Returns a list of OrganizationInfos whose link status is not Success
     */
    public List getNonSuccessfulLinks() {
        // Always returns a new list; links whose status is anything but Success are included.
        List nonSuccessLinks = new ArrayList();
        if (communityLinks == null) {
            return nonSuccessLinks;
        }

        for (OrganizationInfo link : (List<OrganizationInfo>) communityLinks) {
            if (link.getLinkStatus() != CommunityUtil.CommunityLinkStatus.Success.getValue()) {
                nonSuccessLinks.add(link);
            }
        }
        return nonSuccessLinks;
    }

    /**
     * Download an image
     *
     * @param imageUrl the url for the image to download
     */
    public void loadImage(String imageUrl, int width, int height) {
        loadImage(imageUrl, width, height, false);
    }

    /**
     * Download an image
     *
     * @param imageUrl the url for the image to download
     */
    public void loadImage(String imageUrl, int width, int height, boolean useSharedExecutor) {
        this.imageUrl = imageUrl;
        imageWidth = width;
        imageHeight = height;

        this.requestMethod = RequestMethod.GET_IMAGE_FROM_URL;

        startTask(this, useSharedExecutor);
    }

    /**
     * Request a list of objects from the endpoint.
     *
     * @param endpointName   The name of the endpoint
     * @param params         The params to send
     * @param resultType     The object type
     * @param rootElementTag the root element's tag
     */
    public void getList(String endpointName, String[] params, Class resultType,
                        String rootElementTag) {
        getList(endpointName, params, resultType, rootElementTag, Session.getCurrentUserIndex());
    }

    /**
     * Request a list of objects from the endpoint.
     *
     * @param endpointName   The name of the endpoint
     * @param params         The params to send
     * @param resultType     The object type
     * @param rootElementTag the root element's tag
     * @param customAccessId The custom access id that goes into the URL
     */
    public void getList(String endpointName, String[] params, Class resultType, String rootElementTag, int customAccessId) {
        getList(endpointName, params, resultType, rootElementTag, customAccessId, false);
    }

    /**
     * Request a list of objects from the endpoint.
     *
     * @param endpointName   The name of the endpoint
     * @param params         The params to send
     * @param resultType     The object type
     * @param rootElementTag the root element's tag
     * @param customAccessId The custom access id that goes into the URL
     */
    public void getList(String endpointName, String[] params, Class resultType, String rootElementTag, int customAccessId, boolean useSharedExecutor) {
        this.endpoint = endpointName;
        this.params = params;
        this.resultType = resultType;
        this.rootElement = rootElementTag;
        this.requestMethod = RequestMethod.GET_LIST;
        this.customAccessId = customAccessId;

        startTask(this, useSharedExecutor);
    }

    /**
     * Request one object from the endpoint.
     *
     * @param endpointName   The name of the endpoint.
     * @param params         The params to send.
     * @param resultType     The return type.
     * @param rootElementTag The top-level tag.
     */
    public void getObjectOf(String endpointName, String[] params, Class resultType, String rootElementTag) {
        getObjectOf(endpointName, params, resultType, rootElementTag, Session.getCurrentUserIndex());
    }

    /**
     * Request one object from the endpoint.
     *
     * @param endpointName   The name of the endpoint.
     * @param params         The params to send.
     * @param resultType     The return type.
     * @param rootElementTag The top-level tag.
     * @param customAccessId The custom access id that goes into the URL
     */
    public void getObjectOf(String endpointName, String[] params, Class resultType, String rootElementTag, int customAccessId) {
        getObjectOf(endpointName, params, resultType, rootElementTag, customAccessId, null);
    }

    /**
     * Request one object from the endpoint.
     *
     * @param endpointName   The name of the endpoint.
     * @param params         The params to send.
     * @param resultType     The return type.
     * @param rootElementTag The top-level tag.
     * @param customAccessId The custom access id that goes into the URL
     */
    public void getObjectOf(String endpointName, String[] params, Class resultType, String rootElementTag, int customAccessId, String dataKey) {
        this.endpoint = endpointName;
        this.params = params;
        // The data key is carried in the webPath field for GET_OBJECT.
        this.webPath = dataKey;
        this.resultType = resultType;
        this.rootElement = rootElementTag;
        this.customAccessId = customAccessId;
        this.requestMethod = RequestMethod.GET_OBJECT;

        startTask(this, false);
    }

    /**
     * Request one object from the endpoint.
     *
     * @param endpointName   The name of the endpoint.
     * @param params         The params to send.
     * @param resultType     The return type.
     * @param rootElementTag The top-level tag.
     */
    public void getObjectOf(String endpointName, String[] params, Class resultType, String rootElementTag, String dataKey) {
        getObjectOf(endpointName, params, resultType, rootElementTag, Session.getCurrentUserIndex(), dataKey);
    }

    /**
     * Set the response type for this CustomAsyncTask's response.
     *
     * @param responseType The class that represents this CustomAsyncTask's response type.
     */
    public void setResponseType(Class responseType) {
        this.responseType = responseType;
    }

    /**
     * Set the namespace for this CustomAsyncTask's methods.
     *
     * @param ns The namespace of the enum.
     */
    public void setNamespace(Namespace ns) {
        namespace = ns;
    }

    /**
     * Send the server a get request
     *
     * @param endpointName   The name of the endpoint.
     * @param customAccessId The custom access id that goes into the URL
     */
    public void getObject(String endpointName, int customAccessId) {
        getObject(endpointName, customAccessId, null);
    }

    /**
     * Send the server a get request
     *
     * @param endpointName   The name of the endpoint.
     * @param customAccessId The custom access id that goes into the URL
     * @param paramMap       The parameters to be sent.
     */
    public void getObject(String endpointName, int customAccessId, String[] paramMap) {
        this.endpoint = endpointName;
        this.customAccessId = customAccessId;
        this.params = paramMap;
        this.requestMethod = RequestMethod.GET;

        startTask(this, false);
    }

    /**
     * Send the server a get request
     *
     * @param endpointName The name of the endpoint.
     * @param params       The parameters to be sent.
     */
    public void getObject(String endpointName, String[] params) {
        getObject(endpointName, Session.getCurrentUserIndex(), params);
    }

    /**
     * Send the server a get request with a timeout specified in url
     *
     * @param urlString The full url.
     * @param timeoutMs Requested timeout in milliseconds
     */
    public void getUrlWithTimeout(String urlString, int timeoutMs) {
        // The URL is carried in the imageUrl field, and the given value is stored unchanged as
        // timeoutMs.
        this.imageUrl = urlString;
        this.timeoutMs = timeoutMs;
        this.requestMethod = RequestMethod.GET_URL_WITH_TIMEOUT;

        startTask(this, false);
    }

    /**
     * Send the server a post request
     *
     * @param endpointName The name of the endpoint.
     * @param data         The information to be posted.
     */
    public void post(String endpointName, String data) {
        // -1 is passed on unchanged as the custom access id.
        post(endpointName, data, -1);
    }

    /**
     * Send the server a post request
     *
     * @param endpointName   The name of the endpoint.
     * @param data           The information to be posted.
     * @param customAccessId The custom access id that goes into the URL
     */
    public void post(String endpointName, String data, int customAccessId) {
        post(endpointName, data, customAccessId, false, null);
    }

    /**
     * Send the server a post request
     *
     * @param endpointName The name of the endpoint.
     * @param data         The information to be posted.
     * @param webPath      The web path to use instead of the default web service path, if needed.
     */
    public void post(String endpointName, String data, int customAccessId, String webPath) {
        post(endpointName, data, customAccessId, false, webPath);
    }

    /**
     * Send the server a post request.
     *
     * @param endpointName   The endpoint to which the post request is being made.
     * @param data           The data that is being passed to the endpoint.
     * @param customAccessId The custom access id that goes into the URL.
     */
    public void post(String endpointName, String data, int customAccessId,
                     boolean useSharedExecutor) {
        post(endpointName, data, customAccessId, useSharedExecutor, null);
    }

    /**
     * Send the server a post request.
     *
     * @param endpointName   The endpoint to which the post request is being made.
     * @param data           The data that is being passed to the endpoint.
     * @param customAccessId The custom access id that goes into the URL.
     * @param webPath        The web path to use instead of the default web service path, if any.
     */
    public void post(String endpointName, String data, int customAccessId, boolean useSharedExecutor, String webPath) {
        this.endpoint = endpointName;
        this.webPath = webPath;
        this.body = data;
        this.customAccessId = customAccessId;
        this.requestMethod = RequestMethod.POST;

        startTask(this, useSharedExecutor);

    }

    /**
     * Send the server a post request
     *
     * @param endpointName The name of the endpoint.
     * @param data         The information to be posted.
     */
    public void post2(String endpointName, String data) {
        post2(endpointName, data, -1);
    }

    /**
     * Send the server a post request
     *
     * @param endpointName The name of the endpoint.
     * @param data         The information to be posted.
     */
    public void post2(String endpointName, String data, int customAccessId) {
        this.endpoint = endpointName;
        this.body = data;
        this.customAccessId = customAccessId;
        this.requestMethod = RequestMethod.POST;

        // post2 always uses the shared executor. It does not touch webPath, so any earlier value
        // remains.
        startTask(this, true);
    }

    /**
     * The arguments map to the fields as follows: endpointName to endpoint, serverUrl to webPath, and
     * deviceId to dataKey.
     */
    public void postBackground(String serverUrl, String deviceId, String endpointName, String body) {
        this.endpoint = endpointName;
        this.body = body;
        this.requestMethod = RequestMethod.POST_BACKGROUND;
        this.webPath = serverUrl;
        this.dataKey = deviceId;

        startTask(this, true);
    }

    public void postDataStream(String endpoint, StreamWritable streamWritable,
                               int customAccessId) {

        this.endpoint = endpoint;
        this.dataStream = streamWritable;
        this.customAccessId = customAccessId;
        this.requestMethod = RequestMethod.POST_DATA_STREAM;

        startTask(this, false);
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the main thread after doInBackground, including when the call was skipped.
        ServerResponse response = webServiceCall.getState();

        String linkString = response.getCommunityLinkStatus();

        // Only for a SelectionState response, the body is wrapped together with the link data.
        // This assumes the raw body is a String.
        if (SelectionState.class.equals(responseType)) {
            parseCommunityLinkHeader(linkString);
            SelectionState selection = new SelectionState();
            selection.setResponseBody((String) response.getBody());
            selection.setNonSuccessfulLinks(getNonSuccessfulLinks());
            selection.setCommunityHasDxrLink(response.getCommunityHasDxrLink());
            response.setBody(selection);
        }
        // A success with a null body goes to onError, not onResponse.
        if (response.isSuccess() && response.getBody() != null) {
            try {
                // If the web service call was successful, call the callback's onResponse
                callback.onResponse((T) response.getBody());
            } catch (Throwable e) {
                // If onResponse throws, the throwable is attached and the same response goes to
                // onError.
                response.setException(e);
                try {
                    // If the web service call was successful but an error occurred while handling the
                    // response, call the callback's onError
                    callback.onError(response);
                } catch (Throwable ex) {
                    // If the error handler also throws, the activity is the last fallback. Without
                    // an activity the failure is dropped.
                    if (activity != null) {
                        activity.onDeviceLoadFailed(response, true);
                    }
                }
            }
        } else {
            try {
                // If the web service call failed, call the callback's onError
                callback.onError(response);
            } catch (Throwable e) {
                // An exception already on the response is kept, not replaced by the handler's one.
                if (!response.hasException()) {
                    response.setException(e);
                }
                if (activity != null) {
                    activity.onDeviceLoadFailed(response, true);
                }
            }
        }

        // The dialog is dismissed after the callbacks, whatever the outcome was.
        if (activity != null && showProgress) {
            activity.dismissProgressDialog();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity != null && showProgress) {
            // loadingMessage must be non-null here, or length() throws.
            if(loadingMessage.length() == 0) {
                loadingMessage = activity.getResources().getString(R.string.wp_loadingdialog_general);
            }

            // blockingDialog chooses whether the dialog blocks the user while the task runs.
            activity.showProgressDialog(this.loadingMessage, null, false, null, blockingDialog);
        }
    }

    /*
     * The names callers use for the starters above.
     */

    public void setShowProgressDialog(boolean showProgress) {
        setShowProgress(showProgress);
    }

    /**
     * Sets whether the progress dialog blocks the user while the task runs.
     */
    public void setBlocking(boolean useBlockingDialog) {
        this.blockingDialog = useBlockingDialog;
    }

    public void executeForOrganization(String organizationId) {
        getCustomStrings(organizationId);
    }

    public void executeRequest(String endpointName, int customAccessId) {
        getObject(endpointName, customAccessId);
    }

    public void executeRequest(String endpointName, String data, int customAccessId) {
        post(endpointName, data, customAccessId);
    }

    public void executeRequestWithParameters(String endpointName, String[] params, Class resultType, String rootElementTag, int customAccessId) {
        getObjectOf(endpointName, params, resultType, rootElementTag, customAccessId);
    }

    public void executeGetRequest(String endpointName, String[] params, Class resultType, String rootElementTag, int customAccessId) {
        getObjectOf(endpointName, params, resultType, rootElementTag, customAccessId);
    }

    public void executePost(String endpointName, String data) {
        post(endpointName, data);
    }

    public void postRequest(String endpointName, String data) {
        post(endpointName, data);
    }

    public void executeStreamRequest(String endpoint, StreamWritable streamWritable, int customAccessId) {
        postDataStream(endpoint, streamWritable, customAccessId);
    }

    /**
     * Sends a post for the current user, under the current user's index.
     */
    public void sendPost(String endpointName, String data, AuthenticateResponse user) {
        post(endpointName, data, Session.getCurrentUserIndex());
    }

    /**
     * Sends a get for the current user, under the current user's index.
     */
    public void sendGet(String endpointName, AuthenticateResponse user) {
        getObject(endpointName, Session.getCurrentUserIndex(), null);
    }
}
