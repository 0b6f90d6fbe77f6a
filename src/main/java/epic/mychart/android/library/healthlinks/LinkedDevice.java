/*
 * Describes one linked device by its id, name, info text and the health platform it syncs from.
 * Instances are filled from XML by parseXml or moved between components as a Parcelable, and two
 * instances count as equal whenever their ids match.
 */
package epic.mychart.android.library.healthlinks;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LinkedDevice implements IParcelable
{
    /**
     * These defaults stay for any tag missing from the parsed XML, leaving empty strings and
     * UNKNOWN as the platform.
     */
    private String id = "";
    private String name = "";
    private String info = "";
    private FlowsheetReadingExternalSource platform = FlowsheetReadingExternalSource.UNKNOWN;

    public LinkedDevice()
    {

    }

    public LinkedDevice(Parcel in)
    {
        // The read order id, name, info, platform must match writeToParcel.
        id = in.readString();
        name = in.readString();
        info = in.readString();
        platform = FlowsheetReadingExternalSource.getExternalSource(in.readInt());
    }

    public String getId()
    {
        return id;
    }

    String getName()
    {
        return name;
    }

    String getInfo()
    {
        return info;
    }

    /**
     * Whether the device syncs from an Android health app (Google Fit or Health Connect).
     */
    boolean isAndroid()
    {
        return platform == FlowsheetReadingExternalSource.GOOGLE_FIT || platform == FlowsheetReadingExternalSource.HEALTH_CONNECT;
    }

    /**
     * Always true, whatever the parsed data says.
     */
    public boolean isLinked()
    {
        return true;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and hashCode use only id, so devices with the same id but a different name,
        // info or platform count as one, for example as HashSet entries.
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof LinkedDevice))
        {
            return false;
        }

        return ((LinkedDevice)o).getId().equals(getId());
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order id, name, info, platform must match the Parcel constructor; platform
        // goes out as its int value and comes back through getExternalSource.
        out.writeString(id);
        out.writeString(name);
        out.writeString(info);
        out.writeInt(platform.getValue());
    }

    @Override
    public void parseXml(final XmlPullParser parser, String rootElementName) throws IOException, XmlPullParserException
    {
        // Loops until the parser leaves rootElementName, reading the four known tags and ignoring
        // all others.
        int event;
        do
        {
            event = parser.next(); // Get the next event type
            if (event == XmlPullParser.START_TAG)
            {
                String tag = TextUtils2.cleanString(XmlUtil.getLocalName(parser));
                switch (tag)
                {
                    case "id":
                        id = parser.nextText();
                        break;
                    case "name":
                        name = parser.nextText();
                        break;
                    case "info":
                        info = parser.nextText();
                        break;
                    case "deviceplatform":
                        // Platform text that is not an integer becomes -1 before the lookup.
                        platform = FlowsheetReadingExternalSource.getExternalSource(TextUtils2.parseIntOrDefault(parser.nextText(), -1));
                        break;
                }
            }
        } while (XmlUtil.isInElement(parser, event, rootElementName)); // Step to the next event until we escape the target root element
    }

    /**
     * Used by the platform to rebuild a device from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<LinkedDevice> CREATOR = new Parcelable.Creator<LinkedDevice>()
    {
        public LinkedDevice createFromParcel(Parcel in)
        {
            return new LinkedDevice(in);
        }

        public LinkedDevice[] newArray(int size)
        {
            return new LinkedDevice[size];
        }
    };
}
