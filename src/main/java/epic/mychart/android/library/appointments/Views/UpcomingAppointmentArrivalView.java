/*
 * Binds an ArrivalBannerViewModel to the arrival banner's parts. The visibility, title, next step,
 * button text, colors and icon each follow one property of the model. Both the banner itself and
 * its button call the model's onBannerClicked through the viewModel field, which holds the model
 * given last.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.ArrivalBannerViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * The "are you here?" arrival banner of an upcoming appointment: a title, the next step, and a
 * button that starts the arrival check-in.
 */
public class UpcomingAppointmentArrivalView extends FrameLayout implements WhileYouWaitBindable {

    private View bannerView;
    private ImageView iconView;
    private TextView titleLabel;
    private TextView nextStepLabel;
    private CoreButton actionButton;
    /**
     * Read only when a click happens, so clicks before any model is set do nothing.
     */
    private ArrivalBannerViewModel viewModel;

    @Keep
    public UpcomingAppointmentArrivalView(Context context) {
        super(context);
        initView();
    }

    public UpcomingAppointmentArrivalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UpcomingAppointmentArrivalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wp_upcoming_appt_arrival_view, this);
        bannerView = findViewById(R.id.wp_arrival_banner_container);
        iconView = findViewById(R.id.wp_arrival_banner_icon);
        titleLabel = findViewById(R.id.wp_arrival_banner_title_label);
        nextStepLabel = findViewById(R.id.wp_arrival_banner_next_step_label);
        actionButton = findViewById(R.id.wp_arrival_banner_button);
        // One listener serves both views, so tapping anywhere on the banner acts the same as
        // tapping the button.
        OnClickListener onClick = v -> {
            if (viewModel != null) {
                viewModel.onBannerClicked();
            }
        };
        bannerView.setOnClickListener(onClick);
        actionButton.setOnClickListener(onClick);
    }

    @Override
    public void setViewModel(AppointmentLoadCallbacks viewModel) {
        // Only an ArrivalBannerViewModel is taken; other view models are ignored.
        if (viewModel instanceof ArrivalBannerViewModel) {
            setViewModel((ArrivalBannerViewModel) viewModel);
        }
    }

    /**
     * Expects a non-null model. The model is stored for later clicks, and its properties are bound
     * right away.
     */
    public void setViewModel(ArrivalBannerViewModel viewModel) {
        this.viewModel = viewModel;
        PEBindingManager.unregister(this);

        // In these callbacks the sender is this view, so the static helpers reach its fields
        // through it. The whole view is shown only when bannerVisible is TRUE; a null or false
        // value hides it.
        viewModel.bannerVisible.bind(this, (sender, oldValue, newValue) ->
                sender.setVisibility(Boolean.TRUE.equals(newValue) ? VISIBLE : GONE));
        viewModel.titleText.bind(this, (sender, oldValue, newValue) ->
                TextViewUtil.setTextOrHide(sender.titleLabel, textOf(sender, newValue)));
        viewModel.nextStepText.bind(this, (sender, oldValue, newValue) ->
                TextViewUtil.setTextOrHide(sender.nextStepLabel, textOf(sender, newValue)));
        // A null text hides the button; any other text shows the button with that text.
        viewModel.buttonText.bind(this, (sender, oldValue, newValue) -> {
            String text = textOf(sender, newValue);
            sender.actionButton.setVisibility(text == null ? GONE : VISIBLE);
            sender.actionButton.setText(text);
        });
        // A null or 0 color leaves the labels' current color, and any nonzero value sets both
        // labels to it. The background and icon bindings below follow the same rule.
        viewModel.textColor.bind(this, (sender, oldValue, newValue) -> {
            if (newValue != null && newValue != 0) {
                sender.titleLabel.setTextColor(newValue);
                sender.nextStepLabel.setTextColor(newValue);
            }
        });
        viewModel.backgroundColor.bind(this, (sender, oldValue, newValue) -> {
            if (newValue != null && newValue != 0) {
                sender.bannerView.setBackgroundColor(newValue);
            }
        });
        viewModel.iconResource.bind(this, (sender, oldValue, newValue) -> {
            if (newValue != null && newValue != 0) {
                sender.iconView.setImageResource(newValue);
            }
        });
    }

    /**
     * Resolves the display text with the view's context. Null stays null, and the callers use that
     * to hide a label.
     */
    private static String textOf(View view, DisplayText text) {
        return text == null ? null : text.getText(view.getContext());
    }
}
