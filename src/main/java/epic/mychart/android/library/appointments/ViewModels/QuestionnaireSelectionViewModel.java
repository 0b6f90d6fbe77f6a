/*
 * Lists questionnaire rows for the parts of a composite appointment and turns a row's
 * questionnaire choice into an event. load publishes a collapsed ActionState whose items are one
 * row per pending component appointment, followed by one row per surgical case. Each row reports
 * back to this object, which raises an OrganizationLink on questionnaireEvents.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireSelectionViewModel extends ActionViewModel implements QuestionnaireDetailItemViewModel.QuestionnaireSelectionListener
{
    @Override
    public void load(Appointment appointment) {
        // A non-composite appointment publishes nothing and leaves any earlier state in place.
        if (!appointment.hasComponentAppointments()) {
            return;
        }

        ActionState actionState = new ActionState();
        // The list of questionnaires starts collapsed.
        actionState.setExpanded(false);

        VisitListViewModel.PendingItems group = VisitListViewModel.PendingItems.forComposite(appointment);

        List<QuestionnaireDetailItemViewModel> questionnaireItems = new ArrayList<>();

        for (Appointment componentAppointment : group.getAppointments()) {
            // Component rows show their appointment type as details and use this object as their
            // listener; surgical rows follow, after all appointment rows.
            questionnaireItems.add(new QuestionnaireDetailItemViewModel(componentAppointment, this, true));
        }
        for (SurgicalCase surgicalCase : group.getSurgicalCases()) {
            questionnaireItems.add(new QuestionnaireDetailItemViewModel(surgicalCase, this));
        }

        actionState.setItems(questionnaireItems);
        actionState.setHeader(new DisplayText.ResourceText(R.string.wp_future_appointment_questionnaires_header_title));
        actionState.setSubtitle(new DisplayText.ResourceText(R.string.wp_future_appointment_questionnaires_details_message));

        stateObservable.setValue(actionState);
    }

    // Implementation of QuestionnaireDetailItemViewModel.QuestionnaireSelectionListener.
    @Override
    public void onQuestionnaireSelected(String questionnaireCsn, OrganizationInfo organizationInfo) {
        // The CSN and organization are wrapped in an OrganizationLink for observers of
        // questionnaireEvents.
        questionnaireEvents.raise(new AppointmentDetailsViewModel.OrganizationLink(questionnaireCsn, organizationInfo));
    }

    // Implementation of QuestionnaireDetailItemViewModel.QuestionnaireSelectionListener.
    @Override
    public void onCompositeAppointmentSelected(Appointment appointment) {
        // For rows built in load, this is reached only when a component row is itself composite
        // and has no single pending component CSN. Nothing is raised; the case is only logged.
        Logger.getInstance().log("openQuestionnaireSelectionForCompositeAppointment should never get called in QuestionnaireSelectionDialogViewModel. " +
                "We may have a panel appointment containing another panel appointment.");
    }

    public final PEEventInfoObservable  questionnaireEvents = new PEEventInfoObservable<>();
}
