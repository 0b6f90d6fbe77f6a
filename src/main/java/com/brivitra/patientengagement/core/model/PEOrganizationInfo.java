/*
 * Holds one organization's ID, name, logo URL, link status, external flag, link type, refresh
 * date, primary flag and payer details. These can be filled by Gson from JSON, from a
 * caret-separated string, from another IOrganizationInfo, or from explicit values. All
 * explicit-value constructors end in the ten-argument one, which assigns each field directly.
 * Instances cross Android components as Parcels, carrying only the first seven fields, and supply
 * their logo URL as the image source for caching.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Data container representing organization data
 */

public class PEOrganizationInfo implements IOrganizationInfo, Parcelable, Serializable, ICacheableImageDataSource {

    /**
     * Names the int stored in _organizationLinkType; the field itself remains a plain int.
     */
    public enum OrganizationLinkType {
        Undefined(0),
        MyChart(1),
        Fhir(2),
        Dxr(3);

        /**
         * Searches the four constants in order; a value with no match, such as 5 or -1, yields
         * Undefined rather than null.
         */
        public static OrganizationLinkType getEnum(int value) {
            for (OrganizationLinkType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return Undefined;
        }

        private int mValue;

        private OrganizationLinkType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Gson fills each annotated field from the JSON key named in its annotation.
     */
    @SerializedName("OrganizationID")
    private String _organizationId;

    @SerializedName("OrganizationName")
    private String _organizationName;

    @SerializedName("LogoUrl")
    private String _logoUrl;

    @SerializedName("LinkStatus")
    private int _linkStatus;

    @SerializedName("IsExternal")
    private boolean _isExternal;

    @SerializedName("OrganizationLinkType")
    private int _organizationLinkType;

    /**
     * Parcelled as epoch milliseconds, with -1 standing in for null.
     */
    @SerializedName("RefreshDate")
    private Date _refreshDate;

    private byte[] _payerLogoData;

    private String _payerName;

    /**
     * Not written to the Parcel, and the copy constructor always sets it to false.
     */
    private boolean _isPrimary = false;
    public boolean isPrimary() {
        return _isPrimary;
    }
    public void setPrimary(boolean _isPrimary) {
        this._isPrimary = _isPrimary;
    }

    //Default constructor
    public PEOrganizationInfo() {
        // Empty strings, zero link status and not external; the ten-argument constructor then adds
        // link type 0, no date, not primary and no payer data.
        this("","","", 0, false);
    }

    /**
     * Parse a concatenated string into its component info and constructs a PEOrganizationInfo.
     *
     * @param infoString orgId^orgName^linkStatus^logoUrl. If the string does not have exactly four parts,
     *                   it will do nothing.
     */
    public PEOrganizationInfo(String infoString) {
        // A null string leaves every field at its Java default: null strings, zero ints and false
        // flags.
        if (infoString == null) {
            return;
        }
        // The -1 limit keeps trailing empty parts, so "1^Clinic^2^" yields four parts with an
        // empty logo URL and is accepted.
        String[] parts = infoString.split("\\^", -1);
        // Any other part count leaves all fields at their defaults, the same as a null string.
        if (parts.length == 4) {
            _organizationId = parts[0];
            _organizationName = parts[1];
            // A non-numeric status makes parseInt throw NumberFormatException, so the constructor
            // fails.
            _linkStatus = Integer.parseInt(parts[2]);
            _logoUrl = parts[3];
            // Organizations parsed this way are always marked external; the link type stays 0 and
            // the date stays null.
            _isExternal = true;
        }
    }

    /**
     * Copies every interface value but passes false for primary, because IOrganizationInfo exposes
     * no primary flag; a null argument throws NullPointerException.
     */
    public PEOrganizationInfo(IOrganizationInfo organizationInfo) {
        this(organizationInfo.getOrganizationID(),
                organizationInfo.getOrganizationName(),
                organizationInfo.getLogoUrl(),
                organizationInfo.getLinkStatus(),
                organizationInfo.isExternal(),
                organizationInfo.getOrganizationLinkType(),
                organizationInfo.getLastRefreshDate(),
                false,
                organizationInfo.getPayerLogoData(),
                organizationInfo.getPayerName());
    }

    /**
     * Defaults the link type to 0 and the date, payer logo and payer name to null.
     */
    public PEOrganizationInfo(String organizationId, String organizationName, String logoUrl, int linkStatus, boolean isExternal) {
        this(organizationId, organizationName, logoUrl, linkStatus, isExternal,0,null, false, null, null);
    }

    /**
     * Same defaults as the five-argument overload, but with the primary flag supplied by the
     * caller.
     */
    public PEOrganizationInfo(String organizationId, String organizationName, String logoUrl, int linkStatus, boolean isExternal, boolean isPrimary) {
        this(organizationId, organizationName, logoUrl, linkStatus, isExternal, 0,null, isPrimary, null, null);
    }

    /**
     * Only the primary flag and payer details are defaulted here: false, null and null.
     */
    public PEOrganizationInfo(String organizationId, String organizationName, String logoUrl, int linkStatus, boolean isExternal, int organizationLinkType, Date refreshDate) {
        this(organizationId, organizationName, logoUrl, linkStatus, isExternal, organizationLinkType, refreshDate, false, null, null);
    }

    /**
     * Stores each argument as given; the payer logo array is kept by reference, not copied.
     */
    public PEOrganizationInfo(String organizationId,
                              String organizationName,
                              String logoUrl,
                              int linkStatus,
                              boolean isExternal,
                              int organizationLinkType,
                              Date refreshDate,
                              boolean isPrimary,
                              byte[] payerLogoData,
                              String payerName) {
        this._organizationId = organizationId;
        this._organizationName = organizationName;
        this._logoUrl = logoUrl;
        this._linkStatus = linkStatus;
        this._isExternal = isExternal;
        this._organizationLinkType = organizationLinkType;
        this._refreshDate = refreshDate;
        this._isPrimary = isPrimary;
        this._payerLogoData = payerLogoData;
        this._payerName = payerName;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every value after the change.
     */
    protected PEOrganizationInfo(Parcel parcel) {
        _organizationId = parcel.readString();
        _organizationName = parcel.readString();
        _logoUrl = parcel.readString();
        _linkStatus = parcel.readInt();
        // The boolean travels as an int, where 1 means true.
        _isExternal = parcel.readInt() == 1;
        _organizationLinkType = parcel.readInt();
        long refreshDate = parcel.readLong();
        // -1 is the marker writeToParcel uses for a missing date.
        if (refreshDate != -1) {
            _refreshDate = new Date(refreshDate);
        } else {
            _refreshDate = null;
        }
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public String getImageURL() {
        return _logoUrl;
    }

    @Override
    public Date getLastRefreshDate() {
        return _refreshDate;
    }

    @Override
    public int getLinkStatus() {
        return _linkStatus;
    }

    @Override
    public String getLogoUrl() {
        return _logoUrl;
    }

    @Override
    public String getOrganizationID() {
        return _organizationId;
    }

    @Override
    public int getOrganizationLinkType() {
        return _organizationLinkType;
    }

    @Override
    public String getOrganizationName() {
        return _organizationName;
    }

    @Override
    public byte[] getPayerLogoData() { return _payerLogoData; }

    @Override
    public String getPayerName() { return _payerName; }

    @Override
    public boolean isExternal() {
        return _isExternal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. The primary flag, payer logo and
        // payer name are not written, so a rebuilt copy has false, null and null for them.
        dest.writeString(_organizationId);
        dest.writeString(_organizationName);
        dest.writeString(_logoUrl);
        dest.writeInt(_linkStatus);
        dest.writeInt(_isExternal ? 1 : 0);
        dest.writeInt(_organizationLinkType);
        // A null date is written as -1 so the reader can tell it apart from a real date.
        dest.writeLong(_refreshDate == null ? -1 : _refreshDate.getTime());
    }

    /**
     * Android looks up this field by name to rebuild instances and arrays from a Parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PEOrganizationInfo> CREATOR
            = new Parcelable.Creator<PEOrganizationInfo>() {
        @Override
        public PEOrganizationInfo createFromParcel(Parcel in) {
            return new PEOrganizationInfo(in);
        }

        @Override
        public PEOrganizationInfo[] newArray(int size) {
            return new PEOrganizationInfo[size];
        }
    };
}
