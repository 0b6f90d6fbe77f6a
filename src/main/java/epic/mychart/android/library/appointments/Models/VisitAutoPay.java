/*
 * Carries two flags, eligibility and sign-up status, parsed from XML tags or carried through a
 * Parcel. The setters are private, so after construction the flags change only through parseXml.
 * Both Parcel methods pack the flags into one two-element boolean array, with index 0 for eligible
 * and index 1 for signedUp.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the member containing the eligibility as well as sign up status
 * of visit auto pay
 */

public class VisitAutoPay implements IParcelable
{

    /**
     * Rebuilds instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<VisitAutoPay> CREATOR = new Parcelable.Creator<VisitAutoPay>()
    {
        @Override
        public VisitAutoPay createFromParcel(Parcel source)
        {
            return new VisitAutoPay(source);
        }

        @Override
        public VisitAutoPay[] newArray(int size)
        {
            return new VisitAutoPay[size];
        }
    };
    private boolean eligible;
    private boolean signedUp;

    /**
     * Create a VisitAutoPay object from a Parcel
     *
     * @param source The Parcel representing the VisitAutoPay
     */
    public VisitAutoPay(Parcel source)
    {
        // The length must match the two-element array that writeToParcel writes; readBooleanArray
        // throws if the stored length differs.
        boolean[] boolArray = new boolean[2];
        source.readBooleanArray(boolArray);

        eligible = boolArray[0];
        signedUp = boolArray[1];
    }

    /**
     * Both flags start false until parseXml sets them.
     */
    public VisitAutoPay() {}

    private void setEligible(boolean eligible)
    {
        this.eligible = eligible;
    }

    private void setSignedUp(boolean signedUp)
    {
        this.signedUp = signedUp;
    }

    public boolean isEligible()
    {
        return eligible;
    }

    public boolean isSignedUp()
    {
        return signedUp;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        boolean[] boolArray = new boolean[2];
        boolArray[0] = eligible;
        boolArray[1] = signedUp;
        dest.writeBooleanArray(boolArray);
    }

    @Override
    public void parseXml(XmlPullParser parser, String encName) throws IOException, XmlPullParserException
    {
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, encName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Tag names are lowercased with Locale.US, so matching ignores case and is not
                // affected by the device locale; for example, SignedUp becomes signedup.
                String name = XmlUtil.getLocalName(parser).toLowerCase(Locale.US);
                switch (name)
                {
                    case "eligible":
                        // parseBoolean gives true only for "true" in any letter case, so empty or
                        // other text leaves the flag false.
                        setEligible(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "signedup":
                        setSignedUp(Boolean.parseBoolean(parser.nextText()));
                        break;
                }
            }
            eventType = parser.next();
        }
    }
}
