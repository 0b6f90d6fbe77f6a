package epic.mychart.android.library.healthsummary;

import android.view.View;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.ArrayList;
import java.util.List;

public class ImmunizationsFragment extends BaseHealthSummaryFragment<HealthSummaryItem> {

    /**
     * These lists are raw Lists filled by the fetch callbacks below. Either may stay null if its
     * request fails.
     */
    private List immunizations;
    private List screenings;
    private boolean screeningsLoaded = false;
    private boolean immunizationsLoaded = false;

    @Override
    void loadData() {
        // Both flags must be true before combineItems builds the list. Each flag is reset here so
        // that a reload waits for fresh results.
        screeningsLoaded = false;
        boolean isNppMobileApi = LoginTokenHelper.isNppMobileOptimizedJumpAvailable(SessionState.isSelfAccount());
        boolean areScreeningsAvailable = SessionState.hasFeatures2019(AuthenticateResponse.Available2019Features.SCREENINGS);
        // When the first request is skipped, its flag is set to true at once so that combining
        // waits only on the other request.
        if(isNppMobileApi && areScreeningsAvailable) {
            HealthSummaryRequests.fetchScreenings(new HealthSummaryRequests.ScreeningsCallback() {
                @Override
                public void onError(WebServiceFailedException e) {
                    // On error the loading view is hidden but the flag stays false, so this load
                    // never displays a combined list.
                    View rootView = getView();
                    if (rootView != null) {
                        ActivityUtil.hideLoadingView(rootView);
                    }
                }

                @Override
                public void onSuccess(List screenings) {
                    setScreeningsLoaded(ImmunizationsFragment.this, true);
                    ImmunizationsFragment.this.setScreenings(screenings);
                    displayItemsIfLoaded(ImmunizationsFragment.this);
                }
            });
        } else {
            screeningsLoaded = true;
        }

        immunizationsLoaded = false;
        HealthSummaryRequests.fetchImmunizations(new HealthSummaryRequests.ImmunizationsCallback() {
            @Override
            public void onError(ServerResponse e) {
                View rootView = getView();
                if(rootView != null) {
                    ActivityUtil.hideLoadingView(rootView);
                }
            }

            @Override
            public void onSuccess(List immunizations) {
                setImmunizationsLoaded(ImmunizationsFragment.this, true);
                ImmunizationsFragment.this.setImmunizations(immunizations);
                displayItemsIfLoaded(ImmunizationsFragment.this);
            }
        });
    }

    /**
     * Now that loading is finished, combine all data into a single list and display it
     */
    private void combineItems() {
        // Each callback calls this, and only the second completion passes the check.
        if(immunizationsLoaded && screeningsLoaded) {
            List combinedImmunizationList = new ArrayList<HealthSummaryItem>();

            if (getScreenings() != null) {
                combinedImmunizationList.addAll(getScreenings());
            }
            if (getImmunizations() != null) {
                combinedImmunizationList.addAll(getImmunizations());
            }

            // The notice item is appended after all other items and maps to view type 2 in the
            // adapter.
            if(shouldShowNoImmunizationsNotice()) {
                combinedImmunizationList.add(new NoImmunizationsItem());
            }

            setAllItems(combinedImmunizationList);

            setSummaryType(HealthSummaryItem.class);

            super.refreshContent();
        }
    }

    private boolean shouldShowNoImmunizationsNotice() {
        // True only when the list set by setScreenings is non-empty and the one set by
        // setImmunizations is null or empty.
        return getScreenings() != null && getScreenings().size() != 0 && (getImmunizations() == null || getImmunizations().size() == 0);
    }

    @Override
    int getEmptyMessageRes() {
        return R.string.wp_immunizations_empty;
    }

    /**
     * Sets up the adapter that will be used for this fragment
     * @return HealthSummaryAdapter as the abstraction for this type of data and its display
     */
    @Override
    BaseHealthSummaryAdapter createAdapter() {
        return new ImmunizationsAdapter(getContext(), getAllItems());
    }

    /**
     * Displays the items loaded from the server if all required data has been loaded
     * @param fragment ImmunizationsFragment that the data is for
     */
    static void displayItemsIfLoaded(ImmunizationsFragment fragment) {
        fragment.combineItems();
    }

    /**
     * Sets the screenings list loaded from the server
     *
     * @param screenings
     *     a list of screenings
     */
    final void setScreenings(List screenings) {
        this.screenings = screenings;
    }

    /**
     * Sets the immunizations list loaded from the server
     *
     * @param immunizations
     *     a list of immunizations
     */
    final void setImmunizations(List immunizations) {
        this.immunizations = immunizations;
    }

    /**
     * Returns a list containing the screenings associated with this summary
     *
     * @return a list of screenings
     */
    final List getScreenings() {
        return screenings;
    }

    /**
     * Returns a list containing the immunizations associated with this summary
     *
     * @return a list of immunizations
     */
    final List getImmunizations() {
        return immunizations;
    }

    /**
     * Static setters that let the anonymous callbacks update the flags.
     */
    static void setImmunizationsLoaded(ImmunizationsFragment fragment, boolean isLoaded) {
        fragment.immunizationsLoaded = isLoaded;
    }

    static void setScreeningsLoaded(ImmunizationsFragment fragment, boolean isLoaded) {
        fragment.screeningsLoaded = isLoaded;
    }
}
