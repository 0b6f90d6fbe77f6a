package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class to represent a cancel reason
 */
public class CancelReason implements IParcelable {
    /**
     * The name of this cancel reason
     */
    private String name;

    /**
     * The identifier for this cancel reason
     */
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Sets the name of this cancel reason
     * @param name The name of this cancel reason
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Gets the name for this cancel reason
     * @return The name for this cancel reason
     */
    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        // This can return null if no name was parsed or set, since the name has no default.
        return getName();
    }

    /**
     * Writes this object's data to a parcel
     * @param dest The parcel to write to
     * @param flags Indicator of how to write the data
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order is name, then object id. The Parcel constructor reads in the same order.
        dest.writeString(getName());
        dest.writeString(getObjectId());
    }

    /**
     * Takes in a parcel and creates a CancelReason from its data
     */
    public static final Parcelable.Creator<CancelReason> CREATOR = new Parcelable.Creator<CancelReason>() {
        /**
         * Creates a CancelReason from a given Parcel
         * @param src The parcel to get data from
         * @return A CancelReason that was unparcelled
         */
        public CancelReason createFromParcel(Parcel src) {
            return new CancelReason(src);
        }

        /**
         * Creates an array of CancelReasons
         * @param size The size of the array to create
         * @return An array of CancelReasons of the given size
         */
        public CancelReason[] newArray(int size) {
            return new CancelReason[size];
        }
    };

    /**
     * Creates a new CancelReason using data from the given Parcel
     * @param source the parcel to read data from
     */
    public CancelReason(Parcel source)
    {
        setName(source.readString());
        setObjectId(source.readString());
    }

    /**
     * Creates a new blank CancelReason
     */
    public CancelReason(){}

    /**
     * Parses data for this object from the given XmlPullParser
     * @param parser The parser to read from
     * @param elementName The name of the element that this object is in currently
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        int event = parser.next();
        while(XmlUtil.isInElement(parser, event, elementName))
        {
            if (event == XmlPullParser.START_TAG)
            {
                String tagName = XmlUtil.getLocalName(parser);
                // Tag matching ignores case, so "Name" and "name" both set the name. Unknown tags
                // are skipped.
                if (tagName.equalsIgnoreCase("Name"))
                {
                    setName(parser.nextText());
                }
                else if (tagName.equalsIgnoreCase("ObjectID"))
                {
                    setObjectId(parser.nextText());
                }
            }
            // Advancing here also passes over the children of unrecognised elements until the
            // closing tag of elementName.
            event = parser.next();
        }
    }
}
