package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.customobjects.ServerResponse;

/**
 * Receives the result or the error of a request.
 */
public interface ResultListener {
    /**
     * Called on failure of the request.
     */
    void onFailure(ServerResponse result);

    /**
     * Called on success of the request.
     * @param xml The raw response text
     */
    void onSuccess(String xml);

}
