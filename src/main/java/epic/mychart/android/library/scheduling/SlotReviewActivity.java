/*
 * Loads the server's review details for one chosen appointment slot, shows them, takes the
 * patient's comments and posts the booking. createIntent packs the slot, reason index,
 * provider-to-department map and origin, and onCreate unpacks them. onInitialize binds the views
 * and listeners. onNoContent posts a slot review request built from those values, and its parsed
 * reply becomes reviewInfo, which onContentReady turns into either an error or the filled-in
 * screen. reviewInfo is the shared state: it gates the schedule button, is handed over through
 * getRetainedState and onRetainedState, and must be present before the schedule request in
 * schedulePressed can succeed and navigate by origin.
 */
package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.Services.PostAppointmentResponse;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.messages.MaxLengthToastFilter;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * SlotReviewActivity is where a user can 
 * <ul>
 * <li> See a slot's information</li>>
 * <li> Enter comments for that slot</li>>
 * <li> Schedule that slot</li>>
 * </ul>
 * 
 */
public class SlotReviewActivity extends TitledMyChartActivity
{
    /**
     * Intent extra keys: createIntent writes them and onCreate reads them, so both sides must use
     * these same constants.
     */
    private static final String INTENT_EXTRA_SLOT = "epic.mychart.android.library.scheduling.SlotReviewActivity.intent_extra_slot";
    private static final String INTENT_EXTRA_REASON_INDEX = "epic.mychart.android.library.scheduling.SlotReviewActivity.intent_extra_reason_index";
    private static final String INTENT_EXTRA_PROVIDER_IDS = "epic.mychart.android.library.scheduling.SlotReviewActivity.intent_extra_provider_ids";
    private static final String EXTRA_ORIGIN = "epic.mychart.android.library.scheduling.SlotReviewActivity.EXTRA_ORIGIN";

    /**
     * Character cap on the comments box, enforced by the MaxLengthToastFilter set in
     * setUpListeners; the same value is also inserted into that filter's message text.
     */
    private static final int MAX_COMMENT_LENGTH = 100;

    /**
     * Slot being reviewed, read from the intent; appendCommonRequestFields writes it into both the
     * review and the schedule request through appendTo.
     */
    private Slot slot;
    /**
     * Reason-for-visit index from the intent, or -1 when the extra is missing; it is sent as
     * ReasonForVisitIndex.
     */
    private long reasonIndex;
    /**
     * Raw map whose keys must be provider ID strings and whose values must be ArrayLists of
     * department ID strings, because appendCommonRequestFields casts them that way; other types
     * throw ClassCastException while a request is being built.
     */
    private HashMap providerDepartments;
    /**
     * Null until the slot review reply is parsed in onNoContent or handed back through
     * onRetainedState; isScheduleEnabled and hasRequiredData both depend on it.
     */
    private SlotDetails reviewInfo;
    /**
     * Most recent scheduling reply, replaced on each schedule attempt in schedulePressed.
     */
    private PostAppointmentResponse postAppointmentResponse;
    /**
     * Selects the screen navigateAfterScheduling opens once booking succeeds.
     */
    private ScheduleStartActivity.Origin origin;
    /**
     * Icon size in pixels, computed in onCreate and used by onInitialize for the tinted phone and
     * map icons.
     */
    private int iconSize;

    /**
     * Hidden until onContentReady shows it; onOffsetChanged adjusts its bottom margin.
     */
    private View contentView;
    private View loadingView;
    private EditText comments;
    private CustomButton scheduleButton;
    private TextView warningsText;
    private TextView instructionsText;
    private TextView departmentText;
    /**
     * Phone and address each have a text view and an icon view; updateDepartmentInfo shows or
     * hides each pair together, and both views of a pair share one click handler.
     */
    private TextView phoneTextButton;
    private TextView mapTextButton;
    private TextView phoneText;
    private TextView providerNameText;
    private TextView directionsText;
    private TextView visitTypeText;
    private TextView dateTimeText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getLongExtra returns -1 when the reason index extra is absent.
        slot  = intent.getParcelableExtra(INTENT_EXTRA_SLOT);
        reasonIndex = intent.getLongExtra(INTENT_EXTRA_REASON_INDEX, -1);
        origin = (ScheduleStartActivity.Origin)intent.getSerializableExtra(EXTRA_ORIGIN);
        providerDepartments = (HashMap)intent.getSerializableExtra(INTENT_EXTRA_PROVIDER_IDS);

