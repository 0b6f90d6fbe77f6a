/*
 * Organization record that Gson reads from JSON or that is copied from an IOrganizationInfo. It
 * holds an ID, a name and an external flag and is carried across a Parcel.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

public class OrganizationInfo implements Parcelable {
    @SerializedName("OrganizationID")
    private String _organizationID;

    public String getOrganizationID() {
        return _organizationID;
    }

    @SerializedName("OrganizationName")
    private String _organizationName;

    @SerializedName("IsExternal")
    private boolean _external;

    /**
     * Returns the primitive field autoboxed to Boolean, so the result is never null.
     */
    public Boolean getExternal() {
        return _external;
    }

    public int describeContents()
    {
        return 0;
    }

    public OrganizationInfo(){

    }

    /**
     * Copies the three values from the interface; orgInfo is dereferenced directly, so it must be
     * non-null.
     */
    public OrganizationInfo(IOrganizationInfo orgInfo) {
        _external = orgInfo.isExternal();
        _organizationName = orgInfo.getOrganizationName();
        _organizationID = orgInfo.getOrganizationID();
    }

    /**
     * The name, external flag and organization ID are parceled.
     */
    public OrganizationInfo(Parcel in)
    {
        // The flag travels as a one-element boolean array, so the reader allocates that array
        // before reading into it.
        boolean[] booleans = new boolean[1];

        _organizationName = in.readString();
        in.readBooleanArray(booleans);
        _external = booleans[0];
        _organizationID = in.readString();
    }

    public void writeToParcel(Parcel out, int flags)
    {
        // Writes name, flag and then ID, an order that differs from the field declarations; the
        // Parcel constructor reads in this same order.
        out.writeString(_organizationName);
        out.writeBooleanArray(new boolean[] { _external });
        out.writeString(_organizationID);
    }

    public final static Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {

        public OrganizationInfo createFromParcel(Parcel in)
        {
            return new OrganizationInfo(in);
        }

        public OrganizationInfo[] newArray(int size)
        {
            return new OrganizationInfo[size];
        }
    };
}
