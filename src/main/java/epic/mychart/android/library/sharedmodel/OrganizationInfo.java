package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.images.CacheableImage;
import epic.mychart.android.library.images.ImageCache;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents an Organization in MyChart.
 */
public class OrganizationInfo implements IParcelable, CacheableImage, IOrganizationInfo {

    @SerializedName("OrganizationID")
    private String _organizationID = "";

    @SerializedName("OrganizationName")
    private String _organizationName = "";

    @SerializedName("LogoUrl")
    private String _imageUrl = "";

    @SerializedName("IsExternal")
    private boolean _external;

    private CommunityUtil.CommunityLinkStatus linkStatus = CommunityUtil.CommunityLinkStatus.Blank;
    private PEOrganizationInfo.OrganizationLinkType linkType = PEOrganizationInfo.OrganizationLinkType.Undefined;
    private Date refreshDate;

    public OrganizationInfo() {

    }

    /**
     * Constructs an empty OrganizationInfo object with an external value
     */
    public OrganizationInfo(boolean external) {
        _external = external;
    }

    public OrganizationInfo(IOrganizationInfo org) {
        _organizationID = org.getOrganizationID();
        _organizationName = org.getOrganizationName();
        linkStatus = CommunityUtil.CommunityLinkStatus.getEnum(org.getLinkStatus());
        _imageUrl = org.getLogoUrl();
        _external = org.isExternal();
        linkType = PEOrganizationInfo.OrganizationLinkType.getEnum(org.getOrganizationLinkType());
        refreshDate = org.getLastRefreshDate();
    }

    /**
     * Constructs an OrganizationInfo object with a specified organization ID, organization name, and external value
     */
    public OrganizationInfo(String organizationId, String organizationName, boolean isExternal) {
        _organizationID = organizationId;
        _organizationName = organizationName;
        _external = isExternal;
    }

    /**
     * Constructs a OrganizationInfo object from a string.
     *
     * @param serialized An organization string that represents a OrganizationInfo object.
     */
    public OrganizationInfo(String serialized) {
        if (serialized == null) {
            return;
        }
        // Splits on the caret with limit -1 so trailing empty fields are kept; "A^B^1^" yields
        // four parts with an empty logo URL, and any other count leaves every field at its
        // default.
        String[] parts = serialized.split("\\^", -1);
        if (parts.length == 4) {
            _organizationID = parts[0];
            _organizationName = parts[1];
            // The third field must be an integer or this throws NumberFormatException.
            linkStatus = CommunityUtil.CommunityLinkStatus.getEnum(Integer.parseInt(parts[2]));
            _imageUrl = parts[3];
            // Only the caret-separated form marks the organization as external.
            _external = true;
        }
    }

    /**
     * Constructs a OrganizationInfo object with the given parcel parameter.
     *
     * @param data OrganizationInfo object represented by a Parcel.
     */
    public OrganizationInfo(Parcel data) {
        // Read order must match writeToParcel exactly: ID, name, external flag, logo URL, link
        // status, link type, refresh millis.
        boolean[] boolArr = new boolean[1];

        _organizationID = data.readString();
        _organizationName = data.readString();
        data.readBooleanArray(boolArr);

        _external = boolArr[0];
        _imageUrl = data.readString();
        linkStatus = CommunityUtil.CommunityLinkStatus.getEnum(data.readInt());
        setLinkType(data.readInt());
        // -1 is the sentinel written for a null refresh date, so a date at exactly -1 ms would
        // come back as null.
        long refreshDateMillis = data.readLong();
        if (refreshDateMillis != -1) {
            refreshDate = new Date(refreshDateMillis);
        }
    }

    /**
     * @return Returns the last date this org was refreshed
     */
    public Date getRefreshDate() {
        return refreshDate;
    }

    /**
     * Sets the logo image URL.
     *
     * @param logoUrl The logo URL.
     */
    public void setLogoUrl(String logoUrl) {
        _imageUrl = logoUrl;
    }

    /**
     * Sets the external value.
     *
     * @param external External value.
     */
    public void setExternal(String external) {
        // Boolean.valueOf treats only "true" (any case) as true; null or any other text gives
        // false.
        _external = Boolean.valueOf(external);
    }

