package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * An activity for marking a health advisory as complete
 *
 * Started with HealthAdvisoryMarkCompleteActivity.createIntent()
 */
public class HealthAdvisoryMarkCompleteActivity extends TitledMyChartActivity implements DatePicker.OnDateChangedListener
{
    //region Members
    private String topic;
    /**
     * These four values arrive as intent extras and are written back in onSaveContent, so they
     * survive the activity being recreated.
     */
    private String title;
    private String status;
    private String lastDone;
    private DatePicker datePicker;
    private CustomButton acceptButton;
    /**
     * Holds the date that was sent to the server, so an error message can quote the same date
     * after the response comes back.
     */
    private Date selectedDate;
    private CustomAsyncTask asyncTask;

    // Callback for the Mark Complete API
    private HealthAdvisoryLoader.Callback callback = new HealthAdvisoryLoader.Callback()
    {
        @Override
        public void onResponse(MarkCompleteResponse response)
        {
            // On success the result is returned to the caller and the screen closes; on failure
            // the screen stays open so the user can pick another date.
            if (response.isSuccessful())
            {
                // display the toast notifying the user
                Toast.makeText(getBaseContext(), R.string.wp_advisory_toast_marked_complete, Toast.LENGTH_LONG).show();

                // return to the HealthAdvisoriesActivity
                Intent intentResult = new Intent(getBaseContext(), HealthAdvisoriesActivity.class);
                // The later setResult call replaces this one, so the caller only ever sees
                // RESULT_OK.
                setResult(1, intentResult);
                setResult(RESULT_OK, intentResult);
                finish();
            }
            // Handle error cases from the response
            else
            {
                // Re-enable the accept button to allow the user to try again
                acceptButton.setEnabled(true);

                // If the list of error codes is null, the button is enabled again but no dialog is
                // shown and the pseudo-enabled state does not change.
                if (response.getErrorCodes() != null)
                {
                    // The date was before the DOB
                    if (response.getErrorCodes().contains("DATE_BEFORE_DOB"))
                    {
                        // The date shown to the user is formatted from selectedDate, which is set
                        // on the most recent Accept click.
                        String formattedDate = DateUtil.format(getBaseContext(),
                                selectedDate, DateUtil.DateFormatType.DATE);
                        showErrorMessage(
                                getBaseContext().getString(R.string.wp_advisory_invalid_date_title),
                                getBaseContext().getString(R.string.wp_advisory_invalid_date_message, formattedDate), false);
                    }
                    // Trying to mark complete a duplicate entry
                    else if (response.getErrorCodes().contains("DATE_DUPLICATE"))
                    {
                        showErrorMessage(
                                getBaseContext().getString(R.string.wp_advisory_invalid_date_title),
                                getBaseContext().getString(R.string.wp_advisory_invalid_date_duplicate_message),
                                false);
                    }

                    // Always require at least one action to be made before continuing
                    acceptButton.setPseudoEnabled(false);
                }
            }
        }

        @Override
        public void onError(ServerResponse response)
        {
            // Re-enable the accept button to allow the user to try again
            acceptButton.setEnabled(true);

            // Report the failure, if there is one
            if (response != null)
            {
                // A null response is ignored, so nothing is shown, but the accept button is
                // enabled again.
                onDeviceLoadFailed(response, false);
            }
        }
    };

    /**
     * Creates an Intent for starting the HealthAdvisoryMarkCompleteActivity
     */
    public static Intent createIntent(Context context,
                                      String topic,
                                      String status,
                                      String lastDone,
                                      String title)
    {
        // Create the intent.
        Intent intent = new Intent(context, HealthAdvisoryMarkCompleteActivity.class);

        // Add the parameters to the intent.
        Bundle intentParams = new Bundle();
        // These keys must match the ones read in onInitialize and onRestoreContent and written in
        // onSaveContent; a key that differs means the value reads back as null.
        intentParams.putString("epic.mychart.android.healthadvisories$title", title);
        intentParams.putString("epic.mychart.android.healthadvisories$status", status);
        intentParams.putString("epic.mychart.android.healthadvisories$lastdone", lastDone);
        intentParams.putString("epic.mychart.android.healthadvisories$topic", topic);
        intent.putExtras(intentParams);

        return intent;
    }
    //endregion

