/*
 * Shows one flowsheet row's readings as a graph over a day, week, month or year range plus a list
 * grouped by month, or, on a tablet in landscape with a numeric row, as a full-height graph with a
 * card for the last reading. The row and its readings come from the session map for the
 * flowsheet's episode. loadRowReadings merges them into displayedReadings, which the graph touch
 * handler, the list adapter and the last-reading card all read. After readings are added
 * elsewhere, onActivityResult refills the row from the session, rebuilds the list and redraws the
 * graph, while setPeriod redraws the layout and graph for a new range.
 */
package epic.mychart.android.library.trackmyhealth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.graphics.BarGraphView;
import epic.mychart.android.library.graphics.GraphDataView;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.graphics.InsulinGraphView;
import epic.mychart.android.library.graphics.LineGraphView;
import epic.mychart.android.library.graphics.LineSeries;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A fragment for flowsheets details.
 */
public class FlowsheetRowDetailFragment extends HostedFragment {

    /**
     * Request code that onActivityResult matches to recognise a return from the add-readings
     * screen started by showAddReadingsScreen.
     */
    private static final int ADD_READINGS_REQUEST = 12345;

    /**
     * Argument key for the parcelled flowsheet; newInstance writes it and onCreate reads it back.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailFragment#EXTRA_FLOWSHEET";
    private static final String EXTRA_FLOWSHEET_ROW_ID = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailFragment#EXTRA_FLOWSHEET_ROW_ID";

    /**
     * Fixed in onCreate; rowWithReadings is the object held in the session map for this episode
     * and row ID, and refreshReadings clears and refills that same object.
     */
    private Flowsheet flowsheet;
    private String rowId;
    private FlowsheetRowWithReadings rowWithReadings;

    /**
     * Set by loadRowReadings when the row carries a second series; it selects the merging branch
     * of buildDisplayedReadings, and secondaryReadings is only filled in that case.
     */
    private boolean hasSecondRow = false;
    private List primaryReadings;
    private List secondaryReadings;

    /**
     * Current graph range, replaced in onCreate by the saved range and later by setPeriod; the
     * graph, the last-reading card and the touch lookup all use it.
     */
    private DayWeekMonthYear period = DayWeekMonthYear.DAY;
    private boolean isRtl;

    private View rootView;
    private FrameLayout dayWeekMonthYearLayout;
    private LinearLayout lastReadingRoot;
    private DayWeekMonthYearFragment dayWeekMonthYearFragment;
    private View leftEmptyView;
    private View rightEmptyView;
    private TextView lastReadingText;
    private TextView lastReading2Text;
    private TextView lastReadingSlash;
    private TextView lastReadingDateText;
    private TextView lastReadingUnitText;
    private View abnormalValuesView;
    private GraphView graphView;
    private RecyclerView readingsRecyclerView;
    private LinearLayoutManager layoutManager;
    private CoreButton addReadingsButton;
    private FlowsheetReadingsAdapter readingsAdapter;

    /**
     * Readings shown in the list, with FlowsheetTwoReadings pairs for two-series rows.
     * buildDisplayedReadings rebuilds it, and the touch handler and countSections index it
     * directly, so a reading's list position is its index plus the headers before it.
     */
    private final List displayedReadings = new ArrayList<>();

    /**
     * Locale in effect when the fragment was created; showAddReadingsScreen changes the process
     * default and restoreDefaultLocale sets this value back.
     */
    private Locale defaultLocale;

    /**
     * Sticky OR of the abnormal flags of readings seen so far; only refreshReadings resets it, and
     * updateAbnormalIndicator reads it to show or hide the marker view.
     */
    private boolean hasAbnormalValues = false;
    private boolean isLandscape;

