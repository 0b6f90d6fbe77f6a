/*
 * Holds three text values parsed from an XML element and passes them between components as a
 * Parcelable. parseXml reads the pcpgeneral, name and value children. The Parcel constructor reads
 * the strings back in the order writeToParcel writes them.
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
 * A class representing an PcpType.
 */
public class PcpType implements IParcelable
{
    /**
     * All three start as empty strings, so a missing child element leaves "" rather than null.
     */
    private String pcpGeneral = "";
    private String name = "";
    private String value = "";


    public String getValue()
    {
        return value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public PcpType()
    {
        // Default constructor
    }

    /**
     * Order must match writeToParcel: pcpGeneral, then name, then value.
     */
    public PcpType(Parcel in)
    {
        pcpGeneral = in.readString();
        name = in.readString();
        value = in.readString();
    }

    public String getName()
    {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(pcpGeneral);
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<PcpType> CREATOR
            = new Parcelable.Creator<PcpType>() {
        @Override
        public PcpType createFromParcel(Parcel in) {
            return new PcpType(in);
        }

        @Override
        public PcpType[] newArray(int size) {
            return new PcpType[size];
        }
    };

    /**
     * Consumes events until DictionaryCache.isInElement reports the end of parentElement, acting
     * only on start tags. Each local name passes through StringValidator.cleanString and is
     * compared with lowercase names, and other children are skipped. Because nextText leaves the
     * parser on the child's end tag, the next call moves on to the following sibling.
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
                    if (localName.equals("pcpgeneral"))
                    {
                        pcpGeneral = xpp.nextText();
                    }
                    else if (localName.equals("name"))
                    {
                        name = xpp.nextText();
                    }
                    else if (localName.equals("value"))
                    {
                        value = xpp.nextText();
                    }
                    break;
            }
            eventType = xpp.next();
        }
    }
}
