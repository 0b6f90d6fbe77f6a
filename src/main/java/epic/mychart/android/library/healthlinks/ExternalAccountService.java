/*
 * Sends the Health Links SOAP requests and turns their replies into callbacks. Each request method
 * wraps a response handler in a CustomAsyncTask. It opens the request element with startRequest,
 * adds its fields and hands the builder to post, which closes the element and sends it. If
 * building the request throws, the method reports an error straight away instead of sending. The
 * upload path is different: addExternalReadings flattens the readings map, builds its own body and
 * posts it to an explicit server URL, and parseSyncResults maps the reply to one
 * FlowsheetReadingsSyncResult per row type. The Google token exchange runs on its own AsyncTask
 * and reports through LinkResultCallback.
 */
package epic.mychart.android.library.healthlinks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseHandler;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The web services behind Health Links: the patient's external account info, linking and
 * unlinking a device, the Google sign-in token exchange, and uploading the readings a sync
 * collected.
 */
public final class ExternalAccountService {

    /**
     * There are only static methods; the private constructor keeps the class from being
     * instantiated.
     */
    private ExternalAccountService() {
    }

    /** Receives the account info, or why it could not be loaded. */
    public interface InfoCallback {
        void onInfoLoaded(@NonNull ExternalAccountInfo info);

        /**
         * Gets null when the reply could not be parsed into account info. Otherwise it gets the
         * failure the task reported, or an IOException wrapped while building the request.
         */
        void onError(ServerResponse error);
    }

    /** Receives the external link id on linking (the device id on unlinking), or the failure. */
    public interface LinkCallback {
        void onSuccess(String result);

        /**
         * Gets null when the server answered but gave no link id, or no true Success flag.
         */
        void onError(ServerResponse error);
    }

    /** Receives the tokens of a Google sign-in: refresh token, access token and its lifetime. */
    interface LinkResultCallback {
        void onResult(@NonNull TimestampedValue authResult);

        void onFailed();
    }

    /** Receives the server's result of an upload for each row type sent. */
    public interface ReadingsCallback {
        /**
         * The map has one key for each row type in the upload, whatever happened. FAILURE also
         * stands for a request that was never sent.
         */
        void onResult(Map<Integer, FlowsheetReadingsSyncResult> results);
    }

    /**
     * Read from the app's string resources through the given context on each call.
     */
    public static String getGoogleClientId(Context context) {
        return context.getString(R.string.Branding_Google_Client_ID);
    }

    public static String getGoogleClientSecret(Context context) {
        return context.getString(R.string.Branding_Google_Client_Secret);
    }

