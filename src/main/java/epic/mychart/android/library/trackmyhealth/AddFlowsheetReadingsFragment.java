/*
 * Shows a form for entering, editing and deleting readings on the rows of one flowsheet at a
 * chosen date and time, then sends them to the server as XML and refreshes the cached readings.
 * The fragment starts either from a flowsheet passed in its arguments or from an episode ID, in
 * which case it first fetches the flowsheet and up to five pages of readings before rendering.
 * Entered values, reading times and chosen list options are kept in maps keyed by row id. Those
 * maps are filled by rebuildFromReadings and by editor and picker callbacks, then read back by
 * validation and buildSaveRequest. While the form is shown, it adds fake metadata rows and splits
 * an insulin row inside the row list that Session shares, and onStop undoes both changes. The
 * public onDatePicked, onTimeSet and onPickerDismissed methods continue the date and time
 * selection after a picker is shown, and results go to a host that must implement
 * AddReadingsCallbacks.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customadapters.ReasonListAdapter;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.fragments.TimePickerFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.graphics.GraphLegend;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AddFlowsheetReadingsFragment extends HostedFragment {

    /**
     * Argument keys read in onCreate; when an episode ID is present, onCreate returns before
     * reading any of the others.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_FLOWSHEET";
    private static final String EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_DATE";
    private static final String EXTRA_ROW_ID_READING_MAP = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_ROW_ID_READING_MAP";
    private static final String EXTRA_ROW_READONLY = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_ROW_READONLY";
    private static final String EXTRA_EPISODE_ID = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_EPISODE_ID";
    /**
     * Suffix of the preference key that silences the incomplete-load dialog; getNotShowAgainKey
     * adds the app's key prefix to it.
     */
    private static final String KEY_NOT_SHOW_AGAIN = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#KEY_NOT_SHOW_AGAIN";

    /**
     * Flowsheet being edited; null until onCreate runs, or until loadFlowsheet succeeds when the
     * fragment was opened by episode ID.
     */
    private Flowsheet flowsheet;
    private AddReadingsCallbacks listener;
    /**
     * Date and time the readings are taken at; while it is null, a cancelled picker or a dismissed
     * date dialog leaves the screen.
     */
    private Date selectedDate = null;
    /**
     * Set when an editor or a list choice changes enteredValues, and exposed through
     * isDataChanged.
     */
    private boolean dataChanged;
    /**
     * Marks the running submission as a delete, so finishSubmit skips fetching readings back.
     */
    private boolean deletePending;
    /**
     * Cleared when a numeric entry fails validation on focus loss; while it is false, saveReadings
     * returns early and focus gain skips its setup.
     */
    private boolean saveAllowed = true;
    /**
     * When true, rows show plain text, no save menu is inflated and the delete button stays
     * hidden.
     */
    private boolean readOnly;
    /**
     * True when any flowsheet row has instructions; empty info icons then stay INVISIBLE rather
     * than GONE, so every cell keeps the same spacing.
     */
    private boolean hasRowNotes;

    /**
     * Views remembered between opening a time picker and onTimeSet or onPickerDismissed handling
     * its result.
     */
    private TextView timeView;
    private TextView pendingValueView;
    private TextView pendingHintView;
    private TextView pendingFocusView;
    private View     inputFocusView;

    /**
     * Latest custom list dialog, kept so that its item click listener can dismiss it.
     */
    private AlertDialog dialog;

    // These are entered values keyed by row id.
    private Map<String, String> enteredValues = new HashMap<>();
    /**
     * Chosen taken time per row, written by onTimeSet and rebuildFromReadings; a row without one
     * falls back to selectedDate when saved.
     */
    private Map<String, Date> readingTimes = new HashMap<>();
    /**
     * Readings already stored for the selected date, including derived metadata readings; an entry
     * here with no matching entered value is sent as cleared on save.
     */
    private Map<String, FlowsheetReading> readingsByRowId = new HashMap<>();
    /**
     * Position of the chosen option in each custom list row, used to pre-check the list when the
     * dialog opens again.
     */
    private Map<String, Integer> selectedOptionIndexes = new HashMap<>();
    /**
     * pendingRow is the row whose time is being picked; pendingInsulinRow holds the row that
     * splitInsulinRow replaced, so restorePendingInsulinRow can put it back.
     */
    private FlowsheetRowWithReadings pendingRow;
    private FlowsheetInsulinRowWithReadings pendingInsulinRow;
    /**
     * timeSetPending tells onPickerDismissed that a time was just set, so it leaves focus alone;
     * timeEditPending tells onTimeSet to open the custom list dialog after the time is chosen.
     */
    private boolean timeSetPending;
    private boolean timeEditPending;
    /**
     * While localeOverridden is true, restoreLocale leaves the pickers' locale in place;
     * defaultLocale is the value restored afterwards.
     */
    private boolean localeOverridden;
    private Locale defaultLocale;

    private TextView bannerView;
    private TextView instructionsView;
    private View dateRootView;
    private TextView dateView;
    private LinearLayout rowsContainer;
    private View scrollView;
    private CoreButton deleteButton;

    private View loadingView;
    private TextView loadingMessage;

    /**
     * Holds the date chosen in onDatePicked until onTimeSet adds the hours and minutes in
     * date-and-time mode.
     */
    private final Calendar calendar = Calendar.getInstance(LocaleUtil.getCurrentLocale().toJavaLocale());

    // Rows and value views keyed by row id
    private Map<String, FlowsheetRow> rowsById = new HashMap<>();
    private Map<String, TextView> valueViews = new HashMap<>();
    /**
     * Hint views of custom list rows, shown while a row has no value.
     */
    private Map<String, TextView> placeholderViews = new HashMap<>();

    /**
     * Prevents a second save or delete from starting while one runs; only showAddFailure clears
     * it.
     */
    private final AtomicBoolean saveInProgress = new AtomicBoolean(false);

    /**
     * Font scale seen at the last onResume; -1 means no resume has been seen yet.
     */
    private float lastFontScale = -1;

    /**
     * Set in onCreate when an episode ID is given; the view then loads the flowsheet and readings
     * before rendering.
     */
    private boolean loadFromEpisode = false;
    private String episodeId;
    /**
     * Number of reading pages requested by loadReadings; isPageLoadLimitReached stops the loading
     * after five.
     */
    private int pageLoadCount = 0;

    /**
     * Creates a new instance of the fragment, using a flowsheet and a given date
     *
     * @param flowsheet Flowsheet contains information about flowsheet rows.
     * @param date      A date to be selected when opening flowsheet.
     * @param readingsByRowId HashMap with readings values accessed by rowId of the flowsheet row.
     * @param readOnly     Defines if we must show Fragment with Readings as read only.
     * */
    public static AddFlowsheetReadingsFragment newInstance(Flowsheet flowsheet, Date date, HashMap<String, FlowsheetReading> readingsByRowId, boolean readOnly) {
        // The date goes in as epoch milliseconds, and onCreate treats zero or less as no date. The
        // reading map is left out when null or empty, so onCreate then starts without readings.
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        args.putLong(EXTRA_DATE, date.getTime());
        if (readingsByRowId != null && !readingsByRowId.isEmpty()) {
            args.putSerializable(EXTRA_ROW_ID_READING_MAP, readingsByRowId);
        }
        args.putBoolean(EXTRA_ROW_READONLY, readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the form for a flowsheet with no preset date or readings; onCreate then chooses a date
     * through updateSelectedDate.
     */
    public static AddFlowsheetReadingsFragment newInstanceForFlowsheet(Flowsheet flowsheet) {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the form knowing only the episode; onCreate returns early, and onViewCreated fetches
     * the flowsheet and its readings.
     */
    public static AddFlowsheetReadingsFragment newInstanceForEpisode(String episodeId) {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_EPISODE_ID, episodeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Save and delete results are reported through AddReadingsCallbacks, so any other host
        // fails here with ClassCastException.
        if (context instanceof AddReadingsCallbacks) {
            listener = (AddReadingsCallbacks)context;
        } else {
            throw new ClassCastException(
                    context.toString() + " must implement " + AddReadingsCallbacks.class.getName()
            );
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach, so the fragment keeps no reference to the activity.
        listener = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to add the save item.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            episodeId = getArguments().getString(EXTRA_EPISODE_ID);
            if( episodeId != null && !episodeId.isEmpty()){ // Only the episode ID is known, the flowsheet is loaded later.
                loadFromEpisode = true;
                return;
            }
            flowsheet = getArguments().getParcelable(EXTRA_FLOWSHEET);
            long timeInMillis = getArguments().getLong(EXTRA_DATE);
            // A missing EXTRA_DATE reads as 0, so only a stored positive time sets selectedDate.
            if ( timeInMillis > 0 ) {
                selectedDate = new Date(timeInMillis);
            }
            // The entries are copied into the existing readingsByRowId map.
            HashMap rowIdReadingMap = (HashMap)getArguments().getSerializable(EXTRA_ROW_ID_READING_MAP);
            if (rowIdReadingMap != null && !rowIdReadingMap.isEmpty()) {
                readingsByRowId.clear();
                readingsByRowId.putAll(rowIdReadingMap);
            }
            readOnly = getArguments().getBoolean(EXTRA_ROW_READONLY, false);
        }
        // The order matters. Fake metadata rows must exist before rowsById is rebuilt, and
        // rowsById must be filled before updateSelectedDate runs, because rebuildFromReadings
        // skips readings that have no entry there.
        flowsheet.addFakeMetadataRows(getContext());

        // Derives readings for the fake metadata rows from the metadata of concept 32012 and 32069
        // readings, so those rows show values.
        addMetadataReadings(readingsByRowId);
        rebuildRowsById();
        updateSelectedDate();

        // Saved so that onPickerDismissed and restoreLocale can undo the locale change made for
        // the pickers.
        defaultLocale = Locale.getDefault();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are only looked up here; renderView fills them later, called from onViewCreated or
        // from onReadingsLoaded.
        final View rootView = inflater.inflate(R.layout.wp_tmh_add_readings_fragment, container, false);
        scrollView = rootView.findViewById(R.id.wp_flowsheet_add_readings_scroll_view);
        bannerView = rootView.findViewById(R.id.wp_flowsheet_add_readings_banner);
        instructionsView = rootView.findViewById(R.id.wp_flowsheet_add_readings_instructions);
        dateRootView = rootView.findViewById(R.id.wp_flowsheet_add_readings_date_root);
        dateView = rootView.findViewById(R.id.wp_flowsheet_add_readings_date);
        rowsContainer = rootView.findViewById(R.id.wp_flowsheet_add_reading_rows_container);
        deleteButton = rootView.findViewById(R.id.wp_flowsheet_delete_readings);
        loadingView = rootView.findViewById(R.id.wp_flowsheet_update_readings);
        loadingMessage = loadingView.findViewById(R.id.wp_loading_message);
        // Without a current theme, the layout's own colors stay in place.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if(theme != null){
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            bannerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A flowsheet from the arguments is already available, so the form renders at once.
        if (loadFromEpisode == false) {
            renderView();
        } else {
            // Show progress while the flowsheet is loaded
            loadingView.setVisibility(View.VISIBLE);
            // renderView runs later, from onReadingsLoaded, once the readings arrive.
            loadFlowsheet(episodeId);
        }
    }

    private void loadFlowsheet(final String episodeId) {
        FlowsheetTasks.fetchFlowsheetInfo(episodeId, new FlowsheetTasks.FlowsheetInfoCallback() {
            @Override
            public void onError(ServerResponse error) {
                // The spinner message is changed and the spinner hidden before the failure is
                // reported.
                loadingMessage.setText(R.string.wp_generic_data_cannot_be_loaded_message);
                loadingView.setVisibility(View.GONE);
                AddFlowsheetReadingsFragment.this.onWebServiceTaskFailed(error, true);
            }

            @Override
            public void onSuccess(Flowsheet loadedFlowsheet) {
                // An inactive flowsheet is not shown. Pressing the button or dismissing the
                // message finishes the activity, and getActivity is checked because the fragment
                // may have detached by then.
                if (!loadedFlowsheet.isActive()) {
                    loadingView.setVisibility(View.GONE);
                    AlertDialogs.showMessageWithCallback(getContext(),
                            R.string.wp_flowsheet_status_inactive_message,
                            new AlertDialogs.SingleButtonCallback() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog, int which) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            });
                    return;
                }
                // Repeats the setup that onCreate skipped on the episode path, then builds the
                // Session row list and loads the readings.
                flowsheet = loadedFlowsheet;
                flowsheet.addFakeMetadataRows(getContext());
                addMetadataReadings(readingsByRowId);
                rebuildRowsById();
                // In day entry mode the date is chosen in onReadingsLoaded, once today's readings
                // are known.
                if (!flowsheet.isDayEntryMode()) {
                    updateSelectedDate();
                }
                defaultLocale = Locale.getDefault();
                buildReadingList();
                // Resets the page budget, so this load may fetch up to five pages between the
                // earliest date and the end of today.
                pageLoadCount = 0;
                loadReadings(AddFlowsheetReadingsFragment.this.episodeId, DateUtil.getMinimumDate(),
                        DateUtil.getEndOfDay(new Date()), new LinkedList<FlowsheetReading>());
            }
        });
    }

    /**
     * Fills the views in display order; the date view needs selectedDate and readingsByRowId
     * already set, which onCreate or onReadingsLoaded ensure.
     */
    private void renderView() {
        setHeader();
        setInstructions();
        setupDateView();
        populateRowViews();

        // Read-only forms get a lasting notice instead of a delete button.
        if (readOnly) {
            showNoneditableSnackbar();
        } else {
            setupDeleteButton();
        }
    }

    private void showNoneditableSnackbar() {
        // The notice shows the selected date in long format and stays until it is dismissed.
        String dateString = DateUtil.formatDate(getContext(), selectedDate, DateUtil.DateFormatType.LONG);
        String message = getString(R.string.wp_flowsheet_noneditable_readings_exist_message, dateString);
        Snackbar snackbar = Snackbar.make(dateRootView, message, Snackbar.LENGTH_INDEFINITE);
        // The snackbar's text view is looked up by its Material library id so the text can be
        // centered; if it is not found, the alignment is left unchanged.
        TextView tv = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (tv != null) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    private void setupDeleteButton() {
        // Only existing readings can be deleted, so the button stays hidden for a new entry.
        if (!isReadingsEmpty()) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialogs.showYesNoDialogRes(
                            getContext(),
                            R.string.wp_flowsheet_delete_readings_dialog_title,
                            R.string.wp_flowsheet_delete_readings_dialog_message,
                            R.string.wp_flowsheet_delete_readings_dialog_positive,
                            R.string.wp_flowsheet_delete_readings_dialog_negative,
                            new AlertDialogs.TwoButtonCallback() {
                                @Override
                                public void onNegativeClick(DialogInterface dialog, int which) {
                                }

                                @Override
                                public void onPositiveClick(DialogInterface dialog, int which) {
                                    // Only the positive choice deletes; the other callbacks do
                                    // nothing.
                                    startDelete();
                                }

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            }
                    );
                }
            });
        }
    }

    private void startDelete() {
        // getAndSet checks and claims the flag in one step, so a second tap while a save or delete
        // runs is ignored.
        if (saveInProgress.getAndSet(true) == false) {
            loadingMessage.setText(R.string.wp_flowsheet_delete_readings_dialog);
            loadingView.setVisibility(View.VISIBLE);
            ActivityUtil.hideKeyboard(getActivity());
            // Read by finishSubmit to take the delete path once the server answers.
            deletePending = true;
            String requestBody = buildDeleteRequest();
            submitReadings(requestBody);
        }
    }

    private void setupDateView() {
        // The date can be changed only in date-and-time mode when no readings exist; in day entry
        // mode it is always shown in the disabled color.
        boolean isPast = false;
        DateUtil.DateFormatType formatType;
        if (flowsheet.isDayEntryMode()) {
            formatType = DateUtil.DateFormatType.MEDIUM;
            isPast = false;
        } else {
            formatType = DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME;
            isPast = isReadingsEmpty();
        }

        dateView.setText(DateUtil.formatDate(getContext(), selectedDate, formatType));
        dateRootView.setVisibility(View.VISIBLE);
        if (isPast) {
            // In read-only mode the row gets no click listener, though its text keeps the enabled
            // color.
            if (readOnly == false) {
                dateRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The default locale is switched to the app locale before the picker
                        // shows; onPickerDismissed sets it back.
                        Locale.setDefault(LocaleUtil.getCurrentLocale().toJavaLocale());

                        DatePickerFragment picker;
                        // Passing -1 for year, month and day leaves the picker without a preset
                        // date.
                        if (selectedDate == null) {
                            picker = new DatePickerFragment(-1, -1, -1, DatePickerFragment.AllowedDateType.Past, null);
                        } else {
                            Calendar calendar = Calendar.getInstance(LocaleUtil.getCurrentLocale().toJavaLocale());
                            calendar.setTime(selectedDate);
                            int year = calendar.get(Calendar.YEAR);
                            // Calendar.MONTH is zero-based, and the value is passed on unchanged.
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            picker = new DatePickerFragment(year, month, day, DatePickerFragment.AllowedDateType.Past, null);
                        }

                        picker.setTitle(flowsheet.getName());
                        picker.setMessage(getString(R.string.wp_flowsheet_select_date_message));
                        picker.setAcceptButton(getString(R.string.wp_flowsheet_select_date_for_add_readings));
                        picker.setRejectButton(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
                        picker.show(getChildFragmentManager(), "AddFlowsheetReadingsFragment#setupDateView");
                    }
                });
            }
        } else {
            dateView.setTextColor(ColorUtil2.getColor(getContext(), R.color.wp_tmh_add_readings_date_disabled));
        }

        // Focus is requested after layout, so the date row rather than the first editor starts
        // focused.
        dateRootView.post(new Runnable() {
            @Override
            public void run() {
                dateRootView.requestFocus();
            }
        });
    }

    private void setupInfoIcon(final FlowsheetRowWithReadings row, ImageView moreInfo) {
        // Instructions for both halves of a paired row are joined with a space. If one half is
        // blank, only the other is used; for example, "Sit" and "" give "Sit".
        String firstUnit = row.getInstructions();
        String secondUnit = "";
        if(row instanceof FlowsheetTwoRowsWithReadings){
            secondUnit = ((FlowsheetTwoRowsWithReadings) row).getSecondInstructions();
        }
        String tooltipText = "";
        if(StringUtils.isBlank(firstUnit)){
            tooltipText = secondUnit;
        } else if(StringUtils.isBlank(secondUnit)){
            tooltipText = firstUnit;
        } else {
            tooltipText = firstUnit + " " + secondUnit;
        }

        if(StringUtils.isBlank(tooltipText)){
            // INVISIBLE keeps the icon's space when other rows have notes, so the value fields
            // line up; otherwise GONE frees that space.
            moreInfo.setVisibility( hasRowNotes? View.INVISIBLE : View.GONE );
        } else {
            // Setup info icon with description name tooltip
            final String infoText = tooltipText;
            UiUtil.tintWithThemeColor(getContext(), moreInfo.getDrawable());
            moreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialogs.showMessageText(getContext(), infoText);
                }
            });
        }
    }

    private void populateRowViews() {
        // Must run before any cell is built, because setupInfoIcon reads hasRowNotes.
        for (FlowsheetRow row : flowsheet.getRows()) {
            if (!StringUtils.isBlank(row.getInstructions())) {
                hasRowNotes = true;
                break;
            }
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The row list is shared through Session for the episode and is changed in place below;
        // onStop undoes both changes.
        final List<FlowsheetRowWithReadings> rows = Session.getAdjustedRows(flowsheet.getEpisodeId());

        addMetadataRows(getContext(), rows);
        splitInsulinRow(rows);

        for (final FlowsheetRowWithReadings row : rows) {
            // Dummy rows are group headings and get a header view instead of a cell.
            if (row instanceof DummyRowWithReadings) {
                addSectionHeader(row, inflater);
                continue;
            }

            final View cell = inflater.inflate(R.layout.wp_tmh_add_reading_cell, rowsContainer, false);

            final ImageView moreInfo = cell.findViewById(R.id.wp_flowsheet_row_more_info);
            final TextView name = cell.findViewById(R.id.wp_flowsheet_row_name);
            final TextView timeText = cell.findViewById(R.id.wp_flowsheet_row_time);
            final EditText value = cell.findViewById(R.id.wp_flowsheet_row_reading);
            final TextView noneditableValue = cell.findViewById(R.id.wp_flowsheet_row_reading_noneditable);
            final TextView slash = cell.findViewById(R.id.wp_flowsheet_row_reading_slash);
            EditText value2 = cell.findViewById(R.id.wp_flowsheet_row_reading2);
            TextView noneditableValue2 = cell.findViewById(R.id.wp_flowsheet_row_reading2_noneditable);
            final TextView unitText = cell.findViewById(R.id.wp_flowsheet_row_reading_unit);
            // Keep the cell and the slash out of accessibility to avoid repeated announcements.
            cell.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            slash.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            // Link the info icon and the value field to their labels for accessibility.
            ViewCompat.setAccessibilityDelegate(moreInfo, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    // Sets the reading order so screen readers reach the icon after the row name,
                    // and the value after the icon.
                    info.setTraversalAfter(name);
                    super.onInitializeAccessibilityNodeInfo(host, info);
                }
            });
            ViewCompat.setAccessibilityDelegate(value, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    info.setTraversalAfter(moreInfo);
                    super.onInitializeAccessibilityNodeInfo(host, info);
                }
            });

            setupInfoIcon(row, moreInfo);

            name.setText(row.getDisplayName());

            setupTimeView(row, timeText);

            // Existing readings are looked up by the row's label.
            final FlowsheetReading reading = readingsByRowId.get(row.getLabel());

            // Custom list rows open an option dialog; all other rows get one or two text editors.
            if (row.isCustomList()) {
                // For list rows, the unit view is passed in as the placeholder hint and the slash
                // view as the value view.
                setupTappableReading(row, reading, cell, unitText, slash, timeText);
            } else {
                setupReadingText(row, unitText);
                bindReadingRow(row, reading, cell, name, timeText, value, noneditableValue, slash, value2, noneditableValue2, unitText);
            }

            rowsContainer.addView(cell);
        }
    }

    private void addSectionHeader(FlowsheetRowWithReadings rowWithReadings, LayoutInflater inflater) {
        TextView headerView = (TextView) inflater.inflate(
                R.layout.wp_section_header_view_holder,
                rowsContainer,
                false
        );
        DummyRowWithReadings row = (DummyRowWithReadings)rowWithReadings;
        // The header text is the label the dummy row was given in buildReadingList.
        headerView.setText(row.getLabel());
        IPETheme theme = ContextProvider.getCurrentTheme();
        if(theme != null){
            headerView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        rowsContainer.addView(headerView);
    }

    private boolean isPageLoadLimitReached() {
        // The count rises on every call. It returns false for counts 0 to 4 and true from 5
        // onward, so loadReadings fetches at most five pages before stopping.
        return pageLoadCount++ >= 5;
    }

    private void setupReadingText(FlowsheetRowWithReadings row, TextView unitText) {
        // A paired row with no first unit falls back to its second unit; when both are blank, the
        // unit view stays as laid out.
        String text = row.getUnit();
        if (StringUtils.isBlank(text) && row instanceof FlowsheetTwoRowsWithReadings) {
            FlowsheetTwoRowsWithReadings row2 = (FlowsheetTwoRowsWithReadings) row;
            text = row2.getSecondUnit();
        }
        if (StringUtils.isBlank(text) == false) {
            unitText.setText(text);
            unitText.setVisibility(View.VISIBLE);
        }
    }

    private String getNotShowAgainKey() {
        // The AppPreferences key prefix is added, so the choice is stored under that prefix.
        return AppPreferences.getKeyPrefix() + KEY_NOT_SHOW_AGAIN;
    }

    private void showIncompleteLoadDialog(Date date) {
        // Once the user has chosen not to be asked again, the dialog is skipped.
        if (AppPreferences.getBoolean(getNotShowAgainKey(), false)) {
            return;
        }
        String title = getString(R.string.wp_flowsheet_incomplete_load_title);
        // date is the end instant of the first range left unfetched, so the message tells how far
        // back readings were loaded.
        String message = getString(R.string.wp_flowsheet_incomplete_load_message,
                DateUtil.formatDate(getContext(), date, DateUtil.DateFormatType.MEDIUM));
        String ok = getString(R.string.wp_flowsheet_too_many_readings_ok);
        String notPrompt = getString(R.string.wp_flowsheet_too_many_readings_not_prompt);
        AlertDialogs.showYesNoDialog(getContext(), title, message, ok, notPrompt, new AlertDialogs.TwoButtonCallback() {
            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                // Only the negative button stores the do-not-show flag; the positive button and
                // dismiss leave it unset.
                AppPreferences.putBoolean(getNotShowAgainKey(), true);
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private void setInstructions() {
        // Instructions show only when non-blank; otherwise the view keeps its layout visibility.
        String instructions = flowsheet.getInstructions();
        if (!StringUtils.isBlank(instructions)) {
            instructionsView.setText(instructions);
            instructionsView.setVisibility(View.VISIBLE);
        }
    }

    private void setHeader() {
        // The banner text comes from CustomStrings and is shown only when non-blank.
        String header = CustomStrings.resolveString(getContext(), CustomStrings.StringType.TRACK_MY_HEALTH_HEADER);
        if (!StringUtils.isBlank(header)) {
            bannerView.setText(header);
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    private void setupTimeView(final FlowsheetRowWithReadings row, final TextView timeText) {
        // Times per row exist only in day entry mode; date-and-time mode uses selectedDate for
        // every reading.
        if (flowsheet.isDayEntryMode()) {
            Date time = readingTimes.get(row.getLabel());
            if (time != null) {
                // A row whose time is already known shows that time.
                timeText.setText(DateUtil.formatDate(getContext(), time, DateUtil.DateFormatType.TIME));
                timeText.setVisibility(View.VISIBLE);
            }

            if (!readOnly) {
                // Tapping the time opens the picker for that row; onTimeSet then stores the result
                // using pendingRow and timeView.
                timeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeView = timeText;
                        pendingRow = row;
                        Date existingTime = readingTimes.get(row.getLabel());

                        if (existingTime == null) {
                            // When no time has been chosen, the flowsheet's time for the row label
                            // is the picker's starting value.
                            existingTime = TrackMyHealthUtils.getDateByKey(flowsheet, row.getLabel());
                        }

                        showTimePicker(selectedDate, existingTime, row.getName(), getString(R.string.wp_flowsheet_select_time_message));
                    }
                });
            }

        }
    }

    private void showTimePicker(Date selectedDate, Date existingTime, String title, String message) {
        // Sets the default locale to the app locale so the picker formats in it; onPickerDismissed
        // puts defaultLocale back.
        Locale.setDefault(LocaleUtil.getCurrentLocale().toJavaLocale());

        // On today only past times may be picked; any other day allows every time.
        TimePickerFragment.AllowedTimeType allowedTimeType = DateUtil.isToday(selectedDate) ?
                TimePickerFragment.AllowedTimeType.Past : TimePickerFragment.AllowedTimeType.All;
        // -1 leaves the picker without a preset time when no existing time is given.
        int hours = -1;
        int minutes = -1;

        if (existingTime != null) {
            Calendar timeCalendar = Calendar.getInstance(LocaleUtil.getCurrentLocale().toJavaLocale());
            timeCalendar.setTime(existingTime);
            // HOUR_OF_DAY runs from 0 to 23; for example, 2:30 PM gives hours 14 and minutes 30.
            hours = timeCalendar.get(Calendar.HOUR_OF_DAY);
            minutes = timeCalendar.get(Calendar.MINUTE);
        }

        TimePickerFragment fragment = TimePickerFragment.newInstance(hours, minutes, allowedTimeType, null);
        fragment.setTitle(title);
        fragment.setMessage(message);
        fragment.setAcceptButtonText(getString(R.string.wp_flowsheet_select_date_for_add_readings));
        fragment.setRejectButtonText(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
        fragment.show(getChildFragmentManager(), "AddFlowsheetReadingsFragment#showTimePicker");
    }

    private void bindReadingRow(final FlowsheetRowWithReadings row,
                                FlowsheetReading reading,
                                View cell,
                                final TextView name,
                                TextView timeText,
                                final EditText value1,
                                TextView noneditableValue1,
                                TextView slash,
                                final EditText value2,
                                TextView noneditableValue2,
                                TextView unitText) {
        // A paired row counts as having a reading when either half has one.
        boolean hasReading = reading != null;
        boolean hasSecondReading = false;
        if(row instanceof FlowsheetTwoRowsWithReadings) {
            FlowsheetTwoRowsWithReadings row2 = (FlowsheetTwoRowsWithReadings)row;
            hasSecondReading = readingsByRowId.get(row2.getSecondLabel()) != null;
            hasReading = hasReading || hasSecondReading;
        }
        // Read-only rows without a reading show the empty-reading text in the unit view and get no
        // value views.
        if (readOnly && !hasReading) {
            unitText.setText(R.string.wp_flowsheet_empty_reading_nontappable);
            unitText.setVisibility(View.VISIBLE);
        } else {
            if (readOnly) {
                noneditableValue1.setVisibility(View.VISIBLE);
            } else {
                value1.setVisibility(View.VISIBLE);
                // Registered by label, so refreshValueViews can fill it later.
                valueViews.put(row.getLabel(), value1);
                setupValueEditor(name, timeText, value1, row, row.getRow());
                final EditText et = value1;
                // Tapping anywhere on the cell focuses the editor; in date-and-time mode the
                // keyboard is also shown after a 500 ms delay.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et.requestFocus();
                        if ( flowsheet.isDayEntryMode() == false) {
                            et.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    et.requestFocus();
                                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }, 500);
                        }
                    }
                });
            }
            // Displayed values come from enteredValues, which rebuildFromReadings filled; the
            // reading itself only supplies the abnormal flag for the text color.
            if (reading != null) {
                String value = enteredValues.get(row.getLabel());
                if (row.isNumeric() && TrackMyHealthUtils.isNumeric(value)) {
                    if (readOnly) {
                        noneditableValue1.setTextColor(TrackMyHealthUtils.getTextColorFor(this.getContext(),
                                reading.isAbnormal()));
                    } else {
                        value1.setTextColor(TrackMyHealthUtils.getTextColorFor(this.getContext(),
                                reading.isAbnormal()));
                    }
                    // Numbers are shown with the row's decimal places, and blank values show the
                    // dummy reading text.
                    value = NumberFormatUtil.formatDecimal(Double.parseDouble(value), row.getDecimals());
                }
                if (readOnly) {
                    noneditableValue1.setText(displayValueOrDummy(value));
                } else {
                    value1.setText(displayValueOrDummy(value));
                }
            }

            if (!readOnly) {
                if (row.isNumeric()) {
                    // Numeric fields get the shared numeric setup; blood pressure and pulse fields
                    // are capped at their minimum width.
                    ActivityUtil.configureEditText(value1);

                    if (row.isBloodPressure() || row.isPulse()) {
                        value1.setMaxWidth(value1.getMinWidth());
                    }
                } else {
                    // Text fields may take any width and use sentence capitalization.
                    value1.setMaxWidth(Integer.MAX_VALUE);
                    value1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }
            }

            if (row instanceof FlowsheetTwoRowsWithReadings) {
                FlowsheetTwoRowsWithReadings row2 = (FlowsheetTwoRowsWithReadings) row;

                if (readOnly) {
                    noneditableValue2.setVisibility(View.VISIBLE);
                } else {
                    setupValueEditor(name, timeText, value2, row, row2.getSecondRow());
                    value2.setVisibility(View.VISIBLE);
                    valueViews.put(row2.getSecondLabel(), value2);
                    // Focus moves from the first field down to the second.
                    value1.setNextFocusDownId(value2.getId());
                }
                slash.setVisibility(View.VISIBLE);

                // The second half's reading is looked up by the second label and shown the same
                // way as the first.
                reading = readingsByRowId.get(row2.getSecondLabel());
                if (reading != null) {
                    String value = enteredValues.get(row2.getSecondLabel());
                    if (row2.isSecondNumeric() && TrackMyHealthUtils.isNumeric(value)) {
                        if (readOnly) {
                            noneditableValue2.setTextColor(TrackMyHealthUtils.getTextColorFor(this.getContext(),
                                    reading.isAbnormal()));
                        } else {
                            value2.setTextColor(TrackMyHealthUtils.getTextColorFor(this.getContext(),
                                    reading.isAbnormal()));
                        }
                        value = NumberFormatUtil.formatDecimal(Double.parseDouble(value), row2.getSecondDecimals());
                    }
                    if (readOnly) {
                        noneditableValue2.setText(displayValueOrDummy(value));
                    } else {
                        value2.setText(displayValueOrDummy(value));
                    }
                }

                if (!readOnly) {
                    if (row2.isSecondNumeric()) {
                        ActivityUtil.configureEditText(value2);
                        if (row2.isSecondBloodPressure() || row2.isSecondPulse()) {
                            value2.setMaxWidth(value2.getMinWidth());
                        }
                    } else {
                        value2.setMaxWidth(Integer.MAX_VALUE);
                        value2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    }
                }
            }
        }

        // Update the Accessibility info to change the default one
        ViewCompat.setAccessibilityDelegate(name, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Built each time a screen reader asks, so it reads the fields' current text.
                // Paired rows announce both halves through the name view, using systolic and
                // diastolic wording; other rows read their single value.
                String value1A11y = null;
                String value2A11y = null;

                if (row instanceof FlowsheetTwoRowsWithReadings) {

                    if(TextUtils2.isEmpty(value1.getText().toString())) {
                        value1A11y = getString(R.string.wp_trackmyhealth_acc_no_reading_value,
                                getString(R.string.wp_trackmyhealth_acc_systolic_text));
                    } else {
                        value1A11y = getString(R.string.wp_trackmyhealth_acc_reading_value,
                                getString(R.string.wp_trackmyhealth_acc_systolic_text),
                                value1.getText().toString(),
                                row.getUnit());

                    }
                    if(TextUtils2.isEmpty(value2.getText().toString())) {
                        value2A11y = getString(R.string.wp_trackmyhealth_acc_no_reading_value,
                                getString(R.string.wp_trackmyhealth_acc_diastolic_text));
                    } else {
                        value2A11y = getString(R.string.wp_trackmyhealth_acc_reading_value,
                                getString(R.string.wp_trackmyhealth_acc_diastolic_text),
                                value2.getText().toString(),
                                row.getUnit());

                    }
                    String bpA11Y = getString(R.string.wp_trackmyhealth_acc_bp_readings_label,
                            name.getText().toString(),
                            value1A11y,
                            value2A11y);
                    info.setContentDescription(bpA11Y);

                } else {
                    if(TextUtils2.isEmpty(value1.getText().toString())) {
                        info.setText(getString(R.string.wp_trackmyhealth_acc_no_reading_value, row.getName()));
                    } else {
                        info.setText(getString(R.string.wp_trackmyhealth_acc_reading_value,
                                row.getName(),
                                value1.getText().toString(),
                                row.getUnit()));

                    }
                }
            }
        });
        ViewCompat.setAccessibilityDelegate(value1, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The first field of a pair announces only its systolic half; single rows repeat
                // the row's full announcement.
                if (row instanceof FlowsheetTwoRowsWithReadings) {

                    String value1A11y = null;

                    if(TextUtils2.isEmpty(value1.getText().toString())) {
                        value1A11y = getString(R.string.wp_trackmyhealth_acc_no_reading_value,
                                getString(R.string.wp_trackmyhealth_acc_systolic_text));
                    } else {
                        value1A11y = getString(R.string.wp_trackmyhealth_acc_reading_value,
                                getString(R.string.wp_trackmyhealth_acc_systolic_text),
                                value1.getText().toString(),
                                row.getUnit());

                    }
                    info.setText(value1A11y);
                } else {
                    if(TextUtils2.isEmpty(value1.getText().toString())) {
                        info.setText(getString(R.string.wp_trackmyhealth_acc_no_reading_value, row.getName()));
                    } else {
                        info.setText(getString(R.string.wp_trackmyhealth_acc_reading_value,
                                row.getName(),
                                value1.getText().toString(),
                                row.getUnit()));

                    }
                }
            }
        });
        if (row instanceof FlowsheetTwoRowsWithReadings) {
            // Only paired rows have a second field to describe.
            ViewCompat.setAccessibilityDelegate(value2, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    String value2A11y = null;

                    if(TextUtils2.isEmpty(value2.getText().toString())) {
                        value2A11y = getString(R.string.wp_trackmyhealth_acc_no_reading_value,
                                getString(R.string.wp_trackmyhealth_acc_diastolic_text));
                    } else {
                        value2A11y = getString(R.string.wp_trackmyhealth_acc_reading_value,
                                getString(R.string.wp_trackmyhealth_acc_diastolic_text),
                                value2.getText().toString(),
                                row.getUnit());

                    }
                    info.setText(value2A11y);
                }
            });
        }
    }

    private String displayValueOrDummy(String value) {
        // Blank values show the dummy reading text instead of nothing.
        return StringUtils.isBlank(value) ? getString(R.string.wp_flowsheet_dummy_reading) : value;
    }

    private void setupValueEditor(final TextView name, final TextView time, final EditText editText, final FlowsheetRowWithReadings rowWithReadings, final FlowsheetRow row) {
        // Input is limited to the allowed character set and to 30 characters.
        editText.setFilters(new InputFilter[] {
                new CharacterSetInputFilter(getContext()),
                new InputFilter.LengthFilter(30)
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus commits the field into enteredValues, keyed by the id of the row it
                // edits; for a paired row's second field, that is the second row.
                if (!hasFocus) {
                    final EditText editText = (EditText)v;
                    String text = editText.getText().toString().trim();
                    // Clearing a field removes its entry, and dataChanged is set only when an
                    // entry existed.
                    if (TextUtils2.isEmpty(text)) {
                        if (enteredValues.containsKey(row.getRowId())) {
                            enteredValues.remove(row.getRowId());
                            dataChanged = true;
                        }
                    }
                    else {
                        if (row.isNumeric()) {
                            try {
                                // The text is parsed with the app locale, formatted to the row's
                                // decimal places and shown. It is then parsed again, so validation
                                // and storage use the rounded value that is on screen.
                                Double value = FormatterUtil.parseNumber(text);
                                String formatted = NumberFormatUtil.formatDecimal(value, row.getDecimals());

                                editText.setText(formatted);

                                value = FormatterUtil.parseNumber(formatted);
                                // validateValue receives the number through Double.toString, so
                                // its own parse does not depend on the locale.
                                String message = validateValue(Double.toString(value), row.isNumeric(), row.hasMaxValue(), row.getMaxValue(), row.hasMinValue(), row.getMinValue(), row.getName(), row.getDecimals());
                                if (message == null) {
                                    // Stored in storage format, which validateReadings and
                                    // confirmAbnormalReadings later read back with
                                    // Double.parseDouble; the text color shows whether the value
                                    // is outside the row's range.
                                    enteredValues.put(row.getRowId(), NumberFormatUtil.formatForStorage(value, row.getDecimals()));
                                    editText.setTextColor(TrackMyHealthUtils.getTextColorFor(getContext(), TrackMyHealthUtils.isValueOutOfRange(value, row)));
                                    saveAllowed = true;
                                } else {
                                    // A failed value blocks saving and keeps focus in the field,
                                    // with the caret at the end, until it is corrected.
                                    saveAllowed = false;

                                    AlertDialogs.showTitledMessageText(getContext(), getString(R.string.wp_flowsheet_unexpected_value_alert_title), message);

                                    // Focus is requested in a post, so it happens after the focus
                                    // change already in progress.
                                    editText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            editText.requestFocus();
                                            editText.setSelection(editText.getText().length());
                                        }
                                    });
                                }
                            }
                            catch (ParseException e) {
                                // An unparsable number is only logged, and no entry is stored for
                                // it.
                                Log.w("PARSE ERROR", "Double: " + text + " Locale: " + LocaleUtil.getCurrentLocale());
                            }
                        }
                        else {
                            enteredValues.put(row.getRowId(), text);
                            saveAllowed = true;
                        }
                        dataChanged = true;
                    }
                }
                else {
                    // Focus gain is handled only while saving is allowed; after a failed value,
                    // the field regains focus without this setup.
                    if (saveAllowed) {
                        // Clears any abnormal color while the user edits.
                        editText.setTextColor(TrackMyHealthUtils.getNormalColor(getContext()));

                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                editText.setSelection(editText.getText().length());
                            }
                        });

                        // Remembered so that onPickerDismissed can move focus to the name, and
                        // onTimeSet can return focus to this field.
                        pendingFocusView = name;
                        inputFocusView = v;

                        // In day entry mode, a row without a time gets the time picker before any
                        // typing. For example, tapping an empty field first opens the picker, and
                        // onTimeSet refocuses the field after 500 ms.
                        if ( flowsheet.isDayEntryMode() && !readingTimes.containsKey(row.getRowId()) ) {
                            timeView = time;
                            pendingRow = rowWithReadings;
                            Date existingTime = readingTimes.get(rowWithReadings.getLabel());

                            if (existingTime == null) {
                                existingTime = TrackMyHealthUtils.getDateByKey(flowsheet, rowWithReadings.getLabel());
                            }

                            showTimePicker(selectedDate, existingTime, rowWithReadings.getName(), getString(R.string.wp_flowsheet_select_time_message));
                        }
                    }
                }
            }
        });
    }

    private void setupTappableReading(final FlowsheetRowWithReadings row, FlowsheetReading reading, final View cell, final TextView noneditableHintView, final TextView valueView, final TextView time) {
        // Without a reading the hint shows; in read-only mode it reads as the empty-reading text.
        if (reading == null) {
            noneditableHintView.setVisibility(View.VISIBLE);
            if (readOnly) {
                noneditableHintView.setText(R.string.wp_flowsheet_empty_reading_nontappable);
            }
        } else {
            // The reading's display value uses the row's decimal places.
            valueView.setText(reading.formatValue(true, row.getDecimals()));
            valueView.setVisibility(View.VISIBLE);
        }

        if (readOnly == false) {
            // Editable list rows register both views, so refreshValueViews can switch between hint
            // and value.
            valueViews.put(row.getLabel(), valueView);
            placeholderViews.put(row.getLabel(), noneditableHintView);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In day entry mode the time comes first: the views are saved, and
                    // timeEditPending makes onTimeSet open the list afterwards.
                    if (flowsheet.isDayEntryMode() && !readingTimes.containsKey(row.getLabel())) {
                        timeView = time;
                        pendingValueView = valueView;
                        pendingHintView = noneditableHintView;
                        pendingRow = row;
                        timeEditPending = true;
                        Date existingTime = TrackMyHealthUtils.getDateByKey(flowsheet, row.getLabel());
                        showTimePicker(selectedDate, existingTime, row.getName(), getString(R.string.wp_flowsheet_select_time_message));
                    } else {
                        showCustomListDialog(valueView, noneditableHintView, row.getRow());
                    }
                }
            });
        }
    }

    private void showCustomListDialog(final TextView editText, final TextView noneditableHintView, final FlowsheetRow row) {
        final FlowsheetRow finalRow = row;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View reasonView = inflater.inflate(R.layout.wp_tmh_custom_list_dialog, null);
        // The positive button clears the choice: it removes the stored index and value and shows
        // the hint again.
        builder.setTitle(row.getName()).setPositiveButton(R.string.wp_flowsheet_clear_custom_list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                selectedOptionIndexes.remove(finalRow.getRowId());
                enteredValues.remove(finalRow.getRowId());
                editText.setVisibility(View.GONE);
                noneditableHintView.setVisibility(View.VISIBLE);
            }
        });
        // Stored in the dialog field, so the item listener below can close it.
        dialog = builder.create();
        String instructions = row.getInstructions();

        // The list's instruction text is set only when the row has instructions.
        if (!StringUtils.isBlank(instructions)) {
            TextView instructionsView = ((TextView) reasonView.findViewById(R.id.wp_Flowsheet_CustomListInstructions));
            instructionsView.setText(instructions);
        }

        ReasonListAdapter adapter = new ReasonListAdapter(getContext(), row.getCustomListOptions());
        ListView listview = ((ListView) reasonView.findViewById(R.id.wp_Flowsheet_CustomListOptions));
        listview.setAdapter(adapter);

        // Pre-checks the option chosen earlier, if any.
        Integer checkedIndex = selectedOptionIndexes.get(finalRow.getRowId());
        if (checkedIndex != null) {
            listview.setItemChecked(checkedIndex, true);
        }
        final Integer oldIndex = checkedIndex;
        final FlowsheetRow finalRow1 = row;
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Choosing the option that is already chosen only closes the dialog; any other
                // option is stored and marks the form as changed.
                if (oldIndex == null || position != oldIndex) {
                    selectedOptionIndexes.put(finalRow1.getRowId(), position);
                    CustomListOption option = (CustomListOption) parent.getItemAtPosition(position);
                    String optionValue = option.getValue();
                    // An option with an empty value clears the row; for example, a blank option
                    // removes the entry and shows the hint again.
                    if ( TextUtils2.isEmpty(optionValue) ) {
                        enteredValues.remove(finalRow1.getRowId());
                        editText.setVisibility(View.GONE);
                        noneditableHintView.setVisibility(View.VISIBLE);
                    } else {
                        enteredValues.put(finalRow1.getRowId(), optionValue);
                        editText.setText(option.getDisplayName());
                        noneditableHintView.setVisibility(View.GONE);
                        editText.setVisibility(View.VISIBLE);
                    }
                    dataChanged = true;
                }

                dialog.dismiss();
            }
        });

        // The inflated view is attached after create(), and the owner activity is set before
        // showing.
        dialog.setView(reasonView);
        dialog.setOwnerActivity(getActivity());
        dialog.show();
    }

    private void addMetadataRows(Context context, List<FlowsheetRowWithReadings> rows) {
        // Indexes are gathered walking backwards, so the list is in descending order and inserting
        // after a higher index never shifts a lower one still to be used. For example, matches at
        // 2 and 5 insert at 6 first, then at 3.
        ArrayList<Integer> rowsIndexesToUpdate = new ArrayList<>();

        // Rows of type 32012 (blood glucose, not on date-only flowsheets) and 32069 (VO2 max)
        // get a metadata row right after them unless one is already there.
        for (int i = rows.size() - 1; i >= 0; i--) {
            FlowsheetRowWithReadings rowWithReadings = rows.get(i);
            int conceptId = rowWithReadings.getDataType();
            if ((conceptId == 32012 && !flowsheet.isDayEntryMode()) || conceptId == 32069) {
                // Rows already followed by a fake metadata row are skipped, so running this again
                // on the shared list adds no duplicates.
                if (rows.size() <= i + 1 || !(rows.get(i + 1) instanceof FlowsheetFakeMetadataRowWithReadings)) {
                    rowsIndexesToUpdate.add(i);
                }
            }
        }

        for (Integer index : rowsIndexesToUpdate) {
            FlowsheetRow row = rows.get(index).getRow();
            int conceptId = row.getDataType();
            FlowsheetFakeMetadataRowWithReadings fakeRow = null;
            if (conceptId == 32012) {
                fakeRow = createMetadataRow(context, row, GraphLegend.MetadataType.BLOOD_GLUCOSE);
            } else if (conceptId == 32069) {
                fakeRow = createMetadataRow(context, row, GraphLegend.MetadataType.VO2_MAX);
            }

            if (fakeRow != null) {
                rows.add(index + 1, fakeRow);
            }
        }
    }

    private void addMetadataReadings(Map<String, FlowsheetReading> readingsByRowId) {
        // A null map is left alone.
        if (readingsByRowId == null) {
            return;
        }
        // Collected in a separate map and added after the loop, because putting into
        // readingsByRowId while iterating its values would throw ConcurrentModificationException.
        Map<String, FlowsheetReading> metadataReadings = new HashMap<>();
        for (FlowsheetReading reading : readingsByRowId.values()) {
            FlowsheetReading metadataReading;
            int conceptId = reading.getConceptId();
            // Metadata key "2" of a 32012 reading fills the fake row "bloodGlucose", and key "5"
            // of a 32069 reading fills "VO2MaxTestType". When several such readings exist,
            // whichever the map visits last wins.
            if (conceptId == 32012) {
                metadataReading = createMetadataReading(reading, "2", "bloodGlucose", GraphLegend.MetadataType.BLOOD_GLUCOSE);
                if (metadataReading != null) {
                    metadataReadings.put(metadataReading.getRowId(), metadataReading);
                }
            } else if (conceptId == 32069) {
                metadataReading = createMetadataReading(reading, "5", "VO2MaxTestType", GraphLegend.MetadataType.VO2_MAX);
                if (metadataReading != null) {
                    metadataReadings.put(metadataReading.getRowId(), metadataReading);
                }
            }
        }

        readingsByRowId.putAll(metadataReadings);
    }

    private FlowsheetFakeMetadataRowWithReadings createMetadataRow(Context context, FlowsheetRow row, GraphLegend.MetadataType metadataType) {
        // Wraps a fake row built from the source row, so it can sit in the adjusted row list.
        return new FlowsheetFakeMetadataRowWithReadings(new FlowsheetFakeMetadataRow(context, metadataType, row));
    }

    private FlowsheetReading createMetadataReading(FlowsheetReading reading, String concept, String fakeRowId, GraphLegend.MetadataType metadataType) {
        FlowsheetReading metadataReading = null;
        // Returns null when the source reading has no value for the concept key; otherwise,
        // returns a custom list reading with the source's taken and original taken times.
        String value = (String) reading.getMetadata().get(concept);
        if (!TextUtils2.isEmpty(value)) {
            metadataReading = new FlowsheetReading();
            metadataReading.setRowId(fakeRowId);
            // The option is looked up from the raw metadata value for the given metadata type.
            metadataReading.setCustomListOption(FlowsheetFakeMetadataRow.getOptionFor(getContext(), value, metadataType));
            metadataReading.setEditable(true);
            metadataReading.setValueType(FlowsheetRowValueType.CUSTOM_LIST);
            metadataReading.setTakenTime(reading.getTakenTime());
            metadataReading.setOriginalTakenTime(reading.getOriginalTakenTime());
        }

        return metadataReading;
    }

    private void splitInsulinRow(List<FlowsheetRowWithReadings> rows) {
        // If several insulin rows exist, the last one found is the one split and remembered.
        int index = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof FlowsheetInsulinRowWithReadings) {
                pendingInsulinRow = (FlowsheetInsulinRowWithReadings)rows.get(i);
                index = i;
            }
        }

        if (index < 0) {
            return;
        }

        // The insulin row is replaced in place by its basal row and then its bolus row; for
        // example, [A, insulin, B] becomes [A, basal, bolus, B].
        rows.remove(index);
        rows.add(index, pendingInsulinRow.getBasalRow());
        rows.add(index + 1, pendingInsulinRow.getBolusRow());
    }

    private void restorePendingInsulinRow(List<FlowsheetRowWithReadings> rows) {
        // Either nothing was split, or it was already restored.
        if (pendingInsulinRow == null) {
            return;
        }

        FlowsheetRowWithReadings first = null;
        FlowsheetRowWithReadings second = null;
        int firstIndex = -1;
        int secondIndex = -1;

        for (int i = 0; i < rows.size(); i++) {
            int conceptId = rows.get(i).getDataType();

            // The two halves are found by data types 32065 and 32064, then both are removed and
            // the remembered row is put back at the index of the 32065 row.
            if (conceptId == 32065) {
                first = rows.get(i);
                firstIndex = i;
            } else if (conceptId == 32064) {
                second = rows.get(i);
                secondIndex = i;
            }

            if (first != null && second != null) {
                break;
            }
        }

        // If either half is missing, the list is left unchanged and pendingInsulinRow is kept.
        if (first == null || second == null) {
            return;
        }

        rows.remove(first);
        rows.remove(second);

        rows.add(firstIndex, pendingInsulinRow);
        // Cleared so that a second call does nothing.
        pendingInsulinRow = null;
    }

    private void rebuildRowsById() {
        // Without a flowsheet, rowsById keeps its current entries.
        if (flowsheet == null) {
            return;
        }

        // Holds every flowsheet row, including fake metadata rows when they were added before this
        // call.
        rowsById.clear();
        for (FlowsheetRow row : flowsheet.getRows()) {
            rowsById.put(row.getRowId(), row);
        }
    }

    public void onDatePicked(Date date) {
        // Keeps the app locale in place while the time picker that follows is shown.
        localeOverridden = true;

        // The calendar field keeps the date so onTimeSet can add the time to it.
        calendar.setTime(date);

        // selectedDate is the time picker's starting value, so an earlier choice keeps its time.
        showTimePicker(date, selectedDate, flowsheet.getName(), getString(R.string.wp_flowsheet_select_time_message));
    }

    public void restoreLocale() {
        // Skipped between a date being picked and the time picker finishing.
        if (!localeOverridden) {
            Locale.setDefault(defaultLocale);
        }
    }

    public void onPickerDismissed(boolean positiveButtonClick) {
        // Cancelling before any date exists leaves the screen through the back dispatcher, but
        // only for a host that passes the activity type check.
        if ((positiveButtonClick == false) && (selectedDate == null)) {
            if (getActivity() instanceof MyChartActivity) {
                getActivity().getOnBackPressedDispatcher().onBackPressed();
            }
            return;
        }

        if (flowsheet.isDayEntryMode()) {
            // A time that was just set gets its own focus handling in onTimeSet, so this path
            // skips it. A cancelled picker instead moves focus to the row name and clears the
            // editor's focus, which commits its text.
            if (timeSetPending) {
                timeSetPending = false;
            } else {
                if (pendingFocusView != null) {
                    pendingFocusView.requestFocus();
                }
                if (inputFocusView != null) {
                    inputFocusView.clearFocus();
                }
            }

            // Cancelling a list row's time picker drops the pending list dialog.
            if (timeEditPending) {
                timeEditPending = false;
            }
        }

        localeOverridden = false;

        // The locale is restored here on every path that gets this far.
        Locale.setDefault(defaultLocale);
    }

    public void onTimeSet(int hourOfDay, int minute) {
        // Day entry mode sets the time of one row; date-and-time mode sets the time of the whole
        // form.
        if ( flowsheet.isDayEntryMode() ) {
            timeSetPending = true;
            Calendar time = Calendar.getInstance(LocaleUtil.getCurrentLocale().toJavaLocale());
            time.set(Calendar.HOUR_OF_DAY, hourOfDay);
            time.set(Calendar.MINUTE, minute);
            time.set(Calendar.SECOND, 0);

            // Only the hour and minute are combined with the day of selectedDate; for example,
            // picking 8:15 on a form for day D stores day D at 8:15:00.
            Date dateWithTime = DateUtil.combineDateAndTime(selectedDate, time.getTime());
            String timeText = DateUtil.formatDate(getContext(), dateWithTime, DateUtil.DateFormatType.TIME);

            // Both halves of a paired row share the same time.
            readingTimes.put(pendingRow.getLabel(), dateWithTime);
            if ( pendingRow instanceof FlowsheetTwoRowsWithReadings) {
                readingTimes.put(((FlowsheetTwoRowsWithReadings) pendingRow).getSecondLabel(), dateWithTime);
            }

            if (timeView != null) {
                timeView.setText(timeText);
                timeView.setVisibility(View.VISIBLE);
            }

            // For a list row, the option dialog opens now; for a text row, the editor regains
            // focus and the keyboard appears after 500 ms.
            if (timeEditPending) {
                timeEditPending = false;
                if (pendingValueView != null && pendingHintView != null) {
                    showCustomListDialog(pendingValueView, pendingHintView, pendingRow.getRow());
                }
            } else {
                if (inputFocusView != null) {
                    inputFocusView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputFocusView.requestFocus();
                            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputFocusView, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 500);
                }
            }
        } else {
            // calendar already holds the date picked in onDatePicked; the hour and minute are
            // added and the seconds zeroed.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            Date proposedDate = calendar.getTime();

            // If isDateUnused holds and no readings exist at this instant, the instant is taken at
            // once. If readings exist there, the user is asked whether to load them. If
            // isDateUnused fails, showNoneditableTimePicker asks for another time.
            if (TrackMyHealthUtils.isDateUnused(flowsheet, proposedDate)) {
                Map<String, FlowsheetReading> readings = TrackMyHealthUtils.getReadingsByDate(flowsheet, proposedDate);
                if (readings.isEmpty() ) {
                    selectedDate = proposedDate;

                    dateView.setText(DateUtil.formatDate(getContext(), selectedDate, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
                } else {
                    showPickDateTimeDialog(proposedDate);
                }
            } else {
                showNoneditableTimePicker(proposedDate);
            }
        }
    }

    private void showPickDateTimeDialog(final Date proposedDate) {
        String title = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_title);
        String dateTime = DateUtil.formatDate(getContext(), proposedDate, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
        String message = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_message, dateTime);
        String pos = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_positive);
        String neg= getString(R.string.wp_flowsheet_editable_readings_pick_date_time_negative);

        AlertDialogs.showYesNoDialog(getContext(), title, message, pos, neg, new AlertDialogs.TwoButtonCallback() {
            // Set when the user asks for another time, so the dismiss that follows does not leave
            // the screen.
            private boolean pickTimeRequested;
            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                showTimePicker(proposedDate, proposedDate, flowsheet.getName(), getString(R.string.wp_flowsheet_select_time_message));
                pickTimeRequested = true;
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                // Accepting replaces the form's readings with those taken at this instant, then
                // rebuilds values, times and options and redraws the views.
                selectedDate = proposedDate;

                dateView.setText(DateUtil.formatDate(getContext(), selectedDate, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
                readingsByRowId.clear();

                // will override existing readings with those matching the selected date, hence clear() before.
                readingsByRowId.putAll(TrackMyHealthUtils.getReadingsByDate(flowsheet, selectedDate));

                // Metadata readings are derived before rebuildFromReadings, so the fake rows get
                // values too.
                addMetadataReadings(readingsByRowId);
                rebuildFromReadings();
                refreshValueViews();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing with no date and no request for another time leaves the screen.
                if (selectedDate == null && pickTimeRequested == false) {
                    if (getActivity() instanceof MyChartActivity) {
                        getActivity().getOnBackPressedDispatcher().onBackPressed();
                    }
                }
            }
        });
    }

    private void showNoneditableTimePicker(final Date proposedDate) {
        String title = getString(R.string.wp_flowsheet_noneditable_readings_pick_date_time_title);
        String message = getString(R.string.wp_flowsheet_noneditable_readings_pick_date_time_message);

        // The picker opens on the current date if one is chosen, otherwise on the proposed date,
        // with the proposed time preset.
        Date initialCalendarDate = selectedDate != null ? selectedDate : proposedDate;

        showTimePicker(initialCalendarDate, proposedDate, title, message);
    }

    private void refreshValueViews() {
        // First shows the hint for list rows without a reading and empties every value view, then
        // fills the views of rows that have readings, so values from an earlier instant do not
        // linger.
        for (String rowId : placeholderViews.keySet()) {
            if (!readingsByRowId.containsKey(rowId)) {
                TextView hint = placeholderViews.get(rowId);
                hint.setVisibility(View.VISIBLE);
            }
        }
        for (TextView textView : valueViews.values()) {
            textView.setText("");
        }

        int decPrecision;
        String display;

        for (Map.Entry<String, FlowsheetReading> entry : readingsByRowId.entrySet()) {
            String rowId = entry.getKey();
            // Value views are keyed by label and readings by row id, so a reading shows only when
            // its key matches a registered view.
            TextView editText = valueViews.get(rowId);
            FlowsheetRow row = rowsById.get(rowId);
            // Readings whose row is not in rowsById are skipped.
            if ( row == null ) {
                continue;
            } else {
                decPrecision = row.getDecimals();
            }

            if (editText != null) {
                display = entry.getValue().formatValue(true, decPrecision);
                editText.setText( displayValueOrDummy(display));
                if (row.isNumeric()) {
                    try {
                        // Parses the formatted text with the app locale to choose between the
                        // in-range and out-of-range color.
                        double value = FormatterUtil.parseNumber(display);

                        editText.setTextColor(TrackMyHealthUtils.getTextColorFor(
                                getContext(), TrackMyHealthUtils.isValueOutOfRange(value, row)));
                    } catch (ParseException e) {
                        Log.e("PARSE ERROR", "Double: " + display + " Locale: " + LocaleUtil.getCurrentLocale());
                    }
                } else if (row.isCustomList()) {
                    // List rows swap the hint for the value view.
                    TextView nonEditable = placeholderViews.get(rowId);
                    nonEditable.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private Date rebuildFromReadings() {
        // All three maps are rebuilt only from readingsByRowId, so any values typed but not saved
        // are discarded.
        enteredValues.clear();
        readingTimes.clear();
        selectedOptionIndexes.clear();

        int decPrecision;
        String display;
        Date date = null;

        for (FlowsheetReading reading : readingsByRowId.values()) {
            // Readings whose row is not in rowsById are skipped and contribute no value or time.
            if (rowsById.get(reading.getRowId()) == null) {
                continue;
            } else {
                decPrecision = rowsById.get(reading.getRowId()).getDecimals();
            }

            // The value is stored in the form formatValue gives with false and the row's decimals;
            // the views use formatValue with true instead.
            display = reading.formatValue(false, decPrecision);
            enteredValues.put(reading.getRowId(), display);

            Date readingTime = reading.getTakenTime();

            readingTimes.put(reading.getRowId(), readingTime);
            // The returned date is the taken time of the first reading visited, so map order
            // decides which one; null means no reading had a row.
            if (date == null) {
                date = readingTime;
            }

            if (reading.isCustomList()) {
                // The index is the position of the first option whose value equals the reading's
                // value; when nothing matches, it ends equal to the number of options.
                int index = 0;
                for (CustomListOption option : rowsById.get(reading.getRowId()).getCustomListOptions()) {
                    if (option.getValue().equals(reading.formatValue(false, decPrecision))) {
                        break;
                    }
                    index++;
                }
                selectedOptionIndexes.put(reading.getRowId(), index);
            }
        }

        return date;
    }

    private void fetchReadingsPage(Date startDate, Date endDate, List readings, int insertionIndex, final boolean partial) {
        // Starts a fresh accumulator for the pages of this range.
        fetchReadings(startDate, endDate, readings, insertionIndex, new LinkedList<FlowsheetReading>(), partial);
    }

    private void fetchReadings(final Date startDate, final Date endDate, final List readings, final int insertionIndex, final List<FlowsheetReading> newReadingList, final boolean partial) {
        // Works page by page like loadReadings, but with no page limit.
        FlowsheetTasks.fetchReadings(flowsheet.getEpisodeId(), startDate, endDate, new FlowsheetTasks.ReadingsCallback() {
            public void onSuccess(GetReadingsResponse response) {
                // Each page goes in front of the pages already fetched, since every next request
                // ends at the end instant the server returned.
                newReadingList.addAll(0, response.getReadings());

                Date newEndInstant = response.getNextEndInstant();

                // Keeps fetching while the server reports more data and supplies an end instant;
                // then the whole range is inserted into the cached list at insertionIndex in one
                // step.
                if (response.getHasMoreData() && newEndInstant != null) {
                    fetchReadings(startDate, newEndInstant, readings, insertionIndex, newReadingList, partial);
                } else {
                    readings.addAll(insertionIndex, newReadingList);
                    int messageResourceId = partial ? R.string.wp_flowsheet_addreadingsaved_partial : R.string.wp_flowsheet_addreadingsaved;

                    // The latest-time map is rebuilt from the updated cache before the result is
                    // shown; the message says saved, or only partly saved.
                    syncReadingsMap();
                    showDeleteResult(partial, messageResourceId);
                }
            }

            public void onError(ServerResponse error) {
                // A failed fetch after the submission is reported through the same path as a
                // failed save.
                showAddFailure();
            }
        });
    }

    // Loads all readings of the episode page by page, up to a page limit.
    private void loadReadings(final String episodeId, final Date startDate, final Date endDate, final List<FlowsheetReading> readings) {
        // Once past the page limit, the readings fetched so far are used and the incomplete-load
        // dialog shows the boundary reached.
        if (isPageLoadLimitReached()) {
            onReadingsLoaded(episodeId, readings);
            showIncompleteLoadDialog(endDate);
            return;
        }
        FlowsheetTasks.fetchReadings(episodeId, startDate, endDate, new FlowsheetTasks.ReadingsCallback() {
            @Override
            public void onError(ServerResponse error) {
                loadingMessage.setText(R.string.wp_generic_data_cannot_be_loaded_message);
                loadingView.setVisibility(View.GONE);
                AddFlowsheetReadingsFragment.this.onWebServiceTaskFailed(error, true);
            }

            @Override
            public void onSuccess(GetReadingsResponse response) {
                // Each page goes in front of the readings already fetched, since every next
                // request ends at the server's next end instant.
                readings.addAll(0, response.getReadings());
                Date nextEndDate = response.getNextEndInstant();
                if (response.getHasMoreData() && nextEndDate != null) {
                    loadReadings(episodeId, startDate, nextEndDate, readings);
                } else {
                    onReadingsLoaded(episodeId, readings);
                }
            }
        });
    }

    // Rebuilds the latest reading time of each row from the cached readings.
    private void syncReadingsMap() {
        // The map is the one Session holds for the episode, and it is cleared and refilled in
        // place.
        Map<String, Date> latestReadingsMap = Session.getFlowsheetLastReadings(flowsheet.getEpisodeId());
        latestReadingsMap.clear();

        final List<FlowsheetReading> readings = Session.getFlowsheetReadings(flowsheet.getEpisodeId());

        // Walking from the end keeps the first time seen for each row. For example, with the list
        // oldest first, readings A at 9:00, B at 9:30 and A at 10:00 give A 10:00 and B 9:30.
        for (int i = readings.size() - 1; i >= 0; i--) {
            FlowsheetReading reading = readings.get(i);
            String rowId = reading.getRowId();
            if (!latestReadingsMap.containsKey(rowId)) {
                latestReadingsMap.put(rowId, reading.getTakenTime());
            }
        }
    }

    private void showDeleteResult(boolean partial, int messageRes) {
        // Partial results make the user close a dialog before the host is told; full results show
        // a toast and tell the host at once. Save results also come through here.
        if (partial) {
            AlertDialogs.showDialogWithButton(getContext(), 0, messageRes, 0, new AlertDialogs.SingleButtonCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onDeleteDialogDismissed();
                }
            });
        } else {
            Toast.makeText(getContext(), messageRes, Toast.LENGTH_SHORT).show();
            listener.onDeleteFinished();
        }
    }

    public void saveReadings() {
        // Moving focus away from the editor first runs its focus-loss handler, which commits and
        // validates the typed value before the checks below.
        dateRootView.requestFocus();
        if (inputFocusView != null) {
            inputFocusView.clearFocus();
        }

        // A value rejected on focus loss stops the save; its alert has already been shown.
        if (!saveAllowed) {
            return;
        }

        if (flowsheet.isDayEntryMode()) {
            // In day entry mode, every entered row needs a time.
            String missingTimeError = getMissingTimeError();
            if (missingTimeError != null){
                AlertDialogs.showMessageText(getContext(), missingTimeError);
                return;
            }
        }

        // Hard limits are checked here first; warning limits are handled afterwards by
        // confirmAbnormalReadings.
        String message = validateReadings();
        if (message == null) {
            confirmAbnormalReadings();
        } else {
            AlertDialogs.showTitledMessageText(getContext(),
                    getString(R.string.wp_flowsheet_unexpected_value_alert_title),
                    message
            );
        }
    }

    private String getMissingTimeError() {
        // The first entered row without a time is named; when several lack times, HashMap order
        // decides which one.
        for ( String rowId: enteredValues.keySet()) {
            if ( readingTimes.get(rowId) == null) {
                FlowsheetRow row = rowsById.get(rowId);
                return getString(R.string.wp_flowsheet_day_entry_missing_time, row.getName());
            }
        }

        return null;
    }

    private void confirmAbnormalReadings() {
        List<String> abnormalRowsNames = new ArrayList<>();

        // Looking for Abnormal readings
        for (Map.Entry<String, String> e : enteredValues.entrySet()) {
            final String key = e.getKey();
            final String value = e.getValue();
            final FlowsheetRow flowsheetRow = rowsById.get(key);
            // Only numeric values are checked, parsed from storage form with Double.parseDouble;
            // for example, 190 against a warning maximum of 180 is listed.
            if (flowsheetRow.isNumeric() && TrackMyHealthUtils.isNumeric(value)) {
                double dValue = Double.parseDouble(value);
                if ((flowsheetRow.hasWarningMaxValue() && dValue > flowsheetRow.getWarningMaxValue())
                        || (flowsheetRow.hasWarningMinValue() && dValue < flowsheetRow.getWarningMinValue())) {
                    abnormalRowsNames.add(flowsheetRow.getName());
                }
            }
        }

        if (abnormalRowsNames.size() == 0) {
            startSave();
        } else {
            Map<String,String> replacementMap = new HashMap<>();
            // The joined names fill the AbnormalRowNames placeholder of the configurable alert
            // text.
            replacementMap.put("AbnormalRowNames", joinAbnormalNames(abnormalRowsNames));
            String message = CustomStrings.resolveStringWithPlaceholders(getContext(), CustomStrings.StringType.ABNORMAL_FLOWSHEET_READING_ALERT, replacementMap);
            String pos = getString(R.string.wp_flowsheet_add_readings_continue_saving);
            String neg = getString(R.string.wp_flowsheet_add_readings_go_back);

            // Continuing saves anyway; going back leaves the form open for changes.
            AlertDialogs.showYesNoDialog(getContext(), "", message,
                    pos, neg,
                    new AlertDialogs.TwoButtonCallback() {
                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {
                        }

                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                            startSave();
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    }
            );
        }
    }

    private String joinAbnormalNames(List<String> flowsheetRowNames){
        // Names are joined with the configured primary list separator.
        String separator = CustomStrings.resolveString(getContext(), CustomStrings.StringType.LIST_SEPARATOR_PRIMARY);
        return TextUtils2.join(flowsheetRowNames, separator);
    }

    private void startSave() {
        // The same one-at-a-time guard as in startDelete.
        if (saveInProgress.getAndSet(true) == false) {
            loadingMessage.setText(R.string.wp_flowsheet_save_readings_dialog);
            loadingView.setVisibility(View.VISIBLE);
            ActivityUtil.hideKeyboard(getActivity());
            // buildSaveRequest removes metadata entries from enteredValues and readingsByRowId in
            // place, so they stay removed after this call.
            String requestBody = buildSaveRequest();
            submitReadings(requestBody);
        }
    }
    private void showAddFailure() {
        // Restores the form and releases the in-progress flag, so the user can try again.
        AlertDialogs.showMessage(getContext(), R.string.wp_flowsheet_addreadingfail);

        loadingView.setVisibility(View.GONE);
        scrollView.setAlpha(1f);
        saveInProgress.set(false);

        listener.onAddFailed();
    }

    private void submitReadings(String postBody) {
        // The form is dimmed while the request runs; showAddFailure restores it.
        scrollView.setAlpha(0.25f);
        FlowsheetTasks.addReadings(postBody, new FlowsheetTasks.AddReadingsCallback() {
            public void onSuccess() {
                // Full success is passed on with partial set to false.
                finishSubmit(false);
            }

            // Partial success continues like success, but with partial messages.
            public void onPartialSuccess() {
                finishSubmit(true);
            }

            @Override
            public void onError(ServerResponse error) {
                showAddFailure();
            }

        });
    }

    private void finishSubmit(boolean partial) {
        // Both paths drop the cached readings of the selected date through findInsertionIndex. A
        // save then fetches the stored readings back into that spot, while a delete only refreshes
        // the latest-time map.
        if (deletePending) {
            // Drops the cached readings of the selected date.
            findInsertionIndex();
            deletePending = false;
            syncReadingsMap();
            showDeleteResult(partial, partial ? R.string.wp_flowsheet_addreadingdeleted_partial : R.string.wp_flowsheet_addreadingdeleted);
        } else {
            reloadReadings(findInsertionIndex(), partial);
        }
    }

    private void reloadReadings(int insertionIndex, boolean partial) {
        List<FlowsheetReading> readings = Session.getFlowsheetReadings(flowsheet.getEpisodeId());
        // Without cached readings there is nothing to update, and no result is shown.
        if (readings == null) {
            return;
        }
        boolean trimToDate = flowsheet.isDayEntryMode();
        // A negative index means none was found, so the position just after the last reading on
        // the date, or the insertion point, is computed; with an empty cache this gives 0.
        int index = insertionIndex < 0
                ? binarySearchReading(readings, 0, readings.size(), selectedDate, trimToDate) + 1
                : insertionIndex;

        Date startDate;
        Date endDate;
        // Day entry mode fetches the whole day; date-and-time mode fetches only the exact instant.
        if (trimToDate) {
            startDate = DateUtil.getStartOfDay(selectedDate);
            endDate = DateUtil.getEndOfDay(selectedDate);
        } else {
            startDate = selectedDate;
            endDate = startDate;
        }
        fetchReadingsPage(startDate, endDate, readings, index, partial);
    }

    private boolean isReadingsEmpty() {
        return readingsByRowId.isEmpty();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!readOnly) {
            // The save item is offered only when editing is allowed.
            inflater.inflate(R.menu.wp_tmh_add_flowsheet_readings, menu);
        }
        // Tint menu icons with the theme color.
        IPETheme theme = ContextProvider.getCurrentTheme();
        // Any icons in the menu are tinted with the current theme.
        UiUtil.tintMenuIcons(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item always counts as handled, even in read-only mode.
        if (item.getItemId() == R.id.wp_tmh_save_readings) {
            if (!readOnly) {
                saveReadings();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the value views when the font scale changed while paused.
        float fontScale = getResources().getConfiguration().fontScale;
        // The -1 value marks the first resume, which only records the scale.
        if (lastFontScale < 0) {
            lastFontScale = fontScale;
        }
        else if (lastFontScale != fontScale) {
            refreshValueViews();
            lastFontScale = fontScale;
        }
        else {
            lastFontScale = fontScale;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Undoes the fake rows and the insulin split in the shared lists, so the next
        // populateRowViews starts from unchanged rows; skipped when no flowsheet was loaded.
        if (flowsheet != null) {
            flowsheet.removeFakeMetadataRows();
            List<FlowsheetRowWithReadings> adjustedRows = Session.getAdjustedRows(flowsheet.getEpisodeId());
            removeMetadataRows(adjustedRows);
            restorePendingInsulinRow(adjustedRows);
        }
    }

    private void removeMetadataRows(List<FlowsheetRowWithReadings> rows) {
        // Walks backwards so that removing an item does not shift the items still to be checked.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i) instanceof FlowsheetFakeMetadataRowWithReadings) {
                rows.remove(i);
            }
        }
    }

    private void removeMetadataEntries(Map<String, ?> valuesByRowId) {
        // Deletes entries whose row id maps to a fake metadata row in the flowsheet's row map;
        // keys are collected first because removing during keySet iteration would throw.
        if (flowsheet == null || valuesByRowId == null) {
            return;
        }

        FlowsheetRow row;
        ArrayList<String> keysToDelete = new ArrayList<>();
        for (String rowId : valuesByRowId.keySet()) {
            row = flowsheet.getRowMap().get(rowId);
            if (row instanceof FlowsheetFakeMetadataRow) {
                keysToDelete.add(rowId);
            }
        }

        for (String key : keysToDelete) {
            valuesByRowId.remove(key);
        }
    }

    private void onReadingsLoaded(String episodeId, List<FlowsheetReading> readings) {
        // Day entry mode keeps only readings taken today; when several exist for one row, the last
        // one in the list wins.
        if (flowsheet.isDayEntryMode()) {
            Date today = new Date();
            readingsByRowId.clear();
            for (FlowsheetReading reading : readings) {
                if (DateUtil.isSameDay(reading.getTakenTime(), today)) {
                    readingsByRowId.put(reading.getRowId(), reading);
                }
            }

            addMetadataReadings(readingsByRowId);
            updateSelectedDate();
        }

        // A copy of the loaded list becomes the cached reading list that later saves and deletes
        // update.
        Session.setFlowsheetReadings(episodeId, new ArrayList<>(readings));
        loadingView.setVisibility(View.GONE);
        renderView();
    }

    private void updateSelectedDate() {
        // With no readings, the current minute is tried; with readings, the date comes from them.
        if (isReadingsEmpty()) {
            if (selectedDate == null) {
                Calendar calendar = Calendar.getInstance(LocaleUtil.getCurrentLocale().toJavaLocale());
                calendar.set(Calendar.SECOND, 0);
                Date date = calendar.getTime();
                Map<String, FlowsheetReading> readings = TrackMyHealthUtils.getReadingsByDate(flowsheet, date);
                // If there are no readings at this minute, it is used directly. If readings exist
                // and isDateUnused accepts the minute, the user is asked to load them. Otherwise,
                // the user picks another time.
                if (readings.isEmpty() ) {
                    selectedDate = date;
                } else if (TrackMyHealthUtils.isDateUnused(flowsheet, date)) {
                    showPickDateTimeDialog(date);
                } else {
                    showNoneditableTimePicker(date);
                }
            }
        } else {
            selectedDate = rebuildFromReadings();
        }
    }

    private String buildSaveRequest() {
        StringBuilder postBody = new StringBuilder();
        postBody.append("<AddReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        postBody.append("<EpisodeID>").append(flowsheet.getEpisodeId()).append("</EpisodeID>");
        postBody.append("<Readings>");

        // Fake metadata values are taken out of enteredValues, so they are sent only as
        // StrictMetadata of their source rows; fake readings are dropped so they are not sent as
        // cleared.
        Map<String, String> metadata = extractMetadataValues(enteredValues);
        removeMetadataEntries(readingsByRowId);

        for (Map.Entry<String,String> e : enteredValues.entrySet()) {
            final String entryRowId = e.getKey();
            final String entryValue = e.getValue();
            final FlowsheetRow row = rowsById.get(entryRowId);
            final FlowsheetReading oldReading = readingsByRowId.get(entryRowId);

            // Because entryRowId comes from enteredValues, the first test always holds, so the
            // flag is true exactly when earlier readings exist and one of them is for this row.
            boolean isEdited = !isReadingsEmpty() && (!enteredValues.containsKey(entryRowId) || readingsByRowId.containsKey(entryRowId));

            postBody.append("<NewFlowsheetReading>");
            postBody.append("<RowID>").append(entryRowId).append("</RowID>");
            // The value element follows the row type: string and list values are XML-escaped,
            // while numbers are sent as stored.
            if (row.isString()) {
                postBody.append("<StringValue>").append(XmlUtil.convertXmlEntities(entryValue, false)).append("</StringValue>");
            }
            if (row.isNumeric()) {
                postBody.append("<NumericValue>").append(entryValue).append("</NumericValue>");
            }
            if (row.isCustomList()) {
                postBody.append("<CustomListValue>");
                postBody.append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\">");
                postBody.append(XmlUtil.convertXmlEntities(entryValue, false));
                postBody.append("</Value>");
                postBody.append("</CustomListValue>");
            }

            Date readingTime = readingTimes.get(entryRowId);

            String takenTime;
            // Rows without their own time use selectedDate.
            if (readingTime == null) {
                takenTime = DateUtil.formatDate(getContext(), selectedDate, DateUtil.DateFormatType.SERVER);
            } else {
                takenTime = DateUtil.formatDate(getContext(), readingTime, DateUtil.DateFormatType.SERVER);
            }
            postBody.append("<InstantTaken>").append(takenTime).append("</InstantTaken>");

            // Edits of an existing reading also carry its original taken time and line number.
            if (!isReadingsEmpty() && oldReading != null) {
                String originalTakenTime = DateUtil.formatDate(getContext(), oldReading.getOriginalTakenTime(), DateUtil.DateFormatType.SERVER);
                postBody.append("<OriginalInstantTaken>").append(originalTakenTime).append("</OriginalInstantTaken>");
            }

            postBody.append("<IsEdited>").append(isEdited).append("</IsEdited>");

            if (!isReadingsEmpty() && oldReading != null) {
                postBody.append("<Line>").append(oldReading.getLine()).append("</Line>");
            }

            // Strict metadata is appended only when buildStrictMetadata returns entries for the
            // row.
            appendMetadataXml(buildStrictMetadata(entryRowId, metadata), "StrictMetadata", postBody);

            postBody.append("</NewFlowsheetReading>");
        }

        // Existing readings with no entered value are sent with nil values and IsEdited true,
        // which clears them. For example, if readings exist for A and B but only A is still
        // filled, the request holds an edit for A and a clear for B.
        for (Map.Entry<String,FlowsheetReading> e : readingsByRowId.entrySet()) {
            final String oldReadingRowId = e.getKey();
            final FlowsheetReading oldReading = e.getValue();
            final FlowsheetRow row = rowsById.get(oldReadingRowId);

            // Readings whose row is not in rowsById are skipped.
            if (!enteredValues.containsKey(oldReadingRowId) && row != null) {
                postBody.append("<NewFlowsheetReading>");
                postBody.append("<RowID>").append(oldReadingRowId).append("</RowID>");

                if (row.isString()) {
                    postBody.append("<StringValue i:nil=\"true\"></StringValue>");
                }
                if (row.isNumeric()) {
                    postBody.append("<NumericValue i:nil=\"true\"></NumericValue>");
                }
                if (row.isCustomList()) {
                    postBody.append("<CustomListValue>");
                    postBody.append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\"  i:nil=\"true\"></Value>");
                    postBody.append("</CustomListValue>");
                }

                postBody.append("<InstantTaken>").append(DateUtil.formatDate(getContext(), oldReading.getTakenTime(), DateUtil.DateFormatType.SERVER)).append("</InstantTaken>");
                postBody.append("<OriginalInstantTaken>").append(DateUtil.formatDate(getContext(), oldReading.getOriginalTakenTime(), DateUtil.DateFormatType.SERVER)).append("</OriginalInstantTaken>");
                postBody.append("<IsEdited>").append(true).append("</IsEdited>");
                postBody.append("<Line>").append(oldReading.getLine()).append("</Line>");
                postBody.append("</NewFlowsheetReading>");
            }
        }

        postBody.append("</Readings>");
        postBody.append("</AddReadingsRequest>");

        return postBody.toString();
    }

    // Sends every existing reading of the selected date with empty values.
    private String buildDeleteRequest() {
        StringBuilder postBody = new StringBuilder();
        postBody.append("<AddReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        postBody.append("<EpisodeID>").append(flowsheet.getEpisodeId()).append("</EpisodeID>");
        postBody.append("<Readings>");

        for (Map.Entry<String,FlowsheetReading> e : readingsByRowId.entrySet()) {
            final String oldReadingRowId = e.getKey();
            final FlowsheetReading oldReading = e.getValue();
            final FlowsheetRow row = rowsById.get(oldReadingRowId);
            // Readings whose row is not in rowsById are skipped, since their value type cannot be
            // known.
            if (row == null) {
                continue;
            }

            postBody.append("<NewFlowsheetReading>");
            postBody.append("<RowID>").append(oldReadingRowId).append("</RowID>");

            if (row.isString()) {
                postBody.append("<StringValue i:nil=\"true\"></StringValue>");
            }
            if (row.isNumeric()) {
                postBody.append("<NumericValue i:nil=\"true\"></NumericValue>");
            }
            if (row.isCustomList()) {
                postBody.append("<CustomListValue>");
                postBody.append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\"  i:nil=\"true\"></Value>");
                postBody.append("</CustomListValue>");
            }

            postBody.append("<InstantTaken>").append(DateUtil.formatDate(getContext(), oldReading.getTakenTime(), DateUtil.DateFormatType.SERVER)).append("</InstantTaken>");
            postBody.append("<OriginalInstantTaken>").append(DateUtil.formatDate(getContext(), oldReading.getOriginalTakenTime(), DateUtil.DateFormatType.SERVER)).append("</OriginalInstantTaken>");
            postBody.append("<IsEdited>true</IsEdited>");
            postBody.append("<Line>").append(oldReading.getLine()).append("</Line>");
            postBody.append("</NewFlowsheetReading>");
        }

        postBody.append("</Readings>");
        postBody.append("</AddReadingsRequest>");

        return postBody.toString();
    }

    /**
     * Values of fake metadata rows are moved out of the given map into the returned one; for
     * example, entries for a glucose row and "bloodGlucose" leave only the glucose row behind.
     */
    private Map<String, String> extractMetadataValues(Map<String, String> valuesByRowId) {
        Map<String, String> metadata = new HashMap<>();

        if (flowsheet == null || valuesByRowId == null) {
            return metadata;
        }

        FlowsheetRow row;
        for (String rowId : valuesByRowId.keySet()) {
            row = flowsheet.getRowMap().get(rowId);
            String value = valuesByRowId.get(rowId);
            // Null values are left in place.
            if (row instanceof FlowsheetFakeMetadataRow && value != null) {
                metadata.put(rowId, value);
            }
        }

        // Removal runs after the scan, because removing during keySet iteration would throw
        // ConcurrentModificationException.
        for (String rowId : metadata.keySet()) {
            valuesByRowId.remove(rowId);
        }

        return metadata;
    }

    private Map<String, String> buildStrictMetadata(String rowId, Map<String, String> metadataSet) {
        Map<String, String> strictMetadata = new HashMap<>();

        if (flowsheet == null) {
            return strictMetadata;
        }

        FlowsheetRow flowsheetRow = flowsheet.getRowMap().get(rowId);
        if (flowsheetRow == null) {
            return strictMetadata;
        }

        // Data types 32065 and 32064 always get key "3", with value "2" or "1" respectively. Other
        // rows get fake-row values only when the fake row's source has the same type: 32012 under
        // key "2" and 32069 under key "5", the same keys addMetadataReadings reads back.
        if (flowsheetRow.getDataType() == 32065) {
            strictMetadata.put("3", "2");
        } else if (flowsheetRow.getDataType() == 32064) {
            strictMetadata.put("3", "1");
        } else if ( metadataSet != null ) {
            for (String fakeRowId : metadataSet.keySet()) {
                // Every key in metadataSet is expected to map to a FlowsheetFakeMetadataRow, since
                // extractMetadataValues collects only those.
                FlowsheetFakeMetadataRow fakeRow = (FlowsheetFakeMetadataRow) flowsheet.getRowMap().get(fakeRowId);
                if (fakeRow != null) {
                    final int strictConcept = flowsheetRow.getDataType();
                    final int realConcept = fakeRow.getSourceRow().getDataType();
                    if (strictConcept == 32012 && realConcept == 32012) {
                        strictMetadata.put("2", metadataSet.get(fakeRowId));
                    } else if (strictConcept == 32069 && realConcept == 32069) {
                        strictMetadata.put("5", metadataSet.get(fakeRowId));
                    }
                }
            }
        }

        return strictMetadata;
    }

    public static void appendMetadataXml(Map<String, String> metadata, String tagName, StringBuilder builder) {
        // Nothing is written for a null or empty map; all pairs go inside a single
        // KeyValueOfstringstring element, in map order.
        if (metadata != null && metadata.size() != 0) {
            builder.append("<").append(tagName).append(">");
            builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            for (String key : metadata.keySet()) {
                builder.append("<Key>").append(key).append("</Key>");
                builder.append("<Value>").append(metadata.get(key)).append("</Value>");
            }
            builder.append("</KeyValueOfstringstring>");
            builder.append("</").append(tagName).append(">");
        }
    }

    private String validateReadings() {
        // A form holding only metadata values has nothing to save.
        if (!hasNonMetadataRows()) {
            return getString(R.string.wp_flowsheet_add_reading_no_rows);
        }

        // In paired groups, both halves must be filled, or neither.
        if (flowsheet.hasPairedReadingGroup() && !isBloodPressureComplete(enteredValues)) {
            return getString(R.string.wp_flowsheet_blood_pressure_incomplete);
        }

        // Returns the first failing value's message; when several values fail, map order decides
        // which.
        for (Map.Entry<String, String> e : enteredValues.entrySet()) {
            final String key = e.getKey();
            final String value = e.getValue();
            final FlowsheetRow flowsheetRow = rowsById.get(key);

            final String message = validateValue(value, flowsheetRow.isNumeric(), flowsheetRow.hasMaxValue(), flowsheetRow.getMaxValue(), flowsheetRow.hasMinValue(), flowsheetRow.getMinValue(), flowsheetRow.getName(), flowsheetRow.getDecimals());
            if (message != null) {
                return message;
            }
        }

        return null;
    }

    private boolean hasNonMetadataRows() {
        // True when any entered row is not a fake metadata row; an id missing from rowsById also
        // counts, since null is not an instance of that type.
        FlowsheetRow row;
        for (String rowId : enteredValues.keySet()) {
            row = rowsById.get(rowId);
            if (!(row instanceof FlowsheetFakeMetadataRow)) {
                return true;
            }
        }
        return false;
    }

    private boolean isBloodPressureComplete(Map<String, String> enteredValues) {
        if (!flowsheet.hasPairedReadingGroup()) {
            return true;
        }

        // Bit 1 marks a blood pressure row and bit 2 a pulse row. For example, entering only the
        // first half leaves 1 and fails, both halves give 3 and pass, and neither gives 0 and
        // passes.
        int result = 0;
        FlowsheetRow row;
        for (String rowId : enteredValues.keySet()) {
            row = rowsById.get(rowId);
            if (row.isBloodPressure()) {
                result = result | 0x01;
            } else if (row.isPulse()) {
                result = result | 0x02;
            }

            if (result == 3) { // if 0x01 | 0x02
                return true;
            }
        }

        // If result == 0, return true, otherwise just return false
        return result == 0;
    }

    /**
     * Non-numeric rows always pass. With both limits set, a breach of either gives the range
     * message, for example 350 with limits of 40 to 300; with only one limit set, that limit's own
     * message is used. Numbers in messages use the row's decimal places.
     */
    public String validateValue(String value, boolean isNumeric, boolean hasMax, double maxValue, boolean hasMin, double minValue, String label, int decimalPlaces) {
        if (isNumeric) {
            // Text that TrackMyHealthUtils does not accept as a number fails first, so
            // Double.parseDouble below only receives accepted text.
            if (!TrackMyHealthUtils.isNumeric(value)) {
                return getString(R.string.wp_flowsheet_valuenotnumeric, value, label);
            }

            double dValue = Double.parseDouble(value);
            if (hasMax && hasMin && (dValue > maxValue || dValue < minValue)) {
                return getString(R.string.wp_flowsheet_valueoutofrange, NumberFormatUtil.formatDecimal(dValue, decimalPlaces), label, NumberFormatUtil.formatDecimal(minValue, decimalPlaces), NumberFormatUtil.formatDecimal(maxValue, decimalPlaces));
            } else if (hasMax && dValue > maxValue) {
                return getString(R.string.wp_flowsheet_valueabovemaximum, NumberFormatUtil.formatDecimal(dValue, decimalPlaces), label, NumberFormatUtil.formatDecimal(maxValue, decimalPlaces));
            } else if (hasMin && dValue < minValue) {
                return getString(R.string.wp_flowsheet_valuebelowminimum, NumberFormatUtil.formatDecimal(dValue, decimalPlaces), label, NumberFormatUtil.formatDecimal(minValue, decimalPlaces));
            }
        }
        return null;
    }

    private boolean isDateMatch(Date date1, Date date2, boolean trimToDate) {
        // Day entry mode matches by calendar day; the other mode matches the exact date and time.
        if (trimToDate) {
            return DateUtil.isSameDay(date1, date2);
        }

        return DateUtil.isSameDateTime(date1, date2);
    }

    private void buildReadingList() {
        // The Session list is filled only once per episode; when it already has rows, the loop
        // still runs but adds nothing.
        final List<FlowsheetRowWithReadings> adjustedRows = Session.getAdjustedRows(flowsheet.getEpisodeId());
        final boolean rowsAlreadyAdjusted = !adjustedRows.isEmpty();

        Map<String, FlowsheetRow> rows = new HashMap<>();
        for (FlowsheetRow row : flowsheet.getRows()) {
            rows.put(row.getRowId(), row);
        }

        for (FlowsheetRowGroup group : flowsheet.getDisplayRowGroups()) {
            // Group headings are added only when the flowsheet has additional groups, and
            // unassigned groups use a fixed name.
            if (flowsheet.hasAdditionalRowGroups()) {
                String name = group.isUnassigned() ? getString(R.string.wp_flowsheet_naked_group) : group.getName();
                if (!rowsAlreadyAdjusted) {
                    final FlowsheetRowWithReadings header = new DummyRowWithReadings(name);
                    Session.addAdjustedRow(flowsheet.getEpisodeId(), header);
                }
            }

            // Pair halves are tracked per group, so halves in different groups are never joined.
            FlowsheetRowWithReadings systolicRow = null;
            FlowsheetRowWithReadings diastolicRow = null;

            FlowsheetRowWithReadings firstInsulinRow = null;
            FlowsheetRowWithReadings secondInsulinRow = null;

            for (final String rowId : group.getRowIds()) {
                FlowsheetRow row = rows.get(rowId);
                final FlowsheetRowWithReadings rowWithReadings = new FlowsheetRowWithReadings(row);

                // A blood pressure row and a pulse row in a paired group become one two-field row
                // with a fixed label, added where the second of the two appears; a half with no
                // partner in its group is not added at all.
                if (flowsheet.hasPairedReadingGroup() && (rowWithReadings.isBloodPressure() || rowWithReadings.isPulse())) {
                    if (rowWithReadings.isBloodPressure()) {
                        systolicRow = rowWithReadings;
                    } else {
                        diastolicRow = rowWithReadings;
                    }

                    if (systolicRow != null && diastolicRow != null) {
                        final FlowsheetTwoRowsWithReadings bloodPressureRow = new FlowsheetTwoRowsWithReadings(systolicRow, diastolicRow, "52885287", getString(R.string.wp_flowsheet_blood_pressure));
                        if (!rowsAlreadyAdjusted) {
                            Session.addAdjustedRow(flowsheet.getEpisodeId(), bloodPressureRow);
                        }
                    }
                } else if (flowsheet.hasPairedInsulinGroup() && (rowWithReadings.isWeight() || rowWithReadings.isHeight())) {
                    // In the same way, a weight row and a height row in a paired insulin group
                    // become one insulin row, added where the second one appears.
                    if (rowWithReadings.isWeight()) {
                        firstInsulinRow = rowWithReadings;
                    } else {
                        secondInsulinRow = rowWithReadings;
                    }

                    if (firstInsulinRow != null && secondInsulinRow != null) {
                        final FlowsheetInsulinRowWithReadings insulinRow = new FlowsheetInsulinRowWithReadings(firstInsulinRow, secondInsulinRow, getString(R.string.wp_trackmyhealth_insulin_delivery), "");
                        if (!rowsAlreadyAdjusted) {
                            Session.addAdjustedRow(flowsheet.getEpisodeId(), insulinRow);
                        }
                    }
                } else {
                    if (!rowsAlreadyAdjusted) {
                        Session.addAdjustedRow(flowsheet.getEpisodeId(), rowWithReadings);
                    }
                }
            }
        }
    }

    /**
     * Reports whether any entry has changed since the form opened; the flag is never cleared once
     * set.
     */
    public boolean isDataChanged() {
        return dataChanged;
    }

    // Removes the cached readings of the selected date and returns where new readings go.
    private int findInsertionIndex() {
        final List<FlowsheetReading> readings = Session.getFlowsheetReadings(flowsheet.getEpisodeId());
        if (readings == null) {
            return -1;
        }
        final boolean trimToDate = flowsheet.isDayEntryMode();

        // Finds the last cached reading on the selected date; when none matches, its insertion
        // point is returned unchanged.
        int insertionIndex = binarySearchReading(readings, 0, readings.size(), selectedDate, trimToDate);
        if (insertionIndex < 0) {
            return -1;
        }
        if (insertionIndex == readings.size() || !isDateMatch(readings.get(insertionIndex).getTakenTime(), selectedDate, trimToDate)) {
            return insertionIndex;
        }

        // Walks back removing each matching reading and returns the index of the first one
        // removed; for example, times 1, 3, 5, 5, 7 with date 5 remove both 5s and return 2.
        for (; insertionIndex >= 0; insertionIndex--) {
            if (!isDateMatch(readings.get(insertionIndex).getTakenTime(), selectedDate, trimToDate)) {
                return insertionIndex + 1;
            }
            readings.remove(insertionIndex);
        }

        // Reached when every reading from the match back to index 0 matched and was removed.
        return 0;
    }

    // Returns the index of the last reading matching the date, or the insertion point when none matches.
    private int binarySearchReading(List<FlowsheetReading> readings, int start, int end, Date date, boolean trimToDate) {
        // Expects readings ordered by taken time, oldest first; a null or empty list returns -1.
        if (readings == null || readings.size() == 0) {
            return -1;
        }
        // An empty range, where start equals end, returns end as the insertion point.
        int ptr = (start + end) / 2;
        if (ptr == end) {
            return end;
        }

        final Date pdate = readings.get(ptr).getTakenTime();
        // On a match, the loop scans forward to the last consecutive match; for example, times 1,
        // 3, 5, 5, 7 with date 5 hit index 2 and return 3.
        if (isDateMatch(pdate, date, trimToDate)) {
            while (++ptr < readings.size() && isDateMatch(readings.get(ptr).getTakenTime(), date, trimToDate)) ;
            return ptr - 1;
        } else if (ptr == start) {
            // In a one-item range, returns that item's index if it is later than date, otherwise
            // the next index.
            return pdate.after(date) ? ptr : ptr + 1;
        } else if (pdate.after(date)) {
            // For example, date 4 in times 1, 3, 5, 5, 7: index 2 is later, index 1 is earlier,
            // and the empty range at 2 then returns 2.
            return binarySearchReading(readings, start, ptr, date, trimToDate);
        } else {
            return binarySearchReading(readings, ptr + 1, end, date, trimToDate);
        }
    }

    /**
     * An interface that defines the callbacks that the AddFlowsheetReadingsFragment should fire.
     */
    interface AddReadingsCallbacks {

        /**
         * Called after the readings were updated when no result dialog is shown.
         */
        void onDeleteFinished();

        /**
         * Called when the result dialog shown after a partial update is dismissed.
         */
        void onDeleteDialogDismissed();

        /**
         * Called when submitting the readings fails.
         */
        void onAddFailed();
    }
}
