/*
 * Loads allergies, splits them by status and shows them as three header-and-list sections:
 * reconciled, added and removed.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.ActivityUtil;

import java.util.List;

public class AllergyListFragment extends BaseHealthSummaryFragment<Allergy> {

    @Override
    int getEmptyMessageRes() {
        return R.string.wp_allergies_empty;
    }

    @Override
    void loadData() {
        // On success the new list is stored before splitItemsByStatus runs, so the split works on
        // the fresh data. refreshContent runs last, once the community flag, error list and
        // summary type are set. The error list is null when the older request path was used.
        HealthSummaryRequests.fetchAllergies(new HealthSummaryRequests.AllergiesCallback() {
            @Override
            public void onSuccess(List allItems, List errorList, boolean isCommunityEnabled) {
                setAllItems(allItems);
                splitItemsByStatus();
                setCommunityEnabled(isCommunityEnabled);
                setErrorList(errorList);
                setSummaryType(Allergy.class);
                refreshContent();
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                View view = getView();
                // The view is null when the fragment currently has none, so the error is shown
                // only while a view exists.
                if (view != null) {
                    ActivityUtil.showErrorMessage(view);
                }
            }
        });
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        Context context = getContext();
        // ConcatAdapter shows the sections in this order. Each header is told whether its list is
        // empty, and each AllergyAdapter holds one of the split lists.
        return new ConcatAdapter(
            new HeaderAdapter(context, R.string.wp_allergies_header_reconciled, unchangedItems.isEmpty()),
            new AllergyAdapter(context, unchangedItems),
            new HeaderAdapter(context, R.string.wp_allergies_header_added, addedItems.isEmpty()),
            new AllergyAdapter(context, addedItems),
            new HeaderAdapter(context, R.string.wp_allergies_header_removed, removedItems.isEmpty()),
            new AllergyAdapter(context, removedItems)
        );
    }
}
