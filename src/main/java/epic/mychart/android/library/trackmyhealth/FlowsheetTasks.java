/*
 * Sends flowsheet requests on background tasks and turns each reply into a call on a
 * caller-supplied callback. Each method wraps a CustomAsyncTask around a ResponseHandler. Failures
 * the task itself reports reach onError with its ServerResponse, while a reply that arrives but is
 * blank or does not report success is passed on as onError(null), so callers must accept a null
 * response. Request bodies are SOAP documents built by the private builders in the
 * MyChart_2014_Service namespace, and each post is made for the current session's user index. If
 * building a body throws IOException, onError is called at once and no task is posted.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.AsyncTask;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DictionaryCache;
import epic.mychart.android.library.utilities.ResponseHandler;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.StringValidator;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * A class that provides static methods for exchanging flowsheet data with the server.
 */
final class FlowsheetTasks {
    /**
     * No instantiation or extension.
     */
    private FlowsheetTasks() {}

    /**
     * Callback interface from using {@link #fetchFlowsheetInfo(String, FlowsheetInfoCallback)}. Provides
     * notification of the success or failure of retrieving flowsheet info.
     */
    interface FlowsheetInfoCallback {
        /**
         * Given the parsed flowsheet only when the reply's success flag is set.
         */
        void onSuccess(Flowsheet flowsheet);
        /**
         * Receives null when the server replied but the reply was blank or not a success. It
         * receives a non-null response when the task reports an error or the request could not be
         * built.
         */
        void onError(ServerResponse response);
    }

    /**
     * Callback interface from using {@link #fetchFlowsheetList(FlowsheetListCallback)}. Provides notifications
     * of success and failure when fetching the flowsheet list.
     */
    interface FlowsheetListCallback {
        void onSuccess(List<Flowsheet> flowsheets);
        /**
         * Called instead of onSuccess when a successful reply has a null or empty item list,
         * keeping "no flowsheets" apart from a failure.
         */
        void onEmpty();
        void onError(ServerResponse response);
    }

    /**
     * Callback interface from using {@link #fetchReadings(String, Date, Date, ReadingsCallback)}. Provides
     * notifications of success and failure when fetching the flowsheet readings.
     */
    interface ReadingsCallback {
        void onSuccess(GetReadingsResponse response);
        void onError(ServerResponse response);
    }

    /**
     * {@link #addReadings(String, AddReadingsCallback)}. Provides notifications of success and failure when
     * adding flowsheet readings.
     */
    interface AddReadingsCallback {
        void onSuccess();
        /**
         * Called when the AddReadings status is PARTIAL-SUCCESS, matched after upper-casing.
         */
        void onPartialSuccess();
        void onError(ServerResponse response);
    }

    /**
     * Fetches the flowsheet details for the flowsheet with the given episode ID.
     *
     * @param episodeId the episode ID of the flowsheet
     * @param callback the callback for getting notified of success or failure
     * @return the {@link AsyncTask} for fetching the flowsheet details, or null if the request could not be built
     */
    static AsyncTask fetchFlowsheetInfo(String episodeId, final FlowsheetInfoCallback callback) {
        CustomAsyncTask asyncTask = new CustomAsyncTask(new ResponseHandler() {
            @Override
            public void onError(ServerResponse response) {
                callback.onError(response);
            }

            @Override
            public void writeObject(Object obj) {
                // For a posted request the handler is given the raw response body, which is cast
                // to String here.
                handleResponse(((String)obj));
            }

            public void handleResponse(String value) {
                if (StringUtils.isBlank(value)) {
                    callback.onError(null);
                } else {
                    // The success flag of the parsed GetFlowsheetInfoResponse decides between
                    // onError(null) and onSuccess.
                    GetFlowsheetInfoResponse res = DictionaryCache.parseSingle(value, "GetFlowsheetInfoResponse", GetFlowsheetInfoResponse.class);
                    if (!res.getSuccess())
                        callback.onError(null);
                    else
                        callback.onSuccess(res.getFlowsheet());
                }
            }
        });

        // Set to the same namespace the request body is built with below.
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        String request;
        // A build failure is wrapped in a ServerResponse for onError, and null is returned without
        // posting, so callers must handle a null task.
        try {
            request = buildFlowsheetInfoRequest(episodeId);
        } catch (IOException ex) {
            callback.onError(new ServerResponse(ex));
            return null;
        }

        // Posted to the FlowsheetInfo endpoint for the currently selected user.
        asyncTask.post("FlowsheetInfo", request, SessionState.getCurrentUserIndex());
        return asyncTask;
    }

