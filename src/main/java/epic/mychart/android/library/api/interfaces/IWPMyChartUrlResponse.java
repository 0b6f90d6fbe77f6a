/*
 * Holds a created MyChart URL and its allowed hosts, plus whether SSO data must be posted and what
 * that data is.
 */
package epic.mychart.android.library.api.interfaces;

import java.util.List;

/**
 * A MyChart URL created for a launch context mode.
 */
public interface IWPMyChartUrlResponse {
    String getMyChartUrl();

    List<String> getAllowedHosts();

    boolean isSsoPost();

    String getUriEncodedSsoPostData();
}
