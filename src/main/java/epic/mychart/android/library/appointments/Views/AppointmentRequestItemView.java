/*
 * Renders one appointment request row in one of two states: approved, with a schedule button, or
 * pending, with title, submitted date, status, a tappable phone number and an optional details
 * button. The constructors inflate the layout and cache its child views. setViewModel then picks
 * the state from the view model's getShowScheduleText, fills only that state's views and hides the
 * other layout. Button listeners read the viewModel field when tapped rather than capturing the
 * model, so they act on whichever request was bound most recently.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentRequestViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Objects;

/**
 * A view that presents the appointment request item for the appointments list
 */

public class AppointmentRequestItemView extends FrameLayout implements AppointmentDetailBindable {
    private TextView titleView;
    private TextView dateView;
    private TextView phoneTextView;
    private TextView statusView;
    private TextView scheduleTextView;
    private TextView additionalActionsInfoView;
    private LinearLayout pendingLayout;
    private LinearLayout approvedLayout;
    private CoreButton additionalActionsButton;
    private CoreButton scheduleButton;
    private ImageView calendarImageView;

    /**
     * Set on each successful setViewModel call and null until then, which is why the click
     * handlers check it before use.
     */
    private AppointmentRequestViewModel viewModel;

    @Keep
    public AppointmentRequestItemView(Context context) {
        super(context);
        initViews();
    }

    public AppointmentRequestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AppointmentRequestItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the row layout with this view as parent, so the children are attached at once and
     * can be looked up through the returned view. This must run before setViewModel, which writes
     * to the cached fields.
     */
    private void initViews() {
        View view = View.inflate(getContext(), R.layout.wp_apt_item_appointment_request, this);

        titleView = view.findViewById(R.id.wp_appointment_request_title);
        dateView = view.findViewById(R.id.wp_appointment_request_date);
        pendingLayout = view.findViewById(R.id.wp_appointment_request_pending_layout);
        statusView = view.findViewById(R.id.wp_appointment_request_status);
        additionalActionsInfoView = view.findViewById(R.id.wp_appointment_request_additional_actions_info);
        phoneTextView = view.findViewById(R.id.wp_appointment_request_phone_text);
        additionalActionsButton = view.findViewById(R.id.wp_appointment_request_additional_actions);
        approvedLayout = view.findViewById(R.id.wp_appointment_request_approved_layout);
        scheduleTextView = view.findViewById(R.id.wp_appointment_request_schedule_text);
        scheduleButton = view.findViewById(R.id.wp_appointment_request_schedule_button);
        calendarImageView = view.findViewById(R.id.wp_appointment_request_calendar_image);

        IPETheme theme = ContextProvider.getCurrentTheme();
        // With no current theme, the background and title keep the colors from the layout.
        if (theme != null) {
            // Use brand color from theme
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            titleView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    @Override
    public void setViewModel(ItemMarker item) {
        // Items of any other type are ignored, and the previous binding stays on screen.
        if (!(item instanceof AppointmentRequestViewModel)) {
            return;
        }
        AppointmentRequestViewModel viewModel = (AppointmentRequestViewModel) item;
        this.viewModel = viewModel;
        // Clears the binding manager's registrations for this view. This method itself sets values
        // directly and registers no observers.
        PEBindingManager.unregister(this);
        Context context = getContext();

        // Approved requests show the approved layout with the calendar-with-check icon, the
        // schedule text and a button that calls onActionTapped. Title, date and status are not
        // updated in this branch.
        if (viewModel.getShowScheduleText()) {
            pendingLayout.setVisibility(GONE);
            approvedLayout.setVisibility(VISIBLE);
            calendarImageView.setImageResource(R.drawable.calendarwithcheckmark);
            TextViewUtil.setTextOrHide(scheduleTextView, viewModel.getScheduleText(context));
            scheduleButton.setVisibility(VISIBLE);
            scheduleButton.setText(R.string.wp_appointments_list_appointment_requests_schedule_button_label);
            scheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppointmentRequestItemView.this.viewModel != null) {
                        AppointmentRequestItemView.this.viewModel.onActionTapped();
                    }
                }
            });
        } else {
            approvedLayout.setVisibility(GONE);
            pendingLayout.setVisibility(VISIBLE);
            TextViewUtil.setTextOrHide(titleView, viewModel.getTitleText(context));
            TextViewUtil.setTextOrHide(dateView, viewModel.getSubmittedDateText(context));
            TextViewUtil.setTextOrHide(statusView, viewModel.getStatusText(context));

            // Linkify runs after the text is set because it scans the current text. Any substring
            // matching the platform phone pattern becomes a tel: link, and the link movement
            // method is what lets those spans respond to taps.
            TextViewUtil.setTextOrHide(phoneTextView, viewModel.getPhoneText(context));
            Linkify.addLinks(phoneTextView, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            phoneTextView.setMovementMethod(LinkMovementMethod.getInstance());

            String actionsText = viewModel.getActionsText(context);
            // When the actions text is empty, the details button and its info text are both
            // hidden. Otherwise the info view shows that text, and the button, labelled with the
            // details text, calls onItemTapped.
            if (!TextUtils2.isEmpty(actionsText)) {
                String actionInfoText = viewModel.getActionsText(context);
                TextViewUtil.setTextOrHide(additionalActionsInfoView, actionInfoText);
                additionalActionsButton.setIcon(R.drawable.curved_arrow);
                additionalActionsButton.setVisibility(VISIBLE);
                // requireNonNull throws NullPointerException when a request has actions text but
                // no details text.
                additionalActionsButton.setText(Objects.requireNonNull(viewModel.getDetailsText(context)));
                additionalActionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppointmentRequestItemView.this.viewModel != null) {
                            AppointmentRequestItemView.this.viewModel.onItemTapped();
                        }
                    }
                });
            } else {
                additionalActionsButton.setVisibility(GONE);
                additionalActionsInfoView.setVisibility(GONE);
            }
        }
    }
}