    /**
     * Create an intent if marking a health advisory complete is available.
     */
    public static Intent createIntentIfAvailable(Context context,
                                                 String title,
                                                 String status,
                                                 String lastDone,
                                                 String topic)
    {
        // Fail if there is no context or title
        if (context == null || StringUtils.isBlank(title))
        {
            // A null result means the mark-complete action is not offered.
            return null;
        }

        // Both the account toggle and the server feature have to be present, which is the same
        // check used in determineAdvisoryActions.
        if (HealthAdvisoryUtils.isMarkCompleteEnabled() && HealthAdvisoryUtils.isMarkCompleteFeatureAvailable())
        {
            // Create the Intent for starting the HealthAdvisoryMarkCompleteActivity.
            Bundle params = new Bundle();
            params.putString("epic.mychart.android.healthadvisories$title", title);
            params.putString("epic.mychart.android.healthadvisories$status", status);
            params.putString("epic.mychart.android.healthadvisories$lastdone", lastDone);
            params.putString("epic.mychart.android.healthadvisories$topic", topic);

            Intent intent = new Intent(context, HealthAdvisoryMarkCompleteActivity.class);
            intent.putExtras(params);

            return intent;
        }
        else
        {
            return null;
        }
    }


    @Override
    public void onInitialize(Bundle savedInstanceState)
    {
        super.onInitialize(savedInstanceState);
        // Get the parameters from the Intent that started this Activity.
        Bundle intentParams = this.getIntent().getExtras();
        if (intentParams != null)
        {
            // The extras are read here by the same keys used when the intent was built; any extra
            // that is missing is left null.
            title = intentParams.getString("epic.mychart.android.healthadvisories$title");
            status = intentParams.getString("epic.mychart.android.healthadvisories$status");
            lastDone = intentParams.getString("epic.mychart.android.healthadvisories$lastdone");
            topic = intentParams.getString("epic.mychart.android.healthadvisories$topic");
        }
    }

    @Override
    protected void onNoContent()
    {
    }

    @Override
    protected boolean isContentReady()
    {
        return false;
    }

    @Override
    protected boolean onRetainedState(Object o)
    {
        return false;
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState)
    {
        // This assumes savedInstanceState is not null; the values come from onSaveContent.
        title = savedInstanceState.getString("epic.mychart.android.healthadvisories$title");
        status = savedInstanceState.getString("epic.mychart.android.healthadvisories$status");
        lastDone = savedInstanceState.getString("epic.mychart.android.healthadvisories$lastdone");
        topic = savedInstanceState.getString("epic.mychart.android.healthadvisories$topic");
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_had_mark_as_complete;
    }

    @Override
    protected boolean hasRequiredData()
    {
        return false;
    }

    @Override
    protected Object getRetainedState()
    {
        return null;
    }

    @Override
    protected void onContentReady()
    {
    }

