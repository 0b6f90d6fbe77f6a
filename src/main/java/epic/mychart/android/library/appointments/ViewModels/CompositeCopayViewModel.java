/*
 * Builds a collapsed action section that lists copay details for each component of a composite
 * appointment, with total due and total paid in its subtitle. load fills an ActionState and
 * publishes it on the inherited stateObservable. Each child CopayDetailViewModel gets this object
 * as its navigator, so a child's payment request comes back here and is raised as copayEvent.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText.CompositeText;
import epic.mychart.android.library.customobjects.DisplayText.ResourceText;
import epic.mychart.android.library.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

public class CompositeCopayViewModel extends ActionViewModel implements CopayDetailViewModel.CopayNavigator {
    public final PEEventInfoObservable<Appointment> copayEvent = new PEEventInfoObservable<>();

    @Override
    public void load(Appointment appointment) {
        // Appointments without component appointments are skipped, and the published state is left
        // unchanged.
        if (!appointment.hasComponentAppointments()) {
            return;
        }

        final CopayDetailViewModel.CopaySummary summary = new CopayDetailViewModel.CopaySummary(appointment);

        // A summary that holds no appointments also leaves the published state unchanged.
        if (summary.getAppointments().size() == 0) {
            return;
        }

        ActionState state = new ActionState();
        state.setExpanded(false);

        List items = new ArrayList<>();
        // Creates one detail view model per summary appointment, in summary order; each reports
        // navigation back through this object.
        for (Appointment singleAppointment : (List<Appointment>) summary.getAppointments()) {
            CopayDetailViewModel model = new CopayDetailViewModel(singleAppointment);
            model.setListener(this);
            items.add(model);
        }
        state.setItems(items);

        // Both totals are formatted once, at load time, and captured by the subtitle, which puts
        // them on two lines joined by a newline.
        final String totalDue = FormatterUtil.formatCurrency(summary.getAmountDue());
        final String totalPaid = FormatterUtil.formatCurrency(summary.getTotalCopay());

        state.setSubtitle(new CompositeText(new CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                return context.getString(R.string.wp_composite_appointment_total_payment_due, totalDue) + '\n' +
                        context.getString(R.string.wp_composite_appointment_total_payment_paid, totalPaid);
            }
        }));

        state.setHeader(new ResourceText(R.string.wp_appointment_payment_name));

        stateObservable.setValue(state);
    }

    @Override
    public void openCopayPayment(Appointment appointment) {
        // Forwards a child's payment request unchanged as an event carrying the chosen
        // appointment.
        copayEvent.raise(appointment);
    }

    @Override
    public void openCopayList(Appointment appointment) {
        // Only logs a message; a request from a child to open a nested copay list is not acted on
        // here.
        Logger.getInstance().logMessage("launchCompositeCopaySelectionDialog should never get called in CopaySelectionDialogViewModel. We may have a panel appointment containing another panel appointment.");
    }
}
