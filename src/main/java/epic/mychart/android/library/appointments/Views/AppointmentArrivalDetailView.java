/*
 * Extends the future-appointment detail item so that its action click is forwarded to a geo view
 * model. setViewModel passes every model to the parent for display, but keeps a typed reference
 * only when the model is a FutureAppointmentGeoViewModel. onActionClick then uses that reference.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureAppointmentGeoViewModel;

/**
 * A view that presents appointment arrival information
 */
public class AppointmentArrivalDetailView extends FutureDetailItemView {
    private FutureAppointmentGeoViewModel viewModel2;

    @Keep
    public AppointmentArrivalDetailView(Context context) {
        super(context);
    }

    public AppointmentArrivalDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppointmentArrivalDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onActionClick() {
        // The reference stays null until a geo model has been bound, so clicks before then do
        // nothing.
        if (viewModel2 != null) {
            viewModel2.notifyListener();
        }
    }

    @Override
    public void setViewModel(GetReadyItemViewModel viewModel) {
        super.setViewModel(viewModel);
        if (viewModel instanceof FutureAppointmentGeoViewModel) {
            viewModel2 = (FutureAppointmentGeoViewModel) viewModel;
        }
    }
}
