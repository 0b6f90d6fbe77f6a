/*
 * Hosts one AddFlowsheetReadingsFragment for adding, editing or viewing flowsheet readings, and
 * picks its mode from the launching intent. onCreate reads the flowsheet, reading date,
 * row-to-reading map, read-only flag and an optional id query parameter. It finishes early when
 * there is neither a flowsheet nor a query id. onInitialize then sets the title and attaches the
 * fragment, reusing one already in the container. Date and time picker callbacks go to the
 * fragment. Delete notifications reload web views and finish with RESULT_OK, and a back press with
 * unsaved changes first asks whether to save.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.TimePickerFragment;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * An activity for adding or editing readings for a {@link Flowsheet}.
 */
public class AddFlowsheetReadingsActivity extends TitledMyChartActivity implements AddFlowsheetReadingsFragment.AddReadingsCallbacks, DatePickerFragment.DatePickerListener, TimePickerFragment.TimePickerListener {

    /**
     * Private, so only createIntent sets it; after createFlowsheetIntent, onCreate reads the
     * default false.
     */
    private static final String EXTRA_ROW_READONLY = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_ROW_READONLY";
    public static final String EXTRA_ROW_ID_READING_MAP = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_ROW_ID_READING_MAP";
    public static final String EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_DATE";
    public static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_FLOWSHEET";

    /**
     * Null or empty means add mode and anything else means edit mode; when a date is given the map
     * goes to the fragment unchanged.
     */
    private HashMap rowIdReadingMap;
    private boolean usesQueryId = false;
    private Flowsheet flowsheet;
    /**
     * Holds -1 when EXTRA_DATE was not supplied; createReadingsFragment treats any value not above
     * 0 as having no date.
     */
    private long dateMillis;
    /**
     * Taken from an id query parameter; usesQueryId becomes true only when it is non-empty, and it
     * then takes precedence over the flowsheet and date.
     */
    private String queryId;
    private AddFlowsheetReadingsFragment readingsFragment;
    private boolean readOnly;

    /**
     * No retained state is used: this returns false and getRetainedState returns null.
     */
    @Override
    protected boolean onRetainedState(Object retainedState) {
        return false;
    }

    @Override
    protected void onNoContent() {}

    @Override
    protected Object getRetainedState() {
        return null;
    }

    /**
     * Always false here, as hasRequiredData is below.
     */
    @Override
    protected boolean isContentReady() {
        return false;
    }

    /** Creates an intent for this activity that will <em>add</em> a reading. */
    public static Intent createFlowsheetIntent(Context context, Flowsheet flowsheet) {
        Intent intent = new Intent(context, AddFlowsheetReadingsActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);

        return intent;
    }

