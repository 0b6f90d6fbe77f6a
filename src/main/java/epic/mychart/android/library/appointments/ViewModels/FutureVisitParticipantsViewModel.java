package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

import java.util.ArrayList;

/**
 * The detail section listing video visit guests, with a button to view or invite them.
 */
public class FutureVisitParticipantsViewModel extends FutureDetailItemViewModel {

    public interface ParticipantsActionListener {
        void onParticipantsSelected(Appointment appointment);
    }

    private final Appointment appointment;
    private final ParticipantsActionListener listener;

    /**
     * Creates a ViewModel for the visit participants section, given an upcoming appointment and a listener
     * @param appointment an upcoming appointment
     * @param listener a {@link ParticipantsActionListener}
     */
    FutureVisitParticipantsViewModel(Appointment appointment, ParticipantsActionListener listener) {
        // Null is allowed; onParticipantsClicked then does nothing.
        this.listener = listener;
        this.appointment = appointment;

        buildParticipantsItems(appointment);
        // State is restored and the button shown after the items are built, so the button set just
        // before is kept.
        restoreState();
        showButtonState();
    }

    private static DisplayText buildParticipantsText(Appointment appointment) {
        // An empty guest list gets its own message with no name list.
        if (appointment.getVideoVisitInvitedGuests().isEmpty()) {
            return new DisplayText.ResourceText(R.string.wp_future_appointment_vv_participants_detail_message_no_guests);
        }
        StringBuilder participantsTextBuilder = new StringBuilder();
        ArrayList<String> participantsList = appointment.getVideoVisitInvitedGuests();
        // If any name holds a comma, all names are split with semicolons so names stay readable.
        // For example, "Doe, Jane" and "Roe, Ann" join as "Doe, Jane; Roe, Ann".
        boolean shouldUseSemicolons = false;
        for (String name : participantsList) {
            if (name.contains(",")) {
                shouldUseSemicolons = true;
                break;
            }
        }
        // Separators go between names only, so there is none before the first or after the last.
        boolean isFirstParticipant = true;
        for (String name : participantsList) {
            if (isFirstParticipant) {
                isFirstParticipant = false;
            } else {
                if (shouldUseSemicolons) {
                    participantsTextBuilder.append("; ");
                } else {
                    participantsTextBuilder.append(", ");
                }
            }
            participantsTextBuilder.append(name);
        }
        return new DisplayText.ResourceText(R.string.wp_future_appointment_vv_participants_detail_message_has_guests, participantsTextBuilder.toString());
    }

    /**
     * Same test as canShowParticipants, but static so callers can check before building the model.
     */
    static boolean hasParticipants(Appointment appointment) {
        return appointment.canInviteVideoVisitGuests() || !appointment.getVideoVisitInvitedGuests().isEmpty();
    }

    private void buildParticipantsItems(Appointment appointment) {
        setDetails(new DisplayText.ResourceText(R.string.wp_video_visit_participants_title));
        setMessage(buildParticipantsText(appointment));
        // The label depends on whether more guests may be invited; the icon stays the same.
        DisplayText buttonText = appointment.canInviteVideoVisitGuests() ?
                new DisplayText.ResourceText(R.string.wp_future_appointment_show_invite_participants_message) :
                new DisplayText.ResourceText(R.string.wp_future_appointment_show_participants_message);

        IconTextButtonViewModel iconTextButtonViewModel = new IconTextButtonViewModel(
                buttonText,
                R.drawable.wp_icon_vv_participants);

        setButton(iconTextButtonViewModel);
    }

    /**
     * Returns whether the appointment can invite or has invited video visit guests.
     *
     * @return true if the appointment can invite or has invited video visit guests. false if it cannot invite any video visit guests or if it has no invited guests.
     */
    public boolean canShowParticipants() {
        return appointment.canInviteVideoVisitGuests() || !appointment.getVideoVisitInvitedGuests().isEmpty();
    }

    /**
     * Call this method when the participants button is clicked
     */
    public void onParticipantsClicked() {
        if (listener != null) {
            listener.onParticipantsSelected(appointment);
        }
    }
}
