package epic.mychart.android.library.trackmyhealth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.healthlinks.ExternalAccountInfo;
import epic.mychart.android.library.healthlinks.GoogleFitSyncJobManager;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A detail screen of a flowsheet showing all of the rows and reading for that flowsheet
 */
public class FlowsheetDetailFragment extends HostedFragment implements GraphView.TrendListener {
    /**
     * Bundle key for the parcelable Flowsheet read back in onCreate.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_FLOWSHEET";

    // Health Links is capable of auto signing the user in.
    private static final String EXTRA_HEALTH_LINKS_SHOULD_AUTO_SING_IN = "extras_health_links_should_auto_sign_in";

    // Number of reading pages loaded before giving up and showing the readings loaded so far
    private static final int MAX_LOAD_ATTEMPTS = 5;

    private NestedScrollView m_scrollView;
    private LinearLayout m_detailContainer;
    private View m_loadingView, m_detailRoot;
    private CoreButton m_addReadingsButton, m_manageConnectionsButton;

    private Flowsheet m_flowsheet;
    private Locale m_defaultLocale;
    private DayWeekMonthYearFragment m_dayWeekMonthYearFragment;
    private boolean m_isRightToLeft;
    private final AtomicBoolean m_initialLoadComplete = new AtomicBoolean(false);
    private boolean m_shouldAutoSignIn;

    private GoogleFitSyncJobManager m_healthLinksHelper;

    private int m_loadAttempts = 0;

    private final Map<String, FlowsheetRowWithReadings> m_rows = new HashMap<>();
    private final Map<String, View> m_cellViews = new HashMap<>();

    /**
     * Create a new instance of {@link FlowsheetDetailFragment} with the required {@link Bundle} arguments
     *
     * @param flowsheet        the flowsheet to display the detail of
     * @param shouldAutoSignIn whether or not Health Links should try to sign the user in
     * @return a new {@link FlowsheetDetailFragment}
     */
    public static FlowsheetDetailFragment newInstance(
            @NonNull Flowsheet flowsheet, boolean shouldAutoSignIn) {
        final FlowsheetDetailFragment result = new FlowsheetDetailFragment();
        final Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        args.putBoolean(EXTRA_HEALTH_LINKS_SHOULD_AUTO_SING_IN, shouldAutoSignIn);
        result.setArguments(args);
        return result;
    }