    /**
     * Gets a new instance of {@link FlowsheetRowDetailFragment}.
     *
     * @return The new instance.
     */
    public static FlowsheetRowDetailFragment newInstance(Flowsheet flowsheet, String rowId) {
        // Values go into the arguments bundle so the framework can restore them when it recreates
        // the fragment.
        FlowsheetRowDetailFragment fragment = new FlowsheetRowDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        args.putString(EXTRA_FLOWSHEET_ROW_ID, rowId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved range is a tab position that depends on text direction, so both the lookup and
        // DayWeekMonthYear.get take isRtl.
        isRtl = com.brivitra.patientengagement.core.utilities.LocaleUtil.isRightToLeft(getContext());
        int savedRangePosition = TrackMyHealthUtils.getSavedRangePosition(isRtl);
        period = DayWeekMonthYear.get(savedRangePosition, isRtl);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (getArguments() != null) {
            flowsheet = getArguments().getParcelable(EXTRA_FLOWSHEET);
            rowId = getArguments().getString(EXTRA_FLOWSHEET_ROW_ID);
            // The row object is looked up in the session's full readings map for the flowsheet's
            // episode, keyed by row ID.
            rowWithReadings = (FlowsheetRowWithReadings) SessionState.getFlowsheetReadingsFullMap(flowsheet.getEpisodeId()).get(rowId);
        }

        // Captured before showAddReadingsScreen can change the default, so restoreDefaultLocale
        // has the original to put back.
        defaultLocale = Locale.getDefault();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.wp_tmh_flowsheet_row_detail_fragment, container, false);
        rootView = mainView.findViewById(R.id.wp_flowsheet_row_detail_root);
        dayWeekMonthYearLayout = mainView.findViewById(R.id.wp_day_week_month_year_layout);
        lastReadingRoot = mainView.findViewById(R.id.wp_tmh_last_reading_root);
        leftEmptyView = mainView.findViewById(R.id.wp_tmh_left_empty);
        rightEmptyView = mainView.findViewById(R.id.wp_tmh_right_empty);
        lastReadingText = mainView.findViewById(R.id.wp_tmh_last_reading);
        lastReading2Text = mainView.findViewById(R.id.wp_tmh_last_reading2);
        lastReadingSlash = mainView.findViewById(R.id.wp_tmh_slash);
        lastReadingDateText = mainView.findViewById(R.id.wp_tmh_last_reading_date);
        lastReadingUnitText = mainView.findViewById(R.id.wp_tmh_last_reading_unit);
        abnormalValuesView = mainView.findViewById(R.id.wp_flowsheet_row_detail_abnormal_values_view);

        graphView = mainView.findViewById(R.id.wp_flowsheet_row_graph);
        // In the narrow layout, a touch down on the graph scrolls the list to the reading nearest
        // the touched time.
        graphView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isWideScreen() && event.getAction() == MotionEvent.ACTION_DOWN) {
                    int readingIndex = findReadingIndexAt(graphView.getDataView(), event.getX());
                    if (readingIndex >= 0) {
                        // The adapter list puts month headers between readings, so the reading
                        // index is shifted by the number of headers up to and including its own;
                        // with readings 0 and 1 in March and 2 in February, index 2 maps to
                        // adapter position 4.
                        layoutManager.scrollToPositionWithOffset(readingIndex + countSections(displayedReadings, readingIndex), 0);
                    }
                }
                // The touch is passed on as a click and its result returned, so the graph's own
                // click handling still runs.
                return v.performClick();
            }
        });
        lastReadingRoot.setBackgroundColor(getResources().getColor(R.color.wp_graph_canvas_background));

        readingsRecyclerView = mainView.findViewById(R.id.wp_flowsheet_rows_view);
        layoutManager = new LinearLayoutManager(getActivity());
        readingsRecyclerView.setLayoutManager(layoutManager);

        addReadingsButton = mainView.findViewById(R.id.wp_add_readings);
        // Only editable flowsheets show the add button; the bottom padding keeps the last list
        // rows from sitting under it.
        if (flowsheet.isEditable()) {
            readingsRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));
            addReadingsButton.setVisibility(View.VISIBLE);
            addReadingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddReadingsScreen();
                }
            });
            addReadingsButton.setRecyclerView(readingsRecyclerView);
        }
        addReadingsButton.setContentDescription(getString(R.string.wp_trackmyhealth_acc_add_readings_btn, flowsheet.getName()));

        // Only numeric rows get the range selector; for other rows the container stays empty and
        // updateGraph hides the graph.
        if (rowWithReadings.isNumeric()) {
            addDayWeekMonthYearFragment();
        }

        //Set background color according to the theme.
        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        if(currentTheme != null) {
            mainView.setBackgroundColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadRowReadings();
        // The graph is first drawn for DAY, but updateLayoutForOrientation ends by redrawing it
        // with the current period, so the saved range is what remains on screen.
        updateGraph(DayWeekMonthYear.DAY);
        refreshAdapter();
        updateLayoutForOrientation();
    }

    private void addDayWeekMonthYearFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // After recreation, the child fragment manager may already hold the selector in its
        // container, so that instance is reused rather than added a second time; otherwise a new
        // one starts on the saved range.
        dayWeekMonthYearFragment = (DayWeekMonthYearFragment) fragmentManager.findFragmentById(R.id.wp_day_week_month_year_layout);
        if (dayWeekMonthYearFragment == null) {
            dayWeekMonthYearFragment = DayWeekMonthYearFragment.newInstance(DayWeekMonthYear.get(TrackMyHealthUtils.getSavedRangePosition(isRtl), isRtl));
        }

        if (!dayWeekMonthYearFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.wp_day_week_month_year_layout, dayWeekMonthYearFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs when the activity handles the rotation itself, so the view is kept and only
        // the landscape flag and the layout switch are updated.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateLayoutForOrientation();
    }

    private void loadRowReadings() {
        // Reads the row's current lists and rebuilds displayedReadings with no date cutoff;
        // onActivityResult calls this after refreshReadings so newly added readings appear.
        primaryReadings = rowWithReadings.getReadings();
        if (rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
            hasSecondRow = true;
            secondaryReadings = ((FlowsheetTwoRowsWithReadings) rowWithReadings).getSecondReadings();
        }

        buildDisplayedReadings(null);
    }

    private void updateLayoutForOrientation() {
        // The wide layout applies only to numeric rows on a tablet in landscape: the list, range
        // selector and add button are hidden, and the graph fills the height with the last-reading
        // card shown.
        if (isWideScreen() && rowWithReadings.isNumeric()) {
            readingsRecyclerView.setVisibility(View.GONE);
            dayWeekMonthYearLayout.setVisibility(View.GONE);
            addReadingsButton.setVisibility(View.GONE);
            lastReadingRoot.setVisibility(View.VISIBLE);

            rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            graphView.setFullHeightLayout();
            updateLastReadingCard();
            graphView.setTryShowLastReadingLine(true);
        } else {
            // The narrow layout shows the list and selector, brings back the add button only for
            // editable flowsheets, and lets the root wrap its content.
            lastReadingRoot.setVisibility(View.GONE);

            readingsRecyclerView.setVisibility(View.VISIBLE);
            dayWeekMonthYearLayout.setVisibility(View.VISIBLE);

            if (flowsheet.isEditable()) {
                addReadingsButton.setVisibility(View.VISIBLE);
            }
            rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            graphView.setWrapHeightLayout();
            graphView.setTryShowLastReadingLine(false);
        }
        // Both branches end by redrawing the graph with period, which onViewCreated and setPeriod
        // rely on.
        updateGraph(period);
    }

    private boolean isWideScreen() {
        // Wide means tablet and landscape together; a phone in landscape still uses the list
        // layout.
        return DeviceUtil.isTablet(getContext()) && isLandscape;
    }

    private boolean isRangeEmpty() {
        // A year range, or a row whose first graph type is not 2, is checked across the separate series.
        // Other cases use the single summed series.
        if (period == DayWeekMonthYear.YEAR || !rowWithReadings.isFirstGraphType2()) {
            return LineSeries.allEmpty(FlowsheetGraphs.createGraphs(rowWithReadings, period.getStartDate()));
        } else {
            return FlowsheetGraphs.createSummedGraph(rowWithReadings, period.getStartDate()).isEmpty();
        }
    }

    private void updateAbnormalIndicator() {
        if (hasAbnormalValues) {
            abnormalValuesView.setVisibility(View.VISIBLE);
            // Focusability follows visibility, so the marker can only take focus while it is
            // shown.
            abnormalValuesView.setFocusable(true);
        } else {
            abnormalValuesView.setVisibility(View.GONE);
            abnormalValuesView.setFocusable(false);
        }
    }

    private void updateGraph(DayWeekMonthYear range) {
        if (rowWithReadings.isNumeric()) {
            // A row whose first graph type is 2 on a year range is always drawn as a line graph, whatever its own
            // graph type.
            if (range != DayWeekMonthYear.YEAR || !rowWithReadings.isFirstGraphType2()) {
                graphView.setData(rowWithReadings, range, rowWithReadings.getGraphType());
            } else {
                graphView.setData(rowWithReadings, range, GraphView.GraphType.LINE);
            }
            // When the chosen range holds no points, the graph shows the empty-reading message
            // instead.
            if (!graphView.hasDataPoints()) {
                graphView.showMessage(getResources().getString(R.string.wp_flowsheet_empty_reading));
            }
        } else {
            // Non-numeric rows have no graph; only the list is shown.
            graphView.setVisibility(View.GONE);
        }
    }

    private void updateLastReadingCard() {
        // An empty range hides the card; the early return leaves its texts unchanged.
        if (isRangeEmpty()) {
            lastReadingRoot.setVisibility(View.GONE);
            return;
        }
        // The last date is looked up by the row label; for two-series rows it falls back to the
        // second label when the first gives no date.
        String dateKey = rowWithReadings.getLabel();
        Date lastDate = TrackMyHealthUtils.getDateByKey(flowsheet, dateKey);
        if (lastDate == null && rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
            dateKey = ((FlowsheetTwoRowsWithReadings) rowWithReadings).getSecondLabel();
            lastDate = TrackMyHealthUtils.getDateByKey(flowsheet, dateKey);
        }
        if (lastDate != null) {
            // The spacer weights split the card row by time before and after the last reading
            // within the period; in a 30-day period with the last reading on day 20, the weights
            // are 20 days and 10 days, so the card sits two thirds of the way across.
            long before = lastDate.getTime() - period.getStartDate().getTime();
            long after = period.getEndDate().getTime() - lastDate.getTime();
            leftEmptyView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, before));
            rightEmptyView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, after));

            String formattedDate = DateUtil.formatDateType(getContext(), lastDate, DateUtil.DateFormatType.LONG);
            lastReadingDateText.setText(formattedDate);

            if (!displayedReadings.isEmpty()) {
                // The unit falls back to the second series' unit when the first is blank; a blank
                // result leaves the unit view as it was.
                String unitText = rowWithReadings.getUnit();
                if (StringUtils.isBlank(unitText) && rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
                    unitText = ((FlowsheetTwoRowsWithReadings) rowWithReadings).getSecondUnit();
                }

                if (!StringUtils.isBlank(unitText)) {
                    lastReadingUnitText.setText(unitText);
                    lastReadingUnitText.setVisibility(View.VISIBLE);
                }

                // The first displayed reading is treated as the latest; for a pair, the second
                // value and the slash are shown, each value coloured by its own abnormal flag.
                FlowsheetReading reading = (FlowsheetReading) displayedReadings.get(0);
                lastReadingText.setTextColor(TrackMyHealthUtils.getTextColorFor(getContext(), reading.isAbnormal()));
                lastReadingText.setText(reading.formatValue(true, rowWithReadings.getDecimals()));
                if (reading instanceof FlowsheetTwoReadings) {
                    lastReadingSlash.setVisibility(View.VISIBLE);
                    lastReading2Text.setTextColor(TrackMyHealthUtils.getTextColorFor(getContext(), ((FlowsheetTwoReadings) reading).isSecondAbnormal()));
                    lastReading2Text.setText(((FlowsheetTwoReadings) reading).formatSecondValue(true, rowWithReadings.getDecimals()));
                    lastReading2Text.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills displayedReadings from primaryReadings, or for two-series rows merges it with
     * secondaryReadings; a reading taken before minDate ends the scan of its series, and
     * loadRowReadings passes null so every reading is kept.
     */
    private void buildDisplayedReadings(Date minDate) {
        displayedReadings.clear();
        // The dummy reading fills the empty side of a pair when only one series has a reading at a
        // given time.
        final DummyReading dummyReading = new DummyReading(getString(R.string.wp_flowsheet_dummy_reading));
        if (hasSecondRow) {
            FlowsheetReading reading1;
            FlowsheetReading reading2;
            int size1 = primaryReadings.size();
            int size2 = secondaryReadings.size();

            // A series with no readings starts out stopped, so the loop drains the other one at
            // once; if both are empty the loop never runs.
            boolean stop1 = size1 == 0;
            boolean stop2 = size2 == 0;

            long readingTime1;
            long readingTime2;

            int i = 0, j = 0;
            // Each step emits the later of the two current readings paired with the dummy, and
            // equal times as one pair; with primary times 10, 8 and secondary 9, 8 this yields
            // (10, dummy), (dummy, 9), (8, 8).
            while (!stop1 || !stop2) {
                // Once the primary series is done, the rest of the secondary series is copied from
                // index j until a reading falls before minDate.
                if (stop1) {
                    for (; j < size2; j++) {
                        reading2 = (FlowsheetReading) secondaryReadings.get(j);
                        if (minDate != null && reading2.getTakenTime().before(minDate)) {
                            break;
                        }
                        displayedReadings.add(new FlowsheetTwoReadings(dummyReading, reading2));
                        hasAbnormalValues |= reading2.isAbnormal();
                    }
                    break;
                }
                if (stop2) {
                    for (; i < size1; i++) {
                        reading1 = (FlowsheetReading) primaryReadings.get(i);
                        if (minDate != null && reading1.getTakenTime().before(minDate)) {
                            break;
                        }
                        displayedReadings.add(new FlowsheetTwoReadings(reading1, dummyReading));
                        hasAbnormalValues |= reading1.isAbnormal();
                    }
                    break;
                }

                // Both series still have readings here, so i and j are valid indices.
                reading1 = (FlowsheetReading) primaryReadings.get(i);
                reading2 = (FlowsheetReading) secondaryReadings.get(j);
                readingTime1 = reading1.getTakenTime().getTime();
                readingTime2 = reading2.getTakenTime().getTime();
                // Reaching minDate in one series stops only that series; the other is then drained
                // by the branches above.
                if (readingTime1 > readingTime2) {
                    if (minDate != null && reading1.getTakenTime().before(minDate)) {
                        stop1 = true;
                    } else {
                        displayedReadings.add(new FlowsheetTwoReadings(reading1, dummyReading));
                        i++;
                        stop1 = i == size1;
                    }
                } else if (readingTime1 < readingTime2) {
                    if (minDate != null && reading2.getTakenTime().before(minDate)) {
                        stop2 = true;
                    } else {
                        displayedReadings.add(new FlowsheetTwoReadings(dummyReading, reading2));
                        j++;
                        stop2 = j == size2;
                    }
                } else {
                    // Both readings share one time, so a single cutoff check decides and stops
                    // both series.
                    if (minDate != null && reading1.getTakenTime().before(minDate)) {
                        stop1 = true;
                        stop2 = true;
                    } else {
                        displayedReadings.add(new FlowsheetTwoReadings(reading1, reading2));
                        i++;
                        stop1 = i == size1;
                        j++;
                        stop2 = j == size2;
                    }
                }
                //update abnormal indicator:
                hasAbnormalValues |= reading1.isAbnormal() || reading2.isAbnormal();
            }
        } else {
            // Single-series rows copy readings in list order until one falls before minDate.
            for (int i = 0; i < primaryReadings.size(); i++) {
                FlowsheetReading reading = (FlowsheetReading) primaryReadings.get(i);
                if (minDate != null && reading.getTakenTime().before(minDate)) {
                    break;
                }
                displayedReadings.add(reading);
                hasAbnormalValues |= reading.isAbnormal();
            }
        }

        updateAbnormalIndicator();
    }

    private void refreshReadings() {
        // The session row object is emptied and refilled from the episode's readings; the abnormal
        // flag is reset here and set again from the readings added below.
        rowWithReadings.clearReadings();
        hasAbnormalValues = false;
        if (rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
            ((FlowsheetTwoRowsWithReadings) rowWithReadings).clearSecondReadings();
        }
        List flowsheetReadings = SessionState.getFlowsheetReadings(flowsheet.getEpisodeId());
        //Add new readings
        for (int i = flowsheetReadings.size() - 1; i >= 0; i--) {
            // The session list is walked from its end, so readings are added in reverse of session
            // order. A reading whose row ID matches the label goes to the first series; others may
            // join an insulin row as height or weight, or a two-series row when they match its
            // second label.
            FlowsheetReading reading = (FlowsheetReading) flowsheetReadings.get(i);
            if (!reading.getRowId().equals(rowWithReadings.getLabel())) {
                // Insulin rows also take height and weight readings into their first series even
                // though their row ID differs.
                if (rowWithReadings instanceof FlowsheetInsulinRowWithReadings
                        && (reading.isHeight() || reading.isWeight())) {
                    rowWithReadings.addReading(reading);
                    hasAbnormalValues |= reading.isAbnormal();
                    continue;
                }
                if (rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
                    if (reading.getRowId().equals(((FlowsheetTwoRowsWithReadings) rowWithReadings).getSecondLabel())) {
                        ((FlowsheetTwoRowsWithReadings) rowWithReadings).addSecondReading(reading);
                        // On a two-row row, a reading that matches the second label feeds the
                        // abnormal flag.
                        hasAbnormalValues |= reading.isAbnormal();
                        if (reading instanceof FlowsheetTwoReadings) {
                            hasAbnormalValues |= ((FlowsheetTwoReadings) reading).isSecondAbnormal();
                        }
                    }
                }
            } else {
                rowWithReadings.addReading(reading);
                hasAbnormalValues |= reading.isAbnormal();
            }
        }

        updateAbnormalIndicator();
    }

    /**
     * Builds and assign an adapter for current flowsheet readings, aggregated in month sections.
     */
    private void refreshAdapter() {
        List finalList = new ArrayList<>();
        Date lastMonthSectionHeader = null;

        // Inserts a month header before the first reading of each month, relying on
        // displayedReadings being in date order. A paired reading with no taken time falls back to
        // its second reading's taken time, and that date is written back so later time lookups find it.
        for (FlowsheetReading reading : (List<FlowsheetReading>) displayedReadings) {
            Date takenDate = reading.getTakenTime();
            if (takenDate == null && reading instanceof FlowsheetTwoReadings) {
                takenDate = ((FlowsheetTwoReadings) reading).getSecondTakenTime();
                reading.setTakenTime(takenDate);
            }
            // Each header carries the date of the first reading of its month; countSections uses
            // the same month test, so touch scroll positions line up with these headers.
            if (lastMonthSectionHeader == null || !DateUtil.isSameMonth(lastMonthSectionHeader, takenDate)) {
                finalList.add(new FlowsheetReadingSectionHeader(takenDate));
                lastMonthSectionHeader = takenDate;
            }

            finalList.add(reading);
        }

        // The adapter gets this fragment, the flowsheet and the row together with the mixed list
        // of headers and readings.
        readingsAdapter = new FlowsheetReadingsAdapter(this, flowsheet, rowWithReadings, finalList);
        readingsRecyclerView.setAdapter(readingsAdapter);
    }

    private void showAddReadingsScreen() {
        // Day-entry flowsheets ask for a date first: tablets are held in portrait and the default
        // locale is switched to the formatter locale while the picker is up. openReadingsOn and
        // restoreDefaultLocale set the orientation back to sensor, and restoreDefaultLocale also
        // restores defaultLocale.
        if (flowsheet.isDayEntryMode()) {
            if (DeviceUtil.isTablet(getContext())) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            Locale.setDefault(LocaleUtil.getFormatterJavaLocale());
            //ask for date and open AddReadings screen on the selected day
            DatePickerFragment datePickerFragment = new DatePickerFragment(-1, -1, -1, DatePickerFragment.AllowedDateType.Past, null);
            datePickerFragment.setTitle(flowsheet.getName());
            datePickerFragment.setMessage(getString(R.string.wp_flowsheet_select_date_instruction));
            datePickerFragment.setAcceptButton(getString(R.string.wp_flowsheet_select_date_for_add_readings));
            datePickerFragment.setRejectButton(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
            datePickerFragment.show(getChildFragmentManager(), "FlowsheetRowDetailFragment#launchAddReadings");
        } else {
            // Other flowsheets open the add screen directly; a RESULT_OK return starts the reload
            // in onActivityResult.
            Intent intent = AddFlowsheetReadingsActivity.createFlowsheetIntent(getContext(), flowsheet);
            this.startActivityForResult(intent, ADD_READINGS_REQUEST);
        }
    }

    /**
     * Based on timestamps, gets a reading index of a reading nearest to the x position on the screen.
     *
     * @param baseGraphView the instance of {@link GraphDataView}.
     * @param position      position on the screen.
     * @return -1 if no reading can be found, otherwise index of a reading.
     */
    private int findReadingIndexAt(GraphDataView baseGraphView, float position) {
        // An empty list, a graph view other than line, bar or insulin, and a touch outside the
        // plotted range all return -1, which the touch handler ignores.
        if (displayedReadings.isEmpty()) {
            return -1;
        }
        if (!(baseGraphView instanceof LineGraphView) && !(baseGraphView instanceof BarGraphView) && !(baseGraphView instanceof InsulinGraphView)) {
            return -1;
        }
        // The value from getValueAt is used as a fraction of the period, so only values strictly
        // between 0 and 1 are used.
        double graphValue = baseGraphView.getValueAt(position);
        if (graphValue <= 0 || graphValue >= 1) {
            return -1;
        }

        long rangeTimestamp = period.getEndDate().getTime() - period.getStartDate().getTime();
        // The fraction maps linearly onto the period: for a seven-day week, 0.5 gives the start
        // time plus three and a half days, rounded to the millisecond.
        long timestampPosition = period.getStartDate().getTime() + Math.round(rangeTimestamp * graphValue);
        // The period's tick units decide how coarsely two times count as the same in the search.
        int[] timeUnits = getGraphTimeUnits();

        int readingIndex = binarySearchReading(displayedReadings, 0, displayedReadings.size(), timestampPosition, timeUnits);
        // The search may land inside a run of readings in the same truncated unit; stepping back
        // to the lowest index in that run picks the first one listed.
        while (readingIndex > 0) {
            if (!DateUtil.isSameTruncated(((FlowsheetReading) displayedReadings.get(readingIndex)).getTakenTime(), ((FlowsheetReading) displayedReadings.get(readingIndex - 1)).getTakenTime(), timeUnits)) {
                break;
            }
            readingIndex--;
        }

        return readingIndex;
    }

    /**
     * Recursive search over the half-open index range low to high, with later readings at lower
     * indices. A one-element range compares that reading with the one at index high and returns
     * whichever taken time, or second taken time for pairs, is nearer. In larger ranges, a middle
     * reading in the same truncated unit as the target returns at once; otherwise the search goes
     * left when the target is later than the middle reading and right when it is earlier.
     */
    private int binarySearchReading(List readings, int low, int high, long timestampPosition, int[] timeUnits) {
        int mid = (low + high) / 2;
        // An empty range arises only after stepping right of mid in a two-element range, and then
        // returns that mid, which is high - 1.
        if (mid == high) {
            return mid - 1;
        }
        final FlowsheetReading midReading = (FlowsheetReading) readings.get(mid);
        boolean midBefore = true;
        long minDiff = Long.MAX_VALUE;
        Date takenDate = midReading.getTakenTime();
        if (mid == low) {
            // With no neighbour past the end of the list, the single reading is the answer.
            if (high >= readings.size()) {
                return mid;
            }
            if (takenDate != null) {
                minDiff = Math.abs(takenDate.getTime() - timestampPosition);
            }
            if (midReading instanceof FlowsheetTwoReadings) {
                final Date date = ((FlowsheetTwoReadings) midReading).getSecondTakenTime();
                if (date != null) {
                    long diff = Math.abs(date.getTime() - timestampPosition);
                    if (diff < minDiff) {
                        minDiff = diff;
                    }
                }
            }
            // The neighbour wins only when one of its times is strictly nearer than the nearest
            // time of the reading at mid.
            final FlowsheetReading highReading = (FlowsheetReading) readings.get(high);
            takenDate = highReading.getTakenTime();
            if (takenDate != null) {
                long diff = Math.abs(takenDate.getTime() - timestampPosition);
                if (diff < minDiff) {
                    mid = high;
                    minDiff = diff;
                }
            }
            if (highReading instanceof FlowsheetTwoReadings) {
                final Date date = ((FlowsheetTwoReadings) highReading).getSecondTakenTime();
                if (date != null) {
                    long diff = Math.abs(date.getTime() - timestampPosition);
                    if (diff < minDiff) {
                        return high;
                    }
                }
            }
            return mid;
        } else {
            // Target time as a Date, for the truncated comparisons below.
            final Date takenTimestamp = new Date(timestampPosition);
            if (takenDate != null) {
                if (DateUtil.isSameTruncated(takenDate, takenTimestamp, timeUnits)) {
                    return mid;
                } else if (timestampPosition <= takenDate.getTime()) {
                    midBefore = false;
                }
            }
            // For pairs, the second taken time has the last word: a target later than it sends the
            // search left even if the first time pointed right.
            final Date date = midReading instanceof FlowsheetTwoReadings ? ((FlowsheetTwoReadings) midReading).getSecondTakenTime() : null;
            if (date != null) {
                if (DateUtil.isSameTruncated(date, takenTimestamp, timeUnits)) {
                    return mid;
                } else if (timestampPosition > date.getTime()) {
                    return binarySearchReading(readings, low, mid, timestampPosition, timeUnits);
                }
            } else if (midBefore) {
                return binarySearchReading(readings, low, mid, timestampPosition, timeUnits);
            }
        }
        return binarySearchReading(readings, mid + 1, high, timestampPosition, timeUnits);
    }

    /**
     * Maps the period to the tick units used for truncated time comparisons in the touch search;
     * week and month share one set, and any other period gets an empty array.
     */
    int[] getGraphTimeUnits() {
        switch (period) {
            case DAY:
                return FlowsheetGraphs.getTickHours("2");
            case WEEK:
            case MONTH:
                return FlowsheetGraphs.getTickHours("3");
            case YEAR:
                return FlowsheetGraphs.getTickHours("5");
            default:
                return new int[]{};
        }
    }

    /**
     * Counts the month headers that refreshAdapter puts at or before pos: one for the first
     * reading plus one per month change walking back from pos to 0; with readings 0 and 1 in March
     * and 2 in February, pos 2 gives 2.
     */
    private int countSections(List readings, int pos) {
        if (readings == null || readings.size() == 0) {
            return 0;
        }

        // Starts at 1 because a non-empty list always opens with a header.
        int count = 1;
        Date lastSectionHeader = null;
        while (pos >= 0) {
            Date date = ((FlowsheetReading) readings.get(pos)).getTakenTime();
            if (lastSectionHeader != null && !DateUtil.isSameMonth(lastSectionHeader, date)) {
                count++;
            }
            pos--;
            lastSectionHeader = date;
        }

        return count;
    }

    /**
     * Undoes showAddReadingsScreen's changes: tablets return to sensor orientation and the process
     * default locale goes back to the one saved in onCreate.
     */
    public void restoreDefaultLocale() {
        if (DeviceUtil.isTablet(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        Locale.setDefault(defaultLocale);
    }

    /**
     * Releases the tablet portrait lock and starts the add-readings activity for the chosen date.
     */
    public void openReadingsOn(Date date) {
        if (DeviceUtil.isTablet(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        TrackMyHealthUtils.startAddReadingsActivity(this, flowsheet, date);
    }

    /**
     * Sets a new data range and refreshes the layout and graph.
     *
     * @param range The range of data to show: day, week, month, year.
     */
    public void setPeriod(DayWeekMonthYear range) {
        period = range;
        // The saved position depends on isRtl, matching how onCreate reads it back.
        TrackMyHealthUtils.saveRangePosition(range.getPosition(isRtl));
        updateLayoutForOrientation();
        // In the wide layout the selector is hidden, yet its tab is still moved to the new range.
        if (DeviceUtil.isTablet(getContext()) && isLandscape && dayWeekMonthYearFragment != null && dayWeekMonthYearFragment.isAdded()) {
            dayWeekMonthYearFragment.selectTab(range.getPosition(isRtl));
        }
        // Any range change sets the hosting activity's result to OK.
        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add-readings return reloads: refreshReadings refills the session row,
        // loadRowReadings rebuilds the displayed list from it, and then the graph and adapter are
        // redrawn.
        if (requestCode == ADD_READINGS_REQUEST && resultCode == Activity.RESULT_OK) {
            refreshReadings();
            loadRowReadings();
            getActivity().setResult(Activity.RESULT_OK);

            // When the row has no readings left, the hosting activity is finished.
            if (displayedReadings.isEmpty()) {
                getActivity().finish();
            }

            updateGraph(period);
            refreshAdapter();
        }
    }
}
