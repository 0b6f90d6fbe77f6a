/*
 * Shows a wait-list offer that pairs an offered appointment with the already scheduled one, with
 * accept and decline buttons. initViews inflates the layout, wires both buttons to the stored
 * WaitListOfferViewModel, reorders the appointment panels according to a session feature check,
 * and tints the prompt from the current theme. Both setViewModel overloads accept only a
 * WaitListOfferViewModel and pass it to setViewModelInternal. That method sets the prompt text,
 * observes the accept and keep sub-models to show or hide each panel, and fills in the
 * accessibility descriptions. Taps made before any model is bound are ignored.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;
import epic.mychart.android.library.appointments.ViewModels.WaitListOfferViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListOfferViewModel2;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Custom view for the linked appointment offer ui
 */
public class LinkedOfferView extends FrameLayout implements WhileYouWaitBindable, AppointmentDetailBindable {
    private TextView offerPromptLabel;
    private WaitListAppointmentInfoView scheduledAppointmentInfoView;
    private WaitListAppointmentInfoView offeredAppointmentInfoView;
    private CoreButton acceptOfferButton;
    private CoreButton declineOfferButton;
    private LinearLayout appointmentInfoLayout;
    /**
     * Stays null until a setViewModel call receives a WaitListOfferViewModel, and is replaced on
     * every such call.
     */
    private WaitListOfferViewModel viewModel;

    @Keep
    public LinkedOfferView(Context context) {
        super(context);
        initViews();
    }

    public LinkedOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LinkedOfferView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated with no parent and then added explicitly, so it fills this
        // FrameLayout with MATCH_PARENT in both directions.
        View waitlistOfferView = View.inflate(getContext(), R.layout.wp_linked_offer_view, null);
        this.addView(waitlistOfferView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        appointmentInfoLayout = (LinearLayout) waitlistOfferView.findViewById(R.id.wp_appointment_info_linear_layout);
        offerPromptLabel = (TextView) waitlistOfferView.findViewById(R.id.wp_wait_list_offer_prompt_label);
        scheduledAppointmentInfoView = (WaitListAppointmentInfoView) waitlistOfferView.findViewById(R.id.wp_scheduled_appointment_info_view);
        offeredAppointmentInfoView = (WaitListAppointmentInfoView) waitlistOfferView.findViewById(R.id.wp_offered_appointment_info_view);
        acceptOfferButton = (CoreButton) waitlistOfferView.findViewById(R.id.wp_accept_offer_text_view_button);
        declineOfferButton = (CoreButton) waitlistOfferView.findViewById(R.id.wp_decline_offer_text_view_button);

        acceptOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against taps that arrive before a model is bound.
                if (viewModel == null) {
                    return;
                }

                viewModel.onAcceptClicked();
            }
        });

        declineOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewModel == null) {
                    return;
                }

                // Decline maps to onKeepClicked. The keep sub-model is the one that drives the
                // scheduled appointment panel below.
                viewModel.onKeepClicked();
            }
        });

        // Without the HomePage feature, the first child of the info layout is moved to the end.
        // For example, children A, B, C become B, C, A, and with two panels their display order is
        // swapped.
        if (!Session.hasFeatures2019(AuthenticateResponse.Available2019Features.HomePage)) {
            View firstChild = appointmentInfoLayout.getChildAt(0);
            appointmentInfoLayout.removeViewAt(0);
            appointmentInfoLayout.addView(firstChild);
        }

        // With no current theme, the prompt keeps the background from the layout.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            offerPromptLabel.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    private void setContentDescriptions(String offerPrompt, String offeredAppointmentDescription, String scheduledAppointmentDescription,
                                        String acceptButtonDescription, String declineButtonDescription) {
        // This is applied to the hierarchy's root view, not to this view. The descriptions set
        // below are what a screen reader receives for the prompt, the panels and the buttons.
        this.getRootView().setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        offerPromptLabel.setContentDescription(offerPrompt);
        // Each panel description is its translated title, then a newline, then the model's details
        // text.
        offeredAppointmentInfoView.setContentDescription(getContext().getString(R.string.wp_wait_list_offer_new_appointment_title) + "\n" + offeredAppointmentDescription);
        scheduledAppointmentInfoView.setContentDescription(getContext().getString(R.string.wp_wait_list_offer_scheduled_appointment_title) + "\n" + scheduledAppointmentDescription);
        acceptOfferButton.setContentDescription(acceptButtonDescription);
        declineOfferButton.setContentDescription(declineButtonDescription);
    }

    private void setViewModelInternal(WaitListOfferViewModel viewModel) {
        Context context = getContext();

        TextViewUtil.setText(offerPromptLabel, viewModel.getOfferDateText(getContext()));

        // This runs before the two observe calls, so whatever it removes for this view cannot
        // include the listeners added below.
        PEBindingManager.unregister(this);
        viewModel.acceptOfferObservable.observe(this, new IPEChangeEventListener<LinkedOfferView, WaitListOfferViewModel2>() {
            @Override
            public void onChange(LinkedOfferView o, WaitListOfferViewModel2 oldValue, WaitListOfferViewModel2 newValue) {
                // A null sub-model hides the offered panel. Otherwise the panel is shown and given
                // the sub-model to render.
                if (newValue == null) {
                    o.offeredAppointmentInfoView.setVisibility(GONE);
                } else {
                    o.offeredAppointmentInfoView.setVisibility(VISIBLE);
                    o.offeredAppointmentInfoView.setViewModel(newValue);
                }
            }
        });
        viewModel.keepOfferObservable.observe(this, new IPEChangeEventListener<LinkedOfferView, WaitListOfferViewModel2>() {
            @Override
            public void onChange(LinkedOfferView o, WaitListOfferViewModel2 oldValue, WaitListOfferViewModel2 newValue) {
                // Same pattern for the scheduled panel, driven by the keep sub-model.
                if (newValue == null) {
                    o.scheduledAppointmentInfoView.setVisibility(GONE);
                } else {
                    o.scheduledAppointmentInfoView.setVisibility(VISIBLE);
                    o.scheduledAppointmentInfoView.setViewModel(newValue);
                }
            }
        });
        // The descriptions are computed once at bind time from the model's getters. They do not
        // follow later changes to the observables.
        setContentDescriptions(viewModel.getOfferDateText(context), viewModel.getAcceptDetails(context),
                viewModel.getKeepDetails(context), viewModel.getAcceptButtonText(context),
                viewModel.getKeepButtonText(context));
    }

    /**
     * Shares the instanceof filter and setViewModelInternal with the other overload. Other types
     * and null are ignored, which leaves the previous binding in place.
     */
    @Override
    public void setViewModel(@Nullable ItemMarker viewModel) {
        if (!(viewModel instanceof WaitListOfferViewModel)) {
            return;
        }

        WaitListOfferViewModel linkedOfferViewModel = (WaitListOfferViewModel) viewModel;
        this.viewModel = linkedOfferViewModel;

        setViewModelInternal(linkedOfferViewModel);
    }

    @Override
    public void setViewModel(@Nullable AppointmentLoadCallbacks viewModel) {
        if (!(viewModel instanceof WaitListOfferViewModel)) {
            return;
        }
        // The field is set before setViewModelInternal runs, so the button listeners already point
        // at the new model while it binds.
        this.viewModel = (WaitListOfferViewModel) viewModel;

        setViewModelInternal(this.viewModel);
    }
}