    /**
     * Requests the flowsheet list with no request body and returns the task. The handler receives
     * a parsed ServerList rather than a string.
     */
    static AsyncTask fetchFlowsheetList(final FlowsheetListCallback callback) {
        CustomAsyncTask customAsyncTask = new CustomAsyncTask(new ResponseHandler() {
            @Override
            public void onError(ServerResponse response) {
                callback.onError(response);
            }

            @Override
            public void writeObject(Object obj) {
                handleList((ServerList)obj);
            }

            public void handleList(ServerList list) {
                // Status is compared after upper-casing, so "Success" also passes. A null list is
                // treated as an error, not as an empty result.
                if (list == null || !StringValidator.toUpperInvariant((String) list.getProperties().get("Status")).equals("SUCCESS"))
                    callback.onError(null);
                else {
                    List<Flowsheet> flowsheets = list.getItems();
                    if (flowsheets == null || flowsheets.isEmpty())
                        callback.onEmpty();
                    else
                        callback.onSuccess(flowsheets);
                }
            }
        });

        customAsyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // Uses the list call with a null body, so writeObject receives a ServerList whose items
        // are Flowsheet objects.
        customAsyncTask.getList("Flowsheets", null, Flowsheet.class, "Flowsheet");
        return customAsyncTask;
    }

    /**
     * start and end bound the readings requested and are sent as StartInstant and EndInstant.
     */
    static AsyncTask fetchReadings(String episodeId, Date start, Date end, final ReadingsCallback callback) {
        CustomAsyncTask asyncTask = new CustomAsyncTask(new ResponseHandler() {
            @Override
            public void onError(ServerResponse response) {
                callback.onError(response);
            }

            @Override
            public void writeObject(Object obj) {
                handleReadings(((String)obj));
            }

            public void handleReadings(String value) {
                if (StringUtils.isBlank(value)) {
                    callback.onError(null);
                } else {
                    GetReadingsResponse res = DictionaryCache.parseSingle(value, "GetReadingsResponse", GetReadingsResponse.class);
                    if (!res.getSuccess())
                        callback.onError(null);
                    else
                        callback.onSuccess(res);
                }
            }
        });

        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        String request;
        try {
            request = buildReadingsRequest(episodeId, start, end);
        } catch (IOException ex) {
            callback.onError(new ServerResponse(ex));
            return null;
        }
        asyncTask.post("Flowsheets/GetReadings", request, SessionState.getCurrentUserIndex());
        return asyncTask;
    }

    /**
     * Unlike the fetch methods, this takes an already built request body and returns nothing, so
     * the caller gets no handle on the task.
     */
    static void addReadings(String request, final AddReadingsCallback callback) {
        CustomAsyncTask asyncTask = new CustomAsyncTask(new ResponseHandler() {
            @Override
            public void onError(ServerResponse response) {
                callback.onError(response);
            }

            @Override
            public void writeObject(Object obj) {
                handleResponse(((String)obj));
            }

            public void handleResponse(String value) {
                // Only the Status element of the reply is read. Example: "partial-success"
                // upper-cases to PARTIAL-SUCCESS and calls onPartialSuccess, while any value other
                // than the two listed gives onError(null).
                String status = DictionaryCache.getElementText(value, "Status");
                status = StringValidator.toUpperInvariant(status);

                // equals is called on the literal, so a null status falls through to onError here
                // instead of throwing.
                if ("SUCCESS".equals(status))
                    callback.onSuccess();
                else if ("PARTIAL-SUCCESS".equals(status))
                    callback.onPartialSuccess();
                else
                    callback.onError(null);
            }
        });
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        asyncTask.post("Flowsheets/AddReadings", request, SessionState.getCurrentUserIndex());
    }

    /**
     * The episode ID is sent as the single EpisodeID element inside GetFlowsheetInfoRequest, and
     * each start call has its matching end call.
     */
    private static String buildFlowsheetInfoRequest(String epicId) throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2014_Service);
        builder.startDocument();
        builder.startTag("GetFlowsheetInfoRequest");
        builder.addElement("EpisodeID", epicId);
        builder.endTag("GetFlowsheetInfoRequest");
        builder.endDocument();
        return builder.toString();
    }

    private static String buildReadingsRequest(String episodeId, Date start, Date end) throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2014_Service);
        builder.startDocument();
        builder.startTag("GetReadingsRequest");
        builder.addElement("EpisodeID", episodeId);
        // Both bounds use the SERVER date format and are given a null Context, unlike the display
        // formatting elsewhere, which gets a real one.
        builder.addElement("StartInstant", DateUtil.formatDateType(null, start, DateUtil.DateFormatType.SERVER));
        builder.addElement("EndInstant", DateUtil.formatDateType(null, end, DateUtil.DateFormatType.SERVER));
        builder.endTag("GetReadingsRequest");
        builder.endDocument();
        return builder.toString();
    }
}
