package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The object representation of an account, its service area, and its associated patient name
 */
public class Account implements IParcelable
{
    /**
     * Rebuilds accounts from a Parcel with the constructor that reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>()
    {
        public Account createFromParcel(Parcel in)
        {
            return new Account(in);
        }

        public Account[] newArray(int size)
        {
            return new Account[size];
        }
    };

    private String accountId;
    private String patientName;
    private String serviceAreaId;
    private String serviceAreaName;

    /**
     * Must read in the same order as writeToParcel: id, patient name, service area id, service
     * area name.
     */
    public Account(Parcel src)
    {
        accountId = src.readString();
        patientName = src.readString();
        serviceAreaId = src.readString();
        serviceAreaName = src.readString();
    }

    public Account() { }

    /**
     * Sets the account id
     * @param accountId The new account id
     */
    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    /**
     * Sets the patient name
     * @param patientName The new patient name
     */
    public void setPatientName(String patientName)
    {
        this.patientName = patientName;
    }

    /**
     * Sets the id of the service area related to this Account
     * @param serviceAreaId The new service area id
     */
    public void setServiceAreaId(String serviceAreaId)
    {
        this.serviceAreaId = serviceAreaId;
    }

    /**
     * Sets the name of the service area related to this Account
     * @param serviceAreaName The new service area name
     */
    public void setServiceAreaName(String serviceAreaName)
    {
        this.serviceAreaName = serviceAreaName;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Provide a string representation of the account id
     * @return The account id
     */
    @Override
    public String toString()
    {
        // Returns only the account id, which may be null if no id was parsed or set.
        return this.accountId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(accountId);
        dest.writeString(patientName);
        dest.writeString(serviceAreaId);
        dest.writeString(serviceAreaName);
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        // The parser must already sit on this element's start tag. Reading stops at the end tag
        // named by endTag.
        int eventType = xpp.next();
        //Have already located the start tag, so continue until we get to the corresponding end tag.
        while (XmlUtil.isInElement(xpp, eventType, endTag))
        {
            // Only start parsing a record if the start tag has been reached.
            if (eventType == XmlPullParser.START_TAG)
            {
                // Tag names are lower-cased with Locale.US so matching ignores case and does not
                // depend on the device locale.
                String tagName = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);

                //Set the value of the appropriate field.
                if (tagName.equals("patientname"))
                {
                    this.setPatientName(xpp.nextText());
                }
                else if (tagName.equals("id"))
                {
                    this.setAccountId(xpp.nextText());
                }
                else if (tagName.equals("serviceareaname"))
                {
                    this.setServiceAreaName(xpp.nextText());
                }
                else if (tagName.equals("serviceareaid"))
                {
                    this.setServiceAreaId(xpp.nextText());
                }
            }
            // Unknown child tags are skipped one event at a time. Their nested elements are walked
            // through but not read.
            eventType = xpp.next();
        }
    }
}
