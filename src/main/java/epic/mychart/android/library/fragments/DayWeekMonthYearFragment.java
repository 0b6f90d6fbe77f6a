/*
 * Shows four period tabs (day, week, month, year) above a text with the date range for the chosen
 * period, ending at the moment the fragment was created. newInstance stores the starting period,
 * onCreate decodes it, records whether the layout is right-to-left and captures the current date,
 * and onCreateView builds the text and tabs. Selecting a tab maps its index back to a period,
 * stores it, rewrites the range text and tells the host activity, which must implement
 * OnPeriodSelectedListener. In right-to-left layouts the tab order is reversed, so every index
 * conversion passes reversedTabs.
 */
package epic.mychart.android.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

/**
 * Displays UI elements for selecting a particular time period - day, week, month, or year. The UI elements that are
 * displayed are, a TextView that gives the range of times for the currently selected period, and a TabLayout that
 * lets the user select one of these
 * <p/>
 *
 * Notifies listeners via <code>OnPeriodSelectedListener</code> when a date range is selected.
 */
public class DayWeekMonthYearFragment extends HostedFragment {

    /**
     * Argument key for the starting period, stored as its position in left-to-right order whatever
     * the layout direction.
     */
    private static final String ARG_DEFAULT_WHICH = "epic.mychart.android.library.fragments.DayWeekMonthYearFragment#ARG_DEFAULT_WHICH";

    /**
     * The attaching Context must implement this, or onAttach throws.
     */
    public interface OnPeriodSelectedListener {
        void onPeriodSelected(DayWeekMonthYear selectedPeriod);
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private TabLayout tabLayout;
    private TextView dateRangeText;

    /**
     * Set once in onCreate and used as the end of every range; because the instance is retained,
     * it is not refreshed on configuration changes.
     */
    private Date date;
    /**
     * The period of the tab currently selected; seeded from the arguments and updated on each tab
     * selection.
     */
    private DayWeekMonthYear selectedPeriod;

    /**
     * True for right-to-left locales; both tab arrays then run year to day, so index 0 is the year
     * tab.
     */
    private boolean reversedTabs;

    // Listener
    private OnPeriodSelectedListener listener;

    /**
     * Must stay parallel to getTabTitles: same length and order, so entry i describes tab i.
     */
    private int[] getTabDescriptions() {
        if (reversedTabs) {
            return new int[] { R.string.wp_trackmyhealth_acc_display_year, R.string.wp_trackmyhealth_acc_display_month, R.string.wp_trackmyhealth_acc_display_week, R.string.wp_trackmyhealth_acc_display_today };
        } else {
            return new int[] { R.string.wp_trackmyhealth_acc_display_today, R.string.wp_trackmyhealth_acc_display_week, R.string.wp_trackmyhealth_acc_display_month, R.string.wp_trackmyhealth_acc_display_year };
        }
    }

    private int[] getTabTitles() {
        if (reversedTabs) {
            return new int[] { R.string.wp_day_week_month_year_tab_year, R.string.wp_day_week_month_year_tab_month, R.string.wp_day_week_month_year_tab_week, R.string.wp_day_week_month_year_tab_day };
        } else {
            return new int[] { R.string.wp_day_week_month_year_tab_day, R.string.wp_day_week_month_year_tab_week, R.string.wp_day_week_month_year_tab_month, R.string.wp_day_week_month_year_tab_year };
        }
    }

    public static DayWeekMonthYearFragment newInstance(DayWeekMonthYear selectedPeriod) {
        DayWeekMonthYearFragment instance = new DayWeekMonthYearFragment();
        Bundle args = new Bundle();
        // instance.getContext() is null before attach, so the position is stored in left-to-right
        // order. onCreate decodes it in the same order.
        args.putInt(ARG_DEFAULT_WHICH, selectedPeriod.getPosition(false));
        instance.setArguments(args);
        return instance;
    }

    /**
     * listener is only set between onAttach and onDetach, so this must run while attached.
     */
    private void notifySelectedPeriod(final DayWeekMonthYear p) {
        listener.onPeriodSelected(p);
    }

