/*
 * Tracks the appointments for one calendar date along with a status, and derives Available or
 * Unavailable whenever the appointment list is replaced.
 */
package epic.mychart.android.library.scheduling;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class SlotDate {
    private Date date;
    private SlotStatus status;
    private final ArrayList appointments;

    public SlotDate(Date date) {
        this.date = date;
        // Status starts as Unknown until setAppointments or setStatus changes it; Loading is set
        // only through setStatus.
        this.status = SlotStatus.Unknown;
        this.appointments = new ArrayList();
    }

    public Date getDate() {
        return this.date;
    }

    public ArrayList getAppointments() {
        return this.appointments;
    }

    public SlotStatus getStatus() {
        return this.status;
    }

    public void setAppointments(Collection appointments) {
        // Clears before adding so the list is replaced, not merged; for example an empty
        // collection yields Unavailable and two items yield Available.
        this.appointments.clear();
        this.appointments.addAll(appointments);
        if (this.appointments.isEmpty()) {
            this.setStatus(SlotStatus.Unavailable);
        }
        else {
            this.setStatus(SlotStatus.Available);
        }
    }

    public void setStatus(SlotStatus status) {
        this.status = status;
    }

    public enum SlotStatus {
        Available,
        Unavailable,
        Loading,
        Unknown
    }
}
