/*
 * Shows a horizontal strip of days with the appointment slots for the selected day below it, and
 * opens a slot for review when it is tapped. onCreate reads the extras written by createIntent,
 * limits the strip to 180 days and builds one SlotsLoader. onInitialize then sets up the date
 * RecyclerView and the slot ListView. Each selection, whether by touch, the month buttons or
 * onNoContent, goes through selectDate, which resets the counters and calls loadSlotsForDate.
 * Results come back through SlotDateListener into onContentReady. That method fills the list from
 * the first day loaded, then preloads the days that follow and, while autoScroll is set, moves
 * forward past Unavailable days. slotDates is kept across configuration changes through
 * getRetainedState and onRetainedState.
 */
package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.ValueCallback2;
import epic.mychart.android.library.custominterfaces.ViewEventListener;
import epic.mychart.android.library.customobjects.StatementListAdapter;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class SlotsViewActivity extends TitledMyChartActivity {

    private static final String positionKey = null;
    private SlotDateAdapter dateAdapter;
    private SlotListAdapter slotItemAdapter;

    /**
     * Day i of the strip is this date plus i days.
     */
    private Date startDate;

    /**
     * True when the requested range is longer than the 180 days shown. Only then does the scroll
     * listener show the more-dates snackbar.
     */
    private boolean moreDatesAvailable;
    /**
     * Holds one entry per day. Its indexes match dateAdapter positions, and setupDateList fills it
     * only when nothing was restored.
     */
    private final ArrayList<SlotDate> slotDates = new ArrayList<SlotDate>();
    /**
     * Backs slotItemAdapter. Only the first onContentReady after a selection replaces its
     * contents.
     */
    private final ArrayList<Slot> slots = new ArrayList<Slot>();
    /**
     * While true, a day that loads as Unavailable makes onContentReady select the next day.
     * onCreate sets it, and a user tap or the first day that is not Unavailable clears it.
     */
    private boolean autoScroll = false;
    /**
     * Counts the days handled by onContentReady since the last selectDate, and is also the offset
     * of the next day to preload. For example, with selectedIndex 10 and loadCount 3 the next load
     * is index 13.
     */
    private int loadCount = 0;
    /**
     * Counts how many of those days had appointments. Preloading stops at 7 of them or after 21
     * days.
     */
    private int nonEmptyCount = 0;
    private int pendingScrollPosition = -1;
    /**
     * Set to false while a tap or a month button is handling a selection. This keeps
     * onScrollStateChanged from showing the snackbar.
     */
    private boolean navigationEnabled = true;

    private ImageView nextMonthButton;
    private ImageView previousMonthButton;
    /**
     * Starts at 0. It is also the base index that preload offsets are added to.
     */
    private int selectedIndex = 0;
    private View loadingView;

    private View slotList;
    private View emptyView;

    private RecyclerView dateRecycler;

    /**
     * Number of days in the strip, at most 180.
     */
    private long dayCount;
    /**
     * Set to -1 when the intent has no reason index extra.
     */
    private long reasonIndex;
    private Provider provider;
    private HashMap providerIds;
    private LinearLayoutManager layoutManager;
    private ScheduleStartActivity.Origin origin;

    /**
     * One loader serves both the selected day and the preloaded days. setSlotDate picks the day it
     * works on, and onContentReady reads that same day back through getSlotDate.
     */
    private SlotsLoader slotLoader;


    // Updates the month title shown next to the scrolling calendar.
    private void updateMonthLabel(final int firstVisibleIndex, final int lastVisibleIndex) {
        // Requires slotDates to be non-empty. It reads the month and year of the strip's first
        // day, the month of its last day, and the month and year of the first visible day.
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(slotDates.get(0).getDate());
        int firstMonth = calendar.get(Calendar.MONTH);
        int firstYear = calendar.get(Calendar.YEAR);
        calendar.setTime(slotDates.get(slotDates.size() - 1).getDate());
        int lastMonth = calendar.get(Calendar.MONTH);

        calendar.setTime(slotDates.get(firstVisibleIndex).getDate());
        int currentCalendarMonth = calendar.get(Calendar.MONTH);
        int currentCalendarYear = calendar.get(Calendar.YEAR);

        TextView monthText = findViewById(R.id.SlotsView_MonthText);


        IPETheme theme = ContextProvider.getCurrentTheme();
        if ( theme != null ) {
            monthText.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        // The previous button is hidden when the first visible day is in the strip's first month
        // and year. The next button is hidden when that day is in the last day's month or the last
        // day is visible.
        if (currentCalendarMonth == firstMonth && currentCalendarYear == firstYear) {
            previousMonthButton.setVisibility(View.INVISIBLE);
            previousMonthButton.setEnabled(false);
        } else {
            previousMonthButton.setVisibility(View.VISIBLE);
            previousMonthButton.setEnabled(true);
        }
        if (currentCalendarMonth == lastMonth || lastVisibleIndex == (slotDates.size() - 1)) {
            nextMonthButton.setVisibility(View.INVISIBLE);
            nextMonthButton.setEnabled(false);
        } else {
            nextMonthButton.setVisibility(View.VISIBLE);
            nextMonthButton.setEnabled(true);
        }

        // A lastVisibleIndex below zero means no visible item was reported, so only one month name
        // is shown. Otherwise, if the last visible day falls in another month, the label becomes
        // two names joined by a slash, such as "March/April", and the previous button is shown
        // again once the first visible index is past 0.
        String monthName = DateUtil.formatWithPattern(calendar.getTime(), "MMMM");
        if (lastVisibleIndex < 0) {
            monthText.setText(monthName);
        } else {
            calendar.setTime(slotDates.get(lastVisibleIndex).getDate());
            if (currentCalendarMonth != calendar.get(Calendar.MONTH)) {
                monthName = monthName + "/" + DateUtil.formatWithPattern(calendar.getTime(), "MMMM");
                if (firstVisibleIndex > 0) {
                    previousMonthButton.setVisibility(View.VISIBLE);
                    previousMonthButton.setEnabled(true);
                }
            }
            monthText.setText(monthName);
        }
    }

    private void loadSlotsForDate(int index, SlotDate slotDate) {
        // An index outside the strip, such as a preload past the last day, only reveals the list
        // and hides the spinner.
        if( index < dateAdapter.getItemCount() && index >= 0) {
            if (slotDate == null) {
                slotDate = dateAdapter.getSlotDate(index);
            }
            // Points the shared loader at this day before loading, because onContentReady reads
            // the day back from the loader.
            slotLoader.setSlotDate(slotDate);

            // An Unknown day starts a load whose result comes through SlotDateListener. A day that
            // has already loaded goes straight to onContentReady. A day still Loading is left to
            // its pending callback.
            if (slotDate.getStatus() == SlotDate.SlotStatus.Unknown) {
                slotDate.setStatus(SlotDate.SlotStatus.Loading);
                slotLoader.load(this, new SlotDateListener());
            } else if (slotDate.getStatus() != SlotDate.SlotStatus.Loading) {
                onContentReady();
            }
        }
        else {
            slotList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    public static Intent createIntent(Context context,
                                      HashMap providerIds,
                                      Date startDate,
                                      Date endDate,
                                      long reasonIndex,
                                      Provider provider,
                                      ScheduleStartActivity.Origin origin) {
        // Each extra key is this class's name plus a suffix. onCreate reads the extras back with
        // the same keys.
        Intent intent = new Intent(context, SlotsViewActivity.class);
        intent.putExtra(SlotsViewActivity.class.getName() + ".intent_extra_provider_ids",
                providerIds);
        intent.putExtra(SlotsViewActivity.class.getName() + ".intent_extra_start_date", startDate);
        intent.putExtra(SlotsViewActivity.class.getName() + ".intent_extra_end_date", endDate);
        intent.putExtra(SlotsViewActivity.class.getName() + ".intent_extra_reason_index",
                reasonIndex);
        intent.putExtra(SlotsViewActivity.class.getName() + ".intent_extra_provider", provider);
        intent.putExtra(SlotsViewActivity.class.getName() + ".EXTRA_ORIGIN", origin);

        return intent;
    }

    /**
     * calendarMonth is a Calendar.MONTH value. dateAdapter.getDateOffset turns it into a strip
     * index.
     */
    private void scrollToMonth(Integer calendarMonth) {
        int dateIndex = dateAdapter.getDateOffset(calendarMonth);
        // Snaps the first fully visible cell to the left edge, so the pixel distance below is
        // measured from a known position.
        final int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        layoutManager.scrollToPositionWithOffset(position, 0);
        if (position <= dateIndex) {
            // Scroll by the width of the date cells between the two positions.
            int jumpDistance = (dateIndex - position) * dateRecycler.getChildAt(0).getWidth();
            // The distance assumes every cell is as wide as the first child. For example, moving
            // from position 5 to 35 with 120-pixel cells scrolls 3600 pixels.
            dateRecycler.smoothScrollBy(jumpDistance, 0);
            selectDate(dateIndex, false);
        } else {
            // When the target is behind the current position, the scroll goes by position instead
            // of by pixels.
            dateRecycler.smoothScrollToPosition(dateIndex);
            selectDate(dateIndex, false);
        }
    }

    /**
     * Selecting the index that is already selected does nothing unless force is set.
     */
    private void selectDate(int index, boolean force) {
        if( index < dateAdapter.getItemCount() && index >= 0) {
            SlotDate slotDate = dateAdapter.getSlotDate(index);
            if (selectedIndex == index && !force) {
                return;
            }

            // A manual selection clears the highlighted slot row. Forced and auto-scroll
            // selections leave it as it is.
            if (!force && !autoScroll) {
                slotItemAdapter.setSelectedPosition(-1);
            }
            // Clears the preload counters and cancels the shared loader before it is pointed at
            // the new day.
            loadCount = 0;
            nonEmptyCount = 0;
            selectedIndex = index;
            slotLoader.cancel();

            dateAdapter.setSelectedPosition(index);
            if (slotDates.get(index) != null) {
                ((TextView) emptyView).setText(getString(R.string.wp_slotsview_empty_with_date, DateUtil.formatDateType(this, slotDates.get(index).getDate(), DateUtil.DateFormatType.DATE)));
            }

            // Shows only the spinner until onContentReady reveals the list for this day.
            slotList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            loadSlotsForDate(index, slotDate);
            dateAdapter.notifyDataSetChanged();
        }
        else {
            slotList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    private void setupDateList() {
        // Builds dayCount consecutive days only when no retained list was restored.
        if (slotDates.isEmpty()) {
            for (int i = 0; i < dayCount; ++i) {
                SlotDate slotDate = new SlotDate(DateUtil.addDays(startDate, i));
                slotDates.add(slotDate);
            }
        }

        // Created once here and shown from the scroll listener each time the strip comes to rest
        // at its end.
        Snackbar snackbar = Snackbar.make(slotList, R.string.wp_more_scheduling_dates, Snackbar.LENGTH_SHORT);

        dateRecycler = (RecyclerView)findViewById(R.id.SlotsView_dateRecycle);
        dateRecycler.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        dateRecycler.setLayoutManager(layoutManager);
        dateAdapter = new SlotDateAdapter(this, slotDates);
        dateRecycler.setAdapter(dateAdapter);

        // Used to show 6 months can only be fetched
        dateRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Shows the hint only for ranges longer than 180 days, only when scrolling has
                // stopped, and not while a button or tap is moving the strip.
                if (moreDatesAvailable && navigationEnabled && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!dateRecycler.canScrollHorizontally(1)) {
                        // Last view is visible. We want to show they can keep looking at other dates.
                        snackbar.show();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Keeps the month label and the arrow buttons in step with every scroll movement.
                updateMonthLabel(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
            }
        });

        dateRecycler.addOnItemTouchListener(new StatementListAdapter(this, dateRecycler, new ViewEventListener() {
            @Override
            public void onViewAttached(View v, int position) {
                // A tap stops moving forward past empty days, and navigationEnabled is false only
                // while the selection runs.
                autoScroll = false; // Disable auto scroll when a user selects a date
                navigationEnabled = false;
                selectDate(position, false);
                navigationEnabled = true;
            }

            @Override
            public void onViewUpdated(View v, int position) {
            }

            @Override
            public void onViewDetached(View v, int position) {
            }

        }));

        // Clear any pending scroll position restored from the saved state.
        if(pendingScrollPosition >= 0) {
            // Resets the value restored from the saved state so it is handled only once.
            pendingScrollPosition = -1;
            layoutManager.scrollToPositionWithOffset(-1, 0);
        }
    }

    private void setupSlotList() {
        // The list stays hidden until the first day loads. Once the list is shown, the ListView
        // displays emptyView in its place whenever the adapter is empty.
        slotItemAdapter = new SlotListAdapter(this, slots);
        ListView listView = (ListView)slotList;
        listView.setAdapter(slotItemAdapter);
        listView.setVisibility(View.GONE);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                slotItemAdapter.setSelectedPosition(position);
                Slot slot = (Slot) slotItemAdapter.getItem(position);
                // FLAG_ACTIVITY_FORWARD_RESULT passes any result from the review screen back to
                // whoever started this activity.
                Intent intent = SlotReviewActivity.createIntent(SlotsViewActivity.this, slot, reasonIndex, providerIds, origin);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
            }
        });
        slotList.setNestedScrollingEnabled(true);
        slotList.startNestedScroll(View.SCROLL_AXIS_NONE);
    }

    @Override
    protected void onContentReady() {
        // Runs once for each day handled. For example, with selectedIndex 10 the first call fills
        // the list from day 10, then days 11, 12 and on are preloaded until 7 of them had
        // appointments or 21 days (indexes 10 to 30) are done.
        SlotDate slotDate = slotLoader.getSlotDate();
        if (loadCount == 0) {
            slots.clear();
            // Only the selected day's appointments are listed. Preloaded days only update their
            // own SlotDate.
            slots.addAll(slotDate.getAppointments());
            slotItemAdapter.notifyDataSetChanged();
        }
        ++loadCount;

        if (!slotDate.getAppointments().isEmpty()) {
            // While moving forward past empty days, the strip scrolls to the first day that has
            // appointments.
            if (autoScroll && nonEmptyCount == 0) {
                dateRecycler.smoothScrollToPosition(selectedIndex);
            }
            ++nonEmptyCount;
        }

        if (slotDate.getStatus() == SlotDate.SlotStatus.Unavailable && autoScroll) {
            // selectDate resets the counters, so the list is refilled from the next day. An index
            // past the end stops there and shows the list.
            selectDate(selectedIndex + 1, false);
        } else {
            autoScroll = false;
            slotList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // Check if we should load more slots
            if (nonEmptyCount < 7 && loadCount < 21) {
                loadSlotsForDate(selectedIndex + loadCount, null);
            }
        }

        dateAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {
        // Restore the selected date and the scroll position
        selectedIndex = savedInstanceState.getInt("bundle.selected_date");
        // positionKey is passed to getInt as it stands.
        pendingScrollPosition = savedInstanceState.getInt(positionKey);
    }

    @Override
    protected boolean onRetainedState(Object config) {
        // Restore SlotDates
        if (config != null && !((Collection<SlotDate>)config).isEmpty()) {
            slotDates.clear();
            slotDates.addAll((Collection<SlotDate>)config);
            slotLoader.setSlotDate(slotDates.get(selectedIndex));
        }
        return !slotDates.isEmpty();
    }


    @Override
    protected void onNoContent() {
        // force is needed because selectedIndex already equals the index on first start (0), and
        // without it selectDate would return before loading.
        selectDate(selectedIndex, true);
    }

    @Override
    protected boolean isContentReady() { return false; }

    @Override
    protected Object getRetainedState() { return slotDates; }

    // Needs to be layout resource ids
    @Override
    protected int getLayoutResId() {
        return R.layout.wp_sch_slots_view;
    }

    @Override
    protected boolean hasRequiredData() { return false; }


    // Button clicks
    // Go to the next month
    public void nextMonth(View v) {
        // Scrolls to the month after the first fully visible day. It does nothing when that day is
        // already in the last day's month or the last day is fully visible. When no cell is fully
        // visible it uses day 0.
        navigationEnabled = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(slotDates.get(slotDates.size() - 1).getDate());
        int monthLimit = calendar.get(Calendar.MONTH);

        SlotDate slotDate;

        if(layoutManager.findFirstCompletelyVisibleItemPosition() >= 0) {
            slotDate = slotDates.get(layoutManager.findFirstCompletelyVisibleItemPosition());
        }
        else {
            slotDate = slotDates.get(0);
        }
        calendar.setTime(slotDate.getDate());
        int firstVisibleMonth = calendar.get(Calendar.MONTH);
        if (firstVisibleMonth != monthLimit && layoutManager.findLastCompletelyVisibleItemPosition() != (slotDates.size() - 1)) {
            scrollToMonth(firstVisibleMonth + 1);
        }

        navigationEnabled = true;
    }

    private class SlotDateListener implements ValueCallback2 {
        @Override
        public void accept(Object value) {
            // The loaded value is ignored apart from the cast. onContentReady reads the day from
            // slotLoader instead.
            onSlotDateLoaded((SlotDate)value);
        }
    }

    @Override
    protected void onSaveContent(Bundle outState) {
        // Save the selected date and the scroll position
        outState.putInt("bundle.selected_date", selectedIndex);
        outState.putInt(positionKey, layoutManager.findFirstVisibleItemPosition());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The extras are read before super.onCreate, so these fields are set before any base-class
        // callback that runs during it.
        providerIds = (HashMap)intent.getSerializableExtra(
                SlotsViewActivity.class.getName() + ".intent_extra_provider_ids");
        startDate = (Date)intent.getSerializableExtra(
                SlotsViewActivity.class.getName() + ".intent_extra_start_date");
        Date endDate = (Date)intent.getSerializableExtra(
                SlotsViewActivity.class.getName() + ".intent_extra_end_date");
        reasonIndex = intent.getLongExtra(
                SlotsViewActivity.class.getName() + ".intent_extra_reason_index", -1);
        provider = intent.getParcelableExtra(
                SlotsViewActivity.class.getName() + ".intent_extra_provider");
        origin = (ScheduleStartActivity.Origin)intent.getSerializableExtra(
                SlotsViewActivity.class.getName()+ ".EXTRA_ORIGIN");


        slotLoader = new SlotsLoader(reasonIndex, null, false, providerIds);
        // A 200-day range, for example, gives a strip of 180 days, and the second call with no
        // practical limit then sets moreDatesAvailable.
        dayCount = DateUtil.daysBetweenLimited(startDate, endDate, 180);
        if (DateUtil.daysBetweenLimited(startDate, endDate, Integer.MAX_VALUE) > 180) {
            moreDatesAvailable = true;
        }
        // The first load moves forward past Unavailable days until it finds one that is not.
        autoScroll = true;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A -1 from the layout manager is raised to 0 because updateMonthLabel indexes slotDates
        // with the first value.
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position < 0) {
            position = 0;
        }
        updateMonthLabel(position, layoutManager.findLastVisibleItemPosition());
    }

    // Go to the previous month
    public void previousMonth(View v) {
        // If the visible days span two months, it scrolls to the earlier one. If they are all in
        // one month, it scrolls to the month before. For example, days from March 28 to April 5 go
        // to March, and days that are all in April also go to March.
        navigationEnabled = false;
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(slotDates.get(0).getDate());
        int monthLimit = calendar.get(Calendar.MONTH);
        int yearLimit = calendar.get(Calendar.YEAR);

        SlotDate slotDate;
        if(layoutManager.findFirstVisibleItemPosition() >= 0) {
            slotDate = slotDates.get(layoutManager.findFirstVisibleItemPosition());
        }
        else {
            slotDate = slotDates.get(0);
        }
        calendar.setTime(slotDate.getDate());
        int firstVisibleMonth = calendar.get(Calendar.MONTH);
        int firstVisibleYear = calendar.get(Calendar.YEAR);

        if(layoutManager.findLastVisibleItemPosition() >= 0) {
            slotDate = slotDates.get(layoutManager.findLastVisibleItemPosition());
        }
        else {
            slotDate = slotDates.get(0);
        }
        calendar.setTime(slotDate.getDate());
        int lastVisibleMonth = calendar.get(Calendar.MONTH);

        // Don't try to go to a month less than the first available
        if (!(firstVisibleMonth == monthLimit && firstVisibleYear ==  yearLimit)) {
            scrollToMonth(firstVisibleMonth == lastVisibleMonth ? firstVisibleMonth - 1 : firstVisibleMonth);
        }


        navigationEnabled = true;
    }

    public void onSlotDateLoaded(SlotDate slotDate) {
        // The argument is not used. onContentReady reads the same day from the shared loader.
        onContentReady();
    }

    @Override
    protected void onInitialize() {
        setTitle(R.string.wp_slotsview_title);

        loadingView = findViewById(R.id.SlotsView_Loading);
        // Shows the spinner until the first day finishes loading.
        loadingView.setVisibility(View.VISIBLE);
        slotList = findViewById(R.id.SlotsView_SlotList);
        emptyView = findViewById(R.id.SlotsView_Empty);

        previousMonthButton = (ImageView) findViewById(R.id.SlotsView_PreviousMonth);
        UiUtil.tintWithThemeColor(this, previousMonthButton.getDrawable());

        nextMonthButton = (ImageView) findViewById(R.id.SlotsView_NextMonth);
        UiUtil.tintWithThemeColor(this, nextMonthButton.getDrawable());

        // Background color
        IPETheme theme = ContextProvider.getCurrentTheme();
        if ( theme != null ) {
            findViewById(R.id.SlotsView_Container).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The views above must be found first, because setupDateList builds its snackbar on
        // slotList and setupSlotList uses emptyView.
        setupDateList();
        setupSlotList();
    }
}
