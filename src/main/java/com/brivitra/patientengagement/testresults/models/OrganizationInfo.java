/*
 * Holds an organization's identity, logo URL, link type and last refresh date, filled by Gson from
 * the serialized names or rebuilt from a parcel, and exposes them through the IOrganizationInfo
 * getters. The Parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * the two must change together. toPeOrganizationInfo copies the same values into a
 * PEOrganizationInfo, taking its link status from getLinkStatus, which is fixed at 0. Payer name
 * and payer logo data are not held here and come back as null.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Organization a test result belongs to.
 */
public class OrganizationInfo implements IOrganizationInfo, Parcelable {
    // IsExternal
    @SerializedName("IsExternal")
    private final boolean _external;

    // OrganizationName
    @SerializedName("OrganizationName")
    private final String _organizationName;

    // OrganizationID
    @SerializedName("OrganizationID")
    private final String _organizationID;

    // OrganizationLinkType
    @SerializedName("OrganizationLinkType")
    private final int _organizationLinkType;

    // LogoUrl
    @SerializedName("LogoUrl")
    private final String _logoUrl;

    // LastRefreshDate
    @SerializedName("LastRefreshDate")
    private final Date _lastRefreshDate;

    /**
     * Builds an entry that has no link type or refresh date: the link type is set to 0 and the
     * refresh date to null.
     */
    public OrganizationInfo(boolean external, String organizationName, String organizationID, String logoUrl) {
        _external = external;
        _organizationName = organizationName;
        _organizationID = organizationID;
        _logoUrl = logoUrl;
        _organizationLinkType = 0;
        _lastRefreshDate = null;
    }

    /**
     * Reads in the same order writeToParcel writes: name, external flag, ID, logo URL, link type,
     * then the date as milliseconds.
     */
    public OrganizationInfo(Parcel in) {
        _organizationName = in.readString();
        // The flag travels as a string, so anything other than exactly "TRUE", including null,
        // reads back as false.
        _external = "TRUE".equals(in.readString());
        _organizationID = in.readString();
        _logoUrl = in.readString();
        _organizationLinkType = in.readInt();

        long date_time = in.readLong();
        // -1 is the marker writeToParcel writes for a null date, so it turns back into null; any
        // other value, e.g. 0, becomes a Date that many milliseconds after the epoch.
        if (date_time != -1) {
            _lastRefreshDate = new Date(date_time);
        }
        else {
            _lastRefreshDate = null;
        }
    }

    /**
     * The link status argument comes from getLinkStatus, so it is 0 whatever _organizationLinkType
     * holds.
     */
    public PEOrganizationInfo toPeOrganizationInfo() {
        return new PEOrganizationInfo(
                _organizationID, _organizationName, _logoUrl, getLinkStatus(), _external,
                _organizationLinkType, _lastRefreshDate
        );
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_organizationName);
        // Written as "TRUE"/"FALSE" text to match the string comparison in the Parcel constructor.
        parcel.writeString(!_external ? "FALSE" : "TRUE");
        parcel.writeString(_organizationID);
        parcel.writeString(_logoUrl);
        parcel.writeInt(_organizationLinkType);
        // A null date is written as the -1 marker the Parcel constructor checks for.
        parcel.writeLong(_lastRefreshDate == null ? -1 : _lastRefreshDate.getTime());
    }

    /**
     * Lets Android rebuild instances from a parcel, including when one is nested inside a
     * TestResult or IncrementalLoadingTracker.
     */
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


    /**
     * OrganizationID
     * Returns the organization's ID.
     */
    @Override
    public String getOrganizationID() {
        return _organizationID;
    }

    /**
     * OrganizationName
     * Returns the organization's name.
     */
    @Override
    public String getOrganizationName() {
        return _organizationName;
    }

    /**
     * OrganizationLinkType
     * An integer that represents in what state of linking the organization is in.
     */
    @Override
    public int getOrganizationLinkType() {
        return _organizationLinkType;
    }
    /**
     * LastRefreshDate
     * Returns the organization's last refresh date.
     */
    @Override
    public Date getLastRefreshDate() {
        return _lastRefreshDate;
    }

    /**
     * LinkStatus
     * Always returns 0.
     */
    @Override
    public int getLinkStatus() {
        return 0;
    }

    /**
     * LogoUrl
     * Returns the organization's logo's URL.
     */
    @Override
    public String getLogoUrl() {
        return _logoUrl;
    }

    /**
     * PayerLogoData
     * Not available here; always null.
     */
    @Override
    public byte[] getPayerLogoData() {
        return null;
    }

    /**
     * PayerName
     * Not available here; always null.
     */
    @Override
    public String getPayerName() {
        return null;
    }

    /**
     * isExternal
     * Returns whether the organization is external.
     */
    @Override
    public boolean isExternal() {
        return _external;
    }

}
