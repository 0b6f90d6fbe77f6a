/*
 * Shows the patient's health advisories as a sectioned list. Advisories arrive either from
 * HealthAdvisoryLoader in onNoContent or from retained state after a configuration change. Both
 * paths run categorizeAdvisories, buildDisplayItems and setUpList in that order, since each step
 * reads the lists the previous one filled. The four status lists, displayItems and the flags
 * dataLoaded and resultsReady are shared across these hooks. onContentReady then hides the loading
 * view and shows the list or the empty view.
 */
package epic.mychart.android.library.healthadvisories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

public class HealthAdvisoriesActivity  extends TitledMyChartActivity {

    private RecyclerView listView;
    private TextView emptyView;
    private View loadingView;

    /**
     * Kept so onPause can cancel the load when the activity is finishing.
     */
    private CustomAsyncTask loadTask;

    private final List overdueAdvisories = new ArrayList<>();
    private final List dueAdvisories = new ArrayList<>();
    private final List pendingAdvisories = new ArrayList<>();
    private final List otherAdvisories = new ArrayList<>();
    /**
     * Flat list handed to the adapter: DummyHealthAdvisory markers interleaved with real
     * advisories.
     */
    private final List displayItems = new ArrayList<>();

    private boolean dataLoaded;
    private boolean resultsReady;

    private void buildDisplayItems() {
        displayItems.clear();

        // Grab items from each list and add them (and the dummy items) to the
        // displayItems list
        if (!overdueAdvisories.isEmpty()) {
            // Sections appear in the order overdue, due, other, pending, each led by its marker
            // and only when non-empty. For example one Overdue, one DueSoon and one Completed
            // advisory give six items: OVERDUE marker, the overdue item, DUE marker, the due-soon
            // item, OTHER marker, the completed item.
            displayItems.add(DummyHealthAdvisory.getOverdue());
            displayItems.addAll(overdueAdvisories);
        }

        if (!dueAdvisories.isEmpty()) {
            displayItems.add(DummyHealthAdvisory.getDue());
            displayItems.addAll(dueAdvisories);
        }

        if (!otherAdvisories.isEmpty()) {
            displayItems.add(DummyHealthAdvisory.getOther());
            displayItems.addAll(otherAdvisories);
        }

        if (!pendingAdvisories.isEmpty()) {
            displayItems.add(DummyHealthAdvisory.getPending());
            displayItems.addAll(pendingAdvisories);
        }
    }

    private void setUpList() {
        // With nothing to show, no adapter is set, and onContentReady shows the empty view
        // instead.
        if (displayItems.isEmpty()) {
            return;
        }

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new HealthAdvisoriesAdapter(this, displayItems));
    }

    private void categorizeAdvisories(List advisories) {
        // Clearing first lets this run again, as on a configuration change, without duplicating
        // entries.
        overdueAdvisories.clear();
        dueAdvisories.clear();
        otherAdvisories.clear();
        pendingAdvisories.clear();

        for (HealthAdvisory advisory : (List<HealthAdvisory>)advisories) {
            // getStatus already reports Pending when an update is pending. Due and DueSoon share
            // one group, and every other status, including Unknown, Postponed and Completed, lands
            // in other.
            switch (advisory.getStatus()) {
                case Overdue:
                    overdueAdvisories.add(advisory);
                    break;
                case Due:
                case DueSoon:
                    dueAdvisories.add(advisory);
                    break;
                case Pending:
                    pendingAdvisories.add(advisory);
                    break;
                default:
                    otherAdvisories.add(advisory);
                    break;
            }
        }
    }

    public static Intent createLaunchIntent(Context context, BaseAlert alert) {
        // Returns null when Session.isAccountAt is false for the alert's patient index, so callers
        // must handle a null intent.
        if (!Session.isAccountAt("HEALTHREMINDERS", alert.getPatientIndex()))
            return null;

        return new Intent(context, HealthAdvisoriesActivity.class);
    }

    //region TitledMyChartActivity

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_had_health_advisories;
    }

    @Override
    protected void onContentReady() {
        loadingView.setVisibility(View.GONE);
        if (displayItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResultHandled(int requestCode, int resultCode,
                                           Intent data) {
        // Only request code 1 with RESULT_OK is handled: alerts are refreshed for the current
        // patient, the returned intent is started and this screen finishes.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            AlertManager.getInstance().refreshPatient(
                    this,
                    Session.getCurrentPatientAccess()
            );
            startActivity(data);
            finish();
        }
    }

    @Override
    protected Object getRetainedState() {
        // Keep the advisories ready to save for a config change.
        List list = new ArrayList();

        // Flattened in section order. onRetainedState regroups the items by status, so this order
        // does not decide the groups.
        list.addAll(overdueAdvisories);
        list.addAll(dueAdvisories);
        list.addAll(otherAdvisories);
        list.addAll(pendingAdvisories);

        return list;
    }

    @Override
    protected boolean onRetainedState(Object retainedState) {
        // Reapply the saved advisories on config change
        List list = (List)retainedState;
        // A null retained state leaves the lists as they were and returns the current dataLoaded
        // value.
        if (list != null) {
            // The category lists are restored, then displayItems is rebuilt and the list set up.
            categorizeAdvisories(list);
            buildDisplayItems();
            setUpList();
            dataLoaded = true;
        }

        return dataLoaded;
    }

    @Override
    protected void onNoContent() {
        // On success the callback fills the lists, builds the items, sets resultsReady and then
        // calls onContentReady. A failure is passed to onDeviceLoadFailed.
        loadTask = HealthAdvisoryLoader.load(new HealthAdvisoryLoader.LoadCallback() {
            @Override
            public void onLoadFailed(ServerResponse error) {
                HealthAdvisoriesActivity.this.onDeviceLoadFailed(error, true);
            }

            @Override
            public void onLoaded(List advisories) {
                categorizeAdvisories(advisories);

                // We have our advisories, create the items to display
                buildDisplayItems();
                setUpList();

                // Set before onContentReady so hasRequiredData already reports true.
                resultsReady = true;
                HealthAdvisoriesActivity.this.onContentReady();
            }
        });
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        // True after either a restore from retained state or a finished load.
        return dataLoaded || resultsReady;
    }

    @Override
    protected void onInitialize() {
        setTitle(BaseFeatureType.HEALTH_REMINDERS_LIST.getName(this));

        View rootView = findViewById(R.id.wp_health_advisories_root);
        loadingView = findViewById(R.id.wp_healthadvisories_loading);
        emptyView = (TextView)findViewById(R.id.wp_HealthAdvisories_EmptyView);
        listView = (RecyclerView)findViewById(R.id.wp_HealthAdvisories_List);

        // Theme/Branding alterations
        IPETheme theme = ContextProvider.getCurrentTheme();
        // Without a theme the layout's own backgrounds stay. With one, the root and the list get
        // the same branded background color.
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(
                    this,
                    IPETheme.BrandedColor.BACKGROUND_COLOR
            ));
            listView.setBackgroundColor(theme.getBrandedColor(
                    this,
                    IPETheme.BrandedColor.BACKGROUND_COLOR
            ));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Nothing goes into or comes out of the Bundle; advisories survive configuration changes
     * through getRetainedState and onRetainedState instead.
     */
    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveContent(Bundle outState) {

    }

    @Override
    protected void onPause() {
        // Cancels only when finishing; an ordinary pause leaves the load running so its result can
        // still arrive.
        if (loadTask != null && isFinishing()) {
            loadTask.cancel(true);
        }

        super.onPause();
    }

    //endregion
}
