/*
 * Lists pending questionnaire work for an appointment on the get-ready screen. load checks
 * shouldShow and publishes an empty list when it fails. Otherwise PendingItems collects
 * appointments with an unfilled questionnaire or history questionnaire, and surgical cases with an
 * unfilled questionnaire, and load turns these into QuestionnaireDetailItemViewModel rows. Row
 * selections come back through QuestionnaireSelectionListener and go on to an ActionListener.
 * shouldShow and load each compute PendingItems on their own.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.ArrayList;
import java.util.List;

public class VisitListViewModel
        implements GetReadyItemViewModel, QuestionnaireDetailItemViewModel.QuestionnaireSelectionListener {

    /**
     * Starts empty and is set to a new empty list whenever load finds that the section should not
     * show.
     */
    public final PEChangeObservable items = new PEChangeObservable<>(new ArrayList<>());
    private ActionListener listener;

    public interface ActionListener {
        void onOrganizationSelected(String appointmentId, OrganizationInfo info);
        void onAppointmentSelected(Appointment appt);
    }

    @Override
    public void setListener(Object listener) {
        if (listener instanceof ActionListener) {
            this.listener = (ActionListener) listener;
        }
    }

    @Override
    public void load(GetReadyViewModel container) {
        // Check for eligibility
        if (!shouldShow(container)) {
            // Publishing an empty list here, rather than just returning, clears any rows left from
            // a previous appointment.
            items.setValue(new ArrayList<>());
            return;
        }

        // Break appointment into questionnaire parts
        Appointment appointment = container.appointment;
        PendingItems pending = PendingItems.forAppointment(appointment);

        // Start items list for view
        ArrayList items = new ArrayList<>();
        if (pending.getAppointments().size() > 0) {
            // All pending appointments become a single row built from the container appointment,
            // not one row for each pending component.
            items.add(new QuestionnaireDetailItemViewModel(appointment, this, false));
        }
        for (SurgicalCase sc : (List<SurgicalCase>) pending.getSurgicalCases()) {
            items.add(new QuestionnaireDetailItemViewModel(sc, this));
        }

        // Return updated items
        this.items.setValue(items);
    }

    @Override
    public void onQuestionnaireSelected(String appointmentId, OrganizationInfo info) {
        if (listener != null) listener.onOrganizationSelected(appointmentId, info);
    }

    @Override
    public void onCompositeAppointmentSelected(Appointment appointment) {
        if (listener != null) listener.onAppointmentSelected(appointment);
    }

    /**
     * A single appointment that has not completed eCheck-In, where eCheck-In is available but not
     * eligible, is hidden. An external-organization appointment needs the MO_HAPPYTOGETHER 2018
     * feature, and mobile-optimized web must be available.
     */
    public static boolean shouldShow(GetReadyViewModel container) {
        Appointment appointment = container.appointment;

        // Check eCheck-In state of single appointments
        if (!appointment.hasComponentAppointments()
                && appointment.getCheckInStatus() != Appointment.ECheckInStatus.Completed
                && AppointmentDisplayManager.isEcheckInAvailable(appointment)
                && !AppointmentDisplayManager.isEcheckInEligible(appointment)) {
            return false;
        }

        // Check for appointment issues
        if (appointment.isExternalOrganization() &&
                !Session.hasFeatures2018(AuthenticateResponse.Available2018Features.MO_HAPPYTOGETHER)) return false;
        if (!LoginTokenHelper.isMobileOptimizedWebAvailable()) return false;

        // Check for pending items
        PendingItems pending = PendingItems.forAppointment(appointment);
        // An appointment whose questionnaires are all filled gives empty PendingItems, so the
        // section stays hidden.
        return pending.getAppointments().size() > 0 || pending.getSurgicalCases().size() > 0;
    }

    /**
     * Result holder whose lists are filled only by the static factories and are returned without
     * copying.
     */
    public static class PendingItems {
        private List<Appointment> appointments = new ArrayList<>();
        private List<SurgicalCase> surgicalCases = new ArrayList<>();

        /**
         * A composite appointment is scanned component by component, and any other appointment is
         * scanned as a whole.
         */
        public static PendingItems forAppointment(Appointment appointment)
        {
            if (appointment.hasComponentAppointments())
                return forComposite(appointment);
            return forSingle(appointment);
        }

        public static PendingItems forComposite(Appointment appointment)
        {
            PendingItems pending = new PendingItems();

            for (Appointment component : (List<Appointment>) appointment.getComponentAppointments()) {
                // A component counts only when it is eCheck-In eligible, when
                // hasNoBlockingEcheckInStep is false, or when eCheck-In is completed. A component
                // that fails all three adds neither questionnaires nor surgical cases.
                boolean loaded = AppointmentDisplayManager.isEcheckInEligible(component) || !AppointmentDisplayManager.hasNoBlockingEcheckInStep(component) || component.getCheckInStatus() == Appointment.ECheckInStatus.Completed;
                if (loaded == false) continue;

                boolean pendingQ = false;
                boolean pendingHQ = false;
                // Each loop stops at the first unfilled entry, and one unfilled entry of either
                // kind is enough to add the component once.
                for (Questionnaire q : (List<Questionnaire>) component.getQuestionnaires()) {
                    if (!q.getBeenFilled()) {
                        pendingQ = true;
                        break;
                    }
                }
                for (HistoryQuestionnaire q : (List<HistoryQuestionnaire>) component.getHistoryQuestionnaires()) {
                    if (!q.isBeenFilled()) {
                        pendingHQ = true;
                        break;
                    }
                }
                if (pendingQ || pendingHQ) pending.appointments.add(component);

                // A surgical case is added once if any of its questionnaires is unfilled, whether
                // or not its component was added above.
                for (SurgicalCase sc : (List<SurgicalCase>) component.getSurgicalCases()) {
                    for (Questionnaire q : (List<Questionnaire>) sc.getQuestionnaires()) {
                        if (!q.getBeenFilled()) {
                            pending.surgicalCases.add(sc);
                            break;
                        }
                    }
                }
            }

            return pending;
        }

        /**
         * Uses the same checks as forComposite but has no eCheck-In gate. Example: one unfilled
         * history questionnaire plus two surgical cases, each with one unfilled questionnaire,
         * give one appointment and two surgical cases.
         */
        public static PendingItems forSingle(Appointment appointment) {
            PendingItems pending = new PendingItems();

            boolean pendingQ = false;
            boolean pendingHQ = false;
            for (Questionnaire q : (List<Questionnaire>) appointment.getQuestionnaires()) {
                if (!q.getBeenFilled()) {
                    pendingQ = true;
                    break;
                }
            }
            for (HistoryQuestionnaire q : (List<HistoryQuestionnaire>) appointment.getHistoryQuestionnaires()) {
                if (!q.isBeenFilled()) {
                    pendingHQ = true;
                    break;
                }
            }
            if (pendingQ || pendingHQ) pending.appointments.add(appointment);

            for (SurgicalCase sc : (List<SurgicalCase>) appointment.getSurgicalCases()) {
                for (Questionnaire q : (List<Questionnaire>) sc.getQuestionnaires()) {
                    if (!q.getBeenFilled()) {
                        pending.surgicalCases.add(sc);
                        break;
                    }
                }
            }

            return pending;
        }

        public List<Appointment> getAppointments() { return appointments; }
        public List<SurgicalCase> getSurgicalCases() { return surgicalCases; }
    }
}
