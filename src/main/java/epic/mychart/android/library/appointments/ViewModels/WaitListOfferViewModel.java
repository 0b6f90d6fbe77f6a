package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;

import java.util.Date;

/**
 * A view model for the active offer of a wait list entry.
 */
@SuppressWarnings("ConstantConditions")
public class WaitListOfferViewModel implements AppointmentLoadCallbacks, ItemMarker {
    //An observable containing the view model for the offered appointment, used by the accept action.
    public final PEChangeObservable<WaitListOfferViewModel2> acceptOfferObservable
            = new PEChangeObservable<>(null);

    //An observable containing the view model for the linked appointment, used by the keep action.
    public final PEChangeObservable<WaitListOfferViewModel2> keepOfferObservable
            = new PEChangeObservable<>(null);

    /**
     * Creates a new wait list offer view model without setting up the observables.
     * Use the set methods to attach a listener and bind the view model to an appointment.
     */
    public WaitListOfferViewModel() {
    }

    /**
     * Creates a new view model for a wait list offer and binds it to an entry.
     *
     * @param waitListEntry An entry that contains an active offer
     * @param listener A listener that can be used to notify the parent view model that an action
     *                 has been taken by the user.
     */
    public WaitListOfferViewModel(WaitListEntry waitListEntry, WaitListOfferListener listener) {
        // The listener is stored before setEntry so it is already there for any later action on
        // the entry.
        this.listener = listener;
        setEntry(waitListEntry);
    }

    private WaitListOfferListener listener;

    private WaitListEntry waitListEntry;

    /**
     * Set the view model's entry.  Nothing is set unless the entry has an active offer.
     * @param waitListEntry The entry to bind to the control
     */
    private void setEntry(WaitListEntry waitListEntry) {
        // An entry without an active offer is ignored entirely, so the view model keeps its
        // earlier entry and observables.
        if (!isActiveOffer(waitListEntry)) return;
        this.waitListEntry = waitListEntry;

        // Already known to be non-null from the active-offer check, but still checked below.
        Offer waitListOffer = waitListEntry.getSelectedOffer();

        if (waitListOffer != null) {
            AutoWaitListAppointment offeredAppt = waitListOffer.getOfferedAppointment();
            if (offeredAppt != null) {
                // The false flag marks the offered appointment; the linked appointment to keep
                // uses true.
                acceptOfferObservable.setValue(new WaitListOfferViewModel2(offeredAppt, false));
            } else {
                acceptOfferObservable.setValue(null);
            }
        } else {
            //Without a selected offer there is nothing to accept.
            acceptOfferObservable.setValue(null);
        }

        //Present the linked appointment, if any, as the one to keep.
        AutoWaitListAppointment linkedAppointment = waitListEntry.getLinkedAppointment();
        if (linkedAppointment != null) {
            // True marks this as the existing appointment the user may keep instead of the offer.
            keepOfferObservable.setValue(new WaitListOfferViewModel2(linkedAppointment, true));
        } else {
            keepOfferObservable.setValue(null);
        }
    }

    /**
     * Determine whether this control should be shown for the requested entry.
     *
     * @param waitListEntry   The entry to test for compatibility with the control
     * @return True if the entry's selected offer is active
     */
    private static boolean isActiveOffer(WaitListEntry waitListEntry) {
        if (waitListEntry == null) return false;

        Offer offer = waitListEntry.getSelectedOffer();
        if (offer == null) return false;

        return offer.getStatus() == Offer.OfferStatus.Active;
    }

    /**
     * Determine whether the wait list entry of the appointment in the given
     * {@link AppointmentViewState} has an active offer.
     */
    public static boolean isActiveOfferFor(AppointmentViewState changeEvent) {
        // Assumes the event carries an appointment; a null wait list entry just reports no active
        // offer.
        return isActiveOffer(changeEvent.appointment.getWaitListEntry());
    }

    // region Bind Methods
    /**
     * @param context The application context.
     * @return The string for accepting the offer.
     */
    public String getAcceptButtonText(Context context) {
        if(acceptOfferObservable.getValue() == null) {
            // No offered appointment means no accept button text, rather than a formatted string
            // with blank parts.
            return "";
        }
        String location, date, time;

        // Null or empty parts become empty strings so the format string never receives null.
        location = StringUtils.isNullOrEmpty(acceptOfferObservable.getValue().getVisitTypeText(context)) ? "" : acceptOfferObservable.getValue().getVisitTypeText(context);
        date = StringUtils.isNullOrEmpty(acceptOfferObservable.getValue().getDateText(context)) ? "" : acceptOfferObservable.getValue().getDateText(context);
        time = StringUtils.isNullOrEmpty(acceptOfferObservable.getValue().getTimeText(context)) ? "" : acceptOfferObservable.getValue().getTimeText(context);

        // The format string takes three arguments in the order location, date, time. An offer
        // without a scheduled appointment to keep is a standalone offer.
        int formatId = keepOfferObservable.getValue() == null ? R.string.wp_wait_list_offer_ax_standalone_accept_button
                : R.string.wp_wait_list_ax_offer_accept_button;
        return context.getResources().getString(formatId, location, date, time);
    }

