/*
 * Loads the user's insurance coverages and either lists them as tappable cards or, when there is
 * exactly one, opens it directly. In the single case it fetches that coverage's id card, opens
 * CoverageDetailsActivity and closes itself. fetchCoverages starts the list request. Its callback
 * sets dataLoaded, and for zero or several coverages it calls onContentReady, which hides the
 * loading view and shows either the empty message or the rows. Tapping a row passes only the
 * coverage id, so the details screen fetches the card itself. The list and any card survive
 * configuration changes only through the retained CoverageListState.
 */
package epic.mychart.android.library.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;

import java.util.List;

/**
 * An activity that either fetches the list of insurance coverages or redirects to the one and only
 *  coverage.
 */
public class InsuranceActivity extends TitledMyChartActivity {

    /**
     * These are intent extra keys read by CoverageDetailsActivity. The card extra carries raw HTML
     * and is set only when an id card is already loaded.
     */
    public static final String EXTRA_COVERAGE_ID = "epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID";
    public static final String EXTRA_COVERAGE_ID_CARD = "epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID_CARD";
    private List coverages;
    private boolean dataLoaded;
    /**
     * Set when retained state was delivered, and it satisfies hasRequiredData just as dataLoaded
     * does.
     */
    private boolean stateRestored;
    private boolean contentShown;
    private View containerView;
    private LinearLayout coveragesList;
    private View loadingView;
    private IdCardResponse idCard;
    private TextView noCoveragesView;
    private View rootView;

    @Override
    protected boolean hasRequiredData() {
        return dataLoaded || stateRestored;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_ins_insurance;
    }

    @Override
    protected boolean isContentReady() {
        return contentShown;
    }

    @Override
    protected void onInitialize() {
        setTitle(BaseFeatureType.INSURANCE_LEGACY.getName(this));

        rootView = findViewById(R.id.wp_insuranceRoot);
        containerView = findViewById(R.id.wp_insurance_container);
        noCoveragesView = (TextView)findViewById(R.id.wp_noCoveragesView);
        coveragesList = (LinearLayout) findViewById(R.id.wp_coveragesList);
        loadingView = findViewById(R.id.wp_loading_dialog);

        // With no current theme, the layout's own backgrounds are kept.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            int backgroundColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
            rootView.setBackgroundColor(backgroundColor);
            containerView.setBackgroundColor(backgroundColor);
            loadingView.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    protected void onContentReady() {
        loadingView.setVisibility(View.GONE);
        // An empty list shows the no-coverages text and builds no rows.
        if (coverages.isEmpty()) {
            noCoveragesView.setVisibility(View.VISIBLE);
        }
        else {
            containerView.setVisibility(View.VISIBLE);
            populateCoverageRows();
        }
        contentShown = true;
    }

    private void populateCoverageRows() {
        LayoutInflater inflater = getLayoutInflater();
        // The raw List is cast to CoverageItem, which matches the class the response parser is
        // given.
        for (final CoverageItem coverage : (List<CoverageItem>)coverages) {
            // The row is inflated with the list as its parent but not attached, so it takes the
            // list's layout params and addView attaches it below.
            CardView coverageRow = (CardView)inflater.inflate(
                    R.layout.wp_ins_coverage_row, coveragesList, false);

            TextView coverageNameView = (TextView)coverageRow.findViewById(R.id.wp_coverageName);
            coverageNameView.setText(coverage.getDisplayName());

            TextView memberNumberView = (TextView)coverageRow.findViewById(R.id.wp_memberNumber);
            // The member-id string resource is a format pattern filled in with the member id.
            memberNumberView.setText(
                    String.format(
                            getString(R.string.wp_insurance_memberId),
                            coverage.getMemberId()));

            coverageRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.trackClick(v);
                    // A null card makes openCoverage leave out the card extra, so
                    // CoverageDetailsActivity fetches the card.
                    openCoverage(coverage, null);
                }
            });
            coveragesList.addView(coverageRow);
        }
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {
        // currently only relying on retained state
    }

    @Override
    protected boolean onRetainedState(Object state) {
        if (state != null) {
            CoverageListState localState = (CoverageListState)state;
            coverages = localState.coverages;
            idCard = localState.idCard;
            stateRestored = true;
        }
        // Returns false when state is null, unless an earlier call already set stateRestored.
        return stateRestored;
    }

    @Override
    protected void onNoContent() {
        fetchCoverages();
    }

    @Override
    protected void onSaveContent(Bundle savedInstanceState) {
        // currently only relying on retained state
    }

    @Override
    protected Object getRetainedState() {
        // A new holder is built on each call and keeps references to the current list and card,
        // either of which may still be null before loading finishes.
        CoverageListState state = new CoverageListState();
        state.coverages = coverages;
        state.idCard = idCard;
        return state;
    }

    private static class CoverageListState {
        private List coverages;
        private IdCardResponse idCard;
    }

    private void fetchCoverages() {
        CoverageService.fetchCoverages(new CoverageService.CoverageCallback() {
            @Override
            public void onCoveragesLoaded(CoveragesResponse result) {
                coverages = result.getCoverages();
                dataLoaded = true;
                // With exactly one coverage the list is never shown, and the screen goes straight
                // to that coverage's details.
                if (coverages.size() == 1) {
                    fetchSingleCoverageIdCard();
                }
                else {
                    onContentReady();
                }
            }

            @Override
            public void onError(ServerResponse error) {
                onDeviceLoadFailed(error, true);
            }
        });
    }

    private void fetchSingleCoverageIdCard() {
        CoverageService.fetchIdCard(
                ((CoverageItem)coverages.get(0)).getCoverageId(),
                new CoverageService.IdCardCallback() {
                    @Override
                    public void onIdCardLoaded(IdCardResponse result) {
                        idCard = result;
                        // The loaded HTML is passed as an extra, so the details screen does not
                        // fetch the card again.
                        openCoverage((CoverageItem)coverages.get(0), idCard);
                        // Finishing removes this screen, so going back from the details skips past
                        // it.
                        finish();
                    }

                    @Override
                    public void onError(ServerResponse error) {
                        onDeviceLoadFailed(error, true);
                    }
                });
    }

    private void openCoverage(CoverageItem coverage, IdCardResponse idCard) {
        Intent intent = new Intent(this, CoverageDetailsActivity.class);
        intent.putExtra(EXTRA_COVERAGE_ID, coverage.getCoverageId());
        if (idCard != null) {
            intent.putExtra(EXTRA_COVERAGE_ID_CARD, idCard.getHtmlContent());
        }
        startActivity(intent);
    }
}