    /**
     * Needs tabLayout and selectedPeriod set first; onCreateView calls it right after finding the
     * tab layout.
     */
    private void setUpTabs() {
        // Set defaults for tab colors in case branded colors are not present
        int unselectedTabColor = ColorUtil2.getColor(getContext(), R.color.wp_TabBarItemColor);
        int selectedTabColor = ColorUtil2.getColor(getContext(), R.color.wp_Black);

        // Branded Colors
        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        if (currentTheme != null) {
            selectedTabColor = currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
        }

        tabLayout.setBackground(ActivityUtil.getTabBackground(getContext()));
        tabLayout.setSelectedTabIndicatorColor(selectedTabColor);
        tabLayout.setTabTextColors(unselectedTabColor, selectedTabColor);

        // Add tabs
        int[] tabTitles = getTabTitles();
        int[] tabDescriptions = getTabDescriptions();
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabTitles[i]);
            tab.setContentDescription(tabDescriptions[i]);
            // Added unselected so no selection event fires here; the first selection happens once
            // the listener is registered.
            tabLayout.addTab(tab, false);
        }

        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The index is mapped back with the same reversedTabs flag that ordered the
                // arrays, so index 0 gives DAY normally and YEAR in right-to-left.
                DayWeekMonthYear p = DayWeekMonthYear.get(tabLayout.getSelectedTabPosition(), reversedTabs);
                selectedPeriod = p;
                updateDateRangeText(p);
                notifySelectedPeriod(p);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Runs after the listener is registered, so the starting tab goes through onTabSelected:
        // the range text is rewritten and the host is notified of the starting period.
        selectTab(selectedPeriod.getPosition(reversedTabs));
    }

    /**
     * Sets both the shown text and a separate spoken description, using the same dates; every
     * range ends at date.
     */
    private void updateDateRangeText(DayWeekMonthYear p) {
        String dateRangeString;

        switch (p) {
            case DAY:
                dateRangeText.setContentDescription(getString(R.string.wp_trackmyhealth_acc_display_range_today, DateUtil.formatDateType(getContext(), date, DateUtil.DateFormatType.LONG_WITHOUT_YEAR)));
                dateRangeString = DateUtil.formatDateType(getContext(), date, DateUtil.DateFormatType.LONG_WITHOUT_YEAR);
                break;

            case WEEK: {
                DateUtil.DateFormatType formatType = DateUtil.DateFormatType.LONG_WITHOUT_YEAR;

                // if the "last" week is actually in the last year, display the entire date, otherwise just the month and day.
                Date firstDayOfLastWeek = DateUtil.firstDayOfLastWeek();
                // Both ends of the range use the one chosen format, so either both show the year
                // or neither does.
                if (!DateUtil.isInCurrentYear(firstDayOfLastWeek)) {
                    formatType = DateUtil.DateFormatType.LONG;
                }
                dateRangeText.setContentDescription(getString(R.string.wp_trackmyhealth_acc_display_range, DateUtil.formatDateType(getContext(), firstDayOfLastWeek, formatType), DateUtil.formatDateType(getContext(), date, formatType)));
                dateRangeString = getString(R.string.wp_day_week_month_year_from_to,
                        DateUtil.formatDateType(getContext(), firstDayOfLastWeek, formatType),
                        DateUtil.formatDateType(getContext(), date, formatType));

                break;
            }
            case MONTH: {
                DateUtil.DateFormatType formatType = DateUtil.DateFormatType.LONG_WITHOUT_YEAR;

                // if the "last" month is actually in the last year, display the entire date, otherwise just the month and day.
                Date firstDayOfLastMonth = DateUtil.firstDayOfLastMonth();
                if (!DateUtil.isInCurrentYear(firstDayOfLastMonth)) {
                    formatType = DateUtil.DateFormatType.LONG;
                }
                dateRangeText.setContentDescription(getString(R.string.wp_trackmyhealth_acc_display_range, DateUtil.formatDateType(getContext(), firstDayOfLastMonth, formatType), DateUtil.formatDateType(getContext(), date, formatType)));
                dateRangeString = getString(R.string.wp_day_week_month_year_from_to,
                        DateUtil.formatDateType(getContext(), firstDayOfLastMonth, formatType),
                        DateUtil.formatDateType(getContext(), date, formatType));
                break;
            }
            // Covers YEAR; there is no current-year check here, so both ends are always formatted
            // with the year.
            default:
                dateRangeText.setContentDescription(getString(R.string.wp_trackmyhealth_acc_display_range, DateUtil.formatDateType(getContext(), DateUtil.firstDayOfLastYear(),
                        DateUtil.DateFormatType.LONG),
                        DateUtil.formatDateType(getContext(), date, DateUtil.DateFormatType.LONG)));
                dateRangeString = getString(R.string.wp_day_week_month_year_from_to,
                        DateUtil.formatDateType(getContext(), DateUtil.firstDayOfLastYear(), DateUtil.DateFormatType.LONG),
                        DateUtil.formatDateType(getContext(), date, DateUtil.DateFormatType.LONG));
                break;
        }

        dateRangeText.setText(dateRangeString);
        dateRangeText.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before onCreateView has found the tab layout; position is an index in the
     * displayed order, 0 to 3.
     */
    public void selectTab(int position) {
        if (tabLayout != null) {
            tabLayout.getTabAt(position).select();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // HostedFragment's onAttach has already looked for its own host interface; this one is
        // required, so a host without it fails on attach.
        if (context instanceof OnPeriodSelectedListener) {
            listener = (OnPeriodSelectedListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + OnPeriodSelectedListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields such as date, selectedPeriod and reversedTabs across configuration changes
        // instead of recreating them.
        setRetainInstance(true);

        // Read here, when a context is available because onAttach has already run.
        reversedTabs = LocaleUtil.isRightToLeft(getContext());
        Bundle arguments = getArguments();

        if (arguments != null) {
            // Decoded with false to match the left-to-right encoding done in newInstance.
            selectedPeriod = DayWeekMonthYear.get(arguments.getInt(ARG_DEFAULT_WHICH), false);
        }
        date = new Date();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.wp_day_week_month_year, container, false);
        dateRangeText = (TextView) view.findViewById(R.id.wp_day_week_month_year_text);
        // Provisional text before any tab exists, using the period of tab index 0; setUpTabs
        // replaces it when it selects the starting tab.
        updateDateRangeText(reversedTabs ? DayWeekMonthYear.YEAR : DayWeekMonthYear.DAY);

        tabLayout = (TabLayout) view.findViewById(R.id.wp_day_week_month_year_tablayout);
        setUpTabs();

        // The range text gets the theme's selected-tab colour when a theme is present, matching
        // the selected tab.
        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        if (currentTheme != null) {
            dateRangeText.setTextColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives this view, so the old listener is removed; the next
        // onCreateView registers a new one through setUpTabs.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached activity is not held.
        listener = null;
    }
}