    /**
     * @param context The application context.
     * @return The string for keeping the existing appointment instead of accepting the offer.
     */
    public String getKeepButtonText(Context context) {
        if (keepOfferObservable.getValue() == null) {
            return "";
        }
        String location, date, time;

        location = StringUtils.isNullOrEmpty(keepOfferObservable.getValue().getVisitTypeText(context)) ? "" : keepOfferObservable.getValue().getVisitTypeText(context);
        date = StringUtils.isNullOrEmpty(keepOfferObservable.getValue().getDateText(context)) ? "" : keepOfferObservable.getValue().getDateText(context);
        time = StringUtils.isNullOrEmpty(keepOfferObservable.getValue().getTimeText(context)) ? "" : keepOfferObservable.getValue().getTimeText(context);

        return context.getResources().getString(R.string.wp_wait_list_ax_offer_keep_button, location, date, time);
    }

    /**
     * @param context The application context.
     * @return The details text for appointment associated to the accepted offer.
     */
    public String getAcceptDetails(Context context) {
        // The observable field is final and initialized, so this branch is never taken; a null
        // value inside it still reaches the display manager.
        if (acceptOfferObservable == null) {
            return "";
        }

        return AppointmentDisplayManager.getWaitListOfferDescription(context, acceptOfferObservable.getValue());
    }

    /**
     * Gets the text for the expiry date of the offer. The current date is used if the offer
     * has no expiry date.
     * @param context The application context.
     * @return The body text for the offer expiry date, or null if there is no offer.
     */
    public String getOfferDateText(Context context) {
        Offer offer = waitListEntry == null ? null : waitListEntry.getSelectedOffer();
        if (offer == null) return null;

        Date offerExpiryInstantUtc = offer.getExpirationInstantUtc();
        // A missing expiry falls back to the current instant, so the text is built as if the offer
        // expires now.
        if (offerExpiryInstantUtc == null) offerExpiryInstantUtc = new Date();

        return AppointmentDisplayManager.getFastPassOfferExpiryText(context, offerExpiryInstantUtc, keepOfferObservable.getValue() != null);
    }

    /**
     * @param context The application context.
     * @return The details text of the existing appointment that can be kept.
     */
    public String getKeepDetails(Context context) {
        if (keepOfferObservable.getValue() == null) {
            return "";
        }

        return AppointmentDisplayManager.getWaitListOfferDescription(context, keepOfferObservable.getValue());
    }

    /**
     * @param context The application context.
     * @return The string for declining a standalone offer.
     */
    public String getDeclineButtonText(Context context) {
        WaitListOfferViewModel2 offer = getOffer();
        if (offer == null) {
            return "";
        }

        String location = StringUtils.isNullOrEmpty(offer.getVisitTypeText(context)) ? "" : offer.getVisitTypeText(context);
        String date = StringUtils.isNullOrEmpty(offer.getDateText(context)) ? "" : offer.getDateText(context);
        String time = StringUtils.isNullOrEmpty(offer.getTimeText(context)) ? "" : offer.getTimeText(context);

        return context.getResources().getString(R.string.wp_wait_list_offer_ax_standalone_decline_button, location, date, time);
    }

    /**
     * @return The view model of the offered appointment, or null when there is none.
     */
    public WaitListOfferViewModel2 getOffer() {
        return acceptOfferObservable.getValue();
    }

    /**
     * @param context The application context.
     * @return The description of the offered appointment.
     */
    public String getAppointmentText(Context context) {
        WaitListOfferViewModel2 offer = getOffer();
        if (offer == null) return "";
        return AppointmentDisplayManager.getWaitListOfferDescription(context, offer);
    }

    // endregion

    @Override
    public void setListener(Object listener) {
        // Objects that are not offer listeners are ignored and leave the current listener in
        // place.
        if (listener instanceof WaitListOfferListener) {
            this.listener = (WaitListOfferListener) listener;
        }
    }

    // region Events

    @Override
    public void onAppointmentEvent(AppointmentViewState changeEvent) {
        // An event whose entry has no active offer does not clear the earlier bound entry.
        setEntry(changeEvent.appointment.getWaitListEntry());
    }

    // endregion

    // region User Actions

    /**
     * Informs the listener that a user has requested the visit associated to this viewmodel's WaitListEntry be accepted as an offer.
     */
    public void onAcceptClicked() {
        // Actions are dropped silently until both a listener and an active entry are set.
        if (listener != null && waitListEntry != null) {
            listener.onAccept(waitListEntry);
        }
    }

    /**
     * Informs the listener that a user has requested the visit along with its WaitListEntry be kept as is.
     */
    public void onKeepClicked() {
        if (listener != null && waitListEntry != null) {
            listener.onKeep(waitListEntry);
        }
    }

    /**
     * Accepts a standalone offer.
     */
    public void accept() {
        onAcceptClicked();
    }

    /**
     * Declining reports onKeep, which leaves the entry on the wait list.
     */
    public void decline() {
        onKeepClicked();
    }

    // endregion

    public interface WaitListOfferListener {
        //Notifies on a user action for accepting an offer.
        void onAccept(WaitListEntry waitListEntry);
        //Notifies on a user action for keeping an existing visit.
        void onKeep(WaitListEntry waitListEntry);
    }
}
