/*
 * Holds an organization's ID, external flag, name and logo URL, filled by Gson from the serialized
 * keys or rebuilt from a Parcel. It serves both as organization info and as a cacheable image
 * source. The ID, name and logo getters turn null into an empty string. The link type, payer and
 * refresh methods return fixed values that no field affects.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OrganizationInfo implements IOrganizationInfo, Parcelable, ICacheableImageDataSource {

    @SerializedName("OrganizationID")
    private final String _organizationID;

    @SerializedName("IsExternal")
    private final boolean _isExternal;

    @SerializedName("OrganizationName")
    private final String _organizationName;

    @SerializedName("LogoUrl")
    private final String _logoURL;

    /**
     * Gson can use this no-argument constructor and then set the final fields by reflection, so
     * these empty strings remain only for keys that are absent.
     */
    public OrganizationInfo() {
        this._organizationID = "";
        this._isExternal = false;
        this._organizationName = "";
        this._logoURL = "";
    }

    /**
     * Fields are read in the order writeToParcel writes them, and the external flag is stored as a
     * byte where any nonzero value means true.
     */
    private OrganizationInfo(Parcel in) {
        _organizationID = in.readString();
        _isExternal = in.readByte() != 0;
        _organizationName = in.readString();
        _logoURL = in.readString();
    }

    @Override
    public String getOrganizationID() {
        return _organizationID != null ? _organizationID : "";
    }

    @Override
    public String getOrganizationName() {
        return _organizationName != null ? _organizationName : "";
    }

    @Override
    public boolean isExternal() {
        return _isExternal;
    }

    @Override
    public int getOrganizationLinkType() {
        return 0;
    }

    @Override
    public byte[] getPayerLogoData() {
        return null;
    }

    @Override
    public String getPayerName() {
        return null;
    }

    @Override
    public int getLinkStatus() {
        return 0;
    }

    /**
     * A null URL becomes an empty string here, while getImageURL below returns the stored value
     * unchanged, null included.
     */
    @Override
    public String getLogoUrl() { return _logoURL != null ? _logoURL : ""; }

    @Override
    public String getImageURL() {
        return _logoURL;
    }

    @Override
    public Date getLastRefreshDate() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_organizationID);
        dest.writeByte((byte) (_isExternal ? 1 : 0));
        dest.writeString(_organizationName);
        dest.writeString(_logoURL);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OrganizationInfo> CREATOR = new Parcelable.Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };
}
