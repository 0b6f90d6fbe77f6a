/*
 * Shows a wait list offer with a prompt, the offered appointment's details, and accept and decline
 * buttons. initViews inflates the layout, wires both buttons to call accept or decline on the
 * stored view model, and gives the prompt the theme's warning background colour when a theme is
 * available. setViewModel accepts only a WaitListOfferViewModel3: it fills the prompt, shows the
 * appointment details only when an offer exists, and sets an accessibility description for each
 * part from the same view model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;
import epic.mychart.android.library.appointments.ViewModels.WaitListOfferViewModel2;
import epic.mychart.android.library.appointments.ViewModels.WaitListOfferViewModel3;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Stand-alone view for a wait list offer, with accept and decline buttons and accessibility
 * descriptions for each part.
 */
public class StandAloneOfferView extends FrameLayout implements AppointmentDetailBindable {
    private TextView promptLabel;
    private WaitListAppointmentInfoView appointmentInfoView;
    private CoreButton acceptButton;
    private CoreButton declineButton;
    /**
     * Set by setViewModel; both buttons ignore taps while it is null.
     */
    private WaitListOfferViewModel3 viewModel;

    /**
     * See {@link View#View(Context)}
     */
    @Keep
    public StandAloneOfferView(Context context) {
        super(context);
        initViews();
    }

    /**
     * See {@link View#View(Context, AttributeSet)}
     */
    public StandAloneOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * See {@link View#View(Context, AttributeSet, int)}
     */
    public StandAloneOfferView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    static WaitListOfferViewModel3 getViewModel(StandAloneOfferView view) {
        return view.viewModel;
    }

    /**
     * Instantiate all of the views in this frame layout and bind event listener.
     */
    private void initViews() {
        // Inflated with no parent, so the layout's root parameters are not applied; addView then
        // gives the content MATCH_PARENT in both directions.
        View contentView = View.inflate(getContext(), R.layout.wp_standalone_offer_view, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        promptLabel = (TextView) contentView.findViewById(R.id.wp_wait_list_offer_prompt_label);
        appointmentInfoView = (WaitListAppointmentInfoView) contentView.findViewById(R.id.wp_offered_appointment_info_view);
        acceptButton = (CoreButton) contentView.findViewById(R.id.wp_accept_offer_text_view_button);
        declineButton = (CoreButton) contentView.findViewById(R.id.wp_decline_offer_text_view_button);
        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at tap time, so taps before setViewModel do nothing and a
                // later view model takes over without new listeners.
                if (getViewModel(StandAloneOfferView.this) == null) {
                    return;
                }
                getViewModel(StandAloneOfferView.this).accept();
            }
        });
        declineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getViewModel(StandAloneOfferView.this) == null) {
                    return;
                }
                getViewModel(StandAloneOfferView.this).decline();
            }
        });

        IPETheme theme = ContextProvider.getCurrentTheme();
        // With no current theme the prompt keeps the background from the layout.
        if (theme != null) {
            promptLabel.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    /**
     * Sets a human readable description of the {@link StandAloneOfferView}.
     */
    private void setAccessibilityDescriptions(String promptLabelDesc, String appointmentDescription, String acceptButtonDesc, String declineButtonDesc) {
        // getRootView returns the top of the hierarchy this view is attached to, not this view,
        // and that top view is the one marked not important for accessibility.
        getRootView().setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        promptLabel.setContentDescription(promptLabelDesc);
        // The appointment description reads as the new-appointment title string, a line break,
        // then the appointment text from the view model.
        appointmentInfoView.setContentDescription(getContext().getString(R.string.wp_wait_list_offer_new_appointment_title) + "\n" + appointmentDescription);
        acceptButton.setContentDescription(acceptButtonDesc);
        declineButton.setContentDescription(declineButtonDesc);
    }

    @Override
    public void setViewModel(ItemMarker viewModel) {
        Context context = getContext();
        // Null or any other ItemMarker fails the instanceof test, so the earlier view model and
        // texts stay.
        if (!(viewModel instanceof WaitListOfferViewModel3)) {
            return;
        }
        WaitListOfferViewModel3 offerViewModel = (WaitListOfferViewModel3) viewModel;
        this.viewModel = offerViewModel;

        TextViewUtil.setLabelText(promptLabel, offerViewModel.getOfferDateText(getContext()));
        WaitListOfferViewModel2 offerInfoViewModel = offerViewModel.getOffer();
        // With no offer the details view is hidden and gets no new view model, so it keeps
        // whatever it showed before.
        if (offerInfoViewModel == null) {
            appointmentInfoView.setVisibility(GONE);
        } else {
            appointmentInfoView.setVisibility(VISIBLE);
            appointmentInfoView.setViewModel(offerInfoViewModel);
        }
        // Descriptions are set even when the details view is hidden; the prompt uses the same
        // offer date text as its visible label.
        setAccessibilityDescriptions(offerViewModel.getOfferDateText(context), offerViewModel.getAppointmentText(context), offerViewModel.getAcceptButtonText(context), offerViewModel.getDeclineButtonText(context));
    }
}
