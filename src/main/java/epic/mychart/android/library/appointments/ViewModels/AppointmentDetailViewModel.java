/*
 * Builds the child view models for an appointment's detail screen and relays each user action from
 * them to one AppointmentDetailListener. onAppointmentEvent publishes an actions model in options,
 * a wait-list model in connectItem when the appointment is wait-list eligible, and a participants
 * model in scheduleItem when it has participants. Each child receives this object as its handler.
 * Every relay method drops the call while no listener is set, so setListener must run before
 * actions can reach the screen.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.ServerResponse;

public class AppointmentDetailViewModel
        implements AppointmentLoadCallbacks, AppointmentActionsViewModel.AppointmentActionHandler,
                   FutureWaitListViewModel.WaitListListener, FutureVisitParticipantsViewModel.ParticipantsActionListener {

    public final PEChangeObservable options = new PEChangeObservable<>(null);
    public final PEChangeObservable connectItem = new PEChangeObservable<>(null);
    public final PEChangeObservable scheduleItem = new PEChangeObservable<>(null);

    /**
     * Stays null until setListener receives an AppointmentDetailListener. An object of any other
     * type leaves the previous listener in place.
     */
    private AppointmentDetailListener listener;

    public interface AppointmentDetailListener {
        void onCancel(Appointment appointment);
        void onCallToCancel(Appointment appointment);

        void onWaitListAddFailed(ServerResponse serverResponse);
        void onCancelAndReschedule(Appointment appointment);
        void onContactToCancel(Appointment appointment);
        void onOpenParticipants(Appointment appointment);
        void onWaitListRemoveFailed(ServerResponse serverResponse);
        void onRescheduleRequested(Appointment appointment);

        void onOpenAppointment(Appointment appointment);
        void onAddToCalendar(String title, String details);
        void onCancelDirectly(Appointment appointment);
        void onWaitListRemoveRequested();
    }

    @Override
    public void setListener(Object listener) {
        if (listener instanceof AppointmentDetailListener) {
            this.listener = (AppointmentDetailListener) listener;
        }
    }

    @Override
    public void onAppointmentEvent(AppointmentViewState state) {
        // Hospital visits return early, so options, connectItem and scheduleItem keep whatever
        // values an earlier event published.
        if (!isVisibleFor(state)) {
            return;
        }

        Appointment appointment = state.appointment;

        // Create and bind appointment options for current appointment
        AppointmentActionsViewModel actionsVM = new AppointmentActionsViewModel(appointment, this);
        // Each event replaces the actions model with a new one bound to the current appointment.
        this.options.setValue(actionsVM);

        // Wait list item, when the appointment qualifies
        if (FutureWaitListViewModel.isWaitListEligible(appointment)) {
            FutureWaitListViewModel waitListVM = new FutureWaitListViewModel(appointment, this);
            this.connectItem.setValue(waitListVM);
        } else {
            // Set to null so that removeFromWaitList becomes a no-op for appointments that do not
            // qualify.
            this.connectItem.setValue(null);
        }

        // Participants item, when the appointment has participants
        if (FutureVisitParticipantsViewModel.hasParticipants(appointment)) {
            // scheduleItem is overwritten on every visible event, with either a participants model
            // or null, so a participants row never outlives an appointment that no longer has
            // participants.
            FutureVisitParticipantsViewModel participantsVM = new FutureVisitParticipantsViewModel(appointment, this);
            this.scheduleItem.setValue(participantsVM);
        } else {
            scheduleItem.setValue(null);
        }
    }

    @Override
    public void onUpdateSucceeded(ServerResponse serverResponse) {
        if (listener != null) listener.onWaitListRemoveFailed(serverResponse);
    }

    @Override
    public void onUpdateFailed(ServerResponse serverResponse) {
        if (listener != null) listener.onWaitListAddFailed(serverResponse);
    }

    /**
     * Only notifies the listener. Nothing is removed until removeFromWaitList is called.
     */
    @Override
    public void onRemoveRequested() {
        if (listener != null) listener.onWaitListRemoveRequested();
    }

    /**
     * Each action method from here down maps one handler callback to its listener method and
     * passes the appointment through unchanged.
     */
    @Override
    public void reschedule(Appointment appointment) {
        if (listener != null) listener.onRescheduleRequested(appointment);
    }

    @Override
    public void cancelAndReschedule(Appointment appointment) {
        if (listener != null) listener.onCancelAndReschedule(appointment);
    }

    @Override
    public void cancelDirectly(Appointment appointment) {
        if (listener != null) listener.onCancelDirectly(appointment);
    }

    @Override
    public void callToCancel(Appointment appointment) {
        if (listener != null) listener.onCallToCancel(appointment);
    }

    @Override
    public void requestCancel(Appointment appointment) {
        if (listener != null) listener.onCancel(appointment);
    }

    @Override
    public void contactToCancel(Appointment appointment) {
        if (listener != null) listener.onContactToCancel(appointment);
    }

    @Override
    public void openAppointment(Appointment appointment) {
        if (listener != null) listener.onOpenAppointment(appointment);
    }

    @Override
    public void onParticipantsSelected(Appointment appointment) {
        if (listener != null) listener.onOpenParticipants(appointment);
    }

    public void removeFromWaitList() {
        // The cast relies on connectItem holding only a FutureWaitListViewModel or null, which
        // onAppointmentEvent ensures within this class.
        FutureWaitListViewModel waitVM = (FutureWaitListViewModel) connectItem.getValue();
        if (waitVM == null) return;

        waitVM.removeFromWaitList();
    }

    @Override
    public void addToCalendar(String title, String details) {
        if (listener != null) listener.onAddToCalendar(title, details);
    }

    /**
     * Also serves as the gate in onAppointmentEvent. state and its appointment must be non-null,
     * because isHospitalVisit is called on them directly.
     */
    public static boolean isVisibleFor(AppointmentViewState state) {
        return !state.appointment.isHospitalVisit();
    }
}