        // getDimension returns a float in pixels, so the cast drops any fraction.
        iconSize = (int)getResources().getDimension(R.dimen.wp_textview_icon_size);
    }

    private void setUpListeners()
    {
        // Re-evaluates the schedule button on key events; returning false leaves the key for the
        // EditText to handle normally.
        comments.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                setScheduleButtonEnabled(isScheduleEnabled());
                return false;
            }
        });

        comments.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Runs after every change to the comment text, so the button tracks the
                // comments-required rule, and the idle timer reset lets typing count as activity.
                setScheduleButtonEnabled(isScheduleEnabled());
                IdleTimeoutManager.resetTimer();
            }
        });

        // Input filters run in array order, so the length limit and its toast apply before the
        // character set filter.
        comments.setFilters(new InputFilter[]{
                new MaxLengthToastFilter(this, MAX_COMMENT_LENGTH, getString(R.string.wp_slotreview_maxcommentslength, String.valueOf(MAX_COMMENT_LENGTH))),
                new CharacterSetInputFilter(this)
        });

        // The phone number text and the call icon both call phonePressed; the address text and map
        // icon below both call directionsPressed.
        phoneText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                phonePressed(view);
            }
        });

        phoneTextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                phonePressed(view);
            }
        });

        directionsText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                directionsPressed(view);
            }
        });

        mapTextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                directionsPressed(view);
            }
        });

        // The click goes through schedulePressed, which checks isScheduleEnabled again, so tapping
        // works even when the button only looks disabled.
        scheduleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                schedulePressed(view);
            }
        });
    }

    /**
     * True only when the review reply has arrived and comments are either optional or non-blank.
     * Example: with comments required and an empty box the result is false, and typing "ok" makes
     * it true.
     */
    private boolean isScheduleEnabled()
    {
        //reviewInfo will be null until the slot review request returns
        return (reviewInfo != null && (!reviewInfo.isCommentsRequired() || !StringUtils.isBlank(comments.getText().toString())));
    }

    /**
     * Shared by both requests so the review and the booking describe the same slot. Example: the
     * map {"P1": ["D1","D2"]} produces one SlotRequestProvider with ProviderID P1 and two
     * SlotDepartment entries. Providers appear in HashMap iteration order, not in the order they
     * were added.
     */
    private void appendCommonRequestFields(StringBuilder builder)
    {
        builder.append(XmlUtil.wrapElement("ReasonForVisitIndex", Long.toString(reasonIndex)));
        builder.append(XmlUtil.wrapElement("UseTeams", "false"));

        //open ProviderDepartments
        builder.append(XmlUtil.openTag("ProviderDepartments"));

        //append each provider/department pair
        for(String providerId : (Set<String>)providerDepartments.keySet())
        {
            builder.append(XmlUtil.openTag("SlotRequestProvider"));
            builder.append(XmlUtil.wrapElement("ProviderID", providerId));
            builder.append(XmlUtil.openTag("Departments"));

            for(String departmentId : (ArrayList<String>)providerDepartments.get(providerId))
            {
                builder.append(XmlUtil.openTag("SlotDepartment"));
                builder.append(XmlUtil.wrapElement("ID", departmentId));
                // Only department IDs are sent; each Name element is empty.
                builder.append(XmlUtil.wrapElement("Name", ""));
                builder.append(XmlUtil.wrapEndTag("SlotDepartment"));
            }

            builder.append(XmlUtil.wrapEndTag("Departments"));
            builder.append(XmlUtil.wrapEndTag("SlotRequestProvider"));
        }

        //close ProviderDepartments
        builder.append(XmlUtil.wrapEndTag("ProviderDepartments"));

        // The slot's own fields follow the provider list in both requests.
        slot.appendTo(builder);
    }

    private void navigateAfterScheduling(String csn)
    {
        // Show Toast that says we've scheduled the appointment.
        Toast.makeText(SlotReviewActivity.this, getString(R.string.wp_slotreview_scheduled), Toast.LENGTH_LONG).show();

        // Clears the in-progress flag on AppointmentLocationManager before leaving this screen.
        AppointmentLocationManager.setUpdateInProgress(false);
        Intent intent = null;
        // origin must be non-null here, because a switch on a null enum throws
        // NullPointerException.
        switch(origin)
        {
            case APPOINTMENTS_ACTIVITY:
                // Opens the appointment list with the new appointment's csn.
                intent = AppointmentListFragment.createIntentWithCsn(this, csn, null);
                break;

            case MAIN_ACTIVITY:
                intent = MyChartManager.getMainActivityIntentInternal(this);
                break;

            case LIBRARY:
                // The library origin returns to ScheduleStartActivity with the csn and the same
                // origin value.
                intent = ScheduleStartActivity.createCompleteIntent(this, csn, origin);
                break;
        }

        // An origin without a case above leaves intent null, and then this activity just finishes.
        if (intent != null)
        {
            // Remove the SlotReviewActivity off the stack
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else
        {
            // Closes this screen and returns to whatever is beneath it on the back stack.
            finish();
        }
    }

    private void updateDateTime()
    {
        // The row is hidden unless both the date and the time are present.
        if (reviewInfo.getTime() == null || reviewInfo.getDate() == null) {
            dateTimeText.setVisibility(View.GONE);
            return;
        }

        // Append the formatted time to the formatted date
        dateTimeText.setText(
                getString(R.string.wp_slotreview_datetime, DateUtil.formatDateType(null, reviewInfo.getDate(), DateUtil.DateFormatType.FULL),
                        DateUtil.formatDateType(null, reviewInfo.getTime(), DateUtil.DateFormatType.TIME)));
    }

    /**
     * Maps three server error codes, case-insensitively, to message strings, so "SlotTaken"
     * matches "slottaken". Any other code passes -1 to showWarning.
     */
    private void showSlotError()
    {
        String status = reviewInfo.getErrorCode();
        int errorMessage;

        if (status.equalsIgnoreCase("slottaken"))
        {
            errorMessage = R.string.wp_slotreview_slottaken;
        }
        else if (status.equalsIgnoreCase("duplicatevisit"))
        {
            errorMessage = R.string.wp_slotreview_duplicatevisit;
        }
        else if (status.equalsIgnoreCase("anotherappt"))
        {
            errorMessage = R.string.wp_slotreview_anotherappt;
        }
        else
        {
            errorMessage = -1;
        }

        showWarning(errorMessage);
    }

    private void updateInstructions()
    {
        // The whole instructions card is hidden, not just the text, when there are no
        // instructions.
        if (StringUtils.isBlank(reviewInfo.getSchedulingInstructions()))
        {
            findViewById(R.id.SlotReview_InstructionsCard).setVisibility(View.GONE);
        }
        else
        {
            instructionsText.setText(reviewInfo.getSchedulingInstructions());
        }
    }

    /**
     * Sets the provider name and shows the photo only when ProviderImageView.isLoadable accepts
     * the provider, loading it by provider and name.
     */
    private void updateProvider(Provider provider, ProviderImageView providerPhoto)
    {
        TextViewUtil.setText(providerNameText, provider.getName());

        if(ProviderImageView.isLoadable(provider))
        {
            providerPhoto.setVisibility(View.VISIBLE);
            providerPhoto.loadImage(provider, provider.getName());
        }
        else
        {
            providerPhoto.setVisibility(View.GONE);
        }
    }

    private void updateDepartmentInfo()
    {
        // Only the first resource entry is shown. A missing or empty list hides all of the text
        // rows in the else branch.
        if (reviewInfo.getResources() != null && reviewInfo.getResources().size() > 0)
        {
            DepartmentAndProviderParser departmentAndProvider = reviewInfo.getResources().get(0);
            Department department = departmentAndProvider.getDepartment();
            Provider provider = departmentAndProvider.getProvider();

            // The visit type row shows the reason-for-visit name from the reply.
            String providerName = reviewInfo.getReasonForVisit().getName();
            TextViewUtil.setText(visitTypeText, providerName);

            String departmentName = department.getName();
            TextViewUtil.setText(departmentText, departmentName);

            // Address text and map icon are shown or hidden together, depending on whether the
            // address string is blank.
            String address = department.getAddress().toString();
            if (!StringUtils.isBlank(address))
            {
                directionsText.setText(address);
                directionsText.setVisibility(View.VISIBLE);
                mapTextButton.setVisibility(View.VISIBLE);
            }
            else
            {
                directionsText.setVisibility(View.GONE);
                mapTextButton.setVisibility(View.GONE);
            }

            // Phone text and call icon follow the same rule, based on the department's contact
            // phone.
            String phone = department.getContactPhone();
            if (!StringUtils.isBlank(phone))
            {
                phoneText.setText(phone);
                phoneText.setVisibility(View.VISIBLE);
                phoneTextButton.setVisibility(View.VISIBLE);
            }
            else
            {
                phoneText.setVisibility(View.GONE);
                phoneTextButton.setVisibility(View.GONE);
            }

            // Update the provider name/photo
            ProviderImageView providerPhoto = (ProviderImageView)findViewById(R.id.SlotReview_Providerphoto);
            // With no provider in the first resource, the name and photo are hidden together.
            if (provider != null)
            {
                updateProvider(provider, providerPhoto);
            }
            else
            {
                providerNameText.setVisibility(View.GONE);
                providerPhoto.setVisibility(View.GONE);
            }
        }
        else
        {
            visitTypeText.setVisibility(View.GONE);
            departmentText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            phoneTextButton.setVisibility(View.GONE);
            directionsText.setVisibility(View.GONE);
            mapTextButton.setVisibility(View.GONE);
            providerNameText.setVisibility(View.GONE);
        }
    }

    private void updateWarnings()
    {
        // With no warnings the text view is hidden; otherwise each code goes through
        // localizeWarning.
        if (reviewInfo.getWarnings().isEmpty())
        {
            warningsText.setVisibility(View.GONE);
        }
        else
        {
            // Format the list of warnings
            StringBuilder sb = new StringBuilder();
            for (String warning : (ArrayList<String>)reviewInfo.getWarnings())
            {
                // Example: ["referralrequired", "X"] becomes the localized referral text, a
                // newline, then "X" and a trailing newline that trim removes.
                sb.append(localizeWarning(warning)).append("\n");
            }

            // The joined warnings fill the placeholder in the warning template string.
            warningsText.setText(String.format(getString(R.string.wp_slotreview_warning), sb.toString().trim()));
        }
    }

    private void setScheduleButtonEnabled(boolean enabled)
    {
        // schedulePressed repeats the isScheduleEnabled check on click, so the click path does not
        // rely on this state alone.
        scheduleButton.setPseudoEnabled(enabled);
    }
    
    /**
     * Creates an intent to launch the SlotReviewActivity
     *
     * @param context The context needed to launch the activity.
     * @param slot The slot chosen by the user that needs to be reviewed.
     * @param reasonForVisitIndex The reason for visit chosen by the user.
     * @param providerDepartments A mapping of providers to departments for this visit.
     */
    public static Intent createIntent(Context context, Slot slot, long reasonForVisitIndex, HashMap providerDepartments, ScheduleStartActivity.Origin origin)
    {
        // All four values travel as extras under the keys that onCreate reads back.
        Intent intent = new Intent(context, SlotReviewActivity.class);
        intent.putExtra(INTENT_EXTRA_SLOT, slot);
        intent.putExtra(INTENT_EXTRA_REASON_INDEX, reasonForVisitIndex);
        intent.putExtra(INTENT_EXTRA_PROVIDER_IDS, providerDepartments);
        intent.putExtra(EXTRA_ORIGIN, origin);
        return intent;
    }

    private String buildScheduleRequest(String comments)
    {
        StringBuilder sb = new StringBuilder();

        // Wraps the common fields and the comment in a namespaced PostAppointmentRequest element.
        sb.append(XmlUtil.openTagWithNamespace("PostAppointmentRequest", CustomAsyncTask.Namespace.MyChart_2011_Service));
        appendCommonRequestFields(sb);
        // encapsulate comments string in CDATA tag, neutralizing any CDATA terminator inside it
        comments = comments.replace("]]>", "]]&gt;");
        sb.append(XmlUtil.wrapElement("Comments", "<![CDATA[" + comments + "]]>"));
        sb.append(XmlUtil.wrapEndTag("PostAppointmentRequest"));

        return sb.toString();
    }

    private String buildSlotReviewRequest()
    {
        StringBuilder sb = new StringBuilder();

        // Same common fields as the schedule request but without Comments, wrapped in
        // SlotReviewRequest.
        sb.append(XmlUtil.openTagWithNamespace("SlotReviewRequest", CustomAsyncTask.Namespace.MyChart_2011_Service));
        appendCommonRequestFields(sb);
        sb.append(XmlUtil.wrapEndTag("SlotReviewRequest"));

        return sb.toString();
    }

    /**
     * Replaces three known warning codes, matched case-insensitively, with localized text; any
     * other warning is returned unchanged.
     */
    private String localizeWarning(String warning)
    {
        if (warning.equalsIgnoreCase("referralrequired"))
        {
            return getString(R.string.wp_slotreview_referralrequired);
        }
        else if (warning.equalsIgnoreCase("servicenotcovered"))
        {
            return getString(R.string.wp_slotreview_servicenotcovered);
        }
        else if (warning.equalsIgnoreCase("provoutofnetwork"))
        {
            return getString(R.string.wp_slotreview_provoutofnetwork);
        }
        else
        {
            return warning;
        }
    }

    @Override
    protected void onContentReady()
    {
        // Check for an error
        if (!StringUtils.isBlank(reviewInfo.getErrorCode()))
        {
            showSlotError();
        }
        else
        {
            // Update the title
            setTitle(reviewInfo.getReasonForVisit().getName());

            // Show the content
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            // The initial button state and hint match what isScheduleEnabled gives for an empty
            // comments box.
            if(!reviewInfo.isCommentsRequired())
            {
                setScheduleButtonEnabled(true);
                comments.setHint(R.string.wp_slotreview_comments);
            }
            else
            {
                setScheduleButtonEnabled(false);
                comments.setHint(R.string.wp_slotreview_commentsrequired);
            }			

            // Populate the date and time
            updateDateTime();

            // Populate the provider information
            updateDepartmentInfo();

            // Populate the scheduling instructions
            updateInstructions();

            // Populate the warnings
            updateWarnings();
        }
    }

    @Override
    protected Object getRetainedState()
    {
        // Hands reviewInfo over so onRetainedState can restore it without a new review request.
        return reviewInfo;
    }
    @Override
    protected boolean onRetainedState(Object retainedState)
    {
        // Returns whether a non-null reviewInfo was restored.
        reviewInfo = (SlotDetails)retainedState;
        return reviewInfo != null;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_sch_slot_review;
    }

    @Override
    protected boolean isContentReady()
    {
        // Always false, so readiness is reported through hasRequiredData and the callback in
        // onNoContent instead.
        return false;
    }

    @Override
    protected boolean hasRequiredData()
    {
        // True once reviewInfo is present, whether fetched or restored.
        return reviewInfo != null;
    }

    @Override
    protected void onInitialize()
    {
        contentView = findViewById(R.id.SlotReview_Content);
        loadingView = findViewById(R.id.SlotReview_Loading);
        comments = (EditText)findViewById(R.id.SlotReview_Comments);
        scheduleButton = (CustomButton)findViewById(R.id.SlotReview_Schedule);
        warningsText = (TextView)findViewById(R.id.SlotReview_Warnings);
        instructionsText = (TextView)findViewById(R.id.SlotReview_Instructions);
        departmentText = (TextView)findViewById(R.id.SlotReview_Department);
        phoneText = (TextView)findViewById(R.id.SlotReview_Phone_Text);
        phoneTextButton = (TextView)findViewById(R.id.SlotReview_phoneTextButton);
        providerNameText = (TextView)findViewById(R.id.SlotReview_Provider);
        directionsText = (TextView)findViewById(R.id.SlotReview_Directions_Text);
        mapTextButton = (TextView)findViewById(R.id.SlotReview_MapTextButton);
        visitTypeText = (TextView)findViewById(R.id.SlotReview_VisitType);
        dateTimeText = (TextView)findViewById(R.id.SlotReview_DateTime);

        // Starts in the loading state with an empty title; onContentReady swaps the views once the
        // reply arrives.
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        setTitle("");

        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        // Branded colours are applied only when a theme is available; otherwise the layout's own
        // colours stay.
        if (currentTheme != null)
        {
            ActivityUtil.setTintedDrawable(this, phoneTextButton, R.drawable.wp_icon_call, iconSize, currentTheme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            ActivityUtil.setTintedDrawable(this, mapTextButton, R.drawable.wp_icon_directions, iconSize, currentTheme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));

            View container = findViewById(R.id.SlotReview_Container);
            container.setBackgroundColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));

            visitTypeText.setTextColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            dateTimeText.setTextColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        // Listeners are attached last because they use the views bound above.
        setUpListeners();
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState)
    {
    }

    @Override
    protected void onSaveContent(Bundle outState)
    {
    }

    @Override
    protected void onNoContent()
    {
        // The reply is parsed as a SlotReviewInformation element. A blank reply or a null parse
        // leaves the loading view showing and does not call onContentReady.
        CustomAsyncTask asyncTask = new CustomAsyncTask(new XmlObjectHandler()
        {
            @Override
            public void writeObject(Object data)
            {
                String sData = (String)data;
                if(!StringUtils.isBlank(sData))
                {
                    reviewInfo = XmlUtil.parseSingle(sData, "SlotReviewInformation", SlotDetails.class);
                    if (reviewInfo != null)
                    {
                        onContentReady();
                    }
                }
            }

            @Override
            public void onFailure(ServerResponse error)
            {
                // Load failures pass true to onDeviceLoadFailed, while scheduling failures pass
                // false.
                onDeviceLoadFailed(error, true);
            }
        });
        // No progress dialog is shown, because the layout's loading view already covers the wait.
        asyncTask.setShowProgress(false);
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
        asyncTask.post("scheduling/slotReview", buildSlotReviewRequest(), Session.getCurrentUserIndex());
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The bottom margin equals the app bar's measured height plus verticalOffset, which is
        // zero when the bar is fully expanded and negative as it collapses. Example: height 200
        // and offset -150 give a margin of 50.
        super.onOffsetChanged(appBarLayout, verticalOffset);
        // Offset the content's bottom margin by the app bar's visible height
        if(contentView != null && appBarLayout != null) {
            ((ViewGroup.MarginLayoutParams) contentView.getLayoutParams()).setMargins(
                    0,
                    0,
                    0,
                    appBarLayout.getMeasuredHeight() + verticalOffset);
            contentView.requestLayout();
        }
    }

    /**
     * Hides the keyboard, then opens directions to the first resource's department address when at
     * least one resource exists.
     */
    public void directionsPressed(View view)
    {
        ActivityUtil.hideKeyboard(view);
        if (reviewInfo.getResources() != null && !reviewInfo.getResources().isEmpty())
        {
            Department dept = reviewInfo.getResources().get(0).getDepartment();
            TextViewUtil.openDirections(this, dept.getAddress().toString(), view);
        }
    }

    /**
     * Dials the first resource's department phone. The views that call this are only visible when
     * updateDepartmentInfo found a non-blank phone there.
     */
    public void phonePressed(View view)
    {
        ActivityUtil.hideKeyboard(view);
        DepartmentAndProviderParser departmentAndProvider = reviewInfo.getResources().get(0);
        Department department = departmentAndProvider.getDepartment();
        TextViewUtil.dialPhone(this, department.getContactPhone());
    }

    public void schedulePressed(View view)
    {
        // Blocks scheduling and shows the comments-required message whenever the review reply is
        // missing or a required comment is blank.
        if(!isScheduleEnabled())
        {
            showMessage(R.string.wp_slotreview_commentsrequired);
            return;
        }

        // Unlike the review request, this one shows a progress dialog with the scheduling message.
        CustomAsyncTask asyncTask = new CustomAsyncTask(this, getString(R.string.wp_slotreview_scheduling), new XmlObjectHandler()
        {
            @Override
            public void writeObject(Object data) throws IOException, XmlPullParserException
            {
                String sData = (String)data;

                // A fresh response object is parsed on each attempt. Success navigates with its
                // csn; a timeout and any other failure show different messages.
                postAppointmentResponse = new PostAppointmentResponse();
                postAppointmentResponse.parseXml(XmlUtil.createPullParser(sData), "PostAppointmentInformation");
                if (postAppointmentResponse.isSuccess())
                {
                    navigateAfterScheduling(postAppointmentResponse.getCsn());
                }
                else if (postAppointmentResponse.isDidTimeout())
                {
                    showMessage(R.string.wp_slotreview_didtimeout);
                }
                else
                {
                    showMessage(R.string.wp_slotreview_schedulefailed);
                }
            }

            @Override
            public void onFailure(ServerResponse error)
            {
                onDeviceLoadFailed(error, false);
            }
        });
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
        // The raw comment text is passed in; buildScheduleRequest does the CDATA wrapping and
        // escaping.
        asyncTask.post("scheduling/post", buildScheduleRequest(comments.getText().toString()), Session.getCurrentUserIndex());
    }
}
