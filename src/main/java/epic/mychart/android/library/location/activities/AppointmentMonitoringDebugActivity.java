/*
 * Shows the appointments currently monitored for arrival in a vertical list, or an empty-state
 * view when there are none. The list comes from the monitoring manager once, when the view is set
 * up, and is not refreshed afterwards. All the other content lifecycle hooks do nothing or report
 * no content.
 */
package epic.mychart.android.library.location.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.ArrivalMonitorAdapter;

/// This activity is just used for debugging and testing purposes. It allows a developer to see a list of currently
/// registered appointments that are being monitored for arrival. This has no useful user-facing uses at the moment.
public class AppointmentMonitoringDebugActivity extends TitledMyChartActivity {
    private RecyclerView recyclerView;
    private ArrivalMonitorAdapter adapter;
    private ViewGroup emptyStateView;

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_apt_monitoring_debug_activity;
    }

    @Override
    protected void onAfterSetup() {
        emptyStateView = (ViewGroup) findViewById(R.id.wp_apt_monitoring_activity_emptystate);
        recyclerView = (RecyclerView) findViewById(R.id.wp_apt_monitoring_activity_recyclerview);
        // Setting a fixed size lets the list skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the appointments active at this moment; onResume does not reload them.
        adapter = new ArrivalMonitorAdapter(AppointmentArrivalMonitoringManager.getActiveAppointments(this));
        recyclerView.setAdapter(adapter);

        if (adapter.getItemCount() > 0) {
            // INVISIBLE hides the empty-state view but keeps its layout space, unlike GONE.
            emptyStateView.setVisibility(View.INVISIBLE);
        } else {
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onInitialize() {
        setTitle("Monitored Appointments");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean isContentReady() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onNoContent() {
    }

    @Override
    protected void onSaveContent(Bundle savedInstanceState) {
    }

    @Override
    protected void onContentReady() {
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {
    }

    @Override
    protected boolean onRetainedState(Object savedState) {
        return false;
    }
}
