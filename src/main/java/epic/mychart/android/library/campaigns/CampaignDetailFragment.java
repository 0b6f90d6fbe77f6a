/*
 * Fetches a campaign's detail HTML from the server and shows it in a WebView, with a loading view
 * until the reply arrives. onCreateView must run before setCampaign, because the server callbacks
 * use the views it caches.
 */
package epic.mychart.android.library.campaigns;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Keep;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.HostedFragment;

/**
 * A fragment for displaying details for a campaign.
 */
@Keep
public class CampaignDetailFragment extends HostedFragment {
    private WebView _campaignTextView;
    private View _loadingView;

    private CampaignCard _campaign;

    /**
     * Loads the campaign's details from the server.
     */
    private void loadCampaignDetails() {
        // Only the campaign ID is sent; the reply passes through CampaignsService into one of the
        // two callbacks below.
        CampaignsService.getCampaignDetail(_campaign.getCampaignId(), new CampaignsService.CampaignDetailCallback() {
            @Override
            public void onSuccess(final String data) {
                _loadingView.setVisibility(View.GONE);
                // The detail string is shown as HTML with no base URL, so relative links in it
                // have nothing to resolve against.
                _campaignTextView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            }

            @Override
            public void onError() {
                _loadingView.setVisibility(View.GONE);
                // On failure both views are hidden, leaving an empty area rather than an error
                // message.
                _campaignTextView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_spr_campaigns_info_fragment, container, false);
        _loadingView = view.findViewById(R.id.wp_campaign_info_loading);
        _campaignTextView = (WebView) view.findViewById(R.id.wp_campaign_info_text);
        return view;
    }

    /**
     * Loads the given campaign.
     *
     * @param campaign
     *      The campaign from whose information this fragment should load information.
     */
    @Keep
    public void setCampaign(CampaignCard campaign) {
        // Replaces any earlier campaign and starts a new request each time it is called.
        _campaign = campaign;
        loadCampaignDetails();
    }
}
