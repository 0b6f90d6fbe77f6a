/*
 * Shows a single status line for a video visit, in a banner colored with the theme's tint color.
 * setViewModel accepts only a VideoVisitStatusViewModel. It calls PEBindingManager.unregister for
 * this view, then binds to the model's status observable. Each new DisplayText is then resolved
 * against the view's context and written into the label.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.VideoVisitStatusViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * A banner that shows the video visit status text
 */
public class VideoVisitBannerView extends FrameLayout implements WhileYouWaitBindable {

    private TextView label;

    @Keep
    public VideoVisitBannerView(Context context) {
        super(context);
        initView();
    }

    public VideoVisitBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoVisitBannerView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the layout's own layout parameters are not applied;
        // explicit match-parent width and wrap-content height are given when adding it.
        View container = inflate(getContext(), R.layout.wp_future_appointment_video_indicator_view, null);

        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(container, layoutParams);
        label = container.findViewById(R.id.wp_video_visit_indicator_label);
        // Without a current theme the background is left as the layout defines it.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            container.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    @Override
    public void setViewModel(AppointmentLoadCallbacks viewModel) {
        if (!(viewModel instanceof  VideoVisitStatusViewModel)) {
            return;
        }
        VideoVisitStatusViewModel statusViewModel = (VideoVisitStatusViewModel) viewModel;
        // Clears registrations held for this view before binding it to the new model.
        PEBindingManager.unregister(this);
        statusViewModel.statusObservable.bind(this, new IPEChangeEventListener<Object, DisplayText>() {

            @Override
            public void onChange(Object sender, DisplayText oldValue, DisplayText newValue) {
                // The sender is cast to this banner type because the binding was made with this
                // view as its target.
                updateLabel((VideoVisitBannerView) sender, oldValue, newValue);
            }

            public void updateLabel(VideoVisitBannerView sender, DisplayText oldValue, DisplayText newValue) {
                if (sender.getContext() == null) {
                    return;
                }
                // A null status clears the label text instead of calling getString on null.
                String text = newValue != null ? newValue.getString(sender.getContext()): null;
                sender.label.setText(text);
            }
        });
    }
}
