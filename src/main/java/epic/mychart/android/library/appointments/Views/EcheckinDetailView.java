package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.EcheckinDetailViewModel;

/**
 * A {@link FutureDetailItemView} subclass that represents an E-Checkin Detail item in an appointment
 * details view.
 */
public class EcheckinDetailView extends FutureDetailItemView {

    private EcheckinDetailViewModel echeckinViewModel;

    @Keep
    public EcheckinDetailView(Context context) {
        super(context);
    }

    /**
     * Both the typed overload below and external callers end up here, so the field is set from a
     * single place.
     */
    @Override
    public void setViewModel(GetReadyItemViewModel viewModel) {
        super.setViewModel(viewModel);
        // Another view model type still binds the base view but leaves the e-checkin reference
        // unchanged.
        if (viewModel instanceof EcheckinDetailViewModel) {
            this.echeckinViewModel = (EcheckinDetailViewModel) viewModel;
        }
    }

    public EcheckinDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcheckinDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the view model of this view to contain an {@link EcheckinDetailViewModel}.
     * @param viewModel the information about E-Checkin Detail defining the content of this view
     */
    public void setViewModel(EcheckinDetailViewModel viewModel) {
        // The cast sends the call through the GetReadyItemViewModel override so that the base
        // binding and the field assignment both happen.
        this.setViewModel((GetReadyItemViewModel) viewModel);
    }

    @Override
    protected void onActionClick() {
        super.onActionClick();
        if (echeckinViewModel != null) {
            echeckinViewModel.onActionClicked();
        }
    }
}
