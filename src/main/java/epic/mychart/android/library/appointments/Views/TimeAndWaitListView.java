/*
 * Lays out an appointment's time details from an AppointmentDetailViewModel. setViewModel binds
 * three properties: options fills the labels and the two buttons through bindActions, while
 * connectItem and scheduleItem drive the wait list and participants item views through bindItem.
 * The button clicks go to whichever AppointmentActionsViewModel was bound last, which is held in
 * the actions field. The clicks do nothing while that field is null.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentActionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * The time section of an appointment's details: the expected and arrival times and the duration,
 * the cancel or reschedule and add-to-calendar buttons, then the wait list and participants items.
 */
public class TimeAndWaitListView extends LinearLayout implements WhileYouWaitBindable {

    private TextView titleLabel;
    private TextView subtitleLabel;
    private TextView detailLabel;
    private CoreButton primaryButton;
    private CoreButton secondaryButton;
    private WaitListDetailView waitListView;
    private VideoVisitParticipantsDetailView participantsView;
    /**
     * Set by bindActions each time options changes. The click listeners read it at click time, so
     * they always act on the latest options.
     */
    private AppointmentActionsViewModel actions;

    @Keep
    public TimeAndWaitListView(Context context) {
        super(context);
        initView();
    }

    public TimeAndWaitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimeAndWaitListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.wp_time_and_wait_list_action_container, this);
        titleLabel = findViewById(R.id.wp_time_title_label);
        subtitleLabel = findViewById(R.id.wp_time_subtitle_label);
        detailLabel = findViewById(R.id.wp_time_detail_label);
        primaryButton = findViewById(R.id.wp_time_primary_button);
        secondaryButton = findViewById(R.id.wp_time_secondary_button);
        // These two item views are created in code and added after the inflated layout, so they
        // come below the time labels and buttons. Both match the parent's width and wrap their
        // content's height.
        waitListView = new WaitListDetailView(getContext());
        participantsView = new VideoVisitParticipantsDetailView(getContext());
        addView(waitListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(participantsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The primary button runs the options' main action, and the secondary button adds the
        // appointment to the calendar.
        primaryButton.setOnClickListener(v -> {
            if (actions != null) actions.onActionClicked();
        });
        secondaryButton.setOnClickListener(v -> {
            if (actions != null) actions.addToCalendar(getContext());
        });
    }

    @Override
    public void setViewModel(AppointmentLoadCallbacks viewModel) {
        // Other view models are ignored, and the existing bindings stay.
        if (!(viewModel instanceof AppointmentDetailViewModel)) {
            return;
        }
        AppointmentDetailViewModel detailViewModel = (AppointmentDetailViewModel) viewModel;
        PEBindingManager.unregister(this);

        // A null options value hides the three labels and both buttons.
        detailViewModel.options.bind(this, (sender, oldValue, newValue) -> bindActions((AppointmentActionsViewModel) newValue));
        detailViewModel.connectItem.bind(this, (sender, oldValue, newValue) -> bindItem(waitListView, (FutureDetailItemViewModel) newValue));
        detailViewModel.scheduleItem.bind(this, (sender, oldValue, newValue) -> bindItem(participantsView, (FutureDetailItemViewModel) newValue));
    }

    /**
     * Each label and button is hidden when its value is null, including when actions itself is
     * null. An empty options value therefore blanks the whole time section.
     */
    private void bindActions(AppointmentActionsViewModel actions) {
        this.actions = actions;
        Context context = getContext();
        TextViewUtil.setTextOrHide(titleLabel, actions == null ? null : actions.getTitleText(context));
        TextViewUtil.setTextOrHide(subtitleLabel, actions == null ? null : actions.getSubtitleText(context));
        TextViewUtil.setTextOrHide(detailLabel, actions == null ? null : actions.getDetailText(context));
        bindButton(primaryButton, actions == null ? null : actions.getPrimaryButton());
        // A shown primary button is described to accessibility services with the cancel text
        // rather than its visible label.
        if (actions != null && actions.getPrimaryButton() != null) {
            primaryButton.setContentDescription(actions.getCancelText(context));
        }
        bindButton(secondaryButton, actions == null ? null : actions.getSecondaryButton());
    }

    /**
     * Only the visibility and the text are set here, and a null view model hides the button.
     */
    private void bindButton(CoreButton button, IconTextButtonViewModel buttonViewModel) {
        if (buttonViewModel == null) {
            button.setVisibility(GONE);
            return;
        }
        button.setVisibility(VISIBLE);
        button.setText(buttonViewModel.getText(getContext()));
    }

    /**
     * A null item hides the view; otherwise the view is shown and handed the item.
     */
    private static void bindItem(FutureDetailItemView itemView, FutureDetailItemViewModel itemViewModel) {
        if (itemViewModel == null) {
            itemView.setVisibility(GONE);
            return;
        }
        itemView.setVisibility(VISIBLE);
        itemView.setViewModel(itemViewModel);
    }
}