    /**
     * Restores the orientation and the default locale changed when the date picker was shown.
     */
    public void restoreLocale() {
        if (DeviceUtil.shouldLockOrientation(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Undoes the Locale.setDefault made in launchAddReadings; m_defaultLocale is captured in
        // onCreate.
        Locale.setDefault(m_defaultLocale);
    }

    /**
     * Opens the Add Readings page for a specific date.
     */
    public void openReadingsForDate(Date date) {
        TrackMyHealthUtils.startAddReadingsActivity(this, m_flowsheet, date);
    }

    /**
     * Saves the selected display range and rebinds the rows once the readings are loaded.
     *
     * @param range the selected range
     */
    public void onDayWeekMonthYearSelected(DayWeekMonthYear range) {
        TrackMyHealthUtils.saveRangePosition(range.getPosition(m_isRightToLeft));
        // Before the first load finishes the range is only saved; markDataLoaded later binds with
        // the saved position, so binding here would run against readings that are not loaded yet.
        if (!m_initialLoadComplete.get()) {
            return;
        }
        bindAllRows(range);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12345 is the request code used for both the row detail screen and the add readings
        // screen; either result rebinds the rows.
        if (requestCode == 12345) {
            if (resultCode == Activity.RESULT_OK) {
                // New readings added, update the displayed rows for the current display range.
                if (m_dayWeekMonthYearFragment != null && m_dayWeekMonthYearFragment.isAdded()) {
                    int savedPosition = TrackMyHealthUtils.getSavedRangePosition(m_isRightToLeft);
                    // Reselecting the saved tab makes the range fragment report the current range
                    // again.
                    m_dayWeekMonthYearFragment.selectTab(savedPosition);
                }
                // markDataLoaded binds all readings, then the saved range, from the readings in
                // the session.
                markDataLoaded();
            }
        } else if (requestCode == 1) {
            ExternalAccountInfo accountInfo = ExternalAccountInfo.getCurrent();
            if (accountInfo == null) return;

            if (resultCode == Activity.RESULT_OK) {
                // Check for connections that were edited, deleted, or connected to
                boolean reloadReadings = data.getBooleanExtra(
                        "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_RELOAD_READINGS", false);
                // A raw list is passed straight to setOtherConnections; null leaves the current
                // connections unchanged.
                ArrayList connections = data.getParcelableArrayListExtra(
                        "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_OTHER_CONNECTIONS");
                if (connections != null) {
                    accountInfo.setOtherConnections(connections);
                }
                //Set the new connection status if it changed
                int status = data.getIntExtra(
                        "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_CONNECTION_STATUS", 0);
                // Zero means no change; a positive status marks Google Fit connected with sync on,
                // a negative one marks it disconnected with sync off.
                if (status != 0) {
                    accountInfo.getLinkStatus().setDeviceLinked(status > 0);
                    accountInfo.getLinkStatus().setPatientLinked(status > 0);
                }
                //Change the button text in case the status changed
                m_manageConnectionsButton.setVisibility(View.GONE);
                m_manageConnectionsButton.setText(
                      TrackMyHealthUtils.getHealthLinksButtonText(getContext(),
                            m_healthLinksHelper.isCurrentAccount()));

                //Keep the button hidden while the readings reload
                if (!reloadReadings) {
                    m_manageConnectionsButton.setVisibility(View.VISIBLE);
                }

                //Reload all the readings of the page if the connections changed them
                if (reloadReadings) {
                    //Hide the content until the load is over
                    m_detailRoot.setVisibility(View.INVISIBLE);
                    m_addReadingsButton.setVisibility(View.GONE); //Wait for reload of reading to
                    // fix visibility
                    m_loadingView.setVisibility(View.VISIBLE);
                    // A reload fetches the full history again, from the minimum date to the end of
                    // today.
                    startLoadingReadings(DateUtil.getMinimumDate(), DateUtil.getEndOfDay(new Date()));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Extract the flowsheet passed to this fragment
        Bundle args = getArguments();
        if (args != null) {
            m_flowsheet = args.getParcelable(EXTRA_FLOWSHEET);
            // The auto sign-in flag defaults to false when missing from the arguments.
            m_shouldAutoSignIn = args.getBoolean(EXTRA_HEALTH_LINKS_SHOULD_AUTO_SING_IN, false);
            m_healthLinksHelper = new GoogleFitSyncJobManager(getContext());
        }
        m_defaultLocale = Locale.getDefault();
        // Stored once; range positions are saved and read using this flag for right-to-left
        // layouts.
        m_isRightToLeft = com.brivitra.patientengagement.core.utilities.LocaleUtil.isRightToLeft(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_fragment, container, false);
        m_detailRoot = view.findViewById(R.id.wp_flowsheet_detail_root);
        m_scrollView = (NestedScrollView) view.findViewById(R.id.wp_flowsheet_detail_scroll_view);
        m_detailContainer = (LinearLayout) view.findViewById(R.id.wp_flowsheet_detail_view);
        m_loadingView = view.findViewById(R.id.wp_loading_dialog);

        m_addReadingsButton = (CoreButton) view.findViewById(R.id.wp_add_readings);

        // Without add rights the button gets no click listener; it stays hidden because
        // showActionButtons makes it visible only when readings can be added.
        if (m_flowsheet.isEditable()) {
            m_addReadingsButton.setOnClickListener(this::onAddReadingsClick);
            m_addReadingsButton.setScrollView(m_scrollView);
        }
        m_addReadingsButton.setContentDescription(getString(
              R.string.wp_trackmyhealth_acc_add_readings_btn, m_flowsheet.getName()));

        m_manageConnectionsButton = (CoreButton) view.findViewById(R.id.wp_manage_connections);
        if (isHealthLinksConnected()) {
            m_manageConnectionsButton.setOnClickListener(this::onManageConnectionsClick);
            m_manageConnectionsButton.setScrollView(m_scrollView);
            m_manageConnectionsButton.setText(TrackMyHealthUtils.getHealthLinksButtonText(
                  getContext(),
                  m_healthLinksHelper.isCurrentAccount()));
        }

        setUpDayWeekMonthFragment();

        IPETheme theme = ContextProvider.getCurrentTheme();

        if (theme != null) {
            int colorBackground = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            view.setBackgroundColor(colorBackground);
        }

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // create the views for the detail screen
        buildRows();
        // Readings cached in the session for this flowsheet are reused; only a missing entry
        // starts a fetch.
        if (SessionState.getFlowsheetReadings(m_flowsheet.getEpisodeId()) == null) {
            startLoadingReadings(DateUtil.getMinimumDate(), DateUtil.getEndOfDay(new Date()));
        } else {
            showContent();
        }
    }

    /**
     * Creates the view for each row of this flowsheet and its corresponding {@link FlowsheetRowWithReadings} instance
     * and populates the {@link #m_rows} and {@link #m_cellViews} dictionaries.
     */
    private void buildRows() {
        // Checked once before any row is added, so the rows added below do not turn the flag on
        // partway through the loop.
        final boolean hasAdjustedRows = !SessionState.getAdjustedRows(m_flowsheet.getEpisodeId()).isEmpty();

        // create map of row ids to rows
        Map<String, FlowsheetRow> rowIdsToRows = new HashMap<>();
        final List<FlowsheetRow> flowsheetRows = m_flowsheet.getRows();
        for (FlowsheetRow row : flowsheetRows) {
            rowIdsToRows.put(row.getRowId(), row);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Only the cell views are cleared; m_rows entries are replaced by the put calls on the
        // same ids.
        m_cellViews.clear();
        // add the headers and cells of the appropriate rows using the groups from the flowsheet
        for (FlowsheetRowGroup group : m_flowsheet.getDisplayRowGroups()) {
            final boolean showsGroupHeaders = m_flowsheet.hasAdditionalRowGroups();
            if (showsGroupHeaders) {
                String headerName;
                if (group.isUnassigned()) {
                    headerName = getString(R.string.wp_flowsheet_naked_group);
                } else {
                    headerName = group.getName();
                }

                // add header
                TextView header = (TextView) inflater.inflate(R.layout.wp_section_header_view_holder, m_detailContainer, false);
                header.setText(headerName);
                IPETheme theme = ContextProvider.getCurrentTheme();
                if (theme != null) {
                    int colorHeaderText = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
                    header.setTextColor(colorHeaderText);
                }

                m_detailContainer.addView(header);

                // The adjusted rows are filled only when the session has none yet for this
                // flowsheet, so rebuilding the view does not add duplicates.
                if (!hasAdjustedRows) {
                    // Add the header row to the adjusted rows as well
                    SessionState.addAdjustedRow(m_flowsheet.getEpisodeId(), new DummyRowWithReadings(headerName));
                }
            }

            // add cells
            final List<String> groupRowIds = group.getRowIds();
            FlowsheetRowWithReadings rowWithReadings;
            // The pair slots are per group, so the systolic and diastolic rows, or the basal and
            // bolus rows, are merged only when both appear in the same group; a lone half gets no
            // cell.
            FlowsheetRowWithReadings systolic = null, diastolic = null, basalRow = null, bolusRow = null;
            for (String rowId : groupRowIds) {
                rowWithReadings = new FlowsheetRowWithReadings(rowIdsToRows.get(rowId));

                if (m_flowsheet.hasPairedReadingGroup() && (rowWithReadings.isBloodPressure() || rowWithReadings.isPulse())) {
                    //Collect systolic / diastolic
                    if (rowWithReadings.isBloodPressure()) {
                        systolic = rowWithReadings;
                    } else {
                        diastolic = rowWithReadings;
                    }

                    //Construct the combined row object to contain both
                    if (systolic != null && diastolic != null) {
                        rowWithReadings
                              = new FlowsheetTwoRowsWithReadings(
                              systolic, diastolic, "52885287",
                              getString(R.string.wp_flowsheet_blood_pressure));
                        m_rows.put(rowWithReadings.getRowId(), rowWithReadings);

                        View v = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, m_detailContainer, false);
                        m_cellViews.put(rowWithReadings.getRowId(), v);
                        m_detailContainer.addView(v);
                        if (!hasAdjustedRows) {
                            // Fill adjusted rows with rows known before we load reading data
                            SessionState.addAdjustedRow(m_flowsheet.getEpisodeId(), rowWithReadings);
                        }
                    }

                } else if (m_flowsheet.hasPairedInsulinGroup() && (rowWithReadings.isHeight()
                      || rowWithReadings.isWeight())) {
                    //Collect basal and bolus
                    if (rowWithReadings.isHeight()) {
                        basalRow = rowWithReadings;
                    } else {
                        bolusRow = rowWithReadings;
                    }

                    //Construct the combined row object to contain both
                    if (basalRow != null && bolusRow != null) {
                        rowWithReadings
                              = new FlowsheetInsulinRowWithReadings(
                              basalRow, bolusRow, getString(R.string.wp_trackmyhealth_insulin_delivery),
                              getString(R.string.wp_trackmyhealth_units));
                        m_rows.put(rowWithReadings.getRowId(), rowWithReadings);

                        View v = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, m_detailContainer, false);
                        m_cellViews.put(rowWithReadings.getRowId(), v);
                        m_detailContainer.addView(v);
                        if (!hasAdjustedRows) {
                            // Fill adjusted rows with rows known before we load reading data
                            SessionState.addAdjustedRow(m_flowsheet.getEpisodeId(), rowWithReadings);
                        }
                    }

                } else {
                    //Regular row
                    m_rows.put(rowWithReadings.getRowId(), rowWithReadings);
                    View v = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, m_detailContainer, false);
                    m_cellViews.put(rowWithReadings.getRowId(), v);
                    m_detailContainer.addView(v);

                    if (!hasAdjustedRows) {
                        // Fill adjusted rows with rows known before we load reading data
                        SessionState.addAdjustedRow(m_flowsheet.getEpisodeId(), rowWithReadings);
                    }
                }
            }
        }

        if (m_flowsheet.isEditable()
              || isHealthLinksConnected()) {
            //Add a "spacer" to the bottom of the page based on how many buttons are at the
            // bottom.
            addBottomSpacer();
        }
    }

    private void showActionButtons() {
        //Show the action buttons with the appropriate settings
        if (m_flowsheet.isEditable()) {
            m_addReadingsButton.setVisibility(View.VISIBLE);
        }

        if (isHealthLinksConnected()) {
            m_manageConnectionsButton.setVisibility(View.VISIBLE);
        }
    }

    private void showContent() {
        m_loadingView.setVisibility(View.GONE);

        showActionButtons();

        //Swap the progress wheel and the content
        m_detailRoot.setVisibility(View.VISIBLE);
        markDataLoaded();
    }

    private void markDataLoaded() {
        bindAllRows(null);
        // The flag is set after the bind, so a range selected while the first bind is running only
        // saves its position.
        m_initialLoadComplete.set(true);
    }

    /**
     * Starts loading all the pages of flowsheet readings for the given range.
     */
    private void startLoadingReadings(final Date rangeStart, final Date rangeEnd) {
        //Reset # of loading attempts
        m_loadAttempts = 0;
        loadReadingsPage(rangeStart, rangeEnd, new LinkedList<>());
    }

    /**
     * Loads a single page of readings for the flowsheet.
     * If this is the last page, show the content on screen
     * Otherwise, load the next page
     */
    private void loadReadingsPage(final Date rangeStart, final Date rangeEnd,
                                  final List<FlowsheetReading> readings) {
        // If we couldn't get all the reading after a few attempts, show only readings we got.
        if (hasExceededLoadAttempts()) {
            // Readings gathered so far are stored as a copy, and rangeEnd is the end of the page
            // that was not fetched, so the dialog names the date beyond which data is missing.
            SessionState.setFlowsheetReadings(m_flowsheet.getEpisodeId(), new ArrayList<>(readings));

            showContent();
            showIncompleteLoadDialog(rangeEnd);
            return;
        }

        // Get readings from server
        FlowsheetTasks.fetchReadings(m_flowsheet.getEpisodeId(), rangeStart, rangeEnd, new FlowsheetTasks.ReadingsCallback() {
            @Override
            public void onSuccess(GetReadingsResponse response) {
                //Add all the reading from this page to the bulk list we are building
                readings.addAll(0, response.getReadings());

                final Date newRangeEnd = response.getNextEndInstant();
                //If we have another page, load it. Otherwise, finish
                if (response.getHasMoreData() && newRangeEnd != null) {
                    // The start date stays fixed and only the end moves back to the server's next
                    // range end; a true hasMore with a null end is treated as the last page.
                    loadReadingsPage(rangeStart, newRangeEnd, readings);
                } else {
                    SessionState.setFlowsheetReadings(m_flowsheet.getEpisodeId(), new ArrayList<FlowsheetReading>(readings));
                    showContent();
                }
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                onWebServiceTaskFailed(serverResponse, true);
            }
        });
    }

    /**
     * Displays a dialog indicating that some data was missing from the retrieval of readings from the server
     *
     * @param rangeEnd The date up to which we managed to get data, but not further.
     */
    private void showIncompleteLoadDialog(Date rangeEnd) {
        // do not display error message if hide flag exists
        if (AppPreferences.getBooleanOrDefault(getNotShowAgainKey(), false)) {
            return;
        }
        String title = getString(R.string.wp_flowsheet_incomplete_load_title);
        String message = getString(R.string.wp_flowsheet_incomplete_load_message,
              DateUtil.formatDate(getContext(), rangeEnd, DateUtil.DateFormatType.MEDIUM));
        String accept = getString(R.string.wp_flowsheet_too_many_readings_ok);
        String reject = getString(R.string.wp_flowsheet_too_many_readings_not_prompt);
        AlertDialogs.showYesNoDialog(getContext(), title, message, accept, reject, new AlertDialogs.TwoButtonCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                // do nothing
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                AppPreferences.putBoolean(getNotShowAgainKey(), true);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // do nothing
            }
        });
    }

    /**
     * Increment the counter for load attempts, returning true when we've gone too long.
     */
    private boolean hasExceededLoadAttempts() {
        // Post-increment: the check compares the count before this call, so with MAX_LOAD_ATTEMPTS
        // of 5 the first five page requests go out and the sixth call gives up; the counter is
        // reset only in startLoadingReadings.
        return m_loadAttempts++ >= MAX_LOAD_ATTEMPTS;
    }

    /** Retrieves a non-conflicting SharedPref key for displaying/hiding the load error dialog */
    private String getNotShowAgainKey() {
        return AppPreferences.getSessionKey() + "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#KEY_NOT_SHOW_AGAIN";
    }

    /**
     * Binds a specific {@link FlowsheetRowWithReadings} to a cell view.
     *
     * @param rowCell The ViewGroup that corresponds to the row
     * @param row     The row for which we are creating the cell
     */
    private void bindRowCell(View rowCell, final FlowsheetRowWithReadings row) {
        TextView name = (TextView) rowCell.findViewById(R.id.wp_flowsheet_detail_name);
        View readingLayout = rowCell.findViewById(R.id.wp_flowsheet_detail_reading);
        TextView firstReading = (TextView) rowCell.findViewById(R.id.wp_flowsheet_detail_last_reading);
        View secondsSeparator = rowCell.findViewById(R.id.wp_flowsheet_detail_last_slash);
        TextView secondReading = (TextView) rowCell.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        TextView units = (TextView) rowCell.findViewById(R.id.wp_flowsheet_detail_unit);
        GraphView graph = (GraphView) rowCell.findViewById(R.id.wp_flowsheet_graph);
        ImageView helpIcon = (ImageView) rowCell.findViewById(R.id.wp_flowsheet_help_text_icon);
        View readingAbnormal = rowCell.findViewById(R.id.wp_flowsheet_detail_last_reading_abnormal);
        final View collapsedAbnormal = rowCell.findViewById(R.id.wp_flowsheet_detail_abnormal);
        final FlowsheetGraphDisplayType displayType;

        name.setText(row.getDisplayName());

        // set a trend listener for the graph to listen when change trend dialog positive button is clicked
        graph.reset();
        graph.trendListener = this;

        if (hasReadingsForRow(row)) {
            //Display the readings
            final DayWeekMonthYear displayRange = DayWeekMonthYear.get(TrackMyHealthUtils.getSavedRangePosition(m_isRightToLeft), m_isRightToLeft);
            if (row.hasReadings()) {
                readingLayout.setVisibility(View.VISIBLE);
                //override graph type to display a line chart for cumulative rows when graph range is a year.
                if (displayRange == DayWeekMonthYear.YEAR && row.isCumulative()) {
                    graph.setData(row, displayRange, GraphView.GraphType.LINE);
                } else {
                    graph.setData(row, displayRange, row.getGraphType());
                }

                bindRowValues(row, readingAbnormal, firstReading, secondsSeparator, secondReading, units, graph);
                displayType = FlowsheetGraphDisplayType.DATA_DISPLAYED;
                bindHelpIcon(row, helpIcon, readingLayout, units);
            } else {
                clearRowTexts(firstReading, secondReading, units);
                String emptyText = getString(R.string.wp_flowsheet_empty_reading);
                showEmptyMessage(emptyText, graph, readingLayout, units, helpIcon);
                displayType = FlowsheetGraphDisplayType.EMPTY_NO_DATA_IN_RANGE;
            }
            //Add the "abnormal" marker
            if (graph.hasAbnormalReadings() && !(row instanceof FlowsheetInsulinRowWithReadings)) {
                collapsedAbnormal.setVisibility(View.VISIBLE);
            } else {
                collapsedAbnormal.setVisibility(View.GONE);
            }
        } else {
            //Show the empty text instead
            collapsedAbnormal.setVisibility(View.GONE);
            if (m_flowsheet.isEditable()) {
                String emptyText = getString(R.string.wp_flowsheet_empty_reading_tap_to_add);
                showEmptyMessage(emptyText, graph, readingLayout, units, helpIcon);
                displayType = FlowsheetGraphDisplayType.EMPTY_TAP_TO_ADD_READINGS;
            } else {
                String emptyText = getString(R.string.wp_flowsheet_empty_reading_nontappable);
                showEmptyMessage(emptyText, graph, readingLayout, units, helpIcon);
                displayType = FlowsheetGraphDisplayType.EMPTY_NO_DATA;
            }
        }

        // Runs after the values are bound, because it builds its text from what the reading and
        // unit views now show.
        updateRowAccessibility(rowCell, row, graph.isShowingTrends());

        //Handle clicking
        rowCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRowAction(row, displayType);
            }
        });

        ViewCompat.setAccessibilityDelegate(rowCell, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                          AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                CharSequence actionText = host.getResources().getText(R.string.wp_trackmyhealth_acc_tap_for_details);
                // Action id 16 is the standard click action, relabelled with the "tap for details"
                // text.
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        16, actionText));
            }
        });
    }

    /**
     * Clears out the text for all the various reading TextViews.
     *
     * @param firstReading  The first reading TextView
     * @param secondReading The second reading TextView
     * @param units         The units TextView
     */
    private void clearRowTexts(TextView firstReading, TextView secondReading, TextView units) {
        firstReading.setText("");
        secondReading.setText("");
        units.setText("");
    }

    /**
     * Updates the accessibility of the row to ensure that the row header, reading, units, and abnormal text will be read
     * When the row is tapped.
     *
     * @param rowCell The ViewGroup that corresponds to the row
     * @param row     The row for which we are creating the cell
     */
    private void updateRowAccessibility(
          View rowCell, FlowsheetRowWithReadings row, boolean isShowingTrends) {
        // get all the texts on the row
        TextView name = (TextView) rowCell.findViewById(R.id.wp_flowsheet_detail_name);
        TextView firstReading = (TextView) rowCell.findViewById(R.id.wp_flowsheet_detail_last_reading);
        TextView secondReading = (TextView) rowCell.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        GraphView graphView = (GraphView) rowCell.findViewById(R.id.wp_flowsheet_graph);
        TextView units = (TextView) rowCell.findViewById(R.id.wp_flowsheet_detail_unit);
        String unitString = units.getText().toString();
        String nameString = name.getText().toString();
        String accessibilityText;

        // A hidden first reading counts as no summary even if text remains in it, such as when
        // trends are shown.
        if (StringValidator.isEmpty(firstReading.getText().toString()) && StringValidator.isEmpty(secondReading.getText().toString())
              || firstReading.getVisibility() == View.GONE) {
            // no reading summary is shown for the row
            if (row instanceof FlowsheetInsulinRowWithReadings && !StringValidator.isEmpty(unitString)) {
                accessibilityText =
                      getString(
                            R.string.wp_flowsheet_summary_daily_or_trends_accessibility_text,
                            nameString,
                            unitString
                      );
            } else if (row.getDataType() == 32012
                  && isShowingTrends && !StringValidator.isEmpty(unitString)) {
                accessibilityText =
                      getString(
                            R.string.wp_flowsheet_summary_daily_or_trends_accessibility_text,
                            nameString,
                            unitString
                      );
            } else {
                accessibilityText = getString(R.string.wp_trackmyhealth_acc_row_summary_no_reading, nameString);
            }
        } else {
            // the row has either one reading or blood pressure row should have both systole and diastole readings
            if (!StringValidator.isEmpty(secondReading.getText().toString())) {
                // this row is a blood pressure row, need to add systole/diastole statement to the speech
                String bloodPressureReadingAccTextDetail = getString(R.string.wp_shared_bp_accessibility_text, firstReading.getText().toString(), secondReading.getText().toString());
                accessibilityText = getString(R.string.wp_trackmyhealth_acc_row_summary, nameString, bloodPressureReadingAccTextDetail, unitString);
            } else {
                accessibilityText = getString(R.string.wp_trackmyhealth_acc_row_summary, nameString, firstReading.getText().toString(), unitString);
            }

            if (graphView.hasAbnormalReadings() && !(row instanceof FlowsheetInsulinRowWithReadings)) {
                // the reading is abnormal, append text for abnormal to the speech
                accessibilityText += "\n" + getString(R.string.wp_flowsheet_abnormal_summary_accessibility_text);
            }
        }

        rowCell.setContentDescription(accessibilityText);
    }

    /**
     * Reloads the readings of each {@link FlowsheetRowWithReadings} from {@link SessionState} for the
     * selected range; a {@code null} range loads all readings and rebuilds the full readings map.
     * The UI is then refreshed with {@link #bindRowCell(View, FlowsheetRowWithReadings)}.
     */
    private void refreshReadings(DayWeekMonthYear selectedRange) {
        for (FlowsheetRowWithReadings rowWithReadings : m_rows.values()) {
            rowWithReadings.clearReadings();
            if (rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
                ((FlowsheetTwoRowsWithReadings) rowWithReadings).clearSecondReadings();
            }
        }

        Map<String, Date> lastReadingDateMap =
                SessionState.getFlowsheetLastReadings(m_flowsheet.getEpisodeId());
        // When loading all readings, rebuild the last reading dates from scratch
        if (selectedRange == null) {
            // A null range means all readings are being bound, so the stored last dates are
            // rebuilt from scratch rather than merged with stale values.
            lastReadingDateMap.clear();
        }

        boolean isBpRow = m_flowsheet.hasPairedReadingGroup();
        // any row is an insulin row
        boolean isInsulinRow = m_flowsheet.hasPairedInsulinGroup();

        List<FlowsheetReading> flowsheetReadingsForSelectedRange = SessionState.getFlowsheetReadings(m_flowsheet.getEpisodeId());
        if (flowsheetReadingsForSelectedRange == null) {
            return;
        }
        // Iterate through readings that were loaded from bottom to top.
        for (int idx = flowsheetReadingsForSelectedRange.size() - 1; idx >= 0; idx--) {
            FlowsheetReading reading = flowsheetReadingsForSelectedRange.get(idx);
            // The break relies on the list being sorted by date; once a reading is older than the
            // range start, every earlier index is older too.
            if (selectedRange != null && reading.getTakenTime().before(selectedRange.getStartDate())) {
                break;
            }
            if (isBpRow && reading.isBloodPressure()) {  // systolic row
                // "52885287" must match the row id given to FlowsheetTwoRowsWithReadings in
                // buildRows; if either side changes, this lookup returns null and throws.
                m_rows.get("52885287").addReading(reading);
            } else if (isBpRow && reading.isPulse()) {  // diastolic row
                ((FlowsheetTwoRowsWithReadings)
                        m_rows.get("52885287")).addSecondReading(reading);
            } else if (isInsulinRow && (reading.isHeight() || reading.isWeight())) {
                // "insulin" is assumed to be the row id of the FlowsheetInsulinRowWithReadings
                // built in buildRows; a lookup miss here throws.
                m_rows.get("insulin").addReading(reading);
            } else { // most rows
                // A reading whose row id was not built into m_rows, such as a row not listed in
                // any group, makes this get return null and throws.
                m_rows.get(reading.getRowId()).addReading(reading);
            }

            // Note: first reading is the most recent date
            if (!lastReadingDateMap.containsKey(reading.getRowId())) {
                lastReadingDateMap.put(reading.getRowId(), reading.getTakenTime());
            }
        }
        if (selectedRange == null) {
            //update flowsheet readings full map to be used later.
            Map<String, FlowsheetRowWithReadings> flowsheetReadingsFullMap =
                    SessionState.getFlowsheetReadingsFullMap(m_flowsheet.getEpisodeId());
            // Only the unfiltered pass refreshes the full map, and copies are stored so that later
            // range filtering, which clears the rows in m_rows, cannot empty it; hasReadingsForRow
            // reads this map.
            copyRowsInto(m_rows, flowsheetReadingsFullMap);
        }

        if (m_flowsheet.hasPairedInsulinGroup()) {
            ((FlowsheetInsulinRowWithReadings) m_rows.get("insulin")).setRangeForPeriod(selectedRange);
        }
    }

    @Override
    public void onTrendChanged(boolean showTrend, String rowId) {
        //update graph for the corresponding showTrend and row id
        View rowCell = m_cellViews.get(rowId);
        FlowsheetRowWithReadings row = m_rows.get(rowId);
        if (rowCell == null || row == null) return;

        TextView firstReading = (TextView) rowCell.findViewById(R.id.wp_flowsheet_detail_last_reading);
        View secondsSeparator = rowCell.findViewById(R.id.wp_flowsheet_detail_last_slash);
        TextView secondReading = (TextView) rowCell.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        TextView units = (TextView) rowCell.findViewById(R.id.wp_flowsheet_detail_unit);
        GraphView graph = (GraphView) rowCell.findViewById(R.id.wp_flowsheet_graph);
        View readingAbnormal = rowCell.findViewById(R.id.wp_flowsheet_detail_last_reading_abnormal);
        bindRowValues(row, readingAbnormal, firstReading, secondsSeparator, secondReading, units, graph);
        updateRowAccessibility(rowCell, row, showTrend);
    }

    /**
     * Populate the flowsheet rows with the most relevant readings for the vector of (Day/Week/Month/Year)
     * fragment currently selected in the DayWeekMonthYearFragment.
     * These can be aggregate readings for a specific timeframe on each row, or just the last by date
     *
     * @param dayWeekMonthYear The selected view from DayWeekMonthYear
     */
    private void bindAllRows(DayWeekMonthYear dayWeekMonthYear) {
        // A null range first refreshes with all readings to rebuild the full map and last dates,
        // then recurses once with the saved range to filter and bind; the recursive call never
        // passes null, so this stops after one level.
        refreshReadings(dayWeekMonthYear);

        if (dayWeekMonthYear == null) {
            bindAllRows(DayWeekMonthYear.get(
                  TrackMyHealthUtils.getSavedRangePosition(m_isRightToLeft), m_isRightToLeft));
            return;
        }

        // Populate each row cell with the readings.
        for (String rowId : m_rows.keySet()) {
            bindRowCell(m_cellViews.get(rowId), m_rows.get(rowId));
        }
        // Health Links is launched only after the first full bind; launchHealthLinks clears the
        // flag, so later rebinds do not start it again.
        if (m_shouldAutoSignIn) {
            launchHealthLinks();
        }
    }

    /**
     * Handles the display and calculation of a single readings value in the details view,
     * splitting up cases for abnormal or trended readings.
     * Not the same as the summary row.
     *
     * @param row          The row we are displaying the readings on
     * @param abnormalView The {@link View} that shows whether the rows has any abnormal reading.
     * @param tvLeft       The 1st (or only) reading {@link TextView}
     * @param slashView    The {@link View} that shows the slash between the 2 readings values for BP.
     * @param tvRight      The 2nd readings {@link TextView} for BP
     * @param tvUnits      The {@link TextView} showing the unit for the current rows
     * @param graphView    The graph view to draw the trend lines.
     */
    private void bindRowValues(FlowsheetRowWithReadings row, View abnormalView, TextView tvLeft, View slashView, TextView tvRight, TextView tvUnits, GraphView graphView) {

        FlowsheetReading firstReading, secondReading;
        String readingToDisplay;

        // if we have no readings, use a dummy reading so that we have something to display
        final String dummyReadingText = getString(R.string.wp_flowsheet_dummy_reading);

        boolean displayAbnormal;

        // configure the first reading
        if (row.getReadingCount() == 0) {
            firstReading = new DummyReading(dummyReadingText);
        } else {
            firstReading = row.getReadings().get(0);
        }

        // is this reading abnormal? if so, we'll highlight it
        displayAbnormal = firstReading.isAbnormal();

        if (row instanceof FlowsheetTwoRowsWithReadings) {
            //The row has a 2nd piece of readings. Read and display it.
            FlowsheetTwoRowsWithReadings bpRow = (FlowsheetTwoRowsWithReadings) row;

            if (bpRow.getSecondReadingCount() == 0) {
                secondReading = new DummyReading(dummyReadingText);
            } else {
                secondReading = bpRow.getSecondReadings().get(0);
            }

            //Mark the cell abnormal if at least one of the 2 readings is abnormal.
            displayAbnormal = displayAbnormal || secondReading.isAbnormal();

            // compare the dates of the first reading on each row: the older one is replaced
            // by the dummy text, unless both share the same date
            long leftDate = firstReading instanceof DummyReading ? -1 : firstReading.getTakenTime().getTime();
            long rightDate = secondReading instanceof DummyReading ? -1 : secondReading.getTakenTime().getTime();

            // For a two-row cell the newer of the two first readings is shown and the other side
            // falls back to the dummy text; equal dates show both. A missing reading counts as -1
            // so it always loses, and two missing readings both show the dummy value.
            if (leftDate >= rightDate) {
                readingToDisplay = firstReading.formatValue(true, row.getDecimals());
                tvLeft.setText(readingToDisplay);
                tvLeft.setTextColor(TrackMyHealthUtils.getTextColorFor(getContext(), firstReading.isAbnormal()));
            } else {
                tvLeft.setText(R.string.wp_flowsheet_dummy_reading);
                tvLeft.setTextColor(TrackMyHealthUtils.getBlackColor(getContext()));
            }

            if (leftDate <= rightDate) {
                readingToDisplay = secondReading.formatValue(true, bpRow.getSecondDecimals());
                tvRight.setText(readingToDisplay);
                tvRight.setTextColor(TrackMyHealthUtils.getTextColorFor(getContext(), secondReading.isAbnormal()));
            } else {
                tvRight.setText(R.string.wp_flowsheet_dummy_reading);
                tvRight.setTextColor(TrackMyHealthUtils.getBlackColor(getContext()));
            }

            tvLeft.setVisibility(View.VISIBLE);
            slashView.setVisibility(View.VISIBLE);
            tvRight.setVisibility(View.VISIBLE);

        } else {
            // Single bar of readings

            // if the graph isn't showing trends, show the reading summary.
            // otherwise, hide the reading and let the graph be solo
            if (!graphView.isShowingTrends() && !(row instanceof FlowsheetInsulinRowWithReadings)) {
                readingToDisplay = getReadingSummary(row);
                tvLeft.setText(readingToDisplay);
                tvLeft.setTextColor(TrackMyHealthUtils.getTextColorFor(getContext(), firstReading.isAbnormal()));
                tvLeft.setVisibility(View.VISIBLE);
            } else {
                tvLeft.setVisibility(View.GONE);
                // The abnormal marker follows the summary text, so it is hidden whenever the
                // summary is hidden for trends or insulin rows.
                displayAbnormal = false;
            }

            tvRight.setVisibility(View.GONE);
            slashView.setVisibility(View.GONE);
        }

        // fall back to the units of the second row for two-row cells
        String readingClassName = row.getUnit();
        if (StringValidator.isEmpty(readingClassName)) {
            if (row instanceof FlowsheetTwoRowsWithReadings) {
                readingClassName = ((FlowsheetTwoRowsWithReadings) row).getSecondUnit();
            }
        }
        if (!StringValidator.isEmpty(readingClassName)) {
            tvUnits.setText(readingClassName);
            tvUnits.setVisibility(View.VISIBLE);
        } else {
            tvUnits.setVisibility(View.GONE);
        }

        // show the abnormal marker when a displayed reading is abnormal
        if (displayAbnormal) {
            abnormalView.setVisibility(View.VISIBLE);
        } else {
            abnormalView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the reading views of the row and shows the given message in the graph instead.
     *
     * @param noReadingsText custom text to display on blank readings instead of the default text
     * @param graph          the {@link GraphView} object displayed in the row.
     * @param readingLayout  The reading layout of the row.
     * @param units          The {@link TextView} containing the unit string for the row.
     * @param helpIcon       The help icon of the row.
     */
    private void showEmptyMessage(final String noReadingsText, GraphView graph, View readingLayout, TextView units, ImageView helpIcon) {
        readingLayout.setVisibility(View.GONE);
        units.setVisibility(View.GONE);
        helpIcon.setVisibility(View.GONE);

        graph.showEmptyText(noReadingsText);
    }


    /**
     * Handle clicks on whole rows.
     * If they are placeholders, prompt the user to add readings if allowed.
     * If they are data rows, open the detail activity on them
     *
     * @param row               The row which we have clicked on
     * @param flowsheetGraphDisplayType The type of row we are looking at
     */
    private void handleRowAction(final FlowsheetRowWithReadings row, final FlowsheetGraphDisplayType flowsheetGraphDisplayType) {
        switch (flowsheetGraphDisplayType) {
            case DATA_DISPLAYED:
            case EMPTY_NO_DATA_IN_RANGE:
                startActivityForResult(FlowsheetRowDetailActivity.createIntent(getContext(), m_flowsheet, row.getRowId()), 12345);
                break;
            case EMPTY_TAP_TO_ADD_READINGS:
                launchAddReadings();
                break;
            default:
                break;
        }
    }

    /**
     * Checks to see if the {@link FlowsheetRowWithReadings} has readings within the mapped
     * full {@link SessionState#getFlowsheetReadingsFullMap} of this {@link #m_flowsheet}.
     *
     * @param row a {@link FlowsheetRowWithReadings} to check for readings
     * @return {@code true} if the row is loaded with FlowsheetReadings
     */
    private boolean hasReadingsForRow(@NonNull FlowsheetRowWithReadings row) {
        //Get the row from the full map because it keeps the readings even if the day range changed.
        if (row instanceof FlowsheetTwoRowsWithReadings) {
            //Handle two rows objects by checking on both rows.
            FlowsheetRowWithReadings firstRow =
                    (FlowsheetRowWithReadings) SessionState.getFlowsheetReadingsFullMap(m_flowsheet.getEpisodeId()).get(
                          row.getRowId());
            if (firstRow == null) {
                return false;
            }
            final FlowsheetTwoRowsWithReadings twoRowFullReadings
                    = (FlowsheetTwoRowsWithReadings) firstRow;
            // The full map entry for a two-row id is assumed to be a FlowsheetTwoRowsWithReadings;
            // the row counts as having data if either side has a reading.
            return firstRow.getReadingCount() > 0 || twoRowFullReadings.getSecondReadingCount() > 0;
        } else {
            //Check on the normal instance
            FlowsheetRowWithReadings fullRow =
                    (FlowsheetRowWithReadings) SessionState.getFlowsheetReadingsFullMap(m_flowsheet.getEpisodeId()).get(
                          row.getRowId());
            return fullRow != null && fullRow.getReadingCount() > 0;
        }
    }

    /**
     * Gets a string representation of the readings for the specified row to be used when
     * displaying a summary of readings for the reading's row.
     *
     * @param row A {@link FlowsheetRowWithReadings}
     * @return String representation of the latest reading
     */
    private String getReadingSummary(@NonNull FlowsheetRowWithReadings row) {
        //Cumulative rows show the sum of the readings of the most recent day, others show the last value
        if (row.isCumulative()) {
            double amount = 0;
            Date previousDate = null;
            List<FlowsheetReading> readings = row.getReadings();
            // assuming the readings time are ordered descendingly
            for (FlowsheetReading reading : readings) {
                Date newDate = reading.getTakenTime();
                if (previousDate != null && !DateUtil.isSameDay(previousDate, newDate)) {
                    break;
                }
                amount += reading.getNumericValue();
                previousDate = newDate;
            }
            return NumberFormatUtil.formatForDisplay(amount, row.getDecimals());
        } else {
            // assuming the readings time are ordered descendingly
            return row.getReadings().get(0).formatValue(true, row.getDecimals());
        }
    }

    /**
     * Sets up the {@link DayWeekMonthYearFragment} which will allow us to choose a time range
     * over which we will view the readings.<br>
     * If this fragment was already added (fragment re-creation), it won't be added again.
     */
    private void setUpDayWeekMonthFragment() {
        m_dayWeekMonthYearFragment = (DayWeekMonthYearFragment) getChildFragmentManager()
                .findFragmentById(R.id.wp_day_week_month_year_layout);

        // A fragment already in the child manager after re-creation is reused, and it is added
        // only when it is not yet attached.
        if (m_dayWeekMonthYearFragment == null) {
            m_dayWeekMonthYearFragment = DayWeekMonthYearFragment.newInstance(
                    DayWeekMonthYear.get(TrackMyHealthUtils.getSavedRangePosition(m_isRightToLeft),
                            m_isRightToLeft)
            );
        }

        if (!m_dayWeekMonthYearFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.wp_day_week_month_year_layout, m_dayWeekMonthYearFragment)
                    .commit();
        }
    }

    /**
     * Check if the current user has one or more connected accounts.
     *
     * @return Whether or not the user has connected accounts.
     */
    private boolean isHealthLinksConnected() {
        ExternalAccountInfo accountInfo = ExternalAccountInfo.getCurrent();
        return accountInfo != null && accountInfo.hasConnections();
    }

    /**
     * Handles a click on the add readings button.
     *
     * @param view ignored.
     */
    private void onAddReadingsClick(View view) {
        launchAddReadings();
    }

    /**
     * Launches the Health Links screen for an existing user to adjust their connections.
     *
     * @param view ignored.
     */
    private void onManageConnectionsClick(View view) {
        launchHealthLinks();
    }

    /**
     * Starts the add readings activity, or asks the user for a date first when the flowsheet needs one.
     */
    private void launchAddReadings() {
        if (m_flowsheet.isDayEntryMode()) {
            //The date needs to be received from the user. Set the current orientation to
            //portrait only if needed
            if (DeviceUtil.shouldLockOrientation(getContext())) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // The process default locale is changed for the date picker and stays changed until
            // restoreLocale is called.
            Locale.setDefault(LocaleUtil.getAppLocale());

            // @formatter:off
            DatePickerFragment datePickerDialog = new DatePickerFragment(-1, -1, -1, DatePickerFragment.AllowedDateType.Past, null);
            // @formatter:on
            datePickerDialog.setTitle(m_flowsheet.getName());
            datePickerDialog.setMessage(getString(R.string.wp_flowsheet_select_date_instruction));
            datePickerDialog.setAcceptButton(getString(R.string.wp_flowsheet_select_date_for_add_readings));
            datePickerDialog.setRejectButton(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
            datePickerDialog.show(getChildFragmentManager(), "FlowsheetDetailFragment#launchAddReadings");
        } else {
            //The date doesn't need to be received from the user. Just start the AddReadings
            // activity
            startActivityForResult(AddFlowsheetReadingsActivity.createFlowsheetIntent(getContext(),
                  m_flowsheet), 12345);
        }
    }

    /**
     * Launches the Health Links activity. Called when the user clicks on the manage connections button
     * or when the user should be signed in automatically.
     */
    private void launchHealthLinks() {
        Map<String, String> linkParams = new HashMap<>();
        // The flag is read before it is cleared below, so the deep link carries the current auto
        // sign-in choice.
        linkParams.put("trySignIn", Boolean.toString(m_shouldAutoSignIn));

        final String uri = DeepLinkManager.buildDeepLink("epichttp://",
              DeepLinkFeatureIdentifier.HEALTH_LINKS, linkParams);

        Intent intent = DeepLinkManager.createIntent(uri, getContext());

        //Clear this so if we re-enter the screen after this, we won't start the flow
        m_shouldAutoSignIn = false;

        startActivityForResult(intent, 1);
    }

    /**
     * Shows the help dialog view for data points that are from aggregated readings.
     *
     * @param row         Row with readings about which we show the help dialog from header.
     * @param helpIcon    The Help Icon that was click to open the dialog.
     * @param readingView The whole row reading, which uses the same click handler.
     * @param unitView    A {@link TextView} that holds the Unit String, for which we use the same
     *                    click handler.
     */
    private void bindHelpIcon(final FlowsheetRowWithReadings row, final ImageView helpIcon,
                              final View readingView, final TextView unitView) {

        //Show the help dialog if this is a (list of) aggregated readings
        View.OnClickListener clickListener = null;
        // The help dialog is offered only for row 32012 and only when the range is not a single
        // day.
        if (row.getDataType() == 32012
              && DayWeekMonthYear.get(
              TrackMyHealthUtils.getSavedRangePosition(m_isRightToLeft),
              m_isRightToLeft) != DayWeekMonthYear.DAY) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialogs.showTitledMessageText(getContext(),
                          row.getDisplayName(),
                          getString(
                                R.string.wp_trackmyhealth_glucose_graph_help_text
                          )
                    );
                }
            };
        }

        //Actually show and bind the help dialog listener
        if (clickListener != null) {
            helpIcon.setVisibility(View.VISIBLE);
            helpIcon.setOnClickListener(clickListener);

            //Also apply to the reading and unit text view (so we can click anywhere on this bottom
            // row of the cell).
            readingView.setOnClickListener(clickListener);
            unitView.setOnClickListener(clickListener);
        } else {
            helpIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Helper method to copy all flowsheet rows to the target map.
     *
     * @param rows   flowsheet rows to copy
     * @param target Target map to copy to, will be cleared
     */
    private static void copyRowsInto(
          @NonNull Map<String, FlowsheetRowWithReadings> rows,
          @NonNull Map<String, FlowsheetRowWithReadings> target
    ) {
        target.clear();
        for (Map.Entry<String, FlowsheetRowWithReadings> entry : rows.entrySet()) {
            target.put(entry.getKey(), entry.getValue().copy());
        }
    }

    /**
     * Adds spacer below the button(s).
     */
    private void addBottomSpacer() {
        // Add a view that behaves like an empty row so the last row isn't hidden behind the
        // button(s) at the bottom of the screen.
        LinearLayout.LayoutParams params;
        final int dimenResId;
        if (m_flowsheet.isEditable()
              && isHealthLinksConnected()) {
            //If we have 2 buttons, we need to change the margins.
            params = (LinearLayout.LayoutParams) m_addReadingsButton.getLayoutParams();
            // With two buttons the add readings button loses its top and bottom margins and the
            // taller spacer is used.
            params.setMargins(params.getMarginStart(), 0, params.getMarginEnd(), 0);
            m_addReadingsButton.setLayoutParams(params);
            dimenResId = R.dimen.wp_room_for_two_bottom_buttons;
        } else {
            dimenResId = R.dimen.wp_room_for_bottom_button;
        }

        TextView spaceFillerView = new TextView(getContext());
        // The spacer is a zero-width, non-focusable view used only for its height, so focus
        // navigation skips it.
        spaceFillerView.setWidth(0);

        // Add height to bottom of spacer view so it won't go past (behind) the button.
        spaceFillerView.setHeight(getResources().getDimensionPixelSize(dimenResId));
        // We don't want space filler view to show any type of visual feedback
        spaceFillerView.setFocusable(false);
        spaceFillerView.setFocusableInTouchMode(false);

        m_detailContainer.addView(spaceFillerView);
    }
}
