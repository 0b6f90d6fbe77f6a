/*
 * Builds one questionnaire row with an answer button, either from an appointment or from a
 * surgical case, and records what a tap should open. A click sends a questionnaire CSN with its
 * organization info to the listener when one is known. Otherwise it falls back to passing on a
 * composite appointment that lacks a single questionnaire.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

public class QuestionnaireDetailItemViewModel extends FutureDetailItemViewModel {
    /**
     * Constructor.
     *
     * @param appointment      { @link Appointment} containing item details.
     * @param listener         { @link QuestionnaireSelectionListener} implemented by the parent view model.
     * @param useTypeAsDetails { boolean} determining if the appointment type should be used as the details.
     */
    public QuestionnaireDetailItemViewModel(Appointment appointment, QuestionnaireSelectionListener listener, boolean useTypeAsDetails) {
        this.listener = listener;
        addAnswerButton();
        // With useTypeAsDetails the row shows the appointment's type as details; otherwise it
        // shows the generic questionnaire title and message.
        if (useTypeAsDetails) {
            setDetails(appointment.getTypeDisplay());
        } else {
            setDetails(new DisplayText.ResourceText(R.string.wp_future_appointment_questionnaires_header_title));
            setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_questionnaires_details_message));
        }
        // For a composite appointment, the appointment is kept for the fallback, and a CSN is
        // taken only when exactly one pending component appointment exists. Example: two pending
        // components leave questionnaireName null, so a click calls
        // onCompositeAppointmentSelected.
        if (appointment.hasComponentAppointments()) {
            this.appointment = appointment;
            VisitListViewModel.PendingItems group = VisitListViewModel.PendingItems.forComposite(this.appointment);

            if (group.getAppointments().size() == 1) {
                questionnaireName = group.getAppointments().get(0).getCsn();
                organizationInfo = appointment.getPrimaryOrganizationInfo();
            }
        } else {
            // A plain appointment uses its own CSN and leaves the appointment field null, so it
            // never takes the composite fallback.
            questionnaireName = appointment.getCsn();
            organizationInfo = appointment.getPrimaryOrganizationInfo();
        }
    }

    /**
     * Constructor.
     *
     * @param surgicalCase   { @link SurgicalCase} details for the item.
     * @param listener       { @link QuestionnaireSelectionListener} implemented by the parent view model.
     */
    public QuestionnaireDetailItemViewModel(SurgicalCase surgicalCase, QuestionnaireSelectionListener listener) {
        this.listener = listener;
        addAnswerButton();
        setDetails(new DisplayText.ResourceText(R.string.wp_future_appointment_questionnaires_header_title));
        final Date date = surgicalCase.getDate();
        // Without a date the row has no message.
        if (date != null) {
            setMessage(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                @Override
                public String getText(Context context) {
                    return context.getString(R.string.wp_appointment_surgical_questionnaire_details,
                            DateUtil.formatDateType(context, date, DateUtil.DateFormatType.LONG_WITHOUT_YEAR));
                }
            }));
        }
        // Surgical rows carry no organization info and no appointment, so a blank CSN makes a
        // click do nothing.
        questionnaireName = surgicalCase.getCsn();
    }

    /**
     * Shared by both constructors, so every row gets the same icon and title.
     */
    private void addAnswerButton() {
        setButton(new IconTextButtonViewModel( new DisplayText.ResourceText(R.string.wp_future_appointment_answer_questionnaires_button_title), R.drawable.wp_icon_questionnaire));
    }

    public void onQuestionnaireClicked() {
        if (listener == null) {
            return;
        }

        // A CSN that is not blank takes priority. Otherwise the kept composite appointment is
        // passed on, and with neither the click is ignored.
        if (!StringUtils.isBlank(questionnaireName)) {
            listener.onQuestionnaireSelected(questionnaireName, organizationInfo);
        } else if (appointment != null){
            listener.onCompositeAppointmentSelected(appointment);
        }
    }

    /**
     * Implemented by the view model that creates the rows and receives their clicks.
     */
    public interface QuestionnaireSelectionListener {
        void onQuestionnaireSelected(String questionnaireCsn, OrganizationInfo organizationInfo);
        void onCompositeAppointmentSelected(Appointment appointment);
    }

    private QuestionnaireSelectionListener listener;
    private Appointment appointment;
    private String questionnaireName;
    private OrganizationInfo organizationInfo;
}
