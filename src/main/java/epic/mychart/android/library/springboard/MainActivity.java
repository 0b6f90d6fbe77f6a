/*
 * Hosts the per-patient springboards in a ViewPager below a patient bar fragment, and connects the
 * fragments through the listener interfaces it implements. onInitialize adds the bar and a feature
 * loading fragment without a view container, once. It then shows the pager at once, unless custom
 * features are used; in that case onFeaturesReady fills customFeatures and shows the pager. A
 * selection in the bar moves the pager, and launching alerts for a patient moves the bar.
 */
package epic.mychart.android.library.springboard;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen when the homepage component is not used: a bar with a tab for each patient over
 * a pager with each patient's springboard. The alerts of all patients open from the menu.
 */
public class MainActivity extends PostLoginMyChartActivity implements PatientBarFragment.PatientSelectionListener,
        PatientActivitiesFragment.ActivitiesProvider, AlertsDialogFragment.AlertsFragmentListener,
        WPFeatureLoadingFragment.WPFeatureLoadingListener {
    private static final String TAG = ".springboard.MainActivity#";
    /**
     * The tags let onInitialize and onAlertsLaunched find the same fragments again after the
     * activity is recreated.
     */
    private static final String BAR_TAG = TAG + "_barFragment";
    private static final String FEATURES_TAG = TAG + "_featureLoadingFragment";
    private static final String ALERTS_TAG = TAG + "_alertsFragment";

    private ViewPager pager;
    /**
     * The custom features of the springboard, once they are loaded.
     */
    private List customFeatures = new ArrayList<>(0);

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_spr_main;
    }

    @Override
    public boolean canNavigateBack() {
        return false;
    }

    @Override
    protected void onInitialize() {
        pager = findViewById(R.id.wp_main_container);

        FragmentManager fm = getSupportFragmentManager();
        // Fragments are added only when the bar is missing. A recreated activity therefore reuses
        // the fragments the fragment manager restored instead of adding copies.
        if (fm.findFragmentByTag(BAR_TAG) == null) {
            fm.beginTransaction()
                    .add(R.id.wp_main_bar_container, PatientBarFragment.newInstance(), BAR_TAG)
                    .add(WPFeatureLoadingFragment.newInstance(), FEATURES_TAG)
                    .commit();
        }

        // Without custom features nothing is loaded first.
        if (!TextViewUtil.shouldUseCustomFeatures()) {
            showPatients();
        }
    }

    /**
     * Shows a springboard for each patient, starting at the current one.
     */
    private void showPatients() {
        if (pager.getAdapter() == null) {
            // The adapter is set once, with the patient count at that moment; later calls only
            // move the page.
            pager.setAdapter(new CountedFragmentPagerAdapter(Session.getPatientAccesses().size(), getSupportFragmentManager()));
        }
        // A negative current user index falls back to the first page. The jump is made without
        // animation.
        pager.setCurrentItem(Math.max(Session.getCurrentUserIndex(), 0), false);
    }

    @Override
    public void onFeaturesReady(List items) {
        // Stored before the pager is set up, so getFilteredActivityDescriptors returns the loaded
        // list from then on.
        customFeatures = items;
        showPatients();
    }

    @Override
    public List getFilteredActivityDescriptors() {
        // Until onFeaturesReady runs, this is the empty list the field starts with.
        return customFeatures;
    }

    @Override
    public void onPatientSelected(List<PatientAccess> patients, int position) {
        // Uses the pager's default scrolling, unlike showPatients, which jumps without animation.
        pager.setCurrentItem(position);
    }

    @Override
    public void onAlertsLaunched(int patientIndex) {
        Fragment bar = getSupportFragmentManager().findFragmentByTag(BAR_TAG);
        // If the bar is not found or is of another type, the patient is not switched.
        if (bar instanceof PatientBarFragment) {
            ((PatientBarFragment) bar).switchToPatientAtIndex(patientIndex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wp_main, menu);
        // The superclass's result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_springboard_alert) {
            // Shown under ALERTS_TAG so the dialog can be found in the fragment manager.
            AlertsDialogFragment.newInstance().show(getSupportFragmentManager(), ALERTS_TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
