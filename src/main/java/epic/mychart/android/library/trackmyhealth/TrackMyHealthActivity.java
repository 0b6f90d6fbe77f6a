/*
 * Hosts the Track My Health screen in a single fragment container. It first shows
 * FlowsheetListFragment. When the list reports a flowsheet through onFlowsheetReady, the list is
 * replaced with FlowsheetDetailFragment. Period and date choices from the picker fragments are
 * forwarded to the detail fragment only while it is added. Both fragments are looked up by tag, so
 * a recreated activity reuses the fragments the FragmentManager restored. When finishing, the
 * activity removes its fragments and clears the session's flowsheet data.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.Calendar;

public class TrackMyHealthActivity extends TitledMyChartActivity implements FlowsheetListFragment.FlowsheetListener, DayWeekMonthYearFragment.OnPeriodSelectedListener, DatePickerFragment.DatePickerListener
{
    @Override
    protected void onInitialize()
    {
        // Kept so onOffsetChanged can adjust its bottom margin.
        fragmentContainer = findViewById(R.id.wp_general_fragment_container);
        setTitle(BaseFeatureType.TRACK_MY_HEALTH.getName(this));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has restored the fragment under this tag; reusing
        // it avoids adding a second copy.
        flowsheetListFragment = (FlowsheetListFragment)fragmentManager.findFragmentByTag(TAG_FLOWSHEET_LIST);
        if (flowsheetListFragment == null)
        {
            // Create FlowsheetListFragment
            flowsheetListFragment = FlowsheetListFragment.newInstance();
        }

        if(!flowsheetListFragment.isAdded())
        {
            flowsheetDetailFragment = (FlowsheetDetailFragment)fragmentManager.findFragmentByTag(TAG_FLOWSHEET_DETAIL);

            // The list is added only when the detail fragment is not showing. After recreation on
            // the detail view, this keeps the list from being stacked over it.
            if(flowsheetDetailFragment == null || !flowsheetDetailFragment.isAdded())
            {
                fragmentManager.beginTransaction()
                        .add(R.id.wp_general_fragment_container, flowsheetListFragment, TAG_FLOWSHEET_LIST)
                        .commit();
            }
        }
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState)
    {

    }

    @Override
    protected boolean isContentReady()
    {
        return false;
    }

    @Override
    protected void onContentReady()
    {

    }

    @Override
    protected void onNoContent()
    {

    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected boolean hasRequiredData()
    {
        return false;
    }


	@Override
	protected boolean onRetainedState(Object retainedState) {
		return false;
	}

	@Override
	protected Object getRetainedState() {
		return null;
	}

	@Override
    protected void onSaveContent(Bundle outState)
    {

    }

    @Override
    public void onFlowsheetReady(Flowsheet flowsheetInfo, boolean isGraph)
    {
        // The title changes from the feature name to the chosen flowsheet's name.
        setTitle(flowsheetInfo.getName());

        // Transfer to FlowsheetDetailFragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        flowsheetDetailFragment = (FlowsheetDetailFragment)fragmentManager.findFragmentByTag(TAG_FLOWSHEET_DETAIL);
        if(flowsheetDetailFragment == null)
        {
            // A new fragment is built only when none exists under the tag; an existing one is
            // reused with the arguments it already has.
            flowsheetDetailFragment = FlowsheetDetailFragment.newInstance(flowsheetInfo, isGraph);
        }

        // replace removes the list fragment from the container and shows the detail fragment.
        if (!flowsheetDetailFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.wp_general_fragment_container, flowsheetDetailFragment, TAG_FLOWSHEET_DETAIL)
                    .commit();
        }
        // The list has been replaced, so dropping the reference stops onPause from removing it
        // again.
        flowsheetListFragment = null;
    }

    @Override
    public void onPeriodSelected(DayWeekMonthYear type) {
        // Ignored unless the detail fragment is currently attached.
        if(flowsheetDetailFragment != null && flowsheetDetailFragment.isAdded()) {
            flowsheetDetailFragment.onDayWeekMonthYearSelected(type);
        }
    }

    @Override
    public boolean onDateSelected(DatePickerFragment pickerFragment, int selectedYear, int selectedMonth, int selectedDay) {
        // The month is zero-based as in Calendar, so 0 is accepted; year and day must be positive.
        // The method returns true whether or not the date was used.
        if(selectedYear > 0 && selectedMonth >= 0 && selectedDay > 0 ) {
            if(flowsheetDetailFragment != null && flowsheetDetailFragment.isAdded()) {
                Calendar selectedDate = Calendar.getInstance(LocaleUtil.getFormatterJavaLocale());
                // Only year, month and day are set; the time of day stays at the current time from
                // getInstance.
                selectedDate.set(selectedYear, selectedMonth, selectedDay);

                flowsheetDetailFragment.openReadingsForDate(selectedDate.getTime());
            }
        }

        return true;
    }

    @Override
    public void onDateCancelled() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the session data only on a real finish, not on a configuration-change recreation.
        if(isFinishing()) {
            Session.clearFlowsheetData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes only fragments still referenced; the list reference is null once the detail view
        // has replaced it.
        if (isFinishing()) {
            if (flowsheetListFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(flowsheetListFragment).commit();
            }
            if (flowsheetDetailFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(flowsheetDetailFragment).commit();
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        if(fragmentContainer != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams scrollParams = (ViewGroup.MarginLayoutParams)fragmentContainer.getLayoutParams();
            // The bottom margin is the app bar height plus its offset, which is zero when fully
            // expanded and negative while collapsing. For example, a 200 px bar scrolled by -50
            // gives a 150 px margin.
            scrollParams.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);

            fragmentContainer.requestLayout();
        }
    }

    // region Private Data Members

    private final static String TAG_FLOWSHEET_LIST = "TrackMyHealthActivity#TAG_FLOWSHEET_LIST";
    private final static String TAG_FLOWSHEET_DETAIL = "TrackMyHealthActivity#TAG_FLOWSHEET_DETAIL";

    /**
     * Null until found or created in onInitialize; set back to null once the detail fragment
     * replaces it.
     */
    private FlowsheetListFragment flowsheetListFragment;
    /**
     * Set when a flowsheet is opened or found by tag; it receives the period and date selections.
     */
    private FlowsheetDetailFragment flowsheetDetailFragment;
    private FrameLayout fragmentContainer;

    // endregion
}
