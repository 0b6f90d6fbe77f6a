/*
 * Wraps one CoreButton that starts a video visit and moves where clicks go according to the view
 * model's style. setOnClickListener and setEnabled act on the inner button, and the first non-null
 * listener is also kept in a field. When the style is AVAILABLE the button is enabled and holds
 * that listener while the container holds none; when it is UNAVAILABLE the button is disabled with
 * no listener and the container gets the stored listener instead.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.StartVideoButtonViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

public class StartVideoButton extends RelativeLayout {

    private CoreButton startVideoButton;
    /**
     * Holds the first non-null listener passed to setOnClickListener; the style listener moves it
     * between the inner button and this container.
     */
    private View.OnClickListener clickListener;

    //region Constructors
    @Keep
    public StartVideoButton(Context context) {
        super(context);
        initViews();
    }

    public StartVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StartVideoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    //endregion

    /**
     * Instantiate all of the views in this relative layout
     */
    private void initViews() {
        inflate(getContext(), R.layout.wp_start_video_button, this);
        startVideoButton = findViewById(R.id.wp_start_video);
    }

    private void setContainerOnClickListener(View.OnClickListener listener) {
        // Goes to the RelativeLayout implementation, because this class's own setOnClickListener
        // override only touches the inner button.
        super.setOnClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Forwards the flag to the inner button only, and skips it while the button has not been
        // looked up.
        if (startVideoButton != null) {
            startVideoButton.setEnabled(enabled);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        //When this container is disabled we need the ability to register a listener to
        //this view - so we'll store it in a field, but set it to the button so it doesn't
        //consume clicks while disabled.
        if (clickListener == null) {
            // Later calls replace the button's listener but not the stored one, so style changes
            // keep using the first non-null listener given.
            clickListener = listener;
        }
        if (startVideoButton != null) {
            startVideoButton.setOnClickListener(listener);
        }
    }

    public void setViewModel(final StartVideoButtonViewModel viewModel) {
        // Runs before the two bind calls so the title and style listeners are registered only
        // after unregister has been called for this view.
        PEBindingManager.unregister(this);

        viewModel.getTitle().bind(this, new IPEChangeEventListener<StartVideoButton, DisplayText>() {
            @Override
            public void onChange(StartVideoButton sender, DisplayText oldValue, DisplayText newValue) {
                String title = null;
                // A null title or a missing Context clears the button text.
                if (newValue != null && sender.getContext() != null) {
                    title = newValue.getString(sender.getContext());
                }

                getStartVideoButton(sender).setText(title);
            }
        });
        viewModel.getStyle().bind(this, new IPEChangeEventListener<StartVideoButton, StartVideoButtonViewModel.ButtonStyle>() {
            @Override
            public void onChange(StartVideoButton sender, StartVideoButtonViewModel.ButtonStyle oldValue, StartVideoButtonViewModel.ButtonStyle newValue) {
                // A null style leaves the button and the container as they are.
                if (newValue == null) {
                    return;
                }

                switch (newValue) {
                    case AVAILABLE:
                        getStartVideoButton(sender).setDisabled(false);
                        getStartVideoButton(sender).setOnClickListener(getClickListener(StartVideoButton.this));
                        // Example: going from UNAVAILABLE to AVAILABLE moves the stored listener
                        // back to the button and clears it on the container, so in either style
                        // only one of them holds it.
                        applyContainerClickListener(sender, null);
                        break;
                    case UNAVAILABLE:
                        getStartVideoButton(sender).setDisabled(true);
                        getStartVideoButton(sender).setOnClickListener(null);
                        // The disabled button has no listener here, and taps on the container go
                        // to the stored listener.
                        applyContainerClickListener(sender, getClickListener(StartVideoButton.this));
                        break;
                }
            }
        });
    }

    static void applyContainerClickListener(StartVideoButton sender, View.OnClickListener listener) {
        sender.setContainerOnClickListener(listener);
    }

    static View.OnClickListener getClickListener(StartVideoButton sender) {
        return sender.clickListener;
    }

    static CoreButton getStartVideoButton(StartVideoButton sender) {
        return sender.startVideoButton;
    }
}
