package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the patient's notification email address and phone number, parsed from XML and passed
 * between components as a Parcelable.
 */
public class GetPatientPreferencesResponse implements IParcelable
{
    ///////////////////////////////////////////
    // Parcelable Support
    ///////////////////////////////////////////
    public static final Parcelable.Creator<GetPatientPreferencesResponse> CREATOR = new Parcelable.Creator<GetPatientPreferencesResponse>() {
        public GetPatientPreferencesResponse createFromParcel(Parcel in)
        {
            return new GetPatientPreferencesResponse(in);
        }

        public GetPatientPreferencesResponse[] newArray(int size)
        {
            return new GetPatientPreferencesResponse[size];
        }
    };

    /**
     * IParcelable support constructor
     *
     * @param in The Parcel to read from
     */
    public GetPatientPreferencesResponse(Parcel in)
    {
        // The read order must match writeToParcel: email first, then phone.
        emailAddress = in.readString();
        phoneNumber = in.readString();
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshalled representation
     *
     * @return a bitmask indicating the set of special object types
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel
     *
     * @param dest  The Parcel in which the object should be written
     * @param flags Additional flags about how the object should be written.  May be 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(emailAddress);
        dest.writeString(phoneNumber);
    }
    ///////////////////////////////////////////////////////////////////
    // End of IParcelable support
    ///////////////////////////////////////////////////////////////////

    private String emailAddress;

    public String getEmailAddress()
    {
        return this.emailAddress;
    }

    private String phoneNumber;

    public String getPhoneNumber()
    {
        return this.phoneNumber;
    }

    ///////////////////////////////////////////////////////////////////
    // Construct/Parse Object
    ///////////////////////////////////////////////////////////////////

    public GetPatientPreferencesResponse()
    {

    }

    /**
     * Parse the XML into this object
     *
     * @param xpp          the xml pull parser pointing to the current GetPatientPreferencesResponse element
     * @param sElementName the element name (for endElement)
     */
    @Override
    public void parseXml(XmlPullParser xpp, String sElementName) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        String elementName;

        // Stops at the end tag of sElementName. Unrecognised child elements are skipped.
        while (XmlUtil.isInElement(xpp, eventType, sElementName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                elementName = TextUtils2.cleanString(XmlUtil.getLocalName(xpp));

                if (elementName.equals("emailaddress"))
                {
                    // The text is stored untrimmed. An empty element yields "", while a missing
                    // element leaves the field null.
                    emailAddress = xpp.nextText();
                }
                else if (elementName.equals("phonenumber"))
                {
                    phoneNumber = xpp.nextText();
                }
            }

            eventType = xpp.next();
        }
    }
}
