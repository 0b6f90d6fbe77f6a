/*
 * Dialog that lists e-check-in rows for an appointment and forwards two kinds of selection to an
 * EcheckinDetailListener. Its CompositeAppointmentViewModel is created in the no-argument
 * constructor. The base class builds one row per state item through createDetailView and binds
 * state through bindViewModel, which this class redirects to also subscribe to the model's
 * checkInEvents and startedEvents. checkInEvents reach onCheckinSelected and startedEvents reach
 * onDetailSelected, and the same listener is notified when the dialog is dismissed.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.ActionViewModel;
import epic.mychart.android.library.appointments.ViewModels.CompositeAppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.EcheckinDetailViewModel;

public class EcheckinDetailDialog extends AppointmentSelectionDialog {

    /**
     * Held only in memory, not in the arguments, so an instance rebuilt through the default
     * constructor has no listener until setListener is called. Both event handlers read this field
     * when they fire.
     */
    private EcheckinDetailListener listener;

    // Default constructor required for instance recreation
    public EcheckinDetailDialog() {
        super(new CompositeAppointmentViewModel());
    }

    @NonNull
    public static EcheckinDetailDialog newInstance(@NonNull final Appointment appointment, @Nullable final EcheckinDetailListener listener) {
        EcheckinDetailDialog fragment = new EcheckinDetailDialog();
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
        // Each state item is cast to EcheckinDetailViewModel.
        return createEcheckinDetailView((EcheckinDetailViewModel)item);
    }

    @Override
    protected void bindViewModel(final ActionViewModel viewModel) {
        // The cast holds because the constructor always supplies a CompositeAppointmentViewModel.
        bindEcheckinViewModel((CompositeAppointmentViewModel)viewModel);
    }

    protected View createEcheckinDetailView(final EcheckinDetailViewModel viewModel) {
        EcheckinDetailView view = new EcheckinDetailView(getContext());
        view.setViewModel(viewModel);
        return view;
    }

    protected void bindEcheckinViewModel(final CompositeAppointmentViewModel viewModel) {
        // super.bindViewModel reaches the base state binding directly; calling bindViewModel here
        // would re-enter this class's override and recurse.
        super.bindViewModel(viewModel);

        viewModel.checkInEvents.bindEventTo(this, new IPEEventInfoListener<EcheckinDetailDialog, Appointment>() {
            @Override
            public void onEventInfo(@NonNull final EcheckinDetailDialog checkinDetailDialog, @Nullable final Appointment selectedAppointment) {
                // Events that carry no appointment, or that arrive while no listener is set, are
                // dropped.
                if (listener != null && selectedAppointment != null) {
                    listener.onCheckinSelected(selectedAppointment);
                }
            }
        });

        viewModel.startedEvents.bindEventTo(this, new IPEEventInfoListener<EcheckinDetailDialog, Appointment>() {
            @Override
            public void onEventInfo(@NonNull final EcheckinDetailDialog checkinDetailDialog, @Nullable final Appointment selectedAppointment) {
                // startedEvents lead to onDetailSelected rather than a check-in call, with the
                // same null checks.
                if (listener != null && selectedAppointment != null) {
                    listener.onDetailSelected(selectedAppointment);
                }
            }
        });
    }

    public void setListener(@Nullable final EcheckinDetailListener listener) {
        this.listener = listener;
    }

    public interface EcheckinDetailListener extends DismissListener {
        void onCheckinSelected(@NonNull final Appointment appointment);
        void onDetailSelected(@NonNull final Appointment appointment);
    }
}
