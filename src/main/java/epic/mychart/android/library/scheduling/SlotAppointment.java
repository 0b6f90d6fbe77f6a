/*
 * Holds one appointment within a slot: an index and a list of SlotAppointmentPool entries. It is
 * read from server XML by parseXml, written back as XML by appendTo, and copied through an Android
 * Parcel, and each step hands the pools to the matching method of SlotAppointmentPool.
 */
package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SlotAppointment implements IParcelable {
    private int index;
    private ArrayList pools;

    public SlotAppointment() {}

    public SlotAppointment(Parcel in) {
        // Reads the index and then the pool list, the order writeToParcel writes them.
        this.index = in.readInt();
        this.pools = new ArrayList();
        in.readTypedList(this.pools, SlotAppointmentPool.CREATOR);
    }

    private void setIndex(String index) {
        // A non-numeric Index throws NumberFormatException out of parseXml.
        this.index = Integer.parseInt(index);
    }

    public ArrayList getPools() { return this.pools; }

    public void appendTo(StringBuilder sb) {
        sb.append(XmlUtil.openTag("SlotAppointment"));

        sb.append(XmlUtil.wrapElement("Index", Integer.toString(this.index)));

        sb.append(XmlUtil.openTag("Pools"));
        // Each pool writes its own SlotAppointmentPool element inside the Pools wrapper, so the
        // output order matches the list order.
        for (Object poolObj : this.pools) {
            SlotAppointmentPool pool = (SlotAppointmentPool) poolObj;
            pool.appendTo(sb);
        }
        sb.append(XmlUtil.wrapEndTag("Pools"));

        sb.append(XmlUtil.wrapEndTag("SlotAppointment"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeTypedList(this.pools);
    }

    public static final Parcelable.Creator<SlotAppointment> CREATOR = new Parcelable.Creator() {
        public SlotAppointment createFromParcel(Parcel in) {
            return new SlotAppointment(in);
        }

        public SlotAppointment[] newArray(int size) {
            return new SlotAppointment[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser xpp, String endtag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlUtil.isInElement(xpp, eventType, endtag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String localName = XmlUtil.getLocalName(xpp);
                if (localName.equals("Index")) {
                    setIndex(xpp.nextText());
                } else if (localName.equals("Pools")) {
                    // XmlUtil is given the child tag SlotAppointmentPool and the closing tag
                    // Pools; the returned list replaces any earlier one.
                    this.pools = XmlUtil.parseResultFromParser(xpp, "SlotAppointmentPool", "Pools", SlotAppointmentPool.class).getList();
                }
            }
            eventType = xpp.next();
        }

        // A missing Pools element leaves pools null; the empty list keeps appendTo and
        // writeToParcel from failing after parsing.
        if (this.pools == null) this.pools = new ArrayList(0);
    }
}
