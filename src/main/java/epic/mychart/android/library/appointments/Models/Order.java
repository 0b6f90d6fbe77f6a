/*
 * Order is a model for an order, holding its name, object ID, code type, procedure code and type
 * as plain strings. It is filled from XML child elements by parseXml or rebuilt from a Parcel. The
 * Parcel constructor and writeToParcel share one fixed field order, so a change to either must be
 * made to both.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is used as an object model for Order
 *
 */
public class Order implements IParcelable
{
    private String name;
    private String objectId;
    private String codeType;
    private String procedureCode;
    private String type;

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * Instantiates a new Order object.
     */
    public Order() { }

    /**
     * Instantiates a new Order object from a Parcel.
     */
    public Order(Parcel in)
    {
        // These five reads must follow the exact order of writeToParcel; a mismatch would put each
        // string into the wrong field.
        this.name = in.readString();
        this.objectId = in.readString();
        this.codeType = in.readString();
        this.procedureCode = in.readString();
        this.type = in.readString();
    }

    public void setCodeType(String codeType)
    {
        this.codeType = codeType;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setProcedureCode(String procedureCode)
    {
        this.procedureCode = procedureCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Writes this Order out to a parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Null fields are written as null strings and read back as null.
        parcel.writeString(this.name);
        parcel.writeString(this.objectId);
        parcel.writeString(this.codeType);
        parcel.writeString(this.procedureCode);
        parcel.writeString(this.type);
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        // The first next() moves past the order's own start tag; the loop then ends when XmlUtil
        // reports endTag closing.
        int eventType = xpp.next();
        while (XmlUtil.isInElement(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtil.getLocalName(xpp);
                // Each match ignores case, so "objectid" and "ObjectID" both set the object ID;
                // unrecognized tags are skipped and a repeated tag overwrites the earlier value.
                if (name.equalsIgnoreCase("Name"))
                {
                    setName(xpp.nextText());
                }
                else if (name.equalsIgnoreCase("ObjectID"))
                {
                    setObjectId(xpp.nextText());
                }
                else if (name.equalsIgnoreCase("CodeType"))
                {
                    setCodeType(xpp.nextText());
                }
                else if (name.equalsIgnoreCase("ProcedureCode"))
                {
                    setProcedureCode(xpp.nextText());
                }
                else if (name.equalsIgnoreCase("Type"))
                {
                    setType(xpp.nextText());
                }
            }
            // Moves to the next event; after nextText the parser rests on the child's end tag, so
            // this step continues with the next sibling.
            eventType = xpp.next();
        }
    }
}
