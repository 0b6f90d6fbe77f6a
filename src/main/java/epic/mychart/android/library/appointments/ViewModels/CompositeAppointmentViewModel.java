/*
 * Turns an appointment that has component appointments into an action state with one eCheckin
 * detail per eligible component, and passes the details' user actions on as events.
 * isCompositeEligible decides whether the composite view applies. load builds the collapsed
 * ActionState and publishes it through stateObservable. It also registers this object as each
 * detail's listener, so the detail callbacks below run here.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.CoreRecorderController;

import java.util.ArrayList;
import java.util.List;

public class CompositeAppointmentViewModel extends ActionViewModel implements EcheckinDetailViewModel.EcheckinListener {

    // Event for when a CompositeAppointment's eCheckin detail is selected to start
    public final PEEventInfoObservable checkInEvents = new PEEventInfoObservable<Appointment>();

    // Event for when a CompositeAppointment's eCheckin detail is selected to view the completed eCheckin
    public final PEEventInfoObservable startedEvents = new PEEventInfoObservable<Appointment>();

    // Event for when a CompositeAppointment's eCheckin detail is selected to continue an EVisit waiting room view
    public final PEEventInfoObservable completedEvents = new PEEventInfoObservable<Appointment>();

    // region View Model Logic
    public static boolean isCompositeEligible(final Appointment appointment) {
        // An appointment without components is never composite; load makes the same check and then
        // returns without touching stateObservable.
        if (!appointment.hasComponentAppointments()) { return false; }

        // Only components eligible for eCheckin are counted, and the switch ignores every status
        // except NotStarted and InProgress.
        int notStartedCount = 0, inProgressCount = 0;
        for (Appointment componentAppointment : appointment.getComponentAppointments()) {
            if (!AppointmentDisplayManager.isEcheckInEligible(componentAppointment)) { continue; }

            switch (componentAppointment.getCheckInStatus()) {
                case NotStarted:
                    notStartedCount++;
                    break;
                case InProgress:
                    inProgressCount++;
                    break;
            }
        }
        // One in-progress and one not-started component gives true, and so do two in-progress
        // components. A single in-progress component on its own gives false.
        return inProgressCount > 1 || (inProgressCount > 0 && notStartedCount > 0);
    }

    @Override
    public void load(Appointment appointment) {
        if (!appointment.hasComponentAppointments()) { return; }

        // The state always starts collapsed.
        ActionState actionState = new ActionState();
        actionState.setExpanded(false);

        List<EcheckinDetailViewModel> checkinDetails = new ArrayList<>();

        int totalCount = 0, completedCount = 0;
        for (Appointment component : appointment.getComponentAppointments()) {
            // totalCount includes only components with eCheckin available, so the subtitle's total
            // leaves out the others.
            if (!EcheckinDetailViewModel.isEcheckinAvailable(component)) { continue; }
            totalCount++;

            if (component.getCheckInStatus() == Appointment.ECheckInStatus.Completed) {
                completedCount++;
            }
            // Each detail reports its user actions back to this object through the
            // EcheckinListener callbacks.
            EcheckinDetailViewModel viewModel = new EcheckinDetailViewModel();
            viewModel.setListener(this);
            viewModel.bind(component);
            checkinDetails.add(viewModel);
        }

        final Appointment markerAppointment = appointment;
        actionState.setItems(checkinDetails);

        actionState.setHeader(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                return AppointmentDisplayManager.getEcheckInLabel(context, markerAppointment);
            }
        }));

        // The counts are copied into finals because the anonymous text parts capture them and
        // resolve their text only later, when a Context is given. With 2 of 3 completed, the
        // format string receives the eCheckin label, then "2", then "3".
        final int markerCompleted = completedCount, markerTotal = totalCount;
        actionState.setSubtitle(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                return context.getString(R.string.wp_appointment_echeckin_composite_number_completed_title,
                        AppointmentDisplayManager.getEcheckInLabel(context, markerAppointment),
                        Integer.toString(markerCompleted),
                        Integer.toString(markerTotal));
            }
        }));
        // Publishing the state is the last step, so observers see the items, header and subtitle
        // already set.
        stateObservable.setValue(actionState);
    }

    @Override
    public void onStartEcheckin(Appointment appointment) {
        // This only logs a message and raises no event.
        CoreRecorderController.getInstance().logMessage("tappedEcheckinButtonWithCompositeAppointment should never get called in EcheckinSelectionDialogViewModel. " +
                "We may have a panel appointment containing another panel appointment.");
    }

    @Override
    public void onViewCompleted(Appointment appointment) {
        // Each detail callback raises its own event and passes along the component appointment it
        // came from.
        startedEvents.raise(appointment);
    }

    @Override
    public void onViewDetails(Appointment appointment) {
        checkInEvents.raise(appointment);
    }

    @Override
    public void onContinueEvisit(Appointment appointment) {
        completedEvents.raise(appointment);
    }
    //endregion
}
