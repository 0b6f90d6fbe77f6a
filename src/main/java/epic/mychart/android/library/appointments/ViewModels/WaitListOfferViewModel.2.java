package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;

import java.util.Date;

/**
 * Wraps a wait-list entry and the appointment from its selected offer.
 */
public class WaitListOfferViewModel implements ItemMarker {

    private OfferedAppointmentViewModel offerViewModel;
    private final WaitListEntry entry;
    private WaitListOfferListener listener;

    public WaitListOfferViewModel(WaitListEntry entry, WaitListOfferListener listener) {
        this.entry = entry;
        this.listener = listener;
        
        Offer offer = entry.getSelectedOffer();
        // Without a selected offer, offerViewModel stays null and the text getters return empty
        // strings.
        if (offer == null) return;

        AutoWaitListAppointment appt = offer.getOfferedAppointment();
        if (appt != null) {
            OfferedAppointmentViewModel newOfferVM = new OfferedAppointmentViewModel(appt, false);
            setOffer(newOfferVM);
        }
    }

    public String getAcceptButtonText (Context context){
        if (offerViewModel == null) {
            return "";
        }

        // Blank parts become empty strings, so the format string always receives three non-null
        // arguments.
        String locationText = StringUtils.isNullOrEmpty(offerViewModel.getLocationText(context)) ? "" : offerViewModel.getLocationText(context);
        String dateText = StringUtils.isNullOrEmpty(offerViewModel.getDateText(context)) ? "" : offerViewModel.getDateText(context);
        String timeText = StringUtils.isNullOrEmpty(offerViewModel.getTimeText(context)) ? "" : offerViewModel.getTimeText(context);

        return context.getResources().getString(R.string.wp_wait_list_offer_ax_standalone_accept_button,
                locationText, dateText, timeText);
    }

    public String getDeclineButtonText (Context context){
        if (offerViewModel == null) {
            return "";
        }

        String locationText = StringUtils.isNullOrEmpty(offerViewModel.getLocationText(context)) ? "" : offerViewModel.getLocationText(context);
        String dateText = StringUtils.isNullOrEmpty(offerViewModel.getDateText(context)) ? "" : offerViewModel.getDateText(context);
        String timeText = StringUtils.isNullOrEmpty(offerViewModel.getTimeText(context)) ? "" : offerViewModel.getTimeText(context);

        return context.getResources().getString(R.string.wp_wait_list_offer_ax_standalone_decline_button,
                locationText, dateText, timeText);
    }

    public OfferedAppointmentViewModel getOffer() {
        return offerViewModel;
    }

    public String getAppointmentText(Context context) {
        if (offerViewModel == null) return "";
        return AppointmentDisplayManager.getOfferAppointmentText(context, offerViewModel);
    }

    /**
     * Returns null when there is no offer. A missing expiry is treated as expiring now.
     */
    public String getOfferDateText(Context context) {
        Offer offer = entry.getSelectedOffer();
        if (offer == null) return null;

        Date expiryDate = offer.getExpirationInstantUtc();
        if (expiryDate == null) expiryDate = new Date();
        return AppointmentDisplayManager.getFastPassOfferExpiryText(context, expiryDate, false);
    }

    public void setOffer(OfferedAppointmentViewModel offerVM) {
        this.offerViewModel = offerVM;
    }

    public void accept() {
        if (listener == null) return;
        listener.onAccept(this.entry);
    }

    /**
     * Declining reports onKeep, which leaves the entry on the wait list.
     */
    public void decline() {
        if (listener == null) return;
        listener.onKeep(this.entry);
    }

    public interface WaitListOfferListener {
        void onAccept(WaitListEntry entry);
        void onKeep(WaitListEntry entry);
    }
}
