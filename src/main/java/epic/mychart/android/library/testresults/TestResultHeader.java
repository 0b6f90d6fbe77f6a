/*
 * Carries the summary of one test result (identifiers, status, preview fields, flags, result date
 * and organization) and is the base that TestResultDetail extends. parseXml fills it from XML by
 * matching child tags case-insensitively. writeToParcel and the Parcel constructor move it through
 * a Parcel in a fixed order, and a subclass writes and reads its own fields after that order. As a
 * provider image source it builds an image cache key from the preview provider id or, failing
 * that, from the preview photo URL.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.images.ImageCache;
import epic.mychart.android.library.images.ProviderImageSource;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestResultHeader implements IParcelable,ProviderImageSource
{
    //region Members
    private String objectId;
    private String name;
    private String dat;
    private String orderedBy;
    private String previewProviderId;
    private String status;
    /**
     * The preview fields are protected so that TestResultDetail can write and read them directly
     * in its own part of the Parcel.
     */
    protected String previewProviderPhotoUrl;
    private Date resultDate;
    private OrganizationInfo organization;
    private boolean hideDetails;
    private boolean isAbnormal;
    private boolean isResultTimeNull;
    private boolean read;
    private boolean hasPreviewProviderPhotoOnBlob;
    protected String previewName;
    protected String previewBody;

    /**
     * Rebuilds headers through the Parcel constructor.
     */
    public static final Parcelable.Creator<TestResultHeader> CREATOR = new Parcelable.Creator() {
        public TestResultHeader createFromParcel(Parcel in) {
            return new TestResultHeader(in);
        }

        public TestResultHeader[] newArray(int size) {
            return new TestResultHeader[size];
        }
    };
    //endregion

    //region Constructors
    public TestResultHeader()
    {
        // Starts with an empty OrganizationInfo, which parseXml fills in place when an
        // Organization element appears.
        organization = new OrganizationInfo();
    }

    public TestResultHeader(Parcel in)
    {
        // Size 5 must equal the length of the array written in writeToParcel.
        boolean[] parcelFlags = new boolean[5];
        // Reads in the same order writeToParcel writes: five strings, the flag array, the date as
        // a long, four strings, then the organization.
        objectId = in.readString();
        name = in.readString();
        dat = in.readString();
        orderedBy = in.readString();
        status = in.readString();
        in.readBooleanArray(parcelFlags);
        isAbnormal = parcelFlags[0];
        isResultTimeNull = parcelFlags[1];
        read = parcelFlags[2];
        hasPreviewProviderPhotoOnBlob = parcelFlags[3];
        hideDetails = parcelFlags[4];
        long longDate = in.readLong();
        // -1 is the marker writeToParcel writes for a null result date.
        if (longDate != -1)
        {
            resultDate = new Date(longDate);
        }
        previewBody = in.readString();
        previewName = in.readString();
        previewProviderPhotoUrl = in.readString();
        previewProviderId = in.readString();
        // The organization is read last; a null organization written by writeParcelable comes back
        // as null.
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }
    //endregion

    //region Setters
    private void setPreviewProviderId(String providerId)
    {
        previewProviderId = providerId;
    }

    protected void setPreviewProviderPhotoUrl(String url)
    {
        previewProviderPhotoUrl = url;
    }

    private void setHasPreviewProviderPhotoOnBlob(boolean hasBlob)
    {
        hasPreviewProviderPhotoOnBlob = hasBlob;
    }

    public void setAbnormal(boolean abnormal)
    {
        isAbnormal = abnormal;
    }

    public void setResultTimeNull(boolean resultTimeNull)
    {
        isResultTimeNull = resultTimeNull;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setObjectId(String id)
    {
        objectId = id;
    }

    public void setOrderedBy(String orderedBy)
    {
        this.orderedBy = orderedBy;
    }

    public void setOrganization(OrganizationInfo org)
    {
        organization = org;
    }

    public void setPreviewBody(String previewBody)
    {
        this.previewBody = previewBody;
    }

    public void setPreviewName(String previewName)
    {
        this.previewName = previewName;
    }

    public void setRead(boolean read)
    {
        this.read = read;
    }

    public void setResultDate(Date resultDate)
    {
        this.resultDate = resultDate;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
    //endregion

    public boolean isHideDetails()
    {
        return hideDetails;
    }

    /**
     * Gets the preview provider photo URL
     *
     * @return The preview provider photo URL
     */
    @Override
    public String getImageKey() {
        return previewProviderPhotoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the id of the preview provider
     *
     * @return Trimmed ID of the preview provider, or an empty string
     */
    public String getProviderId() {
        return TextUtils2.trimOrEmpty(previewProviderId);
    }

    /**
     * @return The imageCache key for the header.
     *
     */
    @Override
    public String getCacheKey() {
        // Prefers the trimmed provider id, keyed together with the organization; otherwise it uses
        // the photo URL as an organization key, and returns null when both are blank. Example:
        // provider id " 42 " gives providerKeyFor("42", organization), ignoring any photo URL.
        if(!StringUtils.isBlank(getProviderId()))
            return ImageCache.providerKeyFor(getProviderId(), getOrganization());
        if(!StringUtils.isBlank(getImageKey()))
            return ImageCache.getOrgKey(getImageKey());
        return null;
    }

    //region Getters
    public String getName()
    {
        return name;
    }

    /**
     * Get the organization that this item is from.
     *
     * @return The organization that this item is from.
     */
    @Override
    public OrganizationInfo getOrganization()
    {
        return organization;
    }

    @Override
    public boolean isBlobTicket()
    {
        return hasPreviewProviderPhotoOnBlob;
    }

    public String getDat()
    {
        return dat;
    }

    //! Returns whether the test has a null result time
    public boolean isResultTimeNull()
    {
        return isResultTimeNull;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public String getOrderedBy()
    {
        return orderedBy;
    }

    public Date getResultDate()
    {
        return resultDate;
    }

    public String getStatus()
    {
        return status;
    }

    //endregion

    //region Methods

    public void setDat(String dat)
    {
        this.dat = dat;
    }


    protected void setHideDetails(boolean hideDetails)
    {
        this.hideDetails = hideDetails;
    }

    //! Write your object's member variables into the Parcel
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(objectId);
        out.writeString(name);
        out.writeString(dat);
        out.writeString(orderedBy);
        out.writeString(status);
        // A flag's position in this array fixes the index the constructor reads it from, and its
        // length must equal the constructor's array size of 5.
        boolean[] parcelFlags = new boolean[] {isAbnormal, isResultTimeNull, read, hasPreviewProviderPhotoOnBlob, hideDetails};
        out.writeBooleanArray(parcelFlags);
        // A null result date is written as -1, so a real date of exactly -1 ms would also read
        // back as null.
        out.writeLong(resultDate == null ? -1 : resultDate.getTime());
        out.writeString(previewBody);
        out.writeString(previewName);
        out.writeString(previewProviderPhotoUrl);
        out.writeString(previewProviderId);
        // The organization is written last among the header fields; TestResultDetail appends its
        // own fields after it.
        out.writeParcelable(organization, flags);
    }

    //! Parse out your object's member variables from the XmlPullParser and set them accordingly
    @Override
    public void parseXml(XmlPullParser xpp, String namespace) throws IOException, XmlPullParserException
    {
        // Moves past the current start tag and loops until isInElement reports the parser has left
        // the element; unknown tags are skipped. Flags use Boolean.valueOf, so any text other than
        // "true" in any case gives false.
        int eventType = xpp.next();
        while (XmlUtil.isInElement(xpp, eventType, namespace))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tagName = XmlUtil.getLocalName(xpp);
                if (tagName.equalsIgnoreCase("Name"))
                {
                    setName(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("ObjectID"))
                {
                    setObjectId(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("DAT"))
                {
                    setDat(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("IsAbnormal"))
                {
                    setAbnormal(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("IsResultTimeNull"))
                {
                    setResultTimeNull(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("OrderedBy"))
                {
                    setOrderedBy(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("PreviewBody"))
                {
                    setPreviewBody(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("PreviewName"))
                {
                    setPreviewName(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("PreviewProviderPhotoURL"))
                {
                    setPreviewProviderPhotoUrl(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("PreviewProviderID"))
                {
                    setPreviewProviderId(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("HasPreviewProviderPhotoOnBlob"))
                {
                    setHasPreviewProviderPhotoOnBlob(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("Read"))
                {
                    setRead(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("ResultDate"))
                {
                    setResultDate(DateUtil.parseDate(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("Status"))
                {
                    setStatus(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("Organization"))
                {
                    // Parses into the existing organization object instead of a new one, so
                    // organization must be non-null here, as the no-argument constructor makes it.
                    organization.parseXml(xpp, "Organization");
                    setOrganization(organization);
                }
                else if (tagName.equalsIgnoreCase("HideDetails"))
                {
                    setHideDetails(Boolean.valueOf(xpp.nextText()));
                }
            }
            eventType = xpp.next();
        }
    }

    //endregion
}
