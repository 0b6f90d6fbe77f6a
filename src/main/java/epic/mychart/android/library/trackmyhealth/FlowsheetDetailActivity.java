/*
 * Screen that shows one Flowsheet, received as a Parcelable intent extra, in a
 * FlowsheetDetailFragment placed in a single container. It passes day/week/month/year choices and
 * date-picker results to that fragment only while it is attached. It also keeps the container's
 * bottom margin in step with the collapsing app bar.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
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
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;

public class FlowsheetDetailActivity extends TitledMyChartActivity implements DayWeekMonthYearFragment.OnPeriodSelectedListener, DatePickerFragment.DatePickerListener {
    private Flowsheet flowsheet;
    private FlowsheetDetailFragment fragment;
    private FrameLayout fragmentContainer;

    static Intent createIntent(Context context, Flowsheet flowsheet)
    {
        Intent intent = new Intent(context, FlowsheetDetailActivity.class);
        // onCreate reads the flowsheet back under this same key.
        intent.putExtra("epic.mychart.android.library.trackmyhealth.FlowsheetDetailActivity#MakeIntent", flowsheet);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stored for setUpFragment, which uses it for the title and to build the fragment.
        flowsheet = getIntent().getParcelableExtra("epic.mychart.android.library.trackmyhealth.FlowsheetDetailActivity#MakeIntent");
    }

    @Override
    protected void onBeforeContentSet()
    {
    }

    @Override
    protected void onAfterContentSet()
    {
    }

    @Override
    protected void onSaveState(Bundle outState)
    {
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState)
    {
    }

    @Override
    protected Object getFragmentState()
    {
        return null;
    }

    @Override
    protected boolean shouldShowHeader()
    {
        return false;
    }

    @Override
    protected boolean shouldShowTitle()
    {
        return false;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (this.isFinishing() && fragment != null)
        {
            // The fragment is removed only when the activity is finishing; an ordinary pause keeps
            // it attached.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    protected boolean isFragmentReady(Object obj)
    {
        return false;
    }

    @Override
    protected void setUpFragment()
    {
        fragmentContainer = (FrameLayout) findViewById(R.id.wp_general_fragment_container);

        setTitle(flowsheet.getName());

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager may already hold a fragment in the container;
        // reusing it avoids adding a second copy, so newInstance runs only when none is found.
        fragment = (FlowsheetDetailFragment) fragmentManager.findFragmentById(R.id.wp_general_fragment_container);
        if (fragment == null)
        {
            fragment = FlowsheetDetailFragment.newInstance(flowsheet, false);
        }
        if (!fragment.isAdded())
        {
            fragmentManager.beginTransaction().add(R.id.wp_general_fragment_container, fragment).commit();
        }
    }

    @Override
    public void onPeriodSelected(DayWeekMonthYear period)
    {
        if (fragment != null && fragment.isAdded())
        {
            fragment.onDayWeekMonthYearSelected(period);
        }
    }

    @Override
    public boolean onDateSelected(DatePickerFragment datePickerFragment, int year, int month, int day)
    {
        boolean fragmentOpen = fragment != null && fragment.isAdded();
        // Calendar months are zero-based, so 0 is a valid month, while year and day must be
        // positive.
        if (year > 0 && month >= 0 && day > 0 && fragmentOpen)
        {
            Calendar calendar = Calendar.getInstance(LocaleUtil.getCurrentLocale().toJavaLocale());
            calendar.set(year, month, day);
            fragment.openReadingsForDate(calendar.getTime());
        }
        // restoreLocale runs whether or not a date was applied, as long as the fragment is
        // attached, and the method returns true on every path.
        if (fragmentOpen)
        {
            fragment.restoreLocale();
        }
        return true;
    }

    @Override
    public void onDateCancelled()
    {
        if (fragment != null && fragment.isAdded())
        {
            fragment.restoreLocale();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        if (fragmentContainer != null && appBarLayout != null)
        {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) fragmentContainer.getLayoutParams();
            // AppBarLayout reports verticalOffset as zero when fully expanded and negative as it
            // collapses, so the margin shrinks with the bar: a 168-pixel bar scrolled up by 100
            // leaves a 68-pixel margin.
            mlp.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            fragmentContainer.requestLayout();
        }
    }
}
