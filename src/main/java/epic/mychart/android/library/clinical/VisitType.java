/*
 * Holds an id, a name and an index read as text from XML child elements and passes them between
 * components as a Parcelable. parseXml fills the fields, and the Parcel constructor reads the
 * three strings in the order writeToParcel writes them.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DictionaryCache;
import epic.mychart.android.library.utilities.StringValidator;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing a VisitType.
 */
public class VisitType implements IParcelable
{
    /**
     * Each starts as an empty string, so a missing child element leaves "" rather than null.
     */
    private String id = "";
    private String name = "";
    private String index = "";

    @Override
    public int describeContents()
    {
        return 0;
    }

    public VisitType()
    {
        // Default constructor
    }

    /**
     * Order must match writeToParcel: id, then name, then index.
     */
    public VisitType(Parcel in)
    {
        id = in.readString();
        name = in.readString();
        index = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(index);
    }

    public static final Parcelable.Creator<VisitType> CREATOR
            = new Parcelable.Creator<VisitType>() {
        @Override
        public VisitType createFromParcel(Parcel in) {
            return new VisitType(in);
        }

        @Override
        public VisitType[] newArray(int size) {
            return new VisitType[size];
        }
    };

    /**
     * Consumes events until the end of parentElement and acts only on start tags. The cleaned
     * local name is compared with "id", "name" and "index", and nextText leaves the parser on that
     * child's end tag before the loop advances.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String parentElement) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        while (DictionaryCache.isInElement(xpp, eventType, parentElement))
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    String localName = StringValidator.cleanString(DictionaryCache.getLocalName(xpp));
                    if (localName.equals("id"))
                    {
                        id = xpp.nextText();
                    }
                    else if (localName.equals("name"))
                    {
                        name = xpp.nextText();
                    }
                    else if (localName.equals("index"))
                    {
                        index = xpp.nextText();
                    }
                    break;
            }
            eventType = xpp.next();
        }
    }
}
