/*
 * Shows a queue time label that follows a model's time label observable. setViewModel binds to the
 * timeLabel of an AppointmentTimeLabelViewModel and rewrites the label whenever it changes. Any
 * other model type is ignored and leaves the view unbound.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.AppointmentTimeLabelViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.TextViewUtil;

public class VideoVisitQueueTimeView extends FrameLayout implements WhileYouWaitBindable {

    private TextView queueTimeLabel;

    @Keep
    public VideoVisitQueueTimeView(Context context) {
        super(context);
        initView();
    }

    public VideoVisitQueueTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoVisitQueueTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Using this as root attaches the layout to this frame, so findViewById below finds the
        // label.
        inflate(getContext(), R.layout.wp_video_visit_queue_time, this);
        queueTimeLabel = findViewById(R.id.wp_queued_time_label);
    }

    @Override
    public void setViewModel(AppointmentLoadCallbacks viewModel) {
        if (!(viewModel instanceof AppointmentTimeLabelViewModel)) {
            return;
        }

        ((AppointmentTimeLabelViewModel) viewModel).timeLabel.bind(this, new IPEChangeEventListener<Object, DisplayText>() {
            @Override
            public void onChange(Object viewModel, DisplayText oldValue, DisplayText newValue) {
                // The first argument is the bound target, this view, so it is cast back to reach
                // its label.
                updateLabel((VideoVisitQueueTimeView) viewModel, oldValue, newValue);
            }

            public void updateLabel(VideoVisitQueueTimeView sender, DisplayText oldValue, DisplayText newValue) {
                // A null value passes null text, leaving setTextOrHide to handle the empty case
                // instead of calling getString on null.
                TextViewUtil.setTextOrHide(sender.queueTimeLabel, newValue == null ? null : newValue.getString(sender.getContext()));
            }
        });
    }
}
