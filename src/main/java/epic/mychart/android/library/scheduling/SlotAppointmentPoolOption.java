/*
 * Holds one bookable option inside a pool: a line number, a visit type id, a date, a time, a
 * length and a Resource. parseXml fills the plain fields from server XML and hands the Resource
 * element to the parser of the Resource object. appendTo writes the fields and the resource back
 * as XML, and writeToParcel and the Parcel constructor copy everything, with the resource stored
 * as a nested Parcelable.
 */
package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SlotAppointmentPoolOption implements IParcelable {
    private int line;
    private String visitTypeId;
    private Date date;
    private Date time;
    private int length;
    /**
     * Final, so it is created once in each constructor; parseXml fills this same object rather
     * than replacing it.
     */
    private final Resource resource;

    public SlotAppointmentPoolOption() {
        this.resource = new Resource();
    }

    public SlotAppointmentPoolOption(Parcel in) {
        // Values are read in the order writeToParcel writes them: line, visit type id, date, time,
        // length, resource.
        this.line = in.readInt();
        this.visitTypeId = in.readString();

        // -1 marks a missing date or time
        long date = in.readLong();
        // Unlike Slot, an epoch value of 0 or below is kept here; only the -1 written for null is
        // treated as missing.
        if (date != -1) {
            this.date = new Date(date);
        }

        long time = in.readLong();
        if (time != -1) {
            this.time = new Date(time);
        }

        this.length = in.readInt();

        // The Resource class loader is passed so readParcelable can find that class when it
        // rebuilds the nested object.
        this.resource = in.readParcelable(Resource.class.getClassLoader());
    }

    private void setLine(String line) {
        // For example "12" gives 12, while "" or "A" gives -1 instead of ending the parse.
        try {
            this.line = Integer.parseInt(line);
        } catch (NumberFormatException e) {
            // An unparsable line number is stored as -1
            this.line = -1;
        }
    }

    private void setVisitTypeId(String visitTypeId) {
        this.visitTypeId = visitTypeId;
    }

    private void setDate(String date) {
        this.date = DateUtil.parseDate(date, DateUtil.DateFormatType.SERVER_DATE);
    }

    private void setTime(String time) {
        this.time = DateUtil.parseDate(time, DateUtil.DateFormatType.SERVER_TIME);
    }

    private void setLength(String length) {
        // Unlike setLine, a non-numeric Length throws NumberFormatException out of parseXml.
        this.length = Integer.parseInt(length);
    }

    public Resource getResource() { return this.resource; }

    @Override
    public int describeContents() {
        return 0;
    }

    public void appendTo(StringBuilder sb) {
        sb.append(XmlUtil.openTag("SlotAppointmentPoolOption"));

        sb.append(XmlUtil.wrapElement("Line", Integer.toString(this.line)));
        // visitTypeId is passed as it is; it stays null when no VisitTypeID element was parsed.
        sb.append(XmlUtil.wrapElement("VisitTypeID", this.visitTypeId));
        sb.append(XmlUtil.wrapElement("Date", DateUtil.formatDateType(null, this.date, DateUtil.DateFormatType.SERVER_DATE)));
        sb.append(XmlUtil.wrapElement("Time", DateUtil.formatDateType(null, this.time, DateUtil.DateFormatType.SERVER_TIME)));
        sb.append(XmlUtil.wrapElement("Length", Integer.toString(this.length)));

        // The resource appends to the same builder, so its output lands between Length and the
        // closing tag.
        this.resource.appendTo(sb);

        sb.append(XmlUtil.wrapEndTag("SlotAppointmentPoolOption"));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.line);
        dest.writeString(this.visitTypeId);

        // A null date or time becomes -1, which the Parcel constructor turns back into null.
        dest.writeLong((this.date == null) ? -1 : this.date.getTime());
        dest.writeLong((this.time == null) ? -1 : this.time.getTime());
        dest.writeInt(this.length);

        // flags is passed on so the resource is written under the same Parcelable flags as this
        // object.
        dest.writeParcelable(this.resource, flags);
    }

    public static final Parcelable.Creator<SlotAppointmentPoolOption> CREATOR = new Parcelable.Creator<SlotAppointmentPoolOption>() {
        public SlotAppointmentPoolOption createFromParcel(Parcel in) {
            return new SlotAppointmentPoolOption(in);
        }

        public SlotAppointmentPoolOption[] newArray(int size) {
            return new SlotAppointmentPoolOption[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser xpp, String endtag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlUtil.isInElement(xpp, eventType, endtag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String localName = XmlUtil.getLocalName(xpp);
                if (localName.equals("Line")) {
                    setLine(xpp.nextText());
                } else if (localName.equals("VisitTypeID")) {
                    setVisitTypeId(xpp.nextText());
                } else if (localName.equals("Date")) {
                    setDate(xpp.nextText());
                } else if (localName.equals("Time")) {
                    setTime(xpp.nextText());
                } else if (localName.equals("Length")) {
                    setLength(xpp.nextText());
                } else if (localName.equals("Resource")) {
                    // Parsing of the nested Resource is delegated with Resource as its end tag,
                    // and it fills the existing resource object.
                    this.resource.parseXml(xpp, "Resource");
                }
            }
            eventType = xpp.next();
        }
    }
}
