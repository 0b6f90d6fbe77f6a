/*
 * Records one person who viewed a message, with a name, an object id and an optional read date.
 * Instances are filled by parseXml from a server XML element or rebuilt from a Parcel, and two
 * viewers count as equal when their ids match.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents an individual who has viewed a message.
 */
public class MessageViewer implements IParcelable {

    private String name;
    private String id;
    private Date readDate;

    public MessageViewer(){}

    public MessageViewer(String name, String id){
        this.setName(name);
        this.setId(id);
    }

    public MessageViewer(Parcel source) {
        this.name = source.readString();
        this.id = source.readString();
        // A missing read date is written as -1 and restored as null here, so a parcel round trip
        // keeps a null date null.
        long timeSinceEpoch = source.readLong();
        if (timeSinceEpoch != -1) {
            this.readDate = new Date(timeSinceEpoch);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReadDate(Date readDate) {
        this.readDate = readDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not a MessageViewer, including null, is unequal.
        if (!(o instanceof MessageViewer)) {
            return false;
        }
        MessageViewer m = (MessageViewer) o;
        // Only the id is compared, so the same viewer with a different name or read date still
        // counts as equal.
        return this.id.equals(m.getId());
    }

    public String getName() {
        return name;
    }

    public static final Parcelable.Creator<MessageViewer> CREATOR = new Parcelable.Creator<MessageViewer>() {

        @Override
        public MessageViewer createFromParcel(Parcel source) {
            return new MessageViewer(source);
        }

        @Override
        public MessageViewer[] newArray(int size) {
            return new MessageViewer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        // Writes -1 in place of a null date, matching the check in the Parcel constructor.
        dest.writeLong(readDate == null ? -1 : readDate.getTime());
    }

    @Override
    public void parseXml(XmlPullParser parser, String openingTag) throws IOException, XmlPullParserException {
        int eventType;

        eventType = parser.next();

        while (XmlUtil.isInElement(parser, eventType, openingTag)) {
            if(eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getLocalName(parser);
                if(tagName.equalsIgnoreCase("Name")) {
                    this.setName(parser.nextText());
                } else if(tagName.equalsIgnoreCase("ObjectID")) {
                    this.setId(parser.nextText());
                } else if(tagName.equalsIgnoreCase("ReadDate")) {
                    setReadDate(DateUtil.parseDate(parser.nextText()));
                }
            }

            // Move to the next XML event.
            eventType = parser.next();
        }
    }
}
