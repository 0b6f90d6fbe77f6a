package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.customobjects.ServerResponse;

/**
 * Receives the result or the error of a request.
 */
public interface ResultListener {
    /**
     * Called on success of the request.
     */
    void onResult(ServerResponse result);

    /**
     * Called on failure of the request.
     * @param error Error result
     */
    void onError(String error);

}
