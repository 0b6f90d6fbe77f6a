/*
 * Receives the outcome of creating a MyChart URL: an IWPMyChartUrlResponse on success, or a
 * WPAPIError on failure.
 */
package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.interfaces.IWPMyChartUrlResponse;

/**
 * Receives a created MyChart URL, or the error.
 */
public interface IWPCreateMyChartUrlListener {
    void onUrlCreated(IWPMyChartUrlResponse response);

    void onUrlCreationFailed(WPAPIError error);
}
