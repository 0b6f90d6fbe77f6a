/*
 * Builds one CustomAsyncTask per request and routes its outcome to a caller callback. load asks
 * for the reminders list and hands over the parsed advisories. markComplete posts a SOAP request
 * built by buildMarkCompleteRequest and parses the raw reply into a MarkCompleteResponse. Both set
 * the service namespace before starting the request.
 */
package epic.mychart.android.library.healthadvisories;

import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.List;

/**
 * Talks to the health reminders service: fetches the patient's reminders and marks one complete.
 */
public final class HealthAdvisoryLoader {

    /** Receives the reminders, or why they could not be loaded. */
    public interface LoadCallback {
        void onLoaded(List advisories);

        void onLoadFailed(ServerResponse error);
    }

    /** Receives the answer to a mark-complete request. */
    public interface Callback {
        void onResponse(MarkCompleteResponse response);

        void onError(ServerResponse response);
    }

    /**
     * Private constructor; only the static methods are used.
     */
    private HealthAdvisoryLoader() {
    }

    /**
     * Starts loading the current patient's health reminders.
     * @return the running task, which the caller may cancel
     */
    public static CustomAsyncTask load(final LoadCallback callback) {
        CustomAsyncTask<GetHealthAdvisoriesResponse> task = new CustomAsyncTask<>(new XmlObjectHandler<GetHealthAdvisoriesResponse>() {
            @Override
            public void onCompleted(GetHealthAdvisoriesResponse response) {
                // Only the advisory list is passed on; the rest of the response is dropped.
                callback.onLoaded(response.getAdvisories());
            }

            @Override
            public void onError(ServerResponse error) {
                callback.onLoadFailed(error);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        // Called after setNamespace so the request goes to the 2012 service, with the reply read
        // from the GetHealthAdvisoriesResponse element.
        task.getObjectOf("healthAdvisories", null, GetHealthAdvisoriesResponse.class, "GetHealthAdvisoriesResponse");
        return task;
    }

    /**
     * Starts marking the reminder of the given topic done on the given date (server date form).
     * @return the running task, or null when the request could not be built
     */
    public static CustomAsyncTask markComplete(String topicId, String completedDate, final Callback callback) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new XmlObjectHandler<String>() {
            @Override
            public void onCompleted(String response) {
                // The reply arrives as a string and is parsed here into a fresh result, read from
                // the MarkHealthAdvisoryCompleteResponse element.
                MarkCompleteResponse result = new MarkCompleteResponse();
                XmlUtil.parseInto(response, "MarkHealthAdvisoryCompleteResponse", result);
                callback.onResponse(result);
            }

            @Override
            public void onError(ServerResponse error) {
                callback.onError(error);
            }
        });
        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
            task.post("healthAdvisories/markComplete", buildMarkCompleteRequest(topicId, completedDate));
        } catch (IOException e) {
            callback.onError(new ServerResponse(e));
            return null;
        }
        return task;
    }

    static String buildMarkCompleteRequest(String topicId, String completedDate) throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2012_Service);
        // Elements are written in this order: TopicID, then CompletedDate, inside
        // MarkHealthAdvisoryCompleteRequest, with both values written as given.
        builder.startDocument();
        builder.startElement("MarkHealthAdvisoryCompleteRequest");
        builder.writeElement("TopicID", topicId);
        builder.writeElement("CompletedDate", completedDate);
        builder.endElement("MarkHealthAdvisoryCompleteRequest");
        builder.endDocument();
        return builder.toString();
    }
}
