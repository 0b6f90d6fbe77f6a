/*
 * A Get Ready item view whose action click starts a hardware test. Layout and the shared binding
 * come from FutureDetailItemView, and setViewModel additionally keeps a typed reference when the
 * model is a HardwareTestViewModel. A model of any other type leaves the earlier reference in
 * place.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.HardwareTestViewModel;

public class HardwareTestView extends FutureDetailItemView {
    private HardwareTestViewModel hardwareTestViewModel;

    @Keep
    public HardwareTestView(Context context) {
        super(context);
    }

    public HardwareTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HardwareTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onActionClick() {
        // A click before any HardwareTestViewModel has been bound does nothing.
        if(hardwareTestViewModel != null){
            hardwareTestViewModel.startHardwareTest();
        }
    }

    @Override
    public void setViewModel(GetReadyItemViewModel viewModel) {
        super.setViewModel(viewModel);
        if(viewModel instanceof HardwareTestViewModel){
            hardwareTestViewModel = (HardwareTestViewModel) viewModel;
        }
    }
}