    /**
     * Gets the key for looking up the image in the ImageCache used for CacheableImage.
     *
     * @return Image key
     */
    @Override
    public String getImageKey() {
        return _imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sets the external value.
     *
     * @param external External value.
     */
    public void setExternal(boolean external) {
        _external = external;
    }

    /**
     * @see CacheableImage#getCacheKey()
     */
    @Override
    public String getCacheKey() {
        // The cache key comes from the logo URL, so organizations sharing a logo share a cache
        // entry.
        return ImageCache.getOrgKey(getImageKey());
    }

    @Override
    public String getLogoUrl() {
        return _imageUrl;
    }

    @Override
    public Date getLastRefreshDate() {
        // Always returns null, even when refreshDate is set; use getRefreshDate for the stored
        // value.
        return null;
    }

    /**
     * Returns the link status.
     *
     * @return link status.
     */
    @Override
    public int getLinkStatus() {
        return linkStatus.getValue();
    }

    @Override
    public byte[] getPayerLogoData() {
        return null;
    }

    @Override
    public String getPayerName() {
        return null;
    }

    /**
     * @return The organization ID.
     */
    @Override
    public String getOrganizationID() {
        return _organizationID;
    }

    /**
     * @return the type of org for linking purposes
     */
    @Override
    public int getOrganizationLinkType() {
        // linkType may be null if getEnum returned null, so the default is restored here before
        // reading its value.
        if (linkType == null) {
            linkType = PEOrganizationInfo.OrganizationLinkType.Undefined; //Set to default
        }
        return linkType.getValue();
    }

    /**
     * @return The organization name.
     */
    @Override
    public String getOrganizationName() {
        return _organizationName;
    }

    public void setRefreshDate(Date date) {
        refreshDate = date;
    }

    /**
     * @return External value.
     */
    @Override
    public boolean isExternal() {
        return _external;
    }

    /**
     * Sets the organization id.
     *
     * @param organizationID id.
     */
    public void setOrganizationID(String organizationID) {
        _organizationID = organizationID;
    }

    public void setLinkType(int type) {
        linkType = PEOrganizationInfo.OrganizationLinkType.getEnum(type);
    }

    /**
     * Sets the organization name.
     *
     * @param organizationName Organization name
     */
    public void setOrganizationName(String organizationName) {
        _organizationName = organizationName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a one-element array to match the readBooleanArray call in the Parcel
        // constructor.
        boolean[] boolArr = {_external};

        dest.writeString(_organizationID);
        dest.writeString(_organizationName);
        dest.writeBooleanArray(boolArr);
        dest.writeString(_imageUrl);

        // A null link status is written as Blank so the reader always finds an int in this slot.
        if (linkStatus != null) {
            dest.writeInt(linkStatus.getValue());
        } else {
            dest.writeInt(CommunityUtil.CommunityLinkStatus.Blank.getValue());
        }

        // Like linkStatus, a null linkType is written as its default (Undefined) when
        // parceling.
        dest.writeInt(linkType != null ? linkType.getValue() : PEOrganizationInfo.OrganizationLinkType.Undefined.getValue());
        // A null date is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(refreshDate == null ? -1 : refreshDate.getTime());
    }

    public static final Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException {
        int event = parser.next();

        while (XmlUtil.isInElement(parser, event, startTag)) {
            if (event == XmlPullParser.START_TAG) {
                // Tag names are matched in lower case after cleanString, so the cases below must
                // stay lower case.
                String tag = TextUtils2.cleanString(XmlUtil.getLocalName(parser));
                switch (tag) {
                    case "organizationid":
                        setOrganizationID(parser.nextText());
                        break;
                    case "organizationname":
                        setOrganizationName(parser.nextText());
                        break;
                    case "logourl":
                        setLogoUrl(parser.nextText());
                        break;
                    case "isexternal":
                        setExternal(parser.nextText());
                        break;
                    case "lastrefreshdate":
                        setRefreshDate(DateUtil.parseDate(parser.nextText()));
                        break;
                    case "organizationlinktype":
                        // A missing or non-numeric link type falls back to type 0 instead of
                        // aborting the parse.
                        try{
                            setLinkType(Integer.parseInt(parser.nextText()));
                        }catch(Exception ex){
                            setLinkType(0);
                        }
                        break;
                }
            }
            // Advancing after nextText is what moves past the element just read; unknown tags are
            // skipped this way.
            event = parser.next();
        }
    }

    public String getOrganizationLogoUrl() {
        return getLogoUrl();
    }
}