    public static void loadExternalAccountInfo(String linkedId, FlowsheetReadingExternalSource source, final InfoCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new ResponseHandler() {
            @Override
            public void onResponse(Object response) {
                // A reply without a parsable GetExternalAccountInfoResponse gives null here, which
                // is reported as onError(null) rather than as an empty info.
                ExternalAccountInfo info = XmlUtil.parseSingle((String) response, "GetExternalAccountInfoResponse", ExternalAccountInfo.class);
                if (info == null) {
                    callback.onError(null);
                } else {
                    callback.onInfoLoaded(info);
                }
            }

            @Override
            public void onError(ServerResponse error) {
                callback.onError(error);
            }
        });
        // Building the request can throw. The error is then reported synchronously on the caller's
        // thread and no task is posted.
        try {
            SoapRequestBuilder builder = startRequest("GetExternalAccountInfoRequest");
            builder.addElement("ExternalLinkID", linkedId);
            builder.addElement("DeviceID", ThisDevice.getDeviceId());
            builder.addElement("DevicePlatform", source.getString());
            post(task, builder, "GetExternalAccountInfoRequest", "Flowsheets/GetExternalAccountInfo");
        } catch (IOException e) {
            callback.onError(new ServerResponse(e));
        }
    }

    /**
     * Links the patient's account to the source on this device; the new external link id comes
     * back through onSuccess.
     */
    public static void linkAccount(FlowsheetReadingExternalSource source, final LinkCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new ResponseHandler() {
            @Override
            public void onResponse(Object response) {
                // A missing or blank ExternalLinkID means no link came back, so the caller gets
                // onError(null) instead of an empty id.
                String linkedId = XmlUtil.getElementText((String) response, "ExternalLinkID");
                if (StringUtils.isBlank(linkedId)) {
                    callback.onError(null);
                } else {
                    callback.onSuccess(linkedId);
                }
            }

            @Override
            public void onError(ServerResponse error) {
                callback.onError(error);
            }
        });
        try {
            SoapRequestBuilder builder = startRequest("LinkExternalAccountRequest");
            builder.addElement("DeviceID", ThisDevice.getDeviceId());
            builder.addElement("DevicePlatform", source.getString());
            post(task, builder, "LinkExternalAccountRequest", "Flowsheets/LinkExternalAccount");
        } catch (IOException e) {
            callback.onError(new ServerResponse(e));
        }
    }

    /**
     * Ends the link of the given device (this one or another of the patient's). The callback may be
     * null.
     */
    public static void unlinkDevice(final String deviceId, FlowsheetReadingExternalSource source, @Nullable final LinkCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new ResponseHandler() {
            @Override
            public void onResponse(Object response) {
                // Boolean.parseBoolean is true only for "true" in any case, so a missing Success
                // element or any other text counts as failure.
                boolean success = Boolean.parseBoolean(XmlUtil.getElementText((String) response, "Success"));
                // Without a callback the reply is read and then dropped.
                if (callback == null) {
                    return;
                }
                if (success) {
                    // Success hands back the device id that was passed in, not a value read from
                    // the reply.
                    callback.onSuccess(deviceId);
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onError(ServerResponse error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        try {
            SoapRequestBuilder builder = startRequest("UnlinkExternalDeviceRequest");
            builder.addElement("DeviceID", deviceId);
            builder.addElement("DevicePlatform", source.getString());
            post(task, builder, "UnlinkExternalDeviceRequest", "Flowsheets/UnlinkExternalDevice");
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(new ServerResponse(e));
            }
        }
    }

    /**
     * Keeps the access token with the time it expires, "token&&&expiryMillis", under the link.
     */
    public static void saveAccessToken(String linkedId, String accessToken, long expiresInSeconds) {
        // Example: expiresInSeconds 3600 at a current time of 1,000,000 ms gives 1,000,000 +
        // 3,600,000 = 4,600,000 ms as the stored expiry.
        long expiry = System.currentTimeMillis() + expiresInSeconds * 1000L;
        ThisDevice.storeAtAndExpire(linkedId, accessToken + "&&&" + expiry);
    }

    /**
     * Exchanges the server auth code of a Google sign-in for the refresh and access tokens, off
     * the main thread.
     */
    static void requestGoogleAuth(final Activity activity, final String organizationId, final String clientId,
                                  final String clientSecret, final String serverAuthCode, final LinkResultCallback callback) {
        new AsyncTask<Void, Void, TimestampedValue>() {
            @Override
            protected TimestampedValue doInBackground(Void... voids) {
                // Any exception from the exchange, not only I/O, is logged as a sign-in failure
                // with the organization id and turned into a null result.
                try {
                    return GoogleFitHttpClient.exchangeAuthCode(clientId, clientSecret, serverAuthCode);
                } catch (Exception e) {
                    HealthDataLogger.logGoogleFitSignInFail(activity, organizationId, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(TimestampedValue result) {
                // onPostExecute runs on the main thread, so both callbacks arrive there. A null
                // result always means the exchange failed.
                if (result == null) {
                    callback.onFailed();
                } else {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * Uploads the readings (lists of FlowsheetReading by row type) to the server at serverUrl for
     * the link, under this device's id, so it works from the background job without a session.
     * Every row type sent gets a result: the server's status for it, or FAILURE (TIMEOUT when the
     * request timed out).
     */
    public static void addExternalReadings(String serverUrl, String deviceId, String linkedId, Map readings,
                                           boolean wifiOnly, String enabledRows, boolean manualSync,
                                           FlowsheetReadingExternalSource source, final ReadingsCallback callback) {
        // dataTypes keeps the row types in the map's iteration order. The handler below captures
        // it so that every reply path can give each row type a result.
        final List<Integer> dataTypes = new ArrayList<>();
        List allReadings = new ArrayList();
        // The map is raw: keys are cast to Integer and values to List, so entries of other types
        // fail here with a ClassCastException before anything is sent. The readings of every type
        // go into one flat list for a single request.
        for (Object entry : readings.entrySet()) {
            Map.Entry readingsOfType = (Map.Entry) entry;
            dataTypes.add((Integer) readingsOfType.getKey());
            allReadings.addAll((List) readingsOfType.getValue());
        }

        String request;
        try {
            request = new ExternalReadingsRequest(deviceId, linkedId, allReadings, wifiOnly, enabledRows, manualSync, source).buildRequestXml();
        } catch (IOException e) {
            // A build failure is treated like an empty body, so the check below covers both.
            request = "";
        }
        // Nothing is posted when there is no body. Every row type is reported as FAILURE at once,
        // on the caller's thread.
        if (StringUtils.isBlank(request)) {
            callback.onResult(resultsFor(dataTypes, FlowsheetReadingsSyncResult.FAILURE));
            return;
        }

        CustomAsyncTask task = new CustomAsyncTask(new ResponseHandler() {
            @Override
            public void onResponse(Object response) {
                callback.onResult(parseSyncResults((String) response, dataTypes));
            }

            @Override
            public void onError(ServerResponse error) {
                // Only a SocketTimeoutException becomes TIMEOUT. A null error or any other
                // exception gives FAILURE for every row type.
                boolean timedOut = error != null && error.getException() instanceof SocketTimeoutException;
                callback.onResult(resultsFor(dataTypes, timedOut ? FlowsheetReadingsSyncResult.TIMEOUT : FlowsheetReadingsSyncResult.FAILURE));
            }
        });
        // Unlike the other requests, this one is not built through startRequest and post. The
        // body, the server URL and the device id are passed directly.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.postBackground(serverUrl, deviceId, "Flowsheets/AddExternalReadings", request);
    }

    /**
     * Reads the AddExternalReadingsResponse: a Result (DataType, Status) for each row type, or one
     * Status for all of them. A row type the response does not name failed.
     */
    static Map<Integer, FlowsheetReadingsSyncResult> parseSyncResults(String response, List<Integer> dataTypes) {
        // Every row type starts as FAILURE, so any type the reply never names stays failed.
        Map<Integer, FlowsheetReadingsSyncResult> results = resultsFor(dataTypes, FlowsheetReadingsSyncResult.FAILURE);
        try {
            XmlPullParser parser = XmlUtil.createPullParser(response);
            String overall = null;
            String dataType = null;
            String status = null;
            boolean inResult = false;
            boolean sawResult = false;
            // Example: with dataTypes [5, 9] and a reply holding one Result with DataType 5 and
            // Status "Success", the map becomes {5: SUCCESS, 9: FAILURE}.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Text and other events get an empty name, so none of the tag checks below match
                // them.
                String name = event == XmlPullParser.START_TAG || event == XmlPullParser.END_TAG ? XmlUtil.getLocalName(parser) : "";
                if (event == XmlPullParser.START_TAG) {
                    if (name.equalsIgnoreCase("Result")) {
                        inResult = true;
                        sawResult = true;
                        // Clearing both at each Result stops a value from an earlier Result from
                        // leaking into one that omits it.
                        dataType = null;
                        status = null;
                    } else if (name.equalsIgnoreCase("DataType")) {
                        dataType = parser.nextText().trim();
                    } else if (name.equalsIgnoreCase("Status")) {
                        // A Status inside a Result belongs to that row type. One outside any
                        // Result is kept as the overall status.
                        if (inResult) {
                            status = parser.nextText();
                        } else {
                            overall = parser.nextText();
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && name.equalsIgnoreCase("Result")) {
                    inResult = false;
                    try {
                        // Integer.parseInt throws NumberFormatException for a null or non-numeric
                        // DataType, and the catch below swallows it.
                        int type = Integer.parseInt(dataType);
                        // A row type that was not in the upload is ignored, so the map never gains
                        // keys beyond dataTypes.
                        if (results.containsKey(type)) {
                            // A Result without a Status leaves status null, which fromStatus turns
                            // into FAILURE.
                            results.put(type, FlowsheetReadingsSyncResult.fromStatus(status));
                        }
                    } catch (NumberFormatException e) {
                        // a result without a row type names none of ours
                    }
                }
            }
            // The overall status applies to all row types only when the reply had no Result at
            // all. If any Result was present, the per-type values stand and the overall status is
            // ignored.
            if (overall != null && !sawResult) {
                FlowsheetReadingsSyncResult all = FlowsheetReadingsSyncResult.fromStatus(overall);
                for (Integer type : dataTypes) {
                    results.put(type, all);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A malformed reply discards any results already read and fails every row type.
            return resultsFor(dataTypes, FlowsheetReadingsSyncResult.FAILURE);
        }
        return results;
    }

    /**
     * Builds a fresh HashMap with the same result for every row type. An empty list gives an empty
     * map.
     */
    private static Map<Integer, FlowsheetReadingsSyncResult> resultsFor(List<Integer> dataTypes, FlowsheetReadingsSyncResult result) {
        Map<Integer, FlowsheetReadingsSyncResult> results = new HashMap<>();
        for (Integer type : dataTypes) {
            results.put(type, result);
        }
        return results;
    }

    /**
     * Opens the request element that post later closes, so each request must pass the same
     * requestName to both, with its fields added in between.
     */
    private static SoapRequestBuilder startRequest(String requestName) throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2014_Service);
        builder.startDocument();
        builder.startTag(requestName);
        return builder;
    }

    /**
     * The element and the document must be closed before toString, whose text is the body sent to
     * the endpoint.
     */
    private static void post(CustomAsyncTask task, SoapRequestBuilder builder, String requestName, String endpoint) throws IOException {
        builder.endTag(requestName);
        builder.endDocument();
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.post(endpoint, builder.toString());
    }
}
