package epic.mychart.android.library.appointments;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Base activity that shows appointment pages in a {@link ViewPager}.
 */
public abstract class AppointmentPagerActivity extends TitledMyChartActivity {
    /**
     * Set up in onInitialize; null until then.
     */
    private ViewPager viewPager;

    @Override
    protected boolean onRetainedState(Object retainedState) {
        return false;
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveContent(Bundle outState) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_apt_pager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pages are set up right after the base creation, before onInitialize builds the adapter.
        super.onCreate(savedInstanceState);

        setUpPages();
    }

    abstract void setUpPages();

    /**
     * Content is never reported ready, and no required data or retained state is kept; each page
     * loads its own data.
     */
    @Override
    protected boolean isContentReady() {
        return false;
    }

    /**
     * Subclasses implement this method in order to create whatever pager adapter they need.
     *
     * @return the pager adapter for the {@link ViewPager}.
     */
    abstract androidx.fragment.app.FragmentStatePagerAdapter createPagerAdapter();

    /**
     * Subclasses implement this method to determine which index the {@link ViewPager} will initially show.
     *
     * @return the 0-based index of the initial page to show.
     */
    abstract int getInitialPageIndex();

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
        // Set the title
        setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(this));

        viewPager = (ViewPager) findViewById(R.id.wp_appointment_view_pager);
        viewPager.setAdapter(createPagerAdapter());
        // The initial index must be within the adapter's page count.
        viewPager.setCurrentItem(getInitialPageIndex());
    }

    @Override
    protected void onNoContent() {

    }

    @Override
    protected void onContentReady() {

    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }
}
