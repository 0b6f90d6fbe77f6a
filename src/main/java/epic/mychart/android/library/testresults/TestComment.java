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

/**
 * Class to contain core properties for a single comment - both written and viewed type comments.
 */
public class TestComment implements IParcelable, ProviderImageSource {
    private OrganizationInfo organization;
    private Date date;
    private String providerName;
    private String providerPhotoUrl;
    private String providerId;
    private boolean hasProviderPhotoOnBlob;
    private String text;
    private String viewedBy;
    private Date viewedDate;

    /**
     * Sets whether or not this comment has a provider photo on the blob.
     * @param hasProviderPhotoOnBlob Whether or not this comment has a provider photo on the blob (true = yes, false = no)
     */
    private void setHasProviderPhotoOnBlob(boolean hasProviderPhotoOnBlob) {
        this.hasProviderPhotoOnBlob = hasProviderPhotoOnBlob;
    }

    /**
     * Sets the provider ID for this comment
     * @param providerId - provider ID for comment
     */
    private void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    /***
     *
     * @return The name of the provider who wrote this comment
     */
    public String getProviderName() {
        return providerName;
    }

    /***
     *
     * @return The photo URL for the provider who wrote this comment
     */
    public String getProviderPhotoUrl() {
        return providerPhotoUrl;
    }

    /**
     * Get the provider ID for this comment
     */
    @Override
    public String getProviderId() { return TextUtils2.trimOrEmpty(providerId); }

    /***
     *
     * @return The text of the comment
     */
    public String getText() { return TextUtils2.trimOrEmpty(text); }

    /***
     *
     * @return The date this comment was viewed, can be null
     */
    public Date getViewedDate() {
        return viewedDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    // region ProviderImageSource implementation
    @Override
    public OrganizationInfo getOrganization() {
        return organization;
    }
    
    @Override
    public String getImageKey() {
        return getProviderPhotoUrl();
    }

    @Override
    public boolean isBlobTicket() {
        return hasProviderPhotoOnBlob;
    }

    /**
     * Prefers the provider-based key. It falls back to the photo URL key only when the provider id
     * is blank, and returns null when both are blank.
     */
    @Override
    public String getCacheKey() {
        if (!StringUtils.isBlank(getProviderId())) {
            return ImageCache.providerKeyFor(getProviderId(), getOrganization());
        } else if (!StringUtils.isBlank(getImageKey())) {
            return ImageCache.getOrgKey(getImageKey());
        }
        return null;
    }
    // endregion

    // region Parcelable implementation
    public static final Parcelable.Creator CREATOR = new TestComment().creator;

    public Parcelable.Creator creator = new Parcelable.Creator() {
        @Override
        public TestComment createFromParcel(Parcel source) {
            return new TestComment(source);
        }

        @Override
        public TestComment[] newArray(int size) {
            return new TestComment[size];
        }
    };

    /**
     * Generates a test comment object from a parcel.
     * @param parcel Parcel to generate test comment from
     */
    public TestComment(Parcel parcel) {
        // -1 is the marker for a null date and must match writeToParcel. A real timestamp of
        // exactly -1 ms would come back as null.
        long dateLong = parcel.readLong();
        if (dateLong != -1)
            date = new Date(dateLong);
        providerName = parcel.readString();
        providerPhotoUrl = parcel.readString();
        text = parcel.readString();
        viewedBy = parcel.readString();
        long viewedDateLong = parcel.readLong();
        if (viewedDateLong != -1) {
            viewedDate = new Date(viewedDateLong);
        }
        // providerId and hasProviderPhotoOnBlob are not parceled, so after unparceling they are
        // null and false, and getCacheKey falls back to the photo URL.
        organization = parcel.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    /**
     * A test comment
     */
    public TestComment() {

    }

    /**
     * Sets the date for this comment
     * @param date - Date for comment
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Sets the organization associated with this comment
     * @param organization- Organization associated with this comment.
     */
    public void setOrganization(OrganizationInfo organization) {
        this.organization = organization;
    }

    /**
     * Sets the provider name for this comment
     * @param name - Provider's name
     */
    public void setProviderName(String name) {
        providerName = name;
    }

    /**
     * Sets the provider photo URL for this comment
     * @param url - Url of provider's photo
     */
    public void setProviderPhotoUrl(String url) { providerPhotoUrl = url; }

    /**
     * Sets the text for this comment
     * @param text - Comment text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the person who viewed the test
     * @param viewedBy- Name of the person who viewed the test
     */
    public void setViewedBy(String viewedBy) {
        this.viewedBy = viewedBy;
    }

    /**
     * Sets the viewed date for this comment
     * @param viewedDate - Date this comment was viewed
     */
    public void setViewedDate(Date viewedDate) { this.viewedDate = viewedDate; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly.
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeString(providerName);
        dest.writeString(providerPhotoUrl);
        dest.writeString(text);
        dest.writeString(viewedBy);
        dest.writeLong(viewedDate != null ? viewedDate.getTime() : -1L);
        dest.writeParcelable(organization, flags);
    }
    // endregion

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlUtil.isInElement(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtil.getLocalName(xpp);
                if (name.equalsIgnoreCase("Date")) {
                    setDate(DateUtil.parseDate(xpp.nextText()));
                }
                else if (name.equalsIgnoreCase("ProviderName")) {
                    setProviderName(xpp.nextText());
                }
                else if (name.equalsIgnoreCase("ProviderPhotoURL")) {
                    setProviderPhotoUrl(xpp.nextText());
                }
                else if (name.equalsIgnoreCase("ProviderID")) {
                    setProviderId(xpp.nextText());
                }
                else if (name.equalsIgnoreCase("HasProviderPhotoOnBlob")) {
                    setHasProviderPhotoOnBlob(Boolean.valueOf(xpp.nextText()));
                }
                else if (name.equalsIgnoreCase("Text")) {
                    setText(TextUtils2.removeCarriageReturns(xpp.nextText()));
                }
                else if (name.equalsIgnoreCase("ViewedBy")) {
                    setViewedBy(xpp.nextText());
                }
                else if (name.equalsIgnoreCase("ViewedDate")) {
                    setViewedDate(DateUtil.parseDate(xpp.nextText()));
                }
            }
            eventType = xpp.next();
        }
    }
}
