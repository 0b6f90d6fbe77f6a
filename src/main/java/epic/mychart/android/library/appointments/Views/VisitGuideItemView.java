/*
 * Tappable list cell that shows the visit guide label text from a VisitGuideViewModel2 and reports
 * taps back to it. The layout, click listener and theme colors are set once in initView.
 * setViewModel only stores the model and updates the label. The listener reads the stored model at
 * tap time, so it always reaches the latest one.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;
import epic.mychart.android.library.appointments.ViewModels.VisitGuideViewModel2;

public class VisitGuideItemView extends FrameLayout implements AppointmentDetailBindable {

    private TextView mainLabel;

    private VisitGuideViewModel2 viewModel;

    @Keep
    public VisitGuideItemView(Context context) {
        super(context);
        initView();
    }

    public VisitGuideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VisitGuideItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without a parent, so its layout_ attributes are ignored and FrameLayout's
        // default parameters apply when it is added.
        LinearLayout layout = (LinearLayout) inflate(getContext(), R.layout.wp_apt_pvg_list_cell, null);
        addView(layout);

        mainLabel = layout.findViewById(R.id.wp_visit_guide_view_main_label);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any model is bound are ignored.
                if (viewModel == null) {
                    return;
                }
                viewModel.notifyTapped();
            }
        });

        // The icon tint and warning background are applied only when a current theme exists.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            ImageView imageView = layout.findViewById(R.id.wp_pvg_cell_icon);
            UiUtil.tintWithThemeColor(getContext(), imageView.getDrawable());
            layout.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(ItemMarker appointmentViewModel) {
        // Other model types are ignored and leave the previous label and tap target in place.
        if (!(appointmentViewModel instanceof VisitGuideViewModel2)) {
            return;
        }

        viewModel = ((VisitGuideViewModel2) appointmentViewModel);
        mainLabel.setText(viewModel.getLabelText(getContext()));
    }
}
