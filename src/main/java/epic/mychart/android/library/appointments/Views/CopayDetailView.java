package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;

/**
 * A {@link FutureDetailItemView} subclass that represents a Copay Detail item in an appointment
 * details view.
 */
public class CopayDetailView extends FutureDetailItemView {

    private CopayDetailViewModel copayDetailViewModel;

    @Keep
    public CopayDetailView(Context context) {
        super(context);
    }

    public CopayDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CopayDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The base call runs before the copay view model is notified, and the null check covers a view
     * that was never bound to a CopayDetailViewModel.
     */
    @Override
    protected void onActionClick() {
        super.onActionClick();
        if (copayDetailViewModel != null) {
            copayDetailViewModel.notifyNavigator();
        }
    }

    /**
     * Sets the view model of this view to contain a {@link CopayDetailViewModel}.
     * @param viewModel the information about Copay Detail defining the content of this view
     */
    public void setCopayDetailViewModel(CopayDetailViewModel viewModel) {
        // The cast picks the GetReadyItemViewModel overload, which this class overrides, so the
        // override below runs and also stores the copay view model.
        super.setViewModel((GetReadyItemViewModel) viewModel);
        // Assigning the same object again after the override already did so is harmless and keeps
        // the field set.
        this.copayDetailViewModel = viewModel;
    }

    @Override
    public void setViewModel(GetReadyItemViewModel viewModel) {
        super.setViewModel(viewModel);
        // Any other view model type still binds the base labels, but clicks then reach no copay
        // view model.
        if (viewModel instanceof CopayDetailViewModel) {
            this.copayDetailViewModel = (CopayDetailViewModel) viewModel;
        }
    }
}
