/*
 * Shows the readings of one flowsheet row in a detail fragment, with day, week, month and year
 * period tabs placed in the action bar. onCreate reads the flowsheet and row id from the intent
 * that createIntent builds, then looks up the row in the session map for that flowsheet's episode.
 * onInitialize uses that row to build the title, attaches the fragment, and keeps the fragment
 * container's bottom margin in step with the app bar. Tab clicks go through onPeriodSelected,
 * which passes the period to the fragment and saves the highlighted position. Date picker
 * callbacks open the readings for a date and restore the fragment's locale. Tab visibility is
 * recomputed when the orientation changes.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StreamUtils;

import java.util.Calendar;

/**
 * Activity which shows all the readings for a specific flowsheet row.
 */
public class FlowsheetRowDetailActivity extends TitledMyChartActivity implements DayWeekMonthYearFragment.OnPeriodSelectedListener, DatePickerFragment.DatePickerListener {

    /**
     * Intent extra key, written by createIntent and read in onCreate.
     */
    private final static String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#EXTRA_FLOWSHEET";
    private final static String EXTRA_FLOWSHEET_ROW_ID = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#EXTRA_FLOWSHEET_ROW_ID";

    /**
     * Set in onCreate, and must not be null there, because its episode id selects the session map
     * used to find the row.
     */
    private Flowsheet flowsheet;
    private String rowId;
    /**
     * Looked up from session state, not parcelled. onInitialize and updateTabContainerVisibility
     * dereference it, so the lookup must succeed before either runs.
     */
    private FlowsheetRowWithReadings row;

    private FrameLayout fragmentContainer;
    private FlowsheetRowDetailFragment fragment;
    private boolean isLandscape;
    private boolean isRtl;

    /**
     * One button per period, filled in setupToolbarAndTitle. In right-to-left layouts the array
     * order is the reverse of the label order.
     */
    private Button[] tabButtons = new Button[4];

    private LinearLayout tabContainer;

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected boolean onRetainedState(Object obj) {
        return false;
    }

