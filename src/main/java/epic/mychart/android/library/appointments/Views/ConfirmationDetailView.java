/*
 * A FutureDetailItemView that also confirms an appointment when its action is clicked.
 * setViewModel keeps a typed reference when the model is an AppointmentConfirmViewModel, and
 * onActionClick runs the base click handling before calling confirm on that reference.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.AppointmentConfirmViewModel;
import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;

public class ConfirmationDetailView extends FutureDetailItemView {
    /**
     * Remains null until setViewModel receives an AppointmentConfirmViewModel. A later call with
     * another type leaves the earlier reference in place.
     */
    private AppointmentConfirmViewModel viewModel3;

    @Keep
    public ConfirmationDetailView(Context context) {
        super(context);
    }

    public ConfirmationDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmationDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onActionClick() {
        // The base handling runs first, and confirm is skipped if no confirmation model has been
        // set.
        super.onActionClick();
        if (viewModel3 != null) {
            viewModel3.confirm();
        }
    }

    @Override
    public void setViewModel(GetReadyItemViewModel appointmentViewModel) {
        // The base class always receives the model; the typed reference is stored only on a type
        // match.
        super.setViewModel(appointmentViewModel);

        if (appointmentViewModel instanceof AppointmentConfirmViewModel) {
            viewModel3 = (AppointmentConfirmViewModel) appointmentViewModel;
        }
    }
}
