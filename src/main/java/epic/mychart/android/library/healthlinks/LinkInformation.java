/*
 * Holds two flags saying whether the device and the patient are linked, filled from an XML
 * response by parseXml or carried between components as a Parcelable.
 */
package epic.mychart.android.library.healthlinks;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LinkInformation implements IParcelable
{
    private boolean deviceLinked;
    private boolean patientLinked;

    public LinkInformation(Parcel in)
    {
        // Reads both flags as one boolean array in the order device then patient, matching
        // writeToParcel; changing one side alone swaps or breaks the values.
        boolean[] data = new boolean[2];
        in.readBooleanArray(data);
        deviceLinked = data[0];
        patientLinked = data[1];
    }

    public LinkInformation()
    {

    }

    public boolean isDeviceLinked()
    {
        return deviceLinked;
    }

    public boolean isPatientLinked()
    {
        return patientLinked;
    }

    public void setDeviceLinked(boolean linked)
    {
        deviceLinked = linked;
    }

    public void setPatientLinked(boolean linked)
    {
        patientLinked = linked;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeBooleanArray(new boolean[]{deviceLinked, patientLinked});
    }

    @Override
    public void parseXml(final XmlPullParser parser, String rootElementName) throws IOException, XmlPullParserException
    {
        // Steps through events until the parser leaves rootElementName, reading only the
        // isdevicelinked and ispatientlinked tags and ignoring others. A missing tag leaves its
        // flag unchanged, false on a new instance, and Boolean.parseBoolean turns any text other
        // than a case-insensitive true into false.
        int event;
        do
        {
            event = parser.next(); // Get the next event type
            if (event == XmlPullParser.START_TAG)
            {
                String tag = TextUtils2.cleanString(XmlUtil.getLocalName(parser));
                switch (tag)
                {
                    case "isdevicelinked":
                        deviceLinked = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "ispatientlinked":
                        patientLinked = Boolean.parseBoolean(parser.nextText());
                        break;
                }
            }
        } while (XmlUtil.isInElement(parser, event, rootElementName)); // Step to the next event until we escape the target root element
    }

    /**
     * Lets the platform rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<LinkInformation> CREATOR = new Parcelable.Creator<LinkInformation>()
    {
        public LinkInformation createFromParcel(Parcel in)
        {
            return new LinkInformation(in);
        }

        public LinkInformation[] newArray(int size)
        {
            return new LinkInformation[size];
        }
    };
}
