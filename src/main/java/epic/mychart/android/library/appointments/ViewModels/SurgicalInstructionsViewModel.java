/*
 * Gives the instruction text and header for the get-ready screen, either from a surgical case or
 * from an appointment. Text is picked in a fixed order: the primary field wins over the plain
 * field, and for appointment-based loading a surgery always gets the default surgery text.
 * InstructionsItem pairs the chosen text with an isPrimary flag that records which field was used.
 * Static checks such as hasInstructions gate load, while updateFromAppointment and
 * showAppointmentInstructions set values directly without a gate.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.LiteralText;
import epic.mychart.android.library.customobjects.DisplayText.ResourceText;

public class SurgicalInstructionsViewModel implements GetReadyItemViewModel {

    /**
     * Null when there is no text to show.
     */
    public final PEChangeObservable<InstructionsItem> instructions = new PEChangeObservable<>(null);

    public final PEChangeObservable<DisplayText> header = new PEChangeObservable<>(null);

    /**
     * Leaves header and instructions null until load or one of the update methods runs.
     */
    public SurgicalInstructionsViewModel() {}

    /**
     * Always sets the surgical header, even when the case has no instructions.
     */
    public SurgicalInstructionsViewModel(final SurgicalCase surgicalCase) {
        header.setValue(new ResourceText(epic.mychart.android.library.R.string.wp_appointment_surgical_instructions));

        // getPatientInstructions wins, flagged primary; getPlainPatientInstructions is the
        // non-primary fallback; with neither, instructions is null.
        if (!StringUtils.isBlank(surgicalCase.getPatientInstructions())) {
            instructions.setValue(new InstructionsItem(new LiteralText(surgicalCase.getPatientInstructions()), true));
        } else if (!StringUtils.isBlank(surgicalCase.getPlainPatientInstructions())) {
            instructions.setValue(new InstructionsItem(new LiteralText(surgicalCase.getPlainPatientInstructions()), false));
        } else {
            instructions.setValue(null);
        }
    }

    public static boolean hasSurgicalCaseInstructions(final SurgicalCase surgicalCase) {
        return !StringUtils.isBlank(surgicalCase.getPatientInstructions()) ||
                !StringUtils.isBlank(surgicalCase.getPlainPatientInstructions());
    }

    /**
     * A surgery counts as having instructions even with both text fields blank, because
     * forAppointment supplies a default text for it.
     */
    public static boolean hasInstructions(final Appointment appointment) {
        return appointment.isSurgery() ||
                !StringUtils.isBlank(appointment.getHtmlPatientInstructions()) ||
                !StringUtils.isBlank(appointment.getPatientInstructionText());
    }

    public static boolean hasInstructionsFor(final GetReadyViewModel model) {
        return hasInstructions(model.appointment);
    }

    @Override
    public void setListener(final Object listener) {

    }

    /**
     * When hasInstructionsFor fails, nothing changes and the earlier header and instructions stay.
     */
    @Override
    public void load(final GetReadyViewModel viewModel) {
        if (!hasInstructionsFor(viewModel)) {
            return;
        }

        header.setValue(new ResourceText(epic.mychart.android.library.R.string.wp_future_appointment_patient_instructions_header_title));

        // For a surgery this is the default text, never the appointment's own fields.
        instructions.setValue(InstructionsItem.forAppointment(viewModel.appointment));
    }

    /**
     * Runs no eligibility check; the header becomes the appointment type display, and instructions
     * may be set to null.
     */
    public void updateFromAppointment(final Appointment appointment) {
        header.setValue(appointment.getTypeDisplay());
        instructions.setValue(InstructionsItem.forAppointment(appointment));
    }

    /**
     * Same field order as forAppointment but with no surgery default, so a surgery with blank
     * fields gets null.
     */
    public void showAppointmentInstructions(final Appointment appointment) {
        if (!StringUtils.isBlank(appointment.getHtmlPatientInstructions())) {
            instructions.setValue(new InstructionsItem(new LiteralText(appointment.getHtmlPatientInstructions()), true));
        } else if (!StringUtils.isBlank(appointment.getPatientInstructionText())) {
            instructions.setValue(new InstructionsItem(new LiteralText(appointment.getPatientInstructionText()), false));
        } else {
            instructions.setValue(null);
        }
    }

    public static class InstructionsItem {
        public final DisplayText text;

        /**
         * True only when the text came from the primary field, either HTML or case patient
         * instructions.
         */
        public final boolean isPrimary;

        /**
         * Private, so items are created only by forAppointment or by the enclosing view model.
         */
        private InstructionsItem(final DisplayText text, final boolean isPrimary) {
            this.text = text;
            this.isPrimary = isPrimary;
        }

        public static InstructionsItem forAppointment(final Appointment appointment) {
            // A surgery always gets the default resource text with isPrimary false, even if it has
            // HTML instructions.
            if (appointment.isSurgery()) {
                return new InstructionsItem(new ResourceText(R.string.wp_future_appointment_default_surgery_patient_instructions), false);
            }

            // Example: blank HTML and text "Fast after midnight" gives a LiteralText item with
            // isPrimary false.
            if (!StringUtils.isBlank(appointment.getHtmlPatientInstructions())) {
                return new InstructionsItem(new LiteralText(appointment.getHtmlPatientInstructions()), true);
            } else if (!StringUtils.isBlank(appointment.getPatientInstructionText())) {
                return new InstructionsItem(new LiteralText(appointment.getPatientInstructionText()), false);
            }

            // Null means neither field has text; callers store it as is.
            return null;
        }
    }
}
