/*
 * Displays a single appointment message as centered text on a white background with even padding
 * on all sides. The TextView is built in code rather than inflated, and it is added once by
 * initViews. setViewModel copies the text from an AppointmentTextViewModel and ignores every other
 * model type.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentTextViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;

/**
 * View for displaying generic appointment details messages
 */
public class GenericMessageItemView extends FrameLayout implements AppointmentDetailBindable {

    private TextView messageText;

    @Keep
    public GenericMessageItemView(Context context) {
        super(context);
        initViews();
    }

    public GenericMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GenericMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        messageText = new TextView(getContext());
        messageText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        messageText.setBackgroundColor(Color.WHITE);
        // Uses the Context-taking form of setTextAppearance to apply the secondary subhead style.
        messageText.setTextAppearance(getContext(), R.style.WP_Text_Subhead_Secondary);
        // The dimension comes back in pixels as a float and is rounded to the nearest whole pixel.
        // For example, 15.6 becomes 16 and 15.4 becomes 15.
        float padding = getContext().getResources().getDimension(R.dimen.wp_general_padding);
        int paddingInt = Math.round(padding);
        messageText.setPadding(paddingInt, paddingInt, paddingInt, paddingInt);
        this.addView(messageText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setViewModel(ItemMarker viewModel) {
        // Any other model type leaves the current text unchanged.
        if (!(viewModel instanceof AppointmentTextViewModel)) {
            return;
        }

        AppointmentTextViewModel genericViewModel = (AppointmentTextViewModel)viewModel;
        messageText.setText(genericViewModel.getText(getContext()));
    }
}
