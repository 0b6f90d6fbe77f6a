/*
 * Immutable holder of a deep link's url, a wprId and a simulateFailedDetails flag. The constructor
 * is the only place the fields are set, and it checks nothing, so url and wprId may be null.
 */
package epic.mychart.android.library.deeplink.model;

/**
 * Where a notification's deep link leads: its URL and the person it is for.
 */
public class DeepLinkTarget {
    private final String url;
    private final String wprId;
    private final boolean simulateFailedDetails;

    public DeepLinkTarget(String url, String wprId, boolean simulateFailedDetails) {
        this.url = url;
        this.wprId = wprId;
        this.simulateFailedDetails = simulateFailedDetails;
    }

    public String getUrl() {
        return url;
    }

    public String getWprId() {
        return wprId;
    }

    public boolean isSimulateFailedDetails() {
        return simulateFailedDetails;
    }
}
