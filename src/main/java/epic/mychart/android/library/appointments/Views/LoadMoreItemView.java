/*
 * Builds a centered, padded "load more" text row in code, with no layout inflation, and makes the
 * whole row clickable. A tap calls notifyListener on the bound AppointmentActionViewModel, so the
 * model decides what happens next. Before a model is bound, taps do nothing. The text takes the
 * theme's tint color when a theme is available.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentActionViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;

/**
 * Representation of the "Load More" action
 */

public class LoadMoreItemView extends FrameLayout implements AppointmentDetailBindable {

    /**
     * Stays null until setViewModel receives an AppointmentActionViewModel.
     */
    private AppointmentActionViewModel viewModel;

    @Keep
    public LoadMoreItemView(Context context) {
        super(context);

        initViews();
    }

    public LoadMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public LoadMoreItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        TextView textView = new TextView(getContext());
        textView.setText(getContext().getString(R.string.wp_generic_load_more_message));
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        // getDimension returns pixels as a float. The value is rounded to the nearest whole pixel
        // (for example, 16.5 becomes 17) and applied to all four sides.
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_padding));
        textView.setPadding(padding, padding, padding, padding);
        // The params passed here replace the ones set above. They are the same: full width, with
        // the height wrapping the text.
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The listener sits on this FrameLayout, not the TextView, so a tap anywhere in the row,
        // padding included, triggers it.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewModel == null) {
                    return;
                }
                viewModel.notifyListener();
            }
        });

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    @Override
    public void setViewModel(@Nullable ItemMarker viewModel) {
        // Other types and null are ignored and do not clear a model bound earlier.
        if (viewModel instanceof AppointmentActionViewModel) {
            this.viewModel = (AppointmentActionViewModel) viewModel;
        }
    }
}
