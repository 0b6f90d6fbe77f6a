/*
 * Detail row for the visit guide: base binding comes from FutureDetailItemView, and action clicks
 * go only to a bound VisitGuideViewModel.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.VisitGuideViewModel;

public class VisitGuideDetailView extends FutureDetailItemView {

    private VisitGuideViewModel viewModel;

    @Keep
    public VisitGuideDetailView(Context context) {
        super(context);
    }

    public VisitGuideDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisitGuideDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The base action is not invoked here; before a visit guide model is bound, a click does
     * nothing.
     */
    @Override
    protected void onActionClick() {
        if (viewModel != null) {
            viewModel.onVisitGuideClicked();
        }
    }

    @Override
    public void setViewModel(GetReadyItemViewModel viewModel) {
        super.setViewModel(viewModel);
        // Models of other types are still bound by the base class but do not become the click
        // target.
        if (viewModel instanceof VisitGuideViewModel) {
            this.viewModel = (VisitGuideViewModel) viewModel;
        }
    }
}
