/*
 * Binds one upcoming-appointment model to a list cell. setViewModel fills the date view, the
 * provider image, three groups of text labels, a row of status icons and the check-in and cancel
 * buttons. It also subscribes to the model's change observable, so the arrival banner can appear
 * or vanish later. Within each label group, setLabelGroupStyling gives the first visible label the
 * emphasized style. Clicks on icons, buttons and the whole cell go back to the stored model, which
 * every handler checks for null. Icons are rebuilt on every bind, so the view can be reused for
 * another appointment.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.ArrivalBannerViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentDetailsViewModel2;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.ProviderImageSource;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.shared.Views.HorizontalIconTextButton;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Date;

public class UpcomingAppointmentItemView extends FrameLayout implements AppointmentDetailBindable {

    /**
     * Container for arrivalView; it is visible only while the model's arrival banner model is
     * non-null.
     */
    private LinearLayout arrivalGroup;
    private DateView dateView;
    private ProviderImageView providerImage;
    private TextView visitTitleLabel;
    private TextView startDateLabel;
    private TextView startTimeLabel;
    /**
     * Hidden only when none of the four middle labels is visible and the provider name is empty.
     */
    private LinearLayout middleLabelGroup;
    private TextView arrivalTimeLabel;
    private TextView durationLabel;
    private TextView upcomingProceduresLabel;
    private TextView providerLabel;
    private TextView departmentLabel;
    private TextView locationLabel;
    private TextView arrivalLocationLabel;
    /**
     * Emptied and refilled by updateIcons on each bind, through addIcon and addCommunityIcon.
     */
    private LinearLayout iconLayout;
    private LinearLayout bottomButtonsContainer;
    private HorizontalIconTextButton cancelButton;
    private HorizontalIconTextButton echeckinButton;
    private TextView departmentAddressLabel;
    private View cancelButtonSeparator;
    private View echeckinButtonSeparator;
    /**
     * Sits outside iconLayout, so it is not removed on rebinding; only its visibility follows the
     * questionnaire flag.
     */
    private ImageView evisitIcon;
    private UpcomingAppointmentArrivalView arrivalView;
    /**
     * Set by setViewModel and read at click time; null until a model of the expected type has been
     * bound.
     */
    @Nullable private AppointmentDetailsViewModel2 viewModel;

    @Keep
    public UpcomingAppointmentItemView(Context context) {
        super(context);
        initViews();
    }


    public UpcomingAppointmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public UpcomingAppointmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Adds a tappable icon sized to the touch-target dimension. It shows the organization logo
     * when the organization context asks for it, and the given drawable otherwise. Tapping it
     * opens the visit map through onVisitClick.
     */
    private void addCommunityIcon(final int icon) {
        ImageView imageView = new ImageView(getContext());

        int size = Math.round(getContext().getResources().getDimension(R.dimen.wp_external_image_touch_target_size));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size, 0.0f);

        if (viewModel != null && CommunityUtil.shouldUseOrgLogo(ContextProvider.getInstance().getOrganizationContext())) {
            // A logo is chosen only when there is exactly one organization; with zero or several,
            // for example two entries, an empty OrganizationInfo is passed instead.
            OrganizationInfo info = viewModel.getOrganizationInfoList().size() == 1
                    ? viewModel.getOrganizationInfoList().get(0)
                    : new OrganizationInfo();
            CommunityUtil.loadOrganizationLogo(getContext(), info, imageView);
        } else {
            imageView.setImageResource(icon);
        }

        imageView.setLayoutParams(layoutParams);

        // Padding for the icon comes from dimens
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_touch_target_icon_padding));
        imageView.setPadding(padding, padding, padding, padding);

        imageView.setClickable(true);
        String description;
        // The spoken label names the organization only when there is exactly one. Otherwise a
        // generic outside-organization label is used, also when no model is bound.
        if (viewModel != null && viewModel.getOrganizationInfoList().size() == 1) {
            description = getResources().getString(R.string.wp_community_outside_organization_name_label, viewModel.getOrganizationInfoList().get(0).getOrganizationName());
        } else {
            description = getResources().getString(R.string.wp_community_outside_organization_label);
        }
        imageView.setContentDescription(description);
        imageView.setOnClickListener(this::onVisitClick);
        iconLayout.addView(imageView);

    }

    /**
     * Adds a non-clickable icon at the smaller list-icon size, with cell padding; tinting with the
     * theme color is chosen per icon.
     */
    private void addIcon(final int icon, boolean tintWithThemeColor) {

        ImageView imageView = new ImageView(getContext());

        int size = Math.round(getContext().getResources().getDimension(R.dimen.wp_linear_layout_icon_size));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size, 0.0f);
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(icon);
        imageView.setPadding(padding, padding, padding, padding);

        if (tintWithThemeColor) {
            UiUtil.tintWithThemeColor(getContext(), imageView.getDrawable());
        }

        // Animated drawables such as the location icon are not running after being set, so one
        // that is not already running is started here.
        if (imageView.getDrawable() instanceof Animatable) {
            Animatable drawable = (Animatable) imageView.getDrawable();
            if (!drawable.isRunning()) {
                drawable.start();
            }
        }
        iconLayout.addView(imageView);
    }


    /**
     * Returns true as soon as one non-null view is visible; null entries are skipped and an empty
     * array gives false.
     */
    private boolean anyViewVisible(@NonNull TextView views[]) {
        for (TextView view : views) {
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }


    // Inflates the layout and looks up the child views.
    private void initViews() {
        // Passing this as root attaches the inflated layout to this view and returns this, so the
        // lookups below search the view's own children.
        View rootView = inflate(getContext(), R.layout.wp_appointment_list_upcoming_item_view, this);

        arrivalGroup = rootView.findViewById(R.id.wp_user_initiated_arrival_group);
        dateView = rootView.findViewById(R.id.wp_upcoming_appointment_item_date_view);
        providerImage = rootView.findViewById(R.id.wp_provider_image);
        visitTitleLabel = rootView.findViewById(R.id.wp_appointment_visit_title);
        startDateLabel = rootView.findViewById(R.id.wp_appointment_start_date_label);
        startTimeLabel = rootView.findViewById(R.id.wp_appointment_start_time_label);
        middleLabelGroup = rootView.findViewById(R.id.wp_middle_label_group);

        arrivalTimeLabel = rootView.findViewById(R.id.wp_appointment_arrival_time_label);
        durationLabel = rootView.findViewById(R.id.wp_appointment_duration_label);
        upcomingProceduresLabel = rootView.findViewById(R.id.wp_appointment_number_upcoming_procedures);

        providerLabel = rootView.findViewById(R.id.wp_provider_label);
        departmentLabel = rootView.findViewById(R.id.wp_department_label);
        locationLabel = rootView.findViewById(R.id.wp_location_label);
        arrivalLocationLabel = rootView.findViewById(R.id.wp_appointment_arrival_location_label);

        iconLayout = rootView.findViewById(R.id.wp_appointment_icon_linear_layout);
        bottomButtonsContainer = rootView.findViewById(R.id.wp_bottom_buttons_container);
        cancelButton = rootView.findViewById(R.id.wp_appointment_cancel_icon_text_button);
        echeckinButton = rootView.findViewById(R.id.wp_appointment_echeckin_icon_text_button);
        departmentAddressLabel = rootView.findViewById(R.id.wp_appointment_department_address_label);
        cancelButtonSeparator = rootView.findViewById(R.id.wp_cancel_button_top_separator);
        echeckinButtonSeparator = rootView.findViewById(R.id.wp_echeckin_button_top_separator);
        evisitIcon = rootView.findViewById(R.id.wp_upcoming_appointment_item_evisit_icon);

        // The arrival view is created in code and fills the width of its group
        arrivalView = new UpcomingAppointmentArrivalView(getContext());
        ViewGroup.LayoutParams arrivalLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrivalView.setLayoutParams(arrivalLayoutParams);
        arrivalGroup.addView(arrivalView);
    }

    /**
     * Each button is shown or hidden together with its separator. The container is gone when the
     * model allows neither check-in nor cancel, so no empty strip is left.
     */
    private void updateButtons(@NonNull AppointmentDetailsViewModel2 appointmentViewModel) {
        boolean shouldShowCheckIn = appointmentViewModel.isCanCheckIn();
        boolean shouldShowCancel = appointmentViewModel.isCancelable();
        if (!shouldShowCheckIn && !shouldShowCancel) {
            bottomButtonsContainer.setVisibility(View.GONE);
        } else {
            bottomButtonsContainer.setVisibility(View.VISIBLE);
            if (shouldShowCheckIn) {
                echeckinButton.setVisibility(View.VISIBLE);
                echeckinButtonSeparator.setVisibility(VISIBLE);
                // The check-in button's click goes to onEcheckinClick, which opens the appointment
                // details through the model.
                echeckinButton.setViewModel(appointmentViewModel.getCheckInButton());
                echeckinButton.setOnClickListener(this::onEcheckinClick);
            } else {
                echeckinButtonSeparator.setVisibility(View.GONE);
                echeckinButton.setVisibility(View.GONE);
            }
            if (shouldShowCancel) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButtonSeparator.setVisibility(VISIBLE);
                cancelButton.setViewModel(appointmentViewModel.getCancelButton());
                cancelButton.setOnClickListener(this::onCancelClick);
            } else {
                cancelButton.setVisibility(View.GONE);
                cancelButtonSeparator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the icon row from the model's flags; icons are added in the order they are checked,
     * which sets their display order.
     */
    private void updateIcons(@NonNull AppointmentDetailsViewModel2 appointmentViewModel) {
        // Removing the previous icons first keeps a reused cell from piling up icons from earlier
        // appointments.
        iconLayout.removeAllViews();

        boolean needsIcon = false;
        // The video icon and the disabled video hint exclude each other: the hint is added only
        // when video check-in is off.
        if (appointmentViewModel.isVideoCheckIn()) {
            addIcon(R.drawable.wp_video_visit_list, false);
            needsIcon = true;
        } else if (appointmentViewModel.isShowCheckInHint()) {
            addIcon(R.drawable.wp_video_visit_list_disabled, false);
            needsIcon = true;
        }
        if (appointmentViewModel.isRescheduleable()) {
            addIcon(R.drawable.qr_code, false);
            needsIcon = true;
        }
        if (appointmentViewModel.isTelehealth()) {
            addCommunityIcon(R.drawable.care_everywhere_gray);
            needsIcon = true;
        }
        if (appointmentViewModel.canOpenMap(getContext())) {
            addIcon(R.drawable.wp_icon_geo_monitored_active_animated, true);
            needsIcon = true;
        }

        // needsIcon stays false when no flag matched, so the empty row is collapsed rather than
        // left taking space.
        iconLayout.setVisibility(needsIcon ? View.VISIBLE : View.GONE);
        evisitIcon.setVisibility(appointmentViewModel.isQuestionnaireVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * Click handlers ignore taps that arrive before a model is bound and otherwise forward to the
     * model; this one serves the community icon.
     */
    private void onVisitClick(View view) {
        if (viewModel == null) {
            return;
        }
        viewModel.openVisitMap();
    }

    private void onEcheckinClick(View view) {
        if (viewModel == null) {
            return;
        }
        viewModel.openAppointmentDetails();
    }

    private void onCancelClick(View view) {
        if (viewModel == null) {
            return;
        }
        viewModel.cancelAppointment();
    }

    /**
     * Called through the change observable bound in setViewModel. A null new value hides the whole
     * arrival group; a non-null one shows it and passes the model to arrivalView. oldValue is not
     * used.
     */
    private void onArrivalChanged(UpcomingAppointmentItemView sender, ArrivalBannerViewModel oldValue, ArrivalBannerViewModel newValue) {
        // If we have a view model, pass it to the arrival view
        if (newValue != null) {
            arrivalGroup.setVisibility(VISIBLE);
            arrivalView.setViewModel(newValue);
        } else {
            arrivalGroup.setVisibility(GONE);
        }
    }

    /**
     * Whole-cell click, wired only when the model allows details; it opens the video visit.
     */
    private void onDetailsClick(View view) {
        if (viewModel == null) {
            return;
        }
        viewModel.openVideoVisit();
    }

    /**
     * Resets every label to the secondary style, then emphasizes only the first visible one. For
     * example, with {visitTitleLabel, startDateLabel} and an empty title, startDateLabel becomes
     * Title3. Without the reset, a label emphasized for an earlier appointment would keep that
     * style on reuse. Entries must be non-null, unlike in anyViewVisible.
     */
    private void setLabelGroupStyling(@NonNull TextView views[]) {
        int emphasizedStyle = R.style.WP_Text_Title3;
        int unemphasizedStyle = R.style.WP_Text_Callout_Secondary;
        for (TextView view : views) {
            view.setTextAppearance(unemphasizedStyle);
        }
        for (TextView view : views) {
            if (view.getVisibility() == VISIBLE) {
                view.setTextAppearance(emphasizedStyle);
                return;
            }
        }
    }


    /**
     * Models other than AppointmentDetailsViewModel2 are ignored and leave the current content as
     * it is. Labels are filled before the styling and visibility checks that read their
     * visibility.
     */
    @Override
    public void setViewModel(ItemMarker appointmentViewModel) {
        if (!(appointmentViewModel instanceof AppointmentDetailsViewModel2)) {
            return;
        }
        AppointmentDetailsViewModel2 viewModel = (AppointmentDetailsViewModel2) appointmentViewModel;
        this.viewModel = viewModel;

        final Context context = getContext();

        // Show or hide the arrival view as the arrival view model changes
        this.viewModel.changeObservable.bind(this, this::onArrivalChanged);

        // Without a date, the date view keeps its space but is hidden
        DateViewModel dateViewModel = viewModel.getDateTimeInfo();
        // Without a date the view is INVISIBLE, not GONE, so its space is kept in the layout. It
        // still gets a model for the current time in place of any earlier one.
        if (dateViewModel == null) {
            dateView.setViewModel(new DateViewModel(new Date(), null));
            dateView.setVisibility(View.INVISIBLE);
        } else {
            dateView.setVisibility(View.VISIBLE);
            dateView.setViewModel(dateViewModel);
        }

        String providerName = viewModel.getProviderName(context);
        ProviderImageSource source = viewModel.getProviderImage();
        // The provider image collapses entirely when the model has no image source; the provider
        // name is passed along to the image view.
        if (source != null) {
            providerImage.loadImage(source, providerName);
            providerImage.setVisibility(VISIBLE);
        } else {
            providerImage.setVisibility(GONE);
        }

        TextViewUtil.setTextOrHide(visitTitleLabel, viewModel.getDetailText(context));
        TextViewUtil.setTextOrHide(startDateLabel, viewModel.getHeaderText(context));
        setLabelGroupStyling(new TextView[]{ visitTitleLabel, startDateLabel});

        TextViewUtil.setTextOrHide(arrivalTimeLabel, viewModel.getSubtitleText(context));
        TextViewUtil.setTextOrHide(startTimeLabel, viewModel.getStatusText(context));
        TextViewUtil.setTextOrHide(upcomingProceduresLabel, viewModel.getUpcomingProceduresText(context));
        TextViewUtil.setTextOrHide(durationLabel, viewModel.getInfoText(context));
        setLabelGroupStyling(new TextView[]{ arrivalTimeLabel, startTimeLabel, upcomingProceduresLabel, durationLabel });

        TextView[] middleLabels = new TextView[] { arrivalTimeLabel, startTimeLabel, upcomingProceduresLabel, durationLabel };
        setLabelGroupStyling(middleLabels);
        // The group stays visible when only the provider name is present, for example with all
        // four middle labels hidden but a non-empty name.
        if (!anyViewVisible(middleLabels) && TextUtils2.isEmpty(providerName)) {
            middleLabelGroup.setVisibility(GONE);
        } else {
            middleLabelGroup.setVisibility(VISIBLE);
        }

        TextViewUtil.setTextOrHide(providerLabel, providerName);
        TextViewUtil.setTextOrHide(departmentLabel, viewModel.getDepartmentName(context));
        TextViewUtil.setTextOrHide(locationLabel, viewModel.getLocationName(context));
        TextViewUtil.setTextOrHide(arrivalLocationLabel, viewModel.getAddressText(context));
        TextViewUtil.setTextOrHide(departmentAddressLabel, viewModel.getSecondaryText(context));
        setLabelGroupStyling(new TextView[] { providerLabel, departmentLabel, locationLabel, arrivalLocationLabel, departmentAddressLabel });

        // Icons and buttons depend only on the model's flags, so they are refreshed after the text
        // on every bind.
        updateIcons(viewModel);
        updateButtons(viewModel);

        // The content description is replaced only when the model supplies a section label.
        if (viewModel.getSectionLabel() != null) {
            setContentDescription(viewModel.getSectionLabel().getString(context));
        }
        // When details are not available, the click listener is cleared and the cell disabled, so
        // a reused cell does not keep an earlier appointment's handler.
        if (viewModel.isShowDetails()) {
            setEnabled(true);
            setOnClickListener(this::onDetailsClick);
            AccessibilityUtil.setAccessibilityRole(this, AccessibilityUtil.Role.BUTTON);
        } else {
            setOnClickListener(null);
            setEnabled(false);
        }
    }
}
