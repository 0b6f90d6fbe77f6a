/*
 * Turns the upcoming list into AppointmentDetailsViewModel2 cards, under a header that lists the
 * organizations that failed to load. It relays each card's actions to the bound
 * UpcomingAppointmentsListener. Cards report to this object, so a card's action is dropped until
 * bindItem has stored a listener.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The section of appointments coming up soon, each shown as a detail card.
 */
public class UpcomingAppointmentsViewModel extends AppointmentListViewModelBase.FiveListUpdateHandler implements AppointmentDetailsViewModel2.AppointmentActionListener {

    /**
     * Receives the actions taken on the upcoming and in-progress appointment cards.
     */
    public interface UpcomingAppointmentsListener extends DetailMarker {
        void onDetailsOpened(Appointment appointment);
        void onCheckIn2(Appointment appointment);
        void onReschedule2(Appointment appointment);
        void onCancelled(Appointment appointment, AppointmentService.AppointmentCancellationType type);
        void onSelected(Appointment appointment);
    }

    private UpcomingAppointmentsListener listener;
    private final int titleResId;

    public UpcomingAppointmentsViewModel() {
        this.titleResId = R.string.wp_appointments_list_upcoming_section_title;
        // The header shows only the title until the first update supplies organizations.
        changeObservable.setValue(new SectionHeaderViewModel(new DisplayText.ResourceText(titleResId)));
    }

    @Override
    public boolean isAvailable() {
        // Uses the same account check as the past appointments section.
        return Session.isCurrentAccount("APPTREVIEW");
    }

    @Override
    public void bindItem(DetailMarker listener) {
        if (listener instanceof UpcomingAppointmentsListener) {
            // Any other DetailMarker is ignored, and the earlier listener stays bound.
            this.listener = (UpcomingAppointmentsListener) listener;
        }
    }

    /**
     * The first list holds the appointments up to the latest schedulable date; each becomes a card.
     */
    @Override
    public void updateFiveLists(List upcoming, List future, List waitListEntries, List organizations, List inProgress) {
        DisplayText title = new DisplayText.ResourceText(titleResId);
        DisplayText dialogTitle = new DisplayText.ResourceText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        changeObservable.setValue(new SectionHeaderViewModel(title, organizations, dialogTitle));

        // Every update rebuilds all cards from scratch; the future, wait list and in-progress
        // lists are not shown in this section.
        List cards = new ArrayList();
        for (Appointment appointment : (List<Appointment>) upcoming) {
            cards.add(new AppointmentDetailsViewModel2(appointment, this));
        }
        itemsObservable.setItems(cards);
    }

    @Override
    public void onAppointmentUpdated(Appointment appointment) {
        // Each card callback maps to a listener method under a different name: an updated
        // appointment opens details, a video visit selects the appointment, and the visit map goes
        // to onCheckIn2.
        if (listener != null) listener.onDetailsOpened(appointment);
    }

    @Override
    public void onOpenVideoVisit(Appointment appointment) {
        if (listener != null) listener.onSelected(appointment);
    }

    @Override
    public void onOpenVisitMap(Appointment appointment) {
        if (listener != null) listener.onCheckIn2(appointment);
    }

    @Override
    public void onAppointmentRescheduled(Appointment appointment) {
        // Rescheduling and cancelling pass straight through, and the cancellation type is passed
        // along unchanged.
        if (listener != null) listener.onReschedule2(appointment);
    }

    @Override
    public void onAppointmentCancel(Appointment appointment, AppointmentService.AppointmentCancellationType type) {
        if (listener != null) listener.onCancelled(appointment, type);
    }
}
