/*
 * Shows a static onboarding screen. onInitialize reads a title and an optional subtitle resource
 * ID from the launching intent, applies theme colors when a theme is set, scales an intro image to
 * half size and fills a grid with one icon-and-label tile per entry of a fixed feature list.
 * createOnboardingIntent builds the intent that carries those two IDs. When content becomes ready,
 * onContentReady shows a community alert and records a new-feature flag, but only for sessions
 * lacking the manage-external-accounts feature. No state is saved or retained across recreation.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.ThisDevice;

public class CommunityOnboardingActivity extends TitledMyChartActivity
{
    /**
     * Assigned in setupFeatureGrid; createFeatureItemView uses it as the inflation parent, so it
     * must be set before any tile is built.
     */
    private SmartGridLayout featureGrid = null;
    /**
     * Tiles appear in this array order, six in all; adding an entry here adds a tile.
     */
    private final BaseFeatureType[] featureTypes = new BaseFeatureType[] { BaseFeatureType.TEST_RESULTS_LIST, BaseFeatureType.MESSAGES_LIST,
            BaseFeatureType.APPOINTMENTS_LIST, BaseFeatureType.MEDICATIONS_LIST, BaseFeatureType.HEALTH_SUMMARY,
            BaseFeatureType.CARE_TEAM };

    /**
     * Inflates the layout with the grid as parent only for layout params, without attaching it,
     * then fills the icon and label views by ID from the feature type. The layout must contain
     * both IDs, or findViewById returns null and the setters throw.
     */
    private View createFeatureItemView(int resourceId, BaseFeatureType featureType)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(resourceId, featureGrid, false);
        ImageView featureIcon = itemView.findViewById(R.id.wp_community_onboarding_activities_item_image);
        featureIcon.setImageDrawable(featureType.getIcon(this));
        TextView featureText = itemView.findViewById(R.id.wp_community_onboarding_activities_item_label);
        featureText.setText(featureType.getName(this));
        return itemView;
    }

    @Override
    protected void onContentReady()
    {
        // Only sessions without the 2018 manage-external-accounts feature get the alert and the
        // new-feature flag; all others see nothing here.
        if (!Session.hasFeatures2018(AuthenticateResponse.Available2018Features.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS)) {
            CommunityUtil.showCommunityActiveAlert(this);
            ThisDevice.setNewFeatureAlert(String.valueOf(AuthenticateResponse.Available2017Features.H2G_ENABLED));
        }
    }

    /**
     * Create an intent for a new instance of this activity.
     * @param callingActivity The activity that will start the new instance.
     * @param titleResourceId The resource ID of the title string for the main title text in the activity.
     * @param descriptionResourceId The optional description string for the main title text in the activity.
     * @return The intent for a new instance of this activity.
     */
    public static Intent createOnboardingIntent(@NonNull final Context callingActivity, final int titleResourceId,
                                                final int descriptionResourceId)
    {
        Intent intent = new Intent(callingActivity, CommunityOnboardingActivity.class);
        // Both extras are always put, so onInitialize never falls back to its defaults for intents
        // built here; a description ID of 0 means no subtitle is set.
        intent.putExtra("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_SUBTITLE", descriptionResourceId);
        intent.putExtra("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_TITLE", titleResourceId);
        return intent;
    }

    @Override
    protected boolean hasRequiredData()
    {
        // There is no data needed for this activity to execute.
        return true;
    }

    @Override
    protected boolean isContentReady()
    {
        return false;
    }

    @Override
    protected boolean isPatientAccessMode()
    {
        return true;
    }

    @Override
    protected void onInitialize()
    {
        // Get the incoming arguments from the intent.
        Bundle args = this.getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so this activity expects to be
        // launched through createOnboardingIntent. A subtitle ID of 0 leaves the subtitle view
        // untouched, keeping its layout visibility.
        int subtitleId = args.getInt("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_SUBTITLE", 0);
        int titleId = args.getInt("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_TITLE",
                R.string.wp_community_onboarding_title_generic);
        TextView subtitleTxtView;
        TextView titleTxtView;
        if (subtitleId != 0) {
            subtitleTxtView = findViewById(R.id.wp_community_onboarding_subtitle);
            subtitleTxtView.setText(subtitleId);
            subtitleTxtView.setVisibility(View.VISIBLE);
        }
        titleTxtView = findViewById(R.id.wp_community_onboarding_title);
        titleTxtView.setText(titleId);

        this.setTitle(getString(R.string.wp_community_link_my_accounts_title));

        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        // Without a theme, the background and title keep the colors from the layout.
        if (currentTheme != null)
        {
            View backgroundView = findViewById(R.id.wp_community_onboarding_container);
            backgroundView.setBackgroundColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            titleTxtView.setTextColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }
        // Overwrites the link-my-accounts title set above with an empty string, which is the value
        // that remains once onInitialize ends.
        this.setTitle("");
        this.setupIntroImage();
        setupFeatureGrid();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_community_onboarding;
    }

    /**
     * Nothing is retained across configuration changes, and onRetainedState reports false for
     * anything handed back.
     */
    @Override
    protected Object getRetainedState()
    {
        return null;
    }

    @Override
    protected boolean onRetainedState(@NonNull Object retainedState)
    {
        return false;
    }

    @Override
    protected void onNoContent()
    {
    }

    @Override
    protected void onSaveContent(Bundle savedInstanceState)
    {
    }

    @Override
    protected void onRestoreContent(@NonNull Bundle savedInstanceState)
    {
    }

    /**
     * Requires a BitmapDrawable, or the cast throws. Each side is halved and truncated, so a
     * 301x200 bitmap becomes 150x100. Filtering is off, so the resize uses nearest-neighbor
     * sampling.
     */
    private Drawable scaleDrawableHalf(Drawable draw)
    {
        Bitmap bitmapOrig =  ((BitmapDrawable)draw).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(
                bitmapOrig, (int)(bitmapOrig.getWidth() * 0.5), (int)(bitmapOrig.getHeight() * 0.5), false);
        return new BitmapDrawable(getResources(), bitmapResized);
    }

    private void setupFeatureGrid()
    {
        featureGrid = findViewById(R.id.wp_community_onboarding_activities_item_grid);
        // The dimension is in pixels; rounding turns, for example, 120.6 into 121 before it is set
        // as the item width.
        int preferredItemWidth = Math.round(getResources().getDimension(R.dimen.wp_community_onboarding_feature_list_item_width));
        featureGrid.setItemWidth(preferredItemWidth);
        
        for (BaseFeatureType featureType : featureTypes) {
            View itemView = createFeatureItemView(R.layout.wp_community_onboarding_feature_list_item, featureType);
            featureGrid.addView(itemView);
        }
        featureGrid.setVisibility(View.VISIBLE);
    }

    private void setupIntroImage()
    {
        ImageView introImage = findViewById(R.id.wp_community_onboarding_introduction_image);
        // The drawable resource must be a bitmap for the cast in scaleDrawableHalf to succeed.
        final Drawable introDrawable = scaleDrawableHalf(
                ContextCompat.getDrawable(this, R.drawable.wp_happy_together_intro));
        introImage.setImageDrawable(introDrawable);
    }
}
