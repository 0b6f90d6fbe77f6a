/*
 * Holds one task attached to a message, filled either by parseXml from a server XML element or by
 * the Parcel constructor, and written back out through writeToParcel. The parcel constructor and
 * writeToParcel must keep the same field order: name, objectId, type, the completed flag, then
 * ticketId.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * MessageTask contains information about a task associated with a Message.
 *
 */

public class MessageTask implements XmlItemParser, Parcelable {
    private String name;
    private String objectId;
    private String ticketId;
    private int type;
    private boolean isCompleted;

    /**
     * Reads fields in exactly the order writeToParcel writes them, with ticketId last, after the
     * boolean array; reordering either side shifts every field that follows.
     */
    public MessageTask(Parcel source) {
        name = source.readString();
        objectId = source.readString();
        type = source.readInt();
        // The completed flag travels as a one-element boolean array, so the array read into must
        // have the same length as the one written.
        boolean[] parcelFlags = new boolean[1];
        source.readBooleanArray(parcelFlags);
        isCompleted = parcelFlags[0];
        ticketId = source.readString();
    }

    public MessageTask() {

    }

    /**
     * Private, so ticketId can only be set while parsing XML; unparceling assigns the field
     * directly.
     */
    private void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public int getType() {
        return type;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static final Parcelable.Creator<MessageTask> CREATOR = new Parcelable.Creator<MessageTask>() {

        @Override
        public MessageTask createFromParcel(Parcel source) {
            return new MessageTask(source);
        }

        @Override
        public MessageTask[] newArray(int size) {
            return new MessageTask[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.objectId);
        dest.writeInt(this.type);
        boolean[] parcelFlags = {this.isCompleted};
        dest.writeBooleanArray(parcelFlags);
        dest.writeString(ticketId);
    }

    @Override
    public void parseXml(XmlPullParser parser, String openingTag) throws IOException, XmlPullParserException {

        int eventType;

        eventType = parser.next();

        while (XmlUtil.isInElement(parser, eventType, openingTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getLocalName(parser);

                if (tagName.equalsIgnoreCase("Name")) {
                    this.setName(parser.nextText());
                } else if (tagName.equalsIgnoreCase("ObjectID")) {
                    this.setObjectId(parser.nextText());
                } else if (tagName.equalsIgnoreCase("IsCompleted")) {
                    // Boolean.valueOf gives true only for the text "true" in any letter case, so a
                    // value such as "1" sets the task as not completed.
                    this.setCompleted(Boolean.valueOf(parser.nextText()));
                } else if (tagName.equalsIgnoreCase("Type")) {
                    // A Type value that is not an integer, such as "abc", is ignored, leaving type
                    // unchanged (0 on a new object).
                    try {
                        this.setType(Integer.parseInt(parser.nextText()));
                    } catch (NumberFormatException ignored) {}
                } else if (tagName.equalsIgnoreCase("TicketId")) {
                    this.setTicketId(parser.nextText());
                }
            }

            // Move to the next XML event.
            eventType = parser.next();
        }
    }
}