    @Override
    protected void onInitialize() {
        fragmentContainer = (FrameLayout)findViewById(R.id.wp_general_fragment_container);
        // Once the app bar is available, reserve its height as bottom margin of the fragment container
        ViewTreeObserver viewTreeObserver = fragmentContainer.getViewTreeObserver();
        // appBarLayout is an inherited field that may still be null on the first passes. The
        // listener stays registered and lets each pass continue until appBarLayout is set.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only attempt to resolve once the value is available or an NPE will occur
                if (appBarLayout != null) {
                    // The listener is removed before the margin is applied, so the margin is set
                    // only once.
                    fragmentContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                } else {
                    // Return true to continue with the pass
                    return true;
                }
                ((ViewGroup.MarginLayoutParams) fragmentContainer.getLayoutParams())
                        .setMargins(0, 0, 0, appBarLayout.getMeasuredHeight());
                fragmentContainer.requestLayout();
                // Returning true lets the current draw pass go ahead after the layout request.
                return true;
            }
        });
        // Insulin rows always use the generic units string in the title. Other rows add their own
        // unit only when it is not blank; otherwise the title is just the display name.
        String title = row.getDisplayName();
        String description = row.getUnit();
        // This is an exact class match, so a subclass of the insulin row class takes the unit
        // branch instead.
        if(row.getClass() == FlowsheetInsulinRowWithReadings.class) {
            title = getString(R.string.wp_flowsheet_row_detail_title_with_unit, title, getString(R.string.wp_trackmyhealth_units));
        } else if (!StringUtils.isBlank(description)) {
            title = getString(R.string.wp_flowsheet_row_detail_title_with_unit, title, description);
        }
        setTitle(title);

        //If state was restored, the current fragment may already be attached.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a state restore the fragment manager may already hold the fragment. Reusing it
        // here avoids stacking a second copy in the container.
        fragment = (FlowsheetRowDetailFragment) fragmentManager.findFragmentById(R.id.wp_general_fragment_container);
        if (fragment == null) {
            fragment = FlowsheetRowDetailFragment.newInstance(flowsheet, rowId);
        }
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().add(R.id.wp_general_fragment_container, fragment).commit();
        }
        // This does nothing if the tabs were never built, because tabContainer is then still null.
        updateTabContainerVisibility();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        super.onOffsetChanged(appBarLayout, i);
        // Keep the fragment container's bottom margin in step with the app bar offset
        if (fragmentContainer != null && appBarLayout != null) {
            ((ViewGroup.MarginLayoutParams)fragmentContainer.getLayoutParams()).setMargins(0, 0, 0,
                    appBarLayout.getMeasuredHeight() + i);
            // The margin is the app bar height plus the offset. For example, a height of 56 with
            // an offset of -20 gives a bottom margin of 36.
            fragmentContainer.requestLayout();
        }
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveContent(Bundle outState) {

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
    protected void onNoContent() {

    }

    @Override
    protected void onContentReady() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment is removed only when the activity is finishing, not on an ordinary pause.
        if (isFinishing() && fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here and refreshed in onConfigurationChanged.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.flowsheet = getIntent().getParcelableExtra(EXTRA_FLOWSHEET);
        this.rowId = getIntent().getStringExtra(EXTRA_FLOWSHEET_ROW_ID);
        // The row is found by episode id and then by row id. The cast assumes the map value is a
        // FlowsheetRowWithReadings or a subclass of it.
        this.row = (FlowsheetRowWithReadings) SessionState.getFlowsheetReadingsFullMap(flowsheet.getEpisodeId()).get(rowId);
        // This flag decides both where each button is stored in tabButtons and how click indices
        // map to periods.
        isRtl = com.brivitra.patientengagement.core.utilities.LocaleUtil.isRightToLeft(getBaseContext());
    }

    static Intent createIntent(Context context, Flowsheet flowsheet, String rowId){
        Intent intent = new Intent(context, FlowsheetRowDetailActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        intent.putExtra(EXTRA_FLOWSHEET_ROW_ID, rowId);
        return intent;
    }

    @Override
    protected void setupToolbarAndTitle() {
        // The base sets up the toolbar and the action bar that the tabs are added to.
        super.setupToolbarAndTitle();
        // With no action bar, or when StreamUtils is disabled, no tabs are built. tabContainer
        // then stays null, so highlightTab and updateTabContainerVisibility return early.
        if (actionBar == null || !StreamUtils.isEnabled()) {
            return;
        }
        actionBar.setHomeAsUpIndicator(ActivityUtil.getUpIndicator(this));
        // An existing custom view is kept, and the tab container is looked up inside it.
        if (actionBar.getCustomView() == null) {
            // The period tabs go in the action bar's custom view.
            actionBar.setCustomView(R.layout.wp_action_bar);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        tabContainer = (LinearLayout) actionBar.getCustomView().findViewById(R.id.wp_actionbar_right_container);
        int[] textIds = getTabTitleIds();
        int buttonCount = tabButtons.length;
        Button button;
        for (int i = 0; i < buttonCount; i++) {
            button = createTabButton(textIds[i]);
            // Views are always added in day-to-year order. In right-to-left layouts the storage
            // index is reversed, so the day button (i = 0) goes to index 3 and the year button (i
            // = 3) goes to index 0.
            int buttonIndex = isRtl ? textIds.length - i - 1 : i;
            tabButtons[buttonIndex] = button;
            tabContainer.addView(button);
        }

        // Listeners are attached only after the array is filled, so each click passes the array
        // index, together with isRtl, to DayWeekMonthYear.get.
        for (int i = 0; i < buttonCount; i++) {
            final int buttonIndex = i;
            tabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPeriodSelected(DayWeekMonthYear.get(buttonIndex, isRtl));
                }
            });
        }
        // Only the saved tab gets the selected style here. The other buttons keep the style they
        // were inflated with.
        styleSelectedTab(TrackMyHealthUtils.getSavedRangePosition(isRtl));
    }

    private Button createTabButton(@StringRes int titleId) {
        Button button = (Button)getLayoutInflater().inflate(R.layout.wp_day_week_month_year_button, tabContainer, false);
        button.setText(titleId);
        return button;
    }

    private @StringRes int[] getTabTitleIds() {
        @StringRes int[] ids = new int[] { R.string.wp_day_week_month_year_tab_day_lite, R.string.wp_day_week_month_year_tab_week_lite,
                R.string.wp_day_week_month_year_tab_month_lite, R.string.wp_day_week_month_year_tab_year_lite };
        return ids;
    }

    @Override
    public void onPeriodSelected(DayWeekMonthYear period) {
        // The fragment is updated only when it is attached, but the tab highlight below changes
        // either way.
        if (fragment != null && fragment.isAdded()) {
            fragment.setPeriod(period);
        }
        // The position is taken in the same right-to-left-aware index space as tabButtons.
        highlightTab(period.getPosition(isRtl));
    }

    private void highlightTab(int position) {
        if (tabContainer == null) {
            return;
        }
        for (int i = 0; i < tabButtons.length; i++) {
            if (position == i) {
                // The selected index is saved before styling, so setupToolbarAndTitle can restore
                // it the next time the tabs are built.
                TrackMyHealthUtils.saveRangePosition(i);
                styleSelectedTab(i);
            } else {
                styleUnselectedTab(i);
            }
        }
    }

    private void styleUnselectedTab(int position) {
        tabButtons[position].setTextColor(ColorUtil2.getColor(getResources(), R.color.wp_White));
        tabButtons[position].setBackgroundResource(R.drawable.wp_day_week_month_year_background);
    }

    private void styleSelectedTab(int position) {
        tabButtons[position].setTextColor(ContextProvider.getCurrentTheme().getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR));
        tabButtons[position].setBackgroundResource(R.color.wp_White);
    }

    @Override
    public boolean onDateSelected(DatePickerFragment datePickerFragment, int year, int month, int day) {
        boolean isAdded = false;
        if(fragment != null && fragment.isAdded()) {
            isAdded = true;
        }
        // Year must be positive, while month (zero-based in Calendar) and day only need to be
        // non-negative.
        if (year > 0 && month >= 0 && day >= 0) {
            if (isAdded) {
                // The calendar starts at the current time in the formatter locale. set(year,
                // month, day) changes only the date fields, so the time of day is kept.
                Calendar cal = Calendar.getInstance(LocaleUtil.getFormatterJavaLocale());
                cal.set(year, month, day);
                fragment.openReadingsOn(cal.getTime());
            }
        }
        if (isAdded) {
            // The locale is restored on every call while the fragment is attached, even when the
            // date check fails. onDateCancelled does the same.
            fragment.restoreDefaultLocale();
        }
        // This always returns true, whatever the input.
        return true;
    }

    @Override
    public void onDateCancelled() {
        if (fragment != null && fragment.isAdded()) {
            fragment.restoreDefaultLocale();
        }
    }

    private void updateTabContainerVisibility() {
        if (tabContainer == null) {
            return;
        }
        // The tabs show only on a tablet in landscape, and only for rows where isNumeric is
        // true. All other cases hide them entirely.
        if (isLandscape && DeviceUtil.isTablet(this) && row.isNumeric()) {
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag is updated before visibility is recomputed, because
        // updateTabContainerVisibility reads it.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateTabContainerVisibility();
    }
}
