package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides the section of wait list offers in the appointment list.
 */
public class WaitListOffersViewModel extends AppointmentListViewModelBase.FiveListUpdateHandler implements WaitListOfferViewModel.WaitListOfferListener {

    public interface WaitListActionListener {
        void onOfferAccepted(WaitListEntry entry);
        void onOfferDeclined(WaitListEntry entry);
    }
    /**
     * A sorted copy of every entry, including those with no offer, kept for
     * findEntryForAppointment.
     */
    private final List entries;

    private WaitListActionListener listener;

    private final int titleResId;
    public WaitListOffersViewModel() {
        entries = new ArrayList<>();
        this.titleResId = R.string.wp_appointments_list_offers_section_title;
        changeObservable.setValue(new SectionHeaderViewModel(new DisplayText.ResourceText(titleResId)));
    }

    @Override
    public void clearItems() {
        // Same effect as reset; both empty the displayed items and the lookup entries.
        itemsObservable.clear();
        entries.clear();
    }

    @Override
    public void reset() {
        itemsObservable.clear();
        entries.clear();
    }

    /**
     * Checks if this feature is available in MyChart
     * @return if the feature is available in MyChart
     */
    @Override
    public boolean isAvailable () {
        return Session.isCurrentAccount("AUTOWAITLIST");
    }

    /**
     * Notifies the listener that the offer of the given entry was accepted.
     *
     * @param entry the WaitListEntry for which the offer is being accepted
     */
    @Override
    public void onAccept(WaitListEntry entry) {
        // If no listener, there's no place to bubble up the notification.
        if (listener == null) return;

        listener.onOfferAccepted(entry);
    }

    /**
     * Notifies the listener that the offer of the given entry was declined.
     *
     * @param entry the WaitListEntry for which the offer is being declined
     */
    @Override
    public void onKeep(WaitListEntry entry) {
        // If no listener, there's no place to bubble up the notification.
        if (listener == null) return;

        listener.onOfferDeclined(entry);
    }

    @Override
    public void bindItem(DetailMarker listener) {
        if (listener instanceof WaitListActionListener) {
            this.listener = (WaitListActionListener)listener;
        }
    }

    @Override
    public void updateFiveLists(List upcoming, List future, List waitListEntries, List organizations, List inProgress) {
        DisplayText title = new DisplayText.ResourceText(titleResId);
        DisplayText dialogTitle = new DisplayText.ResourceText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        SectionHeaderViewModel section = new SectionHeaderViewModel(title, organizations, dialogTitle);
        changeObservable.setValue(section);

        List offerViewModels = new ArrayList<>();

        // Cleared first so entries from an earlier update do not build up.
        entries.clear();
        entries.addAll(waitListEntries);
        // Only the lookup copy is sorted; the loop below walks the unsorted input, so the display
        // order follows the caller's list.
        Collections.sort(entries);

        // Unchecked cast; every element must be a WaitListEntry or the loop throws
        // ClassCastException.
        for (WaitListEntry entry : (List<WaitListEntry>) waitListEntries) {
            Offer offer = entry.getSelectedOffer();

            // Dont display entries with no offer.
            if (offer == null) continue;

            // An entry without an active offer gets a plain entry view model
            if (offer.getStatus() != Offer.OfferStatus.Active) {
                offerViewModels.add(new WaitListEntryViewModel(entry));
                continue;
            }

            // If the entry has no linked appointment, create a wait list offer view model
            if (entry.hasNoLinkedAppointment()) {
                offerViewModels.add(new WaitListOfferViewModel3(entry, this));
            } else {
                offerViewModels.add(new WaitListOfferViewModel(entry, this));
            }
        }

        itemsObservable.setItems(offerViewModels);
        // Every entry given is marked viewed, including those skipped above for having no offer.
        AppointmentService.markWaitListOffersAsViewed(waitListEntries);
    }

    public WaitListEntry findEntryForAppointment(final Appointment appointment) {
        final String csn = appointment.getCsn();
        // A blank CSN cannot match, so lookup stops early and returns null.
        if (StringUtils.isBlank(csn)) {
            return null;
        }

        // Returns the first entry in sorted order whose linked appointment has the same non-blank
        // CSN.
        return (WaitListEntry) ListUtil.findFirst(entries, new ListUtil.IConditionalPredicate<WaitListEntry>() {
            @Override
            public boolean apply(WaitListEntry entry) {
                AutoWaitListAppointment entryAppt = entry.getLinkedAppointment();
                if (entryAppt == null) {
                    return false;
                }

                String apptCsn = entryAppt.getCsn();
                if (StringUtils.isBlank(apptCsn)) {
                    return false;
                }

                return apptCsn.equals(csn);
            }
        });
    }
}
