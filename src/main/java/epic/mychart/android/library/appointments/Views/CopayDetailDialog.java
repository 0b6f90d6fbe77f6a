/*
 * Dialog that lists copay detail rows for an appointment and reports selections back to a
 * CopayDetailListener. It runs on a CompositeCopayViewModel created in the no-argument
 * constructor. The base class builds its rows through createDetailView and binds state through
 * bindViewModel, which this class redirects so that it also subscribes to the model's copayEvent.
 * The same listener is notified when the dialog is dismissed.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.ActionViewModel;
import epic.mychart.android.library.appointments.ViewModels.CompositeCopayViewModel;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;

public class CopayDetailDialog extends AppointmentSelectionDialog {

    /**
     * Held only in memory, not in the arguments, so an instance rebuilt through the default
     * constructor has no listener until setListener is called. The event handler reads this field
     * when an event fires, so a later setListener takes effect.
     */
    private CopayDetailListener listener;

    // Default constructor required for instance recreation
    public CopayDetailDialog() {
        super(new CompositeCopayViewModel());
    }

    @NonNull
    public static CopayDetailDialog newInstance(@NonNull final Appointment appointment, @Nullable final CopayDetailListener listener) {
        CopayDetailDialog fragment = new CopayDetailDialog();
        fragment.setArguments(AppointmentSelectionDialog.createArguments(appointment));
        fragment.listener = listener;
        return fragment;
    }

    @Override
    protected DismissListener getDismissListener() {
        return listener;
    }

    @Override
    protected View createDetailView(Object item) {
        // Each state item is cast to CopayDetailViewModel.
        return createCopayDetailView((CopayDetailViewModel)item);
    }

    @Override
    protected void bindViewModel(final ActionViewModel viewModel) {
        // The cast holds because the constructor always supplies a CompositeCopayViewModel.
        bindCopayViewModel((CompositeCopayViewModel)viewModel);
    }

    protected View createCopayDetailView(final CopayDetailViewModel viewModel) {
        CopayDetailView view = new CopayDetailView(getContext());
        view.setCopayDetailViewModel(viewModel);
        return view;
    }

    protected void bindCopayViewModel(final CompositeCopayViewModel viewModel) {
        // super.bindViewModel reaches the base binding directly; calling bindViewModel here would
        // re-enter this class's override and recurse.
        super.bindViewModel(viewModel);

        viewModel.copayEvent.bindEventTo(this, new IPEEventInfoListener<CopayDetailDialog, Appointment>() {
            @Override
            public void onEventInfo(@NonNull final CopayDetailDialog copayDetailDialog, @Nullable final Appointment selectedAppointment) {
                // Events that carry no appointment, or that arrive while no listener is set, are
                // dropped.
                if (listener != null && selectedAppointment != null) {
                    listener.onCopaySelected(selectedAppointment);
                }
            }
        });
    }

    public void setListener(@Nullable final CopayDetailListener listener) {
        this.listener = listener;
    }

    public interface CopayDetailListener extends DismissListener {
        void onCopaySelected(@NonNull final Appointment appointment);
    }
}
