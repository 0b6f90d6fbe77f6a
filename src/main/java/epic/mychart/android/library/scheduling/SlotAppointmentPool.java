/*
 * Holds one pool within a slot appointment: an index and a list of SlotAppointmentPoolOption
 * entries. parseXml fills it from server XML, appendTo writes the same shape back, and the Parcel
 * constructor and writeToParcel copy it between components; in each case the options are handled
 * by the SlotAppointmentPoolOption method with the same role.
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

public class SlotAppointmentPool implements IParcelable {
    private int index;
    /**
     * Raw list of SlotAppointmentPoolOption; it is null after the no-argument constructor until
     * parseXml runs.
     */
    private ArrayList options;

    public SlotAppointmentPool() {}

    public SlotAppointmentPool(Parcel in) {
        // Read order must match writeToParcel: the index first, then the typed option list.
        this.index = in.readInt();
        this.options = new ArrayList();
        in.readTypedList(this.options, SlotAppointmentPoolOption.CREATOR);
    }

    private void setIndex(String index) {
        // Throws NumberFormatException for non-numeric text, unlike the Line setter of the option
        // class, which stores -1 instead.
        this.index = Integer.parseInt(index);
    }

    public ArrayList getOptions() { return this.options; }

    public void appendTo(StringBuilder sb) {
        sb.append(XmlUtil.openTag("SlotAppointmentPool"));

        sb.append(XmlUtil.wrapElement("Index", Integer.toString(this.index)));

        sb.append(XmlUtil.openTag("Options"));
        for (Object optObj : this.options) {
            SlotAppointmentPoolOption option = (SlotAppointmentPoolOption) optObj;
            option.appendTo(sb);
        }
        sb.append(XmlUtil.wrapEndTag("Options"));

        sb.append(XmlUtil.wrapEndTag("SlotAppointmentPool"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeTypedList(this.options);
    }

    public static final Parcelable.Creator<SlotAppointmentPool> CREATOR = new Parcelable.Creator() {
        public SlotAppointmentPool createFromParcel(Parcel in) {
            return new SlotAppointmentPool(in);
        }

        public SlotAppointmentPool[] newArray(int size) {
            return new SlotAppointmentPool[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser xpp, String endtag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // Loops over child events until the closing endtag is reached; only Index and Options are
        // acted on.
        while (XmlUtil.isInElement(xpp, eventType, endtag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String localName = XmlUtil.getLocalName(xpp);
                if (localName.equals("Index")) {
                    setIndex(xpp.nextText());
                } else if (localName.equals("Options")) {
                    this.options = XmlUtil.parseResultFromParser(xpp, "SlotAppointmentPoolOption", "Options", SlotAppointmentPoolOption.class).getList();
                }
            }
            eventType = xpp.next();
        }

        // Makes sure the list is non-null once parsing ends, even when no Options element was
        // present.
        if (this.options == null) this.options = new ArrayList(0);
    }
}
