/*
 * Shows a single cancellation message whose text follows the cancellationPrompt property of a
 * CancellationPromptViewModel. The constructors add the inflated text view as the only child.
 * setViewModel unregisters this view from the binding manager and observes that one property.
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

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.CancellationPromptViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * A view that tells the user his/her appointment was cancelled
 */

public class CancelledIndicatorView extends FrameLayout implements WhileYouWaitBindable {
    private TextView textView;

    @Keep
    public CancelledIndicatorView(Context context) {
        super(context);
        initViews();
    }

    public CancelledIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CancelledIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent, so its root's layout params are not applied,
        // and addView supplies full width and wrap-content height instead. The cast requires the
        // layout's root to be a TextView.
        textView = (TextView) View.inflate(getContext(), R.layout.wp_cancelled_indicator_view, null);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setViewModel(AppointmentLoadCallbacks item) {
        // Any other view model type is ignored, and the current text is kept.
        if (!(item instanceof CancellationPromptViewModel)) {
            return;
        }
        CancellationPromptViewModel viewModel = (CancellationPromptViewModel) item;
        PEBindingManager.unregister(this);
        viewModel.cancellationPrompt.addObserver(this, new IPEChangeEventListener<CancelledIndicatorView, DisplayText>() {
            @Override
            public void onChange(CancelledIndicatorView observerContext, DisplayText oldData, DisplayText newData) {
                // A null prompt clears the text but leaves the view visible, unlike the labels
                // bound with setTextOrHide in the other views.
                textView.setText(newData == null ? null : newData.getText(observerContext.getContext()));
            }
        });
    }
}
