/*
 * Shows the details of one campaign. createIntent stores a CampaignCard in the intent under a
 * fixed key, and onInitialize(Bundle) reads it back with the same key. onInitialize() then uses it
 * for the title, and onStart passes it to the detail fragment, which fetches and shows the
 * content.
 */
package epic.mychart.android.library.campaigns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * An activity for displaying details for a campaign.
 */
public class CampaignDetailActivity extends TitledMyChartActivity
{
    /**
     * Creates the intent used to start this activity.
     *
     * @param context
     *      The context from which to create the intent.
     * @param campaign
     *      The campaign from which to retrieve details.
     *
     * @return
     *      The intent used to start this activity.
     */
    public static Intent createIntent(Context context, CampaignCard campaign)
    {
        Intent intent = new Intent(context, CampaignDetailActivity.class);

        if (campaign != null) {
            // The key must match the one read in onInitialize(Bundle); with a null campaign no
            // extra is added and the activity's campaign field stays null.
            intent.putExtra("epic.mychart.android.library.campaigns$campaign", campaign);
        }

        return intent;
    }

    private CampaignCard campaign;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_spr_campaigns_info_activity;
    }

    @Override
    protected boolean isContentReady()
    {
        return false;
    }

    @Override
    protected boolean hasRequiredData()
    {
        return false;
    }

    @Override
    protected void onContentReady()
    {
    }

    @Override
    protected void onRestoreContent(Bundle inState)
    {
    }

    @Override
    protected void onSaveContent(Bundle outState)
    {
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState)
    {
        super.onInitialize(savedInstanceState);

        if (getIntent() != null) {
            // Reads the card stored by createIntent; the other onInitialize and onStart both use
            // this field.
            campaign = getIntent().getParcelableExtra("epic.mychart.android.library.campaigns$campaign");
        }
    }

    @Override
    protected void onInitialize()
    {
        // Relies on the campaign field set by onInitialize(Bundle), so a card must have been put
        // in the intent.
        setTitle(campaign.getTitle());
    }

    @Override
    protected void onNoContent()
    {
    }

    @Override
    protected Object getRetainedState()
    {
        return null;
    }

    @Override
    protected boolean onRetainedState(Object retainedState)
    {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The fragment comes from this activity's layout, so it exists once the content view is
        // inflated.
        CampaignDetailFragment campaignDetailFragment = (CampaignDetailFragment) getSupportFragmentManager().findFragmentById(R.id.wp_campaign_detail_fragment);
        // setCampaign starts a server request, so each onStart fetches the details again.
        campaignDetailFragment.setCampaign(campaign);
    }
}
