/*
 * Shows the future appointments section, keeping the first few appointments inline and holding the
 * rest back until the user asks for them. updateFiveLists rebuilds the header with organizations
 * for its tooltip, then splits the future list into inline view models and pendingAppointments. It
 * adds an action item whenever anything is held back. Tapping that action runs
 * flushPendingAppointments, which swaps the action item for the held-back appointments. clearItems
 * and reset also drop pending appointments, so a later flush cannot show stale ones.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The view model that represents appointments scheduled in the future.
 */
public class FutureAppointmentsViewModel extends AppointmentListViewModelBase.FiveListUpdateHandler implements FutureAppointmentViewModel.AppointmentActionListener, AppointmentActionViewModel.AppointmentActionListener {

    /**
     * Appointments not yet turned into view models; non-empty only while the action item added by
     * updateFiveLists is in the list.
     */
    private final List pendingAppointments = new ArrayList();
    /**
     * Four inline items are shown only when the list has exactly four; longer lists show three
     * plus the action item.
     */
    private final int maxInlineItems = 4;
    private final int sectionTitleId = R.string.wp_appointments_list_future_section_title;
    private FutureAppointmentsListener listener;

    public FutureAppointmentsViewModel() {
        changeObservable.setValue(new SectionHeaderViewModel(new DisplayText.ResourceText(sectionTitleId)));
    }

    /**
     * Shows the actual appointments in the list. Used to update the UI in response to the
     * user requesting to see all of their appointments.
     */
    private void flushPendingAppointments() {
        final List newItems = new ArrayList();
        for (Appointment appointment : (List<Appointment>)pendingAppointments) {
            newItems.add(new FutureAppointmentViewModel(appointment, this));
        }

        // If the last item is the action item, it is replaced in place by the new view models;
        // otherwise they are appended.
        if (itemsObservable.last() instanceof AppointmentActionViewModel) {
            final PEIndexRange range = new PEIndexRange(itemsObservable.size() - 1, 1);
            itemsObservable.replaceRange(range, newItems);
        }
        else {
            itemsObservable.addAll(newItems);
        }

        pendingAppointments.clear();
    }

    //region Base class overrides
    @Override
    public void clearItems() {
        itemsObservable.setItems(new ArrayList() {{
            add(new PlaceholderViewModel());
        }});

        pendingAppointments.clear();
    }

    @Override
    public void reset() {
        // Instead of clearing, reset leaves a single message item built from the
        // data-cannot-be-loaded string.
        itemsObservable.setItems(new ArrayList() {{
            add(new AppointmentTextViewModel(new DisplayText.ResourceText(R.string.wp_generic_data_cannot_be_loaded_message)));
        }});

        pendingAppointments.clear();
    }

    @Override
    public boolean isAvailable() {
        return Session.isCurrentAccount("APPTREVIEW");
    }

    @Override
    public void bindItem(DetailMarker item) {
        if (item instanceof FutureAppointmentsListener) {
            listener = (FutureAppointmentsListener) item;
        }
    }

    @Override
    public void updateFiveLists(List upcomingAppointments, List futureAppointments,
                                   List waitListEntries, List organizations,
                                   List inProgressAppointments) {
        final DisplayText title = new DisplayText.ResourceText(sectionTitleId);
        final DisplayText tooltip = new DisplayText.ResourceText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        final SectionHeaderViewModel viewModel = new SectionHeaderViewModel(title, organizations, tooltip);
        changeObservable.setValue(viewModel);

        pendingAppointments.clear();
        final List childViewModels = new ArrayList();
        if (futureAppointments.size() > 0) {
            for (int i = 0; i < futureAppointments.size(); i++) {
                // Example with maxInlineItems 4: a list of 4 shows all four inline. A list of 6
                // shows indexes 0 to 2 and holds back 3 to 5, so the action item takes the fourth
                // slot. Lists of 3 or fewer are fully inline.
                if (i >= maxInlineItems - 1 && (i != maxInlineItems - 1 || futureAppointments.size() != maxInlineItems)) {
                    pendingAppointments.add(futureAppointments.get(i));
                }
                else {
                    childViewModels.add(new FutureAppointmentViewModel((Appointment) futureAppointments.get(i), this));
                }
            }

            if (pendingAppointments.size() > 0) {
                childViewModels.add(new AppointmentActionViewModel(this));
            }
        }
        else if (upcomingAppointments.size() == 0) {
            // An empty future list shows the no-appointments message only when the upcoming list
            // is also empty; otherwise the section has no items.
            childViewModels.add(new AppointmentTextViewModel(new DisplayText.ResourceText(R.string.wp_appointments_list_future_list_no_appointments_message)));
        }
        itemsObservable.setItems(childViewModels);
    }
    //endregion

    //region Child listener overrides

    @Override
    public void onActionRequested(AppointmentActionViewModel actionViewModel) {
        flushPendingAppointments();
    }

    // View details
    @Override
    public void onCancel(Appointment appointment) {
        // A child's cancel request opens the appointment's details through the listener rather
        // than cancelling here.
        if (listener == null) {
            return;
        }

        listener.onAppointmentDetailsRequested(appointment);
    }

    @Override
    public void onReschedule(ItemMarker appointmentViewModel, Appointment appointment) {
        // A child's reschedule request is reported as selecting that appointment; the child view
        // model argument is not used.
        if (listener == null) {
            return;
        }

        listener.onAppointmentSelected(appointment);
    }

    //endregion

    public interface FutureAppointmentsListener extends DetailMarker {
        void onAppointmentSelected(Appointment appointment);
        void onAppointmentDetailsRequested(Appointment appointment);
    }
}
