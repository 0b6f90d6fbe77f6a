/*
 * Adds nothing of its own to WaitListOfferViewModel: the constructor hands the wait list entry and
 * listener straight to the parent, which does all of the work.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.WaitListEntry;

/**
 * A wait list offer whose entry has no scheduled appointment to keep; the appointment list shows it
 * as a standalone offer.
 */
public class WaitListOfferViewModel3 extends WaitListOfferViewModel {

    public WaitListOfferViewModel3(WaitListEntry waitListEntry, WaitListOfferListener listener) {
        super(waitListEntry, listener);
    }
}
