package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.ContextualFeatureViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;

/**
 * A {@link FutureDetailItemView} subclass that displays a feature card in an appointment details
 * view.
 */
public class CustomFeatureDetailView extends FutureDetailItemView {

    private ContextualFeatureViewModel featureViewModel;

    @Keep
    public CustomFeatureDetailView(Context context) {
        super(context);
    }

    public CustomFeatureDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFeatureDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Performs an action when the feature button is clicked.
     */
    @Override
    protected void onActionClick() {
        // The click is forwarded only when the bound view model is a ContextualFeatureViewModel;
        // other view models get only the base behaviour.
        super.onActionClick();
        if (featureViewModel != null) {
            featureViewModel.notifyFeatureSelected();
        }
    }

    /**
     * Sets the viewModel for the custom feature detail view.
     * @param viewModel the view model defining the content of this view
     */
    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        // The base class binds the header, detail, state and button observers, and this override
        // keeps only the feature-specific reference.
        super.setViewModel(viewModel);
        // A view model of another type leaves featureViewModel unchanged, so a value from an
        // earlier binding can still receive clicks.
        if (viewModel instanceof ContextualFeatureViewModel) {
            this.featureViewModel = (ContextualFeatureViewModel) viewModel;
        }
    }
}
