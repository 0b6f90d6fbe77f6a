/*
 * Shows a prompt for a wait list offer that is no longer active. When a theme is present, the
 * prompt is tinted with the theme's warning background color. setViewModel takes the prompt text
 * from a WaitListEntryViewModel and ignores every other model type.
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

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;
import epic.mychart.android.library.appointments.ViewModels.WaitListEntryViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * View shown when an offer is no longer active.
 */
public class InactiveOfferView extends FrameLayout implements AppointmentDetailBindable {
    private TextView promptLabel;

    @Keep
    public InactiveOfferView(Context context) {
        super(context);
        initViews();
    }

    public InactiveOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InactiveOfferView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Because this view is given as the parent, inflate attaches the layout and returns this
        // view, so the lookup searches this view's own children.
        View rootView = View.inflate(getContext(), R.layout.wp_appointment_inactive_offer_view, this);
        promptLabel = (TextView)rootView.findViewById(R.id.wp_inactive_offer_prompt_label);

        IPETheme theme = ContextProvider.getCurrentTheme();
        // With no current theme, the prompt keeps the background set in the layout.
        if (theme != null) {
            int warningBackgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
            promptLabel.setBackgroundColor(warningBackgroundColor);
        }
    }

    @Override
    public void setViewModel(ItemMarker viewModel) {
        // Any other model type leaves the prompt text unchanged.
        if (!(viewModel instanceof WaitListEntryViewModel)) {
            return;
        }

        WaitListEntryViewModel waitListEntryViewModel = (WaitListEntryViewModel)viewModel;
        TextViewUtil.setText(promptLabel, waitListEntryViewModel.getText(getContext()));
    }
}
