/*
 * Shows a static loading row: the shared loading layout on a white background, with the generic
 * loading message. It implements the bind interface but ignores every model, so its content never
 * changes after construction.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;

/**
 * List item showing a loading message
 */
public class LoadingItemView extends FrameLayout implements AppointmentDetailBindable {

    @Keep
    public LoadingItemView(Context context) {
        super(context);

        initViews();
    }

    public LoadingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public LoadingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent and then added full width, with its height
        // wrapping its content.
        View loadingView = View.inflate(getContext(), R.layout.wp_loading_dialog, null);
        this.addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The white background is applied to the inflated layout, not to this frame.
        loadingView.setBackgroundColor(Color.WHITE);
        TextView loadingMessage = (TextView) loadingView.findViewById(R.id.wp_loading_message);
        loadingMessage.setText(getContext().getString(R.string.wp_generic_loading_message));
    }

    /**
     * Binding has no effect; the row shows the same content for any model, including null.
     */
    @Override
    public void setViewModel(@Nullable ItemMarker viewModel) {
    }
}