    /** Creates an intent for this activity that will <em>add</em> or <em>edit</em> a reading. */
    public static Intent createIntent(Context context, Flowsheet flowsheet, Date readingDateTime, HashMap rowIdReadingMap, boolean readOnly) {
        Intent intent = new Intent(context, AddFlowsheetReadingsActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        // readingDateTime must be non-null because getTime is called on it; it is stored as epoch
        // milliseconds.
        intent.putExtra(EXTRA_DATE, readingDateTime.getTime());

        // An empty map is left out, so onCreate reads null and the title falls back to the
        // add-reading text.
        if (rowIdReadingMap != null && !rowIdReadingMap.isEmpty()) {
            intent.putExtra(EXTRA_ROW_ID_READING_MAP, rowIdReadingMap);
        }
        intent.putExtra(EXTRA_ROW_READONLY, readOnly);

        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DeviceUtil.shouldForcePortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        flowsheet = intent.getParcelableExtra(EXTRA_FLOWSHEET);
        // -1 is the marker for no date that createReadingsFragment checks.
        dateMillis = intent.getLongExtra(EXTRA_DATE, -1);
        rowIdReadingMap = (HashMap) intent.getSerializableExtra(EXTRA_ROW_ID_READING_MAP);
        readOnly = intent.getBooleanExtra(EXTRA_ROW_READONLY, false);

        // Names compare without regard to case, and the loop does not stop at a match, so with
        // several id parameters the last one wins.
        ArrayList<Parameter> params =  intent.getParcelableArrayListExtra("queryparameters");
        if (params != null && !params.isEmpty()) {
            for (Parameter param : params) {
                if ("id".equalsIgnoreCase(param.getName())) {
                    queryId = param.getValue();
                }
            }

            // A non-empty query id is enough to go on without a flowsheet; with neither, finish is
            // called before any fragment is created.
            if (queryId != null && !queryId.isEmpty()) {
                usesQueryId = true;
            } else if (flowsheet == null) {
                finish();
            }
        } else if (flowsheet == null) {
            finish();
        }
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected void onSaveContent(Bundle outState) {}

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {}

    @Override
    protected void onInitialize() {
        // Depending on whether we are adding or editing set a different title
        int title;
        // For example, a map with entries and readOnly true gives the read-only edit title, and a
        // null map gives the add title whatever readOnly is.
        if (rowIdReadingMap == null || rowIdReadingMap.isEmpty()) {
            // Set title for Add Reading
            title = R.string.wp_flowsheet_add_readings_title;
        } else {
            // Set different title if we are in read-only mode
            title = readOnly ? R.string.wp_flowsheet_edit_readings_title_readonly : R.string.wp_flowsheet_edit_readings_title;
        }
        setTitle(title);

        // Add the fragment to this activity
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated the fragment manager may already hold the fragment in
        // the container, so it is looked up before a new one is built.
        readingsFragment = (AddFlowsheetReadingsFragment) fragmentManager.findFragmentById(R.id.wp_general_fragment_container);

        if (readingsFragment == null) {
            readingsFragment = createReadingsFragment();
        }

        // The isAdded check keeps the same instance from being added twice.
        if (!readingsFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .add(R.id.wp_general_fragment_container, readingsFragment)
                    .commit();
        }
    }

    @Override
    protected void onContentReady() {}

    /**
     * Get the add/edit reading fragment to be used in this activity.  Uses the query id if present,
     * otherwise the reading date if one was given, otherwise just the flowsheet.
     *
     * @return the fragment with the correct reading information.
     */
    private AddFlowsheetReadingsFragment createReadingsFragment() {
        // A query id wins even when a date was given; a dateMillis of 0 or -1 falls through to the
        // flowsheet-only fragment.
        if (usesQueryId) {
            return AddFlowsheetReadingsFragment.newInstanceForEpisode(queryId);
        } else if(dateMillis > 0) {
            return AddFlowsheetReadingsFragment.newInstance(flowsheet, new Date(dateMillis), rowIdReadingMap, readOnly);
        } else {
            return AddFlowsheetReadingsFragment.newInstanceForFlowsheet(flowsheet);
        }
    }

    @Override
    public void onAddFailed() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a pause that ends in finishing removes the fragment; pauses for other reasons keep
        // it attached.
        if (isFinishing() && readingsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(readingsFragment).commit();
        }
    }

    @Override
    public boolean onDateSelected(DatePickerFragment datePickerFragment, int year, int month, int dayOfMonth) {
        // Out-of-range parts such as year 0, a negative month or day 0, or a detached fragment,
        // are ignored, yet true is still returned. The month is zero-based as Calendar.set
        // expects, so 0 means January. Calendar.getInstance starts from the current time, so the
        // hour and minute fields stay as they are now.
        if (year > 0 && month >= 0 && dayOfMonth > 0 && readingsFragment != null && readingsFragment.isAdded()) {
            Calendar c = Calendar.getInstance(LocaleUtil.getFormatterJavaLocale());
            c.set(year,month,dayOfMonth);
            readingsFragment.onDatePicked(c.getTime());
        }
        return true;
    }

    @Override
    public void onDateCancelled() {
        // Cancelling the date picker still lets the fragment restore its locale.
        if (readingsFragment != null && readingsFragment.isAdded()) {
            readingsFragment.restoreLocale();
        }
    }

    @Override
    public void onPickerDismissed(boolean isTimePicker) {
        if (readingsFragment != null && readingsFragment.isAdded()) {
            readingsFragment.onPickerDismissed(isTimePicker);
        }
    }

    @Override
    public boolean onTimeSet(TimePickerFragment timePickerFragment, int hour, int minute) {
        // Non-negative hour and minute pass through as given; true is returned either way.
        if (hour >= 0 && minute >= 0 && readingsFragment != null && readingsFragment.isAdded()) {
            readingsFragment.onTimeSet(hour, minute);
        }
		return true;
	}

	@Override
	public void onDeleteFinished() {
		// Web views are reloaded before the activity ends with RESULT_OK; onDeleteDialogDismissed
		// does the same.
		WebViewUtil.reloadWebViews(this);
		setResult(RESULT_OK);
		finish();
	}

    @Override
    public boolean shouldFinishOnBack() {
        // With unsaved changes, ask the user whether to save them before leaving.
        if (readingsFragment != null && readingsFragment.isAdded() && readingsFragment.isDataChanged()) {
            // Positive saves through the fragment without finishing here, negative finishes
            // without saving, and dismissing the dialog does nothing, so the screen stays open.
            AlertDialogs.TwoButtonCallback callback = new AlertDialogs.TwoButtonCallback() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }

                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    readingsFragment.saveReadings();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                    // Discard changes and just exit the activity
                    finish();
                }
            };

            AlertDialogs.showYesNoDialogRes(this,
                                            0,
                                            R.string.wp_flowsheet_unsaved_changes,
                                            R.string.wp_flowsheet_unsaved_changes_save,
                                            R.string.wp_flowsheet_unsaved_changes_discard,
                                            callback);
            return true; // Don't finish
        }
        // Without an attached fragment or unsaved changes, the base class decides.
        return super.shouldFinishOnBack();
    }

    @Override
    public void onDeleteDialogDismissed() {
        WebViewUtil.reloadWebViews(this);
        setResult(RESULT_OK);
        finish();
    }
}
