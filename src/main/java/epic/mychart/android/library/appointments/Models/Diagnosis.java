/*
 * Diagnosis is a small model holding a diagnosis name and object ID, filled either from XML child
 * elements by parseXml or from a Parcel. The Parcel constructor reads the two strings in the same
 * order writeToParcel writes them, and toString returns just the name.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is used as an object model for diagnosis
 *
 */
public class Diagnosis implements IParcelable
{
    private String name;
    private String objectId;

    public static final Creator<Diagnosis> CREATOR = new Creator<Diagnosis>() {
        @Override
        public Diagnosis createFromParcel(Parcel source) {
            return new Diagnosis(source);
        }

        @Override
        public Diagnosis[] newArray(int size) {
            return new Diagnosis[size];
        }
    };

    /**
     * Instantiates a new Diagnosis object.
     */
    public Diagnosis() { }

    /**
     * Instantiates a new Diagnosis object from a Parcel.
     */
    public Diagnosis(Parcel in)
    {
        // The read order must match writeToParcel: name first, then objectId. Swapping them would
        // mix up the two fields.
        this.name = in.readString();
        this.objectId = in.readString();
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString()
    {
        // Returns the raw name, which is null when none was parsed or set.
        return name;
    }

    /**
     * Writes this Diagnosis out to a parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(this.name);
        parcel.writeString(this.objectId);
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        // Skips the diagnosis's own start tag, then reads children until endTag closes the
        // element.
        int eventType = xpp.next();
        while (XmlUtil.isInElement(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtil.getLocalName(xpp);
                // Names match without regard to case, and unknown elements are passed over.
                if(name.equalsIgnoreCase("Name"))
                {
                    setName(xpp.nextText());
                }
                else if(name.equalsIgnoreCase("ObjectID"))
                {
                    setObjectId(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }
}
