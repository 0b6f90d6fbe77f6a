/*
 * Has a single callback, which fires once every campaign has been dismissed.
 */
package epic.mychart.android.library.api.interfaces.listeners;

/**
 * Receives events of a campaigns fragment.
 */
public interface IWPCampaignsEventListener {
    void onAllCampaignsDismissed();
}
