/*
 * Collects the instructions of an appointment and its component appointments into observable
 * values for display. hasInstructions gates loading. It is true only when at least one component
 * appointment has instructions, so a parent with its own instructions but no qualifying components
 * shows nothing. load then publishes a header and a list, with the parent's item first and the
 * components after it in their list order.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.ListUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

public class FutureInstructionsViewModel implements GetReadyItemViewModel
{
    /**
     * Both values stay null until load finds instructions to show.
     */
    public final PEChangeObservable<DisplayText> headerText = new PEChangeObservable<>(null);
    public final PEChangeObservable<List<SurgicalInstructionsViewModel>> instructionItems = new PEChangeObservable<>(null);

    /**
     * Determines if a given appointment has any instructions to be displayed.
     *
     * @param viewModel The GetReadyViewModel containing the appointment to check
     * @return True if the appointment has instructions and false otherwise.
     */
    public static boolean hasInstructions(@NonNull GetReadyViewModel viewModel)
    {
        Appointment appointment = viewModel.appointment;

        // An appointment without components is rejected here, even if it has instructions of its
        // own.
        if (!appointment.hasComponentAppointments())
        {
            return false;
        }

        // If there is at least one linked appt, then enable the feature
        return ListUtil.anyMatch(appointment.getComponentAppointments(), new ListUtil.IConditionalPredicate<Appointment>()
        {
            @Override
            public boolean apply(Appointment item)
            {
                return SurgicalInstructionsViewModel.hasInstructions(item);
            }
        });
    }

    @Override
    public void setListener(Object listener)
    {
        // Unused
    }

    @Override
    public void load(@NonNull GetReadyViewModel viewModel)
    {
        if (!hasInstructions(viewModel))
        {
            return;
        }

        headerText.setValue(new DisplayText.ResourceText(R.string.wp_future_appointment_patient_instructions_header_title));

        List<SurgicalInstructionsViewModel> instructionViewModels = new ArrayList<>();
        // The parent appointment's instructions come first, if it has any.
        if (SurgicalInstructionsViewModel.hasInstructions(viewModel.appointment))
        {
            SurgicalInstructionsViewModel instructionItem = new SurgicalInstructionsViewModel();
            // The parent item is filled through showAppointmentInstructions, while the component
            // items below use updateFromAppointment.
            instructionItem.showAppointmentInstructions(viewModel.appointment);
            instructionViewModels.add(instructionItem);
        }
        for (Appointment appointment : viewModel.appointment.getComponentAppointments())
        {
            if (SurgicalInstructionsViewModel.hasInstructions(appointment))
            {
                SurgicalInstructionsViewModel instructionItem = new SurgicalInstructionsViewModel();
                instructionItem.updateFromAppointment(appointment);
                instructionViewModels.add(instructionItem);
            }
        }

        // Component appointments without instructions are skipped, so the published list can be
        // shorter than the component list.
        instructionItems.setValue(instructionViewModels);
    }
}
