/*
 * Shows a visit's mode as an icon and a label, driven by a VideoVisitViewModel. setViewModel binds
 * the model's modeText and iconId properties, so the label and the icon follow each change. Either
 * one is hidden when its value is missing.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.VideoVisitViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Banner that tells a video or telephone visit apart from an in-person one: an icon and the mode
 * text.
 */
public class TelehealthVisitModeBannerView extends FrameLayout implements WhileYouWaitBindable {

    private ImageView iconView;
    private TextView modeLabel;

    @Keep
    public TelehealthVisitModeBannerView(Context context) {
        super(context);
        initView();
    }

    public TelehealthVisitModeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TelehealthVisitModeBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * All three constructors end here, so the views are looked up once the layout is inflated into
     * this frame.
     */
    private void initView() {
        inflate(getContext(), R.layout.wp_telehealth_visit_mode_banner_view, this);
        iconView = findViewById(R.id.wp_visit_mode_icon);
        modeLabel = findViewById(R.id.wp_visit_mode_label);
    }

    @Override
    public void setViewModel(AppointmentLoadCallbacks viewModel) {
        // Any other view model is ignored, and the current bindings stay in place.
        if (!(viewModel instanceof VideoVisitViewModel)) {
            return;
        }
        VideoVisitViewModel visitViewModel = (VideoVisitViewModel) viewModel;
        // Drops the bindings that earlier setViewModel calls made for this view, before the new
        // ones are made.
        PEBindingManager.unregister(this);

        // A null mode text hides the label through setTextOrHide.
        visitViewModel.modeText.bind(this, (sender, oldValue, newValue) ->
                TextViewUtil.setTextOrHide(modeLabel, newValue == null ? null : ((DisplayText) newValue).getText(getContext())));
        visitViewModel.iconId.bind(this, (sender, oldValue, newValue) -> {
            // Zero stands for no icon. A null or 0 iconId hides the image, while a real resource
            // id shows the image and sets it.
            int iconId = newValue == null ? 0 : (Integer) newValue;
            iconView.setVisibility(iconId == 0 ? GONE : VISIBLE);
            if (iconId != 0) {
                iconView.setImageResource(iconId);
            }
        });
    }
}
