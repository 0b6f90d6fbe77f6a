/*
 * Holds one scheduling slot (a date, a time, a length and a list of SlotAppointment entries) and
 * moves it between three forms: server XML read by parseXml, XML text written by appendTo, and an
 * Android Parcel. Each of parseXml, appendTo and writeToParcel passes the nested entries to the
 * matching method of SlotAppointment, which does the same for its pools and options, so the whole
 * tree travels through one call on the top object.
 */
package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Slot implements IParcelable {
    private Date date;
    private Date time;
    private int length;
    /**
     * Raw list whose elements are SlotAppointment, which appendTo casts one by one; it stays null
     * after the no-argument constructor until parseXml runs.
     */
    private ArrayList appointments;

    public Slot() {}

    public Slot(Parcel in) {
        // Non-positive values mark a missing date; -1 marks a missing time
        long date = in.readLong();
        if (date > 0) {
            this.date = new Date(date);
        }

        long time = in.readLong();
        if (time != -1) {
            this.time = new Date(time);
        }

        // Fields are read in the order writeToParcel writes them (date, time, length, then the
        // list), so changing one side without the other shifts every later value.
        this.length = in.readInt();
        this.appointments = new ArrayList();
        in.readTypedList(appointments, SlotAppointment.CREATOR);
    }

    private void setDate(String date) {
        this.date = DateUtil.parseDate(date, DateUtil.DateFormatType.SERVER_DATE);
    }

    private void setTime(String time) {
        this.time = DateUtil.parseDate(time, DateUtil.DateFormatType.SERVER_TIME);
    }

    private void setLength(String length) {
        // Integer.parseInt throws NumberFormatException on non-numeric text, which ends parseXml.
        this.length = Integer.parseInt(length);
    }

    public ArrayList getAppointments() { return this.appointments; }

    public Date getTime() { return this.time; }

    @Override
    public int describeContents() {
        return 0;
    }

    public void appendTo(StringBuilder sb) {
        sb.append(XmlUtil.openTag("Slot"));
        sb.append(XmlUtil.wrapElement("Date", DateUtil.formatDateType(null, this.date, DateUtil.DateFormatType.SERVER_DATE)));
        sb.append(XmlUtil.wrapElement("Time", DateUtil.formatDateType(null, this.time, DateUtil.DateFormatType.SERVER_TIME)));
        sb.append(XmlUtil.wrapElement("Length", Integer.toString(this.length)));

        sb.append(XmlUtil.openTag("Appointments"));
        for (Object appObj : this.appointments) {
            SlotAppointment slotAppointment = (SlotAppointment) appObj;
            slotAppointment.appendTo(sb);
        }
        sb.append(XmlUtil.wrapEndTag("Appointments"));

        sb.append(XmlUtil.wrapEndTag("Slot"));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null date or time is written as -1 so the Parcel constructor can restore it as null.
        dest.writeLong((this.date == null) ? -1 : this.date.getTime());
        dest.writeLong((this.time == null) ? -1 : this.time.getTime());
        dest.writeInt(this.length);
        dest.writeTypedList(this.appointments);
    }

    public static final Parcelable.Creator<Slot> CREATOR = new Parcelable.Creator() {
        public Slot createFromParcel(Parcel in) {
            return new Slot(in);
        }

        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser xpp, String endtag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // Reads sibling elements until the parser leaves the element named by endtag; tags other
        // than the four handled here are skipped.
        while (XmlUtil.isInElement(xpp, eventType, endtag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String localName = XmlUtil.getLocalName(xpp);
                if (localName.equals("Date")) {
                    setDate(xpp.nextText());
                } else if (localName.equals("Time")) {
                    setTime(xpp.nextText());
                } else if (localName.equals("Length")) {
                    setLength(xpp.nextText());
                } else if (localName.equals("Appointments")) {
                    // Hands the parser to XmlUtil with the child tag SlotAppointment and the
                    // closing tag Appointments, and takes the list from its result.
                    this.appointments = XmlUtil.parseResultFromParser(xpp, "SlotAppointment", "Appointments", SlotAppointment.class).getList();
                }
            }
            eventType = xpp.next();
        }

        // Without an Appointments element the list would stay null; an empty list keeps the
        // appendTo loop and writeTypedList working after parsing.
        if (this.appointments == null) this.appointments = new ArrayList(0);
    }

}
