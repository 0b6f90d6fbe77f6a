package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.FutureAppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A {@link FrameLayout} subclass used as an item in a collection of future appointments.
 */
public class FutureAppointmentItemView extends FrameLayout implements AppointmentDetailBindable {

    private CardView cardView;
    private DateView dateView;
    private TextView visitTitleLabel;
    private TextView providerNameLabel;
    private TextView departmentNameLabel;
    private TextView locationNameLabel;
    private TextView arriveTimeLabel;
    private TextView startTimeLabel;
    private LinearLayout iconLayout;

    private FutureAppointmentViewModel viewModel;

    @Keep
    public FutureAppointmentItemView(Context context) {
        super(context);
        initViews();
    }

    public FutureAppointmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FutureAppointmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Adds icon to the iconLayout linear layout
     * @param iconResourceId id of the icon to add
     */
    private void addIcon(int iconResourceId) {
        ImageView iconImageView = new ImageView(getContext());
        int iconDimension = Math.round(getContext().getResources().getDimension(R.dimen.wp_linear_layout_icon_size));
        LinearLayout.LayoutParams iconImageViewLayoutParams = new LinearLayout.LayoutParams(iconDimension, iconDimension, 0.0f);
        int cellIconPadding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));
        iconImageView.setLayoutParams(iconImageViewLayoutParams);
        iconImageView.setImageResource(iconResourceId);
        iconImageView.setPadding(cellIconPadding, cellIconPadding, cellIconPadding, cellIconPadding);
        iconLayout.addView(iconImageView);
    }

    /**
     * Adds a clickable community icon to the iconLayout linear layout, showing the organization
     * logo when available or the given icon otherwise.
     * @param iconResourceId id of the fallback icon
     */
    private void addCommunityIcon(int iconResourceId) {
        ImageView iconImageView = new ImageView(getContext());
        int iconDimension = Math.round(getContext().getResources().getDimension(R.dimen.wp_external_image_touch_target_size));
        LinearLayout.LayoutParams iconImageViewLayoutParams = new LinearLayout.LayoutParams(iconDimension, iconDimension, 0.0f);
        // The organization logo is used only when a view model is bound and the organization
        // context allows it.
        if(this.viewModel != null && CommunityUtil.shouldUseOrgLogo(ContextProvider.getInstance().getOrganizationContext())){
            // Only a single visit identifies one organization; zero or several visits load from an
            // empty OrganizationInfo.
            OrganizationInfo organizationInfo = viewModel.getOrganizationInfoList().size() == 1 ? viewModel.getOrganizationInfoList().get(0) : new OrganizationInfo();
            CommunityUtil.loadOrganizationLogo(getContext(), organizationInfo, iconImageView);
        }else {
            iconImageView.setImageResource(iconResourceId);
        }
        iconImageView.setLayoutParams(iconImageViewLayoutParams);
        int cellIconPadding = Math.round(getContext().getResources().getDimension(R.dimen.wp_touch_target_icon_padding));
        iconImageView.setPadding(cellIconPadding, cellIconPadding, cellIconPadding, cellIconPadding);
        iconImageView.setClickable(true);
        // The label names the organization only for exactly one visit and falls back to a generic
        // label otherwise.
        if(viewModel != null && viewModel.getOrganizationInfoList().size() == 1){
            iconImageView.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, viewModel.getOrganizationInfoList().get(0).getOrganizationName()));
        }else{
            iconImageView.setContentDescription((getResources().getString(R.string.wp_community_outside_organization_label)));
        }
        // A tap on this icon goes to onItemClick, which calls cancelAppointment on the view model.
        iconImageView.setOnClickListener(v -> onItemClick(v));
        iconLayout.addView(iconImageView);
    }

    /**
     * Performs an action when the community icon is touched.
     * @param view the {@link View} triggering the action
     */
    private void onItemClick(View view) {
        // Either click handler can fire before any view model has been bound, so it does nothing
        // in that case.
        if (viewModel == null) return;
        viewModel.cancelAppointment();
    }

    /**
     * Performs an action when the appointment card is touched.
     * @param sender the {@link View} triggering the action.
     */
    private void onButtonClick(View sender) {
        if (viewModel == null) return;
        viewModel.rescheduleAppointment();
    }

    /**
     * Inflates the layout, finds all child views, and applies the theme background color.
     */
    private void initViews() {
        // Inflating with this as the root attaches the layout directly, so every child lookup
        // below searches inside this view.
        View rootView = inflate(getContext(), R.layout.wp_apt_item_simple_future, this);

        cardView = rootView.findViewById(R.id.wp_future_appointment_card_view);
        dateView = rootView.findViewById(R.id.wp_future_appointment_date_view);
        visitTitleLabel = rootView.findViewById(R.id.wp_appointment_visit_title);
        providerNameLabel = rootView.findViewById(R.id.wp_provider_name_label);
        departmentNameLabel = rootView.findViewById(R.id.wp_department_name_label);
        locationNameLabel = rootView.findViewById(R.id.wp_location_name_label);
        arriveTimeLabel = rootView.findViewById(R.id.wp_arrive_time_label);
        startTimeLabel = rootView.findViewById(R.id.wp_start_time_label);
        iconLayout = rootView.findViewById(R.id.wp_appointment_icon_linear_layout);

        // With no current theme the background from the layout is kept.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            this.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Updates which icons are displayed for the given appointment.
     * @param appointment The appointment view model
     */
    private void updateIcons(FutureAppointmentViewModel appointment) {
        // Icons are cleared first because the view can be rebound, and adding to old icons would
        // duplicate them.
        iconLayout.removeAllViews();

        // At most one video icon is shown, and the eligible icon wins when both flags are set.
        if (appointment.isEligible()) {
            addIcon(R.drawable.wp_video_visit_list);
        }
        else if (appointment.isNotEligible()) {
            addIcon(R.drawable.wp_video_visit_list_disabled);
        }

        if (appointment.isAlternateLayout()) {
            addIcon(R.drawable.qr_code);
        }

        // addCommunityIcon reads this.viewModel, so setViewModel must store the view model before
        // updateIcons runs.
        if (appointment.isVirtual()) {
            addCommunityIcon(R.drawable.care_everywhere_gray);
        }
    }

    /**
     * Sets the data in the view based on the passed in {@link FutureAppointmentViewModel}. This
     * method presumes that the view model is of the type {@link FutureAppointmentViewModel};
     * otherwise, no action is performed.
     * @param viewModel the item view model to display
     */
    @Override
    public void setViewModel(ItemMarker viewModel) {
        if (!(viewModel instanceof FutureAppointmentViewModel)) {
            return;
        }

        FutureAppointmentViewModel futureAppointmentViewModel = (FutureAppointmentViewModel) viewModel;
        // This is stored before updateIcons and the click listeners, which all read the field.
        this.viewModel = futureAppointmentViewModel;

        Context context = getContext();

        // Update the date view
        if (futureAppointmentViewModel.getDateInfo() != null) {
            dateView.setViewModel(futureAppointmentViewModel.getDateInfo());
            dateView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the date column's space so the text stays aligned
            // between cards.
            dateView.setVisibility(View.INVISIBLE);
        }

        // Visit type
        TextViewUtil.setText(visitTitleLabel, futureAppointmentViewModel.getLocationText(getContext()));

        // Provider name
        TextViewUtil.setText(providerNameLabel, futureAppointmentViewModel.getProviderName(context));

        // Department name
        TextViewUtil.setText(departmentNameLabel, futureAppointmentViewModel.getScheduledProviderName(context));

        // Location name
        TextViewUtil.setText(locationNameLabel, futureAppointmentViewModel.getAlternateProviderName(context));

        // Arrive time label
        TextViewUtil.setText(arriveTimeLabel, futureAppointmentViewModel.getSubtitle(getContext()));

        // Future visit date and time
        TextViewUtil.setText(startTimeLabel, futureAppointmentViewModel.getDetailText(getContext()));

        // Update the icons
        updateIcons(futureAppointmentViewModel);

        DisplayText cardViewContentDescription = futureAppointmentViewModel.getTitle();
        // A null title keeps whatever content description the card already had from an earlier
        // binding.
        if (cardViewContentDescription != null) {
            cardView.setContentDescription(cardViewContentDescription.getDescription(context));
        }

        if (futureAppointmentViewModel.isDetailsVisible()) {
            cardView.setEnabled(true);
            cardView.setOnClickListener(v -> onButtonClick(v));

            // The button role is never reset in the else branch, so a rebound card can keep the
            // role from an earlier binding.
            AccessibilityUtil.setAccessibilityRole(cardView, AccessibilityUtil.Role.BUTTON);
        } else {
            // Clearing the listener before disabling means a reused card does not keep a
            // reschedule action it should no longer have.
            cardView.setOnClickListener(null);
            cardView.setEnabled(false);
        }
    }
}