    /**
     * Method called in order to initialize the health advisory list item view
     */
    @Override
    protected void onInitialize()
    {
        // Views are looked up here, so this must run after the layout from getLayoutResId has been
        // set.
        setTitle(getString(R.string.wp_mark_complete_title));

        // The advisory title (Ex. Screening For Chlamydia)
        TextView advisoryTitle = (TextView) findViewById(R.id.wp_advisory_title);
        advisoryTitle.setText(title);
        advisoryTitle.setVisibility(View.VISIBLE);

        // The status field (Ex. Overdue / Ex. Completed)
        TextView advisoryStatus = (TextView) findViewById(R.id.wp_advisory_overdue_status);
        advisoryStatus.setText(status);
        advisoryStatus.setVisibility(View.VISIBLE);

        // The last done field (if available)
        TextView lastDone = (TextView) findViewById(R.id.wp_advisory_last_done_status);
        lastDone.setText(this.lastDone);
        lastDone.setVisibility(View.VISIBLE);

        // Label for the calendar
        TextView dateCompleted = (TextView) findViewById(R.id.wp_advisory_date_completed);

        // Initialize the date picker
        datePicker = (DatePicker) findViewById(R.id.wp_advisory_date_picker);

        acceptButton = (CustomButton) findViewById(R.id.wp_advisory_accept_button);
        acceptButton.setVisibility(View.VISIBLE);
        // The picker is set up after acceptButton is assigned, because the date-change listener it
        // registers uses acceptButton.
        initDatePicker(datePicker);

        acceptButton.setOnClickListener(new AcceptClickListener());

        // The theme can be null, and in that case the layout's default text colors are kept.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            int headerTextColor = theme.getBrandedColor(
                    this,
                    IPETheme.BrandedColor.HEADER_TEXT_COLOR
            );
            advisoryTitle.setTextColor(headerTextColor);
            advisoryStatus.setTextColor(headerTextColor);
            dateCompleted.setTextColor(headerTextColor);
        }
    }

    @Override
    protected void onSaveContent(Bundle outState)
    {
        // Set the intent parameters again, so that they can be used if the application is left at any point
        outState.putString("epic.mychart.android.healthadvisories$title", title);
        outState.putString("epic.mychart.android.healthadvisories$status", status);
        outState.putString("epic.mychart.android.healthadvisories$lastdone", lastDone);
        outState.putString("epic.mychart.android.healthadvisories$topic", topic);
    }

    /**
     * This is called when the date picker has a change in the date
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day)
    {
        // The button is made pseudo-enabled again after an error disabled it, because the user has
        // now changed the date.
        acceptButton.setPseudoEnabled(true);
    }


    /**
     * Private helper method.  Initializes the date picker, setting the valid range of selectable
     * dates, along with the current date by default.
     */
    private void initDatePicker(DatePicker datePicker)
    {
        // Only allow selecting today, or anything in the past
        datePicker.setMaxDate(System.currentTimeMillis());
        // The maximum date is taken once, when the screen is set up; if the screen stays open past
        // midnight, the limit is still the earlier day.
        datePicker.setEnabled(true);

        // Set the default date to be today
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(System.currentTimeMillis());

        // Calendar.MONTH is zero-based, which matches the month DatePicker expects, so no
        // adjustment is needed.
        datePicker.init(
                currentCal.get(Calendar.YEAR),
                currentCal.get(Calendar.MONTH),
                currentCal.get(Calendar.DAY_OF_MONTH),
                this
        );
        datePicker.setVisibility(View.VISIBLE);
    }

    /**
     * This will attempt to read the date out of the DatePicker
     */
    private Date readDateFromPicker(DatePicker datePicker)
    {
        // Calendar.getInstance() starts at the current time, and only the year, month and day are
        // replaced, so the time of day stays as it is now.
        Calendar cal = Calendar.getInstance();
        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return cal.getTime();
    }

    /**
     * Click listener class for the Accept button.
     * When the Accept Button is clicked, call the API to mark the health advisory complete
     */
    private class AcceptClickListener implements View.OnClickListener
    {
        /**
         * Disabling the button stops a second submit while the request is running; the failure
         * callback enables it again.
         */
        @Override
        public void onClick(View view)
        {
            // Disable the accept button in the meantime
            acceptButton.setEnabled(false);

            // Read the selected date out of the picker
            selectedDate = readDateFromPicker(datePicker);

            // Initiate the async task for making the MarkComplete web service call
            asyncTask =
                    HealthAdvisoryLoader.markComplete(
                            topic,
                            DateUtil.format(getBaseContext(), selectedDate, DateUtil.DateFormatType.SERVER_DATE),
                            callback
                    );
        }
    }
}
