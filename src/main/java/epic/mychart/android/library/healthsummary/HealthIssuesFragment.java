/*
 * Loads a patient's health issues and, when the session allows it, their personal goal notes as
 * two separate requests, then shows both in one list. Each request's callback records its outcome
 * in flags and calls showContentIfReady, which does nothing until both sides have answered. It
 * then shows the page error only when issues failed and goals are hidden; otherwise it hands off
 * to the base class's refreshContent. Goal notes are kept in a static field, so every instance
 * reads the most recently stored notes.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.SessionState;

import java.util.List;

/**
 * Fragment that lists the patient's health issues and goals
 */
public class HealthIssuesFragment extends BaseHealthSummaryFragment<HealthIssue> {

    /**
     * Set only by the issues error callback: the issues request failed.
     */
    private boolean issuesFailed = false;
    /**
     * Together with goalsLoaded, this is the readiness gate: each becomes true once its request
     * has answered, whether it succeeded or failed.
     */
    private boolean issuesReady = false;
    private boolean goalsLoaded = false;
    /**
     * Computed from session state when the fragment is constructed; a failed goals request later
     * forces it to true.
     */
    private boolean goalsHidden = shouldHideGoals();
    /**
     * Static, so it is shared across instances and outlives this fragment; both
     * setPersonalNotesInfo and storePersonalNotes write it.
     */
    private static PersonalNotesInfo personalNotesInfo;

    public static void setPersonalNotesInfo(PersonalNotesInfo personalNotesInfo) {
        HealthIssuesFragment.personalNotesInfo = personalNotesInfo;
    }

    // Setters for the request callbacks
    static void setIssuesFailed(HealthIssuesFragment fragment, boolean newValue) { fragment.issuesFailed = newValue; }
    static void setGoalsHidden(HealthIssuesFragment fragment, boolean newValue) { fragment.goalsHidden = newValue; }
    static void setGoalsLoaded(HealthIssuesFragment fragment, boolean newValue) { fragment.goalsLoaded = newValue; }

    static void setIssuesReady(HealthIssuesFragment fragment, boolean newValue) { fragment.issuesReady = newValue; }

    private void showContentIfReady() {
        // For example, if issues have answered but the goals request is still pending, goalsLoaded
        // stays false and nothing changes on screen until the goals callback calls back in.
        if (!issuesReady || !goalsLoaded) {
            // Items are not ready to be shown until both data sources return
            return;
        }

        // If only issues failed but goals are shown, refreshContent still runs, and the goals
        // section can fill the page through hasContent.
        if (issuesFailed && goalsHidden) {
            // If both types of data failed to load, end the loading animation and show the page error.
            final View view = getView();
            if (view != null) {
                ActivityUtil.showLoadError(view);
            }
        } else {
            refreshContent();
        }
    }

    static void refreshIfReady(HealthIssuesFragment fragment) { fragment.showContentIfReady(); }
    static void storePersonalNotes(PersonalNotesInfo info) { personalNotesInfo = info; }

    /**
     * Checks the session's feature list to determine whether to hide or show goals
     */
    private boolean shouldHideGoals() {
        // && binds tighter than ||, so the last clause hides goals only for a proxy session that
        // lacks the HEALTHGOALSPROXY account; any one true clause hides goals.
        return !SessionState.hasFeatures2023(AuthenticateResponse.Available2023Features.PERSONAL_NOTES) ||
                SessionState.hasFeatures2024(AuthenticateResponse.Available2024Features.MYCHART_CENTRAL) ||
                !SessionState.isCurrentAccount("HEALTHGOALS") ||
                SessionState.isCurrentProxy() && !SessionState.isCurrentAccount("HEALTHGOALSPROXY");
    }

    @StringRes
    @Override
    int getEmptyMessageRes() {
        return R.string.wp_healthissues_empty;
    }

    @Override
    protected boolean hasContent() {
        // True when issues exist, or when goal notes are stored and goals are shown; e.g. zero
        // issues with stored notes still shows the list instead of the empty message.
        return super.hasContent() || (personalNotesInfo != null && !goalsHidden);
    }

    @Override
    void loadData() {
        HealthSummaryRequests.fetchCurrentHealthIssues(new HealthSummaryRequests.HealthIssuesCallback() {
            @Override
            public void onSuccess(List allItems, List errorList, boolean communityEnabled) {
                setIssuesReady(HealthIssuesFragment.this, true);
                HealthIssuesFragment.this.setAllItems(allItems);
                // The unchanged, added and removed lists filled here become the sections built in
                // createAdapter.
                HealthIssuesFragment.this.splitItemsByStatus();
                HealthIssuesFragment.this.setCommunityEnabled(communityEnabled);
                HealthIssuesFragment.this.setErrorList(errorList);
                // The community flag, error list and summary type are set before the readiness
                // check because refreshContent reads them when it updates the banners.
                HealthIssuesFragment.this.setSummaryType(HealthIssue.class);
                refreshIfReady(HealthIssuesFragment.this);
            }

            @Override
            public void onError(ServerResponse response) {
                setIssuesReady(HealthIssuesFragment.this, true);
                setIssuesFailed(HealthIssuesFragment.this, true);
                refreshIfReady(HealthIssuesFragment.this);
            }
        });
        // With goals hidden no request is sent, so the goals side is marked done at once and the
        // issues callback alone can complete the gate.
        if (goalsHidden) {
            goalsLoaded = true;
        } else {
            HealthSummaryRequests.fetchPersonalNotes(new HealthSummaryRequests.PersonalNotesCallback() {
                @Override
                public void onSuccess(PersonalNotesInfo personalNotesInfo) {
                    setGoalsLoaded(HealthIssuesFragment.this, true);
                    storePersonalNotes(personalNotesInfo);
                    refreshIfReady(HealthIssuesFragment.this);
                }

                @Override
                public void onError(WebServiceFailedException e) {
                    setGoalsLoaded(HealthIssuesFragment.this, true);
                    // Hiding goals on failure drops the goals section from hasContent's check and
                    // passes the hidden flag to the goals header and adapter.
                    setGoalsHidden(HealthIssuesFragment.this, true);
                    refreshIfReady(HealthIssuesFragment.this);
                }
            }, PersonalNoteType.PatientGoals);
        }
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        Context context = getContext();
        // Eight stacked adapters: a header and a list for each status section (unchanged, added,
        // removed) and for goals; each header gets a flag that is true when its section is empty
        // or goals are hidden.
        return new ConcatAdapter(
                new HeaderAdapter(context, R.string.wp_healthissues_header_reconciled, unchangedItems.isEmpty()),
                new HealthIssuesAdapter(context, unchangedItems),
                new HeaderAdapter(context, R.string.wp_healthissues_header_added, addedItems.isEmpty()),
                new HealthIssuesAdapter(context, addedItems),
                new HeaderAdapter(context, R.string.wp_healthissues_header_removed, removedItems.isEmpty()),
                new HealthIssuesAdapter(context, removedItems),
                new HeaderAdapter(context, R.string.wp_patient_goals_header, goalsHidden),
                new PatientGoalsAdapter(context, personalNotesInfo, goalsHidden));
    }

}
