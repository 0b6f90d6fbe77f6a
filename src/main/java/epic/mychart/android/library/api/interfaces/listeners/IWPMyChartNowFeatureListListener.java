/*
 * Callback pair that receives either the feature names as a list of strings or the API error from
 * a failed request.
 */
package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;

import java.util.List;

public interface IWPMyChartNowFeatureListListener {
    void onGetMyChartNowFeatures(List<String> features);

    void onNotGetMyChartNowFeaturesWithError(WPAPIError error);
}
