/*
 * Shows the video-connecting layout: each constructor inflates it into this frame, and the view
 * has no state or binding of its own.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import epic.mychart.android.library.R;

public class VideoConnectingView extends FrameLayout {


    @Keep
    public VideoConnectingView(Context context) {
        super(context);
        initView();
    }

    public VideoConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoConnectingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Using this as root attaches the layout directly as this frame's child.
     */
    private void initView() {
        inflate(getContext(), R.layout.wp_apt_future_appointment_video_connecting_view, this);
    }
}
