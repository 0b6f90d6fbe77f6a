/*
 * Shows one insurance coverage through a single-page pager built from a coverage id and optional
 * id-card HTML. When there is no content, it reads both values from the launching intent's extras
 * and builds the pager at once. The id survives in the saved-instance bundle, and the card HTML
 * survives through the retained-state object. The pager counts as ready only after onContentReady
 * has attached the adapter.
 */
package epic.mychart.android.library.insurance;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * An activity to show the details for an insurance coverage in a pager.
 */
public class CoverageDetailsActivity extends TitledMyChartActivity {

    private String coverageId;
    private boolean pagerReady;
    private String coverageIdCard;

    @Override
    protected boolean hasRequiredData() {
        // The card HTML is optional because the fragment fetches the card itself when it is
        // missing, so only the id is required.
        return coverageId != null;
    }

    @Override
    protected void onContentReady() {
        CoveragePagerAdapter adapter = new CoveragePagerAdapter(
                getSupportFragmentManager(), coverageId, coverageIdCard);
        ViewPager cardPager = (ViewPager)findViewById(R.id.wp_coverageDetailsPager);
        cardPager.setAdapter(adapter);
        pagerReady = true;
    }

    @Override
    protected boolean isContentReady() {
        return pagerReady;
    }

    @Override
    protected void onInitialize() {
        setTitle(BaseFeatureType.INSURANCE_LEGACY.getName(this));
    }

    @Override
    protected void onNoContent() {
        Intent intent = getIntent();
        // The keys are InsuranceActivity's public constants, and that activity sets the card extra
        // only when it already holds a loaded card.
        coverageId = intent.getStringExtra(InsuranceActivity.EXTRA_COVERAGE_ID);
        coverageIdCard = intent.getStringExtra(InsuranceActivity.EXTRA_COVERAGE_ID_CARD);
        onContentReady();
    }

    @Override
    protected void onSaveContent(Bundle savedInstanceState) {
        savedInstanceState.putString("coverageId", coverageId);
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {
        coverageId = savedInstanceState.getString("coverageId");
    }

    @Override
    protected boolean onRetainedState(Object state) {
        if (state != null) {
            // The retained object is whatever getRetainedState returned, either a String or null,
            // and null reports that nothing was restored.
            coverageIdCard = (String)state;
            return true;
        }
        return false;
    }

    @Override
    protected Object getRetainedState() {
        return coverageIdCard;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_ins_coverage_details;
    }
}
