/*
 * Holds one customer service topic, made of a display name and a topic ID, that can be filled from
 * an XML element, passed through a Parcel and compared with other topics by ID alone. parseXml
 * fills the two fields from the title and topicid children of the given parent element. The parcel
 * constructor and writeToParcel must keep the same field order, which is name first and then topic
 * ID.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomerServiceTopic implements Parcelable, XmlItemParser {

    private String topicId;
    private String name;

    /**
     * Reads the fields in the order writeToParcel writes them, name and then topic ID; changing
     * one order without the other would swap the two values.
     */
    public CustomerServiceTopic(Parcel in) {
        name = in.readString();
        topicId = in.readString();
    }

    public CustomerServiceTopic() {
    }

    /**
     * Gets the topic ID of the topic.
     *
     * @return Returns the topic ID.
     */
    public String getTopicId() {
        return topicId;
    }

    /**
     * Sets the topic ID for the topic.
     *
     * @param topicId The topic ID.
     */
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * Sets the name of the topic.
     *
     * @param name The name of the topic.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(topicId);
    }

    @Override
    public boolean equals(Object other) {
        // Anything that is not a CustomerServiceTopic, null included, is unequal; otherwise only
        // the topic IDs are compared, so two topics with the same ID but different names count as
        // equal.
        if (!(other instanceof CustomerServiceTopic)) {
            return false;
        }

        CustomerServiceTopic otherItem = (CustomerServiceTopic) other;
        return topicId.equals(otherItem.getTopicId());
    }

    public static final Parcelable.Creator<CustomerServiceTopic> CREATOR = new Parcelable.Creator<CustomerServiceTopic>() {
        @Override
        public CustomerServiceTopic createFromParcel(Parcel in) {
            return new CustomerServiceTopic(in);
        }

        @Override
        public CustomerServiceTopic[] newArray(int size) {
            return new CustomerServiceTopic[size];
        }
    };

    /**
     * Gets name of the topic.
     *
     * @return Returns the name of the topic.
     */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Code that shows a topic through toString shows its name, which is null if no title
        // element was parsed.
        return getName();
    }

    @Override
    public void parseXml(XmlPullParser parser, String parentTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, parentTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // The cleaned tag name is matched against the labels title and topicid; any other
                // child element is skipped, and the loop ends once isInElement reports that the
                // parent element has closed.
                String tag = TextUtils2.cleanString(XmlUtil.getLocalName(parser));

                switch (tag) {
                    case "title":
                        setName(parser.nextText());
                        break;
                    case "topicid":
                        setTopicId(parser.nextText());
                        break;
                }
            }

            eventType = parser.next();
        }
    }
}
