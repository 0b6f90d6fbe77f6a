/*
 * Collects appointments, wait list entries and incremental loading trackers from one XML response
 * into three lists, which callers read afterwards through the getters. parseXml walks the events
 * inside the parent element. It hands each recognised child element to
 * XmlUtil.parseResultFromParser and adds the returned items to the matching list. The getters
 * return the same list objects the parser fills, so a later parseXml call changes lists a caller
 * already holds.
 */
package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppointmentListParser implements XmlItemParser {

    /**
     * Grows across parseXml calls and is never cleared; both the "appointments" and the
     * "appointmentlist" elements append to it.
     */
    private final ArrayList appointments;
    private final ArrayList waitListEntries;
    /**
     * Unlike the other two lists, this one is cleared before each nextappointmentmap element is
     * read, so it holds only the trackers from the most recent such element.
     */
    private final List nextAppointmentMap;

    public AppointmentListParser() {
        appointments = new ArrayList(0);
        waitListEntries = new ArrayList(0);
        nextAppointmentMap = new ArrayList();
    }

    /**
     * Returns the appointments
     *
     * @return appointments list
     */
    public ArrayList getAppointments() {
        return appointments;
    }

    /**
     * Returns the wait list entries
     *
     * @return wait list entries list
     */
    public ArrayList getWaitListEntries() {
        return waitListEntries;
    }

    /**
     * Returns the incremental loading tracker for appointments
     *
     * @return incremental loading tracking list
     */
    public List getNextAppointmentMap() {
        return nextAppointmentMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseXml(XmlPullParser xpp, String parentName) throws IOException, XmlPullParserException {
        // Advances once before the loop, so the event the parser is on when the call starts is not
        // itself examined.
        int event = xpp.next();

        while (XmlUtil.isInElement(xpp, event, parentName)) {
            // When finding the start tag, check the tag against our field names and
            // add the parsed items if one is found.
            if (event == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US makes the match case-insensitive and independent of
                // the device locale; for example "NextAppointmentMap" becomes
                // "nextappointmentmap". Elements with any other name are skipped.
                String name = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);
                if (name.equals("appointments") || name.equals("appointmentlist")) {
                    appointments.addAll(XmlUtil.parseResultFromParser(xpp,"Appointment", "Appointments", Appointment.class).getItems());
                } else if (name.equals("waitlistentries")) {
                    waitListEntries.addAll(XmlUtil.parseResultFromParser(xpp,"WaitListEntry", "WaitListEntries", WaitListEntry.class).getItems());
                } else if (name.equals("nextappointmentmap")) {
                    nextAppointmentMap.clear();
                    nextAppointmentMap.addAll(XmlUtil.parseResultFromParser(xpp, "IncrementalLoadingTracker", "nextAppointmentMap", IncrementalLoadingTracker.class).getItems());
                }
            }
            event = xpp.next();
        }
    }
}
