/*
 * Renders one past appointment row from a PastAppointmentItemViewModel. The constructors inflate
 * the layout and cache the child views. setViewModel then fills the labels, the date, an
 * external-organization icon and up to three action buttons with their spacers. Clicks on the row,
 * the icon and the buttons are passed to the view model, and each handler does nothing while no
 * view model is bound. Unread state comes through an observable, so bold or normal styling follows
 * it, and setViewModel first unregisters earlier bindings so a recycled view can be rebound. The
 * viewModel field is shared state read by addIcon and the click handlers, so it is assigned before
 * updateIcons runs.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.shared.Views.HorizontalIconTextButton;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Implements AppointmentDetailBindable so list code can hand it any ItemMarker, but only
 * PastAppointmentItemViewModel instances are displayed.
 */
public class PastAppointmentItemView extends FrameLayout
        implements AppointmentDetailBindable {
    private LinearLayout iconLayout;
    private TextView visitNameLabel;
    private TextView visitStatusLabel;
    private TextView dischargeDateLabel;
    private TextView providerExternalLabel;
    private TextView departmentLabel;
    private DateView dateView;
    private View unreadAccessibilityView;
    private LinearLayout clickableView;
    private HorizontalIconTextButton notesButton;
    private HorizontalIconTextButton avsButton;
    private HorizontalIconTextButton qnrButton;
    /**
     * Last matching view model bound; null until setViewModel receives one, which is why addIcon
     * and every click handler check it before use.
     */
    private PastAppointmentItemViewModel viewModel;
    /**
     * The spacers are toggled apart from the buttons, so a gap appears only where two buttons are
     * both visible.
     */
    private View avsSpacer;
    private View notesSpacer;

    @Keep
    public PastAppointmentItemView(Context context) {
        super(context);
        initViews();
    }

    public PastAppointmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PastAppointmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    //region Helper Methods

    /**
     * Adds an icon to the icon layout of this view
     */
    private void addIcon(int resourceId) {
        ImageView imageView = new ImageView(getContext());

        // Dimensions are rounded to whole pixels, and the icon is a fixed square of touch-target
        // size with zero layout weight, so it never stretches.
        int imageSize = Math.round(getContext().getResources().getDimension(R.dimen.wp_external_image_touch_target_size));
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(imageSize, imageSize, 0.0f);

        imageView.setLayoutParams(layoutParams);

        int padding =
                Math.round(getContext().getResources().getDimension(R.dimen.wp_touch_target_icon_padding));
        imageView.setPadding(padding, padding, padding, padding);

        imageView.setClickable(true);
        // The org-logo path needs a bound view model. With exactly one visit item, that item's
        // organization info is used; otherwise a new empty OrganizationInfo is passed. For
        // example, two visit items leave no single organization to pick.
        if (viewModel != null && CommunityUtil.shouldUseOrgLogo(ContextProvider.getInstance().getOrganizationContext())) {
            OrganizationInfo info = viewModel.getVisitItems().size() == 1 ? viewModel.getVisitItems().get(0) : new OrganizationInfo();
            CommunityUtil.loadOrganizationLogo(getContext(), info, imageView);
        } else {
            // Without a view model, or when org logos are not used, the drawable passed by the
            // caller is shown.
            imageView.setImageResource(resourceId);
        }
        //If only one visit item is present for the appointment, the icon's
        //content description names that organization
        if (viewModel != null && viewModel.getVisitItems().size() == 1) {
            // With zero or several visit items, the generic outside-organization label is used
            // instead of a named one.
            imageView.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, viewModel.getVisitItems().get(0).getOrganizationName()));
        } else {
            imageView.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        }

        // Tapping the icon reaches onOrgIconClicked, which asks the view model to open the
        // organization list.
        imageView.setOnClickListener(this::onOrgIconClicked);

        iconLayout.addView(imageView);
    }

    /**
     * Initializes the views for this item and loads them from the layout xml.
     */
    private void initViews() {
        // Inflate view
        View this_ = View.inflate(getContext(), R.layout.wp_apt_item_simple_past, this);

        // Find views
        unreadAccessibilityView = this_.findViewById(R.id.wp_unread_accessibility_view);
        dateView = this_.findViewById(R.id.wp_past_appointment_date_view);
        visitNameLabel = this_.findViewById(R.id.wp_appointment_visit_name_label);
        visitStatusLabel = this_.findViewById(R.id.wp_appointment_visit_status_label);
        providerExternalLabel = this_.findViewById(R.id.wp_provider_external_label);
        departmentLabel = this_.findViewById(R.id.wp_department_label);
        iconLayout = this_.findViewById(R.id.wp_appointment_icon_linear_layout);
        clickableView = this_.findViewById(R.id.wp_past_appointment_clickable_view);
        dischargeDateLabel = this_.findViewById(R.id.wp_appointment_discharge_date_label);
        notesButton = this_.findViewById(R.id.wp_past_appointment_notes_icon_text_button);
        notesSpacer = this_.findViewById(R.id.wp_notes_button_spacer_middle);
        avsButton = this_.findViewById(R.id.wp_past_appointment_avs_icon_text_button);
        avsSpacer = this_.findViewById(R.id.wp_avs_button_spacer_middle);
        qnrButton = this_.findViewById(R.id.wp_past_appointment_qnr_icon_text_button);

        //Color the background of the view
        IPETheme theme = ContextProvider.getCurrentTheme();
        // With no current theme the background from the layout is left as it is.
        if (theme != null) {
            int pastAppointmentItemBackgroundColor = theme.getBrandedColor(this_.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            this_.setBackgroundColor(pastAppointmentItemBackgroundColor);
        }
    }

    /**
     * Updates the icon list based on the current view model.
     */
    private void updateIcons(PastAppointmentItemViewModel viewModel) {
        // Clearing first stops repeated binds of a recycled view from stacking icons; a
        // non-external appointment ends up with an empty icon row.
        iconLayout.removeAllViews();

        // Define the list of potential icons for this appointment item
        if (viewModel.isExternalOrganization()) {
            addIcon(R.drawable.care_everywhere_gray);
        }
    }

    private void onOrgIconClicked(View view) {
        if (viewModel == null) {
            return;
        }

        viewModel.openOrganizations();
    }

    /**
     * Invokes when the clickable view is clicked.
     */
    private void onClickableViewClicked(View view) {
        if (viewModel == null) {
            return;
        }

        // A tap on the row does the same as the AVS button, but the row listener is attached only
        // while the AVS is visible.
        viewModel.openAvs();
    }

    /**
     * Invokes when the view clicks the avsButton button,
     */
    private void onAvsClicked(@SuppressWarnings("UnusedParameters") View view) {
        if (viewModel != null) {
            viewModel.openAvs();
        }
    }

    /**
     * Invokes when the view clicks the note button.
     */
    private void onNotesClicked(@SuppressWarnings("UnusedParameters") View view) {
        if (viewModel != null) {
            viewModel.openNotes();
        }
    }

    /**
     * Invokes when the view clicks the QNR Button
     */
    private void onQnrClicked(@SuppressWarnings("UnusedParameters") View view) {
        if (viewModel != null) {
            viewModel.openFeedback();
        }
    }

    /**
     * Applies bold or normal styling and colors to the labels depending on the unread state.
     */
    private void applyUnreadStyle(Context context, PastAppointmentItemView view, Boolean propertyKey, Boolean propertyValue) {
        // Both colors are resolved from the context's text color theme attributes on every change,
        // so they follow the current theme.
        @ColorInt int primaryColor = UiUtil.resolveColor(context, android.R.attr.textColorPrimary);
        @ColorInt int secondaryColor = UiUtil.resolveColor(context, android.R.attr.textColorSecondary);

        // A null value counts as read, giving normal weight and the secondary color.
        boolean unread = propertyValue != null ? propertyValue : false;
        // The notes and AVS buttons take the same unread flag, so their own unread marking stays
        // in step with the row.
        view.notesButton.setUnread(unread);
        view.avsButton.setUnread(unread);
        if (unread) {
            // When read, the marker becomes INVISIBLE rather than GONE, so it keeps its space and
            // the layout does not shift between states.
            unreadAccessibilityView.setVisibility(View.VISIBLE);
            view.visitNameLabel.setTypeface(null, Typeface.BOLD);
            view.visitStatusLabel.setTypeface(null, Typeface.BOLD);
            view.dischargeDateLabel.setTextColor(primaryColor);
            view.dischargeDateLabel.setTypeface(null, Typeface.BOLD);
            view.providerExternalLabel.setTextColor(primaryColor);
            view.providerExternalLabel.setTypeface(null, Typeface.BOLD);
            view.departmentLabel.setTextColor(primaryColor);
            view.departmentLabel.setTypeface(null, Typeface.BOLD);
        } else {
            unreadAccessibilityView.setVisibility(View.INVISIBLE);
            view.visitNameLabel.setTypeface(null, Typeface.NORMAL);
            view.visitStatusLabel.setTypeface(null, Typeface.NORMAL);
            view.dischargeDateLabel.setTextColor(secondaryColor);
            view.dischargeDateLabel.setTypeface(null, Typeface.NORMAL);
            view.providerExternalLabel.setTextColor(secondaryColor);
            view.providerExternalLabel.setTypeface(null, Typeface.NORMAL);
            view.departmentLabel.setTextColor(secondaryColor);
            view.departmentLabel.setTypeface(null, Typeface.NORMAL);
        }
    }
    //endregion

    //region Overrides

    @Override
    public void setViewModel(ItemMarker itemMarker) {
        // Any other marker type is ignored, and the view keeps its earlier binding and content.
        if (!(itemMarker instanceof PastAppointmentItemViewModel)) {
            return;
        }

        final PastAppointmentItemView view = this;
        final PastAppointmentItemViewModel pastAppointmentItemViewModel = (PastAppointmentItemViewModel) itemMarker;
        // Assigned before updateIcons and the bindings, because addIcon and the click handlers
        // read this field rather than the parameter.
        viewModel = pastAppointmentItemViewModel;
        // Reset view
        PEBindingManager.unregister(this);

        final Context context = getContext();

        DateViewModel dateViewModel = pastAppointmentItemViewModel.getDate();
        // INVISIBLE keeps the date view's space in the layout when the appointment has no date.
        if (dateViewModel == null) {
            dateView.setVisibility(View.INVISIBLE);
        } else {
            dateView.setVisibility(View.VISIBLE);
            dateView.setViewModel(dateViewModel);
        }

        // Set text labels
        TextViewUtil.setText(visitNameLabel, pastAppointmentItemViewModel.getTitleText(context));
        String subtitleText = pastAppointmentItemViewModel.getSubtitleText(context);
        TextViewUtil.setText(visitStatusLabel, subtitleText);
        String dischargedText = pastAppointmentItemViewModel.getDischargeText(context);
        TextViewUtil.setText(dischargeDateLabel, dischargedText);

        String providerName = pastAppointmentItemViewModel.getProviderText(context);
        TextViewUtil.setText(providerExternalLabel, providerName);
        String departmentName = pastAppointmentItemViewModel.getDepartmentText(context);
        TextViewUtil.setText(departmentLabel, departmentName);


        // Update icons
        updateIcons(pastAppointmentItemViewModel);
        // The listener passes the bound view and the old and new unread values to
        // applyUnreadStyle, which sets both the label styling and the marker's visibility.
        pastAppointmentItemViewModel.getUnreadObservable().bindTarget(this, (v, o, n) -> view.applyUnreadStyle(context, v, o, n));

        // Set content description
        String departmentDescription = pastAppointmentItemViewModel.getAccessibilityLabelObject() != null
                ? pastAppointmentItemViewModel.getAccessibilityLabelObject().getText(context)
                : null;
        // Also include the discharge text in the content description, if available
        String dischargeDescription = pastAppointmentItemViewModel.getDischargeText(getContext());
        // Blank discharge text adds nothing; otherwise it is appended on a new line after the
        // department description.
        if (!StringUtils.isBlank(dischargeDescription)) {
            departmentDescription += "\n" + dischargeDescription;
        }

        String contentDescription = departmentDescription;

        // If the unread view is visible prepend it's content description to that of the clickable area
        if (unreadAccessibilityView.getVisibility() == View.VISIBLE) {
            // The visibility read here is whatever the unread binding has set by this point. When
            // visible, the row announces the marker's description, a newline, the department text,
            // then any discharge line.
            contentDescription = unreadAccessibilityView.getContentDescription() + "\n" + departmentDescription;
        }
        clickableView.setContentDescription(contentDescription);

        if (pastAppointmentItemViewModel.isAvsVisible()) {
            // When the button is hidden, the else branch clears this listener, so a recycled
            // view does not keep a listener from an earlier binding.
            clickableView.setOnClickListener(this::onClickableViewClicked);
            // The BUTTON role tells accessibility services that the row can be activated.
            AccessibilityUtil.setAccessibilityRole(clickableView, AccessibilityUtil.Role.BUTTON);

            avsButton.setVisibility(View.VISIBLE);
            avsButton.setViewModel(pastAppointmentItemViewModel.getAvsButton());
            avsButton.setOnClickListener(this::onAvsClicked);
        } else {
            clickableView.setOnClickListener(null);
            // With no click listener the row stays focusable, so accessibility services can still
            // reach it and read its content description, now as a plain group.
            clickableView.setFocusable(true);
            AccessibilityUtil.setAccessibilityRole(clickableView, AccessibilityUtil.Role.VIEW_GROUP);
            avsButton.setVisibility(View.GONE);
        }
        if (pastAppointmentItemViewModel.isNotesVisible()) {
            notesButton.setVisibility(View.VISIBLE);
            notesButton.setViewModel(pastAppointmentItemViewModel.getNotesButton());
            notesButton.setOnClickListener(this::onNotesClicked);
        } else {
            notesButton.setVisibility(View.GONE);
        }

        //if avsButton and either notesButton or qnrButton are visible, set the spacer after avsButton visible
        if (pastAppointmentItemViewModel.isAvsVisible() && (pastAppointmentItemViewModel.isNotesVisible() || pastAppointmentItemViewModel.isFeedbackVisible())) {
            avsSpacer.setVisibility(View.VISIBLE);
        } else {
            avsSpacer.setVisibility(View.GONE);
        }

        if (pastAppointmentItemViewModel.isFeedbackVisible()) {
            qnrButton.setVisibility(VISIBLE);
            qnrButton.setViewModel(pastAppointmentItemViewModel.getFeedbackButton());
            qnrButton.setOnClickListener(this::onQnrClicked);
        } else {
            qnrButton.setVisibility(View.GONE);
        }

        //if notesButton and qnrButton are visible, set their spacer visible
        if (pastAppointmentItemViewModel.isNotesVisible() && pastAppointmentItemViewModel.isFeedbackVisible()) {
            notesSpacer.setVisibility(View.VISIBLE);
        } else {
            notesSpacer.setVisibility(View.GONE);
        }

    }
    //endregion
}
