/*
 * Holds a link description parsed from XML (URL, launch mode, allowed domain list, app store URL
 * and a WebRTC flag) and carries it between components as a Parcelable. parseXml fills the fields
 * from child elements of the given tag. The parcel constructor and writeToParcel must keep the
 * same field order: url, launch mode as an int, string list, app store URL, and the flag as an
 * int. Only url has a getter here.
 */
package epic.mychart.android.library.springboard;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetExtensibleLinkResponse implements IParcelable
{
    /**
     * Maps numeric codes to modes; getEnum falls back to External for any unrecognized code, e.g.
     * 7 gives External while 3 gives Popup.
     */
    static enum LaunchMode
    {
        Internal (1),
        External (2),
        Popup (3);

        int mValue;
        LaunchMode (int value)
        {
            mValue = value;
        }

        static LaunchMode getEnum (int value)
        {
            for (LaunchMode val : LaunchMode.values())
            {
                if (val.getValue() == value)
                    return val;
            }
            return External;
        }

        int getValue()
        {
            return mValue;
        }
    }

    private String url;
    private LaunchMode launchMode;
    /**
     * Raw list of strings filled from either the whitelisteddomains or the allowedhosts element;
     * whichever appears later replaces the earlier list.
     */
    private List whitelistedDomains;
    private String appStoreUrl;
    private boolean isWebRtc;

    public String getUrl() {
        return url;
    }

    public GetExtensibleLinkResponse(){}

    public GetExtensibleLinkResponse(Parcel p)
    {
        url = p.readString();
        int launchModeValue = p.readInt();
        launchMode = LaunchMode.getEnum(launchModeValue);
        // readStringList fills an existing list, so the list is created before reading.
        whitelistedDomains = new ArrayList<>();
        p.readStringList(whitelistedDomains);
        appStoreUrl = p.readString();
        // The flag travels as an int, 1 for true and 0 for false, matching writeToParcel.
        isWebRtc = (p.readInt()) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(url);
        // launchMode is null unless it was parsed or read from a parcel; it is then written as
        // External, the same value that unknown values map to.
        p.writeInt(launchMode != null ? launchMode.getValue() : LaunchMode.External.getValue());
        p.writeStringList(whitelistedDomains);
        p.writeString(appStoreUrl);
        p.writeInt(isWebRtc ? 1 : 0);
    }

    @Override
    public void parseXml(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        int event = parser.getEventType();
        // Walks events until the parser leaves the tagName element; child names are compared with
        // the lower-case forms below after cleanString.
        while (XmlUtil.isInElement(parser, event, tagName))
        {
            if (event == XmlPullParser.START_TAG)
            {
                String name = TextUtils2.cleanString(XmlUtil.getLocalName(parser));
                if (name.equals("url"))
                    url = parser.nextText().trim();
                else if (name.equals("launchmode"))
                {
                    String launchModeString = parser.nextText().trim();
                    // Empty text leaves launchMode unchanged; non-numeric text makes
                    // Integer.valueOf throw NumberFormatException, and "3" gives Popup.
                    if (!launchModeString.isEmpty())
                        launchMode = LaunchMode.getEnum(Integer.valueOf(launchModeString));
                }
                else if (name.equals("whitelisteddomains"))
                {
                    whitelistedDomains = new ArrayList<>();
                    XmlUtil.readStringList(parser, event, whitelistedDomains, "whitelistedDomains");
                }
                else if (name.equals("allowedhosts"))
                {
                    whitelistedDomains = new ArrayList<>();
                    XmlUtil.readStringList(parser, event, whitelistedDomains, "allowedhosts");
                }
                else if (name.equals("appstoreurl"))
                    appStoreUrl = parser.nextText().trim();
                else if (name.equals("iswebrtc"))
                    isWebRtc = Boolean.parseBoolean(parser.nextText());
            }
            // The parser advances once per loop, and nextText has already moved it to the matching
            // end tag.
            event = parser.next();
        }
    }

    /**
     * Rebuilds instances through the parcel constructor, so the read order must keep matching
     * writeToParcel.
     */
    public static final Parcelable.Creator<GetExtensibleLinkResponse> CREATOR = new Parcelable.Creator<GetExtensibleLinkResponse>() {

        @Override
        public GetExtensibleLinkResponse createFromParcel(Parcel source) {
            return new GetExtensibleLinkResponse(source);
        }

        @Override
        public GetExtensibleLinkResponse[] newArray(int size) {
            return new GetExtensibleLinkResponse[size];
        }
    };
}
