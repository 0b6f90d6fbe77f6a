package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response to an add-device request: the status code the server returned and, when one was issued,
 * the authentication token. Fills itself from XML through z and travels between components as a
 * Parcelable.
 */
public class AddDeviceResponse implements IParcelable
{
    public enum Status
    {
        //Common Status
        UNKNOWN(0),

        //Login Status
        AUTHENTICATION_SUCCEEDED(1),
        AUTHENTICATION_FAILED(2),
        PASSWORD_EXPIRED(3),
        ACCOUNT_DEACTIVATED(4),
        ACCOUNT_DOES_NOT_EXIST(5),
        ACCOUNT_EXPIRED(6),
        UNAUTHORIZED_WEBSITE(7),
        NON_HOME_ACCESS(8),
        RE_HOME_OR_MERGE_IN_PROGRESS(9),
        POINTER_MISMATCH(14),
        proxy_ONLY(15),
        MAX_ATTEMPTS_EXCEEDED(16),
        APP_VERSION_TOO_LOW(60),

        //Add Device Status
        ADD_DEVICE_SUCCEEDED(300),
        ADD_DEVICE_FAILED(301),
        INVALID_INPUT(302),
        USER_MISMATCH(303);

        Status(int status)
        {
            _status = status;
        }

        private final int _status;

        public int getStatus()
        {
            return _status;
        }

        /**
         * Linear search over the constants. Any code with no matching constant, such as 10 to 13
         * or 17, maps to UNKNOWN rather than throwing.
         */
        public static Status toStatus(int status)
        {
            for (Status st : values())
            {
                if (st.getStatus() == status)
                {
                    return st;
                }
            }
            return UNKNOWN;
        }
    }

    public String getAuthenticationToken()
    {
        return _authenticationToken;
    }

    private String _authenticationToken;

    public Status getStatus()
    {
        return _status;
    }

    private Status _status;

    ///////////////////////////////////////////
    // Parcelable Support
    ///////////////////////////////////////////
    public static final Parcelable.Creator<AddDeviceResponse> CREATOR = new Parcelable.Creator<AddDeviceResponse>() {

        public AddDeviceResponse createFromParcel(Parcel in)
        {
            return new AddDeviceResponse(in);
        }

        public AddDeviceResponse[] newArray(int size)
        {
            return new AddDeviceResponse[size];
        }
    };

    /**
     * IParcelable support constructor
     * @param in The Parcel to read from
     */
    public AddDeviceResponse(Parcel in)
    {
        // Fields must be read in the same order writeToParcel writes them: token first, then the
        // status code.
        _authenticationToken = in.readString();
        _status = Status.toStatus(in.readInt());
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshalled representation
     * @return a bitmask indicating the set of special object types
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel
     * @param dest The Parcel in which the object should be written
     * @param flags Additional flags about how the object should be written.  May be 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_authenticationToken);
        // Throws if the status was never set, for example on an instance built with the no-arg
        // constructor and never parsed.
        dest.writeInt(_status.getStatus());
    }
    ///////////////////////////////////////////////////////////////////
    // End of IParcelable support
    ///////////////////////////////////////////////////////////////////

    public AddDeviceResponse() {}

    public void setAuthenticationToken(String authenticationToken)
    {
        _authenticationToken = authenticationToken;
    }

    public void setStatus(Status status)
    {
        _status = status;
    }

    /**
     * Parse the XML into this object
     *
     * @param xpp            the xml pull parser pointing to the current epic.mychart.android.library.accountsettings.AddDeviceResponse element
     * @param sElementName   the element name (for endElement)
     */
    @Override
    public void parseXml(XmlPullParser xpp, String sElementName) throws IOException, XmlPullParserException
    {
        // Advances past the opening tag of sElementName, so the loop starts on the first child
        // event.
        int eventType = xpp.next();
        String elementName;
        String text;

        while (XmlUtil.isInElement(xpp, eventType, sElementName))
        {
            // Names are compared lowercased with Locale.US, so "AuthenticationToken" and
            // "authenticationtoken" both match regardless of the device locale.
            elementName = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);

            if (elementName.equals("authenticationtoken"))
            {
                text = xpp.nextText();
                // A missing or empty token becomes "" so callers never see null from this path.
                if (TextUtils2.isEmpty(text)) text = "";
                setAuthenticationToken(text);
            }
            else if (elementName.equals("status"))
            {
                // Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
                // that exception propagates out of z.
                setStatus(Status.toStatus(Integer.parseInt(xpp.nextText())));
            }

            eventType = xpp.next();
        }
    }
}
